/*
 * Tracks per-sample state across a stream of units and writes a sample's metadata to the output
 * when a type 9 unit closes it. Callers set the pending unit through setSampleState, then call
 * onFrameEnd, which consumes that type and reports the keyframe flag. Formats and encryption
 * records are kept in sparse arrays keyed by id.
 */
package unnamed;

import android.util.SparseArray;

public final class TrackFragmentParser {

  public final gq1 output;
  public final SparseArray<TrackFormat> formatsById;
  public final SparseArray<TrackEncryption> encryptionsById;

  public final byte[] nalBuffer;

  public boolean sampleStarted;
  public int nalUnitType;
  public long samplePesTime;
  public boolean isIdr;

  public boolean keyframeFound;
  public long nalTimestamp;
  public long lastSampleTime;
  public long lastNalTimestamp;

  public TrackFragmentParser(gq1 output, boolean convertBbPtsToSei,
      boolean ignoreNonH264Data) {
    this.output = output;
    formatsById = new SparseArray<>();
    encryptionsById = new SparseArray<>();
    nalBuffer = new byte[128];
    new k87(nalBuffer, 0, 0);
    sampleStarted = false;
  }

  public void putTrackFormat(TrackFormat format) {
    formatsById.append(format.id, format);
  }

  public void putTrackEncryption(TrackEncryption encryption) {
    encryptionsById.append(encryption.id, encryption);
  }

  public void reset() {
    sampleStarted = false;
  }

  public void setSampleState(long sampleTime, int nalLength,
      long nalTimestamp, boolean isIdr) {
    // The second argument becomes the unit type that onFrameEnd tests.
    this.nalUnitType = nalLength;
    this.nalTimestamp = nalTimestamp;
    this.samplePesTime = sampleTime;
    this.isIdr = isIdr;
  }

  /**
   * A unit of type 9 closes the running sample, writing its metadata, and starts a new one.
   * Returns whether the current sample is a keyframe.
   */
  public boolean onFrameEnd(long timeUs, int nalLength, boolean isFinal) {
    if (nalUnitType == 9) {
      if (isFinal && sampleStarted) {
        long pesTime = samplePesTime;
        // Adds the time elapsed since the sample start to nalLength. For example, timeUs 1500,
        // samplePesTime 1000 and nalLength 4 give 504.
        int offset = nalLength + (int) (timeUs - pesTime);
        long timestamp = lastNalTimestamp;
        // Metadata is written only when the stored timestamp differs from this fixed value and the
        // start time moved since the previous sample. The start-time difference and offset are
        // passed on.
        if (timestamp != -9223372036854775807L) {
          long lastTime = lastSampleTime;
          if (pesTime != lastTime) {
            int flags = keyframeFound ? 1 : 0;
            output.c(timestamp, flags, (int) (pesTime - lastTime), offset, null);
          }
        }
      }
      // Update the sample state ready for the next sample.
      lastSampleTime = samplePesTime;
      lastNalTimestamp = nalTimestamp;
      keyframeFound = false;
      sampleStarted = true;
    }

    // The flag accumulates: type 5, or type 1 with isIdr set, marks the sample until the next type
    // 9 clears it. The type is then set to 24, so a repeated call neither closes nor re-flags
    // anything.
    keyframeFound |= nalUnitType == 5 || (isIdr && nalUnitType == 1);
    nalUnitType = 24;
    return keyframeFound;
  }

}
