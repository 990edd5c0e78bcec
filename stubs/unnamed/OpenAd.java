package unnamed;

import android.app.Activity;
import android.content.Context;

/**
 * Stand-in for the app-open ad of the mobile ads SDK, which is not in this build. load always
 * reports a failure, so no OpenAd is ever handed out and no ad is shown.
 */
public class OpenAd {
    public interface LoadCallback {
        void onLoaded(OpenAd ad);

        void onLoadFailed(AdLoadFailure error);
    }

    private OpenAd() {
    }

    public static void load(Context context, String adUnitId, AdRequestSpec request, LoadCallback callback) {
        callback.onLoadFailed(new AdLoadFailure(3, "No ads in this build"));
    }

    public void setFullScreenCallback(AdListenerAdapter callback) {
    }

    public void show(Activity activity) {
    }
}
