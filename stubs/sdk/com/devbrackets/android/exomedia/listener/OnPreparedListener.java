// Stand-in for ExoMedia's "prepared" listener (not served).
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
