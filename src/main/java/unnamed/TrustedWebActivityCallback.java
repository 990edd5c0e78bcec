/*
 * Binder interface for a Trusted Web Activity callback. asInterface turns an IBinder into this
 * interface. It returns the local object when the binder is in the same process, and otherwise a
 * Proxy that only holds the remote binder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public interface TrustedWebActivityCallback extends IInterface {
    /**
     * The descriptor is written with dollar signs, which are converted to dots when the interface
     * loads.
     */
    public static final String DESCRIPTOR = "android$support$customtabs$trusted$ITrustedWebActivityCallback".replace('$', '.');

    public static abstract class Stub extends Binder implements TrustedWebActivityCallback {

        public static class Proxy implements TrustedWebActivityCallback {
            public IBinder remote;

            public Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override
            public IBinder asBinder() {
                return this.remote;
            }
        }

        public static TrustedWebActivityCallback asInterface(IBinder iBinder) {
            IInterface iInterface;
            // A null binder gives null rather than a Proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(TrustedWebActivityCallback.DESCRIPTOR);
            if (queryLocalInterface != null && (queryLocalInterface instanceof TrustedWebActivityCallback)) {
                iInterface = queryLocalInterface;
            } else {
                iInterface = new Proxy(iBinder);
            }
            return (TrustedWebActivityCallback) iInterface;
        }
    }
}
