/*
 * Runs a row click's effect after a delay: for an expanded item it flips the checkable flag and
 * swaps the icon, otherwise it closes the popup and reports the click.
 */
package unnamed;

public class DelayedClickTask implements Runnable {
    public final ItemClickListener clickListener;

    public DelayedClickTask(final ItemClickListener clickListener_) {
        this.clickListener = clickListener_;
    }

    @Override
    public void run() {
        if (clickListener.item.isExpanded()) {
            clickListener.item.setCheckable(!clickListener.item.isCheckable());
            if (clickListener.item.isCheckable()) {
                // The badge count is passed as the drawable id; unchecking restores the icon saved
                // at click time.
                clickListener.iconView.setImageDrawable(clickListener.popup.context.getDrawable(
                    clickListener.item.getBadgeCount()));
            } else {
                clickListener.iconView.setImageDrawable(clickListener.icon);
            }
        } else {
            clickListener.popup.dismiss();
            // The popup is dismissed before the listener runs, and an id of 1000000 never reaches
            // the listener.
            if (clickListener.popup.listener != null && clickListener.id != 1000000) {
                clickListener.popup.listener.onItemClick(clickListener.popup,
                    clickListener.position, clickListener.id);
            }
        }
    }
}
