package unnamed;

import com.selneria.jetaudio.R;

/**
 * The attribute tables of the app's own views, read with obtainStyledAttributes (what aapt would
 * make as R.styleable arrays). Each table lists the app attributes (res/values) in the order of
 * the indices its reader uses.
 */
public final class StyleIds {
	/** JExtListView: 0 max_height (dimension; 0 or less is no cap). */
	public static final int[] extListViewAttrs = { R.attr.max_height };

	/** JMaxHeightViewPager: 0 max_height (dimension; 0 or less is no cap). */
	public static final int[] maxHeightViewPagerAttrs = { R.attr.max_height };

	/**
	 * JRoundCheckBox: 0 border_color, 1 border_width, 2 checked_color, 3 unchecked_color,
	 * 4 small_tick, 5 tick_color, 6 tick_width.
	 */
	public static final int[] roundCheckBox = { R.attr.border_color, R.attr.border_width, R.attr.checked_color,
			R.attr.unchecked_color, R.attr.small_tick, R.attr.tick_color, R.attr.tick_width };

	/**
	 * RoundCornerLayout: 0 bottom_corners (both), 1 bottom_left_corner, 2 bottom_right_corner,
	 * 3 corner_radius, 4 top_corners (both), 5 top_left_corner, 6 top_right_corner.
	 */
	public static final int[] ROUND_CORNER_LAYOUT = { R.attr.bottom_corners, R.attr.bottom_left_corner,
			R.attr.bottom_right_corner, R.attr.corner_radius, R.attr.top_corners, R.attr.top_left_corner,
			R.attr.top_right_corner };

	/**
	 * SeekBarPreference: 0 step, 1 min_value, 2 initial_value, 3 show_buttons, 4 suffix (text or
	 * string reference), 5 unit.
	 */
	public static final int[] SEEK_BAR_PREFERENCE = { R.attr.step, R.attr.min_value, R.attr.initial_value,
			R.attr.show_buttons, R.attr.suffix, R.attr.unit };

	/** Theme attributes of the action popup rows: 0 action_popup_item_foreground (color). */
	public static final int[] popupItemAttrs = { R.attr.action_popup_item_foreground };
}
