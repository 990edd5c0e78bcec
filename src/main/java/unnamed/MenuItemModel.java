/*
 * Mutable model for one menu entry. Public fields hold the title, icon, id, flags, separator
 * style, order, expansion state, badge count and owning Menu. They are read through getters and
 * changed directly or through chainable setters. Every constructor calls the three-argument one
 * first, so the longer constructors only overwrite the fields they take.
 */
package unnamed;

import android.graphics.drawable.Drawable;
import android.view.Menu;

public class MenuItemModel {
    public boolean checkable = false;
    public Drawable icon;
    public CharSequence title;
    public int itemId = -1;
    public boolean checked;
    public boolean enabled = true;
    public SeparatorStyle separatorStyle;
    public int order;
    public boolean expanded;
    public int badgeCount;
    public Menu parentMenu;

    public enum SeparatorStyle {
        SEPARATOR_NONE,
        SEPARATOR_ON,
        SEPARATOR_BACKGROUND
    }

    /**
     * true gives SEPARATOR_ON and false gives SEPARATOR_NONE; SEPARATOR_BACKGROUND is never
     * returned here.
     */
    public static SeparatorStyle separatorStyleFor(boolean isSeparated) {
        return isSeparated ? SeparatorStyle.SEPARATOR_ON : SeparatorStyle.SEPARATOR_NONE;
    }

    /**
     * Sets the defaults that every other constructor inherits: enabled true, separator
     * SEPARATOR_NONE, order and badge 0, flags false and parent null. Callers change them only by
     * overwriting them afterwards.
     */
    public MenuItemModel(int id, CharSequence title, Drawable icon) {
        this.checked = false;
        this.order = 0;
        this.title = title;
        this.icon = icon;
        this.itemId = id;
        this.checkable = false;
        this.enabled = true;
        this.separatorStyle = SeparatorStyle.SEPARATOR_NONE;
        this.expanded = false;
        this.badgeCount = 0;
        this.parentMenu = null;
    }

    /**
     * Yields itemId -1 with a null title and icon.
     */
    public MenuItemModel() {
        this(-1, null, null);
    }

    public MenuItemModel(int id, CharSequence title, Drawable icon, SeparatorStyle separatorStyle) {
        this(id, title, icon);
        this.separatorStyle = separatorStyle;
    }

    public MenuItemModel(int id, CharSequence title, Drawable icon, SeparatorStyle separatorStyle, boolean checked) {
        this(id, title, icon);
        this.separatorStyle = separatorStyle;
        this.checked = checked;
    }

    /**
     * checkable stays false here; only setCheckable changes it.
     */
    public MenuItemModel(int id, CharSequence title, Drawable icon, SeparatorStyle separatorStyle, boolean checked, boolean enabled, int order) {
        this(id, title, icon);
        this.enabled = enabled;
        this.separatorStyle = separatorStyle;
        this.checked = checked;
        this.order = order;
    }

    public int getItemId() {
        return this.itemId;
    }

    public Drawable getIcon() {
        return this.icon;
    }

    public int getBadgeCount() {
        return this.badgeCount;
    }

    public SeparatorStyle getSeparatorStyle() {
        return this.separatorStyle;
    }

    public Menu getParentMenu() {
        return this.parentMenu;
    }

    public int getOrder() {
        return this.order;
    }

    public CharSequence getTitle() {
        return this.title;
    }

    public boolean isExpanded() {
        return this.expanded;
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public boolean isChecked() {
        return this.checked;
    }

    public boolean isCheckable() {
        return this.checkable;
    }

    /**
     * Returns this so calls chain, e.g. new MenuItemModel(id, t, i).setExpandedAndBadge(true,
     * 3).setCheckable(true).
     */
    public MenuItemModel setExpandedAndBadge(boolean expanded, int badgeCount) {
        this.expanded = expanded;
        this.badgeCount = badgeCount;
        return this;
    }

    public MenuItemModel setCheckable(boolean checkable) {
        this.checkable = checkable;
        return this;
    }

    public void setParentMenu(Menu parentMenu) {
        this.parentMenu = parentMenu;
    }
}
