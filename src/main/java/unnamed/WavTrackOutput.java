/*
 * Writes WAV PCM data to one track in whole blocks. The constructor checks the block size and
 * builds the track format; startBlock publishes the seek map, the format and the duration; reset
 * sets the time base. consume is then called repeatedly: it buffers up to bufferSize bytes and
 * emits every complete block as one sample, whose timestamp follows from the frames already
 * written.
 */
package unnamed;

import java.math.RoundingMode;

public final class WavTrackOutput implements OutputWriter {

    public final ExtractorOutput output;
    public final TrackOutput trackOutput;
    public final WavFormat format;
    public final int bufferSize;
    public final Format mediaFormat;
    public int bufferedBytes;
    public long frameCount;
    public long byteOffset;
    public WavTrackOutput(ExtractorOutput output, TrackOutput trackOutput, WavFormat wavFormat, String outputMime, int maxInputSize) throws ParserException {
        this.output = output;
        this.trackOutput = trackOutput;
        this.format = wavFormat;
        // The block size must equal channelCount times bitsPerSample divided by 8; for example, 2
        // channels of 16 bits give 4, and any other blockSize is rejected as malformed.
        int trackBytesPerFrame = wavFormat.channelCount * wavFormat.bitsPerSample;
        int expectedBlockSize = trackBytesPerFrame / 8;
        int initializedByteRate = wavFormat.blockSize;
        if (initializedByteRate != expectedBlockSize) {
            throw ParserException.malformed(new StringBuilder(String.valueOf(expectedBlockSize).length() + 28 + String.valueOf(initializedByteRate).length()).append("Expected block size: ")
                    .append(expectedBlockSize).append("; got: ").append(initializedByteRate).toString(), null);
        }
        int byteRate = wavFormat.sampleRate;
        // Bytes per second is sampleRate times the block size. For 44100 Hz stereo 16-bit that is
        // 176400, which gives a bitrate of 1411200 and a bufferSize of max(4, 17640) = 17640,
        // about a tenth of a second.
        int pcmByteRate = byteRate * expectedBlockSize;
        int bitrate = pcmByteRate * 8;

        this.bufferSize = Math.max(expectedBlockSize, pcmByteRate / 10);
        FormatBuilder format = new FormatBuilder();
        format.setContainerMimeType("audio/wav");
        format.setSampleMimeType(outputMime);
        format.setAverageBitrate(bitrate);
        format.setPeakBitrate(bitrate);
        format.setMaxInputSize(this.bufferSize);
        format.setChannelCount(wavFormat.channelCount);
        format.setSampleRate(wavFormat.sampleRate);
        // The last constructor argument becomes the format's PCM encoding, while the max input
        // size comes from bufferSize.
        format.setPcmEncoding(maxInputSize);
        this.mediaFormat = format.build();
    }


    @Override
    public final void startBlock(int trackId, long trackIndex) {
        WavSeekMap seekMap = new WavSeekMap(this.format, 1, trackId, trackIndex);
        this.output.seekMap(seekMap);
        this.trackOutput.format(this.mediaFormat);
        this.trackOutput.setDurationUs(seekMap.getDurationUs());
    }

    @Override
    public final void reset(long initializedByteRate) {
        // The argument becomes the base added to every sample timestamp, and the buffer and the
        // frame count restart from zero.
        this.byteOffset = initializedByteRate;
        this.bufferedBytes = 0;
        this.frameCount = 0L;
    }

    @Override
    public final boolean consume(ExtractorInput input, long trackId) {
        // trackId counts the bytes still to be read in this chunk; reading stops when they are
        // used up or the buffer is full.
        while (trackId > 0L && this.bufferedBytes < this.bufferSize) {
            int bytesToRead = (int) Math.min(this.bufferSize - this.bufferedBytes, trackId);
            int bytesRead = this.trackOutput.sampleData(input, bytesToRead, true);
            // -1 means end of input, which ends the loop and makes the method report completion.
            if (bytesRead == -1) {
                trackId = 0L;
                continue;
            }
            this.bufferedBytes += bytesRead;
            trackId -= bytesRead;
        }
        WavFormat wavFormat = this.format;
        int formatBlockSize = wavFormat.blockSize;
        int initializedBufferedBytes = this.bufferedBytes;
        // Only whole blocks are emitted. For example, 17642 buffered bytes with a block size of 4
        // give 4410 blocks (17640 bytes), and 2 bytes are kept for the next call.
        int blockCount = initializedBufferedBytes / formatBlockSize;
        if (blockCount > 0) {
            RoundingMode roundingMode = RoundingMode.DOWN;
            long pcmPosition = this.frameCount;
            int byteRate = wavFormat.sampleRate;
            // The timestamp is the base plus frames written times 1000000 divided by sampleRate,
            // rounded down; 44100 frames at 44100 Hz give 1000000 microseconds.
            long pcmOffset = InflateUtil.scaleLargeValue(pcmPosition, (long) 1000000, (long) byteRate, roundingMode);
            long presentationTimeUs = this.byteOffset + pcmOffset;
            int blockBytesCount = blockCount * formatBlockSize;
            int remainingBytesCount = this.bufferedBytes - blockBytesCount;
            // The leftover bytes are passed as the offset, so the sample ends before the partial
            // block still held in the buffer.
            this.trackOutput.sampleMetadata(presentationTimeUs, 1, blockBytesCount, remainingBytesCount, null);
            this.frameCount += (long) blockCount;
            this.bufferedBytes = remainingBytesCount;
        }
        // True once the chunk's bytes are consumed or the input has ended.
        return trackId <= 0L;
    }
}
