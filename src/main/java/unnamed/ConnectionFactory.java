/*
 * Builds a ConnectionRequest from context, host and tag and returns the result of execute(5000).
 */
package unnamed;

import android.content.Context;

public final class ConnectionFactory {
   public static ConnectionResult connect(Context context, String host, String tag) {
      ConnectionRequest request = new ConnectionRequest(context, host, tag);
      return request.execute(5000);
   }
}
