/*
 * Works out a program stream's duration from its system clock references. The caller invokes
 * readScrAndSeek repeatedly: it first reads the last SCR from up to 20000 bytes at the end of the
 * input, then the first SCR from up to 20000 bytes at the start, and finally sets durationUs. When
 * the input is not at the needed position, it returns RESULT_SEEK with the target in
 * positionHolder, and the caller must seek and call again. Every finished path ends in
 * seekToStart.
 */
package unnamed;

public final class PsScrReader {
  private static final long TIME_UNSET = -9223372036854775807L;
  private static final long MAX_SEARCH_LENGTH = 20000L;
  private static final int PACK_START_CODE = 442;
  private static final int RESULT_CONTINUE = 0;
  private static final int RESULT_SEEK = 1;

  public final TimestampConverter timestampAdjuster;
  public long firstScrUs;
  public long lastScrUs;
  public long durationUs;
  public final ByteReader packetBuffer;
  public boolean firstScrScanned;
  public boolean lastScrScanned;
  public boolean seekPending;

  public PsScrReader() {
    timestampAdjuster = new TimestampConverter(0L);
    firstScrUs = TIME_UNSET;
    lastScrUs = TIME_UNSET;
    durationUs = TIME_UNSET;
    packetBuffer = new ByteReader();
  }

  public final boolean isSeekPending() {
    return seekPending;
  }

  public final TimestampConverter getTimestampAdjuster() {
    return timestampAdjuster;
  }

  public final int readScrAndSeek(MediaInput input, SeekPosition positionHolder) {
    if (!lastScrScanned) {
      return findLastScr(input, positionHolder);
    }
    // If no last SCR is found, the start is never read and durationUs stays TIME_UNSET.
    if (lastScrUs == TIME_UNSET) {
      return seekToStart(input);
    }
    if (!firstScrScanned) {
      return findFirstScr(input, positionHolder);
    }
    if (firstScrUs == TIME_UNSET) {
      return seekToStart(input);
    }
    // The first SCR is converted before the last, then the two are subtracted; adjusted values of
    // 1000000 and 6000000 give 5000000.
    long firstScrTimeUs = timestampAdjuster.adjustTimestamp(firstScrUs);
    long lastScrTimeUs = timestampAdjuster.adjustLaterTimestamp(lastScrUs);
    durationUs = lastScrTimeUs - firstScrTimeUs;
    return seekToStart(input);
  }

  public final long getDurationUs() {
    return durationUs;
  }

  private int findLastScr(MediaInput input, SeekPosition positionHolder) {
    long inputLength = input.getLength();
    // A 50000-byte input is searched over 20000 bytes starting at 30000, while a 5000-byte input
    // is searched whole from 0. The cast is exact because the value never exceeds 20000.
    int bytesToSearch = (int) Math.min(MAX_SEARCH_LENGTH, inputLength);
    long searchStartPosition = inputLength - bytesToSearch;
    if (input.getPosition() != searchStartPosition) {
      positionHolder.position = searchStartPosition;
      return RESULT_SEEK;
    }
    packetBuffer.reset(bytesToSearch);
    input.resetPeekPosition();
    input.peekFully(packetBuffer.getData(), 0, bytesToSearch);
    lastScrUs = readLastScrValueFromBuffer(packetBuffer);
    lastScrScanned = true;
    return RESULT_CONTINUE;
  }

  private long readLastScrValueFromBuffer(ByteReader packetBuffer) {
    int searchStartOffset = packetBuffer.getPosition();
    // Scans backward from the last offset that still has four readable bytes, so the latest pack
    // header in the window wins. A header whose SCR fails parseScr is passed over, and the search
    // continues further back.
    for (int searchPosition = packetBuffer.limit() - 4;
        searchPosition >= searchStartOffset;
        searchPosition--) {
      int startCode = readBigEndianInt(packetBuffer.getData(), searchPosition);
      if (startCode == PACK_START_CODE) {
        packetBuffer.setPosition(searchPosition + 4);
        long scrValue = parseScr(packetBuffer);
        if (scrValue != TIME_UNSET) {
          return scrValue;
        }
      }
    }
    return TIME_UNSET;
  }

  private int findFirstScr(MediaInput input, SeekPosition positionHolder) {
    int bytesToSearch = (int) Math.min(MAX_SEARCH_LENGTH, input.getLength());
    if (input.getPosition() != 0) {
      positionHolder.position = 0;
      return RESULT_SEEK;
    }
    packetBuffer.reset(bytesToSearch);
    input.resetPeekPosition();
    input.peekFully(packetBuffer.getData(), 0, bytesToSearch);
    firstScrUs = readFirstScrValueFromBuffer(packetBuffer);
    firstScrScanned = true;
    return RESULT_CONTINUE;
  }

  private long readFirstScrValueFromBuffer(ByteReader packetBuffer) {
    int searchStartOffset = packetBuffer.getPosition();
    // Forward counterpart of the backward search. The bound limit - 3 keeps each four-byte read in
    // range, and the first pack header with a valid SCR is returned.
    for (int searchPosition = searchStartOffset;
        searchPosition < packetBuffer.limit() - 3;
        searchPosition++) {
      int startCode = readBigEndianInt(packetBuffer.getData(), searchPosition);
      if (startCode == PACK_START_CODE) {
        packetBuffer.setPosition(searchPosition + 4);
        long scrValue = parseScr(packetBuffer);
        if (scrValue != TIME_UNSET) {
          return scrValue;
        }
      }
    }
    return TIME_UNSET;
  }

  /**
   * Points the buffer at an empty array to drop its contents, rewinds peeking and sets
   * seekPending. The caller sees RESULT_CONTINUE.
   */
  public final int seekToStart(MediaInput input) {
    byte[] buffer = ByteArrays.EMPTY;
    packetBuffer.reset(buffer, 0);
    seekPending = true;
    input.resetPeekPosition();
    return RESULT_CONTINUE;
  }

  /**
   * Parses SCR field.
   *
   * <p>Returns the parsed SCR value, or {@link #TIME_UNSET} if it is invalid.
   */
  public static long parseScr(ByteReader packetBuffer) {
    long scrValue = TIME_UNSET;

    int startPosition = packetBuffer.getPosition();
    // With fewer than nine bytes left, nothing is read and TIME_UNSET is returned. Otherwise the
    // position is restored after the read, so the caller's position never moves.
    if (packetBuffer.bytesLeft() >= 9) {
      byte[] scrBytes = new byte[9];
      packetBuffer.readBytes(scrBytes, 0, scrBytes.length);
      packetBuffer.setPosition(startPosition);

      // Marker bits of the pack header
      if ((scrBytes[0] & 0xC4) != 0x44
          || ((scrBytes[2] & 0x04) != 0x04)
          || ((scrBytes[4] & 0x04) != 0x04)
          || ((scrBytes[5] & 0x01) != 0x01)
          || ((scrBytes[8] & 0x03) != 0x03)) {
        return scrValue;
      }

      // SCR base [32..30]
      scrValue = (long) (scrBytes[0] & 0x38) >> 3 << 30;
      // SCR base [29..28]
      scrValue |= (long) (scrBytes[0] & 0x03) << 28;
      // SCR base [27..20]
      scrValue |= (long) (scrBytes[1] & 0xFF) << 20;
      // SCR base [19..15]
      scrValue |= (long) (scrBytes[2] & 0xF8) >> 3 << 15;
      // SCR base [14..13]
      scrValue |= (long) (scrBytes[2] & 0x03) << 13;
      // SCR base [12..5]
      scrValue |= (long) (scrBytes[3] & 0xFF) << 5;
      // SCR base [4..0]
      scrValue |= (long) (scrBytes[4] & 0xF8) >> 3;
    }

    return scrValue;
  }

  /**
   * Reads four bytes at index as one big-endian value, so 01 02 03 04 gives 0x01020304. index + 3
   * must be inside the array.
   */
  public static final int readBigEndianInt(byte[] buffer, int index) {
    return ((buffer[index] & 0xFF) << 24)
        | ((buffer[index + 1] & 0xFF) << 16)
        | ((buffer[index + 2] & 0xFF) << 8)
        | (buffer[index + 3] & 0xFF);
  }
}
