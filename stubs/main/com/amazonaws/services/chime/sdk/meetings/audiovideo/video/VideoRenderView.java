// Stand-in for the Amazon Chime SDK for Android (com.amazonaws.services.chime.sdk.meetings): VideoRenderView.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

/** A view a video tile can be bound to. */
public interface VideoRenderView {
}
