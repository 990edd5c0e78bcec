/*
 * Builds a new ServiceClientImpl for a context on each call; createDefault is createWithType with
 * ClientType.DEFAULT.
 */
package unnamed;

import android.content.Context;

public class PlayerFactory {
    public static ServiceClient createDefault(Context context) {
        return createWithType(context, ClientType.DEFAULT);
    }

    public static ServiceClient createWithType(Context context, ClientType type) {
        return new ServiceClientImpl(context, type);
    }
}
