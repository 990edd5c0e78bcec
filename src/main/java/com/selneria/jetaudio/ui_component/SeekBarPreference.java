/*
 * Edits an integer preference in a dialog through a seek bar, optional minus and plus buttons, and
 * a formatted value text. The constructor reads limits and text parts from attributes, and
 * onSetInitialValue loads currentValue. When the dialog opens, onBindDialogView wires the views,
 * reloads the persisted value and records it in savedValue. Touch drags persist at once, while the
 * dialog buttons in onClick either keep the value or revert it. currentValue is the shared state
 * that every one of these paths reads and writes.
 */
package com.selneria.jetaudio.ui_component;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selneria.jetaudio.R;

import unnamed.StyleIds;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener {
    public SeekBar seekBar;
    public TextView valueTextView;
    public ImageButton decrementButton;
    public ImageButton incrementButton;
    /**
     * initialValue of -1 means no fixed revert value; step scales only the displayed number.
     */
    public int max, min, initialValue = -1, currentValue, savedValue, step = 1;
    public String dialogMessage, unit, summary;
    public String suffix;
    public Context context;
    public boolean showButtons = false;
    public int defaultValue;

    public SeekBarPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        dialogMessage = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "dialogMessage");
        // Falls back to 50 when the attribute is absent, and max falls back to 200.
        defaultValue = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "defaultValue", 50);
        max = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "max", 200);
        summary = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "summary");
        TypedArray a = context.obtainStyledAttributes(attrs, StyleIds.SEEK_BAR_PREFERENCE);
        // An exception partway through leaves every field not yet read at its field default.
        try {
            min = a.getInt(1, 0 /* default value */);
            initialValue = a.getInt(2, -1);
            step = a.getInt(0, 1);
            // Index 4 may be a string resource or a literal; getResourceId returns 0 for a
            // literal, which then goes through getString.
            int id = a.getResourceId(4, 0);
            if (id != 0) {
                suffix = context.getResources().getString(id);
            } else {
                suffix = a.getString(4);
            }
            unit = a.getString(5);
            showButtons = a.getBoolean(3, false);
        } catch (Exception e) {
        }
        a.recycle();
        setDialogLayoutResource(R.layout.seekbar_preference);

    }


    public void setValue(int value) {
        // Clamps only against max; updateValueText shows the clamped value.
        currentValue = Math.min(value, max);
        ProgressBar bar = seekBar;
        if (bar != null) {
            bar.setProgress(value);
        }
        updateValueText(currentValue);
    }

    public final void updateValueText(int progress) {
        try {
            // Shown value is (progress - min) * step, e.g. min 10, step 5, progress 14 gives "20";
            // unit is appended only when a suffix is also set, and goes before it.
            String t = Integer.toString((progress - min) * step);
            if (suffix != null) {
                if (unit != null) {
                    t += unit + suffix;
                } else {
                    t += suffix;
                }
            }
            // valueTextView is null until the dialog view is bound; the resulting exception is
            // caught, so only the text update is skipped.
            valueTextView.setText(t);

        } catch (Exception e) {

        }
    }

    @Override
    public void onBindDialogView(View view) {
        super.onBindDialogView(view);
        try {

            valueTextView = (TextView) view.findViewById(R.id.text);
            seekBar = (SeekBar) view.findViewById(R.id.seek_bar);
            seekBar.setOnSeekBarChangeListener(this);

            decrementButton = (ImageButton) view.findViewById(R.id.decrement);
            incrementButton = (ImageButton) view.findViewById(R.id.increment);

            if (showButtons) {
                decrementButton.setVisibility(View.VISIBLE);
                incrementButton.setVisibility(View.VISIBLE);
            } else {
                decrementButton.setVisibility(View.GONE);
                incrementButton.setVisibility(View.GONE);
            }
            // Tints both buttons with the value text's colour so they match the dialog theme.
            decrementButton.setColorFilter(valueTextView.getCurrentTextColor());
            incrementButton.setColorFilter(valueTextView.getCurrentTextColor());
            decrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // decrementing within the bounds of the seekbar
                    currentValue=Math.max(currentValue-1,0);
                    // setProgress inside setValue fires onProgressChanged with fromTouch false, so
                    // button steps are not persisted until a dialog button is pressed.
                    setValue(currentValue);
                }
            });

            incrementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // incrementing  within the bounds of the seekbar
                    currentValue=Math.min(currentValue+1,max);
                    setValue(currentValue);
                }
            });


            // Max is set before progress so a value above the default max of 100 is not clamped.
            seekBar.setMax(max);

            // The persisted value replaces whatever onSetInitialValue loaded, falling back to the
            // defaultValue field.
            if (shouldPersist())
                currentValue = getPersistedInt(defaultValue);

            seekBar.setProgress(currentValue);
            updateValueText(currentValue);
            // Snapshot taken at dialog open, used by the negative button when initialValue is
            // unset.
            savedValue = currentValue;
        } catch (Exception e) {

        }
    }

    @Override
    public void onSetInitialValue(boolean restoreValue, Object defaultValue) {
        super.onSetInitialValue(restoreValue, defaultValue);
        if (restoreValue) {
            // The passed default is ignored here; the field read from the defaultValue attribute
            // is the fallback.
            currentValue = shouldPersist() ? getPersistedInt(this.defaultValue) : 0;
        } else {
            // The cast needs the default to arrive as an Integer; anything else throws
            // ClassCastException.
            currentValue = (Integer) defaultValue;
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Positive keeps currentValue and only refreshes the text; any button other than positive
        // or negative leaves currentValue as it is.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            updateValueText(currentValue);
        } else if (DialogInterface.BUTTON_NEGATIVE == which) {
            // Negative reverts to initialValue when it is 0 or more, otherwise to the value from
            // when the dialog opened.
            if (initialValue >= 0)
                currentValue = initialValue;
            else
                currentValue = savedValue;
        }
        // Every button path persists and reports currentValue, so a revert also overwrites values
        // already persisted while dragging.
        if (shouldPersist())
            persistInt(currentValue);
        callChangeListener(new Integer(currentValue));

        super.onClick(dialog, which);
    }

    @Override
    public void showDialog(Bundle state) {
        super.showDialog(state);
    }

    @Override
    public void onProgressChanged(SeekBar seek, int value, boolean fromTouch) {
        // currentValue follows programmatic changes too, but only touch changes persist and notify
        // immediately.
        currentValue = value;
        if (fromTouch) {
            updateValueText(value);
            if (shouldPersist())
                persistInt(value);
            callChangeListener(new Integer(value));
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seek) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seek) {

    }
}
