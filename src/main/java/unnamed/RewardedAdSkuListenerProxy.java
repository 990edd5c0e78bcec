/*
 * Proxy that sends a reward item, a SKU and an offer id to a remote rewarded-ad SKU listener.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

public final class RewardedAdSkuListenerProxy extends RemoteProxy implements IInterface {
    public RewardedAdSkuListenerProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.ads.internal.reward.client.IRewardedAdSkuListener");
    }

    public final void sendRewardedSku(RewardItem rewardItem, String sku, String offerId) {
        Parcel data = newDataParcel();
        // The write order must match the remote side's reading order. Transaction code 2 selects
        // the call.
        ParcelUtils.writeInterface(data, rewardItem);
        data.writeString(sku);
        data.writeString(offerId);
        sendTransaction(2, data);
    }
}
