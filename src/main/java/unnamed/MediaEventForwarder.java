/*
 * Receives media load callbacks, rewrites each media period id so that it belongs to one window,
 * and re-posts each callback as an event object on the dispatcher's handler. All five callbacks
 * follow the same path: resolveMediaPeriod maps the id, and a null result drops the event without
 * posting. The incoming window index is ignored; the mapping relies only on the stored
 * MediaPeriodMap, whose period list, uid and first index are read on every call.
 */
package unnamed;

import android.util.Pair;

import java.io.IOException;
import java.util.List;
import java.util.Objects;

public final class MediaEventForwarder implements MenuVisitor, DrmEventListener {
    public final EventDispatcher dispatcher;
    public final MediaPeriodMap windowInfo;

    public MediaEventForwarder(EventDispatcher dispatcher, MediaPeriodMap windowInfo) {
        Objects.requireNonNull(dispatcher);
        this.dispatcher = dispatcher;
        this.windowInfo = windowInfo;
    }

    @Override
    public final void onLoadStarted(int windowIndex, MenuEntry mediaPeriodId, ItemState mediaLoadData) {
        // A null pair means the period's sequence number is not in this window, so nothing is
        // posted; the other callbacks apply the same rule.
        Pair pair = resolveMediaPeriod(0, mediaPeriodId);
        if (pair != null) {
            EventDispatcher dispatcher = this.dispatcher;
            LoadStartedEvent event = new LoadStartedEvent(this, pair, mediaLoadData);
            dispatcher.getHandler().post(event);
        }
    }

    @Override
    public final void onLoadError(int windowIndex, MenuEntry mediaPeriodId, ResultListener2 loadEventInfo, ItemState mediaLoadData, IOException exception, boolean wasCanceled) {
        Pair pair = resolveMediaPeriod(0, mediaPeriodId);
        if (pair != null) {
            EventDispatcher dispatcher = this.dispatcher;
            LoadErrorEvent event = new LoadErrorEvent(this, pair, loadEventInfo, mediaLoadData, exception, wasCanceled);
            dispatcher.getHandler().post(event);
        }
    }

    @Override
    public final void onUpstreamDiscarded(int windowIndex, MenuEntry mediaPeriodId, ResultListener2 loadEventInfo, ItemState mediaLoadData, int trackType) {
        Pair pair = resolveMediaPeriod(0, mediaPeriodId);
        if (pair != null) {
            EventDispatcher dispatcher = this.dispatcher;
            UpstreamDiscardedEvent event = new UpstreamDiscardedEvent(this, pair, loadEventInfo, mediaLoadData, trackType);
            dispatcher.getHandler().post(event);
        }
    }

    @Override
    public final void onLoadCompleted(int windowIndex, MenuEntry mediaPeriodId, ResultListener2 loadEventInfo, ItemState mediaLoadData) {
        Pair pair = resolveMediaPeriod(0, mediaPeriodId);
        if (pair != null) {
            EventDispatcher dispatcher = this.dispatcher;
            LoadCompletedEvent event = new LoadCompletedEvent(this, pair, loadEventInfo, mediaLoadData);
            dispatcher.getHandler().post(event);
        }
    }

    /**
     * Scans windowInfo.periods from the start for an entry with the same sequence number as
     * mediaPeriodId. On a match it returns windowInfo.firstIndex paired with the id produced by
     * withUid from the pair (window uid, original period uid). Example: with periods numbered 3
     * and 5, an id numbered 5 matches at index 1, while an id numbered 7 runs past the end and
     * yields null. A null id skips the search and yields (firstIndex, null), so its event is still
     * posted.
     */
    public final Pair resolveMediaPeriod(int windowIndex, MenuEntry mediaPeriodId) {
        MenuEntry resolved = null;
        if (mediaPeriodId != null) {
            MediaPeriodMap windowInfo = this.windowInfo;
            int index = 0;
            while (true) {
                List mediaPeriods = windowInfo.periods;
                if (index < mediaPeriods.size()) {
                    if (((MenuEntry) mediaPeriods.get(index)).sequenceNumber != mediaPeriodId.sequenceNumber) {
                        index++;
                        continue;
                    }
                    Object periodUid = mediaPeriodId.uid;
                    Object windowUid = windowInfo.uid;
                    int constant = Constants.level;
                    resolved = mediaPeriodId.withUid(Pair.create(windowUid, periodUid));
                }
                if (resolved == null) {
                    return null;
                }
                break;
            }
        }
        return Pair.create(this.windowInfo.firstIndex, resolved);
    }

    @Override
    public final void onLoadCanceled(int windowIndex, MenuEntry mediaPeriodId, ResultListener2 loadEventInfo, ItemState mediaLoadData) {
        Pair pair = resolveMediaPeriod(0, mediaPeriodId);
        if (pair != null) {
            EventDispatcher dispatcher = this.dispatcher;
            LoadCanceledEvent event = new LoadCanceledEvent(this, pair, loadEventInfo, mediaLoadData);
            dispatcher.getHandler().post(event);
        }
    }
}
