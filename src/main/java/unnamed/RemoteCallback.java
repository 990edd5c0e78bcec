/*
 * Binder interface delivering an ad response with a wrapped result.
 */
package unnamed;

import android.os.IInterface;

public interface RemoteCallback extends IInterface {
    void onResult(ParcelableAdResponse adResponse, ObjectWrapper result);
}
