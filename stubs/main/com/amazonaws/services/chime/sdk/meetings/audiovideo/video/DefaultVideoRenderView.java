// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): DefaultVideoRenderView.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The surface a tile is bound to. No frames flow in-process, so it shows nothing; while a tile is
 * bound its content description is that tile's attendee id.
 */
public class DefaultVideoRenderView extends SurfaceView implements VideoRenderView {
    public DefaultVideoRenderView(Context context) {
        super(context);
    }

    public DefaultVideoRenderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
