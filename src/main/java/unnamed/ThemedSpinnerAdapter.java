package unnamed;

import android.content.res.Resources;
import android.widget.SpinnerAdapter;

/**
 * Extended {@link SpinnerAdapter} that is aware of a theme.
 */
public interface ThemedSpinnerAdapter extends SpinnerAdapter {
    /**
     * Set the drop down view theme.
     *
     * @param theme the theme.
     */
    public void setDropDownViewTheme(Resources.Theme theme);

    /**
     * Returns the theme from which this adapter creates views.
     */
    public Resources.Theme getDropDownViewTheme();
}
