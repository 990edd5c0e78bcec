package unnamed;

public final class BlockDoubler
{
    // Shifts the 16-byte block left by one bit and folds the carried-out bit back in with 0x87.
    public static byte[] doubleBlock(final byte[] value) {
        if (value.length != 16) {
            throw new IllegalArgumentException("value must be a block.");
        }
        final byte[] ret = new byte[16];
        for (int i = 0; i < 16; ++i) {
            // Addition binds tighter than the mask, so this is the byte shifted left with its low
            // bit cleared.
            ret[i] = (byte)(value[i] + value[i] & 0xFE);
            if (i < 15) {
                // The low bit is taken from the top bit of the following byte.
                ret[i] |= (byte)(value[i + 1] >> 7 & 0x1);
            }
        }
        // The signed shift gives all ones when byte 0's top bit is set, so the mask yields 0x87 or
        // 0 with no branch.
        ret[15] ^= (byte)(value[0] >> 7 & 0x87);
        return ret;
    }
}
