/*
 * Pass-through transform that logs a JSON object of ad request signals at debug level, indented by
 * two spaces, and returns the same object unchanged.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

public final class AdSignalsLogger implements ObjectTransform {
    public static final AdSignalsLogger INSTANCE = new AdSignalsLogger();

    @Override
    public final Object apply(Object input) throws JSONException {
        // Input that is not a JSONObject throws ClassCastException.
        JSONObject enrichedSignals = (JSONObject) input;
        AdLog.debug("Ad request signals:");
        AdLog.debug(enrichedSignals.toString(2));
        return enrichedSignals;
    }
}
