/*
 * Binder stub for the initialization callback interface. asInterface turns an IBinder into an
 * InitializationCallback, and dispatchTransaction unpacks incoming calls for subclasses that
 * implement onInitializationComplete. The constructor and asInterface use the same interface
 * descriptor string, which lets queryLocalInterface find a same-process implementation.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzbqg;

import java.util.ArrayList;

public abstract class InitializationCallbackStub extends BaseBinder implements InitializationCallback {

    public static InitializationCallback asInterface(IBinder iBinder) {
        if (iBinder == null) {
            return null;
        }
        IInterface queryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.ads.internal.initialization.IInitializationCallback");
        // A same-process binder returns its own implementation directly; otherwise calls go
        // through a proxy wrapping the binder.
        if (queryLocalInterface instanceof InitializationCallback) {
            return (InitializationCallback) queryLocalInterface;
        }
        return new InitializationCallbackProxy(iBinder);
    }

    public InitializationCallbackStub() {
        super("com.google.android.gms.ads.internal.initialization.IInitializationCallback");
    }

    @Override
    public final boolean dispatchTransaction(int code, Parcel parcel, Parcel parcel2, int i2) {
        // Transaction code 1 is the only one handled here; any other code returns false.
        if (code == 1) {
            ArrayList adapterStatuses = parcel.createTypedArrayList(zzbqg.CREATOR);
            ParcelUtils.enforceNoDataAvail(parcel);
            onInitializationComplete(adapterStatuses);
            parcel2.writeNoException();
            return true;
        }
        return false;
    }
}
