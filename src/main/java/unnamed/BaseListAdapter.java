package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.selneria.jetaudio.ui_component.SwipeLayout.SwipeLayout;

/**
 * BaseAdapter for list rows with a SwipeLayout: a row view is made once by createView and filled
 * by bindView on every getView. Only one row stays swiped open: opening a row closes the one open
 * before it.
 */
public abstract class BaseListAdapter extends BaseAdapter {
    public final OpenRowListener openRow = new OpenRowListener();

    /**
     * Added to every row of one adapter: a row that starts to open closes the row open before it.
     */
    public static class OpenRowListener implements SwipeLayout.SwipeListener {
        private SwipeLayout openLayout = null;

        @Override
        public void onStartOpen(SwipeLayout opening) {
            if (openLayout != null && openLayout != opening) {
                openLayout.close();
            }
            openLayout = opening;
        }

        @Override
        public void onOpen(SwipeLayout layout) {
        }

        @Override
        public void onStartClose(SwipeLayout layout) {
        }

        @Override
        public void onClose(SwipeLayout layout) {
            if (openLayout == layout) {
                openLayout = null;
            }
        }

        @Override
        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
        }

        @Override
        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
        }
    }

    public BaseListAdapter() {
        super();
    }

    public BaseListAdapter(Context context) {
        super();
    }

    /** Id of the row's SwipeLayout within the row view. */
    public abstract int getSwipeLayoutResourceId(int position);

    public abstract View createView(int position, ViewGroup parent);

    public abstract void bindView(int position, View view);

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            v = createView(position, parent);
            View found = v.findViewById(getSwipeLayoutResourceId(position));
            if (found instanceof SwipeLayout) {
                ((SwipeLayout) found).addSwipeListener(openRow);
            }
        }
        bindView(position, v);
        return v;
    }
}
