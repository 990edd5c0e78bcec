/*
 * Wraps a timeline so that every period it returns is flagged as a placeholder.
 */
package unnamed;

/** A {@link ForwardingTimeline} that adjusts the periods returned by {@link #getPeriod}. */
public final class ForwardingTimelineWrapper extends ForwardingTimeline {
  public final Window window = new Window();

  public ForwardingTimelineWrapper(Constants parent, Timeline timeline) {
    super(timeline);
  }

  @Override
  public Period getPeriod(int periodIndex, Period period, boolean setIds) {
    Period superPeriod = timeline.getPeriod(periodIndex, period, setIds);
    // The shared window field is reused for each lookup; when its check passes, the period is
    // rebuilt with position 0 in its window and no ad playback state.
    if (timeline.getWindow(superPeriod.windowIndex, window, /* defaultPositionProjectionUs= */ 0L).b()) {
      superPeriod.set(
              period.id,
              period.uid,
              period.windowIndex,
              period.durationUs,
              /* positionInWindowUs= */ 0L,
              AdPlaybackState.NONE,
              /* isPlaceholder= */ true);
      return superPeriod;
    }
    superPeriod.isPlaceholder = true;
    return superPeriod;
  }
}
