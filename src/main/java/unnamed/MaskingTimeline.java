package unnamed;

import java.util.Objects;

/**
 * A {@link Timeline} that wraps another {@link Timeline} and masks specified window and period IDs.
 */
public final class MaskingTimeline extends ForwardingTimeline {

  /**
   * Sentinel period uid that equals only itself, so it can never collide with a real period uid.
   */
  public static final Object DUMMY_ID = new Object();

  /** Create an instance with a single period timeline. */
  public static MaskingTimeline createFromMediaItem(MediaItem2 mediaItem) {
    // The placeholder window uid and the sentinel period uid are passed as the ids to mask, so
    // this instance maps each to itself.
    return new MaskingTimeline(
        new SinglePeriodTimeline(mediaItem), Window.PLACEHOLDER_UID, DUMMY_ID);
  }

  public final Object replacedWindowUid;
  public final Object periodUid;

  public MaskingTimeline(Timeline timeline, Object replacedWindowUid, Object periodUid) {
    super(timeline);
    this.replacedWindowUid = replacedWindowUid;
    this.periodUid = periodUid;
  }

  /**
   * Returns a new {@link MaskingTimeline} with the same window and period ids and the new timeline.
   * @param timeline the new timeline
   */
  public final MaskingTimeline withTimeline(Timeline timeline) {
    return create(timeline, replacedWindowUid, periodUid);
  }

  /**
   * Returns a new {@link MaskingTimeline} with the given timeline and window and period ids.
   */
  public static MaskingTimeline create(
      Timeline timeline, Object replacedWindowUid, Object periodUid) {
    return new MaskingTimeline(timeline, replacedWindowUid, periodUid);
  }

  public final Object getPeriodUid() {
    return periodUid;
  }

  @Override
  public final Window getWindow(int windowIndex, Window window, long defaultPositionProjectionUs) {
    timeline.getWindow(windowIndex, window, defaultPositionProjectionUs);
    if (Objects.equals(window.uid, replacedWindowUid)) {
      window.uid = Window.PLACEHOLDER_UID;
    }
    return window;
  }

  @Override
  public final Period getPeriod(int periodIndex, Period period, boolean setIds) {
    timeline.getPeriod(periodIndex, period, setIds);
    // The uid is replaced only when ids were requested through setIds.
    if (Objects.equals(period.uid, periodUid) && setIds) {
      period.uid = DUMMY_ID;
    }
    return period;
  }

  @Override
  public final int getIndexOfPeriod(Object uid) {
    // Reverse mapping: the sentinel is turned back into the real period uid for the lookup, and
    // passed through as is when periodUid is null.
    return timeline.getIndexOfPeriod(DUMMY_ID.equals(uid) && periodUid != null ? periodUid : uid);
  }

  @Override
  public final Object getUidOfPeriod(int periodIndex) {
    Object uid = timeline.getUidOfPeriod(periodIndex);
    // Same masking as getPeriod, but with no setIds condition.
    return Objects.equals(uid, periodUid) ? DUMMY_ID : uid;
  }
}
