package com.selneria.jetaudio.ui_component.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal progress box: a progress bar with a label under it, shown over a dimmed screen.
 * The box is built in code, so it needs no layout resource. With a grace period the box appears
 * only when the work is still running after it; once shown it stays at least the minimum show
 * time.
 */
public class ProgressHud {

    public enum HudStyle {
        SPIN_INDETERMINATE,
        ANNULAR_DETERMINATE
    }

    public final Dialog dialog;
    public final ProgressBar progressBar;
    public final TextView labelView;
    public HudStyle style = HudStyle.ANNULAR_DETERMINATE;
    public float dimAmount = 0f;
    /**
     * Speed factor of the spinner; 1 is the normal speed. The platform spinner has one speed, so it
     * is only kept.
     */
    public int animationSpeed = 1;
    public int gracePeriod = 0;
    public int minShowTime = 0;
    public int cornerRadius = 0;
    public int size = 0;
    public long shownAt = 0;
    public boolean finished = false;
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final Runnable showRunnable = new Runnable() {
        @Override
        public void run() {
            if (!finished) {
                showNow();
            }
        }
    };
    public final Runnable dismissRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    };

    public ProgressHud(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(false);
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        progressBar.setIndeterminate(false);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        layout.setPadding(pad, pad, pad, pad);
        layout.addView(progressBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        layout.addView(labelView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.setContentView(layout);
    }

    public static ProgressHud create(Context context) {
        return new ProgressHud(context);
    }

    public ProgressHud setStyle(HudStyle style) {
        this.style = style;
        progressBar.setIndeterminate(style == HudStyle.SPIN_INDETERMINATE);
        return this;
    }

    public ProgressHud setAnimationSpeed(int speed) {
        animationSpeed = speed;
        return this;
    }

    /**
     * Milliseconds show waits before the box appears; a dismiss before then shows nothing.
     */
    public ProgressHud setGracePeriod(int millis) {
        gracePeriod = millis;
        return this;
    }

    /**
     * Milliseconds the box stays up once it has appeared, however soon dismiss comes.
     */
    public ProgressHud setMinShowTime(int millis) {
        minShowTime = millis;
        return this;
    }

    /**
     * 0 leaves the screen behind undimmed, 1 makes it black.
     */
    public ProgressHud setDimAmount(float amount) {
        dimAmount = amount;
        return this;
    }

    /**
     * Corner radius, in pixels, of the box's dark rounded background; 0 keeps the dialog's own.
     */
    public ProgressHud setCornerRadius(int radius) {
        cornerRadius = radius;
        return this;
    }

    /**
     * Width and height of the box in pixels; 0 lets it wrap its content.
     */
    public ProgressHud setSize(int size) {
        this.size = size;
        return this;
    }

    public ProgressHud setMaxProgress(int max) {
        progressBar.setMax(max);
        return this;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public void setLabel(String label) {
        labelView.setText(label);
    }

    public void show() {
        finished = false;
        handler.removeCallbacks(dismissRunnable);
        if (gracePeriod > 0) {
            handler.postDelayed(showRunnable, gracePeriod);
        } else {
            showNow();
        }
    }

    public final void showNow() {
        dialog.show();
        shownAt = SystemClock.uptimeMillis();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
            if (size > 0) {
                window.setLayout(size, size);
            }
            if (cornerRadius > 0) {
                GradientDrawable background = new GradientDrawable();
                background.setColor(0xB0000000);
                background.setCornerRadius(cornerRadius);
                window.setBackgroundDrawable(background);
            }
        }
    }

    public void dismiss() {
        finished = true;
        handler.removeCallbacks(showRunnable);
        long shownFor = SystemClock.uptimeMillis() - shownAt;
        if (dialog.isShowing() && shownFor < minShowTime) {
            handler.postDelayed(dismissRunnable, minShowTime - shownFor);
        } else {
            dismissRunnable.run();
        }
    }
}
