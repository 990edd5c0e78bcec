package unnamed;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxyBase implements IInterface {
    public final IBinder binder;
    public final String descriptor;

    public BinderProxyBase(IBinder iBinder, String str) {
        this.binder = iBinder;
        this.descriptor = str;
    }

    /**
     * Sends a blocking transaction and returns the reply, which the caller must recycle. data is
     * always recycled; on a runtime exception the reply is recycled too.
     */
    public final Parcel transactAndRead(int code, Parcel data) throws RemoteException {
        Parcel parcelObtain = Parcel.obtain();
        try {
            this.binder.transact(code, data, parcelObtain, 0);
            // Rethrows an exception the remote side wrote into the reply.
            parcelObtain.readException();
        } catch (RuntimeException e) {
            parcelObtain.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return parcelObtain;
    }

    @Override
    public final IBinder asBinder() {
        return this.binder;
    }

    public final Parcel newRequestParcel() {
        Parcel parcelObtain = Parcel.obtain();
        // Every request starts with the interface token, which the remote side checks against its
        // descriptor.
        parcelObtain.writeInterfaceToken(this.descriptor);
        return parcelObtain;
    }
}
