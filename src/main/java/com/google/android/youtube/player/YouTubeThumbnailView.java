/*
 * ImageView subclass that holds a ThumbnailClient in b; the two-argument constructor delegates
 * with style 0.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ThumbnailClient;

public final class YouTubeThumbnailView extends ImageView {

    public ThumbnailClient b;

    public YouTubeThumbnailView(Context context, AttributeSet attributeset) {
        this(context, attributeset, 0);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attributeset, int i) {
        super(context, attributeset, i);
    }

    @Override
    public final void finalize()
        throws Throwable {
        // fails while a client is still attached
        if (b != null) {
            // Reached only while b is non-null, so super.finalize runs only once b has been
            // cleared.
            throw new NullPointerException();
        }
        super.finalize();
    }

}
