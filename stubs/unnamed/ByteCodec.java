package unnamed;

/**
 * Stand-in for the byte codec under the app's hidden-string scrambler (LatencyKeyUtil.scrambleString and
 * unscrambleString), which is not in the tree. The hidden strings stay hidden: it decodes and encodes nothing,
 * so every scrambler call ends in its own failure path and returns "".
 */
public final class ByteCodec {

    public static byte[] decode(String value) {
        throw new UnsupportedOperationException("hidden strings are not decoded");
    }

    public static String encode(byte[] value) {
        throw new UnsupportedOperationException("hidden strings are not encoded");
    }
}
