/*
 * Frame that wraps an image close button, pads and sizes it in dp from a CloseButtonConfig, and
 * can fade it in over a configured delay. Clicks on the frame and on the button both reach
 * onClick, which forwards them to the CloseListener. The image and the fade come from ConfigCache
 * flags. setCloseVisible later hides or shows the button, and stops the fade when it hides the
 * button.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

public final class InterstitialCloseButton extends FrameLayout implements View.OnClickListener {
    public final ImageButton closeButton;
    public final CloseListener closeListener;

    public InterstitialCloseButton(Context context, CloseButtonConfig options, CloseListener closeListener) {
        super(context);
        this.closeListener = closeListener;
        // Because the frame is registered too, a tap anywhere in it closes the ad, not only a tap
        // on the button.
        setOnClickListener(this);
        this.closeButton = new ImageButton(context);
        updateCloseButtonImage();
        this.closeButton.setBackgroundColor(0);
        this.closeButton.setOnClickListener(this);
        AdClient.getInstance();
        int paddingLeft = DimensionUtils.dpToPx(context, options.left);
        AdClient.getInstance();
        // Top padding is fixed at zero, unlike the other three sides.
        int paddingTop = DimensionUtils.dpToPx(context, 0);
        AdClient.getInstance();
        int paddingRight = DimensionUtils.dpToPx(context, options.right);
        AdClient.getInstance();
        this.closeButton.setPadding(paddingLeft, paddingTop, paddingRight, DimensionUtils.dpToPx(context, options.bottom));
        this.closeButton.setContentDescription("Interstitial close button");
        AdClient.getInstance();
        // Width adds both side paddings to the icon size, while height adds only the bottom one.
        // For size 30 with left, right and bottom of 10, the box is 50 by 40 dp. Gravity 17 is
        // Gravity.CENTER.
        int width = DimensionUtils.dpToPx(context, options.size + options.left + options.right);
        AdClient.getInstance();
        int height = DimensionUtils.dpToPx(context, options.size + options.bottom);
        FrameLayout.LayoutParams buttonLayoutParams = new FrameLayout.LayoutParams(width, height, 17);
        CloseAnimationListener animationListener = null;
        addView(this.closeButton, buttonLayoutParams);
        long alphaAnimTimeMs = (Long) ConfigCache.getInstance().get(Flags.CLOSE_BUTTON_DELAY);
        // A delay of zero or less leaves the button fully opaque at once.
        if (alphaAnimTimeMs <= 0) {
            return;
        }
        // The listener is attached only when this flag is true; otherwise the fade runs with a
        // null listener.
        if (((Boolean) ConfigCache.getInstance().get(Flags.CLOSE_BUTTON_ANIMATE)).booleanValue()) {
            animationListener = new CloseAnimationListener(this);
        }
        this.closeButton.setAlpha(0.0f);
        // For example, a delay of 1000 fades the button from transparent to opaque over 1000 ms.
        this.closeButton.animate().alpha(1.0f).setDuration(alphaAnimTimeMs).setListener(animationListener);
    }

    public final void setCloseVisible(boolean visible) {
        if (!visible) {
            // 8 is View.GONE, so the hidden button takes no layout space.
            this.closeButton.setVisibility(8);
            // A fade exists only when the delay flag is positive, so only then is one cancelled.
            // Showing the button again does not restart the fade.
            if ((Long) ConfigCache.getInstance().get(Flags.CLOSE_BUTTON_DELAY) > 0) {
                this.closeButton.animate().cancel();
                this.closeButton.clearAnimation();
                return;
            }
            return;
        }
        this.closeButton.setVisibility(0);
    }

    public final ImageButton getCloseButton() {
        return this.closeButton;
    }

    public final void updateCloseButtonImage() {
        Drawable drawable;
        String drawableId = (String) ConfigCache.getInstance().get(Flags.CLOSE_BUTTON_IMAGE);
        // A null, empty or "default" value uses the platform dialog icon. "white" and "black" pick
        // CloseIcons, and any other value also ends with the default icon.
        if (!TextUtils.isEmpty(drawableId) && !"default".equals(drawableId)) {
            Resources resources = ErrorReporter.getInstance().getResources();
            if (resources != null) {
                drawable = null;
                try {
                    if ("white".equals(drawableId)) {
                        drawable = resources.getDrawable(CloseIcons.WHITE);
                    } else if ("black".equals(drawableId)) {
                        drawable = resources.getDrawable(CloseIcons.BLACK);
                    }
                } catch (Resources.NotFoundException e) {
                    // The drawable stays null here, so the default icon below is used.
                    AdLog.warn("Close button resource not found, falling back to default.");
                }
                if (drawable == null) {
                    this.closeButton.setImageResource(android.R.drawable.btn_dialog);
                    return;
                } else {
                    this.closeButton.setImageDrawable(drawable);
                    // CENTER draws the custom icon unscaled in the middle of the padded button.
                    this.closeButton.setScaleType(ImageView.ScaleType.CENTER);
                    return;
                }
            } else {
                this.closeButton.setImageResource(android.R.drawable.btn_dialog);
                return;
            }
        }
        this.closeButton.setImageResource(android.R.drawable.btn_dialog);
    }

    @Override
    public final void onClick(View v) {
        if (this.closeListener != null) {
            this.closeListener.onClose();
        }
    }
}
