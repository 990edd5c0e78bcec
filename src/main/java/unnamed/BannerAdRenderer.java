/*
 * Renders a banner ad on top of AdRendererBase. It hands out the ad view and applies a new ad size
 * to both the player and the hosting ViewGroup. It remembers that size, so computeAdSize prefers
 * it over the configuration. The load notice to the remote callback is posted to the supplied
 * executor before the base onLoad runs, and minimum width and height come from the server
 * response's settings.
 */
package unnamed;

import android.content.Context;
import android.os.RemoteException;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.internal.client.zzr;

import java.util.Iterator;
import java.util.concurrent.Executor;

public final class BannerAdRenderer extends AdRendererBase
{
    public final Context context;
    public final View adView;
    public final Player player;
    public final AdSizeSpec defaultAdSize;
    public final VideoControllerSource dataSource;
    public final CallbackProvider rendererProvider;
    public final ResourceCleaner cleaner;
    public final ValueHolder dataSupplier;
    public final Executor executor;
    public zzr currentAdSize;
    
    public BannerAdRenderer(final RendererArgs args, final Context context, final AdSizeSpec defaultAdSize, final View adView, final Player player, final VideoControllerSource dataSource, final CallbackProvider rendererProvider, final ResourceCleaner cleaner, final ValueHolder dataSupplier, final Executor executor) {
        super(args);
        this.context = context;
        this.adView = adView;
        this.player = player;
        this.defaultAdSize = defaultAdSize;
        this.dataSource = dataSource;
        this.rendererProvider = rendererProvider;
        this.cleaner = cleaner;
        this.dataSupplier = dataSupplier;
        this.executor = executor;
    }
    
    @Override
    public final void onLoad() {
        // The callback is fetched inside the task, when the executor runs it, not when onLoad is
        // called; if the provider has none at that moment, nothing is sent.
        final Runnable runnable = () -> {
            final RemoteCallback callback = this.rendererProvider.getCallback();
            if (callback == null) {
                return;
            }
            try {
                // A RemoteException from the callback is logged and swallowed, so a failed
                // notification never stops the load.
                callback.onResult((ParcelableAdResponse)this.dataSupplier.provide(), RemoteWrapper.wrap(this.context));
            }
            catch (RemoteException ex) {
                final int level = LogSettings.level;
                AdLogger.error("RemoteException when notifyAdLoad is called", ex);
            }
        };
        // The task is only queued here; super.onLoad runs right after on the calling thread, so it
        // may finish before the callback is notified.
        this.executor.execute(runnable);
        super.onLoad();
    }
    
    @Override
    public final View getView() {
        return this.adView;
    }
    
    @Override
    public final void applyAdSize(final ViewGroup viewGroup, final zzr currentAdSize) {
        // Nothing changes when either the container or the player is null, and in that case
        // currentAdSize keeps its previous value.
        if (viewGroup != null) {
            if (this.player == null) {
                return;
            }
            this.player.setAdSize(AdSizeConverter.convert(currentAdSize));
            // The c and u fields of the new size become the container's minimum height and minimum
            // width.
            viewGroup.setMinimumHeight(currentAdSize.c);
            viewGroup.setMinimumWidth(currentAdSize.u);
            // Recorded only after the player and container were updated; from then on
            // computeAdSize returns it instead of a configured size.
            this.currentAdSize = currentAdSize;
        }
    }
    
    @Override
    public final VideoController getVideoController() {
        try {
            // When the data source throws DataUnavailableException, the renderer reports no
            // controller, so callers must handle null.
            return this.dataSource.getVideoController();
        }
        catch (DataUnavailableException ex) {
            return null;
        }
    }
    
    @Override
    public final AdSizeSpec computeAdSize() {
        final zzr currentAdSize = this.currentAdSize;
        if (currentAdSize != null) {
            return AdSizeSpecs.fromParcel(currentAdSize);
        }
        final AdConfiguration config = this.adConfig;
        // With useViewSize set, any non-null tag containing FirstParty forces the first configured
        // size; otherwise the live view dimensions are used. Tags [x, FirstParty-1] return
        // sizes.get(0), while tags [x] give the adView's current width and height, which are 0
        // before it is laid out.
        if (config.useViewSize) {
            final Iterator iterator = config.tags.iterator();
            while (iterator.hasNext()) {
                final String s = (String)iterator.next();
                if (s != null) {
                    if (s.contains("FirstParty")) {
                        return (AdSizeSpec)config.sizes.get(0);
                    }
                }
            }
            return new AdSizeSpec(this.adView.getWidth(), this.adView.getHeight(), false);
        }
        // Without useViewSize, the first configured size is always used.
        return (AdSizeSpec)config.sizes.get(0);
    }
    
    @Override
    public final AdSizeSpec getDefaultAdSize() {
        return this.defaultAdSize;
    }
    
    @Override
    public final int getMinWidth() {
        final ConfigFlag widthCheckFlag = Flags.widthCheckEnabled;
        // Width is reported as 0 only when widthCheckEnabled is on, the configuration has
        // flexibleWidth and keepWidthEnabled is off; every other combination returns the server
        // width.
        if ((Boolean)ConfigCache.get().getValue(widthCheckFlag) && this.adConfig.flexibleWidth) {
            final ConfigFlag keepWidthFlag = Flags.keepWidthEnabled;
            if (!(Boolean)ConfigCache.get().getValue(keepWidthFlag)) {
                return 0;
            }
        }
        return this.serverResponse.payload.settings.width;
    }
    
    @Override
    public final int getMinHeight() {
        return this.serverResponse.payload.settings.height;
    }
    
    @Override
    public final void onDestroy() {
        // Cleanup is left entirely to the cleaner.
        this.cleaner.cleanUp();
    }
}
