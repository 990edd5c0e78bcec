package unnamed;

import android.graphics.Rect;

/**
 * An {@link RectListener} that scrolls the host to the top-left corner of the changed rect.
 */
public final class RectScrollListener implements RectListener {

  public final Player host;

  public RectScrollListener(Player host) {
    this.host = host;
  }

  @Override
  public final void onRectChanged(RectChangeEvent e) {
    Rect rect = e.rect;

    // Only the rect's left and top are used; its width and height are ignored.
    host.getScroller().scrollTo(rect.left, rect.top, false);
  }
}
