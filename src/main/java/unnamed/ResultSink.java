/*
 * Routes results by runtime type. A JSONObject goes straight to the handler's handleJson, while a
 * String is wrapped in a TextResult and passed to handleMessage. Any other type, including null,
 * is dropped without effect, and the integer code plays no part in routing.
 */
package unnamed;

import java.util.Objects;

import org.json.JSONObject;

public final class ResultSink implements ResultListener {
    public final ResultHandler consumer;

    public ResultSink(ResultSource source, ResultHandler consumer) {
        this.consumer = consumer;
        // The source is only checked for null and not stored, so a null source throws
        // NullPointerException from the constructor.
        Objects.requireNonNull(source);
    }

    @Override
    public final void onResult(int code, Object result) {
        if (result instanceof JSONObject) {
            onJson((JSONObject) result);
        } else if (result instanceof String) {
            onText((String) result);
        }
    }

    public final void onText(String text) {
        TextResult message = new TextResult(text);
        consumer.handleMessage(message);
    }

    public final void onJson(JSONObject json) {
        consumer.handleJson(json);
    }
}
