/*
 * An ImageView that can skip the layout request caused by swapping its image. Each image setter
 * raises layoutBlocked when shouldBlockLayout is on, then calls the superclass. The next
 * requestLayout sees the flag, skips the parent call and clears the flag.
 */
package com.selneria.jetaudio.utils.ImageLoader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

public class JBlockingImageView extends ImageView {

	public boolean shouldBlockLayout;
	public boolean layoutBlocked;

	public JBlockingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs);
	}

	public JBlockingImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}

	public final void initAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			// A missing attribute defaults to true, the same as having no attributes at all.
			shouldBlockLayout = attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res-auto", "shouldBlockLayout", true);
		} else {
			shouldBlockLayout = true;
		}
	}

	@Override
	public void requestLayout() {
		// Skip the layout pass triggered by an image change, if blocking is enabled
		if (!layoutBlocked) {
			super.requestLayout();
		}
		// Cleared on every call, so one image change suppresses at most one layout request.
		layoutBlocked = false;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		if (shouldBlockLayout) {
			// Set before the superclass call so the flag is already in place when that setter
			// requests layout.
			layoutBlocked = true;
		}
		super.setImageDrawable(drawable);
	}

	@Override
	public void setImageResource(int i) {
		if (shouldBlockLayout) {
			layoutBlocked = true;
		}
		super.setImageResource(i);
	}

	@Override
	public void setImageURI(Uri uri) {
		if (shouldBlockLayout) {
			layoutBlocked = true;
		}
		super.setImageURI(uri);
	}

}
