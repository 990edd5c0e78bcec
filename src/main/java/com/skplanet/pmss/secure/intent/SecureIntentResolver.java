package com.skplanet.pmss.secure.intent;

import android.content.Intent;

/**
 * SecureIntent를 전달 받아서 원본 Intent를 반환해 주는 클래스
 *
 */
public class SecureIntentResolver {

    /**
     * SecureIntent Instance를 전달하면 SecureIntent 표시를 제거한 원본 Intent를 반환한다.
     *
     * @param encryptedIntent 원본 추출이 필요한 Intent
     * @return 원본 Intent Instance
     */
    public static Intent getOriginalIntent(Intent encryptedIntent)
            throws Exception {
        if (encryptedIntent == null) {
            throw new Exception(
                    "Need to parameters for extracting original intent");
        }

        if (!isSecureIntent(encryptedIntent)) {
            throw new Exception("This intent is not SecureIntent.");
        }

        // No copy is made. The marker is removed from the caller's intent, so a second call on it
        // throws.
        Intent originalIntent = encryptedIntent;
        encryptedIntent.removeExtra("isSecureIntent");


        return originalIntent;
    }

    /**
     * Intent Instance가 SecureIntent인지 여부를 판단한다.
     *
     * @param intent 판단할 대상 Intent
     * @return SecureIntent 인지 여부
     */
    public static boolean isSecureIntent(Intent intent) {
        if (intent == null) {
            return false;
        }

        try {
            // A missing key or a non-boolean value yields the false default.
            boolean isSecure = intent.getBooleanExtra(
                    "isSecureIntent", false);
            if (isSecure) {
                return true;
            }
        } catch (Exception e) {
            // Reading extras may unparcel them and throw. Such an intent counts as not secure.
            return false;
        }

        return false;
    }
}
