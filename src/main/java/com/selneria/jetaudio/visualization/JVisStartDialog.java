/*
 * Shows a dialog for starting visualization: a wheel of VisModes names, spinners for screen
 * auto-off and auto-change, and a full-screen checkbox, each preset from preferences. Start saves
 * the choices, reports the new screen mode through MediaUtils.notifySettingChanged, and returns
 * RESULT_OK. Stop returns result code 2, and Cancel returns without setting a result. The purchase
 * hooks give the base class the visualization SKU and purchase state, and hide or explain the
 * purchase section. A caller sets the static pendingActivity before launch to get a title-less
 * window whose title comes from that activity; onCreate then clears it.
 */
package com.selneria.jetaudio.visualization;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.SFX.JpSfxSettingWnd_Base;
import com.selneria.jetaudio.ui_component.WheelPicker.WheelPicker;

import java.util.ArrayList;

import unnamed.AdsUtils;
import unnamed.FeatureFlags;
import unnamed.ThemeAttrs;
import unnamed.ThemeUtils;
import unnamed.VisModes;

public class JVisStartDialog extends JpSfxSettingWnd_Base implements
		View.OnClickListener,
		AdapterView.OnItemSelectedListener
{
	public WheelPicker modesWheel;
	public Spinner screenModeSpinner;
	public Spinner autoChangeSpinner;
	public CheckBox fullscreenCheckBox;
	public Button cancelButton;
	public Button startButton;
	public Button stopButton;
	public SharedPreferences.Editor prefsEditor;
	/**
	 * Read from the first theme attribute in onCreate, defaulting to grey 0xFF808080. Used for the
	 * text of both closed spinners.
	 */
	public int textColor;
	/**
	 * Static, so it must be set before the dialog starts. It is used and cleared by the next
	 * onCreate only.
	 */
	public static Activity pendingActivity;

	private void initViews()
	{
		// Each group of views has its own try, so a failure in one still lets the later groups be
		// set up.
		try
		{
			modesWheel = (WheelPicker)findViewById(R.id.vis_modes_wheel);

			ArrayList<String> modes = new ArrayList<String>();
			for (int i =0; i < VisModes.getCount(); ++i)
			{
				modes.add(VisModes.getName(i));
			}

			modesWheel.setData(modes);
			// Does nothing on selection; the wheel position is read only when Start is pressed.
			modesWheel.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
				@Override
				public void onItemSelected(WheelPicker picker, Object data, int position) {
				}
			});

			int position = VisModes.getCurrentMode(JVisStartDialog.this);
			modesWheel.setSelectedItemPosition(position, false);

			cancelButton = (Button)findViewById(R.id.cancel);
			cancelButton.setOnClickListener(this);
			startButton = (Button)findViewById(R.id.start);
			startButton.setOnClickListener(this);
			stopButton = (Button)findViewById(R.id.stop);
			stopButton.setOnClickListener(this);
		}
		catch (Exception ex) {}

		try
		{
			screenModeSpinner = (Spinner)findViewById(R.id.vis_screen_mode_spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, R.layout.timer_preset_sp, MediaUtils.getDisplayAutoOffModeEntries(this)){
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getDropDownView(position, convertView, parent);
					TextView tv = (TextView) view;
					tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					return view;
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView tv = (TextView) v;
					tv.setTextSize(16);
					tv.setTextColor(textColor);
					return v;
				}
			};

			adapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);

			screenModeSpinner.setAdapter(adapter);
			// The preference holds the index as a string, for example "1" selects the second
			// entry. A non-numeric value throws and is caught, leaving the spinner without a
			// selection or listener.
			int sel = Integer.valueOf(prefs.getString("display_autooff_mode", "0"));
			screenModeSpinner.setSelection(sel);
			screenModeSpinner.setOnItemSelectedListener(this);
		}
		catch (Exception ex) {}

		try
		{
			autoChangeSpinner = (Spinner)findViewById(R.id.vis_auto_change_mode_spinner);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(
					this, R.layout.timer_preset_sp, MediaUtils.getVisAutoChangeEntries(this)){
				@Override
				public View getDropDownView(int position, View convertView, ViewGroup parent) {
					View view = super.getDropDownView(position, convertView, parent);
					TextView tv = (TextView) view;
					tv.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
					return view;
				}
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					TextView tv = (TextView) v;
					tv.setTextSize(16);
					tv.setTextColor(textColor);
					return v;
				}
			};

			adapter.setDropDownViewResource(R.layout.sfx_spinner_dropdown_item);

			autoChangeSpinner.setAdapter(adapter);
			int sel = Integer.valueOf(prefs.getString("player_visualization_auto_change", "0"));
			autoChangeSpinner.setSelection(sel);
			autoChangeSpinner.setOnItemSelectedListener(this);
		}
		catch (Exception ex) {}

		try
		{
			fullscreenCheckBox = (CheckBox)findViewById(R.id.vis_fullscreen_checkbox);
			// The checkbox label reuses the third entry of the lock-screen album art array.
			String[] lock_screen_texts = this.getResources().getStringArray(R.array.albumart_mode_for_lockscreen_entries);
			fullscreenCheckBox.setText(lock_screen_texts[2]);
			// Full screen is on when the preference has never been saved.
			fullscreenCheckBox.setChecked(prefs.getBoolean("player_visualization_fullscreen", true));
		}
		catch (Exception ex) {}
	}

	/**
	 * Called before the content view is set when the player opened the dialog: its window then
	 * has no title bar, and setDialogTitleResource shows the title in the layout.
	 */
	public final void markRefreshPending()
	{
		// A window feature must be requested before setContentView, which is why onCreate calls
		// this before inflating the layout.
		supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
	}

	/**
	 * Shows the title text, taken from the activity that opened the dialog, in the layout's title
	 * view.
	 */
	public final void setDialogTitleResource(Activity activity, int titleRes)
	{
		// A layout without a title view is skipped without error.
		TextView title = (TextView)findViewById(R.id.title);
		if (title != null)
		{
			title.setText(activity.getString(titleRes));
		}
	}

	@Override
	public String getProductTitle() {
		return getString(R.string.visualization);
	}

	@Override
	public String getButtonLabel() {
		return getString(R.string.visualization);
	}

	@Override
	public String getProductSku()
	{
		return AdsUtils.visSku;
	}

	@Override
	public String getPurchaseUrl()
	{
		return "";
	}

	@Override
	public boolean isPurchased()
	{
		return AdsUtils.isVisualizationPurchased();
	}

	@Override
	public void showNotPurchased()
	{
		super.showNotPurchased();

		try
		{
			// The text is set only in portrait; in landscape the message view is left as the base
			// class set it.
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			{
				purchaseMessageView.setVisibility(View.VISIBLE);

				String format = this.getResources().getString(R.string.inapp_msg_not_purchased);
				String feature = this.getResources().getString(R.string.visualization);
				// The feature name fills the placeholder in the not-purchased format string.
				String text = String.format(format, feature);
				purchaseMessageView.setText(text);
			}
		}
		catch (Exception ex) {}
	}

	@Override
	public void showPurchased()
	{
		super.showPurchased();
		try
		{
			findViewById(R.id.purchase_layout).setVisibility(View.GONE);
		}
		catch (Exception ex) {}
	}

	@Override
	public void onClick(View v) {

		switch(v.getId())
		{
			case R.id.start:
			{
				// The mode is stored as an int, but the spinner indices are stored as strings,
				// matching the getString reads in initViews.
				int mode = modesWheel.getCurrentItemPosition();
				prefsEditor.putInt("playbackwindow_visualization_mode", mode);

				int auto_change = autoChangeSpinner.getSelectedItemPosition();
				prefsEditor.putString("player_visualization_auto_change", Integer.toString(auto_change));

				int screen_mode = screenModeSpinner.getSelectedItemPosition();
				prefsEditor.putString("display_autooff_mode", Integer.toString(screen_mode));

				boolean fullscreen = fullscreenCheckBox.isChecked();
				prefsEditor.putBoolean("player_visualization_fullscreen", fullscreen);

				MediaUtils.notifySettingChanged(this, "DisplayAutoOffModeChange", "DisplayAutoOffMode", screen_mode);

				// commit writes synchronously, so the values are on disk before the caller sees
				// the result.
				prefsEditor.commit();

				setResult(RESULT_OK);
				finish();
			}
			break;
			case R.id.stop:
			{
				// Code 2 differs from RESULT_OK (-1) and RESULT_CANCELED (0), so the caller can
				// tell Stop from Start and Cancel.
				setResult(2);
				finish();
			}
			break;
			case R.id.cancel:
			{
				// No result is set, so the caller gets RESULT_CANCELED.
				finish();
			}
			break;
			case R.id.btnPurchase:
				startPurchase(true);
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is applied before super.onCreate so the window and views are built with it.
		// The light theme is used only if the caller asks.
		ThemeUtils.applyTheme(this, getIntent().getBooleanExtra("isLightTheme", false));

		super.onCreate(savedInstanceState);

		try
		{
			// Must follow the theme change so the colour comes from the chosen theme; recycle
			// releases the array.
			TypedArray ta = this.getTheme().obtainStyledAttributes(ThemeAttrs.attrs);
			textColor = ta.getColor(0, 0xFF808080);
			ta.recycle();
		}
		catch (Exception ex) {}

		// The title-less request must come before setContentView, and the title text after it,
		// because only then does the title view exist.
		if (pendingActivity != null)
		{
			this.markRefreshPending();
		}

		setContentView(R.layout.vis_start);

		if (pendingActivity != null) {
			this.setDialogTitleResource(pendingActivity, R.string.visualization);
		}
		pendingActivity = null;

		// The editor is kept for onClick, which writes every setting at once.
		prefsEditor = prefs.edit();

		setupPurchaseButton();
		// The full version hides the purchase section without checking the purchase state.
		if (FeatureFlags.isFullVersion())
		{
			showPurchased();
		}

		setTitle(R.string.visualization);

		initViews();

		Intent intent = getIntent();
		// Stop is enabled only when the caller passes vis_flag true.
		if (!intent.getBooleanExtra("vis_flag", false))
			stopButton.setEnabled(false);

		if (AdsUtils.isVisualizationPurchased())
		{
			findViewById(R.id.purchase_layout).setVisibility(View.GONE);
		}
	}

	/**
	 * Spinner changes are not applied here; onClick reads the positions when Start is pressed.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
