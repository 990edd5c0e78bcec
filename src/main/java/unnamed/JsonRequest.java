package unnamed;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL, allowing for an
 * optional {@link JSONObject} to be passed in as part of the request body.
 */
public class JsonRequest extends JsonBaseRequest<JSONObject> {

    /**
     * Creates a new request.
     * 
     * @param method the HTTP method to use
     * @param url URL to fetch the JSON at
     * @param jsonRequest A {@link JSONObject} to post with the request. Null is allowed and
     *   indicates no parameters will be posted along with request.
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonRequest(int method, String url, JSONObject jsonRequest,
                       VolleyResponse.Listener<JSONObject> listener,
                       VolleyResponse.ErrorListener errorListener) {
        // A null JSON object is sent as a null body, meaning nothing is posted.
        super(
                method,
                url,
                (jsonRequest == null) ? null : jsonRequest.toString(),
                listener,
                errorListener);
    }

    /** Creates a GET request without a body. */
    public JsonRequest(String url, VolleyResponse.Listener<JSONObject> listener, VolleyResponse.ErrorListener errorListener) {
        // Method 0 is used for GET here.
        super(0, url, null, listener, errorListener);
    }

    @Override
    public VolleyResponse<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response headers, with UTF-8 when none is given.
            String jsonString =
                    new String(
                            response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // Cache headers from the response are kept with the parsed object.
            return VolleyResponse.success(new JSONObject(jsonString), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return VolleyResponse.error(new VolleyError(e));
        } catch (JSONException je) {
            return VolleyResponse.error(new VolleyError(je));
        }
    }
}
