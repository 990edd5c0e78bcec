/*
 * Listener task that invokes a static no-argument method by reflection and parses its string
 * result. It then pushes both parsed values to the listener while holding the listener's lock.
 */
package unnamed;

import java.lang.reflect.InvocationTargetException;

public final class ConfigLoadTask extends ListenerTask {
    public ConfigLoadTask(TaskContext context, String configUrl, String config, ConfigListener listener, int nativeThreadExecutorKey, int configHash) {
        super(context, "WpK2JUF8iJ/BvX1YbpvZEg/OwGEi7DqWo1w6qvQxAhqdLxv0KDJfeHynFcOHsF/r", "eAfiSXYP9RekAEzlsFTPbe7e0Y1hgLoRWRhxsNjDqkg=", listener, nativeThreadExecutorKey, 51);
    }

    @Override
    public final void execute() throws IllegalAccessException, InvocationTargetException {
        ConfigListener listener = this.listener;
        // Holding the listener's monitor keeps the two setter calls together, so code that locks
        // the same listener sees both values from one parse.
        synchronized (listener) {
            ParsedConfig config = new ParsedConfig((String) method.invoke(null, null));
            listener.setPrimaryValue(config.primaryValue);
            listener.setSecondaryValue(config.secondaryValue);
        }
    }
}
