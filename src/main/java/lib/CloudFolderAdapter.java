package lib;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selneria.jetaudio.R;

import java.util.ArrayList;

/**
 * Rows of the Dropbox folder grid: one per entry of the listed folder (".." first below the root),
 * a folder icon on folders and the entry's name.
 */
public class CloudFolderAdapter extends BaseAdapter {
    private final Context context;
    private final Activity activity;
    private final int layoutStyle;
    private final GridMetrics gridMetrics;
    private ArrayList<DropboxClient.FileEntry> entries = new ArrayList<DropboxClient.FileEntry>();
    private String rootPath;
    private boolean showAlbumArt;
    private int columnWidth;

    public CloudFolderAdapter(Context context, Activity activity, int layoutStyle) {
        this.context = context;
        this.activity = activity;
        this.layoutStyle = layoutStyle;
        this.gridMetrics = new GridMetrics(context);
    }

    public void setRootPath(String rootPath) {
        this.rootPath = rootPath;
    }

    public void setShowAlbumArt(boolean showAlbumArt) {
        this.showAlbumArt = showAlbumArt;
    }

    public void setEntries(ArrayList<DropboxClient.FileEntry> entries) {
        this.entries = entries;
        notifyDataSetChanged();
    }

    public GridMetrics getGridMetrics() {
        return gridMetrics;
    }

    public int getColumnWidth() {
        return columnWidth;
    }

    public void setColumnWidth(int columnWidth) {
        this.columnWidth = columnWidth;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public Object getItem(int position) {
        return entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.folderlist_item, parent, false);
        }
        DropboxClient.FileEntry entry = entries.get(position);
        // "/Music/a.mp3" shows as "a.mp3"; the ".." entry shows as is.
        String name = entry.path.substring(entry.path.lastIndexOf('/') + 1);
        ((TextView) view.findViewById(R.id.title)).setText(name);
        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setVisibility(entry.isDir ? View.VISIBLE : View.INVISIBLE);
        return view;
    }
}
