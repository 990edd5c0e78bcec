/*
 * Marker interface joining ExtendedMenu with Android's SubMenu; it adds no members.
 */
package unnamed;

import android.view.SubMenu;

public interface ExtendedSubMenu extends ExtendedMenu, SubMenu {
}
