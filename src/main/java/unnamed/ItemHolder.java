/*
 * Carries the state for one asynchronous load that fills an image view and up to two text views.
 * It holds the target views, the media, album and artist ids, the text to show and the request
 * objects doing the work. Every constructor chains down to the eleven-argument form, which sets
 * all defaults. cancel, the accessors, clearText and bindTag all lock the holder, so they exclude
 * one another. Fields read or written directly, without the lock, get no such guarantee.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.toolbox.JsonObjectRequest;

public class ItemHolder {
    public long expiryTime;
    public boolean cancelled;
    public CharSequence titleText;
    public ImageView imageView;
    public TextView titleView;
    public String title;
    public TextView subtitleView;
    public String subtitle;
    public CharSequence subtitleText;
    public View contentView;
    public String tag;
    public String caption;
    public long albumId;
    public long artistId;
    public long mediaId;
    public ByteArrayRequest loader;
    public JsonObjectRequest callback;
    public int priority;
    public boolean pending;
    public int type;
    public int statusCode;
    public int retries;
    public long fileSize;
    public String query;

    public ItemHolder(
            int type,
            String tag,
            ImageView imageView,
            long mediaId,
            long albumId,
            long artistId,
            TextView titleView,
            CharSequence titleText,
            TextView subtitleView,
            CharSequence subtitleText
    ) {
        // The ten-argument form passes an expiry time of 0.
        this(type, tag, imageView, mediaId, albumId, artistId, titleView, titleText, subtitleView, subtitleText, 0L);
    }

    public ItemHolder(int type, String tag, ImageView imageView, long mediaId, long albumId, long artistId, TextView titleView, CharSequence titleText, TextView subtitleView, CharSequence subtitleText, long expiryTime) {
        this.cancelled = false;
        this.statusCode = 0;
        this.retries = 0;
        this.type = type;
        this.imageView = imageView;
        this.tag = tag;
        this.mediaId = mediaId;
        this.albumId = albumId;
        this.artistId = artistId;
        this.expiryTime = expiryTime;
        this.titleView = titleView;
        this.titleText = titleText;
        this.subtitleView = subtitleView;
        this.subtitleText = subtitleText;
        this.pending = false;
        this.priority = 3;
    }

    public ItemHolder(int type, String tag, ImageView imageView, long mediaId, long albumId, long artistId) {
        // Image-only holder: both text views are null and both texts are empty strings.
        this(type, tag, imageView, mediaId, albumId, artistId, null, "", null, "");
    }

    public ItemHolder(int type, String tag, TextView titleView, CharSequence titleText, TextView subtitleView, CharSequence subtitleText) {
        // Text-only holder: there is no image view, and each of the three ids is -1.
        this(type, tag, null, -1, -1, -1, titleView, titleText, subtitleView, subtitleText);
    }

    /**
     * Sets the flag and cancels whichever request handles are attached at that moment. A handle
     * attached later through setLoader or setCallback is not touched by this call; isCancelled
     * exposes the flag to code that attaches handles afterwards.
     */
    public void cancel() {
        synchronized (this) {
            cancelled = true;
            if (loader != null) {
                loader.cancel();
            }

            if (callback != null) {
                callback.cancel();
            }

        }
    }

    public String getSubtitle() {
        synchronized (this) {
            return this.subtitle;
        }
    }

    public String getTitle() {
        synchronized (this) {
            return this.title;
        }
    }

    public String getCaption() {
        synchronized (this) {
            return this.caption;
        }
    }

    public boolean isCancelled() {
        synchronized (this) {
            return this.cancelled;
        }
    }

    /**
     * True when at least one target view is present; a holder with all three views null has
     * nowhere to deliver results.
     */
    public boolean isValid() {
        synchronized (this) {
            return this.imageView != null || this.titleView != null || this.subtitleView != null;
        }
    }

    /**
     * Clears only the loaded strings; titleText and subtitleText passed at construction stay as
     * they were.
     */
    public void clearText() {
        synchronized (this) {
            this.title = null;
            this.subtitle = null;
            this.caption = null;
        }
    }

    public void setLoader(ByteArrayRequest loader) {
        synchronized (this) {
            this.loader = loader;
        }
    }

    public void setCallback(JsonObjectRequest cb) {
        synchronized (this) {
            this.callback = cb;
        }
    }

    /**
     * Writes the same tag onto each target view that is non-null; null views are skipped.
     */
    public void bindTag(String tag) {
        synchronized (this) {
            if (this.imageView != null) {
                this.imageView.setTag(tag);
            }

            if (this.titleView != null) {
                this.titleView.setTag(tag);
            }

            if (this.subtitleView != null) {
                this.subtitleView.setTag(tag);
            }

        }
    }
}
