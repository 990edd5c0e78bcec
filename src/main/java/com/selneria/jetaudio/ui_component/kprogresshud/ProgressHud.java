package com.selneria.jetaudio.ui_component.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal progress box: a progress bar with a label under it, shown over a dimmed screen.
 * The box is built in code, so it needs no layout resource.
 */
public class ProgressHud {

    public enum HudStyle {
        ANNULAR_DETERMINATE
    }

    public final Dialog dialog;
    public final ProgressBar progressBar;
    public final TextView labelView;
    public HudStyle style = HudStyle.ANNULAR_DETERMINATE;
    public float dimAmount = 0f;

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
        return this;
    }

    /**
     * 0 leaves the screen behind undimmed, 1 makes it black.
     */
    public ProgressHud setDimAmount(float amount) {
        dimAmount = amount;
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
        dialog.show();
        Window window = dialog.getWindow();
        if (window != null) {
            window.setDimAmount(dimAmount);
        }
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
