package unnamed;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * The progress dialog of the background tasks. Showing and dismissing do not fail when the
 * window is gone, for example when the activity finished while the task was running.
 */
public class SaveProgressDialog extends ProgressDialog {

    public SaveProgressDialog(Context context) {
        super(context);
    }

    public void showDialog() {
        try {
            show();
        } catch (WindowManager.BadTokenException ex) {
            // the activity is finishing: nothing to show on
        }
    }

    public void dismissSafely() {
        try {
            if (isShowing()) {
                dismiss();
            }
        } catch (IllegalArgumentException ex) {
            // the window is already detached
        }
    }
}
