/*
 * Forwards ad load results to an AdListenerHolder. A successful load registers the stored callback
 * with the holder, a failed load reports the error's result to the holder, and error codes are
 * ignored.
 */
package unnamed;

import com.google.android.gms.ads.internal.client.zze;

public final class AdCallbackForwarder extends AdListenerBase {
    
    public final AdListenerHolder listener;
    public final AdCallback callback;
    
    public AdCallbackForwarder(AdListenerHolder listener, 
            AdCallback callback) {
        this.listener = listener;
        this.callback = callback;
    }
    
    @Override
    public final void onErrorCode(int code) {}
    
    // load success
    @Override
    public final void onAdLoaded() {
        // Both references are checked, so a forwarder built with either one null does nothing on
        // success.
        if (listener != null && callback != null) {
            listener.addCallback(callback);
        }
    }
    
    // load error
    @Override 
    public final void onAdFailedToLoad(zze error) {
        // Only the listener is checked, so a null error throws a NullPointerException here.
        if (listener != null) 
            listener.onError(error.M());
    }
}
