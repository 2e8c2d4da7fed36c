// Stand-in for ExoMedia's OnPreparedListener (not served by any reachable registry): called when
// the video is ready to play.
package com.devbrackets.android.exomedia.listener;

public interface OnPreparedListener {
    void onPrepared();
}
