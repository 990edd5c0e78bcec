package unnamed;

import java.io.IOException;
import java.util.Map;

/** Handles setting the paidv2 personalization enabled state. */
public final class PaidV2PersonalizationHandler implements EventHandler3 {
    /**
     * Pass in a map with a key named "enabled" and the string value of "true" or "false" to set the
     * paidv2 personalization setting to enabled or disabled.
     */
    @Override
    public final void handle(Object obj, Map map) {
        // obj must be a Player and the "enabled" value a String, or the casts throw
        // ClassCastException.
        final Player player = (Player) obj;
        try {
            String enabled = (String) map.get("enabled");
            // read but not used
            EventHandler3 defaultHandler = GmsgHandlers.DEFAULT_HANDLER;

            // Only the values "true" and "false" change the setting; any other value leaves it
            // untouched.
            if (Strings.equals("true", enabled) || Strings.equals("false", enabled)) {
                boolean paidv2PersonalizationEnabled = Boolean.parseBoolean(enabled);
                PaidV2Settings.getInstance(player.getContext()).setEnabled(paidv2PersonalizationEnabled);
            }
        } catch (IOException e) {
            ErrorReporter.getInstance()
                    .reportError(e, "DefaultGmsgHandlers.SetPaidv2PersonalizationEnabled");
        }
    }
}
