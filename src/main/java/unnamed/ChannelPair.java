/*
 * Creates a linked pair of channels in which the writer wraps the reader; the field initializer
 * builds the reader before the constructor body runs.
 */
package unnamed;

public final class ChannelPair {
   public final BaseChannel reader = new BaseChannel();
   public final LinkedChannel writer;

   public ChannelPair() {
      LinkedChannel channel = new LinkedChannel(this.reader);
      this.writer = channel;
   }

   public final Channel getReader() {
      return this.reader;
   }

   public final Channel getWriter() {
      return this.writer;
   }
}
