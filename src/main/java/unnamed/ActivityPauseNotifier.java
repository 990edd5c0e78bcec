/*
 * Keeps one activity and reports its pause to whichever callbacks object is passed in.
 */
package unnamed;

import android.app.Activity;
import android.app.Application;

import java.util.Objects;

public final class ActivityPauseNotifier implements ActivityNotifier {
    public final Activity activity;

    public ActivityPauseNotifier(ActivityLifecycleTracker tracker, Activity activity) {
        this.activity = activity;
        // A null tracker throws NullPointerException here, even though the tracker is not kept.
        Objects.requireNonNull(tracker);
    }

    @Override
    public final void notifyPaused(Application.ActivityLifecycleCallbacks activityLifecycleCallbacks) {
        activityLifecycleCallbacks.onActivityPaused(this.activity);
    }
}
