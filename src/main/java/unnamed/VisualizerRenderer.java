package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.SurfaceTexture;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;

import java.util.ArrayDeque;

/**
 * Draws the player's visualization into a TextureView: spectrum bars from the FFT of the output
 * mix (android.media.audiofx.Visualizer on session 0). Where no Visualizer can be had, nothing is
 * drawn. Frames are shown latency ms after they were captured, so the bars keep pace with outputs
 * that play late (Bluetooth). A frame rate of 0 stops drawing.
 */
public class VisualizerRenderer implements TextureView.SurfaceTextureListener {
    public final Context context;
    public final int captureSize;
    public int mode;
    public int outputType;
    public int latency;
    public int fps = 0;
    public int width;
    public int height;
    public Visualizer visualizer;
    public Surface surface;
    public HandlerThread thread;
    public Handler handler;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    // Captured magnitudes with their capture times, oldest first
    public final ArrayDeque<float[]> frames = new ArrayDeque<float[]>();
    public final ArrayDeque<Long> frameTimes = new ArrayDeque<Long>();

    public final Runnable drawRunnable = new Runnable() {
        @Override
        public void run() {
            drawFrame();
            if (fps > 0 && handler != null) {
                handler.postDelayed(this, 1000 / fps);
            }
        }
    };

    public VisualizerRenderer(Context context, int size, int mode) {
        this.context = context;
        this.captureSize = size;
        this.mode = mode;
    }

    /**
     * Opens the Visualizer with the largest capture size not above the requested one and starts
     * the drawing thread.
     */
    public void setup(int outputType, int latency) {
        setLatency(outputType, latency);
        try {
            int[] range = Visualizer.getCaptureSizeRange();
            int size = Math.max(range[0], Math.min(range[1], Integer.highestOneBit(captureSize)));
            visualizer = new Visualizer(0);
            visualizer.setCaptureSize(size);
            visualizer.setEnabled(true);
        } catch (Throwable e) {
            visualizer = null;
        }
        thread = new HandlerThread("VisualizerRenderer");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public void setLatency(int outputType, int latency) {
        this.outputType = outputType;
        this.latency = latency;
    }

    // The container shows the mode's background until the first frame is drawn
    public void setMode(View container, int mode) {
        this.mode = mode;
        if (container != null) {
            container.setBackgroundColor(getBackgroundColor());
        }
    }

    public void setFps(int fps) {
        this.fps = fps;
        if (handler != null) {
            handler.removeCallbacks(drawRunnable);
            if (fps > 0) {
                handler.post(drawRunnable);
            }
        }
    }

    public void release() {
        fps = 0;
        if (handler != null) {
            handler.removeCallbacks(drawRunnable);
        }
        if (thread != null) {
            thread.quitSafely();
            thread = null;
        }
        handler = null;
        if (visualizer != null) {
            try {
                visualizer.setEnabled(false);
                visualizer.release();
            } catch (Exception e) {
            }
            visualizer = null;
        }
        releaseSurface();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        releaseSurface();
        surface = new Surface(surfaceTexture);
        this.width = width;
        this.height = height;
    }

    // Also called from layout changes with a null texture
    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        releaseSurface();
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    public final synchronized void releaseSurface() {
        if (surface != null) {
            surface.release();
            surface = null;
        }
    }

    public final int getBackgroundColor() {
        return VisModes.isLightBackground(mode) ? 0xFFF0F0F0 : Color.BLACK;
    }

    /**
     * Captures one FFT and draws the frame captured latency ms ago: 32 bars over the lower half of
     * the spectrum, standing on the bottom edge (even modes) or mirrored about the middle (modes 2
     * and 3).
     */
    public final synchronized void drawFrame() {
        if (surface == null || width <= 0 || height <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        if (visualizer != null) {
            try {
                byte[] fft = new byte[visualizer.getCaptureSize()];
                if (visualizer.getFft(fft) == Visualizer.SUCCESS) {
                    frames.addLast(toBars(fft, 32));
                    frameTimes.addLast(now);
                }
            } catch (Exception e) {
            }
        }
        float[] bars = null;
        while (!frames.isEmpty() && frameTimes.peekFirst() <= now - latency) {
            bars = frames.pollFirst();
            frameTimes.pollFirst();
        }
        Canvas canvas;
        try {
            canvas = surface.lockCanvas(null);
        } catch (Exception e) {
            return;
        }
        try {
            canvas.drawColor(getBackgroundColor());
            if (bars != null) {
                boolean light = VisModes.isLightBackground(mode);
                boolean mirrored = mode >= 2;
                paint.setColor(light ? 0xFF404040 : 0xFFE0E0E0);
                float slot = (float) width / bars.length;
                for (int i = 0; i < bars.length; i++) {
                    float left = i * slot + slot * 0.15f;
                    float right = (i + 1) * slot - slot * 0.15f;
                    if (mirrored) {
                        float half = bars[i] * height / 2;
                        canvas.drawRect(left, height / 2f - half, right, height / 2f + half, paint);
                    } else {
                        canvas.drawRect(left, height - bars[i] * height, right, height, paint);
                    }
                }
            }
        } finally {
            surface.unlockCanvasAndPost(canvas);
        }
    }

    // Levels 0 to 1 of count bands over the lower half of the spectrum, on a decibel scale
    public static float[] toBars(byte[] fft, int count) {
        int bins = fft.length / 2;
        float[] bars = new float[count];
        int perBar = Math.max(1, bins / 2 / count);
        for (int i = 0; i < count; i++) {
            float sum = 0;
            for (int j = 0; j < perBar; j++) {
                int k = 1 + i * perBar + j;
                if (k >= bins) {
                    break;
                }
                float re = fft[2 * k];
                float im = fft[2 * k + 1];
                sum += (float) Math.hypot(re, im);
            }
            float magnitude = sum / perBar;
            float db = magnitude > 0 ? (float) (20 * Math.log10(magnitude)) : 0;
            bars[i] = Math.max(0f, Math.min(1f, db / 45f));
        }
        return bars;
    }
}
