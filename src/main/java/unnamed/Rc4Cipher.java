package unnamed;

/**
 * RC4 state: the permuted byte table plus the i and j indices, which carry over between transform
 * calls.
 */
public final class Rc4Cipher {
    public final byte[] sBox;
    public int iIndex;
    public int jIndex;

    public Rc4Cipher(byte[] key) {
        sBox = new byte[256];

        for (int i = 0; i < 256; i++) {
            sBox[i] = (byte) i;
        }

        int j = 0;
        // An empty key makes k % keyLen throw ArithmeticException.
        int keyLen = key.length;

        for (int k = 0; k < 256; k++) {
            byte sVal = sBox[k];
            byte keyVal = key[k % keyLen];

            // Java bytes are signed, so the sum can be negative; masking keeps j in 0..255, e.g.
            // -1 & 0xFF = 255.
            j = (j + keyVal + sVal) & 0xFF;

            // Swap sBox[k] and sBox[j]
            sBox[k] = sBox[j];
            sBox[j] = sVal;
        }

        iIndex = 0;
        jIndex = 0;
    }

    // XORs the first 256 bytes of data in place with the keystream
    public void transform(byte[] data) {
        int i = iIndex;
        int j = jIndex;

        int len = Math.min(256, data.length);
        // Data shorter than 256 bytes is processed to its end.
        for (int k = 0; k < len; k++) {
            i = (i + 1) & 0xFF;
            byte iVal = sBox[i];
            j = (j + iVal) & 0xFF;

            // Swap sBox[i] and sBox[j]
            byte temp = sBox[i];
            sBox[i] = sBox[j];
            sBox[j] = temp;

            byte t = sBox[(sBox[i] + iVal) & 0xFF];
            byte dataByte = data[k];
            data[k] = (byte) (dataByte ^ t);
        }

        // Saving i and j lets the next call continue the same keystream.
        iIndex = i;
        jIndex = j;
    }
}
