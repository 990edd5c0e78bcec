/*
 * Static helper that builds a JobInfo.TriggerContentUri, passing the URI and flags through
 * unchanged.
 */
package unnamed;

import android.app.job.JobInfo;
import android.net.Uri;

public final class JobInfoFactory {
    public static JobInfo.TriggerContentUri createTriggerContentUri(Uri uri, int i) {
        return new JobInfo.TriggerContentUri(uri, i);
    }
}
