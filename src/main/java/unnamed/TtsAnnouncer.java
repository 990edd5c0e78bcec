package unnamed;

import android.content.Context;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.selneria.jetaudio.MediaPlaybackService;

/**
 * Speaks the current song or time for the playback service. While it speaks, a playing engine is
 * paused, and it plays on when the text has been spoken. Text given before the speech engine is
 * ready is spoken once it is.
 */
public class TtsAnnouncer {
    public final MediaPlaybackService.PlaybackEngine engine;
    public final TextToSpeech tts;
    public boolean ready = false;
    public String pendingText = null;
    public boolean pausedEngine = false;

    public TtsAnnouncer(Context context, MediaPlaybackService.PlaybackEngine engine) {
        this.engine = engine;
        tts = new TextToSpeech(context, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                synchronized (TtsAnnouncer.this) {
                    ready = status == TextToSpeech.SUCCESS;
                    if (ready && pendingText != null) {
                        speak(pendingText);
                    }
                    pendingText = null;
                }
            }
        });
        tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
            }

            @Override
            public void onDone(String utteranceId) {
                resumeEngine();
            }

            @Override
            public void onError(String utteranceId) {
                resumeEngine();
            }
        });
    }

    public synchronized void speak(String text) {
        if (!ready) {
            pendingText = text;
            return;
        }
        // Mode 2 is playing.
        if (engine != null && !pausedEngine && engine.getMode() == 2) {
            engine.togglePause(false);
            pausedEngine = true;
        }
        if (tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, "announce") != TextToSpeech.SUCCESS) {
            resumeEngine();
        }
    }

    public synchronized void resumeEngine() {
        // Mode 3 is paused; the engine is left alone when something else changed it meanwhile.
        if (pausedEngine && engine.getMode() == 3) {
            engine.togglePause(false);
        }
        pausedEngine = false;
    }

    public synchronized void shutdown() {
        pendingText = null;
        tts.stop();
        tts.shutdown();
    }
}
