/*
 * Decline button of the premium warning dialog. It keeps the prompt listener but takes no action,
 * so the dialog simply closes and nothing is bought.
 */
package com.selneria.jetaudio;

import android.content.DialogInterface;

public class PremiumDeclineListener implements
      DialogInterface.OnClickListener
{
   public final PremiumPromptListener promptListener;

   public PremiumDeclineListener(PremiumPromptListener promptListener)
   {
      this.promptListener = promptListener;
   }
   
   @Override
   public void onClick(DialogInterface dialog, int which)
   {
   }
}
