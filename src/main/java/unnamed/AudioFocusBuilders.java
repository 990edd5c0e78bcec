/*
 * Wraps the AudioFocusRequest.Builder constructor so callers get a builder for a given focus-gain
 * value.
 */
package unnamed;

import android.media.AudioFocusRequest;

public final class AudioFocusBuilders {
   public static AudioFocusRequest.Builder newBuilder(int audioFocusGain) {
      return new AudioFocusRequest.Builder(audioFocusGain);
   }
}
