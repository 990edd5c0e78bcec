/*
 * Supplies a VersionInfoParcel from the mobile ads client library on request.
 */
package unnamed;

import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

public interface VersionInfoProvider {
    VersionInfoParcel getVersionInfo();
}
