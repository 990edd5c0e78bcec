package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneria.jetaudio.R;

public class PrivacyPolicyDialog extends BaseDialog
{
    public PrivacyPolicyDialog(Context context) {
        // Fills the page with the privacy policy title and text.
        this(context, R.string.privacy_policy_title, R.string.about_dialog_privacy_info);
    }

    /**
     * A text page of the settings on the layout of the about box: a title and its text, without version and
     * copyright lines.
     */
    protected PrivacyPolicyDialog(Context context, int titleId, int infoId) {
        super(context, ThemeUtils.getDialogTheme(context));
        // Android requires window features to be requested before setContentView, so this call
        // must come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        ((TextView) findViewById(R.id.program_title)).setText(titleId);
        ((TextView) findViewById(R.id.program_version)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.program_copyright)).setVisibility(View.GONE);

        ((Button) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((TextView) findViewById(R.id.extra_info)).setText(infoId);
        setTitle(titleId);
    }

}
