/*
 * A ListenerTask that passes two stored longs, a context and a view to a reflected static method.
 * The four values it returns are split between the values map and statsStore.
 */
package unnamed;

import android.content.Context;
import android.view.View;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

// stats task
public final class StatsLoadTask extends ListenerTask {
    public final Map values;
    public final View view;
    public final Context context;
    
    // constructor
    public StatsLoadTask(TaskContext context, 
            String cls, String method, 
            StatsStore statsStore, int statsKey, int valuesKey, 
            Map values, 
            View view, Context provider) {
        super(context, 
                "mWKvHkCTlhia7UFG1tX8rmkp9AizD6H5C2Y+fxk0U+Y2fZze528QNyV6FTMftwOj", 
                "NhSpQvE4PaXaFqOsSIcuQESqMAyvT+VdhFhpwrR61iU=", 
                statsStore, statsKey, 85);
        this.values = values;
        this.view = view;
        this.context = provider;
    }
    
    // compute from stored values, then store the results
    @Override 
    public final void compute() throws IllegalAccessException, InvocationTargetException {
        // compute
        final long[] localStats = new long[] {
                getStoredLong(1), 
                getStoredLong(2)
                };
        Context ctx = context;
        // The constructor's context may be null, in which case the task context's context is used.
        if (ctx == null) 
            ctx = taskContext.getContext();
        // A null receiver means the reflected method must be static; its exceptions arrive wrapped
        // in InvocationTargetException.
        final long[] stats = (long[]) method.invoke(
                null, 
            localStats, ctx, view);
        final long firstStats = stats[0];
        final long secondStats = stats[2];
        // replace values
        values.put(1, stats[1]);
        values.put(2, stats[3]);
        // Both setters run under statsStore's lock, so other code that synchronizes on it sees the
        // two values updated together.
        synchronized (statsStore) {
            statsStore.setFirst(firstStats);
            statsStore.setSecond(secondStats);
        }
    }
    
    public final long getStoredLong(int key) {
        if (values.containsKey(key)) {
            // The cast unboxes the stored object, which must be a Long; a missing key returns the
            // Long.MIN_VALUE sentinel instead.
            return (long) values.get(key);
        } else {
            return Long.MIN_VALUE;
        }
    }
    
}
