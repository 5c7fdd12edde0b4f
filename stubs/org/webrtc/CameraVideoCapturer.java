package org.webrtc;

/**
 * Stand-in for the WebRTC engine's camera capturer.
 */
public interface CameraVideoCapturer extends VideoCapturer {

    /** Camera events; the stand-in camera raises none. */
    interface CameraEventsHandler {
    }
}
