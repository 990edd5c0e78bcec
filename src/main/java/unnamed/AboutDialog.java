package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneria.jetaudio.R;

/**
 * The about box of the settings: program name, version, copyright and a short description, on the
 * layout PrivacyPolicyDialog uses.
 */
public class AboutDialog extends BaseDialog
{
    public AboutDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme(context));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        ((TextView) findViewById(R.id.program_title)).setText(R.string.app_name);
        // The version is left out when the package information cannot be read.
        try {
            String version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            ((TextView) findViewById(R.id.program_version)).setText(version);
        } catch (Exception ex) {
            ((TextView) findViewById(R.id.program_version)).setVisibility(View.GONE);
        }
        ((TextView) findViewById(R.id.program_copyright)).setText(R.string.about_dialog_copyright);

        ((Button) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((TextView) findViewById(R.id.extra_info)).setText(R.string.about_dialog_info);
        setTitle(R.string.about_title);
    }
}
