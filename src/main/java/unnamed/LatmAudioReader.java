/*
 * Parses AAC audio carried as an LATM/LOAS sync stream inside MPEG-TS and feeds it to a TrackSink.
 * consume is a state machine that accepts any split of the stream: it hunts for the 11-bit sync
 * word, reads the 13-bit frame length, gathers the whole frame into sampleDataBuffer, then parses
 * any stream mux config and emits the frame's payload as one sample. createTracks must run before
 * consume, and setFirstTimestamp must run before the first sample is committed. reset returns to
 * the sync search and forgets the mux config, so frames are dropped until one carrying a new
 * config arrives.
 */
package unnamed;

import java.util.Collections;

public final class LatmAudioReader implements StreamPayloadReader {
    public TrackSink trackOutput;
    public String formatId;
    public StreamFormat format;
    /**
     * 0 looks for the first sync byte, 1 for the second, 2 reads the length byte, and 3 copies
     * frame bytes until sampleSize is reached.
     */
    public int state;
    public int bytesRead;
    public int sampleSize;
    /**
     * Keeps the second header byte, whose low five bits are the high bits of the frame length.
     */
    public int secondHeaderByte;
    public boolean streamMuxRead;
    public int audioMuxVersionA;
    public int numSubframes;
    public int frameLengthType;
    public boolean otherDataPresent;
    public long otherDataLenBits;
    public int sampleRate;
    /**
     * Duration of one frame of 1024 samples, so at 44100 Hz it is 1024000000 / 44100 = 23219 µs.
     */
    public long sampleDurationUs;
    public int channelCount;
    public String codecs;
    public final String language;
    public final int roleFlags;
    public final String containerMimeType;
    public final ByteReader sampleDataBuffer;
    /**
     * Views the same array as sampleDataBuffer, so both must be re-pointed together whenever the
     * buffer grows.
     */
    public final BitReader sampleBitArray;
    public long timeUs;

    public LatmAudioReader(String language, int roleFlags, String extra) {
        this.language = language;
        this.roleFlags = roleFlags;
        containerMimeType = "video/mp2t";
        sampleDataBuffer = new ByteReader(1024);
        byte[] data;
        sampleBitArray = new BitReader(data = sampleDataBuffer.getData(), data.length);
        // This value marks that no timestamp is set yet; sample commits check for it.
        timeUs = -9223372036854775807L;
    }

    // a LATM value is stored as a 2-bit byte count followed by that many bytes
    public static long readLatmValue(BitReader bits) {
        // Example: leading bits 01 mean two bytes, so the next 16 bits are the value.
        return bits.readBits((bits.readBits(2) + 1) * 8);
    }

    // returns the number of bits consumed by the audio specific config
    public final int parseAudioSpecificConfig(BitReader bits) throws StreamParseException {
        int bitsLeft = bits.bitsLeft();
        AudioSpecificConfig config = AudioConfigParser.parse(bits, true);
        codecs = config.codecs;
        sampleRate = config.sampleRate;
        channelCount = config.channelCount;
        // The length is counted from bit positions because the config carries no byte length of
        // its own; the version 0 branch rewinds by this count to copy the config bytes.
        return bitsLeft - bits.bitsLeft();
    }

    @Override
    public final void reset() {
        state = 0;
        timeUs = -9223372036854775807L;
        // The format is kept, so an identical config seen after reset is not pushed to the track
        // again.
        streamMuxRead = false;
    }

    @Override
    public final void setCommitted(boolean z) {
    }

    @Override
    public final void createTracks(TrackProvider trackProvider, TrackIdAllocator idAllocator) {
        idAllocator.generateNewId();
        trackOutput = trackProvider.track(idAllocator.getTrackId(), 1);
        formatId = idAllocator.getFormatId();
    }

    @Override
    public final void consume(ByteReader data) throws StreamParseException {
        // Fails fast with a NullPointerException if createTracks has not run.
        trackOutput.getClass();
        while (data.bytesLeft() > 0) {
            int state = this.state;
            if (state == 0) {
                // first sync byte
                if (data.readUnsignedByte() == 86) {
                    this.state = 1;
                }
            } else if (state == 1) {
                int secondByte = data.readUnsignedByte();
                // The top three bits complete the sync word begun by 0x56; another 0x56 stays in
                // state 1 because it may start the real sync, and any other byte restarts the
                // search.
                if ((secondByte & 0xe0) == 224) {
                    secondHeaderByte = secondByte;
                    this.state = 2;
                } else if (secondByte != 86) {
                    this.state = 0;
                }
            } else if (state == 2) {
                // Example: a second byte of 0xE1 and a length byte of 0x20 give (0x01 << 8) | 0x20
                // = 288 bytes.
                int size = (secondHeaderByte & ~0xe0) << 8 | data.readUnsignedByte();
                sampleSize = size;
                ByteReader buffer = sampleDataBuffer;
                if (size > buffer.getData().length) {
                    buffer.reset(size);
                    byte[] bs = buffer.getData();
                    sampleBitArray.reset(bs, bs.length);
                }
                bytesRead = 0;
                this.state = 3;
            } else {
                // Copies what has arrived so far; with sampleSize 288 and 100 bytes available, 100
                // are copied and the next call continues at offset 100.
                int min = Math.min(data.bytesLeft(), sampleSize - bytesRead);
                BitReader bits = sampleBitArray;
                data.readBytes(bits.data, bytesRead, min);
                if ((bytesRead += min) == sampleSize) {
                    bits.setPosition(0);
                    boolean useSameStreamMux = bits.readBit();
                    // A set first bit reuses the config read earlier; if none was read since
                    // reset, the frame is skipped below.
                    if (!useSameStreamMux) {
                        // stream mux config
                        streamMuxRead = true;
                        int audioMuxVersion = bits.readBits(1);
                        int versionA;
                        if (audioMuxVersion == 1) {
                            versionA = bits.readBits(1);
                        } else {
                            versionA = 0;
                        }
                        audioMuxVersionA = versionA;
                        // Only a zero extension version is handled; anything else, a cleared flag
                        // bit at the next check, or more than one program or layer rejects the
                        // stream.
                        if (versionA != 0) {
                            throw StreamParseException.create(null, null);
                        }
                        if (audioMuxVersion == 1) {
                            readLatmValue(bits);
                        }
                        if (!bits.readBit()) {
                            throw StreamParseException.create(null, null);
                        }
                        numSubframes = bits.readBits(6);
                        int numProgram = bits.readBits(4);
                        int numLayer = bits.readBits(3);
                        if (numProgram != 0 || numLayer != 0) {
                            throw StreamParseException.create(null, null);
                        }
                        if (audioMuxVersion == 0) {
                            int startPosition = bits.getPosition();
                            int configBits = parseAudioSpecificConfig(bits);
                            bits.setPosition(startPosition);
                            // Rounds the config's bit length up to whole bytes, e.g. 21 bits give
                            // (21 + 7) / 8 = 3 bytes.
                            byte[] initData = new byte[(configBits + 7) / 8];
                            bits.readBitsToArray(initData, 0, configBits);
                            StreamFormatBuilder builder = new StreamFormatBuilder();
                            builder.setId(formatId);
                            builder.setContainerMimeType(this.containerMimeType);
                            builder.setSampleMimeType("audio/mp4a-latm");
                            builder.setCodecs(codecs);
                            builder.setChannelCount(channelCount);
                            builder.setSampleRate(sampleRate);
                            builder.setInitializationData(Collections.singletonList(initData));
                            builder.setLanguage(this.language);
                            builder.setRoleFlags(roleFlags);
                            StreamFormat newFormat = builder.build();
                            // The track is told only about a changed format, so a config repeated
                            // in every frame does not re-signal it.
                            if (!newFormat.equals(format)) {
                                format = newFormat;
                                sampleDurationUs = 1024000000L / newFormat.sampleRate;
                                trackOutput.setFormat(newFormat);
                            }
                        } else {
                            // The declared config length minus the bits the parser consumed is
                            // skipped, so reading resumes after the config; this branch does not
                            // update the format or the sample duration.
                            bits.skipBits((int) readLatmValue(bits) - parseAudioSpecificConfig(bits));
                        }
                        int lengthType = bits.readBits(3);
                        frameLengthType = lengthType;
                        // Each length type skips its fixed-size field; type 2 has no case and
                        // throws, and only type 0 frames are emitted below.
                        switch (lengthType) {
                            case 0:
                                bits.skipBits(8);
                                break;
                            case 1:
                                bits.skipBits(9);
                                break;
                            case 3:
                            case 4:
                            case 5:
                                bits.skipBits(6);
                                break;
                            case 6:
                            case 7:
                                bits.skipBits(1);
                                break;
                            default:
                                throw new IllegalStateException();
                        }
                        boolean present = otherDataPresent = bits.readBit();
                        otherDataLenBits = 0L;
                        if (present) {
                            if (audioMuxVersion != 1) {
                                boolean escape;
                                // A byte is appended for each set escape bit and once more after
                                // the last, e.g. (1, 0x01) then (0, 0x20) give (1 << 8) + 0x20 =
                                // 288 bits.
                                do {
                                    escape = bits.readBit();
                                    otherDataLenBits = (otherDataLenBits << 8) + bits.readBits(8);
                                } while (escape);
                            } else {
                                otherDataLenBits = readLatmValue(bits);
                            }
                        }
                        // checksum
                        if (bits.readBit()) {
                            bits.skipBits(8);
                        }
                    }
                    if (streamMuxRead) {
                        if (audioMuxVersionA != 0) {
                            throw StreamParseException.create(null, null);
                        }
                        // Payloads are read only for a single subframe with frame length type 0;
                        // other layouts throw.
                        if (numSubframes != 0) {
                            throw StreamParseException.create(null, null);
                        }
                        if (frameLengthType != 0) {
                            throw StreamParseException.create(null, null);
                        }
                        int muxSlotLength = 0;
                        int lengthByte;
                        // The slot length is a sum of bytes that continues while a byte is 255,
                        // e.g. 255 then 40 give 295.
                        do {
                            lengthByte = bits.readBits(8);
                            muxSlotLength += lengthByte;
                        } while (lengthByte == 255);
                        int position = bits.getPosition();
                        // A byte-aligned payload is read in place from its byte offset; otherwise
                        // its bits are copied to the start of the same array, overwriting header
                        // bytes already read, so the buffer can hand out whole bytes.
                        if ((position & 7) == 0) {
                            sampleDataBuffer.setPosition(position >> 3);
                        } else {
                            ByteReader buffer = sampleDataBuffer;
                            bits.readBitsToArray(buffer.getData(), 0, muxSlotLength * 8);
                            buffer.setPosition(0);
                        }
                        trackOutput.appendSampleData(sampleDataBuffer, muxSlotLength);
                        // Fails when no timestamp was set; after each committed sample the time
                        // advances by one frame.
                        StateAssert.checkState(timeUs != -9223372036854775807L);
                        trackOutput.commitSample(timeUs, 1, muxSlotLength, 0, null);
                        timeUs += sampleDurationUs;
                        if (otherDataPresent) {
                            bits.skipBits((int) otherDataLenBits);
                        }
                    }
                    // Returns to the sync search after every complete frame, whether or not a
                    // sample was emitted.
                    this.state = 0;
                }
            }
        }
    }

    @Override
    public final void setFirstTimestamp(long timeUs, int flags) {
        this.timeUs = timeUs;
    }
}
