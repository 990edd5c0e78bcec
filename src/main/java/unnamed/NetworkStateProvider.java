/*
 * Supplies a snapshot of the device's telephony and connectivity state as a deferred value. get()
 * wraps the collection in a Callable and hands it to the executor, so nothing is read until that
 * callable runs. The snapshot records the network operator and phone type from TelephonyManager.
 * It also records the active network's type, detailed state and metered flag when
 * ACCESS_NETWORK_STATE is granted.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.util.concurrent.Callable;

public final class NetworkStateProvider implements Provider {
    public final Looper2 executor;

    public final Context context;

    public NetworkStateProvider(Looper2 executor, Context context) {
        this.executor = executor;
        this.context = context;
    }

    @Override
    public final int getTypeId() {
        return 39;
    }

    @Override
    public final DataSource get() {
        Callable networkStateCallable = () -> {
            Context plainCtx = context;
            TelephonyManager telephonyManager = (TelephonyManager) plainCtx.getSystemService("phone");
            String networkOperator = telephonyManager.getNetworkOperator();
            int phoneType = telephonyManager.getPhoneType();
            ErrorReporter.getPermissionUtils();
            boolean hasNetworkPermission = PermissionUtils.hasPermission(plainCtx, "android.permission.ACCESS_NETWORK_STATE");

            boolean activeNetworkMetered;
            int detailedState;
            int type;
            // Sentinels tell the cases apart. Type -1 with state -1 means the permission was
            // granted but no network is active. Type -2 means the permission is missing, and the
            // metered flag is then reported as false.
            if (hasNetworkPermission) {

                ConnectivityManager connectivityManager = (ConnectivityManager) plainCtx.getSystemService("connectivity");

                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                if (networkInfo != null) {
                    type = networkInfo.getType();
                    // The detailed state is stored as the enum's ordinal, so its numbers follow
                    // the declaration order of NetworkInfo.DetailedState.
                    detailedState = networkInfo.getDetailedState().ordinal();
                } else {
                    type = -1;
                    detailedState = -1;
                }
                activeNetworkMetered = connectivityManager.isActiveNetworkMetered();
            } else {
                detailedState = -1;
                type = -2;
                activeNetworkMetered = false;
            }

            return new NetworkState(
                    networkOperator,
                    type,
                    ErrorReporter.getDeviceInfo().getNetworkInfo(plainCtx),
                    phoneType, activeNetworkMetered,
                    detailedState
            );
        };

        return executor.submit(networkStateCallable);
    }
}
