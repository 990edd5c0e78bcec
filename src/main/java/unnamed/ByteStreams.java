package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Objects;
import java.util.Queue;

/** Provides utility methods for working with byte arrays and I/O streams. */
public final class ByteStreams {

  public static final int ZERO;

  static {
    // ZERO is always 0.
    ZERO = 0;
    new DiscardingStream();
  }

  /**
   * Reads all bytes from an input stream into a byte array. Does not close the stream.
   *
   * @param in the input stream to read from
   * @return a byte array containing all the bytes from the stream
   * @throws IOException if an I/O error occurs
   */
  public static byte[] readAllBytes(InputStream in) throws IOException {
    Objects.requireNonNull(in);
    Queue<byte[]> bufs = new ArrayDeque<>(20);
    // initial buffer size, between 128 bytes and 8 KiB
    int highestOneBit = Integer.highestOneBit(0);
    // highestOneBit(0) is 0, so the first buffer is always 128 bytes.
    int bufSize = Math.min(8192, Math.max(128, highestOneBit + highestOneBit));
    int totalRead = 0;
    // 2147483639 is Integer.MAX_VALUE - 8, the largest size allowed here. The last buffer is
    // trimmed so the total never exceeds it.
    while (totalRead < 2147483639) {
      int newBufSize = Math.min(bufSize, 2147483639 - totalRead);
      // Buffers grow 4x below 4096 and 2x after that: 128, 512, 2048, 8192, 16384 and so on.
      byte[] buf = new byte[newBufSize];
      bufs.add(buf);
      int bufPos = 0;
      while (bufPos < newBufSize) {
        // read may return fewer bytes than asked for, so each buffer is filled before the next one
        // is made.
        int read = in.read(buf, bufPos, newBufSize - bufPos);
        if (read == -1) {
          return concatBuffers(bufs, totalRead);
        }
        bufPos += read;
        totalRead += read;
      }
      // grow the next buffer by 4x while small, by 2x after that
      bufSize = IntConversions.clampToInt((long) bufSize * (bufSize < 4096 ? 4 : 2));
    }
    // we've read almost Integer.MAX_VALUE bytes without encountering EOF
    if (in.read() == -1) {
      // Reading one more byte tells exactly-at-limit, which is returned, from too large, which
      // throws.
      return concatBuffers(bufs, 2147483639);
    }
    throw new OutOfMemoryError("input is too large to fit in a byte array");
  }

  /**
   * Wraps an {@link InputStream}, limiting the number of bytes which can be read.
   *
   * @param in the input stream to be wrapped
   * @param limit the maximum number of bytes to be read
   * @return a length-limited {@link InputStream}
   */
  public static InputStream limitStream(InputStream in, long limit) {
    return new LimitedInputStream(in, limit);
  }

  public static byte[] concatBuffers(Queue<byte[]> bufs, int totalLen) {
    // An empty queue yields a zero-length array.
    if (bufs.isEmpty()) {
      return new byte[0];
    }
    byte[] result = bufs.remove();
    int firstLength = result.length;
    // A single buffer that is exactly full is returned without copying.
    if (firstLength == totalLen) {
      return result;
    }
    result = Arrays.copyOf(result, totalLen);
    int remaining = totalLen - firstLength;
    // The remaining buffers are appended in order; the last one may be only partly used.
    while (remaining > 0) {
      byte[] buf = bufs.remove();
      int bytesToCopy = Math.min(remaining, buf.length);
      int resultOffset = totalLen - remaining;
      System.arraycopy(buf, 0, result, resultOffset, bytesToCopy);
      remaining -= bytesToCopy;
    }
    return result;
  }
}
