/*
 * A dialog for entering a server address, display name, user and password. The constructor reads
 * its options from the Bundle and builds the window, then onCreate binds the views, fills them
 * from the account, hides rows and sets up the scheme buttons. The host watcher keeps the create
 * button enabled only while the host is non-empty. The create listener picks a scheme, blocks
 * http/cloud schemes without the plugin or purchase, and then either stores the account, connects
 * directly, or only sets the name for cloud paths. Finally it notifies the listener and dismisses;
 * the listeners use the view fields, so they rely on onCreate having run.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.segmentedcontrol.SegmentedGroup;

/**
 * add SMB/WebDAV server
 */
public class ServerDialog extends BaseDialog {
    
    /**
     * The account shown in the form; onCreate decodes its fields for display, and on save a new
     * RemoteAccount is built from it.
     */
    public RemoteAccount server;
    public ServerSavedListener listener;
    
    public Button createButton;
    public SegmentedGroup schemeGroup;
    public EditText hostInput;
    public EditText nameInput;
    public EditText userInput;
    public EditText passInput;
    /**
     * Read from the "edit" key with a default of -1; a negative value adds a new entry to
     * ServerStore, and a value of 0 or more updates that index.
     */
    public int editIndex;
    /**
     * When true, the scheme, name and example rows are hidden, the host cannot be edited, and
     * saving connects instead of storing.
     */
    public boolean directAccess;
    public boolean hideScheme;
    public boolean hideHost;
    public boolean hideName;
    public boolean hideUser;
    public boolean hidePass;
    public boolean initialized;
    
    /**
     * constructor
     * @param activity Activity
     * @param account RemoteAccount
     * @param title String
     * @param args Bundle
     * @param listener ServerSavedListener
     */
    public ServerDialog(Activity activity, 
            RemoteAccount account, String title, 
            Bundle args, 
            ServerSavedListener listener) {
        super(activity, ThemeUtils.getDialogTheme(activity));
        this.server = account;
        this.listener = listener;
        // Missing keys fall back to -1 or false, but args itself must not be null since it is read
        // directly.
        editIndex = args.getInt("edit", -1);
        directAccess = args.getBoolean("direct_access", false);
        hideScheme = args.getBoolean("hide_scheme", false);
        hideHost = args.getBoolean("hide_host", false);
        hideName = args.getBoolean("hide_name", false);
        hideUser = args.getBoolean("hide_user", false);
        hidePass = args.getBoolean("hide_pass", false);
        
        prepareWindow();
        setContentView(R.layout.create_server);
        
        // A null or empty title falls back to the server string, which is then used for both
        // setTitle and the dialog chrome.
        if (TextUtils.isEmpty(title)) 
            title = getContext().getString(R.string.server);
        
        // titlebar
        setTitle(title);
        setupDialogChrome(activity, title);
        
        // Keeps typed values from being lost by a tap outside the dialog; only the cancel button,
        // a successful save or other dismissal closes it.
        setCanceledOnTouchOutside(false);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Context context = getContext();
        // get views
        hostInput = (EditText) findViewById(R.id.server_host);
        nameInput = (EditText) findViewById(R.id.server_name);
        userInput = (EditText) findViewById(R.id.server_user);
        passInput = (EditText) findViewById(R.id.server_pass);
        // allow multiple lines for long path
        hostInput.setMaxLines(3);
        hostInput.setHorizontallyScrolling(false);
        
        // set hint
        String optional = context.getString(R.string.server_optional);
        // Name, user and password hints get the optional suffix; the direct access branch below
        // replaces the user and password hints with plain ones.
        nameInput.setHint(context.getString(R.string.server_name) + " " + optional);
        userInput.setHint(context.getString(R.string.server_user) + " " + optional);
        passInput.setHint(context.getString(R.string.server_pass) + " " + optional);
        // same font first
        Typeface tf = userInput.getTypeface();
        // The password field takes the user field's typeface so the two fields show in the same
        // font.
        passInput.setTypeface(tf);
        
        createButton = (Button) findViewById(R.id.create);
        createButton.setOnClickListener(createClickListener);
        
        Button cancelButton = (Button) findViewById(R.id.cancel);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ServerDialog.this.dismiss();
            }
        });
        
        // set value
        String path = UrlUtils.removeTrailingSlash(server.getFullPath());
        if (!TextUtils.isEmpty(path)) {
            hostInput.setText(path);
            hostInput.setSelection(hostInput.getText().length());
            nameInput.setText(server.getName());
            server.decodeFields(false);
            userInput.setText(server.getUser());
            passInput.setText(server.getPassword());
        } else {
            createButton.setEnabled(false);
        }
        // The watcher is attached after the prefill, so setText above does not trigger it; the
        // initial button state comes from the branch above.
        hostInput.addTextChangedListener(hostWatcher);
        
        TextView tv = (TextView) findViewById(R.id.server_host_msg);
        // The example row is null-checked because the layout may lack it; its text is two example
        // strings joined by a newline.
        if (tv != null) tv.setText(context.getString(R.string.server_host_example) 
            + "\n" + context.getString(R.string.server_host_example2));
        
        // Only the credentials stay editable here; the host is shown but disabled, since the path
        // comes from the account.
        if (directAccess) {
            findViewById(R.id.scheme_layout).
                setVisibility(View.GONE);
            findViewById(R.id.server_name_layout).
                setVisibility(View.GONE);
            findViewById(R.id.server_host_msg).
                setVisibility(View.GONE);
            hostInput.setEnabled(false);
            userInput.setHint(context.getString(R.string.server_user));
            passInput.setHint(context.getString(R.string.server_pass));
        }
        
        // hide some fields
        if (hideScheme) findViewById(R.id.scheme_layout).
            setVisibility(View.GONE);
        if (hideHost) findViewById(R.id.server_host_layout).
            setVisibility(View.GONE);
        if (hideName) findViewById(R.id.server_name_layout).
            setVisibility(View.GONE);
        if (hideUser) findViewById(R.id.server_user_layout).
            setVisibility(View.GONE);
        if (hidePass) findViewById(R.id.server_pass_layout).
            setVisibility(View.GONE);
        
        // Set before the scheme setup, so it is true even if that setup fails.
        initialized = true;
        setupSchemeGroup();
    }
    
    /**
     * setup schemeGroup
     */
    private void setupSchemeGroup() {
        // Any exception in the setup is caught and ignored so the dialog still opens; schemeGroup
        // may then be null or lack its listener, which the create listener allows for by checking
        // for null.
        try {
            Context context = getContext();
            // register listener
            schemeGroup  = (SegmentedGroup) findViewById(R.id.scheme_segment);
            if (schemeGroup != null) {
                // check
                int scheme = schemeButtonForUrl(server.getUrl());
                // Without the plugin and without the purchase, scheme1 is forced whatever the
                // stored URL says.
                if (!AdsUtils.isPluginInstalled(context) && !AdsUtils.isCloudPurchased()) {
                    scheme = R.id.scheme1;
                }
                // The check is made before the listener is registered, so the initial selection
                // never opens the plugin dialog.
                schemeGroup.check(scheme);
                
                schemeGroup.setOnCheckedChangeListener(
                        new RadioGroup.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // http/https need the cloud plugin
                            switch (checkedId) {
                            case R.id.scheme2:
                            case R.id.scheme3:
                                if (!AdsUtils.isPluginInstalled(context) && !AdsUtils.isCloudPurchased()) {
                                    MediaUtils.showPluginDialog(context, 
                                            "WebDAV", 
                                            FeatureFlags.getPluginUrl(), 
                                            context.getString(R.string.cloud_plugin));
                                    // prevent checked
                                    schemeGroup.check(R.id.scheme1);
                                }
                                break;
                            default:
                                break;
                            }
                        }
                    });
            }
        } catch (Exception e) {}
    }
    
    /**
     * enable create button only while host is not empty
     */
    public TextWatcher hostWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // Reads the field itself rather than s; text made only of spaces still enables the
            // button, but after the trim at save the path is empty and nothing happens.
            String host = hostInput.getText().toString();
            if (TextUtils.isEmpty(host)) {
                createButton.setEnabled(false);
            } else {
                createButton.setEnabled(true);
            }
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
        
        @Override
        public void afterTextChanged(Editable s) {}
    };
    
    /**
     * save server
     */
    public View.OnClickListener createClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Context context = getContext();
            final String fullText = hostInput.getText().toString().trim();
            // parse scheme from full text
            String scheme = UrlUtils.getSchemePrefix(fullText);
            // use selected radio button if no scheme typed
            if (TextUtils.isEmpty(scheme) && schemeGroup != null)
                scheme = schemeForButton(schemeGroup.getCheckedRadioButtonId());
            // For an account that reports isSecureScheme, its stored URL replaces any typed or
            // selected scheme.
            if (server.isSecureScheme()) scheme = server.getUrl();
            
            // check free mode
            if (UrlUtils.isHttpOrCloudNormalized(scheme) && 
                    !AdsUtils.isPluginInstalled(context) && 
                    !AdsUtils.isCloudPurchased()) {
                MediaUtils.showPluginDialog(context, 
                        "WebDAV", 
                        FeatureFlags.getPluginUrl(), 
                        context.getString(R.string.cloud_plugin));
                return;
            }
            
            // User and name are trimmed, but the password is kept exactly as typed, so leading or
            // trailing spaces in it survive.
            final String path = UrlUtils.getWithoutScheme(fullText);
            final String user = userInput.getText().toString().trim();
            final String pass = passInput.getText().toString();
            final String name = nameInput.getText().toString().trim();
            // An empty path saves nothing, and the dialog stays open.
            if (path != null && path.length() > 0) {
                // create server item
                final RemoteAccount item = new RemoteAccount(server);
                // Cloud paths skip storage and only take the name; every other scheme goes through
                // the store or a direct connection.
                if (!UrlUtils.isCloudPath(scheme)) {
                    boolean copyServer = directAccess;
                    try {
                        if (!copyServer) {
                            // The stored path always ends in a slash; the display code strips it
                            // with removeTrailingSlash.
                            item.setFullPath(UrlUtils.appendSlash(path));
                            // scheme may empty
                            item.setUrl(scheme);
                            item.setName(name);
                            item.setUser(user);
                            item.setPassword(pass);
                            // Encoding runs after every field has been set, matching the
                            // decodeFields call made before the fields are read in onCreate.
                            item.encodeFields(false);
                            
                            if (editIndex >= 0) {
                                ServerStore.update(context, editIndex, item);
                            } else {
                                ServerStore.add(context, item);
                                
                                // An empty name falls back to the path without its slash; for
                                // example, path "host/share/" shows as "host/share" in the toast.
                                final String displayName = !TextUtils.isEmpty(item.getName()) ? 
                                        item.getName() : UrlUtils.removeTrailingSlash(item.getFullPath());
                                Toast.makeText(context, String.format(
                                        context.getString(R.string.server_shortcut_create_msg), 
                                        displayName), Toast.LENGTH_LONG).show();
                            }
                        } else { // direct access
                            // Direct access sets no name, and it uses the path, scheme and
                            // credentials just typed.
                            item.setFullPath(UrlUtils.appendSlash(path));
                            item.setUrl(scheme);
                            item.setUser(user);
                            item.setPassword(pass);
                            item.encodeFields(false);
                            // The plain connect is used only when both user and password are
                            // empty; if either is present, the credentials call is used.
                            if (TextUtils.isEmpty(item.getUser()) && TextUtils.isEmpty(item.getPassword())) {
                                ServerStore.connect(context, item);
                            } else {
                                ServerStore.connectWithCredentials(context, item);
                            }
                        }
                    } catch (Exception e) {
                        // String.valueOf shows "null" when the exception has no message; the
                        // return skips the listener and keeps the dialog open.
                        Toast.makeText(context, String.valueOf(e.getMessage()), 
                                Toast.LENGTH_LONG).show();
                        return;
                    }
                } else { // cloud plugin
                    // cloud server use name only
                    item.setName(name);
                }
                // callback
                if (listener != null) {
                    listener.onServerSaved(item, 
                            editIndex, directAccess);
                }
                // The dialog is dismissed only on a non-empty path that got through the store or
                // connect step without an exception.
                ServerDialog.this.dismiss();
            }
        }
    };
    
    /**
     * callback interface
     */
    public interface ServerSavedListener {
    
        /**
         * called after the server is saved
         */
        void onServerSaved(RemoteAccount item, 
                int editIndex, boolean directAccess);
    }
    
    // http|https
    private static int schemeButtonForUrl(String url) {
        // "https" is tested first because every https URL also starts with "http".
        if (url.startsWith("https")) {
            return R.id.scheme3;
        } else if (url.startsWith("http")) {
            return R.id.scheme2;
        }
        return R.id.scheme1;
    }
    
    // smb|http|https
    public static String schemeForButton(int id) {
        return schemeForId(id);
    }
    
    // smb|http|https
    private static String schemeForId(int id) {
        String scheme;
        if (id == R.id.scheme3) {
            scheme = "https://";
        } else if (id == R.id.scheme2) {
            scheme = "http://";
        } else { // R.id.scheme1
            scheme = "smb://";
        }
        return scheme;
    }
    
    
    
}
