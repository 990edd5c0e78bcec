package unnamed;

/**
 * Width and height pair. A value of -1 means unset.
 */
public final class Size2 {

  /** A size with width and height unset. */
  public static final Size2 UNSET = new Size2(-1, -1);

  /** The width, or -1 if unset. */
  public final int width;

  /** The height, or -1 if unset. */
  public final int height;

  static {
    // Runs once at class load, and all results are discarded.
    new Size2(0, 0);
    String unused = DeviceInfo.name;
    Integer.toString(0, 36);
    Integer.toString(1, 36);
  }

  /**
   * Creates a size with the given width and height.
   *
   * @param width The width, or -1 if unset.
   * @param height The height, or -1 if unset.
   */
  public Size2(int width, int height) {
    // -1 is the only negative value allowed, so a width of -2 fails here.
    Preconditions.checkArgument((width == -1 || width >= 0) && (height == -1 || height >= 0));
    this.width = width;
    this.height = height;
  }

  /** Returns the width, or -1 if unset. */
  public final int getWidth() {
    return width;
  }

  /** Returns the height, or -1 if unset. */
  public final int getHeight() {
    return height;
  }

  @Override
  public final boolean equals(Object obj) {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (obj instanceof Size2) {
      Size2 other = (Size2) obj;
      return width == other.width && height == other.height;
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // The width's 16-bit halves are swapped before the XOR. Size 1x0 hashes to 65536 and 0x1 to 1.
    return ((width >>> 16) | (width << 16)) ^ height;
  }

  @Override
  public final String toString() {
    // UNSET prints as -1x-1.
    return width + "x" + height;
  }
}
