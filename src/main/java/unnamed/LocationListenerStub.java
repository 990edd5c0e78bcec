package unnamed;

import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder stub for the location listener interface.
 */
public abstract class LocationListenerStub
  extends ServiceBinder
  implements LocationListener
{
  // returns the local implementation if present, else a proxy for the binder
  public static LocationListener asInterface(IBinder iBinder)
  {
    // The descriptor must match the remote interface's. An in-process binder yields the local
    // object; otherwise calls go through a proxy. A null binder throws.
    IInterface localLocationListener = iBinder.queryLocalInterface("com.google.android.gms.location.ILocationListener");
    if ((localLocationListener instanceof LocationListener)) {
      return (LocationListener)localLocationListener;
    }
    return new LocationListenerProxy(iBinder);
  }
}
