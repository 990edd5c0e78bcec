/*
 * Shows a settings screen for a purchasable DSP add-on and runs its in-app purchase through the
 * billing callbacks of the parent activity. onCreate registers this activity as the setup,
 * inventory and purchase listener, then starts billing. The parent then calls onSetupFinished and
 * onInventoryQueried, which disable, enable or hide the purchase button. The owned state comes
 * from an integer preference, not from the queried inventory. A click on the button builds a buy
 * intent for one fixed item and launches it with request code 1001, whose result comes back
 * through onActivityResult.
 */
package com.selneria.jetaudio.SFX;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.RemoteException;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selneria.jetaudio.JInAppBillingActivity;
import com.selneria.jetaudio.R;

import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.Inventory;
import unnamed.Purchase;
import com.selneria.jetaudio.MediaUtils;

public class JpBongioviDSPSettingWnd extends
		JInAppBillingActivity implements
		View.OnClickListener {

	private Button purchaseButton;
	private TextView purchaseMessage;

	@Override
	public final void onSetupFinished(BillingResult result) {

		// An exception from the parent's handling is caught and only disables the button, so the
		// failure check below still runs.
		try {
			super.onSetupFinished(result);
		} catch (Exception ex) {
			purchaseButton.setEnabled(false);
		}
		if (result.isFailure()) {
			purchaseButton.setEnabled(false);
		}
	}

	@Override
	public final void onInventoryQueried(BillingResult result, Inventory inventory) {

		try {
			super.onInventoryQueried(result, inventory);
		} catch (Exception ex) {
			purchaseButton.setEnabled(false);
		}
		if (result.isFailure()) {
			purchaseButton.setEnabled(false);
		} else {

			// A positive stored value counts as already owned, so the button is hidden rather than
			// disabled. The default 0 means not owned, so a missing preference enables the button.
			if (MediaUtils.getIntPref(this,
					"BongioviDSP", 0) > 0) {
				purchaseButton.setVisibility(View.GONE);
				purchaseMessage.setText("Bongiovi DSP enabled");
			} else {
				purchaseButton.setEnabled(true);
				purchaseMessage.setText("Bongiovi DSP disabled");
			}
		}
	}

	@Override
	public final void onPurchaseFinished(BillingResult result, Purchase info) {
		// Exceptions from the parent are ignored here without touching the button; only a failed
		// result disables it.
		try {
			super.onPurchaseFinished(result, info);
		} catch (Exception ex) {
		}

		if (result.isFailure()) {
			purchaseButton.setEnabled(false);
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result is only forwarded to the parent, which receives request code 1001 from the
		// purchase flow started in onClick.
		super.onActivityResult(requestCode, resultCode, data);

	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnPurchase: {

			// The helper checks setup and flags an async start under the operation name before the
			// buy intent is requested.
			billingHelper.checkSetupDone("launchPurchaseFlow");
			billingHelper.flagStartAsync("launchPurchaseFlow");
			try {
				billingHelper.logDebug("Constructing buy intent for " + "bongiovi_dsp_v2");
				// Asks the billing service, API version 3, for a buy intent for the fixed item id
				// of type "inapp".
				Bundle buyIntentBundle = billingHelper.service.getBuyIntent(3, billingHelper.context.getPackageName(), "bongiovi_dsp_v2", "inapp", "");
				int response = billingHelper.getResponseCode(buyIntentBundle);
				if (response != 0) {
					billingHelper.logError("Unable to buy item, Error response: " + BillingHelper.describeResponse(response));
					new BillingResult(response, "Unable to buy item") ;
				}
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				billingHelper.logDebug("Launching buy intent for " + "bongiovi_dsp_v2" + ". Request code: " + 1001);
				// Storing 1001 on the helper keeps its state in step with the request code passed
				// to startIntentSenderForResult below.
				billingHelper.requestCode = 1001;
				billingHelper.purchaseListener = null;
				// The three zeros are the fill-in intent flag mask, the flag values and the extra
				// flags.
				startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue(), Integer.valueOf(0).intValue());

			} catch (IntentSender.SendIntentException ex) {
				// Both failure paths only log and print the stack trace; the button state is left
				// as it was.
				billingHelper.logError("SendIntentException while launching purchase flow for sku " + "bongiovi_dsp_v2");
				ex.printStackTrace();
				new BillingResult(-1004, "Failed to send intent.");
			} catch (RemoteException ex) {
				billingHelper.logError("RemoteException while launching purchase flow for sku " + "bongiovi_dsp_v2");
				ex.printStackTrace();
				new BillingResult(-1001, "Remote exception while starting purchase flow");
			}

			break;
		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bongiovidspsetting);
		purchaseButton = (Button) findViewById(R.id.btnPurchase);
		purchaseButton.setOnClickListener(this);

		// The chained assignment makes this activity the target of all three billing callbacks
		// before initBilling starts setup.
		setupFinishedListener = inventoryListener = purchaseFinishedListener = this;
		purchaseMessage = (TextView) findViewById(R.id.purchaseMessage);
		// When billing cannot start, the button is hidden and the feature is reported disabled
		// right away.
		if (!initBilling(this)) {
			purchaseButton.setVisibility(View.GONE);
			purchaseMessage.setText("Bongiovi DSP disabled");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
