/*
 * Groups a track's TrackInfo with its sample table and output, plus mutable state and a pending
 * segment. A TrueHdRechunker is created only when the sample MIME type is audio/true-hd; otherwise
 * that field is null.
 */
package unnamed;

public final class TrackSelection {
    public final TrackInfo format;
    public final SampleTable sampleSink;
    public final SampleOutput sampleSource;
    public int state;
    public SegmentInfo pendingSegment;
    public final TrueHdRechunker trueHdHelper;

    public TrackSelection(TrackInfo trackInfo, SampleTable sampleTable, SampleOutput sampleOutput) {
        this.format = trackInfo;
        this.sampleSink = sampleTable;
        this.sampleSource = sampleOutput;
        this.trueHdHelper = "audio/true-hd".equals(trackInfo.mediaFormat.sampleMimeType) ? new TrueHdRechunker() : null;
    }
}
