// Stand-in for ExoMedia's video scale type (not served).
package com.devbrackets.android.exomedia.core.video.scale;

public enum ScaleType {
    CENTER_CROP
}
