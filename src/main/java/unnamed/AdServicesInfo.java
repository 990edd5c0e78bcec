/*
 * Turns a flag-gated extension version into an ad signal. fromParcel reads the
 * adServicesVersionEnabled flag, checks SdkExtensions behind API-level and extension-version
 * gates, and wraps the result in a new instance. contribute later casts its argument to
 * SignalBundle and writes the value as an int into that bundle. With the flag off the value is
 * null and nothing is written; with the flag on but no gate passing, the value is 0 and is still
 * written.
 */
package unnamed;

import android.os.Build;
import android.os.ext.SdkExtensions;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

import javax.annotation.Nullable;

public final class AdServicesInfo implements SignalContributor {

    @Nullable
    public final Integer extensionVersion;

    public AdServicesInfo(@Nullable Integer extensionVersion) {
        this.extensionVersion = extensionVersion;
    }

    public static AdServicesInfo fromParcel(VersionInfoParcel versionInfoParcel) {
        if (((Boolean) ConfigCache.getInstance().get(Flags.adServicesVersionEnabled)).booleanValue()) {
            ErrorReporter.getAdUtil();
            int iIntValue = 0;
            try {
                // The first gate needs API 30 or later and a level-30 extension version above 3,
                // and only then reads the version for id 1000000. The fallback below is tried only
                // when this gate fails.
                if (Build.VERSION.SDK_INT >= 30 && SdkExtensions.getExtensionVersion(30) > 3) {
                    iIntValue = SdkExtensions.getExtensionVersion(1000000);
                } else if (((Boolean) ConfigCache.getInstance().get(Flags.adServicesSdk31FallbackEnabled)).booleanValue() && versionInfoParcel.c >= ((Integer) ConfigCache.getInstance().get(Flags.adServicesSdk31MinClientVersion)).intValue() && Build.VERSION.SDK_INT >= 31 && SdkExtensions.getExtensionVersion(31) >= 9) {
                    // Reached only when the fallback flag is on, the parcel's c is at least the
                    // configured minimum, the device runs API 31 or later, and level-31 reports 9
                    // or more. For example, c of 5 against a minimum of 6 keeps the result at 0.
                    iIntValue = SdkExtensions.getExtensionVersion(31);
                }
            } catch (Exception e) {
                // iIntValue is assigned only after a call returns, so an exception leaves it at 0;
                // it is reported, not rethrown.
                ErrorReporter.getInstance().reportException(e, "AdUtil.getAdServicesExtensionVersion");
            }
            return new AdServicesInfo(Integer.valueOf(iIntValue));
        }
        return new AdServicesInfo(null);
    }

    @Override
    public final void contribute(Object obj) {
        Integer num = this.extensionVersion;
        SignalBundle signalBundle = (SignalBundle) obj;
        if (num != null) {
            signalBundle.bundle.putInt("", num.intValue());
        }
    }

    @Override
    public void contributeSecondary(Object obj) {
        SignalContributorDefaults.contributeSecondary(this, obj);
    }
}
