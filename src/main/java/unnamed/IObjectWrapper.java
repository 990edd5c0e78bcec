/*
 * Declares the binder interface for wrapped objects and its Stub, whose constructor passes the
 * interface descriptor to BinderStub and whose asInterface converts an IBinder.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public interface IObjectWrapper extends IInterface {
    public static abstract class Stub extends BinderStub implements IObjectWrapper {
        public Stub() {
            super("com.google.android.gms.dynamic.IObjectWrapper");
        }

        public static IObjectWrapper asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            // A binder that has a local IObjectWrapper for this descriptor returns it directly;
            // any other binder gets an ObjectWrapperProxy. A null binder yields null.
            IInterface iInterfaceQueryLocalInterface = iBinder.queryLocalInterface("com.google.android.gms.dynamic.IObjectWrapper");
            if (iInterfaceQueryLocalInterface instanceof IObjectWrapper) {
                return (IObjectWrapper) iInterfaceQueryLocalInterface;
            }
            return new ObjectWrapperProxy(iBinder);
        }
    }
}
