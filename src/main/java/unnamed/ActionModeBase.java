/*
 * Defines the abstract contract for a contextual action mode, where subclasses supply the title,
 * subtitle, custom view, menu and lifecycle operations. The base class itself keeps only two
 * pieces of plain state, a caller-attached tag and a title-optional flag, with simple accessors.
 * Client code receives creation, preparation, item clicks and destruction of a mode through the
 * nested callback interface.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

public abstract class ActionModeBase {

  /**
   * Arbitrary object a caller can attach to the mode; nothing in this class reads it.
   */
  public Object tag;
  public boolean titleOptional;

  public abstract void finish();
  public abstract Menu getMenu();
  public abstract CharSequence getTitle();
  public abstract void setTitle(CharSequence title);
  public abstract CharSequence getSubtitle();
  public abstract void setSubtitle(CharSequence subtitle);
  public abstract View getCustomView();
  public abstract void setCustomView(View view);
  public abstract void invalidate();
  public abstract MenuInflater getMenuInflater();
  public abstract boolean isUiFocusable();
  public abstract void setTitleResource(int resId);
  public abstract void setSubtitleResource(int resId);

  public Object getTag() {
    return tag;
  }

  public void setTag(Object tag) {
    this.tag = tag;
  }

  public boolean isTitleOptional() {
    return titleOptional;
  }

  public void setTitleOptional(boolean optional) {
    titleOptional = optional;
  }

  /**
   * Callbacks for the lifecycle and menu events of an action mode.
   */
  public interface ActionModeCallback {

    public boolean onCreateActionMode(ActionModeBase mode, Menu menu);

    public boolean onPrepareActionMode(ActionModeBase mode, Menu menu);

    public boolean onActionItemClicked(ActionModeBase mode, MenuItem item);

    public void onDestroyActionMode(ActionModeBase mode);
  }
}
