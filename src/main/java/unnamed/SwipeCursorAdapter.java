package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SimpleCursorAdapter;

import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

/**
 * Cursor adapter for rows with a SwipeLayout (rows come from the layout given to the constructor,
 * through newView/bindView as in any ResourceCursorAdapter). Only one row stays swiped open:
 * opening a row closes the one open before it.
 */
public abstract class SwipeCursorAdapter extends SimpleCursorAdapter {
    public final BaseListAdapter.OpenRowListener openRow = new BaseListAdapter.OpenRowListener();

    public SwipeCursorAdapter(Context context, int layout, Cursor cursor) {
        super(context, layout, cursor, new String[0], new int[0], 0);
    }

    public SwipeCursorAdapter(Context context, int layout, Cursor cursor, String[] from, int[] to) {
        super(context, layout, cursor, from, to, 0);
    }

    /** Id of the row's SwipeLayout within the row view. */
    public abstract int getSwipeLayoutResourceId(int position);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        boolean created = convertView == null;
        View v = super.getView(position, convertView, parent);
        if (created) {
            View found = v.findViewById(getSwipeLayoutResourceId(position));
            if (found instanceof SwipeLayout) {
                ((SwipeLayout) found).addSwipeListener(openRow);
            }
        }
        return v;
    }
}
