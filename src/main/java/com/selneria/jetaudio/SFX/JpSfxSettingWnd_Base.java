/*
 * Base window for sound-effect settings screens that runs a purchase button through store-specific
 * billing and colors the system bars. setupPurchaseButton picks Google, Amazon or Huawei from
 * FeatureFlags and either goes straight to the purchased or error state or disables the button and
 * starts that store's billing. Billing callbacks then put the button into one of three states
 * through showPurchased, showNotPurchased or showPurchaseError. Subclasses supply the product
 * title, SKU, purchase URL, button label and purchased check, which both the setup and the
 * callbacks read. showPurchaseError clears the static AdsUtils.purchaseEnabled, so setups that run
 * later in the process go straight to the error state.
 */
package com.selneria.jetaudio.SFX;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.model.Product;
import com.amazon.inapp.AmazonListener;
import com.selneria.jetaudio.Activity_Base;
import com.selneria.jetaudio.R;

import java.util.Map;

import unnamed.WindowFlags;
import unnamed.FeatureFlags;
import unnamed.DisplayUtils;
import unnamed.BuildUtils;
import unnamed.AdsUtils;

/**
 * Jp DSP Base settings Window/Dialog class.
 *
 */
public abstract class JpSfxSettingWnd_Base extends Activity_Base implements View.OnClickListener, AmazonListener
{
    /**
     * Set in setupPurchaseButton; the show* methods and onAmazonUserChanged use it without a null
     * check, so setupPurchaseButton must run before any billing callback arrives.
     */
    public Button purchaseButton;
    /**
     * Optional view: every use is null-guarded, so a layout without R.id.purchaseMessage still
     * works.
     */
    public TextView purchaseMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * setup Purchase button
     */
    public void setupPurchaseButton() {
        // Used unguarded on the next line, so every subclass layout must contain R.id.btnPurchase.
        purchaseButton = (Button) findViewById(R.id.btnPurchase);
        purchaseButton.setOnClickListener(this);
        purchaseMessageView = (TextView) findViewById(R.id.purchaseMessage);
        // Stays hidden until a setup failure or purchase error makes it visible.
        if (purchaseMessageView != null) purchaseMessageView.setVisibility(View.GONE);

        // If no store flag is set, none of the branches runs and the button keeps its layout state
        // with the click listener attached.
        if (FeatureFlags.isGoogleStore()) {
            // Disabled purchasing takes priority over ownership: with purchaseEnabled false and
            // isPurchased true, the result is still showPurchaseError.
            if (isPurchased() || !AdsUtils.purchaseEnabled) {
                if (!AdsUtils.purchaseEnabled) {
                    showPurchaseError();
                } else {
                    showPurchased();
                }
                return;
            } else {
                // Billing messages are turned on only when a store flow is about to start.
                setErrorMessagesEnabled(true);
                setSuccessMessagesEnabled(true);
            }

            // Kept disabled until an inventory or purchase callback calls showNotPurchased or
            // showPurchased, both of which enable it again.
            purchaseButton.setEnabled(false);

            // A false result means the store client could not start; showPurchaseError hides the
            // button and also turns off purchaseEnabled for later setups.
            if (!initGoogle()) {
                showPurchaseError();
            }
        } else if (FeatureFlags.isAmazonStore()) {
            if (isPurchased() || !AdsUtils.purchaseEnabled) {
                if (!AdsUtils.purchaseEnabled) {
                    showPurchaseError();
                } else {
                    showPurchased();
                }
                return;
            } else {
                setErrorMessagesEnabled(true);
                setSuccessMessagesEnabled(true);
            }

            purchaseButton.setEnabled(false);

            if (!initAmazon()) {
                showPurchaseError();
            }
        } else if (FeatureFlags.isHuaweiStore()) {
            // Same decision as the other stores, written without the else.
            if (isPurchased() || !AdsUtils.purchaseEnabled) {
                if (!AdsUtils.purchaseEnabled) {
                    showPurchaseError();
                } else {
                    showPurchased();
                }
                return;
            }

            setErrorMessagesEnabled(true);
            setSuccessMessagesEnabled(true);

            purchaseButton.setEnabled(false);

            if (!initHuawei()) {
                showPurchaseError();
            }
        }
    }

    /**
     *  show buy options dialog box
     */
    public void startPurchase(boolean bShow) {
        // Owned products open the purchase URL. In the free version, a false bShow or an empty SKU
        // shows only an info dialog; otherwise a confirmation dialog is shown and its Yes starts
        // the store prompt. Other versions go straight to the store prompt.
        final JpSfxSettingWnd_Base self = this;

        // With an empty purchase URL this branch does nothing.
        if (isPurchased()) {
            // go purchase page in website
            if (!TextUtils.isEmpty(getPurchaseUrl())) {
                Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getPurchaseUrl()));
                startActivity(webIntent);
            }
        } else {
            if (FeatureFlags.isFreeVersion()) {
                // The product title is the format argument of the info message.
                if (!bShow || TextUtils.isEmpty(getProductSku())) {
                    // free version
                    new AlertDialog.Builder(self)
                            .setTitle(getString(R.string.confirm))
                            .setMessage(String.format(getString(R.string.only_for_plus_version_message_inapp), getProductTitle()))
                            .setPositiveButton(getString(R.string.close), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // Canceled.
                                }
                            }).show();
                    return;
                }

                // purchase only in free version
                new AlertDialog.Builder(self)
                        .setTitle(getProductTitle())
                        .setMessage(getString(R.string.inapp_msg_purchase_warning_basic))
                        .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Runs only after the user confirms the warning dialog.
                                showPremiumPrompt(getProductSku(), getProductTitle());
                            }
                        })
                        .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled.
                            }
                        }).show();
            } else {
                // Non-free versions skip the confirmation dialog.
                showPremiumPrompt(getProductSku(), getProductTitle());
            }
        }
    }

    /**
     * event handler
     * refresh status
     */
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * From Lollipop on, sets the bar colors. On edge-to-edge devices it also pads the views with
     * the inset rectangles. Any exception is caught and ignored, so a failure partway leaves the
     * steps already done in place.
     */
    public void applySystemBarColors() {
        try {
            if(BuildUtils.isLollipopOrLater()) {
                // With a navigation bar present, that bar uses the background color; otherwise it
                // matches the status bar.
                if(DisplayUtils.hasNavigationBar(this)){
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.sfx_background));
                } else {
                    getWindow().setNavigationBarColor(getResources().getColor(R.color.sfx_status_bar));
                }
                getWindow().setStatusBarColor(getResources().getColor(R.color.sfx_status_bar));

                if(BuildUtils.supportsEdgeToEdge()){
                    Rect rtStatusBar = DisplayUtils.getSystemBarInsets(this);
                    Rect rtNavigation = DisplayUtils.getNavigationBarInsets(this);

                    WindowManager.LayoutParams winParams = getWindow().getAttributes();

                    WindowFlags.apply(winParams, 3);

                    View root_view = findViewById(R.id.sfx_background);
                    if(null != root_view) {
                        root_view.setBackgroundColor(getResources().getColor(R.color.sfx_status_bar));
                        // Fits-system-windows is turned off so the explicit padding below is the
                        // only inset handling.
                        root_view.setFitsSystemWindows(false);
                        // rtNavigation.left > 0 means the navigation bar is on the left. The root
                        // then leaves its left padding at 0 and pads top, right and bottom. For
                        // example, left=48 gives padding (0, top, right, bottom).
                        if(rtNavigation.left > 0){
                            root_view.setPadding(0, rtStatusBar.top, rtStatusBar.right, rtStatusBar.bottom);
                        } else {
                            root_view.setPadding(rtStatusBar.left, rtStatusBar.top, 0, rtStatusBar.bottom);
                        }
                    }

                    int nBrowserMode = getBrowserMode();
                    // Only browser mode 2 pads the inner layout, on the side the root left at
                    // zero.
                    if(nBrowserMode == 2){
                        View layout_view = findViewById(R.id.sfx_layout);
                        if(null != layout_view) {
                            if(rtNavigation.left > 0){
                                layout_view.setPadding(rtStatusBar.left, 0, 0, 0);
                            } else {
                                layout_view.setPadding(0, 0,  rtStatusBar.right, 0);
                            }
                        }
                    }
                }
            }
        } catch (Exception e){

        }
    }

    @Override
    public void onSetupChecked(boolean bSuccess) {
        // On failure the message is shown but the button is left as it is, usually still disabled
        // from setup.
        super.onSetupChecked(bSuccess);
        if (!bSuccess) {
            if (purchaseMessageView != null) {
                purchaseMessageView.setVisibility(View.VISIBLE);
                purchaseMessageView.setText(getResources().getString(
                        R.string.cant_purchase_plugin));
            }
        }
    }

    @Override
    public void onPurchaseCompleted(boolean bSuccess, String strSku) {
        super.onPurchaseCompleted(bSuccess, strSku);
        if (FeatureFlags.isDebugMode())
            Toast.makeText(this, "IAB: purchase finished: "+strSku, Toast.LENGTH_LONG).show();
        // A failed purchase leaves the button unchanged.
        if (bSuccess)
            showPurchased();
    }

    @Override
    public void onInventoryChecked(boolean bSuccess) {
        super.onInventoryChecked(bSuccess);
        // bSuccess is not checked; the state always comes from isPurchased.
        if (isPurchased())
            showPurchased();
        else
            showNotPurchased();
    }

    public void showNotPurchased() {
        // Re-enables the button that setup disabled, so a click reaches startPurchase.
        purchaseButton.setEnabled(true);
        purchaseButton.setText(getResources().getString(R.string.purchase));
        if (purchaseMessageView != null)
            purchaseMessageView.setText("Please buy Plugin");
    }

    public void showPurchaseError() {
        purchaseButton.setVisibility(View.GONE);
        if (purchaseMessageView != null) {
            purchaseMessageView.setVisibility(View.VISIBLE);
            purchaseMessageView.setText(getResources().getString(R.string.cant_purchase_plugin));
        }
        // This static flag is read by every setupPurchaseButton call, so later windows show the
        // error state at once.
        AdsUtils.purchaseEnabled = false;
    }
    public void showPurchased() {
        // Enabled so a click reaches the purchased branch of startPurchase.
        purchaseButton.setEnabled(true);
        purchaseButton.setBackgroundResource(R.drawable.shape_round_rect_purchase_background);
        purchaseButton.setText(getButtonLabel() + " " + getString(R.string.info_header_title));
        if (purchaseMessageView != null)
            purchaseMessageView.setText("Plugin purchased");
    }

    @Override
    public void onAmazonPurchaseFinished(String strRequestId, boolean bSuccess, int nError, boolean bSyncSuccess) {
        // Exceptions from the base handler are ignored so the button state below is still updated.
        try {
            super.onAmazonPurchaseFinished(strRequestId, bSuccess, nError, bSyncSuccess);
        } catch (Exception e) {

        }
        // A non-zero nError always shows not-purchased. With nError 0 and a null request id,
        // nothing changes. Otherwise a successful sync uses isPurchased and a failed sync uses
        // bSuccess.
        if(nError == 0) {
            if (strRequestId != null) {
                if (bSyncSuccess) {
                    if(isPurchased())
                        showPurchased();
                    else
                        showNotPurchased();
                } else {
                    if (bSuccess) {
                        showPurchased();
                    } else {
                        showNotPurchased();
                    }
                }
            }
        } else {
            showNotPurchased();
        }
    }

    @Override
    public void onAmazonQueryInventoryFinished(Map<String, Product> productList, int nError) {
        try {
            // As above, base errors are ignored so the UI refresh still runs.
            super.onAmazonQueryInventoryFinished(productList, nError);
        } catch (Exception e) {

        }

        if(isPurchased())
            showPurchased();
        else
            showNotPurchased();
    }

    @Override
    public void onAmazonUserChanged(String strSwicthedUser) {
        // Stays disabled until a later callback calls showPurchased or showNotPurchased.
        purchaseButton.setEnabled(false);
    }

    public abstract String getProductTitle();

    /**
     * Read both by setup and by the inventory callbacks to choose the button state.
     */
    public abstract boolean isPurchased();

    public abstract String getProductSku();

    /**
     * An empty string makes the purchased branch of startPurchase do nothing.
     */
    public abstract String getPurchaseUrl();

    public abstract String getButtonLabel();
}
