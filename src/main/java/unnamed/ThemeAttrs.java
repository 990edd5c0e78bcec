package unnamed;

/**
 * Theme attributes the timer and visualization dialogs read from their theme before they are
 * laid out: index 0 is the text colour of their spinners.
 */
public class ThemeAttrs {
    public static final int[] attrs = { android.R.attr.textColorPrimary };
}
