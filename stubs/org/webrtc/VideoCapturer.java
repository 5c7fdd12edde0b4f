package org.webrtc;

import android.content.Context;

/**
 * Stand-in for the WebRTC engine's video capturer.
 */
public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;
}
