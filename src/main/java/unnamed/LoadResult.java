package unnamed;

import android.graphics.Bitmap;

/**
 * What the artwork loader found for one row: the image (null for none) and the row's two text
 * lines. resolved means the search is over, so a missing image stays missing; cachedArtwork marks
 * an image that came from a web search. A pending result only marks a search still running.
 */
public class LoadResult {
    public final Bitmap bitmap;
    public final CharSequence title;
    public final CharSequence subtitle;
    public final int type;
    public boolean resolved = false;
    public boolean cachedArtwork = false;
    public boolean pending = false;

    public LoadResult(Bitmap bitmap, CharSequence title, CharSequence subtitle, int type) {
        this.bitmap = bitmap;
        this.title = title;
        this.subtitle = subtitle;
        this.type = type;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getType() {
        return type;
    }

    public void markPending() {
        pending = true;
    }

    public boolean isPending() {
        return pending;
    }
}
