// Stand-in for ExoPlayer r1's audio capabilities receiver (not served by any registry); the
// player stand-in plays through the platform's MediaPlayer, which needs no capability updates.
package com.google.android.exoplayer.audio;

public class AudioCapabilitiesReceiver {
    public interface Listener {
    }
}
