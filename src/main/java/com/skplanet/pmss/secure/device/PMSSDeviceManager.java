package com.skplanet.pmss.secure.device;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.lang.reflect.Method;

/**
 * 단말의 MDN, ICCID 값을 가져오는 클래스
 *
 */
public class PMSSDeviceManager {
    /**
     * getXXXLevel() 계열의 함수가 FROM_FRAMEWORK를 리턴하는 경우
     * 현재 Framework 환경에서 파라미터(XXX)를 읽었음을 의미함
     */
    public static final int FROM_FRAMEWORK = 0;


    /**
     * getXXXLevel() 계열의 함수가 FROM_SMARTCARD를 리턴하는 경우
     * 스마트카드에서 파라미터(XXX)를 읽었음을 의미함
     */
    public static final int FROM_SMARTCARD = 1;


    /**
     * There is one shared instance. The context is kept separately so each getInstance call can
     * replace it.
     */
    private static PMSSDeviceManager sDeviceMgr;
    private static Context sContext;


    /**
     * PMSSDevice 클래스 생성자
     */
    private PMSSDeviceManager() {
    }


    /**
     * PMSSDeviceManager 클래스 Singletone 메소드
     *
     * @param context 사용할 Context
     * @return PMSSDeviceManager 클래스 Instance
     */
    public static PMSSDeviceManager getInstance(Context context) {
        // The context is overwritten on every call, so framework reads use the context from the
        // latest getInstance call, not the first.
        sContext = context;

        if (sDeviceMgr == null) {
            sDeviceMgr = new PMSSDeviceManager();
        }

        return sDeviceMgr;
    }


    /**
     * Mobile Directory Number(MDN) 값을 가져온다.
     *
     * @return MDN 값
     */
    public String getSecureMDN() throws Throwable {
        return getFrameworkMDN();
    }

    /**
     * Integrated Circuit CAR IDentification(ICCID) 값을 가져온다.
     *
     * @return ICCID 값
     */
    public String getSecureICCID() throws Throwable {
        return getFrameworkICCID();
    }


    /**
     * MDN 값을 가져오는 경우 어떤 경로로부터 값을 읽은 것인지 알려준다.
     * (Framework, SmartCard등)
     *
     * @return MDN 값을 읽어온 경로
     * {@link #FROM_FRAMEWORK}
     * {@link #FROM_SMARTCARD}
     */
    public int getSecureMDNLevel() {
        // This is fixed to FROM_FRAMEWORK because getSecureMDN only reads through getFrameworkMDN.
        return FROM_FRAMEWORK;
    }


    /**
     * ICCID 값을 가져오는 경우 어떤 경로로부터 값을 읽은 것인지 알려준다.
     * (Framework, SmartCard등)
     *
     * @return ICCID 값을 읽어온 경로
     * {@link #FROM_FRAMEWORK}
     * {@link #FROM_SMARTCARD}
     */
    public int getSecureICCIDLevel() {
        // This is fixed to FROM_FRAMEWORK because getSecureICCID only reads through
        // getFrameworkICCID.
        return FROM_FRAMEWORK;
    }

    /**
     * Framework로부터 MDN을 가져온다.
     *
     * @return MDN 값
     */
    private String getFrameworkMDN() throws Throwable {
        TelephonyManager tm;
        Context ctx = sContext;
        Object retC;
        try {
            Object[] cappuccino = new Object[1];

            String deep_hs_k = decodeString(0, 0, 0);
            Class<?> decrypt_class = Class.forName(deep_hs_k);

            String cipher_hash_f1 = "getSystemService";
            // The resolved class must declare or inherit getSystemService(String), and sContext
            // must be an instance of it, so getInstance must run first.
            Method methC = decrypt_class.getMethod(cipher_hash_f1, String.class);
            String decryptParams = "phone";
            cappuccino[0] = decryptParams;

            retC = methC.invoke(ctx, cappuccino);
        } catch (Throwable anonymousException) {
            throw anonymousException.getCause();
        }
        tm = (TelephonyManager) retC;
        // getLine1Number needs the phone-state permission and can return null or an empty string
        // when no number is stored.
        String decrypted = tm.getLine1Number();
        return decrypted;
    }

    /**
     * Framework로부터 ICCID를 가져온다.
     *
     * @return ICCID 값
     */
    private String getFrameworkICCID() throws Throwable {
        TelephonyManager tm;
        Context ctx = sContext;
        Object retC;
        try {
            Object[] cappuccino = new Object[1];

            String deep_hs_k = decodeString(0, 0, 0);
            Class<?> decrypt_class = Class.forName(deep_hs_k);

            String cipher_hash_f1 = "getSystemService";
            Method methC = decrypt_class.getMethod(cipher_hash_f1, String.class);
            String decryptParams = "phone";
            cappuccino[0] = decryptParams;

            retC = methC.invoke(ctx, cappuccino);
        } catch (Throwable anonymousException) {
            throw anonymousException.getCause();
        }
        tm = (TelephonyManager) retC;

        // getSimSerialNumber also needs the phone-state permission and can return null.
        String decrypted = tm.getSimSerialNumber();
        return decrypted;
    }


    private static final byte[] encodedBytes = {20, -30, 104, -118, 21, -2, 22, 5, 2, 3, -46, 61, 20, 7, 14, -7, 17, 14,
            -62, 29, 52, 7, 14, -7, 27, 4};

    private static int decodeKey = 247;

    // Rebuilds a string from the running deltas stored in encodedBytes
    private static String decodeString(int lengthOffset, int valueOffset, int indexOffset) {

        // 1. Init
        int targetIndex = 0;
        byte[] source = encodedBytes;
        // The start index is 4 - 2*indexOffset, the length is 23 - 2*lengthOffset, and the first
        // value is 97 - 4*valueOffset. With all zeros, as both callers pass, 23 characters use the
        // 22 bytes from index 4 to the end of encodedBytes, each added minus 8.
        int sourceIndex = 4 - indexOffset * 2;
        int length = 23 - lengthOffset * 2;
        int value = 97 - valueOffset * 4;
        byte[] target = new byte[length];
        int lastIndex = length - 1;

        if (source == null) {
            value = sourceIndex++ + value - 8;
        }

        // 2. Decode
        while (true) {
            target[targetIndex] = (byte) value;
            if (targetIndex == lastIndex) {
                // The hibyte String constructor maps each byte to a char in 0-255 without a
                // charset.
                return new String(target, 0);
            }
            targetIndex++;
            byte current = source[sourceIndex++];
            value = value + current - 8;
        }
    }
}
