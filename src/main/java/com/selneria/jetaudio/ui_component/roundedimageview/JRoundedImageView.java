package com.selneria.jetaudio.ui_component.roundedimageview;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * ImageView clipped to a rectangle with rounded corners of the corner radius; a radius of 0 shows
 * square corners.
 */
public class JRoundedImageView extends ImageView {
    public float cornerRadius = 0f;

    public JRoundedImageView(Context context) {
        this(context, null);
    }

    public JRoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public JRoundedImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), cornerRadius);
            }
        });
    }

    public void setCornerRadius(float radius) {
        cornerRadius = radius;
        setClipToOutline(radius > 0f);
        invalidateOutline();
    }
}
