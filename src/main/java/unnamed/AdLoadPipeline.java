/*
 * Ad load step that works through a mediation adapter. launch builds an AdComponent for the
 * request, routes its events to the adapter on the executor and returns the component's ad.
 * attachAdView asks the adapter itself to load, using the request's targeting and the response
 * parameters as a string.
 */
package unnamed;

import android.content.Context;

import java.util.concurrent.Executor;

public final class AdLoadPipeline implements AdLoadStep {
    public final Context context;

    /**
     * Used only as the factory whose create call builds the AdComponent in launch.
     */
    public final Preferences adLoader;

    public final Executor executor;

    public AdLoadPipeline(Context context, Preferences preferences, Executor executor) {
        this.context = context;
        this.adLoader = preferences;
        this.executor = executor;
    }

    @Override
    public final Object launch(AdLoadContext loadContext, AdResponseInfo response, AdapterEntry entry) {
        AdLoadRequest request = new AdLoadRequest(loadContext, response, entry.name);
        ListenerWrapper listenerWrapper = new ListenerWrapper(new PipelineListener(this, entry, response), null);
        AdComponent component = this.adLoader.create(request, listenerWrapper, new AdDataHolder(response.extras));
        // The component's events reach the entry's MediationAdapter through the forwarder, and the
        // forwarder runs on this executor.
        component.getEventSource().addListener(new AdapterEventForwarder((MediationAdapter) entry.value), this.executor);
        ((AdapterListener) entry.descriptor).setDelegate(component.getAdapterListener());
        return component.getAd();
    }

    @Override
    public final void attachAdView(AdLoadContext loadContext, AdResponseInfo response, AdapterEntry entry) throws AdapterException {
        ((MediationAdapter) entry.value).loadAd(this.context, loadContext.target.targeting.adRequest, response.parameters.toString(), (AdListenerBinder) entry.descriptor);
    }
}
