// Stand-in for ExoMedia's error listener (not served); returns true when the error was handled.
package com.devbrackets.android.exomedia.listener;

public interface OnErrorListener {
    boolean onError(Exception e);
}
