/*
 * Receives binder transactions for the ad inspector closed listener and turns code 1 into a call
 * to onAdInspectorClosed, which subclasses implement.
 */
package unnamed;

import android.os.Parcel;

import com.google.android.gms.ads.internal.client.zze;

public abstract class AdInspectorClosedListenerStub extends BaseBinder implements AdInspectorClosedListener {

    public AdInspectorClosedListenerStub() {
        super("com.google.android.gms.ads.internal.client.IOnAdInspectorClosedListener");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel data, Parcel reply, int flags) {
        // Any other code is reported as unhandled by returning false.
        if (code != 1) {
            return false;
        }

        zze error = (zze) ParcelUtils.readTyped(data, zze.CREATOR);
        ParcelUtils.checkFullyRead(data);

        onAdInspectorClosed(error);

        reply.writeNoException();
        return true;
    }
}
