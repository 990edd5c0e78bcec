/*
 * Time-stretch buffer for 16-bit samples. Input, output and scratch are interleaved short arrays
 * that start at maxRequired frames times the channel count and grow on demand. The energies array
 * holds one averaged value per group of frames. StretchParams supplies channel count, frame counts
 * and resampling positions. findPeriod records the smallest and largest average differences in
 * bestPeriod and bestEnergy, which preferPreviousPeriod then reads. saveState copies bestPeriod
 * into prevPeriod, and reset clears all three.
 */
package unnamed;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

public final class SampleBuffer implements TimeStretchBuffer {
    public int bestEnergy;
    public int bestPeriod;
    public final StretchParams params;
    /**
     * Sized to maxRequired values, one per group of frames, as filled by computeEnergies.
     */
    public final short[] energies;
    public short[] inputBuffer;
    public short[] outputBuffer;
    public int prevPeriod;
    public short[] scratchBuffer;

    public SampleBuffer(StretchParams params) {
        Objects.requireNonNull(params);
        this.params = params;
        this.energies = new short[params.maxRequired()];
        this.inputBuffer = new short[params.maxRequired() * params.channelCount()];
        this.outputBuffer = new short[params.maxRequired() * params.channelCount()];
        this.scratchBuffer = new short[params.maxRequired() * params.channelCount()];
    }

    @Override
    public final Object getInput() {
        return this.inputBuffer;
    }

    @Override
    public final int findInputPeriod(int offset, int minPeriod, int maxPeriod) {
        return findPeriod(this.inputBuffer, offset, minPeriod, maxPeriod);
    }

    @Override
    public final int findEnergyPeriod(int offset, int minPeriod, int maxPeriod) {
        // Searches the averaged energies array starting at index 0.
        return findPeriod(this.energies, 0, minPeriod, maxPeriod);
    }

    /**
     * Zeroes channelCount times frames samples starting at sample index start, so start is an
     * array index rather than a frame number.
     */
    @Override
    public final void clearBuffer(int start, int frames) {
        for (int i = 0; i < this.params.channelCount() * frames; i++) {
            this.inputBuffer[start + i] = 0;
        }
    }

    @Override
    public final void computeEnergies(int offset, int framesPerValue) {
        for (int index = 0; index < this.params.maxRequired() / framesPerValue; index++) {
            int sum = 0;
            for (int k = 0; k < this.params.channelCount() * framesPerValue; k++) {
                sum += this.inputBuffer[(index * framesPerValue * this.params.channelCount()) + (this.params.channelCount() * offset) + k];
            }
            this.energies[index] = (short) (sum / (this.params.channelCount() * framesPerValue));
        }
    }

    @Override
    public final void crossfade(int frames, int channels, int outFrame, int fadeOutFrame, int fadeInFrame) {
        short[] output = this.outputBuffer;
        short[] input = this.inputBuffer;
        for (int channel = 0; channel < channels; channel++) {
            int fadeOutIndex = (fadeOutFrame * channels) + channel;
            int fadeInIndex = (fadeInFrame * channels) + channel;
            int outIndex = (outFrame * channels) + channel;
            for (int t = 0; t < frames; t++) {
                output[outIndex] = (short) (((input[fadeOutIndex] * (frames - t)) + (input[fadeInIndex] * t)) / frames);
                outIndex += channels;
                fadeOutIndex += channels;
                fadeInIndex += channels;
            }
        }
    }

    @Override
    public final int bytesPerSample() {
        // Two bytes per sample, matching the short arrays.
        return 2;
    }

    @Override
    public final boolean preferPreviousPeriod() {
        int period = this.bestPeriod;
        if (period == 0 || this.params.quality() == 0) {
            return false;
        }
        return this.bestEnergy <= period * 3 && period + period > this.prevPeriod * 3;
    }

    @Override
    public final void ensureOutputCapacity(int count) {
        StretchParams streamParams = this.params;
        this.outputBuffer = growArray(this.outputBuffer, streamParams.outputFrames(), count);
    }

    @Override
    public final void ensureInputCapacity(int count) {
        StretchParams streamParams = this.params;
        this.inputBuffer = growArray(this.inputBuffer, streamParams.inputFrames(), count);
    }

    @Override
    public final Object getOutput() {
        return this.outputBuffer;
    }

    @Override
    public final void writeOutput(ByteBuffer byteBuffer, int frames) {
        StretchParams streamParams = this.params;
        int samples = streamParams.channelCount() * frames;
        // The short view has its own position, so writing through it leaves the byte buffer's
        // position where it was; the next line advances it by two bytes per sample.
        byteBuffer.asShortBuffer().put(this.outputBuffer, 0, samples);
        ((Buffer) byteBuffer).position(byteBuffer.position() + (samples + samples));
    }

    @Override
    public final void readInput(ByteBuffer byteBuffer, int byteCount) {
        StretchParams streamParams = this.params;
        int inputFrames = streamParams.inputFrames();
        // Appends byteCount / 2 samples after the inputFrames frames already held. The view
        // follows the byte buffer's byte order, and the byte buffer's position is again advanced
        // by hand.
        byteBuffer.asShortBuffer().get(this.inputBuffer, inputFrames * this.params.channelCount(), byteCount / 2);
        ((Buffer) byteBuffer).position(byteBuffer.position() + byteCount);
    }

    @Override
    public final Object getScratch() {
        return this.scratchBuffer;
    }

    @Override
    public final void reset() {
        this.prevPeriod = 0;
        this.bestPeriod = 0;
        this.bestEnergy = 0;
    }

    @Override
    public final void saveState() {
        this.prevPeriod = this.bestPeriod;
    }

    @Override
    public final void ensureScratchCapacity(int count) {
        StretchParams streamParams = this.params;
        this.scratchBuffer = growArray(this.scratchBuffer, streamParams.scratchFrames(), count);
    }

    @Override
    public final void interpolateFrame(int frame, long oldSampleRate, long newSampleRate) {
        for (int channel = 0; channel < this.params.channelCount(); channel++) {
            short[] output = this.outputBuffer;
            int channels = this.params.channelCount();
            int outputFrames = this.params.outputFrames();
            short[] scratch = this.scratchBuffer;
            int index = this.params.channelCount() * frame + channel;
            short left = scratch[index];
            short right = scratch[index + this.params.channelCount()];
            long position = this.params.newRatePosition() * oldSampleRate;
            long leftPosition = this.params.oldRatePosition() * newSampleRate;
            long rightPosition = (this.params.oldRatePosition() + 1) * newSampleRate;
            long width = rightPosition - leftPosition;
            long ratio = rightPosition - position;
            output[outputFrames * channels + channel] = (short) (int) ((ratio * left + (width - ratio) * right) / width);
        }
    }

    /**
     * Capacity is counted in frames. When used plus extra frames still fit, the same array is
     * returned. Otherwise the array is copied into one 1.5 times larger plus the extra frames. For
     * example, 200 stereo shorts hold 100 frames, and with 90 used and 20 more needed the array
     * grows to (150+20)*2 = 340 shorts with the old contents kept.
     */
    public final short[] growArray(short[] samples, int usedFrames, int extraFrames) {
        int length = samples.length;
        StretchParams streamParams = this.params;
        int capacity = length / streamParams.channelCount();
        if (usedFrames + extraFrames <= capacity) {
            return samples;
        }
        return Arrays.copyOf(samples, (((capacity * 3) / 2) + extraFrames) * streamParams.channelCount());
    }

    /**
     * Each candidate period is scored by the summed absolute difference between samples and
     * samples one period later. Scores are compared as diff/period through cross-multiplication,
     * to avoid division. The starting foundPeriod of 0 makes the first candidate win at once. For
     * example, period 20 with diff 80 replaces period 10 with diff 50, because 800 < 1000. The
     * worst candidate is tracked the same way, and both averages are stored for
     * preferPreviousPeriod.
     */
    public final int findPeriod(short[] samples, int offset, int minPeriod, int maxPeriod) {
        int minDiff = 1;
        int worstPeriod = 255;
        int foundPeriod = 0;
        int maxDiff = 0;
        for (int period = minPeriod; period <= maxPeriod; period++) {
            int diff = 0;
            for (int k = 0; k < period; k++) {
                int start = this.params.channelCount() * offset;
                diff += Math.abs(samples[start + k] - samples[(period + start) + k]);
            }
            if (diff * foundPeriod < minDiff * period) {
                minDiff = diff;
                foundPeriod = period;
            }
            if (diff * worstPeriod > maxDiff * period) {
                maxDiff = diff;
                worstPeriod = period;
            }
        }
        this.bestPeriod = minDiff / foundPeriod;
        this.bestEnergy = maxDiff / worstPeriod;
        return foundPeriod;
    }
}
