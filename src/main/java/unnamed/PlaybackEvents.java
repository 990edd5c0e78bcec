/*
 * Listener for playback start, pause, resume and completion, progress and segment updates, and
 * saving state into a Bundle.
 */
package unnamed;

import android.os.Bundle;

public interface PlaybackEvents {
    void onComplete();

    void onPause();

    void onProgress(int first, int second, int third, long time, int extra);

    void onResume();

    void onSaveState(Bundle bundle);

    void onStart();

    void onSegment(int first, int second, Segment segment, long time, int extra);
}
