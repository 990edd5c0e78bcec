/*
 * Binder proxy that reports preload results over IPC. Each call writes the zzft into a fresh
 * parcel and sends it with transaction code 1 for success or code 2 for failure.
 */
package unnamed;

import android.os.IBinder;
import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zzft;

public final class AdPreloadCallbackProxy extends BaseBinderProxy implements AdPreloadCallback {
    public AdPreloadCallbackProxy(IBinder binder) {
        // The remote side checks this interface token against incoming transactions.
        super(binder, "com.google.android.gms.ads.internal.client.IAdPreloadCallback");
    }

    @Override
    public final void onAdPreloadFailed(zzft info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, info);
        sendTransaction(2, parcel);
    }

    @Override
    public final void onAdPreloaded(zzft info) {
        Parcel parcel = obtainData();
        ParcelUtils.writeParcelable(parcel, info);
        sendTransaction(1, parcel);
    }
}
