package unnamed;

import android.content.Context;

import com.selneria.jetaudio.R;

/**
 * The legal notices of the settings (licences of the libraries used).
 */
public class LegalDialog extends PrivacyPolicyDialog
{
    public LegalDialog(Context context) {
        super(context, R.string.legal_title, R.string.about_dialog_legal_info);
    }
}
