/*
 * Confirm button of the premium warning dialog: it buys the single SKU held by the
 * PremiumPromptListener that built the dialog, through the activity's store-dispatching purchase
 * method.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class PremiumConfirmListener implements
      DialogInterface.OnClickListener
{
   public final PremiumPromptListener promptListener;

   public PremiumConfirmListener(PremiumPromptListener promptListener)
   {
      this.promptListener = promptListener;
   }

   @Override
   public void onClick(DialogInterface dialog, int which)
   {
      promptListener.activity.purchase(promptListener.sku);
   }
}
