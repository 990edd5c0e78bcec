/*
 * Builds a SignalsTaskProvider on each get from a looper taken from SchedulerHolder and values
 * pulled from three injected providers. The ub and client providers are cast to UbSource and
 * SessionSource, so get throws ClassCastException for other provider types. The package info
 * provider's get result is cast to PackageInfo. create is a static shorthand for the constructor.
 */
package unnamed;

import android.content.pm.PackageInfo;

public final class PackageStateFactory implements Factory {

    public final Provider2 ubProvider;
    public final Provider2 packageInfoProvider;
    public final Provider2 clientProvider;

    public PackageStateFactory(Provider2 context, Provider2 ubProvider, Provider2 packageInfoProvider, Provider2 clientProvider) {
        this.ubProvider = ubProvider;
        this.packageInfoProvider = packageInfoProvider;
        this.clientProvider = clientProvider;
    }

    public static PackageStateFactory create(Provider2 context, Provider2 ubProvider, Provider2 packageInfoProvider, Provider2 clientProvider) {
        return new PackageStateFactory(context, ubProvider, packageInfoProvider, clientProvider);
    }

    @Override
    public final Object get() {
        Looper2 looper = SchedulerHolder.getLooper();
        UbInfo ub = ((UbSource) ubProvider).getUb();
        PackageInfo packageInfo = (PackageInfo) packageInfoProvider.get();
        Session client = ((SessionSource) clientProvider).get();
        return new SignalsTaskProvider(looper, ub, packageInfo, client);
    }
}
