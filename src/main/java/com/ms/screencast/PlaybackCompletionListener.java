/*
 * Releases each media player as soon as its playback completes, freeing its resources.
 */
package com.ms.screencast;

import android.media.MediaPlayer;

public class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    public void onCompletion(MediaPlayer player) {
        player.release();
    }
}
