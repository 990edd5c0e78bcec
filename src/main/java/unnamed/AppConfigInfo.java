/*
 * Binder-capable interface exposing an app id string and an untyped item list.
 */
package unnamed;

import android.os.IInterface;

import java.util.List;

public interface AppConfigInfo extends IInterface {
    String getAppId();

    List getItems();
}
