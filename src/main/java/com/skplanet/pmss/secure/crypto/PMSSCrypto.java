/*
 * Holds a personal key and turns it into a cipher. getDeviceKeyCipherInstance hashes the key with
 * MD5, then works through reflection using class and method names that decodeString rebuilds from
 * the encodedBytes table. It builds an AES key object, obtains a Cipher for "AES" and initialises
 * it with the caller's mode. Every constructor funnels into the byte-array one, so mKey is the
 * only state the cipher depends on.
 */
package com.skplanet.pmss.secure.crypto;

import com.skplanet.pmss.secure.device.PMSSDeviceManager;

import java.lang.reflect.Method;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.NoSuchPaddingException;

/**
 * Data을 암호화하고 복호화 하는 클래스
 *
 */
public class PMSSCrypto {

    /**
     * Private copy of the personal key; its MD5 digest becomes the AES key, so instances built
     * from equal bytes yield the same key.
     */
    private byte[] mKey;
    private final String mVer = "1.0.0";

    /**
     * PMSSCrypto 클래스 생성자
     *
     * @param devMgr PMSSDeviceManager 클래스 Instance
     */
    public PMSSCrypto(PMSSDeviceManager devMgr) {
        // Delegates with an empty personal key, which still gives a 16-byte MD5 digest below.
        this(devMgr, "");
    }

    /**
     * PMSSCrypto 클래스 생성자
     *
     * @param devMgr   PMSSDeviceManager 클래스 Instance
     * @param personal 암호화와 복호화를 위한 Personal Key로 사용할 String Instance
     */
    public PMSSCrypto(PMSSDeviceManager devMgr, String personal) {
        // getBytes uses the platform default charset, so the same text can give different key
        // bytes where defaults differ.
        this(devMgr, personal.getBytes());
    }

    /**
     * PMSSCrypto 클래스 생성자
     *
     * @param devMgr   devMgr PMSSDeviceManager 클래스 Instance
     * @param personal 암호화와 복호화를 위한 Personal Key로 사용할 byte array
     */
    public PMSSCrypto(PMSSDeviceManager devMgr, byte[] personal) {

        // Copies the caller's array so that later changes to it cannot alter the key.
        mKey = new byte[personal.length];
        System.arraycopy(personal, 0, mKey, 0, personal.length);
    }

    /**
     * Crypto 모듈 버전을 가져온다.
     *
     * @return 버전 정보 String
     */
    String getVersion() {
        return mVer;
    }


    private static final byte[] encodedBytes = {84, 43, 23, -15, -6, 24, -18, 26, -71, 56, 18, 10, -6, 7, -2, -62, 24, 41, 10, -5,
            0, 16, -6, 24, -18, -48, 72, -11, 1, 21, 0, -6, 14, 8, -72, 32, 29, 23, 8, -2, 14, 1, 18, -40, 40, 8, 4, -16,
            16, -8, 5, -6, 24, -18, 26, -71, 56, 18, 10, -6, 7, -2, -62, 72, 0, -8, 1, -50, 40, 21, 1, 18, -10, 18, -38, 29,
            23, -35, 32, -8, 1};

    /**
     * Only used to derive decodeString arguments, e.g. 109 >>> 2 is 27 and 183 & 109 is 37.
     */
    private static int decodeKey = 109;

    // Rebuilds a string from the running deltas stored in encodedBytes
    private static String decodeString(int paramStart, int paramLength, int base) {

        // 1. Init
        int targetIndex = 0;
        // Output is four bytes longer than requested and reading starts four entries past
        // paramStart; the first output byte consumes no table entry.
        int length = paramLength + 4;
        // The first byte is 106 minus base, and each later byte adds the next table entry minus 3,
        // e.g. from 106 an entry of 5 gives 108.
        int value = 106 - base;
        byte[] source = encodedBytes;
        int sourceIndex = paramStart + 4;
        byte[] target = new byte[length];

        if (source == null) {
            value = value + sourceIndex++ - 3;
        }

        // 2. Decode
        while (true) {
            target[targetIndex++] = (byte) value;
            if (targetIndex == length) {
                // The hibyte constructor maps each byte to a char from 0 to 255 with no charset
                // involved.
                return new String(target, 0);
            }
            // No bounds check here, so callers' arguments must keep the read inside encodedBytes.
            byte current = source[sourceIndex++];
            value = value + current - 3;
        }
    }

    /**
     * Personal Key의 MD5 값을 키로 하는 AES Cipher Instance를 만들어 반환한다.
     *
     * @param encryptMode 모드 값
     * @return Cipher Instance
     */
    public Cipher getDeviceKeyCipherInstance(int encryptMode) throws Throwable {
        Cipher cocoa = null;

        MessageDigest messageDigest = null;
        try {
            messageDigest = MessageDigest.getInstance("MD5");
            // MD5 always yields 16 bytes, so the AES key is 128 bits whatever the personal key
            // length.
            byte[] digestOfPassword = messageDigest.digest(mKey);

            Object tiramisu;
            Object[] cappuccino;
            try {
                cappuccino = new Object[2];
                cappuccino[0] = digestOfPassword;
                cappuccino[1] = "AES";

                String cipher_hash = decodeString(47, decodeKey >>> 2, encodedBytes[20]);
                // Builds the key object by calling a (byte[], String) constructor of a decoded
                // class with the digest and "AES".
                tiramisu = Class.forName(cipher_hash).getDeclaredConstructor(byte[].class, String.class)
                        .newInstance(cappuccino);
            } catch (Throwable anonymousException) {
                // Reflection wraps failures, so the cause is rethrown; a checked cause then
                // reaches the outer catches.
                throw anonymousException.getCause();
            }

            try {
                cappuccino = new Object[1];
                cappuccino[0] = "AES";

                String cipher_hash = decodeString(encodedBytes[20], -encodedBytes[3], encodedBytes[20]);
                String cipher_hash_f1 = decodeString(183 & decodeKey, encodedBytes[13], encodedBytes[13] - 4);
                Class<?> decrypt_class = Class.forName(cipher_hash);
                Method methD = decrypt_class.getMethod(cipher_hash_f1, String.class);
                // Calls a static single-String method of a decoded class with "AES" and casts its
                // result to Cipher.
                cocoa = (Cipher) methD.invoke(null, cappuccino);
            } catch (Throwable anonymousException) {
                throw anonymousException.getCause();
            }


            try {
                cappuccino = new Object[2];
                cappuccino[0] = encryptMode;
                cappuccino[1] = tiramisu;

                String cipher_hash = decodeString(encodedBytes[20], -encodedBytes[3], encodedBytes[20]);

                String cipher_hash_f1 = decodeString(34, encodedBytes[20], encodedBytes[28]);

                Class<?> decrypt_class = Class.forName(cipher_hash);
                Class<?> decrypt_key = Class.forName(decodeString(encodedBytes[10], encodedBytes[10] - 5, encodedBytes[20]));
                Class<?> decrypt_key_1 = int.class;

                Method methD = decrypt_class.getMethod(cipher_hash_f1, decrypt_key_1, decrypt_key);
                // Calls a method taking an int and the key's type on the cipher with the caller's
                // mode, so both earlier steps must succeed first.
                methD.invoke(cocoa, cappuccino);

            } catch (Throwable anonymousException) {
                throw anonymousException.getCause();
            }

        } catch (NoSuchAlgorithmException e) {
            // These handlers print and fall through, returning null if failure came before the
            // cipher existed, else the cipher as far as built.
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        }

        return cocoa;
    }

}
