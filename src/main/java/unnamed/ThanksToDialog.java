package unnamed;

import android.content.Context;

import com.selneria.jetaudio.R;

/**
 * The thanks list of the settings.
 */
public class ThanksToDialog extends PrivacyPolicyDialog
{
    public ThanksToDialog(Context context) {
        super(context, R.string.thanks_to_title, R.string.about_dialog_thanks_info);
    }
}
