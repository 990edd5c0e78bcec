/*
 * Callback that receives the ConnectionResult of a failed connection.
 */
package unnamed;

import com.google.android.gms.common.ConnectionResult;

public interface ConnectionCallbacks {
  void onConnectionFailed(ConnectionResult connectionResult);
}
