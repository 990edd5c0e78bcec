/*
 * Tracks one stream unit at a time. startNalUnit records the unit's marker and timestamp, consume
 * sets a flag from the byte that follows the marker, and outputSample writes a sample only for
 * units with marker 182. reset clears the flags and sets nalType to -1.
 */
package unnamed;

public final class NalUnitReader {
    public final SampleOutput output;
    public long previousTimestamp;
    public int offset;
    public int nalType;
    public long frameTimeUs;
    public boolean isSyncSample;
    public boolean isVop;
    public boolean isNonKeyframe;

    public NalUnitReader(SampleOutput trackOutput) {
        this.output = trackOutput;
    }

    public final void reset() {
        isSyncSample = false;
        isVop = false;
        isNonKeyframe = false;
        nalType = -1;
    }

    public final void startNalUnit(int nalUnitMarker, long timestampUs) {
        nalType = nalUnitMarker;
        isNonKeyframe = false;
        isSyncSample = nalUnitMarker == 182 || nalUnitMarker == 179;
        boolean z = nalUnitMarker == 182;
        isVop = z;
        offset = 0;
        frameTimeUs = timestampUs;
    }

    public final void consume(byte[] data, int offsetInData, int limitInData) {
        if (isVop) {
            // offset counts bytes of this unit already passed in earlier chunks, so index still
            // lands on the unit's second byte. Example: a first call covering one byte adds 1 to
            // offset, and the next call with offsetInData 0 reads index 0.
            int index = offsetInData + 1 - offset;
            if (index < limitInData) {
                // True when the top two bits of the byte are both zero: 0x3F gives true and 0x40
                // gives false.
                isNonKeyframe = (data[index] & 192) >> 6 == 0;
                isVop = false;
            } else {
                offset += limitInData - offsetInData;
            }
        }
    }

    public final void outputSample(long sampleTime, int byteOffsetInData, boolean liveParams) {
        Checks.checkState(frameTimeUs != -9223372036854775807L);

        if (nalType == 182 && liveParams && isSyncSample) {
            long sampleDuration = sampleTime - previousTimestamp;
            int flags = isNonKeyframe ? 1 : 0;
            // Size is the gap between consecutive sampleTime values; 1500 after 1000 gives 500.
            int size = (int) sampleDuration;
            output.writeSample(frameTimeUs, flags, size, byteOffsetInData, null);
        }

        // Marker 179 leaves previousTimestamp unchanged, so the next gap is measured from the last
        // unit with any other marker.
        if (nalType != 179) {
            previousTimestamp = sampleTime;
        }
    }
}
