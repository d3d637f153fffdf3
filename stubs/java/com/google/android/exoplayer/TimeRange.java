// Stand-in for ExoPlayer 1.x's TimeRange: the type of the available-range callback.
package com.google.android.exoplayer;

public interface TimeRange {
}
