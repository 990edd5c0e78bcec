/*
 * Asks for a playlist name and returns it to the caller with an absolute path to a .m3u file in
 * the directory given by the "dir" extra. onCreate fills the text field from saved state, or else
 * from a free variant of the "name" extra. If neither gives a name, the dialog closes at once.
 * After each edit the watcher enables the create button only when the trimmed name is non-empty.
 * The create listener returns RESULT_OK with the incoming extras plus "name" and "filename", and
 * onSaveInstanceState stores the trimmed text so a recreated dialog keeps the edit.
 */
package com.selneria.jetaudio.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.selneria.jetaudio.Activity_Root;
import com.selneria.jetaudio.R;

import java.io.File;

import unnamed.UrlUtils;
import unnamed.ThemeUtils;

public class SaveFileDialog extends Activity_Root
    {
    public EditText playlistEdit;
    public ImageButton clearButton;
    public Button createButton;
    public String directory;
    /**
     * All extras of the launching intent; they are copied into the result, so the caller gets its
     * own values back beside the name and path.
     */
    public Bundle extras;

    public TextWatcher nameWatcher = new TextWatcher(){

            @Override
            public void afterTextChanged(Editable text)
                {

                }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {
                }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                // Because of the trim, text of only spaces counts as empty and disables the
                // button.
                if(TextUtils.isEmpty(getTrimmedName()))
                    createButton.setEnabled(false);
                else
                    createButton.setEnabled(true);
                }
        };

    public OnClickListener createClickListener = new OnClickListener()
        {
        @Override
        public void onClick(View v)
            {
            String name = getTrimmedName();
            // Repeats the empty check, so a click with a blank name does nothing and the dialog
            // stays open.
            if(!TextUtils.isEmpty(name))
                {
                File file = new File(directory, name + ".m3u");
                Intent intent = new Intent();
                
                if (extras != null)
                    {
                    intent.putExtras(extras);
                    }
                // Put after putExtras, so the edited name replaces any incoming "name" extra.
                intent.putExtra("name", name);
                intent.putExtra("filename", file.getAbsolutePath());
                setResult(RESULT_OK, intent);
                finish();
                }
            }
        };
    
    public final String getTrimmedName()
        {
        return playlistEdit.getText().toString().trim();
        }
    
    /**
     * Tries "name.m3u", then "name 1.m3u", "name 2.m3u" and so on; if "Mix.m3u" and "Mix 1.m3u"
     * exist it settles on "Mix 2.m3u". It stops after "name 100" even if that file exists, and
     * returns UrlUtils.getBaseName of the chosen file name.
     */
    public final String findUniqueName(String directory, String filename)
        {
        File workfile = new File(directory, filename + ".m3u");
        int findex = 0;
        
        while(workfile.exists() && findex < 100)
            workfile = new File(directory, filename + " " + ++findex + ".m3u");
            
        return UrlUtils.getBaseName(workfile.getName(), false);
        }
    
    @Override
    public void onCreate(Bundle savedInstanceState)
        {
        // Applied before super.onCreate and setContentView so the inflated views use the theme.
        ThemeUtils.applyTheme(this);
        
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_playlist);

        playlistEdit = (EditText) findViewById(R.id.playlist);
        
        clearButton = (ImageButton) findViewById(R.id.find_dialog_text_clear_button);
        
        if(clearButton != null)
            clearButton.setOnClickListener(new OnClickListener()
                {
    			@Override
    			public void onClick(View v)
    			    {
    				playlistEdit.setText("");
    			    }
                });

        createButton = (Button) findViewById(R.id.create);
        createButton.setOnClickListener(createClickListener);

        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new OnClickListener()
            {
            @Override
            public void onClick(View v)
                {
                finish();
                }
            });
        String filename = null;

        directory = getIntent().getStringExtra("dir");
        extras = getIntent().getExtras(); 
        // Saved state wins over the intent, so recreation keeps the user's edit instead of
        // computing a new unique name.
        if (savedInstanceState != null)
            {
            filename = savedInstanceState.getString("filename");
            }
        else
            {
            String name = getIntent().getStringExtra("name");
            filename = name == null ? null : findUniqueName(directory, name);
            }

        // With no saved name and no "name" extra, the dialog closes without setting a result.
        if(filename == null)
            {
            finish();
            return;
            }

        setTitle(getString(R.string.eq_save));

        playlistEdit.setMaxLines(3);
        playlistEdit.setHorizontallyScrolling(false);

        playlistEdit.setText(filename);
        playlistEdit.setSelection(playlistEdit.getText().length());
        playlistEdit.addTextChangedListener(nameWatcher);
        TextView msg = (TextView)findViewById(R.id.message);
        if(msg != null)
            {
            msg.setVisibility(View.VISIBLE);
            msg.setText(directory);
            }
        
        // A touch outside the window does not close the dialog; only the buttons end it.
        setFinishOnTouchOutside(false);
        }

    @Override
    public void onResume()
        {
        super.onResume();
        }
    
    
    /*
     * Called before the activity goes out of view
     */
    @Override
    public void onSaveInstanceState(Bundle b)
        {
        super.onSaveInstanceState(b);
        b.putString("filename", getTrimmedName());
        }
    
    }
