/*
 * Shows a playback speed picker in one of two ranges: mode 0 covers 50 to 100 percent, and any
 * other mode covers 100 to 200 percent. A seek bar, six preset buttons and two step buttons all
 * move the bar. Each move is previewed at once through MediaUtils.setSfxParam. Set stores the
 * speed in shared preferences, while the Cancel button or cancelling the dialog reapplies the
 * saved value. Dragging and stepping need the sound-unlocker purchase; presets still move the bar
 * without it.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selneria.jetaudio.R;

import java.util.Objects;

public class SpeedSelectDialog extends BaseDialog implements View.OnClickListener, DialogInterface.OnCancelListener {
    /**
     * Preset view ids; index i pairs with speedButtonValues[i], which setupViews fills from the
     * slow or fast table.
     */
    public final int[] speedButtonIds;
    public int[] speedButtonValues;
    // seek bar progress is stored relative to this value
    public int baseSpeed;
    public int dialogMode;
    public final int[] fastSpeedValues;
    public Context context;
    public TextView currentValueText;
    public ImageButton decrementButton;
    public ImageButton incrementButton;
    public final int[] slowSpeedValues;
    public SharedPreferences prefs;
    public SeekBar seekBar;

    public SpeedSelectDialog(Activity activity, int mode) {
        super(activity, ThemeUtils.getDialogTheme(activity));
        this.speedButtonIds = new int[]{R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6};
        this.speedButtonValues = new int[this.speedButtonIds.length];
        this.slowSpeedValues = new int[]{50, 60, 70, 80, 90, 95};
        this.fastSpeedValues = new int[]{110, 120, 130, 150, 170, 200};
        this.context = activity;
        this.dialogMode = mode;
        // Opens the preferences file named by MediaUtils.getPrefsName in private mode; its
        // speed_option holds the saved speed as a string.
        this.prefs = activity.getSharedPreferences(com.selneria.jetaudio.MediaUtils.getPrefsName(activity), 0);
        prepareWindow();
        // The layout must be set before setupViews, whose findViewById calls would otherwise find
        // no views.
        setContentView(R.layout.speed_select);
        setTitle(R.string.SelectSpeed_Title);
        setupDialogChrome(activity, activity.getString(R.string.SelectSpeed_Title));
        setupViews();
        setOnCancelListener(this);
        try {
            // Without the purchase the bar is locked. On Lollipop and later it also gets a
            // disabled background and a fully transparent thumb; earlier versions are only
            // disabled. Exceptions are swallowed and the dialog still opens.
            if (BuildUtils.isLollipopOrLater()) {
                if (!AdsUtils.isSoundUnlockerPurchased(this.context)) {
                    this.seekBar.setBackgroundResource(R.drawable.seekbar_bg_disabled);
                }
                // Offsets the thumb by the left padding; tintSeekBar repeats this after replacing
                // the thumb.
                this.seekBar.setThumbOffset(this.seekBar.getPaddingLeft());
                if (!AdsUtils.isSoundUnlockerPurchased(this.context)) {
                    Drawable drawableGetDrawable = this.context.getResources().getDrawable(R.drawable.seekbar_thumb_selector);
                    drawableGetDrawable.setAlpha(0);
                    this.seekBar.setThumb(drawableGetDrawable);
                    this.seekBar.setEnabled(false);
                }
            } else if (!AdsUtils.isSoundUnlockerPurchased(this.context)) {
                this.seekBar.setEnabled(false);
            }
        } catch (Exception unused) {
        }
        setCancelable(true);
    }

    public static int baseSpeedOf(SpeedSelectDialog dialog) {
        return dialog.baseSpeed;
    }

    public static TextView currentValueTextOf(SpeedSelectDialog dialog) {
        return dialog.currentValueText;
    }

    public static SeekBar seekBarOf(SpeedSelectDialog dialog) {
        return dialog.seekBar;
    }

    public static Context contextOf(SpeedSelectDialog dialog) {
        return dialog.context;
    }

    private void setupViews() {
        try {
            this.seekBar = (SeekBar) findViewById(R.id.seek_bar);
            this.decrementButton = (ImageButton) findViewById(R.id.decrement);
            this.incrementButton = (ImageButton) findViewById(R.id.increment);
            this.currentValueText = (TextView) findViewById(R.id.cur_value);
            int i = 0;
            // Mode 0 uses base 50 and the slow presets. The copy loop runs over speedButtonValues'
            // length, which the constructor made equal to the id array's length.
            if (this.dialogMode == 0) {
                this.baseSpeed = 50;
                int j = 0;
                while (true) {
                    if (j >= this.speedButtonValues.length) {
                        break;
                    }
                    this.speedButtonValues[j] = this.slowSpeedValues[j];
                    j++;
                }
                ((TextView) findViewById(R.id.min_value)).setText("50%");
                ((TextView) findViewById(R.id.max_value)).setText("100%");
            } else {
                this.baseSpeed = 100;
                int j = 0;
                while (true) {
                    if (j >= this.speedButtonValues.length) {
                        break;
                    }
                    this.speedButtonValues[j] = this.fastSpeedValues[j];
                    j++;
                }
                ((TextView) findViewById(R.id.min_value)).setText("100%");
                ((TextView) findViewById(R.id.max_value)).setText("200%");
            }
            // Labels each preset with its percentage and stores the value as an Integer tag, which
            // onClick reads to move the bar.
            while (true) {
                if (i >= this.speedButtonIds.length) {
                    break;
                }
                TextView textView = (TextView) findViewById(this.speedButtonIds[i]);
                StringBuilder sb = new StringBuilder();
                sb.append(this.speedButtonValues[i]);
                sb.append("%");
                textView.setText(sb.toString());
                textView.setTag(Integer.valueOf(this.speedButtonValues[i]));
                textView.setOnClickListener(this);
                i++;
            }
            findViewById(R.id.cancel).setOnClickListener(this);
            findViewById(R.id.set).setOnClickListener(this);
        } catch (Exception unused) {
        }
        try {
            // Defaults to 100 when nothing is saved; the text shows the saved string unchanged.
            String savedSpeed = this.prefs.getString("speed_option", "100");
            this.currentValueText.setText(savedSpeed + "%");
            // Max equals baseSpeed, so progress 0 to baseSpeed maps to speeds baseSpeed to twice
            // baseSpeed. For example, fast mode with a saved 130 sets progress 30.
            this.seekBar.setMax(this.baseSpeed);
            // A non-numeric saved string makes Integer.valueOf throw; the catch then skips
            // attaching the listener. The listener is attached after this setProgress, so the
            // initial move triggers no preview.
            this.seekBar.setProgress(Integer.valueOf(savedSpeed).intValue() - this.baseSpeed);
            this.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
                    // The text updates on every change. A programmatic change, from a preset or
                    // step button, is applied at once through onStopTrackingTouch, while a drag is
                    // applied only when the finger lifts.
                    int progress = seekBar.getProgress() + SpeedSelectDialog.this.baseSpeed;
                    SpeedSelectDialog.this.currentValueText.setText(Integer.toString(progress) + "%");
                    if (fromUser) {
                        return;
                    }
                    onStopTrackingTouch(seekBar);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Converts progress back to a percentage and previews it; nothing is saved
                    // until Set.
                    int progress = seekBar.getProgress() + SpeedSelectDialog.this.baseSpeed;
                    com.selneria.jetaudio.MediaUtils.setSfxParam(SpeedSelectDialog.this.context, "Speed", progress);
                }
            });
        } catch (Exception unused2) {
        }
        try {
            TextView minValueText = (TextView) findViewById(R.id.min_value);
            // Tints both step icons with the min label's text colour.
            this.decrementButton.setColorFilter(minValueText.getCurrentTextColor());
            this.incrementButton.setColorFilter(minValueText.getCurrentTextColor());
            this.decrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Works only with the purchase: each click moves one step, clamped to 0
                    // through baseSpeed, then previews. For example, in slow mode at progress 50,
                    // increment stays at 50, which is 100%.
                    if (AdsUtils.isSoundUnlockerPurchased(SpeedSelectDialog.this.context)) {
                        SpeedSelectDialog.this.seekBar.setProgress(Math.max(SpeedSelectDialog.this.seekBar.getProgress() - 1, 0));
                        int progress = SpeedSelectDialog.this.seekBar.getProgress() + SpeedSelectDialog.this.baseSpeed;
                        com.selneria.jetaudio.MediaUtils.setSfxParam(SpeedSelectDialog.this.context, "Speed", progress);
                    }
                }
            });
            this.incrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (AdsUtils.isSoundUnlockerPurchased(SpeedSelectDialog.this.context)) {
                        SpeedSelectDialog.this.seekBar.setProgress(Math.min(SpeedSelectDialog.this.seekBar.getProgress() + 1, SpeedSelectDialog.this.baseSpeed));
                        int progress = SpeedSelectDialog.this.seekBar.getProgress() + SpeedSelectDialog.this.baseSpeed;
                        com.selneria.jetaudio.MediaUtils.setSfxParam(SpeedSelectDialog.this.context, "Speed", progress);
                    }
                }
            });
        } catch (Exception unused3) {
        }
    }

    /**
     * Lollipop and later only: colors[0] tints the progress layer and colors[2] the thumb. A null
     * array from PlayerState.getColors clears both filters.
     */
    private void tintSeekBar() {
        if (!BuildUtils.isLollipopOrLater()) {
            return;
        }
        int[] colors = PlayerState.getColors(this.context);
        tintProgress(this.seekBar, colors);
        if (Objects.nonNull(this.seekBar)) {
            Drawable thumb = this.seekBar.getThumb();
            if (colors != null) {
                thumb.setColorFilter(colors[2], PorterDuff.Mode.SRC_ATOP);
            } else {
                thumb.setColorFilter(null);
            }
            this.seekBar.setThumb(thumb);
            this.seekBar.setThumbOffset(this.seekBar.getPaddingLeft());
        }
    }

    /**
     * Expects a LayerDrawable with a ClipDrawable under android.R.id.progress; any other drawable
     * throws, and the catch leaves the bar untinted.
     */
    private void tintProgress(ProgressBar progressBar, int[] colors) {
        try {
            LayerDrawable layerDrawable = (LayerDrawable) progressBar.getProgressDrawable();
            ClipDrawable clipDrawable = (ClipDrawable) layerDrawable.findDrawableByLayerId(android.R.id.progress);
            if (colors != null) {
                clipDrawable.setColorFilter(colors[0], PorterDuff.Mode.SRC_IN);
            } else {
                clipDrawable.setColorFilter(null);
            }
            progressBar.setProgressDrawable(layerDrawable);
        } catch (Exception unused) {
        }
    }

    /**
     * Tints after the base onCreate, using the seekBar that setupViews assigned in the
     * constructor.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        tintSeekBar();
    }

    @Override
    public void onClick(View view) {
        // Reapplies the saved speed, defaulting to 100, to undo any preview, then dismisses
        // without saving.
        if (view.getId() == R.id.cancel) {
            com.selneria.jetaudio.MediaUtils.setSfxParam(this.context, "Speed", Integer.valueOf(this.prefs.getString("speed_option", "100")));
            dismiss();
            return;
        }
        if (view.getId() == R.id.set) {
            // Saves only speeds from 50 to 200. speed_option gets the value; below 100 it is also
            // copied to speed_slow_option, above 100 to speed_fast_option, and exactly 100 updates
            // neither. For example, 130 writes speed_option and speed_fast_option.
            int progress = this.seekBar.getProgress() + this.baseSpeed;
            if (progress >= 50 && progress <= 200) {
                String speedText = Integer.toString(progress);
                SharedPreferences.Editor editor = this.prefs.edit();
                editor.putString("speed_option", speedText);
                if (progress < 100) {
                    editor.putString("speed_slow_option", speedText);
                } else if (progress > 100) {
                    editor.putString("speed_fast_option", speedText);
                }
                // commit writes synchronously, so speed_option is stored before the preview call
                // and dismiss.
                editor.commit();
                com.selneria.jetaudio.MediaUtils.setSfxParam(this.context, "Speed", progress);
            }
            dismiss();
            return;
        }
        // Otherwise the view is matched against the preset ids. A match sets progress to its tag
        // minus baseSpeed, so 80 in slow mode gives 30. setProgress then fires onProgressChanged,
        // which previews the speed.
        int i = 0;
        while (true) {
            if (i >= this.speedButtonIds.length) {
                return;
            }
            if (this.speedButtonIds[i] == view.getId()) {
                // Stays 100 when the tag is missing or not an Integer.
                int progress = 100;
                try {
                    progress = ((Integer) view.getTag()).intValue() - this.baseSpeed;
                } catch (Exception unused) {
                }
                // The bar is enabled around the move and disabled again without the purchase.
                this.seekBar.setEnabled(true);
                this.seekBar.setProgress(progress);
                if (!AdsUtils.isSoundUnlockerPurchased(this.context)) {
                    this.seekBar.setEnabled(false);
                }
            }
            i++;
        }
    }

    /**
     * Cancelling the dialog, allowed by setCancelable(true), reapplies the saved speed just as the
     * Cancel button does.
     */
    @Override
    public void onCancel(DialogInterface dialogInterface) {
        com.selneria.jetaudio.MediaUtils.setSfxParam(this.context, "Speed", Integer.valueOf(this.prefs.getString("speed_option", "100")));
    }
}
