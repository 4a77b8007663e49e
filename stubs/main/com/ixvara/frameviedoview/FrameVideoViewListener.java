// Stand-in for the FrameVideoView library (com.ixvara.frameviedoview): FrameVideoViewListener.
package com.ixvara.frameviedoview;

import android.media.MediaPlayer;

public interface FrameVideoViewListener {
    void mediaPlayerPrepared(MediaPlayer mediaPlayer);

    void mediaPlayerPrepareFailed(MediaPlayer mediaPlayer, String exceptionMessage);
}
