package unnamed;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.selneria.jetaudio.R;

/**
 * The thanks list of the settings, on the layout of the about box.
 */
public class ThanksToDialog extends BaseDialog
{
    public ThanksToDialog(Context context) {
        super(context, ThemeUtils.getDialogTheme(context));
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.about);

        ((TextView) findViewById(R.id.program_title)).setText(R.string.thanks_to_title);
        ((TextView) findViewById(R.id.program_version)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.program_copyright)).setVisibility(View.GONE);

        ((Button) findViewById(R.id.btn_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((TextView) findViewById(R.id.extra_info)).setText(R.string.about_dialog_thanks_info);
        setTitle(R.string.thanks_to_title);
    }
}
