// Stand-in for ExoMedia's "completed" listener (not served).
package com.devbrackets.android.exomedia.listener;

public interface OnCompletionListener {
    void onCompletion();
}
