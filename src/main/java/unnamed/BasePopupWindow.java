package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A PopupWindow around a content view the subclass inflates: it closes on a touch outside and
 * wraps its content.
 */
public class BasePopupWindow {
    public final PopupWindow popupWindow;
    public ViewGroup contentView;

    public BasePopupWindow(Context context) {
        popupWindow = new PopupWindow(context);
    }

    public void setContentView(View view) {
        popupWindow.setContentView(view);
    }

    /**
     * Called before each first show: the popup takes touches outside itself to close and sizes to
     * its content.
     */
    public void preShow() {
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
