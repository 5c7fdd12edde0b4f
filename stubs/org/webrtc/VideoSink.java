package org.webrtc;

/**
 * Stand-in for the WebRTC engine's consumer of video frames.
 */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
