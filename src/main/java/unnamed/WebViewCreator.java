/*
 * Holds the ad dependencies injected at construction and uses them to build ad web view Players.
 * createWebView derives a size spec from the requested size and passes it to
 * AdWebViewFactory.create, together with the stored helpers, the response config and info, and a
 * CreatorReference to this object. It then registers the player's view with the scheduler when the
 * registration flag is on. displayState is not passed to the factory and is reachable only through
 * getDisplayState.
 */
package unnamed;

import android.content.Context;

import com.google.android.gms.ads.internal.client.zzr;
import com.google.android.gms.ads.internal.util.client.VersionInfoParcel;

public final class WebViewCreator {
    public final Context context;
    public final AdRequestHelper adRequestHelper;
    public final AdConfig adConfig;
    public final VersionInfoParcel versionInfo;
    public final AdClientInfo clientInfo;
    public final AppIntegrationPreferences appIntegrationPreferences;
    public final AdDisplayState displayState;
    public final GmsSettings gmsSettings;
    public final MediaCache mediaCache;
    public final LoaderConfig loaderConfig;
    public final WebViewScheduler scheduler;

    public WebViewCreator(AdWebViewFactory webViewFactory, Context context, AdRequestHelper adRequestHelper, AdConfig adConfig, VersionInfoParcel versionInfo, AdClientInfo clientInfo, AppIntegrationPreferences appIntegrationPreferences, AdDisplayState displayState, GmsSettings gmsSettings, MediaCache mediaCache, LoaderConfig loaderConfig, WebViewScheduler scheduler) {
        this.context = context;
        this.adRequestHelper = adRequestHelper;
        this.adConfig = adConfig;
        this.versionInfo = versionInfo;
        this.clientInfo = clientInfo;
        this.appIntegrationPreferences = appIntegrationPreferences;
        this.displayState = displayState;
        this.gmsSettings = gmsSettings;
        this.mediaCache = mediaCache;
        this.loaderConfig = loaderConfig;
        this.scheduler = scheduler;
    }

    public final Player createWebView(zzr adSize, AdResponseConfig responseConfig, AdResponseInfo responseInfo) throws WebViewCreationException {
        AdSizeSpec sizeSpec = AdSizeSpec.from(adSize);
        String str = adSize.a;
        CreatorReference reference = new CreatorReference(this);
        // Apart from the size, response config and info, only stored fields are passed, and the
        // two false arguments and the null argument are the same for every web view created here.
        Player player = AdWebViewFactory.create(this.context, sizeSpec, str, false, false, adRequestHelper, adConfig, versionInfo, null, reference, clientInfo, appIntegrationPreferences, responseConfig, responseInfo, gmsSettings, mediaCache, loaderConfig);
        // The flag is read on each call; the player is returned either way and stays unregistered
        // when the flag is off.
        if (((Boolean) ConfigCache.getInstance().get(Flags.WEB_VIEW_REGISTRATION)).booleanValue()) {
            this.scheduler.register(player.getView());
        }
        return player;
    }

    public final AdDisplayState getDisplayState() {
        return displayState;
    }
}
