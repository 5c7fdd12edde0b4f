package org.webrtc;

/**
 * Stand-in for the WebRTC engine's receiver of captured frames.
 */
public interface CapturerObserver {
    void onFrameCaptured(VideoFrame frame);
}
