// Stand-in for the FrameVideoView library (com.ixvara.frameviedoview): FrameVideoView.
package com.ixvara.frameviedoview;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.widget.FrameLayout;

/**
 * A frame holding a video surface. setup() prepares the platform MediaPlayer on the Uri; the
 * listener hears whether it is prepared (and starts it) or failed, also when it is set afterwards.
 * The player is released when the view leaves the window.
 */
public class FrameVideoView extends FrameLayout implements TextureView.SurfaceTextureListener {
    private final TextureView textureView;
    private MediaPlayer mediaPlayer;
    private FrameVideoViewListener listener;
    private boolean prepared;
    private String failure;

    public FrameVideoView(Context context) {
        this(context, null);
    }

    public FrameVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textureView = new TextureView(context);
        textureView.setSurfaceTextureListener(this);
        addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Prepares the video at videoUri. The second argument (-1 in every caller) is not used. */
    public void setup(Uri videoUri, int unused) {
        release();
        MediaPlayer mp = new MediaPlayer();
        mediaPlayer = mp;
        mp.setOnPreparedListener(p -> {
            prepared = true;
            if (listener != null) listener.mediaPlayerPrepared(p);
        });
        mp.setOnErrorListener((p, what, extra) -> {
            failed(p, "media error " + what + "/" + extra);
            return true;
        });
        try {
            mp.setDataSource(getContext(), videoUri);
        } catch (Exception e) {
            failed(mp, e.getMessage());
            return;
        }
        if (textureView.isAvailable()) {
            mp.setSurface(new Surface(textureView.getSurfaceTexture()));
        }
        mp.prepareAsync();
    }

    public void setFrameVideoViewListener(FrameVideoViewListener listener) {
        this.listener = listener;
        if (listener == null || mediaPlayer == null) return;
        if (prepared) {
            listener.mediaPlayerPrepared(mediaPlayer);
        } else if (failure != null) {
            listener.mediaPlayerPrepareFailed(mediaPlayer, failure);
        }
    }

    private void failed(MediaPlayer mp, String message) {
        failure = String.valueOf(message);
        if (listener != null) listener.mediaPlayerPrepareFailed(mp, failure);
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        prepared = false;
        failure = null;
    }

    @Override
    protected void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        if (mediaPlayer != null) mediaPlayer.setSurface(new Surface(surface));
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mediaPlayer != null) mediaPlayer.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }
}
