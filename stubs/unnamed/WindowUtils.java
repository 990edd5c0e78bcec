/*
 * Stand-in for the floating-window helper of the player (its floating mini-player window is not
 * in this tree). No floating window is ever open: update has nothing to refresh and isFloating
 * answers false.
 */
package unnamed;

import android.content.Context;

public class WindowUtils {
    public static void update(Context context, Object state) {
    }

    public static boolean isFloating() {
        return false;
    }
}
