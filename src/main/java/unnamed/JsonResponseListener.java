/*
 * Callback interface that receives one JSONObject per response.
 */
package unnamed;

import org.json.JSONObject;

public interface JsonResponseListener {
    void onJsonResponse(JSONObject response);
}
