package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.WindowManager;

/**
 * Base of the app's own dialogs: a Dialog shown with the theme its subclass passes.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Called before setContentView: the window resizes for the soft keyboard, which starts hidden.
     */
    public void prepareWindow() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Ties the dialog to its activity, sets the title and makes the window 90% as wide as the
     * activity's, so forms are not squeezed to their content width.
     */
    public void setupDialogChrome(Activity activity, CharSequence title) {
        setOwnerActivity(activity);
        setTitle(title);
        int width = activity.getWindow().getDecorView().getWidth();
        if (width <= 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
        }
        getWindow().setLayout(width * 9 / 10, WindowManager.LayoutParams.WRAP_CONTENT);
    }
}
