/*
 * Binder proxy bound to the IObjectWrapper interface descriptor, adding no methods of its own.
 */
package unnamed;

import android.os.IBinder;

public final class ObjectWrapperProxy extends BinderProxyBase implements ObjectWrapper {
    public ObjectWrapperProxy(IBinder iBinder) {
        super(iBinder, "com.google.android.gms.dynamic.IObjectWrapper");
    }
}
