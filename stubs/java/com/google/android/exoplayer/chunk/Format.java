// Stand-in for ExoPlayer 1.x's chunk.Format: the type of the format callbacks.
package com.google.android.exoplayer.chunk;

public class Format {
}
