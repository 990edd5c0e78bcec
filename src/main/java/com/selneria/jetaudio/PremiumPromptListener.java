/*
 * Neutral button of the premium prompt in showPremiumPrompt. Instead of buying at once, it opens a
 * second warning dialog: its yes button buys the stored single SKU through PremiumConfirmListener,
 * and its no button does nothing.
 */
package com.selneria.jetaudio;

import android.app.AlertDialog;
import android.content.DialogInterface;

public class PremiumPromptListener implements
      DialogInterface.OnClickListener
{
   public final JInAppBillingActivity activity;
   public final String sku;

   public PremiumPromptListener(JInAppBillingActivity activity, String sku)
   {
      this.activity = activity;
      this.sku = sku;
   }
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      new AlertDialog
         .Builder(activity)
         .setTitle(activity.getString(R.string.premium_plugin_bundle))
         .setMessage(activity.getString(R.string.inapp_msg_premium_warning))
         .setPositiveButton(activity.getString(R.string.yes), new PremiumConfirmListener(this))
         .setNegativeButton(activity.getString(R.string.no), new PremiumDeclineListener(this))
      .show();
   }
}
