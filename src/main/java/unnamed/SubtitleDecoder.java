/*
 * Decodes subtitle packets, possibly compressed, into at most one cue each, using a parser primed
 * once with header text from the first initialization entry. Buffers and the inflater are reused
 * across calls, and a frame is emitted every time, empty when a packet is malformed.
 */
package unnamed;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.zip.Inflater;

public final class SubtitleDecoder implements SampleDecoder
{
    public final CueParser cueParser;
    public final ByteReader inputBuffer;
    public Inflater inflater;
    public final ByteReader outputBuffer;

    public SubtitleDecoder(List initializationData)
    {
        inputBuffer = new ByteReader();
        outputBuffer = new ByteReader();
        cueParser = new CueParser();
        cueParser.parseHeader(new String((byte[])initializationData.get(0), StandardCharsets.UTF_8));
    }

    @Override
    public final void decode(byte[] data, int offset, int length, OutputListener listener, OutputSink output)
    {
        ByteReader input = inputBuffer;
        input.reset(data, (offset + length));
        input.setPosition(offset);
        // Created on first use, then reused for every later packet.
        if(inflater == null)
        {
            inflater = new Inflater();
        }
        ByteReader inflated = outputBuffer;
        if(InflateUtil.maybeInflate(input, inflated, inflater))
        {
            // When the data was inflated, parsing continues on the decompressed bytes.
            input.reset(inflated.getData(), inflated.limit());
        }
        CueParser parser = cueParser;
        // Cleared so that state from the previous packet cannot leak into this cue.
        parser.reset();
        // Counted before the size prefix is read, so the prefix counts itself: a 10-byte packet
        // must begin with the value 10.
        int bytesLeft = input.bytesLeft();
        Cue cue = null;
        // The packet must start with its own size as an unsigned short
        if(bytesLeft >= 2 && input.readUnsignedShort() == bytesLeft)
        {
            parser.parse(input);
            cue = parser.build(input);
        }
        output.accept(new SubtitleFrame(cue != null ? ListValidator.of(cue) : ListValidator.empty(), -9223372036854775807L, 5000000L));
    }
}
