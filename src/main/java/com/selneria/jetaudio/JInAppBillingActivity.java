/*
 * Runs in-app purchases against one of three stores (Google, Amazon or Huawei, picked by
 * FeatureFlags), with a legacy BillingHelper path beside them, and turns each purchase result into
 * per-product unlock flags in AdsUtils. Init, purchase and inventory methods all move the shared
 * state field through setState, which also registers or unregisters a back callback so back
 * gestures are swallowed while BUSY or PURCHASING. Google and Huawei results are moved onto the UI
 * thread with runOnUiThread, and Amazon results are posted through a Handler. All of them end in
 * onPurchaseResult, which maps a SKU to its flag. Inventory queries clear every flag on setup OK,
 * and restored purchases set flags per SKU. initAmazon and initGoogle must run before their
 * purchase and query methods, because they create handler, purchaseDataStorage and googleHelper.
 */
package com.selneria.jetaudio;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import androidx.appcompat.app.AppCompatActivity;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.RequestId;
import com.amazon.inapp.AmazonListener;
import com.amazon.inapp.helper.AppPurchasingObserver;
import com.amazon.inapp.helper.AppPurchasingObserverListener;

import java.util.Map;
import java.util.Set;

import unnamed.AdsUtils;
import unnamed.BillingHelper;
import unnamed.BillingResult;
import unnamed.BuildUtils;
import unnamed.FeatureFlags;
import unnamed.Inventory;
import unnamed.Logger;
import unnamed.Purchase;

public class JInAppBillingActivity
      extends Activity_Root
      implements AppPurchasingObserverListener, AmazonListener, BillingHelper.Listener
{
   
   /**
    * States are plain ints, and -1 means nothing has started yet. Only BUSY and PURCHASING turn
    * the back callback on (see updateBackHandling). isPurchasing tests PURCHASING alone, so
    * onBackPressed blocks back only during a purchase.
    */
   public final int STATE_NONE              = -1;
   public final int STATE_READY             = 0;
   public final int STATE_BUSY              = 1;
   public final int STATE_INVENTORY_READY   = 2;
   public final int STATE_SETUP_FAILED      = 3;
   public final int STATE_PURCHASING        = 4;
   public final int STATE_PURCHASE_FAILED   = 5;
   public final int STATE_PURCHASED         = 6;

   /**
    * In this class it is written only through setState, which keeps the back callback in step with
    * it. The anonymous back callback reads it at the moment back is invoked.
    */
   public int state = STATE_NONE;
   
   /**
    * Both flags start false, so no error or success dialog appears until a caller enables them.
    * State changes and unlock flags happen whatever these flags say.
    */
   public boolean showErrorMessages     = false;
   public boolean showSuccessMessages   = false;

   // Google setup:
   public InAppBillingManager googleHelper;

   // Amazon setup:
   public Handler handler;
   /**
    * Created in initAmazon. purchaseAmazon records each request id here, so initAmazon has to run
    * before any Amazon purchase.
    */
   public AppPurchasingObserver.PurchaseDataStorage purchaseDataStorage;


   /**
    * Back callback that swallows back gestures while a billing operation is running.
    */
   public OnBackInvokedCallback backCallback = null;

   /**
    * publicKey is declared below but has no initializer, so field initialization does not
    * overwrite the value assigned here.
    */
   public JInAppBillingActivity()
   {
      this.publicKey = "YOUR_LICENSE_PUBLIC_KEY";
   }

    public String publicKey;

    /**
     * Builds a one-button alert whose close button has an empty handler, so the dialog's default
     * dismissal closes it. Any exception while building or showing is swallowed and no dialog
     * appears, so a late billing callback cannot throw from here.
     */
    public void showDialog(String title, String content) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);
            builder.setMessage(content);

            // Add the close button:
            String strYes = getString(R.string.close);
            builder.setPositiveButton(strYes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dlg, int which) {
                }
            });

            AlertDialog dialog = builder.create();
            dialog.show();
        } catch (Exception e) {
            return;
        }
    }

   /**
    * Every state change goes through here so the back callback follows the state: entering BUSY or
    * PURCHASING registers it, and any other state unregisters it.
    */
   public final void setState(int s)
   {
      state = s;
      updateBackHandling(s);
   }

   /**
    * The Amazon observer callbacks reach this class through the listener methods below. These post
    * helpers hop onto the Handler made in initAmazon, which is bound to the looper of the thread
    * that created it, before the onAmazon handlers touch state and dialogs. handler is null until
    * initAmazon has run.
    */
   public final void postPurchaseResult(final String sku, final boolean success, final int responseCode, final boolean purchaseUpdates)
   {
      handler.post(new Runnable() {
         @Override
         public void run()
         {
            onAmazonPurchaseFinished(sku, success, responseCode, purchaseUpdates);
         }
      });
   }

   /**
    * Carries the product map and a result code (0 on success) to onAmazonQueryInventoryFinished on
    * the handler thread.
    */
   public final void postInventoryResult(final Map<String, Product> products, final int responseCode)
   {
      handler.post(new Runnable() {
         @Override
         public void run()
         {
            onAmazonQueryInventoryFinished(products, responseCode);
         }
      });
   }

   /**
    * Forwards the user id, which may be null, to the onAmazonUserChanged hook on the handler
    * thread.
    */
   public final void postUserChanged(final String userId)
   {
      handler.post(new Runnable() {
         @Override
         public void run()
         {
            onAmazonUserChanged(userId);
         }
      });
   }

   /**
    * BUSY does not count here, so setup and inventory queries do not block onBackPressed. On
    * platforms that use the registered back callback, back is still swallowed while BUSY.
    */
   public boolean isPurchasing()
   {
      return (state == STATE_PURCHASING);
   }

   /**
    * Called from onActivityResult for the Huawei purchase flow. The pending flag is cleared before
    * any validation, so even a null result leaves no purchase marked pending. A non-null Intent
    * goes to BillingStub, which reports through MyHuaweiListener.
    */
   public final void handleHuaweiResult(Intent data)
   {
      try {
         MediaUtils.setPurchasePending(this, false);
 
         // Validate:
         if (data == null) {
            Logger.info("IAB", "HUAWEI: Purchase failed: null data returned");
            
            // Failed purchase:
            setState(STATE_PURCHASE_FAILED);
            if (showErrorMessages) {
               // Show purchase failed dialog:
               showErrorDialog(getString(R.string.iab_error_purchase), "");
            }
            return;
         }

         BillingStub.handleActivityResult(this, data, new MyHuaweiListener());
      } catch (Exception e) {
         // An exception while handling the result marks the purchase failed but shows no dialog,
         // unlike the null-data case above.
         setState(STATE_PURCHASE_FAILED);
         Logger.error("IAB", "HUAWEI: payment ERROR: " + e.toString());
      }
   }

   /**
    * Maps a SKU to its unlock flag by testing each known SKU in turn. The blocks are independent
    * ifs, so a SKU that matches none changes nothing, and sku must not be null because equals is
    * called on it. isPurchased is written into the flag either way, so a restore that reports
    * false takes the unlock away. The dialog shows only when isPurchased and displayMessages are
    * both true. It formats the product's display name into iab_success_purchase.
    */
   public final void onPurchaseResult(String sku, boolean isPurchased, boolean displayMessages)
   {
      // Check for BGV purchase:
      if (sku.equals(AdsUtils.bgvSku)) {
         Logger.info("IAB", "IAB: Purchased Bongiovi DPS.");
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.sfx_bgv_name_short));
            showLicenseDialog(message);
         }
         
         // Update purchased state:
         AdsUtils.setBgvPurchased(this, isPurchased);
      }

      // Check for XTAL purchase:
      if (sku.equals(AdsUtils.xtalSku)) {
         Logger.info("IAB", "IAB: Purchased XTAL.");
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.sfx_xtal_name));
            showLicenseDialog(message);
         }
         
         // Update purchased state:
         AdsUtils.setXtalPurchased(this, isPurchased);
      }

      // Check for AM3D purchase:
      if (sku.equals(AdsUtils.am3dSku)) {
         Logger.info("IAB", "IAB: Purchased AM3D.");
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.sfx_am3d_name));
            showLicenseDialog(message);
         }
         
         // Update purchased state:
         AdsUtils.setAm3dPurchased(this, isPurchased);
      }

      // Check for MAXX purchase:
      if (sku.equals(AdsUtils.maxxSku)) {
         Logger.info("IAB", "IAB: Purchased MAXX.");
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.sfx_maxx_name));
            showLicenseDialog(message);
         }
         
         // Update purchased state:
         AdsUtils.setMaxxPurchased(this, isPurchased);
      }

      // Check for VIS1 purchase:
      if (sku.equals(AdsUtils.visSku)) {
         Logger.info("IAB", "IAB: Purchased VIS1.");
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.visualization));
            showLicenseDialog(message);
         }
         
         // Update purchased state:
         AdsUtils.setVisualizationPurchased(this, isPurchased);
      }
      
      // Check for CLOUD purchase:
      if (sku.equals(AdsUtils.cloudSku)) {
         Logger.info("IAB", "IAB: Purchased CLOUD.");
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.cloud_plugin));
            showLicenseDialog(message);
         }
         
         // Update purchased state:
         AdsUtils.setCloudPurchased(this, isPurchased);
      }

      // Check for PREMIUM purchase:
      if (sku.equals(AdsUtils.premiumSku)) {
         Logger.info("IAB", "IAB: Purchased PREMIUM.");
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.premium_plugin_bundle));
            showLicenseDialog(message);
         }
         
         // Update purchased state:
         AdsUtils.setPremiumPurchased(this, isPurchased);
      }

      // Check for ADUNLOCKER purchase:
      if (sku.equals("adunlocker_plugin_v1_basic")) {
         // This unlocker and the next three are matched by literal SKU strings rather than
         // AdsUtils constants. Renaming one of these products therefore means changing the string
         // here as well.
         Logger.info("IAB", "IAB: Purchased AdUnlocker.");
         
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.adfree_plugin_title));
            showLicenseDialog(message);
         }

         // Update purchased state:
         AdsUtils.setAdUnlockerPurchased(this, isPurchased);
      }

      // Check for UIUNLOCKER purchase:
      if (sku.equals("ui_unlocker_plugin_v1_basic")) {
         Logger.info("IAB", "IAB: Purchased UIUnlocker.");
         
         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.ui_unlocker_plugin_title));
            showLicenseDialog(message);
         }

         // Update purchased state:
         AdsUtils.setUiUnlockerPurchased(this, isPurchased);
      }

      // Check for SoundUnlocker purchase:
      if (sku.equals("sound_unlocker_plugin_v1_basic")) {
         Logger.info("IAB", "IAB: Purchased SoundUnlocker.");

         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.sound_unlocker_plugin_title));
            showLicenseDialog(message);
         }

         // Update purchased state:
         AdsUtils.setSoundUnlockerPurchased(this, isPurchased);
      }

      // Check for WidgetUnlocker purchase:
      if (sku.equals("widget_unlocker_plugin_v1_basic")) {
         Logger.info("IAB", "IAB: Purchased WidgetUnlocker.");

         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.widget_unlocker_plugin_title));
            showLicenseDialog(message);
         }

         // Update purchased state:
         AdsUtils.setWidgetUnlockerPurchased(this, isPurchased);
      }

      // Check for Pebble Plugin purchase:
      if (sku.equals(AdsUtils.pebbleSku)) {
         // The last of the twelve SKU checks. A new product needs a block here and a matching line
         // in clearUnlocks.
         Logger.info("IAB", "IAB: Purchased PebbleUnlocker.");

         if (isPurchased && displayMessages) {
            // Show success dialog:
            String message = String.format(getString(R.string.iab_success_purchase), getString(R.string.pebble_unlocker_plugin_title));
            showLicenseDialog(message);
         }

         // Update purchased state:
         AdsUtils.setPebbleUnlockerPurchased(this, isPurchased);
      }
   }
   
   /**
    * Hook for subclasses. It runs after onPurchaseResult on Google and Huawei purchases and
    * restores, and success is true in every call made from this class. The Amazon path,
    * onAmazonPurchaseFinished, does not call it.
    */
   public void onPurchaseCompleted(boolean success, String sku)
   {
      // Override and add code here:
   }

   /**
    * Hook called with true when a Google or Huawei inventory reports ready, and with false when
    * its setup fails. Amazon inventory results never call it.
    */
   public void onInventoryChecked(final boolean success)
   {
   }

   /**
    * Hook called from the Google and Huawei setup callbacks. initAmazon does not call it.
    */
   public void onSetupChecked(final boolean success)
   {
   }

   /* The legacy billing helper (in-app billing v3) that older screens start with initBilling. */
   public BillingHelper billingHelper;
   /**
    * Nothing in this class assigns these three listeners. initBilling passes whatever is stored in
    * setupFinishedListener, or null if nothing was stored. The class itself implements
    * BillingHelper.Listener, so it can be stored here.
    */
   public BillingHelper.Listener setupFinishedListener;
   public BillingHelper.Listener inventoryListener;
   public BillingHelper.Listener purchaseFinishedListener;

   /**
    * Starts the legacy helper's setup, which answers setupFinishedListener later. Returns whether
    * the setup was started.
    */
   public boolean initBilling(Context context)
   {
      // Goes BUSY before setup starts, so back stays held until a setup answer moves the state on.
      // The method returns true at once without waiting for that answer.
      setState(STATE_BUSY);
      billingHelper = new BillingHelper(context);
      billingHelper.startSetup(setupFinishedListener);
      return true;
   }

   /**
    * BillingHelper.Listener callbacks. Each one turns result.isFailure() into a final state. A
    * failed inventory reuses SETUP_FAILED, and the Inventory and Purchase arguments are not read.
    */
   public void onSetupFinished(BillingResult result)
   {
      setState(result.isFailure() ? STATE_SETUP_FAILED : STATE_READY);
   }

   public void onInventoryQueried(BillingResult result, Inventory inventory)
   {
      setState(result.isFailure() ? STATE_SETUP_FAILED : STATE_INVENTORY_READY);
   }

   public void onPurchaseFinished(BillingResult result, Purchase purchase)
   {
      setState(result.isFailure() ? STATE_PURCHASE_FAILED : STATE_PURCHASED);
   }

   /**
    * The new state is passed in explicitly. Only BUSY and PURCHASING enable the callback; every
    * other value, STATE_NONE included, disables it.
    */
   public void updateBackHandling(int state)
   {
      switch (state) {
         case STATE_BUSY:
         case STATE_PURCHASING:
            registerBackCallback(true);
            return;

         default:
            registerBackCallback(false);
            return;
      }
   }

   /**
    * Sets all twelve unlock flags to false. The Google and Huawei inventory queries call this from
    * onSetupOk, and onPurchaseRestored sets single flags again through onPurchaseResult.
    */
   public final void clearUnlocks(Context context)
   {
      AdsUtils.setBgvPurchased(context, false);
      AdsUtils.setXtalPurchased(context, false);
      AdsUtils.setAm3dPurchased(context, false);
      AdsUtils.setMaxxPurchased(context, false);
      AdsUtils.setVisualizationPurchased(context, false);
      AdsUtils.setCloudPurchased(context, false);
      AdsUtils.setPremiumPurchased(context, false);
      AdsUtils.setAdUnlockerPurchased(context, false);
      AdsUtils.setUiUnlockerPurchased(context, false);
      AdsUtils.setSoundUnlockerPurchased(context, false);
      AdsUtils.setWidgetUnlockerPurchased(context, false);
      AdsUtils.setPebbleUnlockerPurchased(context, false);
   }

   /**
    * OnBackInvokedDispatcher exists only from Android 13 (API 33), so on older platforms
    * onBackPressed alone does the blocking. The callback is created once and reused, so unregister
    * removes the same instance that was registered. Dispatcher exceptions are ignored.
    */
   public final void registerBackCallback(boolean enabled)
   {
      if (BuildUtils.isAtLeastT()) {
         try {
            if(backCallback == null) {
               backCallback = new OnBackInvokedCallback() {
                  @Override
                  public void onBackInvoked() {
                     // While registered, the callback consumes back in every state without acting.
                     // The log line fires only for PURCHASING and BUSY, the two states in which it
                     // is normally registered.
                     switch(state) {
                        case STATE_PURCHASING:
                        case STATE_BUSY:
                           Logger.log("XXX: onBackInvoked: Download IAP: working: do nothing");
                           return;
                     }
                  }
               };
            }

            if(enabled) {
               getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backCallback);
            } else {
               getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backCallback);
            }
         } catch(Exception ignored) {}
      }
   }
   
   /**
    * For title "Purchase failed" and content "code 7", the body reads "Purchase failed", a blank
    * line, then "-> code 7". Null or empty content leaves only the title text. The dialog's own
    * title is always purchase_and_unlock_title.
    */
   public void showErrorDialog(String title, String content)
   {
      String message = title;
      
      // Add inner content if needed:
      if (!TextUtils.isEmpty(content)) {
         message += "\n\n" + "-> " + content;
      }

      // Show error alert dialog:
      String alertTitle = getString(R.string.purchase_and_unlock_title);
      showDialog(alertTitle, message);
   }

   public void setErrorMessagesEnabled(boolean enabled)
   {
      showErrorMessages = enabled;
   }
   
   public void setSuccessMessagesEnabled(boolean enabled)
   {
      showSuccessMessages = enabled;
   }

   /**
    * Success messages from onPurchaseResult come here, under the license_title heading.
    */
   public void showLicenseDialog(String content)
   {
      // Show success dialog:
      String title = getString(R.string.license_title);
      showDialog(title, content);
   }
   
   /**
    * Gets the final Google purchase outcome; it is passed to launchPurchase. Each callback runs on
    * the UI thread and clears the pending flag that BillingListener.onSuccess set. A purchase and
    * a restore are handled the same way, and both show the success dialog when enabled.
    */
   private class MyPurchaseListener implements PurchaseListener
   {
      public MyPurchaseListener() {}
      
      public void onPurchased(final String sku)
      {
         runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
               setState(STATE_PURCHASED);
               MediaUtils.setPurchasePending(JInAppBillingActivity.this, false);
               onPurchaseResult(sku, true, showSuccessMessages);
               onPurchaseCompleted(true, sku);
            }
         });
      }

      public void onPurchaseError(final String errorMsg, final String errorLog)
      {
         runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
               setState(STATE_PURCHASE_FAILED);
               MediaUtils.setPurchasePending(JInAppBillingActivity.this, false);

               // Uses the generic iab_error_purchase text when the store gives no message, so the
               // dialog never has an empty headline.
               String message = errorMsg;
               if (TextUtils.isEmpty(message)) {
                  message = getString(R.string.iab_error_purchase);
               }
               
               if (showErrorMessages) {
                  // Show purchase failed dialog:
                  showErrorDialog(message, errorLog);
               }
            }
         });
      }

      public void onPurchaseRestoredItem(final String sku)
      {
         runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
               setState(STATE_PURCHASED);
               MediaUtils.setPurchasePending(JInAppBillingActivity.this, false);
               onPurchaseResult(sku, true, showSuccessMessages);
               onPurchaseCompleted(true, sku);
            }
         });
      }

      /**
       * A user cancel is recorded as PURCHASE_FAILED and shows no dialog.
       */
      public void onCancel()
      {
         runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
               setState(STATE_PURCHASE_FAILED);
               MediaUtils.setPurchasePending(JInAppBillingActivity.this, false);
            }
         });
      }
   }

   /**
    * Gives the same outcomes as MyPurchaseListener but never touches the pending flag, which
    * handleHuaweiResult has already cleared. The error message is passed on as it is, with no
    * fallback text.
    */
   private class MyHuaweiListener implements PurchaseListener
   {
      public MyHuaweiListener() {
      }

      public void onPurchased(final String sku)
      {
         runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
               setState(STATE_PURCHASED);
               onPurchaseResult(sku, true, showSuccessMessages);
               onPurchaseCompleted(true, sku);
            }
         });
      }

      public void onPurchaseError(final String errorMsg, final String errorLog)
      {
         runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
               setState(STATE_PURCHASE_FAILED);

               if (showErrorMessages) {
                  // Show purchase failed dialog:
                  showErrorDialog(errorMsg, errorLog);
               }
            }
         });
      }

      public void onPurchaseRestoredItem(final String sku)
      {
         runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
               setState(STATE_PURCHASED);
               onPurchaseResult(sku, true, showSuccessMessages);
               onPurchaseCompleted(true, sku);
            }
         });
      }

      public void onCancel()
      {
         // Unlike the other callbacks, this one is not posted to the UI thread, so setState runs
         // on the caller's thread.
         setState(STATE_PURCHASE_FAILED);
      }
   }
   
   /**
    * When a toast view exists, the android.R.id.message TextView inside it is recoloured before
    * the toast shows. When there is no view, the toast is shown unstyled.
    */
   public void showToast(String message)
   {
      Toast toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
      // From Android 11 on (target SDK 30 and later) a text toast has no view to colour.
      if (toast.getView() == null) {
         toast.show();
         return;
      }
      TextView view = toast.getView().findViewById(android.R.id.message);
      view.setTextColor(0xFFFFFFC0);
      toast.show();
   }

   /**
    * Must run before any Amazon purchase, because it creates handler on the calling thread and
    * creates purchaseDataStorage. Product data and user data are requested at once; their answers
    * come through the observer and end in onAmazonQueryInventoryFinished and the
    * onGetUserIdResponse methods. State stays BUSY until the inventory answer moves it to
    * INVENTORY_READY or SETUP_FAILED.
    */
   public boolean initAmazon()
   {
      // Setup Amazon IAP:
      boolean success = false;
      try {
         // Init handler for messages:
         handler = new Handler();
         purchaseDataStorage = new AppPurchasingObserver.PurchaseDataStorage(this);
         final AppPurchasingObserver appPurchasingObserver = new AppPurchasingObserver(purchaseDataStorage);
         appPurchasingObserver.setListener(this);
         PurchasingService.registerListener(this, appPurchasingObserver);
         PurchasingService.getProductData(AdsUtils.availableSkus);
         PurchasingService.getUserData();

         // Setup completed:
         setState(STATE_BUSY);
         success = true;
      } catch (Exception e) {
         // Failed billing service:
         setState(STATE_SETUP_FAILED);
      }
      
      // The state is already SETUP_FAILED from the catch. The dialog formats the store name into
      // iab_error_setup2.
      if (!success) {
         if (showErrorMessages) {
            // Show setup failed dialog:
            String errorMsg = String.format(getString(R.string.iab_error_setup2), "Amazon");
            showErrorDialog(errorMsg, "");
         }
      }
      return success;
   }
   
   /**
    * Creates the manager once and reuses it on later calls. The return value is connect()'s own
    * result, and the outcome arrives later through SetupListener. A successful setup moves to
    * READY and then goes straight into queryGoogleInventory, which sets BUSY again. Any exception
    * returns false without changing state.
    */
   public boolean initGoogle()
   {
      // Setup Google in-app billing service:
      try {
         if (googleHelper == null) {
            googleHelper = new InAppBillingManager();
         }
         
         return googleHelper.connect(this, new SetupListener() {
            @Override
            public void onSetupFailed()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     // Failed billing service:
                     setState(STATE_SETUP_FAILED);
                     Logger.error("IAB", "GOOGLE: setup FAILED");
                     onSetupChecked(false);
                  }
               });
            }

            // A setup-time error only shows a dialog and leaves the state as it is.
            @Override
            public void onPurchaseError(String errorMsg, String errorLog)
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     if (showErrorMessages) {
                        // Show purchase failed dialog:
                        showErrorDialog(errorMsg, errorLog);
                     }
                  }
               });
            }

            @Override
            public void onSetupOk()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     setState(STATE_READY);
                     Logger.info("IAB", "GOOGLE: setup OK. Querying inventory.");
                     onSetupChecked(true);

                     // Setup completed:
                     Logger.info("IAB", "GOOGLE: setup finished.");
                     
                     queryGoogleInventory();
                  }
               });
            }
         });
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * Works like initGoogle, but through the static BillingStub instead of a held helper; onDestroy
    * disposes only the Google helper. A successful setup goes straight into queryHuaweiInventory.
    */
   public boolean initHuawei()
   {
      // Setup Huawei in-app billing service:
      try {
         return (BillingStub.initBilling(this, new SetupListener() {
            @Override
            public void onSetupFailed()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     // Failed billing service:
                     setState(STATE_SETUP_FAILED);
                     onSetupChecked(false);
                  }
               });
            }

            @Override
            public void onPurchaseError(String errorMsg, String errorLog)
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     if (showErrorMessages) {
                        // Show purchase failed dialog:
                        showErrorDialog(errorMsg, errorLog);
                     }
                  }
               });
            }

            @Override
            public void onSetupOk()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     setState(STATE_READY);
                     Logger.info("IAB", "HUAWEI: setup OK. Querying inventory.");
                     onSetupChecked(true);

                     queryHuaweiInventory();
                  }
               });
            }
         }));
      } catch (Exception e) {
         return false;
      }
   }

   /**
    * The store is chosen by FeatureFlags in the order Google, Amazon, Huawei, so the first true
    * flag wins. With no flag set it returns false and leaves the state alone. The result only
    * tells whether a flow was started, not whether the item was bought.
    */
   public boolean purchase(String sku)
   {
      if(FeatureFlags.isGoogleStore()) {
         return purchaseGoogle(sku);
      } else if(FeatureFlags.isAmazonStore()) {
         return purchaseAmazon(sku);
      } else if(FeatureFlags.isHuaweiStore()) {
         return purchaseHuawei(sku);
      }

      // No store support
      return false;
   }

   /**
    * A null RequestId means no request was made, and the state stays as it was. Otherwise the
    * request id is recorded before the state turns PURCHASING. The pending flag then stays set
    * until onAmazonPurchaseFinished clears it.
    */
   public boolean purchaseAmazon(String sku)
   {
      final RequestId purchaseRequestId = PurchasingService.purchase(sku);
      if(purchaseRequestId == null) {
         return false;
      }

      purchaseDataStorage.newPurchaseData(purchaseRequestId.toString());
      setState(STATE_PURCHASING);
      MediaUtils.setPurchasePending(this, true);
      return true;
   }
   
   /**
    * Returns false without a state change if initGoogle has not created the helper. The state goes
    * PURCHASING before launch so back is blocked during the flow. BillingListener reports the
    * launch: onSuccess sets the pending flag, and onFailure clears it and marks failure.
    * MyPurchaseListener reports the final outcome.
    */
   public boolean purchaseGoogle(String skuId)
   {
      try {
         // Check for helper:
         if (googleHelper == null) {
            return false;
         }
         
         // Launch purchase flow:
         setState(STATE_PURCHASING);
         boolean success = googleHelper.launchPurchase(skuId, this, new BillingListener() {

            @Override
            public void onSuccess() {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     MediaUtils.setPurchasePending(JInAppBillingActivity.this, true);
                  }
               });
            }

            // onError only shows a dialog. Failure state comes from onFailure or from a false
            // launch result.
            @Override
            public void onError(String errorMsg, String errorLog)
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     if (showErrorMessages) {
                        // Show purchase failed dialog:
                        showErrorDialog(errorMsg, errorLog);
                     }
                  }
               });
            }

            @Override
            public void onFailure()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     setState(STATE_PURCHASE_FAILED);
                     MediaUtils.setPurchasePending(JInAppBillingActivity.this, false);
                  }
               });
            }

         }, new MyPurchaseListener());
         
         // A refused launch marks failure here without touching the pending flag. The catch path
         // below also clears that flag.
         if (!success) {
            setState(STATE_PURCHASE_FAILED);
         }
         return success;
      } catch (Exception e) {
         setState(STATE_PURCHASE_FAILED);
         MediaUtils.setPurchasePending(this, false);
         return false;
      }
   }

   /**
    * Uses the same launch pattern as purchaseGoogle, but passes no purchase listener: the final
    * result comes back through onActivityResult and handleHuaweiResult. There is no null check
    * because BillingStub is called statically.
    */
   public boolean purchaseHuawei(String skuId)
   {
      try {
         // Launch purchase flow:
         setState(STATE_PURCHASING);
         boolean success = BillingStub.startPurchase(skuId, this, new BillingListener() {

            @Override
            public void onSuccess() {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     MediaUtils.setPurchasePending(JInAppBillingActivity.this, true);
                  }
               });
            }

            @Override
            public void onError(String errorMsg, String errorLog)
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     if (showErrorMessages) {
                        // Show purchase failed dialog:
                        showErrorDialog(errorMsg, errorLog);
                     }
                  }
               });
            }

            @Override
            public void onFailure()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     setState(STATE_PURCHASE_FAILED);
                     MediaUtils.setPurchasePending(JInAppBillingActivity.this, false);
                  }
               });
            }

         });

         if (!success) {
            setState(STATE_PURCHASE_FAILED);
         }
         return success;
      } catch (Exception e) {
         setState(STATE_PURCHASE_FAILED);
         MediaUtils.setPurchasePending(this, false);
         return false;
      }
   }

   /**
    * When the prompt feature is on and the user is on the basic tier, it offers the premium bundle
    * first. The positive button buys premiumSku directly. The neutral button, labelled with
    * skuPrice (for example inapp_msg_premium_no formatted with "$1.99"), opens
    * PremiumPromptListener's confirmation for the single skuId. Otherwise skuId is bought at once.
    * Exceptions are swallowed, so nothing is bought and no error shows.
    */
   public void showPremiumPrompt(String skuId, String skuPrice)
   {
      try {
         if (FeatureFlags.isPremiumPromptEnabled() && AdsUtils.isBasicTier(this)) {
            String negMsg = String.format(getString(R.string.inapp_msg_premium_no), skuPrice);
            new AlertDialog.Builder(this)
                  .setTitle(getString(R.string.premium_plugin_bundle))
                  .setMessage(getString(R.string.inapp_msg_premium_ask))
                  .setPositiveButton(getString(R.string.inapp_msg_premium_check), new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which)
                     {
                        // Buy premium plugins bundle:
                        purchase(AdsUtils.premiumSku);
                     }
                  })
                  .setNeutralButton(negMsg, new PremiumPromptListener(this, skuId))
                  .show();
         } else {
            purchase(skuId);
         }
      } catch (Exception e) {
      }
   }

   /**
    * For Amazon it returns false and starts nothing. Amazon product data is requested in
    * initAmazon, and purchase updates when the user changes.
    */
   public boolean queryInventory()
   {
      if(FeatureFlags.isGoogleStore()) {
         return queryGoogleInventory();
      } else if(FeatureFlags.isAmazonStore()) {
         return false;
      } else if(FeatureFlags.isHuaweiStore()) {
         return queryHuaweiInventory();
      }

      // No store support
      return false;
   }

   /**
    * Goes BUSY, then relies on the InventoryListener. onSetupOk moves to INVENTORY_READY and
    * clears every unlock. Each onPurchaseRestored writes one SKU's flag with dialogs off.
    * onInventoryReady only calls the hook and leaves the state as it is. onSetupFailed ends in
    * SETUP_FAILED.
    */
   public boolean queryGoogleInventory()
   {
      try {
         if (googleHelper == null) {
            return false;
         }
         
         // Query inventory:
         setState(STATE_BUSY);
         boolean success = googleHelper.queryInventory(this, new InventoryListener() {
            @Override
            public void onInventoryReady()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     onInventoryChecked(true);
                  }
               });
            }

            @Override
            public void onSetupFailed()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     // Failed billing service:
                     setState(STATE_SETUP_FAILED);
                     onInventoryChecked(false);
                  }
               });
            }

            @Override
            public void onSetupOk()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     // Inventory ready:
                     setState(STATE_INVENTORY_READY);
                     clearUnlocks(JInAppBillingActivity.this);
                  }
               });
            }

            @Override
            public void onPurchaseRestored(String skuId, boolean isPurchased)
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     // Try to restore and set the purchase result:
                     onPurchaseResult(skuId, isPurchased, false);
                  }
               });
            }
         });
         
         // A refused query is reported as SETUP_FAILED, the same state used for setup errors.
         if (!success) {
            setState(STATE_SETUP_FAILED);
         }
         return success;
      } catch (Exception e) {
         setState(STATE_SETUP_FAILED);
         return false;
      }
   }

   /**
    * Follows the same flow as queryGoogleInventory over BillingStub, without the helper null
    * check.
    */
   public boolean queryHuaweiInventory()
   {
      try {
         // Query inventory:
         setState(STATE_BUSY);
         boolean success = BillingStub.queryInventory(this, new InventoryListener() {
            @Override
            public void onInventoryReady()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     onInventoryChecked(true);
                  }
               });
            }

            @Override
            public void onSetupFailed()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     // Failed billing service:
                     setState(STATE_SETUP_FAILED);
                     onInventoryChecked(false);
                  }
               });
            }

            @Override
            public void onSetupOk()
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     // Inventory ready:
                     setState(STATE_INVENTORY_READY);
                     clearUnlocks(JInAppBillingActivity.this);
                  }
               });
            }

            @Override
            public void onPurchaseRestored(String skuId, boolean isPurchased)
            {
               runOnUiThread(new Runnable() {
                  @Override
                  public void run()
                  {
                     // Try to restore and set the purchase result:
                     onPurchaseResult(skuId, isPurchased, false);
                  }
               });
            }
         });

         if (!success) {
            setState(STATE_SETUP_FAILED);
         }
         return success;
      } catch (Exception e) {
         setState(STATE_SETUP_FAILED);
         return false;
      }
   }

   /* Activity Overrides Start */
   
   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data)
   {
      // Result of the Huawei purchase flow:
      if (requestCode == 6667) {
         // resultCode is not checked; handleHuaweiResult decides from the Intent alone, so a flow
         // that returns null data counts as a failed purchase.
         handleHuaweiResult(data);
      } else {
         super.onActivityResult(requestCode, resultCode, data);
      }
   }

   /**
    * Covers back on platforms that deliver it through onBackPressed. Only PURCHASING is blocked
    * here, not BUSY.
    */
   @Override
   public void onBackPressed()
   {
      if(isPurchasing()) {
         return;
      }

      super.onBackPressed();
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
   }

   /**
    * Disposes and drops the Google helper, so a later initGoogle builds a new one. The Amazon
    * handler and BillingStub are left as they are.
    */
   @Override
   public void onDestroy()
   {
      Logger.info("IAB", "IAB: Destroying helper.");
      if (googleHelper != null)
         googleHelper.dispose();
      googleHelper = null;
      super.onDestroy();
   }
   
   /* Activity Overrides End */

   @Override
   public void onGetUserIdResponseFailed(final String requestId)
   {
      // A failed user lookup is passed on as a change to a null user.
      Log.i("IAB", "IAB: AMZ: onGetUserIdResponseFailed for requestId (" + requestId + ")");
      postUserChanged(null);
   }

   @Override
   public void onGetUserIdResponseSuccessful(final String userId, final String previousUserId, final boolean hasUserChanged)
   {
      Log.i("IAB", "IAB: AMZ: onGetUserIdResponseSuccessful: update display if userId (" + userId + ") user changed from previous stored user (" + hasUserChanged + ")");
      // Only a changed user triggers a reload. Each item in the reloaded history comes back
      // through the onPurchaseUpdatesResponse methods, which pass purchaseUpdates true.
      if (hasUserChanged)
      {
         postUserChanged(userId);
         // Reload the full purchase history for the new user:
         PurchasingService.getPurchaseUpdates(true);
      }
   }

   @Override
   public void onItemDataResponseFailed(final String requestId)
   {
      // The handlers below encode Amazon outcomes as codes for the onAmazon methods: 0 is success,
      // and 1000 and 1001 are the nonzero failure codes. 1001 marks unavailable SKUs, and
      // onAmazonQueryInventoryFinished treats that case as a failure without a dialog.
      Log.i("IAB", "IAB: AMZ: onItemDataResponseFailed: for requestId (" + requestId + ")");
      postInventoryResult(null, 1000);
   }

   @Override
   public void onItemDataResponseSuccessful(final Map<String, Product> productData)
   {
      Log.i("IAB", "IAB: AMZ: onItemDataResponseSuccessful");
      postInventoryResult(productData, 0);
   }

   @Override
   public void onItemDataResponseSuccessfulWithUnavailableSkus(final Set<String> unavailableSkus)
   {
      Log.i("IAB", "IAB: AMZ: onItemDataResponseSuccessfulWithUnavailableSkus: for (" + unavailableSkus.size() + ") unavailableSkus -> " + unavailableSkus.toString());
      // Any unavailable SKU fails the whole inventory, and no product map is passed on. Only the
      // count and the set's toString are logged.
      postInventoryResult(null, 1001);
   }

   @Override
   public void onPurchaseResponseAlreadyEntitled(final String userId, final String sku)
   {
      Log.i("IAB", "IAB: AMZ: onPurchaseResponseAlreadyEntitled: for userId (" + userId + ") sku (" + sku + ")");
      // Being already entitled counts as a successful purchase with code 0, so the unlock is
      // granted and the success dialog may show.
      postPurchaseResult(sku, true, 0, false);
   }

   @Override
   public void onPurchaseResponseFailed(final String requestId, final String sku)
   {
      Log.i("IAB", "IAB: AMZ: onPurchaseResponseFailed: for requestId (" + requestId + ") sku (" + sku + ")");
      postPurchaseResult(sku, false, 0, false);
   }

   @Override
   public void onPurchaseResponseInvalidSKU(final String userId, final String sku)
   {
      Log.i("IAB", "IAB: AMZ: onPurchaseResponseInvalidSKU: for userId (" + userId + ") sku (" + sku + ")");
      // An invalid SKU carries code 1000, which always takes the failure branch of
      // onAmazonPurchaseFinished.
      postPurchaseResult(sku, false, 1000, false);
   }

   @Override
   public void onPurchaseResponseSuccess(final String userId, final String sku, final String purchaseToken)
   {
      // The token is masked in the log; only whether it was null is recorded.
      Log.i("IAB", "IAB: AMZ: onPurchaseResponseSuccess: for userId (" + userId + ") sku (" + sku + ") purchaseToken (" + (purchaseToken != null ? "***" : "null") + ")");
      postPurchaseResult(sku, true, 0, false);
   }

   @Override
   public void onPurchaseUpdatesResponseFailed(final String requestId)
   {
      Log.i("IAB", "IAB: AMZ: onPurchaseUpdatesResponseFailed: for requestId (" + requestId + ")");
      // The sku is null here, so the failure branch runs but no dialog appears, because that
      // dialog needs a non-empty sku.
      postPurchaseResult(null, false, 1001, true);
   }

   @Override
   public void onPurchaseUpdatesResponseSuccess(final String userId, final String sku, final String purchaseToken)
   {
      Log.i("IAB", "IAB: AMZ: onPurchaseUpdatesResponseSuccess: for userId (" + userId + ") sku (" + sku + ") purchaseToken (" + (purchaseToken != null ? "***" : "null") + ")");
      // Restored items pass purchaseUpdates true, which turns the success dialog off in
      // onAmazonPurchaseFinished.
      postPurchaseResult(sku, true, 0, true);
   }

   @Override
   public void onPurchaseUpdatesResponseSuccessRevokedSku(final String userId, final String sku)
   {
      Log.i("IAB", "IAB: AMZ: onPurchaseUpdatesResponseSuccessRevokedSku: for userId (" + userId + ") revokedSku (" + sku + ")");
      postPurchaseResult(sku, false, 0, true);
   }

   /**
    * Runs on the handler thread through postPurchaseResult. A nonzero code or a null sku is a
    * failure: the state becomes PURCHASE_FAILED, and a dialog shows only when error messages are
    * on and the sku is non-empty. Otherwise the state becomes PURCHASED, and a successful item is
    * written through onPurchaseResult, with the dialog suppressed for restored items. For example,
    * ("x", true, 0, true) unlocks x silently.
    */
   @Override
   public void onAmazonPurchaseFinished(String sku, boolean success, int responseCode, boolean restored)
   {
      MediaUtils.setPurchasePending(JInAppBillingActivity.this, false);
      if (responseCode != 0 || sku == null) {
         Logger.log(String.format("IAB: AMZ: Purchase FAILED: %d", responseCode));
         setState(STATE_PURCHASE_FAILED);
         if (!showErrorMessages || TextUtils.isEmpty(sku)) return;
         this.showErrorDialog(this.getString(R.string.iab_error_purchase), "");
         return;
      }

      Logger.log(String.format("IAB: AMZ: Purchase (%d): %s", success ? 1 : 0, sku));
      setState(STATE_PURCHASED);
      if (success) {
         this.onPurchaseResult(sku, success, !restored ? this.showSuccessMessages : false);
         return;
      }

      // A result with success false and code 0 changes no unlock flag here; debug builds show a
      // toast with the SKU.
      if(FeatureFlags.isDebugMode()) {
         this.showToast("Revoked Sku : " + sku);
         return;
      }
   }

   /**
    * products is not read; only the code decides the state. Code 1001, the unavailable-SKU case,
    * is the one failure that shows no dialog.
    */
   @Override
   public void onAmazonQueryInventoryFinished(Map<String, Product> products, int responseCode)
   {
      MediaUtils.setPurchasePending(this, false);
      if (responseCode == 0) {
         Logger.log(String.format("IAB: AMZ: QueryInventory OK: %d", responseCode));
         setState(STATE_INVENTORY_READY);
      } else {
         Logger.log(String.format("IAB: AMZ: QueryInventory FAILED: %d", responseCode));
         setState(STATE_SETUP_FAILED);
         if (showErrorMessages && responseCode != 1001) {
            showErrorDialog(getString(R.string.iab_error_query_inventory), "");
         }
      }
   }

   /**
    * Hook. This class does nothing with the user id, including the null that is sent when the
    * lookup fails.
    */
   @Override
   public void onAmazonUserChanged(String userId)
   {
   }

   /**
    * Interface that notifies IAB setup result. 
    */
   public interface SetupListener
   {
      public void onSetupFailed();
      /**
       * Carries errors reported during setup. The implementations in this class only show a dialog
       * for them.
       */
      public void onPurchaseError(String errorMsg, String errorLog);
      public void onSetupOk();
   }
   
   /**
    * Interface that notifies IAB purchase result. 
    */
   public interface PurchaseListener
   {
      public void onPurchased(String skuId);
      public void onPurchaseError(String errorMsg, String errorLog);
      public void onPurchaseRestoredItem(String skuId);
      /**
       * The implementations here record a cancel as PURCHASE_FAILED and show no dialog.
       */
      public void onCancel();
   }
   
   /**
    * Interface that notifies IAB inventory load (and restored purchases) result.
    */
   public interface InventoryListener
   {
      /**
       * The implementations here treat onSetupOk as inventory loaded (INVENTORY_READY, unlocks
       * cleared), onPurchaseRestored as one SKU's state, and onInventoryReady as a hook call only.
       */
      public void onInventoryReady();
      public void onPurchaseRestored(String skuId, boolean isPurchased);
      public void onSetupFailed();
      public void onSetupOk();
   }

   /**
    * Interface that notifies IAB purchase flow launch result.
    */
   public interface BillingListener
   {
      /**
       * onSuccess means the purchase flow was launched, not that the purchase finished. Final
       * results come through PurchaseListener or, for Huawei, through onActivityResult.
       */
      public void onFailure();
      public void onError(String error, String log);
      public void onSuccess();
   }
}
