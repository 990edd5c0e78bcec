/*
 * Handles a click on one popup row by scheduling a DelayedClickTask, which reads the row data held
 * here.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

public class ItemClickListener implements View.OnClickListener {
    public final ListItem popup;
    public final MenuItemModel item;
    public final ImageView iconView;
    public final Drawable icon;
    public final int id;
    public final int position;

    public ItemClickListener(final ListItem popup_,
            final MenuItemModel item_, final ImageView iconView_,
            final Drawable icon_, final int id_, final int position_) {
        this.popup = popup_;
        this.item = item_;
        this.iconView = iconView_;
        this.icon = icon_;
        this.id = id_;
        this.position = position_;
    }

    @Override
    public void onClick(final View view) {
        // postDelayed queues the task on the view's thread for 100 ms later, so the toggle or
        // dismiss happens after the click returns.
        view.postDelayed(new DelayedClickTask(this), 100L);
    }
}
