/*
 * Extracts audio and video from an MPEG program stream, one packet at a time. The caller sets the
 * output, then calls read repeatedly. Each call handles one pack header, system header or PES
 * packet and returns 0 to continue or -1 at the end; it may instead hand control to the SCR
 * scanner or the seeker, which can set a new position. During an initial sniffing phase a reader
 * is created for each new stream id, and after that phase endTracks is called. All PES readers
 * share one TimestampAdjuster, which seek may reset.
 */
package unnamed;

import android.util.SparseArray;

import java.util.List;

public final class PsExtractor implements Extractor {

    /**
     * One adjuster is handed to every PesReader, so all tracks share the same timestamp
     * adjustment.
     */
    public final TimestampAdjuster clock;
    /**
     * Scratch buffer for start codes and packet headers, 4096 bytes at first; each whole PES
     * packet is also loaded into it before being consumed.
     */
    public final ByteReader packetBuffer;
    /**
     * Holds one PesReader per stream id, the low byte of the start code; entries are added only
     * while sniffing is unfinished.
     */
    public final SparseArray tracks;
    public final PsScrReader psScanner;
    public boolean hasAudio;
    public boolean hasVideo;
    /**
     * Input position at which the last new audio or video stream was found; once both kinds are
     * seen, sniffing ends 8192 bytes past it.
     */
    public long streamPosition;
    public ExtractorOutput output;
    public PsExtractor() {
        TimestampAdjuster adjuster = new TimestampAdjuster(0L);
        this.clock = adjuster;
        this.packetBuffer = new ByteReader(4096);
        this.tracks = new SparseArray();
        this.psScanner = new PsScrReader();
    }

    @Override
    public final void seek(long position, long offset) {
        TimestampAdjuster adjuster = this.clock;
        // offset is the target time in microseconds. The adjuster is reset to it when its offset
        // is still -9223372036854775807, or when a first sample timestamp is known, non-zero and
        // different from the target; otherwise the adjuster keeps its base.
        if (adjuster.getTimestampOffsetUs() == -9223372036854775807L) {
            adjuster.reset(offset);
        } else {
            long firstSampleTimestampUs = adjuster.getFirstSampleTimestampUs();
            if (firstSampleTimestampUs != -9223372036854775807L && firstSampleTimestampUs != 0L && firstSampleTimestampUs != offset) {
                adjuster.reset(offset);
            }
        }
        if (this.seeker != null) {
            this.seeker.setSeekTargetUs(offset);
        }
        // Every existing track reader is told of the seek; the readers are kept, not recreated.
        for (int i = 0; i < this.tracks.size(); ++i) {
            ((PesReader) this.tracks.valueAt(i)).seek();
        }
    }

    public boolean sniffingFinished;
    public PsSeeker seeker;

    @Override
    public final boolean sniff(ExtractorInput input) {
        // Peeks without consuming input. It accepts only a stream that opens with an MPEG-2 pack
        // header whose marker bits are set and that, after the pack's stuffing bytes, is followed
        // by another 0x000001 start code prefix.
        byte[] psHeader = new byte[14];
        input.peekFully(psHeader, 0, 0x0E, false);
        int val = psHeader[0] & 0xFF;
        // The first four bytes must form the pack start code 0x000001BA.
        if (((val << 24 | ((psHeader[1] & 0xFF) << 16) | ((psHeader[2] & 0xFF) << 8) | (psHeader[3] & 0xFF))) != 0x01BA) {
            // Not a start code.
            return false;
        }
        int byte4 = psHeader[4] & 0xFF;
        // The top two bits must be 01, which marks an MPEG-2 pack header; an MPEG-1 pack, whose
        // top bits are 00, fails here.
        if ((byte4 & 0xC4) != 0x44) {
            // Marker bits.
            return false;
        }
        if ((psHeader[6] & 0x04) != 0x04) {
            // Marker bit.
            return false;
        }
        if ((psHeader[8] & 0x04) != 0x04) {
            // Marker bit.
            return false;
        }
        if ((psHeader[9] & 0x01) != 0x01) {
            // Marker bit.
            return false;
        }
        if ((psHeader[12] & 0x03) != 0x03) {
            // Marker bits.
            return false;
        }
        // The low three bits of byte 13 give the pack stuffing length, so the peek skips those
        // bytes to reach the next start code.
        input.advancePeekPosition(psHeader[13] & 7, false);
        input.peekFully(psHeader, 0, 3, false);
        int val2 = psHeader[0] & 0xFF;
        if (((val2 << 16 | ((psHeader[1] & 0xFF) << 8) | (psHeader[2] & 0xFF))) != 1) {
            // Not a start code.
            return false;
        }
        return true;
    }

    public boolean outputInitialized;

    @Override
    public final int read(ExtractorInput input, PositionHolder positionHolder) {
        // setOutput must be called before the first read; getClass fails with a
        // NullPointerException when output is null.
        ExtractorOutput output = this.output;
        output.getClass();
        long totalInputLength = input.getLength();
        // With a known input length, the SCR scanner keeps control while isSeekPending is false,
        // and it may redirect the position through positionHolder.
        if (totalInputLength != -1 && !this.psScanner.isSeekPending()) {
            return this.psScanner.readScrAndSeek(input, positionHolder);
        }
        // Runs once. A known duration gives a seekable PsSeeker map built from the scanner's
        // timestamp adjuster and the input length; otherwise an unseekable map is published.
        if (!this.outputInitialized) {
            this.outputInitialized = true;
            if (this.psScanner.getDurationUs() != -9223372036854775807L) {
                this.seeker = new PsSeeker(psScanner.getTimestampAdjuster(), psScanner.getDurationUs(), totalInputLength);
                this.output.seekMap(this.seeker.getSeekMap());
            } else {
                output.seekMap(new UnseekableSeekMap(this.psScanner.getDurationUs(), 0L));
            }
        }
        // A seek queued on the seeker is served before any packet is parsed.
        if (this.seeker != null && this.seeker.isSeekPending()) {
            return this.seeker.handlePendingSeek(input, positionHolder);
        }
        input.resetPeekPosition();
        // -1 stands for an unknown remaining length; in that case parsing goes on until a peek
        // reaches end of input.
        long remainingDataLength = 0xFFFFFFFFFFFFFFFFL; //-1
        if (totalInputLength != -1L) {
            remainingDataLength = totalInputLength - input.getPeekPosition();
        }
        if (remainingDataLength == -1L || remainingDataLength >= 4L) {
            ByteReader byteReader = this.packetBuffer;
            byte[] buffer = byteReader.getData();
            if (input.peekFully(buffer, 0, 4, true)) {
                byteReader.setPosition(0);
                int payloadStartCode = byteReader.readInt();
                // 0x000001B9 is the program end code, so reading ends here.
                if (payloadStartCode == 441) {
                    return -1;
                }
                // Pack header 0x000001BA: the peek continues after the 4 bytes already peeked, so
                // index 9 of the buffer is stream byte 13, whose low three bits are the stuffing
                // length. The 14 fixed bytes plus the stuffing are skipped; for example, stuffing
                // 2 skips 16 bytes.
                if (payloadStartCode == 442) {
                    buffer = byteReader.getData();
                    input.peekBytes(buffer, 0, 10);
                    byteReader.setPosition(9);
                    int toSkip = byteReader.readUnsignedByte() & 7;
                    input.skipFully(toSkip + 14);
                    return 0;
                }
                // System header 0x000001BB: the 2-byte length after the start code excludes the 6
                // bytes of code and length, so a length of 12 skips 18 bytes.
                if (payloadStartCode == 443) {
                    byte[] headerData = byteReader.getData();
                    input.peekBytes(headerData, 0, 2);
                    byteReader.setPosition(0);
                    int byte4 = byteReader.readUnsignedShort();
                    input.skipFully(byte4 + 6);
                    return 0;
                }
                // Anything without the 0x000001 prefix is skipped one byte at a time until the
                // next start code is found.
                if (payloadStartCode >> 8 != 1) {
                    input.skipFully(1);
                    return 0;
                }
                int streamId = payloadStartCode & 255;
                SparseArray tracks = this.tracks;
                PesReader pesReader = (PesReader) tracks.get(streamId);
                // Readers are added only during sniffing, so a stream id first seen later has no
                // reader and its packets are skipped.
                if (!this.sniffingFinished) {
                    if (pesReader == null) {
                        ElementaryStreamReader mediaExtractor;
                        // Stream id 0xBD (private stream 1) gets the private reader, ids 0xC0 to
                        // 0xDF the audio reader and ids 0xE0 to 0xEF the video reader; any other
                        // id gets none. The private stream also counts as audio.
                        if (streamId == 189) {
                            mediaExtractor = new PrivateStreamReader(null, 0, "video/mp2p");
                            this.hasAudio = true;
                            this.streamPosition = input.getPosition();
                        } else if ((payloadStartCode & 224) == 192) {
                            mediaExtractor = new AudioStreamReader(null, 0, "video/mp2p");
                            this.hasAudio = true;
                            this.streamPosition = input.getPosition();
                        } else if ((payloadStartCode & 240) == 224) {
                            mediaExtractor = new VideoStreamReader(null, "video/mp2p");
                            this.hasVideo = true;
                            this.streamPosition = input.getPosition();
                        } else {
                            mediaExtractor = null;
                        }

                        if (mediaExtractor != null) {
                            // The reader creates its tracks on the shared output with ids derived
                            // from the stream id, before the PesReader wraps it.
                            TrackIdGenerator trackOut = new TrackIdGenerator(0x80000000, streamId, 0x100);
                            mediaExtractor.createTracks(this.output, trackOut);
                            TimestampAdjuster clock = this.clock;
                            pesReader = new PesReader(mediaExtractor, clock);
                            tracks.put(streamId, pesReader);
                        }
                    }

                    // Sniffing ends once the position passes 1048576 bytes, or, once both audio
                    // and video are found, 8192 bytes past the last new stream. For example, video
                    // found at 3000 and audio at 5000 end sniffing after position 13192.
                    long maxConsumedDataLength = 1048576L;
                    if (this.hasAudio && this.hasVideo) {
                        maxConsumedDataLength = this.streamPosition + 8192L;
                    }

                    if (input.getPosition() > maxConsumedDataLength) {
                        this.sniffingFinished = true;
                        this.output.endTracks();
                    }
                }

                // The PES packet length follows the 4-byte start code, and 6 is added for the code
                // and the length field, so a length of 2000 means 2006 bytes in all.
                byte[] headerData = byteReader.getData();
                input.peekBytes(headerData, 0, 2);
                byteReader.setPosition(0);
                int remainingBodyLength = 6;
                int length = byteReader.readUnsignedShort();
                length += remainingBodyLength;
                if (pesReader == null) {
                    input.skipFully(length);
                } else {
                    // The whole packet is read into the buffer, and the reader starts at offset 6,
                    // past the start code and the length.
                    byteReader.reset(length);
                    buffer = byteReader.getData();
                    input.readFully(buffer, 0, length);
                    byteReader.setPosition(6);
                    pesReader.consume(byteReader);
                    // The limit is restored to the full capacity so the next header peek can use
                    // the whole buffer.
                    byteReader.setLimit(byteReader.capacity());
                }
                return 0;
            }

        }
        // Reached when fewer than four bytes are known to remain or the 4-byte peek hits end of
        // input.
        return -1;
    }

    @Override
    public List getSniffedTypes() {
        // Both the sniffed types and getExtractor are taken from ExtractorDefaults.
        return ExtractorDefaults.getSniffedTypes(this);
    }

    @Override
    public final void release() {
    }

    @Override
    public final void setOutput(ExtractorOutput output) {
        this.output = output;
    }

    @Override
    public Extractor getExtractor() {
        return ExtractorDefaults.getExtractor(this);
    }
}
