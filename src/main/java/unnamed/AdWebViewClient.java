/*
 * Relays a WebView's load errors and URL navigations to the remote listener held by an
 * AdListenerWrapper. onReceivedError and the script-load-failure URL report the same pair of
 * calls: event code 1, then state 0. shouldOverrideUrlLoading lets the WebView load a URL itself
 * only when the URL begins with the wrapper's prefix. Every other branch reports to the remote
 * side, may store a result through setResult, and returns true so the WebView does not load the
 * URL. Each remote call is skipped when getRemote() returns null, and a RemoteException is logged
 * rather than thrown, so a failing remote call does not break navigation.
 */
package unnamed;

import android.os.RemoteException;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Objects;

public final class AdWebViewClient extends WebViewClient {
    /**
     * Required non-null by the constructor; every callback reads the remote listener and stores
     * results through this wrapper.
     */
    public final AdListenerWrapper listener;

    public AdWebViewClient(AdListenerWrapper adListenerWrapper) {
        super();
        Objects.requireNonNull(adListenerWrapper);
        this.listener = adListenerWrapper;
    }

    @Override
    public final void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // The event is sent before the state change, and the two calls sit in separate try blocks,
        // so a failure of the first still lets the second run.
        AdListenerWrapper wrapper = this.listener;
        if (wrapper.getRemote() != null) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                wrapper.getRemote().onEvent(
                        EventFactory.create(1, null, null));
            } catch (RemoteException e) {
                int i = LogTags.TAG;
                AdLog.error("#007 Could not call remote method.", e);
            }
        }
        AdListenerWrapper wrapper2 = this.listener;
        // getRemote() is queried again rather than reused, so if it now returns null the state
        // call is skipped.
        if (wrapper2.getRemote() != null) {
            try {
                if (false) {
                    throw (RemoteException) null;
                }
                wrapper2.getRemote().onState(
                        0);
            } catch (RemoteException e) {
                int i = LogTags.TAG;
                AdLog.error("#007 Could not call remote method.", e);
            }
        }
    }

    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        AdListenerWrapper wrapper = this.listener;

        // Returning false hands the URL back to the WebView to load normally; this is the only
        // branch that does so.
        if (url.startsWith(wrapper.getUrlPrefix())) {
            return false;
        } else if (url.startsWith("")) {
            // Reports event code 3 and state 3, then stores result 0 and consumes the URL.
            if (wrapper.getRemote() != null) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    wrapper.getRemote().onEvent(
                            EventFactory.create(3, null, null));
                } catch (RemoteException e) {
                    int i = LogTags.TAG;
                    AdLog.error("#007 Could not call remote method.", e);
                }
            }
            AdListenerWrapper wrapper2 = this.listener;
            if (wrapper2.getRemote() != null) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    }
                    wrapper2.getRemote().onState(3);
                } catch (RemoteException e) {
                    int i = LogTags.TAG;
                    AdLog.error("#007 Could not call remote method.", e);
                }
            }
            this.listener.setResult(0);
            return true;
        } else if (url.startsWith("gmsg://scriptLoadFailed")) {
            // A script-load failure is reported exactly as onReceivedError reports a load error,
            // and it also stores result 0 before consuming the URL.
            AdListenerWrapper wrapper3 = this.listener;
            if (wrapper3.getRemote() != null) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    } else {
                        wrapper3.getRemote().onEvent(
                                EventFactory.create(1, null, null));
                    }
                } catch (RemoteException e) {
                    int i = LogTags.TAG;
                    AdLog.error("#007 Could not call remote method.", e);
                }
            }
            AdListenerWrapper wrapper4 = this.listener;
            if (wrapper4.getRemote() != null) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    } else {
                        wrapper4.getRemote().onState(
                                0);
                    }
                } catch (RemoteException e) {
                    int i = LogTags.TAG;
                    AdLog.error("#007 Could not call remote method.", e);
                }
            }
            this.listener.setResult(0);
            return true;
        } else {
            if (url.startsWith("")) {
                AdListenerWrapper wrapper5 = this.listener;
                if (wrapper5.getRemote() != null) {
                    try {
                        if (false) {
                            throw (RemoteException) null;
                        } else {
                            wrapper5.getRemote().onLoad();
                        }
                    } catch (RemoteException e) {
                        int i = LogTags.TAG;
                        AdLog.error("#007 Could not call remote method.", e);
                    }
                }
                // The stored result comes from resolveUrl(url), not the raw URL, so whatever that
                // method derives is what setResult receives.
                AdListenerWrapper wrapper6 = this.listener;
                wrapper6.setResult(
                        wrapper6.resolveUrl(url));
                return true;
            }

            // Consumed with no remote calls and no stored result.
            if (url.startsWith("")) {
                return true;
            }

            // Fallback for URLs no earlier branch took: the remote is told of a start and a
            // finish, then the wrapper opens the URL itself.
            AdListenerWrapper wrapper7 = this.listener;
            if (wrapper7.getRemote() != null) {
                try {
                    if (false) {
                        throw (RemoteException) null;
                    } else {
                        // Both calls share one try block, so a RemoteException from onStart also
                        // skips onFinish; openUrl below still runs either way.
                        wrapper7.getRemote().onStart();
                        wrapper7.getRemote().onFinish();
                    }
                } catch (RemoteException e) {
                    int i = LogTags.TAG;
                    AdLog.error("#007 Could not call remote method.", e);
                }
            }
            this.listener.openUrl(url);
        }

        return true;
    }
}
