/*
 * Reads one ParsedMessage from an input stream using an empty parse registry; fromBytes wraps a
 * byte array in a stream for this.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ByteStreamSource implements MessageReader {
   public final InputStream stream;

   public static MessageReader fromBytes(byte[] bytes) {
      return new ByteStreamSource(new ByteArrayInputStream(bytes));
   }

   public ByteStreamSource(InputStream stream) {
      this.stream = stream;
   }

   @Override
   public final ParsedMessage read() throws IOException {
      // The finally block closes the stream whether parsing succeeds or throws, so each source
      // supports only one read.
      try {
         return ParsedMessage.parse(this.stream, ParseRegistry.empty());
      } finally {
         this.stream.close();
      }
   }
}
