package lib;

import android.content.Context;

/**
 * Grid measures of the Dropbox folder grid: the gap between cells, the extra edge margin and the
 * column width that fits a given width.
 */
public class GridMetrics {
    public int spacing;
    public int margin;
    public int itemSize;

    public GridMetrics(Context context) {
        float density = context.getResources().getDisplayMetrics().density;
        spacing = (int) (4 * density);
        margin = (int) (4 * density);
        itemSize = (int) (120 * density);
    }

    /**
     * As many columns of about itemSize as fit in width (at least one), widened to fill it. For
     * example, width 1000, spacing 10 and itemSize 240 give 4 columns of 242.
     */
    public int computeColumnWidth(int width, int spacing) {
        int columns = Math.max(1, (width + spacing) / (itemSize + spacing));
        return (width - (columns - 1) * spacing) / columns;
    }
}
