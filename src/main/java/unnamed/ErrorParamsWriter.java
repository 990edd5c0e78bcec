/*
 * Writes a "params" JSON object that holds error_description only when a description was given.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.IOException;

public final class ErrorParamsWriter implements JsonWritable {
    public final String errorDescription;

    public ErrorParamsWriter(String str) {
        this.errorDescription = str;
    }

    @Override
    public final void writeTo(JsonWriter jsonWriter) throws IOException {
        Object defaults = JsonDefaults.INSTANCE;
        // The writer must already be inside an object, because a name is written first.
        jsonWriter.name("params").beginObject();
        String errorDescription = this.errorDescription;
        // A null description still yields an empty params object, so the params key always
        // appears.
        if (errorDescription != null) {
            jsonWriter.name("error_description").value(errorDescription);
        }
        jsonWriter.endObject();
    }
}
