/*
 * Dialog with a seek bar and optional step buttons for editing an integer setting, saved to shared
 * preferences under a key when one is given. Callers configure it through chained setters before
 * it is created. onCreate then binds the views, loads the stored or default value, records it as
 * the original and wires the handlers. Changes, confirmation and cancel each report the raw value
 * and a scaled value to the Listener. The raw value is the bar progress, and the scaled value is
 * (raw - minValue) * stepSize.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;

public class SeekBarDialog extends BaseDialog implements SeekBar.OnSeekBarChangeListener
{
  // activity containing the dialog
  public Activity activity;

  // dialog callback
  public interface Listener
  {
    /**
     * Called when the set button confirms; the value is then saved and the dialog dismissed.
     */
    public void onSet(int value, int scaled_value);
    /**
     * Called for user drags and each step-button press, never for programmatic setValue calls.
     */
    public void onChanged(int value, int scaled_value);
    /**
     * Called on back press or cancel with either the restored original value or the neutral value.
     */
    public void onCancel(int value, int scaled_value);
  }
  public Listener listener;

  // preference storage
  public SharedPreferences prefs;
  /**
   * A null or empty key turns off every preference read and write.
   */
  public String prefKey;

  // configuration
  public int defaultValue = 0;
  public int maxValue = 100;

  // current value
  public int currentValue = 0;
  /**
   * Value loaded in onCreate. It is restored on back press, and on cancel when no neutral value is
   * set.
   */
  public int originalValue;

  // scaling
  public int minValue = 0;
  /**
   * Negative means none. Zero or above makes cancel reset to this value, save it and keep the
   * dialog open.
   */
  public int neutralValue = -1;
  public int stepSize = 1;

  // UI controls
  public TextView valueLabel;
  public TextView valueText;
  public ImageButton decrementButton;
  public ImageButton incrementButton;
  public SeekBar seekBar;
  public Button setButton;
  public Button cancelButton;

  // UI options
  public String setButtonText;
  public String cancelButtonText;
  public boolean showButtons = false;
  public String labelText;
  public String unitSuffix;
  public String unitSeparator;

  public final int getValueScaled()
  {
    // Example: minValue 10, stepSize 5 and currentValue 14 give (14 - 10) * 5 = 20.
    return (currentValue - minValue) * stepSize;
  }

  public SeekBarDialog setCancelButtonText(String text)
  {
    cancelButtonText = text;
    if ( cancelButton != null )
      cancelButton.setText(text);
    return this;
  }

  public SeekBarDialog setDefaultValue(int val)
  {
    defaultValue = val;
    return this;
  }

  public SeekBarDialog setMaxValue(int maxVal)
  {
    maxValue = maxVal;
    // Setters can run before onCreate binds the views, so the stored value is reused there.
    if ( seekBar != null )
      seekBar.setMax(maxVal);
    return this;
  }

  public SeekBarDialog setLabelText(String text)
  {
    labelText = text;
    if ( valueLabel != null )
    {
      valueLabel.setText(labelText);
      // The label is hidden entirely when its text is empty.
      if ( !TextUtils.isEmpty(labelText) )
        valueLabel.setVisibility(View.VISIBLE);
      else
        valueLabel.setVisibility(View.GONE);
    }
    return this;
  }

  public SeekBarDialog setStepSize(int val)
  {
    stepSize = val;
    return this;
  }

  public SeekBarDialog setMinValue(int val)
  {
    minValue = val;
    return this;
  }

  public SeekBarDialog setValue(int val)
  {
    // Only the upper bound is clamped. setProgress may fire onProgressChanged, which overwrites
    // currentValue with the bar's own clamped progress.
    currentValue = Math.min(val, maxValue);
    if ( seekBar != null )
      seekBar.setProgress(val);
    // The text is refreshed here because onProgressChanged skips text updates for programmatic
    // changes.
    updateValueText(currentValue);
    return this;
  }

  public SeekBarDialog setNeutralValue(int val)
  {
    neutralValue = val;
    return this;
  }

  public SeekBarDialog setShowButtons(boolean show)
  {
    showButtons = show;
    return this;
  }

  public SeekBarDialog setUnits(String suffix, String separator)
  {
    unitSuffix = suffix;
    unitSeparator = separator;
    return this;
  }

  public final void updateValueText(int val)
  {
    try
    {
      // Uses the same scaling as getValueScaled, then appends the unit, with the separator when
      // one is set.
      String text = Integer.toString((val - minValue) * stepSize);
      if ( unitSuffix != null )
      {
        if ( unitSeparator != null )
          text += unitSeparator + unitSuffix;
        else
          text += unitSuffix;
      }
      // Before onCreate valueText is unbound; the resulting exception is swallowed and the text
      // update skipped.
      valueText.setText(text);
    }
    catch (Exception err) {}
  }

  // constructor
  public SeekBarDialog(Activity activity, String title, String key, Listener listener)
  {
    // The theme is resolved from the activity before the layout is set.
    super(activity, ThemeUtils.getDialogTheme(activity));

    this.activity = activity;
    this.listener = listener;

    prefKey = key;
    prefs = MediaUtils.getPreferences(activity);

    // prepare the dialog window
    prepareWindow();

    // set content view
    setContentView(R.layout.seekbar_preference_dialog);

    // Setup the title
    setTitle(title);

    setupDialogChrome(activity, title);
  }

  @Override
  public void onBackPressed()
  {
    // Restores the value held when the dialog opened, reports it as a cancel and writes it back
    // under the key.
    super.onBackPressed();

    // restore value
    currentValue = originalValue;

    // notify caller
    if ( listener != null )
      listener.onCancel(currentValue, getValueScaled());

    if ( !TextUtils.isEmpty(prefKey) )
    {
      // commit writes synchronously, so the value is stored before the method returns.
      prefs.edit().putInt(prefKey, currentValue).commit();
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // call base class
    super.onCreate(savedInstanceState);

    // catch exceptions to prevent app from crashing
    try
    {
      // get UI controls
      valueText = (TextView) findViewById(R.id.text);
      valueLabel = (TextView) findViewById(R.id.msg);
      if ( valueLabel != null )
      {
        // set label text
        setLabelText(labelText);
      }
      seekBar = (SeekBar) findViewById(R.id.seek_bar);
      // Registered before the initial setValue, so loading the value also passes through
      // onProgressChanged with fromUser false.
      seekBar.setOnSeekBarChangeListener(this);
      decrementButton = (ImageButton) findViewById(R.id.decrement);
      incrementButton = (ImageButton) findViewById(R.id.increment);

      // show or hide buttons
      if ( showButtons )
      {
        decrementButton.setVisibility(View.VISIBLE);
        incrementButton.setVisibility(View.VISIBLE);
      }
      else
      {
        decrementButton.setVisibility(View.GONE);
        incrementButton.setVisibility(View.GONE);
      }

      // apply button colorization
      decrementButton.setColorFilter(valueText.getCurrentTextColor());
      // Both step buttons are tinted with the value text's current color.
      incrementButton.setColorFilter(valueText.getCurrentTextColor());

      // add decrement button handler
      decrementButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          // The lower bound is 0, the bar's own minimum, rather than minValue.
          currentValue = Math.max(currentValue - 1, 0);
          setValue(currentValue);
          // notify caller
          if ( listener != null )
            listener.onChanged(currentValue, getValueScaled());
        }
      });

      // add increment button handler
      incrementButton.setOnClickListener(new View.OnClickListener()
      {
        @Override
        public void onClick(View v)
        {
          currentValue = Math.min(currentValue + 1, maxValue);
          setValue(currentValue);

          // notify caller
          if ( listener != null )
            listener.onChanged(currentValue, getValueScaled());
        }
      });

      // initialize seek bar
      setMaxValue(maxValue);
      // The bar's max was set just above, so the loaded value is clamped against maxValue rather
      // than the bar's previous max.
      if ( !TextUtils.isEmpty(prefKey) )
        currentValue = prefs.getInt(prefKey, defaultValue);
      else
        currentValue = defaultValue;
      // Right after this, the loaded and clamped value becomes originalValue for later restores.
      setValue(currentValue);

      // save original value
      originalValue = currentValue;

      // get set button
      setButton = (Button) findViewById(R.id.set);
      if ( setButton != null )
      {
        // override text
        if ( !TextUtils.isEmpty(setButtonText) )
          setButton.setText( setButtonText );

        // add "set" button handler
        setButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // notify caller
            if ( listener != null )
              listener.onSet(currentValue, getValueScaled());

            // The confirmed value is saved only when a key exists.
            if ( !TextUtils.isEmpty(prefKey) )
            {
              prefs.edit().putInt(prefKey, currentValue).commit();
            }

            dismiss();
          }
        });
      }

      // get cancel button
      cancelButton = (Button) findViewById(R.id.cancel);
      if ( cancelButton != null )
      {
        // set button text
        if ( !TextUtils.isEmpty(cancelButtonText) )
          cancelButton.setText( cancelButtonText );

        // add "cancel" button handler
        cancelButton.setOnClickListener(new View.OnClickListener()
        {
          @Override
          public void onClick(View v)
          {
            // With a neutral value, cancel resets to it and keeps the dialog open.
            if ( neutralValue >= 0 )
            {
              currentValue = neutralValue;
              setValue(currentValue);
            }
            else
            {
              // With no neutral value, cancel restores the original value, reports and saves it,
              // and closes.
              currentValue = originalValue;
              dismiss();
            }

            // notify caller
            if ( listener != null )
              listener.onCancel(currentValue, getValueScaled());

            if ( !TextUtils.isEmpty(prefKey) )
            {
              prefs.edit().putInt(prefKey, currentValue).commit();
            }

            if ( neutralValue < 0 )
              dismiss();
          }
        });
      }
    }

    catch (Exception err) {}
  }

  /**
   * currentValue follows every progress change, including programmatic ones. Only user changes
   * refresh the text and notify the listener.
   */
  @Override
  public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
  {
    // write progress into variable
    currentValue = progress;

    // skip programmatic changes
    if ( fromUser )
    {
      // update displayed value
      updateValueText(progress);
      // notify caller
      if ( listener != null )
        listener.onChanged(currentValue, getValueScaled());
    }
  }

  @Override
  public void onStartTrackingTouch(SeekBar seekBar)
  {
  }

  @Override
  public void onStopTrackingTouch(SeekBar seekBar)
  {
  }
}
