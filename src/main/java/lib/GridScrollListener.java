package lib;

import android.widget.AbsListView;

import com.selneria.jetaudio.cloudBrowser.JCloudDropBoxBrowserActivity;

/**
 * Scroll listener of the Dropbox folder grid. The rows load nothing while scrolling, so there is
 * nothing to do.
 */
public class GridScrollListener implements AbsListView.OnScrollListener {
    private final JCloudDropBoxBrowserActivity activity;

    public GridScrollListener(JCloudDropBoxBrowserActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
