/*
 * Forwards rendering, input and status calls to the AdDelegate currently held in an atomic
 * reference, which setDelegate replaces and each call reads fresh. fetchSignals starts an
 * asynchronous signal fetch from the request settings, chains a transform and a callback that both
 * receive this manager, and returns the pending result at once. Input handling and status have a
 * fallback when no delegate is set.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.InputEvent;
import android.view.View;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public final class AdManager implements AdLoaderApi {
    public final AdsConfig adRequest;
    public final SignalProvider signalProvider;
    public final AdConfig config;
    public final ErrorReporter errorReporter;
    public final ExecutorService executor;
    /**
     * Starts empty and is read on every call, so a delegate set by setDelegate takes effect on the
     * next call.
     */
    public final AtomicReference activeDelegate = new AtomicReference();

    public AdManager(AdsConfig adRequest, SignalProvider signalProvider, AdConfig config, ExecutorService executor, ErrorReporter errorReporter) {
        this.adRequest = adRequest;
        this.signalProvider = signalProvider;
        this.config = config;
        this.executor = executor;
        this.errorReporter = errorReporter;
    }

    public final AdView getRenderer(Context context) {
        return ((AdDelegate) activeDelegate.get()).getRenderer(context);
    }

    @Override
    public final AdView fetchSignals() {
        // The fetch uses the request's mode and enabled flag, and its result is then passed
        // through SignalTransform built with this manager.
        bm7 signals = (bm7) jm7.k(bm7.C(signalProvider.fetch(adRequest.getMode(), adRequest.isEnabled())), new SignalTransform(this), rn7.a());
        // SignalCallback is registered to run on the executor, so this method returns before the
        // fetch completes.
        jm7.r(signals, new SignalCallback(this), executor);
        return signals;
    }

    public final AdView renderClick(Context context, String clickEvent, View view, Activity activity) {
        return ((AdDelegate) activeDelegate.get()).renderClick(context, clickEvent, view, activity);
    }

    public final AdView renderView(Context context, String id, View view, Activity activity) {
        return ((AdDelegate) activeDelegate.get()).renderView(context, id, view, activity);
    }

    public final void handleInput(InputEvent event) {
        AdDelegate delegate = (AdDelegate) activeDelegate.get();
        // With no delegate set, error code 54 is reported and the event is dropped.
        if (delegate == null) {
            errorReporter.report(54);
            return;
        }
        delegate.handleInput(event);
    }

    public final AdDelegate setDelegate(AdDelegate delegate) {
        activeDelegate.set(delegate);
        return delegate;
    }

    public final AdConfig getConfig() {
        return config;
    }

    public final int getStatus() {
        AdDelegate delegate = (AdDelegate) activeDelegate.get();
        // Status 1 stands in while no delegate is set.
        if (delegate == null) {
            return 1;
        }
        return delegate.getStatus();
    }
}
