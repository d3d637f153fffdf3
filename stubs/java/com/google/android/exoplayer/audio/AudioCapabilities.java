// Stand-in for ExoPlayer 1.x's AudioCapabilities: plain PCM output only.
package com.google.android.exoplayer.audio;

public final class AudioCapabilities {

    public static final AudioCapabilities DEFAULT_AUDIO_CAPABILITIES = new AudioCapabilities();
}
