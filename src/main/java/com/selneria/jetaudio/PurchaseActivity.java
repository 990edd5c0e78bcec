/*
 * Runs the in-app purchase screen: a row for each purchasable unlocker or effect, plus a button to
 * check earlier purchases, all built on the billing flow inherited from JInAppBillingActivity.
 * onCreate binds the views, shows only the rows whose FeatureFlags report them available, and
 * starts Google, Amazon or Huawei billing depending on the store flag. A click either starts a
 * purchase (through startPluginPurchase, or through confirmAndPurchase) or queries the inventory.
 * The billing callbacks then call refreshAllPurchaseStates, which asks AdsUtils whether each row
 * is owned, then greys out and relabels the owned rows. The inherited state field gates both the
 * inventory query and the unlocker purchases.
 */
package com.selneria.jetaudio;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.amazon.device.iap.model.Product;
import com.amazon.inapp.AmazonListener;

import java.util.Map;

import unnamed.FeatureFlags;
import unnamed.Logger;
import unnamed.AdsUtils;
import unnamed.BuildUtils;
import unnamed.ThemeUtils;

/**
 * 인앱 결제 액티비티
 */
public class PurchaseActivity extends JInAppBillingActivity
        implements View.OnClickListener, AmazonListener {

    /**
     * Title bar text; onCreate gives it a dark background before Lollipop and shows a divider
     * under it on later versions.
     */
    public TextView titleView;
    /**
     * Clickable row containers. initViews assigns each one and sets this activity as its listener,
     * so every click goes to the single onClick switch.
     */
    public View plusButton;
    public View checkPrevButton;
    public View adUnlockerButton;
    public View uiUnlockerButton;
    public View soundUnlockerButton;
    public View widgetUnlockerButton;

    public View am3dButton;
    public View bgvButton;
    public View xtalButton;
    public View vis1Button;
    public View cloudButton;

    /**
     * Title and summary text of each row. They start disabled in initViews and are enabled or
     * disabled together with their row's button by the matching setXEnabled method.
     */
    public TextView adUnlockerTitle;
    public TextView adUnlockerSummary;
    public TextView uiUnlockerTitle;
    public TextView uiUnlockerSummary;
    public TextView soundUnlockerTitle;
    public TextView soundUnlockerSummary;
    public TextView widgetUnlockerTitle;
    public TextView widgetUnlockerSummary;
    public TextView checkPrevTitle;
    public TextView checkPrevSummary;

    public TextView am3dTitle;
    public TextView am3dSummary;
    public TextView bgvTitle;
    public TextView bgvSummary;
    public TextView xtalTitle;

    public TextView xtalSummary;
    public TextView vis1Title;
    public TextView vis1Summary;
    public TextView cloudTitle;
    public TextView cloudSummary;
    // Set when the user asked to check previous purchases, so the result is shown
    public boolean checkPrevRequested = false;

    @Override
    public void onClick(View v) {
        // Each branch is keyed by the clicked view's id. A purchase branch does nothing if
        // AdsUtils already reports the item as owned, so tapping an owned row never starts a
        // second purchase.
        switch (v.getId()) {
            case R.id.btnPurchasePlus:
                MediaUtils.launchPlusPurchase(this);
                break;
            case R.id.btnCheckPrevPurchase:
                // Clicks are ignored while the inherited state is -1 or 1; any other state lets
                // the inventory query run.
                if (state == -1 || state == 1) break;
                // The flag makes onInventoryChecked show the license dialog; inventory results
                // that arrive without this click only refresh the rows.
                checkPrevRequested = true;
                // Disabling the row prevents repeated queries while one is pending;
                // onInventoryChecked and onAmazonQueryInventoryFinished enable it again.
                setCheckPrevEnabled(false);
                queryInventory();
                break;
            case R.id.btnPurchaseAdUnlocker:
                // Unlockers go through startPluginPurchase, which checks the billing state but
                // shows no confirmation dialog.
                if (!AdsUtils.isAdUnlockerPurchased(this)) {
                    startPluginPurchase("adunlocker_plugin_v1_basic",
                            getString(R.string.adfree_plugin_title));
                }
                break;
            case R.id.btnPurchaseUIUnlocker:
                if (!AdsUtils.isUiUnlockerPurchased(this)) {
                    startPluginPurchase("ui_unlocker_plugin_v1_basic",
                            getString(R.string.ui_unlocker_plugin_title));
                }
                break;
            case R.id.btnPurchaseSoundUnlocker:
                if (!AdsUtils.isSoundUnlockerPurchased(this)) {
                    startPluginPurchase("sound_unlocker_plugin_v1_basic",
                            getString(R.string.sound_unlocker_plugin_title));
                }
                break;
            case R.id.btnPurchaseWidgetUnlocker:
                if (!AdsUtils.isWidgetUnlockerPurchased(this)) {
                    startPluginPurchase("widget_unlocker_plugin_v1_basic",
                            getString(R.string.widget_unlocker_plugin_title));
                }
                break;

            case R.id.btnPurchaseAM3D:
                // Effect and plugin items go through confirmAndPurchase, which may first ask the
                // user to confirm and then hands off to showPremiumPrompt.
                if (!AdsUtils.isAm3dPurchased()) {
                    confirmAndPurchase(AdsUtils.am3dSku,
                            getString(R.string.sfx_am3d_name));
                }
                break;

            case R.id.btnPurchaseBGV:
                if (!AdsUtils.isBgvPurchased()) {
                    confirmAndPurchase(AdsUtils.bgvSku,
                            getString(R.string.sfx_bgv_name));
                }
                break;
            case R.id.btnPurchaseXTAL:
                if (!AdsUtils.isXtalPurchased()) {
                    confirmAndPurchase(AdsUtils.xtalSku,
                            getString(R.string.sfx_xtal_name));
                }
                break;
            case R.id.btnPurchaseVis1:
                if (!AdsUtils.isVisualizationPurchased()) {
                    confirmAndPurchase(AdsUtils.visSku,
                            getString(R.string.visualization));
                }
                break;
            case R.id.btnPurchaseCloud:
                if (!AdsUtils.isCloudPurchased()) {
                    confirmAndPurchase(AdsUtils.cloudSku,
                            getString(R.string.cloud_plugin));
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView so that whatever theme it applies is in
        // place before the layout is inflated.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // A window feature must be requested before setContentView; requesting it afterwards makes
        // Android throw.
        supportRequestWindowFeature(1);
        setContentView(R.layout.purchase);
        // Must precede disableUnownedPlugins and every visibility change below, because those use
        // the fields that initViews assigns.
        initViews();
        // Uses the ownership that AdsUtils already knows at startup, so owned rows are greyed out
        // before any store query returns.
        disableUnownedPlugins();
        if (FeatureFlags.isFullVersion()) {
            findViewById(R.id.btnPurchasePlus).setVisibility(View.GONE);
        }
        // For each item, the row and its divider are set visible only when the flag reports the
        // item available; otherwise they keep the visibility the layout gives them.
        if (FeatureFlags.isAdUnlockerAvailable(this)) {
            findViewById(R.id.plugin_divider_ad_unlocker).setVisibility(View.VISIBLE);
            adUnlockerButton.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isUiUnlockerAvailable(this)) {
            findViewById(R.id.plugin_divider_ui_unlocker).setVisibility(View.VISIBLE);
            uiUnlockerButton.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isSoundUnlockerAvailable(this)) {
            findViewById(R.id.plugin_divider_sound_unlocker).setVisibility(View.VISIBLE);
            soundUnlockerButton.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isWidgetUnlockerAvailable(this)) {
            findViewById(R.id.plugin_divider_widget_unlocker).setVisibility(View.VISIBLE);
            widgetUnlockerButton.setVisibility(View.VISIBLE);
        }

        if (FeatureFlags.isAm3dAvailable()) {
            findViewById(R.id.plugin_divider_am3d).setVisibility(View.VISIBLE);
            am3dButton.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isBgvAvailable()) {
            findViewById(R.id.plugin_divider_bgv).setVisibility(View.VISIBLE);
            bgvButton.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isXtalAvailable()) {
            findViewById(R.id.plugin_divider_xtal).setVisibility(View.VISIBLE);
            xtalButton.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isVisualizationAvailable()) {
            findViewById(R.id.plugin_divider_vis_1).setVisibility(View.VISIBLE);
            vis1Button.setVisibility(View.VISIBLE);
        }
        if (FeatureFlags.isCloudAvailable()) {
            findViewById(R.id.plugin_divider_cloud).setVisibility(View.VISIBLE);
            cloudButton.setVisibility(View.VISIBLE);
        }

        // The Amazon build offers no button to check previous purchases, so that row and its
        // divider are removed from the layout.
        if (FeatureFlags.isAmazonStore()) {
            findViewById(R.id.plugin_divider_check_purchase).setVisibility(View.GONE);
            checkPrevButton.setVisibility(View.GONE);
        }

        // Exactly one store branch runs, chosen in the order Google, Amazon, Huawei. If no store
        // flag is set, no billing is started and the check-purchases row stays as initViews left
        // it.
        if (FeatureFlags.isGoogleStore()) {
            setErrorMessagesEnabled(true);
            setSuccessMessagesEnabled(true);

            // If billing setup fails, the check-purchases row stays disabled, because no inventory
            // query could succeed.
            if (!initGoogle()) {
                setCheckPrevEnabled(false);
            }
        } else if (FeatureFlags.isAmazonStore()) {
            checkPrevButton.setVisibility(View.GONE);
            findViewById(R.id.plugin_divider_check_purchase).setVisibility(View.GONE);

            setErrorMessagesEnabled(true);
            setSuccessMessagesEnabled(true);

            if (!initAmazon()) {
                setCheckPrevEnabled(false);
            }
        } else if (FeatureFlags.isHuaweiStore()) {
            setErrorMessagesEnabled(true);
            setSuccessMessagesEnabled(true);

            if (!initHuawei()) {
                setCheckPrevEnabled(false);
            }
        }

        if (!BuildUtils.isLollipopOrLater()) {
            // ARGB value with alpha 0xC0 (192 of 255), giving roughly 75% opaque black behind the
            // title.
            titleView.setBackgroundColor(0xC0000000);
        } else {
            findViewById(R.id.purchase_divider).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPurchaseCompleted(boolean result, String message) {
        // The parent handles the result first, including any message it shows, before this screen
        // updates its rows.
        super.onPurchaseCompleted(result, message);

        if (FeatureFlags.isDebugMode()) {
            Toast.makeText(this, "IAB: " + result + " : " + message, Toast.LENGTH_LONG).show();
        }

        // A failed purchase leaves the rows as they were; only a success makes the screen ask
        // AdsUtils for ownership again.
        if (result) {
            refreshAllPurchaseStates();
        }
    }

    @Override
    public void onInventoryChecked(boolean result) {
        super.onInventoryChecked(result);
        // Re-enabled whether the query succeeded or failed, which undoes the disabling done in
        // onClick.
        setCheckPrevEnabled(true);

        if (result) {
            refreshAllPurchaseStates();

            // The license dialog is built only after an explicit check click. Each line is added
            // only when an item is both available and owned. For example, if the ad unlocker and
            // AM3D are owned, the text is the success message, a blank line, the purchased label
            // with a colon, then "- " plus the ad-free title and "- " plus the AM3D name, one per
            // line. If nothing is owned, only the header with its colon remains.
            if (checkPrevRequested) {
                String fmtMsg = getString(R.string.iab_success_query_inventory) + "\n\n";
                fmtMsg += getString(R.string.purchased);
                fmtMsg += ":\n";

                if (FeatureFlags.isAdUnlockerAvailable(this) && AdsUtils.isAdUnlockerPurchased(this)) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.adfree_plugin_title);
                    fmtMsg += "\n";
                }

                if (FeatureFlags.isUiUnlockerAvailable(this) && AdsUtils.isUiUnlockerPurchased(this)) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.ui_unlocker_plugin_title);
                    fmtMsg += "\n";
                }

                if (FeatureFlags.isSoundUnlockerAvailable(this) && AdsUtils.isSoundUnlockerPurchased(this)) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.sound_unlocker_plugin_title);
                    fmtMsg += "\n";
                }

                if (FeatureFlags.isWidgetUnlockerAvailable(this) && AdsUtils.isWidgetUnlockerPurchased(this)) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.widget_unlocker_plugin_title);
                    fmtMsg += "\n";
                }

                if (FeatureFlags.isAm3dAvailable() && AdsUtils.isAm3dPurchased()) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.sfx_am3d_name);
                    fmtMsg += "\n";
                }

                if (FeatureFlags.isBgvAvailable() && AdsUtils.isBgvPurchased()) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.sfx_bgv_name);
                    fmtMsg += "\n";
                }

                if (FeatureFlags.isXtalAvailable() && AdsUtils.isXtalPurchased()) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.sfx_xtal_name);
                    fmtMsg += "\n";
                }

                if (FeatureFlags.isVisualizationAvailable() && AdsUtils.isVisualizationPurchased()) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.visualization);
                    fmtMsg += "\n";
                }

                if (FeatureFlags.isCloudAvailable() && AdsUtils.isCloudPurchased()) {
                    fmtMsg += "- ";
                    fmtMsg += getString(R.string.cloud_plugin);
                    fmtMsg += "\n";
                }

                showLicenseDialog(fmtMsg);
            }
        }
    }

    @Override
    public void onSetupChecked(boolean result) {
        super.onSetupChecked(result);
    }

    /**
     * Greys out each row whose item AdsUtils reports as already purchased and leaves the others
     * unchanged. It does not add the purchased label; the update methods add that.
     */
    public final void disableUnownedPlugins() {
        if (AdsUtils.isAdUnlockerPurchased(this)) {
            setAdUnlockerEnabled(false);
        }
        if (AdsUtils.isUiUnlockerPurchased(this)) {
            setUiUnlockerEnabled(false);
        }
        if (AdsUtils.isSoundUnlockerPurchased(this)) {
            setSoundUnlockerEnabled(false);
        }
        if (AdsUtils.isWidgetUnlockerPurchased(this)) {
            setWidgetUnlockerEnabled(false);
        }
        if (AdsUtils.isAm3dPurchased()) {
            setAm3dEnabled(false);
        }
        if (AdsUtils.isBgvPurchased()) {
            setBgvEnabled(false);
        }
        if (AdsUtils.isXtalPurchased()) {
            setXtalEnabled(false);
        }
        if (AdsUtils.isVisualizationPurchased()) {
            setVis1Enabled(false);
        }
        if (AdsUtils.isCloudPurchased()) {
            setCloudEnabled(false);
        }
    }

    /**
     * Binds every view field and wires up the click listener. It assumes the purchase layout
     * contains each id used here: apart from the close button, no result is null-checked, so a
     * missing id throws on the setOnClickListener or setEnabled call.
     */
    public final void initViews() {
        titleView = findViewById(R.id.purchase_title);

        setTitle(R.string.purchase);

        ImageButton closeBtn = (ImageButton) findViewById(R.id.close);

        // The close button is optional in the layout; when it is present, it just finishes the
        // activity.
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
        plusButton = findViewById(R.id.btnPurchasePlus);
        plusButton.setOnClickListener(this);
        adUnlockerButton = findViewById(R.id.btnPurchaseAdUnlocker);
        adUnlockerButton.setOnClickListener(this);
        uiUnlockerButton = findViewById(R.id.btnPurchaseUIUnlocker);
        uiUnlockerButton.setOnClickListener(this);
        soundUnlockerButton = findViewById(R.id.btnPurchaseSoundUnlocker);
        soundUnlockerButton.setOnClickListener(this);
        widgetUnlockerButton = findViewById(R.id.btnPurchaseWidgetUnlocker);
        widgetUnlockerButton.setOnClickListener(this);

        am3dButton = findViewById(R.id.btnPurchaseAM3D);
        am3dButton.setOnClickListener(this);
        bgvButton = findViewById(R.id.btnPurchaseBGV);
        bgvButton.setOnClickListener(this);
        xtalButton = findViewById(R.id.btnPurchaseXTAL);
        xtalButton.setOnClickListener(this);
        vis1Button = findViewById(R.id.btnPurchaseVis1);
        vis1Button.setOnClickListener(this);
        cloudButton = findViewById(R.id.btnPurchaseCloud);
        cloudButton.setOnClickListener(this);

        checkPrevButton = findViewById(R.id.btnCheckPrevPurchase);
        checkPrevButton.setOnClickListener(this);

        adUnlockerTitle = findViewById(R.id.purchaseAdUnlockerTitle);
        adUnlockerSummary = findViewById(R.id.purchaseAdUnlockerSummary);
        uiUnlockerTitle = findViewById(R.id.purchaseUIUnlockerTitle);
        uiUnlockerSummary = findViewById(R.id.purchaseUIUnlockerSummary);
        soundUnlockerTitle = findViewById(R.id.purchaseSoundUnlockerTitle);
        soundUnlockerSummary = findViewById(R.id.purchaseSoundUnlockerSummary);
        widgetUnlockerTitle = findViewById(R.id.purchaseWidgetUnlockerTitle);
        widgetUnlockerSummary = findViewById(R.id.purchaseWidgetUnlockerSummary);

        checkPrevTitle = findViewById(R.id.checkPrevPurchaseTitle);
        checkPrevSummary = findViewById(R.id.checkPrevPurchaseSummary);

        am3dTitle = findViewById(R.id.purchaseAM3DTitle);
        am3dSummary = findViewById(R.id.purchaseAM3DSummary);
        bgvTitle = findViewById(R.id.purchaseBGVTitle);
        bgvSummary = findViewById(R.id.purchaseBGVSummary);
        xtalTitle = findViewById(R.id.purchaseXTALTitle);
        xtalSummary = findViewById(R.id.purchaseXTALSummary);
        vis1Title = findViewById(R.id.purchaseVis1Title);
        vis1Summary = findViewById(R.id.purchaseVis1Summary);
        cloudTitle = findViewById(R.id.purchaseCloudTitle);
        cloudSummary = findViewById(R.id.purchaseCloudSummary);

        // Only the text views start disabled; the buttons keep the enabled state the layout gives
        // them until a setXEnabled call changes it.
        adUnlockerTitle.setEnabled(false);
        adUnlockerSummary.setEnabled(false);
        uiUnlockerTitle.setEnabled(false);
        uiUnlockerSummary.setEnabled(false);
        soundUnlockerTitle.setEnabled(false);
        soundUnlockerSummary.setEnabled(false);
        widgetUnlockerTitle.setEnabled(false);
        widgetUnlockerSummary.setEnabled(false);
        checkPrevTitle.setEnabled(false);
        checkPrevSummary.setEnabled(false);

        am3dTitle.setEnabled(false);
        am3dSummary.setEnabled(false);
        // Sets the effect and plugin summaries in code. An update method later replaces a summary
        // with the purchased label once AdsUtils reports the item owned.
        am3dSummary.setText(R.string.sfx_short_desc_am3d);
        bgvTitle.setEnabled(false);
        bgvSummary.setEnabled(false);
        bgvSummary.setText(R.string.sfx_short_desc_bgv);
        xtalTitle.setEnabled(false);
        xtalSummary.setEnabled(false);
        xtalSummary.setText(R.string.sfx_short_desc_xtal);
        vis1Title.setEnabled(false);
        vis1Summary.setEnabled(false);
        vis1Summary.setText(R.string.visualization_plugin_summary);
        cloudTitle.setEnabled(false);
        cloudSummary.setEnabled(false);
        cloudSummary.setText(R.string.cloud_plugin_summary);
    }

    /**
     * Each setXEnabled method returns without touching its views when its item is unavailable, so
     * hidden rows are never switched on. The title, summary and button always change together.
     */
    public final void setAdUnlockerEnabled(boolean isEnabled) {
        if (!FeatureFlags.isAdUnlockerAvailable(this)) return;
        adUnlockerTitle.setEnabled(isEnabled);
        adUnlockerSummary.setEnabled(isEnabled);
        adUnlockerButton.setEnabled(isEnabled);
    }

    public final void setUiUnlockerEnabled(boolean isEnabled) {
        if (!FeatureFlags.isUiUnlockerAvailable(this)) return;
        uiUnlockerTitle.setEnabled(isEnabled);
        uiUnlockerSummary.setEnabled(isEnabled);
        uiUnlockerButton.setEnabled(isEnabled);
    }

    public final void setSoundUnlockerEnabled(boolean isEnabled) {
        if (!FeatureFlags.isSoundUnlockerAvailable(this)) return;
        soundUnlockerTitle.setEnabled(isEnabled);
        soundUnlockerSummary.setEnabled(isEnabled);
        soundUnlockerButton.setEnabled(isEnabled);
    }

    public final void setWidgetUnlockerEnabled(boolean isEnabled) {
        if (!FeatureFlags.isWidgetUnlockerAvailable(this)) return;
        widgetUnlockerTitle.setEnabled(isEnabled);
        widgetUnlockerSummary.setEnabled(isEnabled);
        widgetUnlockerButton.setEnabled(isEnabled);
    }

    /**
     * Unlike the item toggles, this has no availability guard; it is also called on Amazon, where
     * the row is hidden.
     */
    public final void setCheckPrevEnabled(boolean isEnabled) {
        checkPrevTitle.setEnabled(isEnabled);
        checkPrevSummary.setEnabled(isEnabled);
        checkPrevButton.setEnabled(isEnabled);
    }

    public final void setAm3dEnabled(boolean isEnabled) {
        if (!FeatureFlags.isAm3dAvailable()) return;
        am3dTitle.setEnabled(isEnabled);
        am3dSummary.setEnabled(isEnabled);
        am3dButton.setEnabled(isEnabled);
    }

    public final void setBgvEnabled(boolean isEnabled) {
        if (!FeatureFlags.isBgvAvailable()) return;
        bgvTitle.setEnabled(isEnabled);
        bgvSummary.setEnabled(isEnabled);
        bgvButton.setEnabled(isEnabled);
    }

    public final void setXtalEnabled(boolean isEnabled) {
        if (!FeatureFlags.isXtalAvailable()) return;
        xtalTitle.setEnabled(isEnabled);
        xtalSummary.setEnabled(isEnabled);
        xtalButton.setEnabled(isEnabled);
    }

    public final void setVis1Enabled(boolean isEnabled) {
        if (!FeatureFlags.isVisualizationAvailable()) return;
        vis1Title.setEnabled(isEnabled);
        vis1Summary.setEnabled(isEnabled);
        vis1Button.setEnabled(isEnabled);
    }

    public final void setCloudEnabled(boolean isEnabled) {
        if (!FeatureFlags.isCloudAvailable()) return;
        cloudTitle.setEnabled(isEnabled);
        cloudSummary.setEnabled(isEnabled);
        cloudButton.setEnabled(isEnabled);
    }


    /**
     * When the purchase warning flag is on, a yes/no dialog titled with the product name comes
     * first: yes calls showPremiumPrompt with the same sku and name, and no just closes the
     * dialog. When the flag is off, showPremiumPrompt runs at once.
     */
    public final void confirmAndPurchase(final String sku, final String pName) {
        String msg;
        if (FeatureFlags.isPurchaseWarningEnabled(this)) {
            msg = getString(R.string.inapp_msg_purchase_warning_basic);
        } else {
            showPremiumPrompt(sku, pName);
            return;
        }

        new AlertDialog.Builder(this).setTitle(pName).setMessage(msg)
                .setPositiveButton(getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                showPremiumPrompt(sku, pName);
                            }
                        })
                .setNegativeButton(getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Canceled
                            }
                        }).show();
    }

    /**
     * Each updateXState method disables an owned row and replaces its summary with the purchased
     * label in parentheses, or re-enables a row that is not owned. For example, if the purchased
     * string reads "Purchased", the summary becomes "(Purchased)". Once replaced, the summary is
     * not restored when the row is enabled again.
     */
    public final void updateAm3dState() {
        if (AdsUtils.isAm3dPurchased()) {
            setAm3dEnabled(false);
            am3dSummary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setAm3dEnabled(true);
        }
    }

    public final void updateBgvState() {
        if (AdsUtils.isBgvPurchased()) {
            setBgvEnabled(false);
            bgvSummary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setBgvEnabled(true);
        }
    }

    public final void updateXtalState() {
        if (AdsUtils.isXtalPurchased()) {
            setXtalEnabled(false);
            xtalSummary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setXtalEnabled(true);
        }
    }

    public final void updateVis1State() {
        if (AdsUtils.isVisualizationPurchased()) {
            setVis1Enabled(false);
            vis1Summary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setVis1Enabled(true);
        }
    }

    public final void updateCloudState() {
        if (AdsUtils.isCloudPurchased()) {
            setCloudEnabled(false);
            cloudSummary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setCloudEnabled(true);
        }
    }

    public final void updateAdUnlockerState() {
        if (AdsUtils.isAdUnlockerPurchased(this)) {
            // Besides updating the row, an owned ad unlocker sends a changeVersion broadcast with
            // Flag and PluginPurchased both true. It is sent on every refresh that finds the
            // unlocker owned, not only right after the purchase.
            Intent i = new Intent("com.selneria.jetaudio.changeVersion");
            i.putExtra("Flag", true);
            i.putExtra("PluginPurchased", true);
            Logger.sendBroadcast(getBaseContext(), i);

            setAdUnlockerEnabled(false);
            adUnlockerSummary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setAdUnlockerEnabled(true);
        }
    }

    public final void updateUiUnlockerState() {
        if (AdsUtils.isUiUnlockerPurchased(this)) {
            setUiUnlockerEnabled(false);
            uiUnlockerSummary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setUiUnlockerEnabled(true);
        }
    }

    public final void updateSoundUnlockerState() {
        if (AdsUtils.isSoundUnlockerPurchased(this)) {
            setSoundUnlockerEnabled(false);
            soundUnlockerSummary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setSoundUnlockerEnabled(true);
        }
    }

    public final void updateWidgetUnlockerState() {
        if (AdsUtils.isWidgetUnlockerPurchased(this)) {
            setWidgetUnlockerEnabled(false);
            widgetUnlockerSummary.setText("(" + getString(R.string.purchased) + ")");
        } else {
            setWidgetUnlockerEnabled(true);
        }
    }

    /**
     * Common refresh point for purchase, inventory and Amazon callbacks. It updates only the rows
     * whose feature is available, unlockers first and then effects and plugins, and reads
     * ownership again from AdsUtils each time.
     */
    public final void refreshAllPurchaseStates() {
        if (FeatureFlags.isAdUnlockerAvailable(this)) {
            updateAdUnlockerState();
        }

        if (FeatureFlags.isUiUnlockerAvailable(this)) {
            updateUiUnlockerState();
        }

        if (FeatureFlags.isSoundUnlockerAvailable(this)) {
            updateSoundUnlockerState();
        }
        if (FeatureFlags.isWidgetUnlockerAvailable(this)) {
            updateWidgetUnlockerState();
        }

        if (FeatureFlags.isAm3dAvailable()) {
            updateAm3dState();
        }

        if (FeatureFlags.isBgvAvailable()) {
            updateBgvState();
        }

        if (FeatureFlags.isXtalAvailable()) {
            updateXtalState();
        }
        if (FeatureFlags.isVisualizationAvailable()) {
            updateVis1State();
        }
        if (FeatureFlags.isCloudAvailable()) {
            updateCloudState();
        }
    }

    // Amazon(아마존스토어)
    @Override
    public void onAmazonPurchaseFinished(String sub, boolean isPrime, int result, boolean isValidSub) {

        // Any exception from the parent's handling is swallowed, so the refresh below still runs.
        try {
            super.onAmazonPurchaseFinished(sub, isPrime, result, isValidSub);
        } catch (Exception ignored) {
        }

        // Refreshes only when result is 0 and sub is present; any other outcome leaves the rows
        // unchanged.
        if (result == 0 && sub != null) {
            refreshAllPurchaseStates();
        }
    }

    @Override
    public void onAmazonQueryInventoryFinished(Map<String, Product> products, int result) {

        // As with the purchase callback, a failure in the parent is ignored, so the
        // check-purchases row is still re-enabled.
        try {
            super.onAmazonQueryInventoryFinished(products, result);
        } catch (Exception ignored) {
        }

        // Re-enabled regardless of result, which undoes any disabling done before the query.
        setCheckPrevEnabled(true);

        if (result == 0) {
            refreshAllPurchaseStates();
        }
    }

    @Override
    public void onAmazonUserChanged(String userId) {
        // After a change of Amazon user, every available row is re-read from AdsUtils so that the
        // buttons match what it now reports.
        refreshAllPurchaseStates();
    }

    public final void startPluginPurchase(String sub, String pName) {
        // Purchases start only when the inherited state is 2, 5 or 6; in any other state the click
        // returns silently, with no message to the user.
        if (state != 2 && state != 5 && state != 6) {
            return;
        }

        purchase(sub);
    }
}
