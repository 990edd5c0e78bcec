/*
 * Binder that acts as its own IInterface, returning itself from asBinder.
 */
package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

public class ServiceBinder extends Binder implements IInterface {

    @Override
    public IBinder asBinder() {
        return this;
    }
}
