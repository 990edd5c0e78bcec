package unnamed;

import android.app.Dialog;
import android.content.Context;

/**
 * Base of the app's own dialogs: a Dialog shown with the theme its subclass passes.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
