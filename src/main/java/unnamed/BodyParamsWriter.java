/*
 * Writes a byte body into a JSON writer as a "params" object that holds either the encoded body or
 * a digest of it, plus the raw length.
 */
package unnamed;

import android.util.JsonWriter;

import java.io.IOException;

public final class BodyParamsWriter implements JsonWritable {
   public final byte[] bytes;

   public BodyParamsWriter(byte[] bytes) {
      this.bytes = bytes;
   }

   @Override
   public final void writeTo(JsonWriter writer) throws IOException {
      Object settings = LogSettings.current;
      writer.name("params").beginObject();
      byte[] data = this.bytes;
      int length = data.length;
      String encoded = BytesEncoder.encode(data);
      // Small bodies are written inline, larger ones only as a digest.
      if (length < 10000) {
         writer.name("body").value(encoded);
      } else {
         // If the digest comes back null, neither body field is written and only bodylength
         // appears.
         String digest = TextDigests.digest(encoded);
         if (digest != null) {
            writer.name("bodydigest").value(digest);
         }
      }

      // bodylength is the raw byte count, not the length of the encoded string.
      writer.name("bodylength").value(length);
      writer.endObject();
   }
}
