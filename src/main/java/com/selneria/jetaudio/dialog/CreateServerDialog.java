/*
 * Lets the user enter or edit a remote server's host, display name, user name, password and scheme
 * (SMB, HTTP or HTTPS), and returns them to the caller in a RESULT_OK intent. onCreate fills a
 * RemoteAccount from the saved state or from the launching intent, prefills the inputs and wires
 * the listeners. onResume may then prompt once for a scheme when none is known. On Create, the
 * typed values go into a new account built from that one, which is then stored through
 * ServerStore, connected to directly, or, for cloud paths, only renamed, before the result intent
 * is built. HTTP and HTTPS are gated on the cloud plugin being installed or purchased, both in the
 * segmented control and at submit time.
 */
package com.selneria.jetaudio.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import com.selneria.jetaudio.Activity_Root;
import com.selneria.jetaudio.MediaUtils;
import com.selneria.jetaudio.R;
import com.selneria.jetaudio.ui_component.segmentedcontrol.SegmentedGroup;

import unnamed.AdsUtils;
import unnamed.FeatureFlags;
import unnamed.RemoteAccount;
import unnamed.UrlUtils;
import unnamed.ServerStore;
import unnamed.ThemeUtils;

public class CreateServerDialog extends Activity_Root {

    /**
     * Caption from the intent or saved state; an empty or missing one falls back to the generic
     * server string.
     */
    public String title;
    public EditText hostInput;
    public EditText nameInput;
    public EditText userInput;
    public EditText passInput;
    public Button createButton;
    /**
     * Account the dialog starts from. Its URL doubles as the current scheme, and the Create
     * handler builds a new account from it rather than storing this instance.
     */
    public RemoteAccount serverInfo;
    /**
     * Index of the stored server being edited, or -1 (the intent default) to add a new one; any
     * value of 0 or more makes Create call ServerStore.update.
     */
    public int editIndex;
    /**
     * Null when the layout has no scheme_segment view; the Create handler and onSaveInstanceState
     * check for that.
     */
    public SegmentedGroup schemeGroup;
    /**
     * One-shot flag: onCreate sets it, and showSchemeChoice clears it after showing its prompt, so
     * later onResume calls don't prompt again.
     */
    public boolean schemePromptEnabled;
    /**
     * Set by the caller to connect straight to a server: the scheme, name and hint rows are
     * hidden, the host is read-only, and Create connects instead of saving.
     */
    public boolean directAccess;
    /**
     * Each hide flag only hides its matching layout row in onCreate; all of them are carried
     * across recreation through onSaveInstanceState.
     */
    public boolean hideScheme;
    public boolean hideHost;
    public boolean hideName;
    public boolean hideUser;
    public boolean hidePass;

    /**
     * Keeps Create enabled only while the host field has text; whitespace counts as text here, and
     * the click handler trims it before use.
     */
    public TextWatcher hostTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before,
                int count) {
            if (TextUtils.isEmpty(hostInput.getText().toString())) {
                createButton.setEnabled(false);
            } else {
                createButton.setEnabled(true);
            }
        }

        public void afterTextChanged(Editable s) {
        }
    };

    /**
     * Builds the account from the inputs. Scheme precedence is a prefix typed in the host field,
     * then the segmented control, but a secure scheme already on serverInfo overrides both.
     */
    public View.OnClickListener createClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            String inputTxt = hostInput.getText().toString().trim();
            String scheme = UrlUtils.getSchemePrefix(inputTxt);
            if (TextUtils.isEmpty(scheme) && schemeGroup != null) {
                scheme = schemeFromRadioId(schemeGroup.getCheckedRadioButtonId());
            }
            // A secure scheme already on the starting account replaces whatever was typed or
            // selected.
            if (serverInfo.isSecureScheme()) {
                scheme = serverInfo.getUrl();
            }
            // HTTP or cloud targets need the plugin or a purchase; without either, the plugin
            // offer is shown and nothing is saved or returned.
            if (UrlUtils.isHttpOrCloudNormalized(scheme) && !AdsUtils.isPluginInstalled(CreateServerDialog.this) && !AdsUtils.isCloudPurchased()) {
                MediaUtils.showPluginDialog(CreateServerDialog.this, "WebDAV",
                        FeatureFlags.getPluginUrl(),
                        CreateServerDialog.this.getString(R.string.cloud_plugin));
                return;
            }
            // Only the part after the scheme becomes the full path; the scheme itself goes into
            // the URL field.
            String host = UrlUtils.getWithoutScheme(inputTxt);
            String passwd = passInput.getText().toString();
            String user = userInput.getText().toString().trim();
            String name = nameInput.getText().toString().trim();
            // If the host left after stripping the scheme is empty, the click does nothing and the
            // dialog stays open.
            if (host != null && host.length() > 0) {
                // The setters below apply to this new account, which is what gets stored,
                // connected and returned.
                RemoteAccount server = new RemoteAccount(serverInfo);
                // Cloud paths skip storing and connecting entirely.
                if (!UrlUtils.isCloudPath(scheme)) {
                    boolean addToFavorite = isDirectAccess(CreateServerDialog.this);
                    // An exception while storing is shown, and no result intent is sent.
                    try {
                        if (!addToFavorite) {
                            // appendSlash is applied before storing; onCreate passes the path
                            // through removeTrailingSlash again for display.
                            server.setFullPath(UrlUtils.appendSlash(host));
                            server.setUrl(scheme);
                            server.setName(name);
                            server.setUser(user);
                            server.setPassword(passwd);
                            // Encoding happens before storing, so whatever encodeFields changes is
                            // also what the result intent carries; onCreate decodes
                            // intent-supplied accounts only.
                            server.encodeFields(false);
                            // An editIndex of 0 or more replaces that stored entry; -1 adds a new
                            // one and announces it with a toast.
                            if (getEditIndex(CreateServerDialog.this) >= 0) {
                                ServerStore.update(CreateServerDialog.this, getEditIndex(CreateServerDialog.this), server);
                            } else {
                                ServerStore.add(CreateServerDialog.this, server);

                                String serverName;
                                if (!TextUtils.isEmpty(server.getName())) {
                                    serverName = server.getName();
                                } else {
                                    // With no name given, the toast uses the stored path passed
                                    // through removeTrailingSlash.
                                    serverName = UrlUtils.removeTrailingSlash(server.getFullPath());
                                }

                                String format = CreateServerDialog.this.getString(R.string.server_shortcut_create_msg);
                                String msg = String.format(format, serverName);

                                Toast.makeText(CreateServerDialog.this, msg, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // Direct access connects without saving, and the name is not applied,
                            // matching the hidden name row.
                            server.setFullPath(UrlUtils.appendSlash(host));
                            server.setUrl(scheme);
                            server.setUser(user);
                            server.setPassword(passwd);
                            server.encodeFields(false);
                            // The plain connect is used only when both user and password are
                            // empty; if either is set, the credentialed connect is used.
                            if (TextUtils.isEmpty(server.getUser())
                                    && TextUtils.isEmpty(server.getPassword())) {
                                ServerStore.connect(CreateServerDialog.this, server);
                            } else {
                                ServerStore.connectWithCredentials(CreateServerDialog.this, server);
                            }
                        }
                    } catch (Exception e) {
                        // String.valueOf shows the text "null" for an exception without a message
                        // instead of failing.
                        Toast.makeText(CreateServerDialog.this, String.valueOf(e.getMessage()), Toast.LENGTH_LONG).show();
                        return;
                    }
                } else {
                    // Cloud entries only take the new name; host, user and password are not taken
                    // from the inputs.
                    server.setName(name);
                }

                // The whole account and each separate field are both returned; edit and
                // direct_access echo the values the dialog was launched with.
                Intent intent = new Intent();
                intent.putExtra("server_info", server);
                intent.putExtra("host", server.getFullPath());
                intent.putExtra("scheme", server.getUrl());
                intent.putExtra("group", server.getDomain());
                intent.putExtra("name", server.getName());
                intent.putExtra("user", server.getUser());
                intent.putExtra("pass", server.getPassword());
                intent.putExtra("edit", getEditIndex(CreateServerDialog.this));
                intent.putExtra("direct_access", isDirectAccess(CreateServerDialog.this));
                setResult(RESULT_OK, intent);
                finish();
            }
        }
    };

    /**
     * Static accessors let the anonymous listeners read the activity's fields through an explicit
     * instance.
     */
    public static boolean isDirectAccess(CreateServerDialog dialog) {
        return dialog.directAccess;
    }

    public static int getEditIndex(CreateServerDialog dialog) {
        return dialog.editIndex;
    }

    public static Button getCreateButton(CreateServerDialog dialog) {
        return dialog.createButton;
    }

    public static SegmentedGroup getSchemeGroup(CreateServerDialog dialog) {
        return dialog.schemeGroup;
    }

    public static String schemeFromRadioId(int radioId) {
        return radioIdToScheme(radioId);
    }

    public static int radioIdForScheme(String scheme) {
        return parseSchemeRadioId(scheme);
    }

    public static String radioIdToScheme(int checkedId) {
        if (checkedId == R.id.scheme3) {
            return "https://";
        }
        if (checkedId == R.id.scheme2) {
            return "http://";
        }
        return "smb://";
    }

    public static int parseSchemeRadioId(String scheme) {
        if (scheme.startsWith("https")) {
            return R.id.scheme3;
        }
        if (scheme.startsWith("http")) {
            return R.id.scheme2;
        }
        return R.id.scheme1;
    }

    /**
     * Prompts once for a scheme when the account has none and HTTP(S) is usable. It returns at
     * once if already shown, if serverInfo already has a URL, or if neither plugin nor purchase
     * exists, since only SMB would then be possible.
     */
    public final void showSchemeChoice() {
        if (!schemePromptEnabled) {
            return;
        }
        schemePromptEnabled = true;
        if (!TextUtils.isEmpty(serverInfo.getUrl())) {
            return;
        }
        if (!AdsUtils.isPluginInstalled(this) && !AdsUtils.isCloudPurchased()) {
            return;
        }
        // Item order matches the switch below: 0 SMB, 1 WebDAV, 2 WebDAV (SSL). SMB is
        // preselected, but serverInfo stays unset until an item is actually tapped; OK only
        // dismisses.
        final String[] items = {"SMB", "WebDAV", "WebDAV (SSL)"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.server).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int whichButton) {
                dialog.dismiss();
            }
        }).setSingleChoiceItems(items, 0, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                case 0:
                    serverInfo.setUrl("smb://");
                    break;
                case 1:
                    serverInfo.setUrl("http://");
                    break;
                case 2:
                    serverInfo.setUrl("https://");
                    break;
                }
                // Checking the matching segment also fires the group's change listener, which lets
                // SMB through and, with the plugin present, HTTP(S) too.
                int cid = CreateServerDialog.radioIdForScheme(serverInfo.getUrl());
                getSchemeGroup(CreateServerDialog.this).check(cid);
            }

        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Cleared after showing so later onResume calls skip the prompt; after recreation, the
        // saved scheme fills serverInfo's URL whenever the control exists, so the early URL check
        // returns first anyway.
        schemePromptEnabled = false;
    }

    public final void setupSchemeGroup() {
        final Context context = CreateServerDialog.this;
        try {
            schemeGroup = (SegmentedGroup) findViewById(R.id.scheme_segment);
            if (schemeGroup == null) {
                return;
            }
            int checkedId = parseSchemeRadioId(serverInfo.getUrl() != null ? serverInfo.getUrl() : "");
            if (!AdsUtils.isPluginInstalled(this) && !AdsUtils.isCloudPurchased()) {
                checkedId = R.id.scheme1;
            }
            schemeGroup.check(checkedId);
            schemeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                    case R.id.scheme2:
                    case R.id.scheme3:
                        if (!AdsUtils.isPluginInstalled(context) && !AdsUtils.isCloudPurchased()) {
                            MediaUtils.showPluginDialog(context, "WebDAV",
                                    FeatureFlags.getPluginUrl(),
                                    getString(R.string.cloud_plugin));
                            // Reverts to SMB; the change event this fires matches no case and does
                            // nothing.
                            getSchemeGroup(CreateServerDialog.this).check(R.id.scheme1);
                        }
                    }
                }
            });
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so the views created afterwards pick it up.
        ThemeUtils.applyTheme(this);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.create_server);

        hostInput = (EditText)findViewById(R.id.server_host);
        nameInput = (EditText)findViewById(R.id.server_name);
        userInput = (EditText)findViewById(R.id.server_user);
        passInput = (EditText)findViewById(R.id.server_pass);
        hostInput.setMaxLines(3);
        hostInput.setHorizontallyScrolling(false);
        nameInput.setHint(getString(R.string.server_name) + " " + getString(R.string.server_optional));
        userInput.setHint(getString(R.string.server_user) + " " + getString(R.string.server_optional));
        passInput.setHint(getString(R.string.server_pass) + " " + getString(R.string.server_optional));
        Typeface face = userInput.getTypeface();
        passInput.setTypeface(face);
        createButton = (Button)findViewById(R.id.create);
        createButton.setOnClickListener(createClickListener);
        ((Button)findViewById(R.id.cancel)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        // Replaced wholesale when the intent carries a serialized account; otherwise it is filled
        // field by field below.
        serverInfo = new RemoteAccount();

        // Restored state holds the inputs as typed (see onSaveInstanceState), including any scheme
        // prefix in the host, so it is not decoded again below.
        if (savedInstanceState != null) {
            title = savedInstanceState.getString("title");
            serverInfo.setFullPath(savedInstanceState.getString("host"));
            serverInfo.setUrl(savedInstanceState.getString("scheme"));
            serverInfo.setDomain(savedInstanceState.getString("group"));
            serverInfo.setName(savedInstanceState.getString("name"));
            serverInfo.setUser(savedInstanceState.getString("user"));
            serverInfo.setPassword(savedInstanceState.getString("pass"));
            editIndex = savedInstanceState.getInt("edit");
            directAccess = savedInstanceState.getBoolean("direct_access");
            hideScheme = savedInstanceState.getBoolean("hide_scheme", false);
            hideHost = savedInstanceState.getBoolean("hide_host", false);
            hideName = savedInstanceState.getBoolean("hide_name", false);
            hideUser = savedInstanceState.getBoolean("hide_user", false);
            hidePass = savedInstanceState.getBoolean("hide_pass", false);
        } else {
            Intent intent = getIntent();
            title = intent.getStringExtra("title");
            if (intent.getSerializableExtra("server_info") != null) {
                serverInfo = (RemoteAccount) intent.getSerializableExtra("server_info");
            } else {
                serverInfo.setFullPath(intent.getStringExtra("host"));
                serverInfo.setUrl(intent.getStringExtra("scheme"));
                serverInfo.setDomain(intent.getStringExtra("group"));
                serverInfo.setName(intent.getStringExtra("name"));
                serverInfo.setUser(intent.getStringExtra("user"));
                serverInfo.setPassword(intent.getStringExtra("pass"));
            }
            // -1 means add; see editIndex.
            editIndex = intent.getIntExtra("edit", -1);
            directAccess = intent.getBooleanExtra("direct_access", false);
            hideScheme = intent.getBooleanExtra("hide_scheme", false);
            hideHost = intent.getBooleanExtra("hide_host", false);
            hideName = intent.getBooleanExtra("hide_name", false);
            hideUser = intent.getBooleanExtra("hide_user", false);
            hidePass = intent.getBooleanExtra("hide_pass", false);
        }

        // Inputs are prefilled only when a host is known; with none, name, user and password stay
        // empty and Create starts disabled until the watcher sees text.
        String dispHost = UrlUtils.removeTrailingSlash(serverInfo.getFullPath());
        if (!TextUtils.isEmpty(dispHost)) {
            hostInput.setText(dispHost);
            hostInput.setSelection(hostInput.getText().length());
            nameInput.setText(serverInfo.getName());
            if (savedInstanceState == null) {
                // Only intent-supplied values are decoded, and only before user and password are
                // shown; the name is already set at this point.
                serverInfo.decodeFields(false);
            }
            userInput.setText(serverInfo.getUser());
            passInput.setText(serverInfo.getPassword());
        } else {
            createButton.setEnabled(false);
        }
        // Added after prefilling, so the initial setText does not pass through the watcher; the
        // starting button state comes from the branch above.
        hostInput.addTextChangedListener(hostTextWatcher);

        if (TextUtils.isEmpty(title)) {
            setTitle(getString(R.string.server));
        } else {
            setTitle(title);
        }

        TextView hostMsg = (TextView) findViewById(R.id.server_host_msg);
        if (hostMsg != null) {
            hostMsg.setText(getString(R.string.server_host_example) + "\n"
                    + getString(R.string.server_host_example2));
        }

        // Direct access hides the scheme, name and example rows, locks the host, and drops the
        // optional suffix from the user and password hints.
        if (directAccess) {
            findViewById(R.id.scheme_layout).setVisibility(View.GONE);
            findViewById(R.id.server_name_layout).setVisibility(View.GONE);
            findViewById(R.id.server_host_msg).setVisibility(View.GONE);
            hostInput.setEnabled(false);
            userInput.setHint(getString(R.string.server_user));
            passInput.setHint(getString(R.string.server_pass));
        }

        if (hideScheme) {
            findViewById(R.id.scheme_layout).setVisibility(View.GONE);
        }
        if (hideHost) {
            findViewById(R.id.server_host_layout).setVisibility(View.GONE);
        }
        if (hideName) {
            findViewById(R.id.server_name_layout).setVisibility(View.GONE);
        }
        if (hideUser) {
            findViewById(R.id.server_user_layout).setVisibility(View.GONE);
        }
        if (hidePass) {
            findViewById(R.id.server_pass_layout).setVisibility(View.GONE);
        }

        // Arms the one-shot scheme prompt for the next onResume.
        schemePromptEnabled = true;
        setupSchemeGroup();
        // Touching outside the window does not close the dialog.
        setFinishOnTouchOutside(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        showSchemeChoice();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putString("host", hostInput.getText().toString());
        outState.putString("group", serverInfo.getDomain());
        outState.putString("name", nameInput.getText().toString());
        outState.putString("user", userInput.getText().toString());
        outState.putString("pass", passInput.getText().toString());
        if (schemeGroup != null) {
            outState.putString("scheme", radioIdToScheme(schemeGroup.getCheckedRadioButtonId()));
        }
        outState.putInt("edit", editIndex);
        outState.putBoolean("direct_access", directAccess);
        outState.putBoolean("hide_scheme", hideScheme);
        outState.putBoolean("hide_host", hideHost);
        outState.putBoolean("hide_name", hideName);
        outState.putBoolean("hide_user", hideUser);
        outState.putBoolean("hide_pass", hidePass);
    }
}
