/*
 * Copies DVB subtitle payloads into one track output per descriptor, writing one sample per
 * packet. After createTrackOutputs, packetStarted opens a sample, consume checks two header bytes
 * and copies the rest to every output, and packetFinished writes the metadata. A seek or a header
 * mismatch drops the sample in progress.
 */
package unnamed;

import java.util.Collections;
import java.util.List;

/**
 * Extracts samples for DVB subtitles.
 */
public final class DvbSubtitleReader implements ElementaryStreamReader {

    /**
     * Sentinel for a missing timestamp; packetStarted ignores packets that carry it, and seek
     * restores it.
     */
    private static final long TIME_UNSET = -9223372036854775807L;

    private static final int SUBTITLE_STREAM_ID = 0;
    private static final int SEGMENT_TYPE_DVB_SUBTITLE_STREAM = 0x20;

    public final String mimeType;
    public final List<NamedBytes> descriptors;
    public final TrackOutput[] outputs;

    public boolean started;
    public long startTimeUs;
    public int bytesWritten;
    public int pendingPackets;

    /**
     * @param descriptors DVB subtitle descriptors.
     */
    public DvbSubtitleReader(List<NamedBytes> descriptors, String containerMimeType) {
        this.descriptors = descriptors;
        this.mimeType = "video/mp2t";
        outputs = new TrackOutput[descriptors.size()];
        startTimeUs = TIME_UNSET;
    }

    @Override
    public void createTrackOutputs(ExtractorOutput extractorOutput, TrackIdGenerator idGenerator) {
        // Output i is built from descriptor i, so outputs and descriptors share indexes; the id
        // generator is advanced before each track id is read.
        for (int i = 0; i < outputs.length; i++) {
            NamedBytes descriptor = descriptors.get(i);

            idGenerator.generateNewId();
            TrackOutput output = extractorOutput.track(idGenerator.getTrackId(), 3);

            FormatBuilder format = new FormatBuilder();
            format.setLanguage(idGenerator.getTrackLanguage());
            format.setContainerMimeType(mimeType);
            format.setSampleMimeType("application/dvbsubs");
            format.setInitializationData(Collections.singletonList(descriptor.data));
            format.setLabel(descriptor.name);
            output.format(format.build());

            outputs[i] = output;
        }
    }

    @Override
    public void seek() {
        started = false;
        startTimeUs = TIME_UNSET;
    }

    @Override
    public void packetStarted(long pesTimeUs, int flags) {
        // Packets without the flag bit of value 4, or without a timestamp, return at once and
        // leave the current state unchanged.
        if ((flags & 4) == 0 || pesTimeUs == TIME_UNSET) {
            return;
        }
        started = true;
        startTimeUs = pesTimeUs;
        bytesWritten = 0;
        pendingPackets = 2;
    }

    @Override
    public void packetFinished(boolean isEndOfStream) {
        if (!started) {
            return;
        }
        Assertions.checkState(startTimeUs != TIME_UNSET);
        for (TrackOutput output : outputs) {
            // Every output gets the same sample: the packet start time, flag 1, and the copied
            // payload size, which excludes the two header bytes.
            output.sampleMetadata(
                    startTimeUs, /* flags= */ 1, bytesWritten,
                    /* offset= */ 0, /* encryptionData= */ null);
        }
        started = false;
    }

    @Override
    public void consume(ByteReader data) {
        if (!started) {
            return;
        }

        // the first two header bytes are checked before any sample data is written
        if (pendingPackets != 2 || consumeBlock(data, SEGMENT_TYPE_DVB_SUBTITLE_STREAM)) {
            // Both header checks can pass in one call, because after the first byte pendingPackets
            // is 1 and the second byte is read at once.
            if (pendingPackets != 1 || consumeBlock(data, SUBTITLE_STREAM_ID)) {
                int startPosition = data.getPosition();
                int bytesAvailable = data.bytesLeft();
                for (TrackOutput output : outputs) {
                    // Rewinding before each output lets every track read the same bytes; for
                    // example, 8 bytes left gives each output 8 bytes and adds 8 to bytesWritten
                    // only once.
                    data.setPosition(startPosition);
                    output.sampleData(data, bytesAvailable);
                }
                bytesWritten += bytesAvailable;
            }
        }
    }

    /**
     * On an empty buffer this returns false without reading or decrementing, so the same check
     * runs again on the next call; a mismatched byte clears started, which drops the packet.
     */
    public boolean consumeBlock(ByteReader data, int dataIdentifier) {
        if (data.bytesLeft() == 0) {
            return false;
        }
        if (data.readUnsignedByte() != dataIdentifier) {
            started = false;
        }
        pendingPackets--;
        return started;
    }
}
