/*
 * Stand-in for the LG QuickCircle cover helper (LG's accessory-cover SDK, not available here).
 * Only the members the QuickCircle screen calls. The window and circle-layout setup of LG's
 * covers is not done; the receiver reports the cover state sent with LG's
 * com.lge.android.intent.action.ACCESSORY_COVER_EVENT broadcast (0 = open, 1 = closed).
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

public class CoverHelper {
    public interface CoverListener {
        void onCoverOpened();
        void onCoverClosed();
    }

    public static void setupWindow(Activity activity) {
    }

    public static void setupCircleLayout(Activity activity, View circleView) {
    }

    public static BroadcastReceiver createCoverReceiver(final CoverListener listener) {
        return new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra("com.lge.intent.extra.ACCESSORY_COVER_STATE", 0);
                if (state == 0) {
                    listener.onCoverOpened();
                } else if (state == 1) {
                    listener.onCoverClosed();
                }
            }
        };
    }
}
