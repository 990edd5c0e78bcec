/*
 * Reads the device advertising identifier and limit-ad-tracking flag from secure settings on each
 * call and returns both as an AdvertisingIdInfo.
 */
package unnamed;

import android.content.ContentResolver;
import android.provider.Settings;

import java.util.concurrent.Callable;

public final class AdIdCallable implements Callable {
    public final ContentResolver resolver;

    public AdIdCallable(ContentResolver contentResolver) {
        this.resolver = contentResolver;
    }

    @Override
    public final Object call() {
        ContentResolver contentResolver = resolver;
        // The flag counts as set only when the stored integer is exactly 1, and a missing setting
        // reads as 0.
        return new AdvertisingIdInfo(Settings.Secure.getString(contentResolver, "advertising_id"), Settings.Secure.getInt(contentResolver, "limit_ad_tracking", 0) == 1);
    }
}
