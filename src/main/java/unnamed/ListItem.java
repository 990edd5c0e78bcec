/*
 * Builds and shows a popup menu. addMenuItems turns each visible entry of an Android Menu into a
 * MenuItemModel, and addItem inflates one row per model. Rows go into the main item container, or,
 * for group 1000000 entries, into a second container. show places the popup beside an anchor
 * rectangle, on whichever side has more room, caps the scroll area, points an arrow at the anchor
 * and picks an entry animation. The first computed position is saved and reused by later shows.
 * Both constructors run init, which inflates the layout that all other methods read.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.blurview.BlurView;

public class ListItem
    extends BasePopupWindow
{
    public ScrollView scroller;
    public ViewGroup itemContainer;
    public ViewGroup separatorContainer;
    public ImageView arrowUp;
    public ImageView arrowDown;
    public BlurView blurView;
    public Context context;
    public LayoutInflater inflater;
    public ItemActionListener listener;
    /**
     * Screen position of the last computed placement. -1 means none yet, so show measures and
     * places the popup; once set, show reuses it without measuring again.
     */
    public int savedX;
    public int savedY;
    /**
     * Placement mode read by show: 7 lays the popup out as a wide sheet, and other values choose
     * the animation in setAnimationStyle.
     */
    public int mode;
    /**
     * Layout inflated for each row; also the key under which each row's MenuItemModel is stored as
     * a view tag.
     */
    public int layoutRes;
    /**
     * When non-zero, this layout is inflated for the whole popup instead of the blur or opaque
     * default.
     */
    public int styleRes;
    /**
     * Row height in pixels, forced onto new rows only when greater than 0.
     */
    public int itemHeight;
    /**
     * Count of rows added so far across both containers; each row reports it as its position.
     */
    public int itemIndex;
    /**
     * Set by showArrow and cleared by hideArrows. show dims the background only while this is
     * false, and setAnimationStyle treats mode 0 without an arrow as centred.
     */
    public boolean arrowShown;

    public interface ItemActionListener {
        void onItemClick(ListItem popup, int position, int id);
        void onItemLongClick(ListItem popup, int position, int id);
    }

    public ListItem(final Context context_, ViewGroup viewGroup) {
        super(context_);
        styleRes = 0;
        layoutRes = R.layout.action_item;
        // init reads styleRes and layoutRes, so both are assigned first.
        init(context_, viewGroup);
    }

    public ListItem(final Context context_, final ViewGroup viewGroup,
            final int layoutRes_, final int styleRes_) {
        super(context_);
        styleRes = styleRes_;
        layoutRes = layoutRes_;
        init(context_, viewGroup);
    }

    public static int dpToPx(final Context context, final int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP and the result is truncated: 10dp at density 2.0
        // gives 20px, at 1.5 gives 15px.
        return (int) TypedValue.applyDimension(1, dp, context.getResources().getDisplayMetrics());
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @SuppressLint({"UseCompatLoadingForDrawables"})
    public void addItem(MenuItemModel menuItem) {
        CharSequence title;
        try {
            title = menuItem.getTitle();
            final Drawable icon = menuItem.getIcon();
            final View item = this.inflater.inflate(this.layoutRes, (ViewGroup)null);
            final ImageView iconView = (ImageView)item.findViewById(R.id.iv_icon);
            final TextView titleView = (TextView)item.findViewById(R.id.tv_title);
            if (icon != null) {
                // An expanded, checkable model shows the drawable whose resource id getBadgeCount
                // returns, in place of its own icon.
                if (menuItem.isExpanded()) {
                    if (menuItem.isCheckable()) {
                        iconView.setImageDrawable(this.context.getDrawable(
                            menuItem.getBadgeCount()));
                    } else {
                        iconView.setImageDrawable(icon);
                    }
                } else {
                    iconView.setImageDrawable(icon);
                }
                // Clearing the tint lets a checked item's icon keep its own colours; image tint
                // lists exist only from Lollipop on.
                if (BuildUtils.isLollipopOrLater() && menuItem.isChecked()) {
                    iconView.setImageTintList(null);
                }
            } else {
                iconView.setVisibility(View.GONE);
            }
            titleView.setTypeface(null, menuItem.getOrder());
            if (title != null) {
                titleView.setText(title);
            } else {
                titleView.setVisibility(View.GONE);
            }
            iconView.setEnabled(menuItem.isEnabled());
            titleView.setEnabled(menuItem.isEnabled());
            item.setEnabled(menuItem.isEnabled());
            if (menuItem.getSeparatorStyle() == MenuItemModel.SeparatorStyle.SEPARATOR_ON)
                item.findViewById(R.id.separator).setVisibility(View.VISIBLE);
            else
                item.findViewById(R.id.separator).setVisibility(View.GONE);
            item.setFocusable(true);
            item.setClickable(true);
            // The plain tag is the submenu when there is one, else the Integer item id. findItem
            // and findItemView look rows up by this tag, so a row with a submenu is not found by
            // its id.
            if (menuItem.getParentMenu() != null) {
                item.setTag(menuItem.getParentMenu());
            } else {
                item.setTag(menuItem.getItemId());
            }
            // A keyed tag needs a resource id as its key; the row layout id serves as that key and
            // holds the model for findItem.
            item.setTag(this.layoutRes, menuItem);
            // Captured now because itemIndex keeps growing as more rows are added.
            final int position = this.itemIndex;
            final int id = menuItem.getItemId();
            item.setOnClickListener(
                    new ItemClickListener(this,
                    menuItem, iconView, icon, id, position)
            );
            item.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(final View view) {
                    if (listener != null) {
                        // Rows with id 1000000 ignore long presses; returning false leaves the
                        // press unconsumed.
                        if (id != 1000000) {
                            listener.onItemLongClick(ListItem.this, position, id);
                            return true;
                        }
                    }
                    return false;
                }
            });

        // Background-style rows are appended to the end of the second container. When the layout
        // has no second container, they go to the main one.
        if (menuItem.getSeparatorStyle() == MenuItemModel.SeparatorStyle.SEPARATOR_BACKGROUND && this.separatorContainer != null) {
            this.separatorContainer.addView(item, -1);
            try {
           // Orientation 1 is portrait. For example, itemHeight 120 gives 12px of bottom padding.
           // With no forced height, the title's layout height is used instead, and a wrap or match
           // value, being negative, adds no padding.
           if (this.context.getResources().getConfiguration().orientation == 1) {
               // bottom padding is a tenth of the item height
               if (this.itemHeight > 0) {
                 int height = (int)(this.itemHeight * 1.0D);
                   View child = item.findViewById(R.id.item_layout);
                     if (child != null) {
                          child.setPadding(child.getPaddingLeft(), child.getPaddingTop(), child.getPaddingRight(), (int)(height * 0.1));
                     }
                 } else {
                      int height2 = (int)(titleView.getLayoutParams().height * 1.0);
                        if (height2 > 0) {
                        View child2 = item.findViewById(R.id.item_layout);
                           if (child2 != null) {
                                child2.setPadding(child2.getPaddingLeft(), child2.getPaddingTop(), child2.getPaddingRight(), (int)(height2 * 0.1));}
                        } 
                     } 
                 } 
                // The row gets a foreground layer in the theme's popup item colour; an unset
                // attribute gives 0, a fully transparent layer.
                if (BuildUtils.supportsLightStatusBar())
                    {
                    // The colour at index 0 of popupItemAttrs, or 0 when the theme leaves it
                    // unset.
                    TypedArray popupAttrs = this.context.getTheme().obtainStyledAttributes(StyleIds.popupItemAttrs);
                    int bgColor = popupAttrs.getColor(0, 0);
                    popupAttrs.recycle();
                    item.setForeground((Drawable)new ColorDrawable(bgColor));
                    } 
                    } catch (Exception e1) {}
        } else {
            // Inserted at itemIndex, which counts rows in both containers, capped to the main
            // container's row count.
            this.itemContainer.addView(item, Math.min(this.itemIndex, this.itemContainer.getChildCount()));
            // The forced height applies to the title and icon, set before the row is first laid
            // out.
            if (this.itemHeight > 0) {
                try {
                  titleView.getLayoutParams().height = this.itemHeight;
                  iconView.getLayoutParams().height = this.itemHeight;
                } catch (Exception e2) {}
            }
        } 
            // A failure anywhere above skips the increment, so a failed row takes no position.
            ++this.itemIndex;
        } catch (Exception e) {}
    }

    public void addMenuItems(Menu menu) {
        try {
            // Hidden items are skipped entirely and take no row position.
            for (int itemIndex = 0; itemIndex < menu.size(); itemIndex++) {
                MenuItem item = menu.getItem(itemIndex);
                if (item.isVisible()) {
                    SeparatorStyleHolder: {
                    }
                    MenuItemModel.SeparatorStyle separator = MenuItemModel.SeparatorStyle.SEPARATOR_NONE;
                    // Looks ahead past hidden items to the next visible one. A separator line is
                    // drawn when that item's group differs, unless it is group 1000000, which goes
                    // to the second container. The last visible item never gets a line.
                    if (itemIndex < menu.size() - 1) {
                        int nextIndex = itemIndex + 1;
                        for (; nextIndex < menu.size() &&
                                !menu.getItem(nextIndex).isVisible(); nextIndex++);
                        // group 1000000 goes to the second container
                        if (nextIndex < menu.size() && item
                                .getGroupId() != menu.getItem(nextIndex).getGroupId() &&
                                menu.getItem(nextIndex)
                                .getGroupId() != 1000000) {
                            separator = MenuItemModel.SeparatorStyle.SEPARATOR_ON;
                        }
                    }
                    // Group 1000000 always gets the background style, which overrides a separator
                    // line.
                    if (item.getGroupId() == 1000000) {
                        separator = MenuItemModel.SeparatorStyle.SEPARATOR_BACKGROUND;
                    }
                    CharSequence title = item.getTitle();
                    String titleStr = title != null ? title.toString() : "";
                    int order = 0;
                    // Any title starting with @ loses its first two characters. For example,
                    // @BShuffle becomes Shuffle in bold, while @XShuffle becomes plain Shuffle.
                    if (titleStr.startsWith("@B")) {
                        order = 1;
                    } else if (titleStr.startsWith("@I")) {
                        order = 2;
                    } else if (titleStr.startsWith("@H")) {
                        order = 3;
                    }
                    if (titleStr.startsWith("@")) {
                        title = titleStr.substring(2);
                    }
                    Drawable drawable = item.getIcon();
                    // An item without an icon gets one looked up from its displayed title; a
                    // negative id means none, and the row then hides its icon.
                    if (drawable == null) {
                        int drawableResId = MediaUtils.getMenuIconResId(this.context, title != null ? title.toString() : null);
                        if (drawableResId >= 0) {
                            drawable = this.context.getResources().getDrawable(drawableResId);
                        }
                    }
                    MenuItemModel menuItem = new MenuItemModel(item.getItemId(), title, drawable, separator, false, item.isEnabled(), order);
                    if (item
                        .hasSubMenu()) {
                        // The submenu becomes the row's tag in addItem, in place of the item id.
                        menuItem.setParentMenu(item.getSubMenu());
                        }
                    addItem(menuItem);
                }
            }
        } catch (Exception e) {}
    }

    /**
     * Matches the row tagged with this value as an Integer item id, searching only the main
     * container.
     */
    public MenuItemModel findItem(int itemIndex) {
        try {
            View view = itemContainer.findViewWithTag(itemIndex);
            if (view != null) {
                return (MenuItemModel)view.getTag(layoutRes);
            }
        } catch (Exception e) {}
        return null;
    }

    public View findItemView(int itemIndex) {
        return itemContainer.findViewWithTag(itemIndex);
    }

    /**
     * INVISIBLE keeps the arrows' space in the layout.
     */
    public final void hideArrows() {
        try {
            arrowShown = false;
            arrowUp.setVisibility(View.INVISIBLE);
            arrowDown.setVisibility(View.INVISIBLE);
        } catch (Exception e) {}
    }

    /**
     * Order matters: context and inflater are set before inflateLayout uses them, and the layout
     * is inflated before applyBlur looks for its blur view.
     */
    public final void init(final Context context_, final ViewGroup backgroundView) {
        this.context = context_;
        this.inflater = (LayoutInflater)context_.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // -1 marks no saved position, so the first show computes one.
        this.savedX = -1;
        this.savedY = -1;
        // styleRes is passed as a layout id. The blur layout needs both platform blur support and
        // a view to blur behind.
        if (this.styleRes != 0) {
            inflateLayout(this.styleRes);
        } else if (BuildUtils.supportsBackgroundBlur() && backgroundView != null) {
            inflateLayout(R.layout.action_popup_blur);
        } else {
            inflateLayout(R.layout.action_popup_opaque);
        }
        this.mode = 0;
        this.itemHeight = 0;
        this.itemIndex = 0;
        this.arrowShown = false;
        if (backgroundView != null) {
            applyBlur(backgroundView);
        }
    }

    /**
     * Must be set before show, which reads it for placement and animation.
     */
    public void setMode(int modeValue) {
        this.mode = modeValue;
    }

    /**
     * Picks the entry animation; arrowCenterX is the anchor centre moved left by half the arrow
     * width.
     */
    public final void setAnimationStyle(int windowWidth, int anchorCenterX, int mode, boolean isTopArea) {
        try {
            int arrowCenterX = 0;
            if (this.arrowUp != null) {
                arrowCenterX = anchorCenterX - this.arrowUp.getMeasuredWidth() / 2;
            }
            // Mode 0 follows the arrow's position; with no arrow shown it falls back to centred,
            // mode 3.
            if (mode == 0 && !this.arrowShown) {
                mode = 3;
            }
            switch (mode) {
                case 0:
                    // With windowWidth 1080, a quarter is 270 and three quarters is 810.
                    // arrowCenterX 200 gives Left, 900 gives PopDownMenu_Right whatever isTopArea
                    // is, and 500 gives Center.
                    if (arrowCenterX <= windowWidth / 4) {
                        this.popupWindow.setAnimationStyle(
                            isTopArea ? R.style.Animations_PopUpMenu_Left :
                            R.style.Animations_PopDownMenu_Left
                        );
                        return;
                    }
                    if (arrowCenterX <= windowWidth / 4 || arrowCenterX >= windowWidth / 4 * 3) {
                        this.popupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Right);
                        return;
                    }
                    this.popupWindow.setAnimationStyle(
                        isTopArea ? R.style.Animations_PopUpMenu_Center :
                        R.style.Animations_PopDownMenu_Center
                    );
                    return;
                case 1:
                    this.popupWindow.setAnimationStyle(
                        isTopArea ? R.style.Animations_PopUpMenu_Left :
                        R.style.Animations_PopDownMenu_Left
                    );
                    return;
                case 2:
                    this.popupWindow.setAnimationStyle(
                        isTopArea ? R.style.Animations_PopUpMenu_Right :
                        R.style.Animations_PopDownMenu_Right
                    );
                    return;
                case 3:
                    this.popupWindow.setAnimationStyle(
                        isTopArea ? R.style.Animations_PopUpMenu_Center:
                        R.style.Animations_PopDownMenu_Center
                    );
                    return;
                // show uses mode 4 for anchors that span the full screen width.
                case 4:
                    this.popupWindow.setAnimationStyle(
                        isTopArea ? R.style.Animations_PopDownMenu_CenterY :
                        R.style.Animations_PopUpMenu_CenterY
                    );
                    return;
                case 5:
                    this.popupWindow.setAnimationStyle(
                        isTopArea ? R.style.Animations_PopUpMenu_Reflect :
                        R.style.Animations_PopDownMenu_Reflect
                    );
                    return;
                // Modes 6 and 7 ignore both position and side.
                case 6:
                    this.popupWindow.setAnimationStyle(R.style.Animations_PopUpMenu_FadeIn);
                    return;
                case 7:
                    this.popupWindow.setAnimationStyle(R.style.Animations_PopupMenu_SlideUp);
                    return;
                default:
                    return;
            }
        } catch (Exception e) {}
    }

    public void setListener(ItemActionListener listener) {
        this.listener = listener;
    }

    /**
     * Each lookup gives null when the inflated layout lacks that id.
     */
    public final void inflateLayout(int layoutId) {
        this.contentView = (ViewGroup)this.inflater.inflate(layoutId, null);
        this.itemContainer = (ViewGroup)this.contentView.findViewById(R.id.items);
        this.separatorContainer = (ViewGroup)this.contentView.findViewById(R.id.items2);
        this.arrowDown = (ImageView)this.contentView.findViewById(R.id.arrow_down);
        this.arrowUp = (ImageView)this.contentView.findViewById(R.id.arrow_up);
        this.scroller = (ScrollView)this.contentView.findViewById(R.id.scroller);
        this.blurView = (BlurView)this.contentView.findViewById(R.id.blurview_background);
        // -2 is WRAP_CONTENT in both directions.
        this.contentView.setLayoutParams(new ViewGroup.LayoutParams(-2, -2));
        TypedValue tempValue = new TypedValue();
        // Arrows are tinted with the theme's blur background colour. If the attribute is absent
        // from the theme, they keep their own colour.
        if (this.context.getTheme().resolveAttribute(R.attr.action_popup_blur_background, tempValue, true)) {
            int color = tempValue.data;
            if (this.arrowDown != null) {
                this.arrowDown.setImageTintList(
                    ColorStateList.valueOf(color)
                );
            }
            if (this.arrowUp != null) {
                this.arrowUp.setImageTintList(
                    ColorStateList.valueOf(color)
                );
            }
        }
        setContentView(this.contentView);
    }

    @TargetApi(21)
    public void applyBlur(ViewGroup backgroundView) {
        try {
            if (this.contentView != null && this.blurView != null && backgroundView != null) {
                TypedValue typedValue;
                // Blur radius is 12 on every version; from Android S on, the overlay colour also
                // comes from the theme's v2 attribute when present.
                if (BuildUtils.isAtLeastS()) {
                    this.blurView
                        .setupWith(backgroundView)
                        .setBlurRadius(12.0F);
                    typedValue = new TypedValue();
                    if (this.context.getTheme().resolveAttribute(R.attr.action_popup_blur_background_v2, typedValue, true)) {
                        int blurColor = typedValue.data;
                        this.blurView.setOverlayColor(blurColor);
                    }
                } else {
                    this.blurView
                        .setupWith(backgroundView)
                        .setBlurRadius(12.0F);
                }
                // While the stored flag playbackwindow_visualization_running is true, the overlay
                // colour is passed through ColorMath.withAlpha with 224 out of 255.
                if (MediaUtils.getBooleanPreference(this.context, "playbackwindow_visualization_running", false)) {
                    int overlayColor = this.blurView.getOverlayColor();
                    overlayColor = ColorMath.withAlpha(overlayColor, 224);
                    this.blurView.setOverlayColor(overlayColor);
                }
            }
        } catch (Exception e) {}
    }

    public void show(View anchor, Rect excludeRect, PopupWindow.OnDismissListener listener) {
        try {
            // Later shows skip preShow, measuring and placement, and only rewind the scroll.
            if (this.savedX >= 0 && this.savedY >= 0) {
                this.scroller.scrollTo(0, 0);
                this.popupWindow.showAtLocation(anchor, 0, this.savedX, this.savedY);
            } else {
                preShow();
                int[] location = new int[2];
                anchor.getLocationOnScreen(location);
                Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1] + anchor.getHeight());
                // excludeRect, when given, replaces the anchor's own screen rectangle as the area
                // to place around; anchor.getWidth is still used below.
                if (excludeRect != null) {
                    anchorRect = excludeRect;
                }
                this.contentView.measure(-2, -2);
                int popupHeight = this.contentView.getMeasuredHeight();
                int popupWidth = this.contentView.getMeasuredWidth();
                Point screenSize = DisplayUtils.getContentSize(this.context);
                int xOffset = anchorRect.left;
                // Overflowing the right edge moves the popup left so its right edge meets the
                // anchor's right edge, but no closer than 10dp to the left. For screen 1080,
                // anchor left 900 and width 100, and popup 400, x is 900 - 300 = 600. An anchor
                // wider than the popup centres it; otherwise the popup aligns left.
                if (xOffset + popupWidth > screenSize.x) {
                    xOffset = Math.max(xOffset - (popupWidth - anchor.getWidth()), dpToPx(this.context, 10));
                } else if (anchor.getWidth() > popupWidth) {
                    xOffset = anchorRect.centerX() - popupWidth / 2;
                } else {
                    xOffset = anchorRect.left;
                }
                boolean isFullWidth = (anchorRect.width() >= screenSize.x);
                int topSpace = anchorRect.top;
                int bottomSpace = screenSize.y - anchorRect.bottom;
                // The popup goes on the side with more room; a tie places it below.
                boolean isTopArea = (topSpace > bottomSpace);
                hideArrows();
                int yOffset;
                if (this.mode == 7) {
                    // sheet centred in the window, at most 500dp wide
                    popupWidth = screenSize.x - dpToPx(this.context, 10) * 2;
                    Rect safeInsets = DisplayUtils.getSafeWindowRect(this.context);
                    int margin = (this.context.getResources().getConfiguration().orientation == 1) ?
                            dpToPx(this.context, 70) : dpToPx(this.context, 20);
                    popupHeight = Math.min(popupHeight, anchorRect.height() - margin);
                    if (this.context.getResources().getConfiguration().orientation == 1) {
                        popupHeight = Math.min(popupHeight, screenSize.y - dpToPx(this.context, 60));
                    } else {
                        popupHeight = Math.min(popupHeight, screenSize.y - dpToPx(this.context, 0));
                    }
                    // The bottom sits 10dp above the anchor's bottom, and the top is never closer
                    // than the margin to the screen top.
                    yOffset = Math.max(anchorRect.bottom - popupHeight - dpToPx(this.context, 10), margin);
                    xOffset = safeInsets.centerX() - popupWidth / 2;
                    int maxPopupWidth = Math.min(popupWidth, dpToPx(this.context, 500));
                    if (maxPopupWidth < popupWidth) {
                        popupWidth = maxPopupWidth;
                        xOffset = safeInsets.centerX() - popupWidth / 2;
                    }
                    this.popupWindow.setWidth(popupWidth);
                    this.popupWindow.setHeight(popupHeight);
                    hideArrows();
                    setAnimationStyle(screenSize.x, anchorRect.centerX(), this.mode, true);
                } else {
                    ViewGroup.LayoutParams lpScroller = this.scroller.getLayoutParams();
                    this.popupWindow.setWidth(popupWidth);
                    // An anchor as wide as the screen centres the popup across its width, at least
                    // 10dp in, with no arrow and animation mode 4. yOffset is half the difference
                    // of the two heights.
                    if (isFullWidth) {
                        yOffset = (anchorRect.height() - popupHeight) / 2;
                        xOffset = Math.max(xOffset, dpToPx(this.context, 10));
                        xOffset = Math.max((anchorRect.width() - popupWidth) / 2, dpToPx(this.context, 10));
                        lpScroller.height = -2;
                        hideArrows();
                        setAnimationStyle(screenSize.x, anchorRect.centerX(), 4, true);
                    } else {
                        // Above the anchor, the popup's bottom meets the anchor top. If the popup
                        // is taller than the room above, the scroller is limited to that room
                        // minus the arrow margin and the anchor height, so the list scrolls.
                        if (isTopArea) {
                            yOffset = anchorRect.top - popupHeight;
                            if (popupHeight > topSpace) {
                                lpScroller.height = topSpace - this.context.getResources()
                                        .getDimensionPixelSize(R.dimen.action_popup_arrow_margin_down) -
                                        anchorRect.height();
                            } else {
                                lpScroller.height = -2;
                            }
                            // The arrow offset is measured from the popup's left edge, so the
                            // arrow points at the anchor centre.
                            showArrow(R.id.arrow_down, anchorRect.centerX() - xOffset);
                        } else {
                            // Below the anchor there is a 5dp gap. When the list does not fit, the
                            // scroller is limited to the room below minus the arrow margin and
                            // 10dp.
                            yOffset = anchorRect.bottom + dpToPx(this.context, 5);
                            if (popupHeight > bottomSpace) {
                                lpScroller.height = bottomSpace -
                                    this.context.getResources().getDimensionPixelSize(R.dimen.action_popup_arrow_margin_up) -
                                    dpToPx(this.context, 5) -
                                    dpToPx(this.context, 5);
                            } else {
                                lpScroller.height = -2;
                            }
                            showArrow(R.id.arrow_up, anchorRect.centerX() - xOffset);
                        }
                        setAnimationStyle(screenSize.x, anchorRect.centerX(), this.mode, isTopArea);
                    }
                    // Applies the scroller height changed above.
                    this.scroller.requestLayout();
                }
                this.scroller.scrollTo(0, 0);
                this.popupWindow.showAtLocation(anchor, 0, xOffset, yOffset);
                // Stored so later shows reuse this placement.
                this.savedX = xOffset;
                this.savedY = yOffset;
            }
            if (listener != null) {
                this.popupWindow.setOnDismissListener(listener);
            }
            // Dims only arrowless placements: sheet mode, full-width anchors, or when showArrow
            // failed.
            if (!this.arrowShown) {
                setDimBehind(true);
            }
        } catch (Exception e) {}
    }

    /**
     * left is the anchor centre in popup coordinates, and subtracting half the arrow width centres
     * the arrow on it. For example, left 300 with a 40px arrow gives margin 280. arrowUp's width
     * is used for either arrow.
     */
    public final void showArrow(int arrowId, int left) {
        try {
            ImageView visibleArrow, hiddenArrow;
            if (arrowId == R.id.arrow_up) {
                visibleArrow = this.arrowUp;
            } else {
                visibleArrow = this.arrowDown;
            }
            if (arrowId == R.id.arrow_up) {
                hiddenArrow = this.arrowDown;
            } else {
                hiddenArrow = this.arrowUp;
            }
            int arrowWidth = this.arrowUp.getMeasuredWidth();
            visibleArrow.setVisibility(View.VISIBLE);
            ViewGroup.MarginLayoutParams lpArrow = (ViewGroup.MarginLayoutParams)visibleArrow.getLayoutParams();
            lpArrow.leftMargin = left - arrowWidth / 2;
            hiddenArrow.setVisibility(View.INVISIBLE);
            this.arrowShown = true;
        } catch (Exception e) {}
    }

    public void setHeader(final String title, final String subtitle) {
        setHeaderWithIcon(title, subtitle, null);
    }

    /**
     * Nothing changes when title is empty or the layout has no header view.
     */
    public void setHeaderWithIcon(final String title, final String subtitle, final Bitmap icon) {
        try {
            if (!TextUtils.isEmpty(title)) {
                View headerView = this.contentView.findViewById(R.id.header);
                if (headerView != null) {
                    headerView.setVisibility(View.VISIBLE);
                    boolean iconVisible = false;
                    if (FeatureFlags.isHeaderIconEnabled()) {
                        ImageView iconImageView = (ImageView)headerView.findViewById(R.id.icon);
                        if (iconImageView != null) {
                            if (icon != null) {
                                iconImageView.setVisibility(View.VISIBLE);
                                iconImageView.setImageBitmap(icon);
                                iconVisible = true;
                            } else {
                                iconImageView.setVisibility(View.GONE);
                            }
                        }
                    }
                    TextView titleView = (TextView)headerView.findViewById(R.id.title);
                    // Spaces are appended to the title and subtitle when the icon is shown.
                    // setSelected(true) is what lets a marquee-ellipsized TextView scroll.
                    titleView.setText(iconVisible ? (title + "             ") : title);
                    titleView.setSelected(true);
                    TextView subtitleView = (TextView)headerView.findViewById(R.id.subtitle);
                    if (!TextUtils.isEmpty(subtitle)) {
                        subtitleView.setText(iconVisible ? (subtitle + "                ") : subtitle);
                        subtitleView.setSelected(true);
                    } else {
                        subtitleView.setVisibility(View.GONE);
                    }
                    // Tapping the header closes the popup.
                    headerView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            dismiss();
                        }
                    });
                }
            }
        } catch (Exception e) {}
    }
}
