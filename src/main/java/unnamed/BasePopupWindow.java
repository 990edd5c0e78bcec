package unnamed;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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

    /**
     * Dims the screen behind the popup while it shows.
     */
    public void setDimBehind(boolean dim) {
        View root = popupWindow.getContentView() != null ? popupWindow.getContentView().getRootView() : null;
        if (root == null || !(root.getLayoutParams() instanceof WindowManager.LayoutParams)) {
            return;
        }
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) root.getLayoutParams();
        if (dim) {
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.3f;
        } else {
            params.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        WindowManager manager = (WindowManager) root.getContext().getSystemService(Context.WINDOW_SERVICE);
        manager.updateViewLayout(root, params);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }
}
