/*
 * Adapts the codec adapter interface to a platform MediaCodec used synchronously. Buffer indices
 * are polled with a zero timeout, and buffers are queued, released and configured through direct
 * calls. On API 35 and later, an optional registrar is given the codec at construction and again
 * at release. On API 30 to 32, release stops the codec before releasing it.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.util.List;

public final class MediaCodecWrapper implements CodecAdapter {
    public final MediaCodec codec;
    public final CodecRegistrar callback;

    public MediaCodecWrapper(MediaCodec codec, CodecRegistrar callback, byte[] ignored) {
        this.codec = codec;
        this.callback = callback;

        // Below API 35 the registrar is stored but never called, which matches the same version
        // check in release.
        if (Build.VERSION.SDK_INT < 35) {
            return;
        }

        if (callback != null) {
            callback.register(codec);
        }
    }

    @Override
    public final int dequeueInputBufferIndex() {
        // A timeout of 0 makes this a poll that returns -1 (INFO_TRY_AGAIN_LATER) at once when no
        // input buffer is free.
        return codec.dequeueInputBuffer(0);
    }

    @Override
    public final int dequeueOutputBufferIndex(MediaCodec.BufferInfo bufferInfo) {
        int dequeueOutputBuffer;
        // -3 is INFO_OUTPUT_BUFFERS_CHANGED. It is consumed here and the poll repeats, because
        // buffers are fetched by index. Other codes, such as -2 for a format change or -1 for
        // try-again, go back to the caller.
        do {
            dequeueOutputBuffer = codec.dequeueOutputBuffer(bufferInfo, 0);
        } while (dequeueOutputBuffer == -3);
        return dequeueOutputBuffer;
    }

    @Override
    public final ByteBuffer getInputBuffer(int index) {
        return codec.getInputBuffer(index);
    }

    @Override
    public final ByteBuffer getOutputBuffer(int index) {
        return codec.getOutputBuffer(index);
    }

    @Override
    public final void queueInputBuffer(int index, int offset, int size, long presentationTimeUs, int flags) {
        codec.queueInputBuffer(index, offset, size, presentationTimeUs, flags);
    }

    @Override
    public final void queueSecureInputBuffer(int index, int offset, CryptoInfoHolder cryptoInfo, long presentationTimeUs, int flags) {
        // The holder supplies the platform CryptoInfo, which describes how the encrypted sample is
        // laid out.
        MediaCodec.CryptoInfo info = cryptoInfo.getCryptoInfo();
        codec.queueSecureInputBuffer(index, offset, info, presentationTimeUs, flags);
    }

    @Override
    public final void setOutputSurface(Surface surface) {
        codec.setOutputSurface(surface);
    }

    @Override
    public final void setParameters(Bundle bundle) {
        codec.setParameters(bundle);
    }

    @Override
    public final void setVideoScalingMode(int mode) {
        codec.setVideoScalingMode(mode);
    }

    @Override
    public final void releaseOutputBuffer(int index, long renderTimestampNs) {
        codec.releaseOutputBuffer(index, renderTimestampNs);
    }

    @Override
    public final void releaseOutputBufferNoRender(int index, boolean render) {
        // Passes false whatever the flag says, so the buffer goes back to the codec without being
        // displayed.
        codec.releaseOutputBuffer(index, false);
    }

    @Override
    public final MediaFormat getOutputFormat() {
        return codec.getOutputFormat();
    }

    @Override
    public boolean isAsyncCallbackSupported(CodecCapabilities capabilities) {
        // Uses the shared default logic and passes this adapter as the target.
        return CodecAdapterDefaults.isAsyncCallbackSupported(this, capabilities);
    }

    @Override
    public void runOnCodecThread(Runnable action) {
        CodecAdapterDefaults.runOnCodecThread(this, action);
    }

    @Override
    public final void subscribeToVendorParameters(List list) {
        codec.subscribeToVendorParameters(list);
    }

    @Override
    public final void flush() {
        codec.flush();
    }

    @Override
    public final void release() {
        // The finally block makes sure the registrar is unregistered and the codec released even
        // when stop throws.
        try {
            // The explicit stop happens only on API levels 30 to 32. On other versions the codec
            // is released directly.
            if (Build.VERSION.SDK_INT >= 30 && Build.VERSION.SDK_INT < 33) {
                codec.stop();
            }
        } finally {
            if (Build.VERSION.SDK_INT >= 35) {
                if (callback != null) {
                    callback.unregister(codec);
                }
            }
            codec.release();
        }
    }

    @Override
    public final void detachOutputSurface() {
        codec.detachOutputSurface();
    }
}
