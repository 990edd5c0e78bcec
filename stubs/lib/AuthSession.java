package lib;

import android.content.Context;

/**
 * Stand-in for the Dropbox client library (API v1) that the Dropbox screen
 * (cloudBrowser/JCloudDropBoxBrowserActivity) was written against. Dropbox is a sign-in and storage
 * service that can't be had here: the sign-in session. Sign-in is refused: the session is never linked, startAuthentication
 * opens nothing and authentication never succeeds, so the screen never lists a folder.
 */
public class AuthSession implements CloudSession {
    private final AppKeys appKeys;
    private final CloudSession.AccessType accessType;
    private final AccessToken accessToken;

    public AuthSession(AppKeys appKeys, CloudSession.AccessType accessType) {
        this(appKeys, accessType, null);
    }

    public AuthSession(AppKeys appKeys, CloudSession.AccessType accessType, AccessToken accessToken) {
        this.appKeys = appKeys;
        this.accessType = accessType;
        this.accessToken = accessToken;
    }

    public boolean isLinked() {
        return false;
    }

    public void startAuthentication(Context context) {
    }

    public boolean isAuthenticationSuccessful() {
        return false;
    }

    public void finishAuthentication() throws IllegalStateException {
        throw new IllegalStateException("Dropbox sign-in is not available");
    }

    public KeySecretPair getTokens() {
        return accessToken;
    }
}
