package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;

import com.selneria.jetaudio.R;

/**
 * Asks for a text to find in the list shown. The listener gets each non-empty text; the screens
 * search on from their last hit, so asking again with the same text finds the next one.
 */
public class FindDialog {

    public interface OnFindListener {
        void onFind(String query);
    }

    public final Activity activity;
    public final OnFindListener listener;

    public FindDialog(Activity activity, OnFindListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.find)
                .setView(input)
                .setPositiveButton(R.string.find, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String query = input.getText().toString();
                        if (!TextUtils.isEmpty(query)) {
                            listener.onFind(query);
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
