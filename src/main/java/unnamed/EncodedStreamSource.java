package unnamed;

/**
 * Seeker over an encoded stream described by the given metadata.
 */
public final class EncodedStreamSource
    extends SearchSeeker
{
  public EncodedStreamSource(final StreamMetadata payload,
                             final int index,
                             final long startOffset,
                             final long endOffset) {
    super(
      payload::convertTime,
      new FrameLocator(payload, index, null),
      payload.durationUs(),
      0,
      payload.totalSamples,
      startOffset,
      endOffset,
      streamLength(payload),
      Math.max(6, payload.minFrameSize)
    );
  }

  private static long streamLength(final StreamMetadata payload) {
    // Average of the two frame sizes when known, otherwise an estimate from
    // block size, channel count and sample width.
    final long streamLength;
    final int duration = payload.maxFrameSize;
    if (duration > 0) {
      // The midpoint of the frame sizes plus one. Min 100 and max 300 give 201.
      streamLength = (1L + ((long) duration + payload.minFrameSize) / 2);
    } else {
      final long averageBitRate =
          payload.minBlockSize != payload.maxBlockSize || payload.minBlockSize <= 0
          ? 4096
          : payload.minBlockSize;
      // Block size 4096, 2 channels and 16 bits give 64 + 4096*2*16/8 = 16448.
      streamLength =
          64 +
          averageBitRate * payload.channels * payload.bitsPerSample / 8;
    }

    return streamLength;
  }
}
