package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.security.MessageDigest;

/** A {@link DigestSource} of data in an existing {@link ByteBuffer}. */
public final class BufferDigestSource implements DigestSource {

  /** Stores the slice of the underlying buffer, which must be synchronized to read from. */
  public final ByteBuffer buffer;

  /**
   * The slice makes offset 0 the buffer's current position. It also keeps later position changes
   * on the caller's buffer from affecting this source.
   */
  public BufferDigestSource(ByteBuffer buffer) {
    this.buffer = buffer.slice();
  }

  @Override
  public final void update(MessageDigest[] digests, long offset, int length) {
    ByteBuffer duplicate;
    // Position and limit of the shared slice are changed here, so concurrent updates must hold its
    // lock.
    synchronized (buffer) {
      // The limit is raised first, so an offset past the previous call's limit is accepted.
      ((Buffer) buffer).limit((int) offset + length);
      ((Buffer) buffer).position((int) offset);
      duplicate = buffer.slice();
    }

    // Each digest consumes the duplicate, so its position is rewound before the next one.
    for (MessageDigest digest : digests) {
      ((Buffer) duplicate).position(0);
      digest.update(duplicate);
    }
  }

  @Override
  public final long size() {
    return buffer.capacity();
  }
}
