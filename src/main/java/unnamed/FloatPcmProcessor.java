/*
 * Audio processor stage that accepts five integer input encodings and rewrites each queued buffer
 * as four-byte float samples. configure chooses the output format. queueInput then reads the
 * encoding from inputFormat and widens each sample into the top bits of an int. putFloatSample
 * scales that int and writes it.
 */
package unnamed;

import java.nio.ByteBuffer;

/* Converts integer PCM input into 32-bit float samples. */
public final class FloatPcmProcessor extends BaseAudioProcessor {
    public static final int NAN_BITS = Float.floatToIntBits(Float.NaN);

    @Override
    public final AudioFormat configure(AudioFormat inputAudioFormat) throws UnhandledFormatException {
        int encoding = inputAudioFormat.encoding;
        // Only these five encodings are converted. The output keeps the sample rate and channel
        // count and uses encoding 4. Input that is already encoding 4 gets NOT_SET instead of an
        // exception.
        if (encoding != 2 && encoding != 21 && encoding != 22 && encoding != 1342177280 && encoding != 1610612736) {
            if (encoding == 4) {
                return AudioFormat.NOT_SET;
            }
            throw new UnhandledFormatException("Unhandled input format:", inputAudioFormat);
        }
        return new AudioFormat(inputAudioFormat.sampleRate, inputAudioFormat.channelCount, 4);
    }

    @Override
    public final void queueInput(ByteBuffer inputBuffer) {
        ByteBuffer buffer;
        int position = inputBuffer.position();
        int size = inputBuffer.limit() - position;
        int encoding = this.inputFormat.encoding;
        // Two-byte little-endian samples: the low byte goes to bits 16-23 and the high byte to
        // bits 24-31. Each byte pair becomes four output bytes, hence size * 2.
        if (encoding == 2) {
            buffer = replaceOutputBuffer(size * 2);
            for (int i = position; i < position + size; i += 2) {
                putFloatSample(((inputBuffer.get(i) & 255) << 16) | ((inputBuffer.get(i + 1) & 255) << 24), buffer);
            }
        } else if (encoding == 21) {
            // Three-byte little-endian samples fill bits 8-31, so three input bytes give four
            // output bytes.
            buffer = replaceOutputBuffer((size / 3) * 4);
            for (int i2 = position; i2 < position + size; i2 += 3) {
                putFloatSample(((inputBuffer.get(i2) & 255) << 8) | ((inputBuffer.get(i2 + 1) & 255) << 16) | ((inputBuffer.get(i2 + 2) & 255) << 24), buffer);
            }
        } else if (encoding == 22) {
            // Four-byte little-endian samples map one to one, so the output size equals the input
            // size.
            buffer = replaceOutputBuffer(size);
            for (int i3 = position; i3 < position + size; i3 += 4) {
                putFloatSample((inputBuffer.get(i3) & 255) | ((inputBuffer.get(i3 + 1) & 255) << 8) | ((inputBuffer.get(i3 + 2) & 255) << 16) | ((inputBuffer.get(i3 + 3) & 255) << 24), buffer);
            }
        } else if (encoding == 1342177280) {
            // Same sizing as the three-byte case above, but the first byte is the most
            // significant.
            buffer = replaceOutputBuffer((size / 3) * 4);
            for (int i4 = position; i4 < position + size; i4 += 3) {
                putFloatSample(((inputBuffer.get(i4) & 255) << 24) | ((inputBuffer.get(i4 + 1) & 255) << 16) | ((inputBuffer.get(i4 + 2) & 255) << 8), buffer);
            }
        } else if (encoding != 1610612736) {
            throw new IllegalStateException();
        } else {
            buffer = replaceOutputBuffer(size);
            for (int i5 = position; i5 < position + size; i5 += 4) {
                putFloatSample(((inputBuffer.get(i5) & 255) << 24) | ((inputBuffer.get(i5 + 1) & 255) << 16) | ((inputBuffer.get(i5 + 2) & 255) << 8) | (inputBuffer.get(i5 + 3) & 255), buffer);
            }
        }
        // Marks all input as consumed; flip readies the output for reading from position zero.
        inputBuffer.position(inputBuffer.limit());
        buffer.flip();
    }

    public static void putFloatSample(int sample, ByteBuffer buffer) {
        // Multiplying by 2^-31 maps the full int range to about -1.0 to 1.0. For example, bytes
        // 0x00, 0x40 in the two-byte case give 0x40000000, which becomes 0.5. A result with NaN
        // bits is written as 0.0f.
        int tmp = Float.floatToIntBits((float) (sample * 4.656612875245797e-10));
        if (tmp == NAN_BITS) {
            tmp = Float.floatToIntBits(0.0f);
        }
        buffer.putInt(tmp);
    }
}
