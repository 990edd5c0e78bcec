/*
 * Converts an IBinder into an AdLoaderBuilderCreatorProxy through one shared function object. A
 * null binder stays null, an in-process interface of that proxy type is reused, and any other
 * binder gets a new proxy.
 */
package unnamed;

import android.os.IBinder;
import android.os.IInterface;

public final class CreatorHolder implements BinderFunction {
    public static final CreatorHolder creator = new CreatorHolder();

    @Override
    public final Object apply(Object o) {
        IBinder binder = (IBinder) o;
        if (binder == null) {
            return null;
        }
        IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.ads.internal.client.IAdLoaderBuilderCreator");
        if (localInterface instanceof AdLoaderBuilderCreatorProxy) {
            return (AdLoaderBuilderCreatorProxy) localInterface;
        }
        return new AdLoaderBuilderCreatorProxy(binder);
    }
}
