package lib;

import android.view.ViewTreeObserver;

import com.selneria.jetaudio.cloudBrowser.JCloudDropBoxBrowserActivity;

/**
 * Re-measures the Dropbox folder grid's columns and spacing after each layout pass.
 */
public class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private final JCloudDropBoxBrowserActivity activity;

    public GridLayoutListener(JCloudDropBoxBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        JCloudDropBoxBrowserActivity.updateGridSpacing(activity, false);
    }
}
