/*
 * Offers two fixed camera names and makes a capturer only for them. The capturer feeds blank
 * frames to its observer until stopCapture.
 */
package org.webrtc;

import android.content.Context;

/**
 * Stand-in for the device's cameras: a front and a back camera whose capturers send empty frames
 * of the asked size and rate from a thread of their own.
 */
public class Camera1Enumerator implements CameraEnumerator {

    private static final String FRONT = "Camera 1, Facing front";
    private static final String BACK = "Camera 0, Facing back";

    /**
     * captureToTexture is ignored here. The WebRTC enumerator uses it to choose between texture
     * and byte-buffer frames.
     */
    public Camera1Enumerator(boolean captureToTexture) {
    }

    @Override
    public String[] getDeviceNames() {
        return new String[]{BACK, FRONT};
    }

    @Override
    public boolean isFrontFacing(String deviceName) {
        return FRONT.equals(deviceName);
    }

    @Override
    public CameraVideoCapturer createCapturer(String deviceName, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        return BACK.equals(deviceName) || FRONT.equals(deviceName) ? new Capturer() : null;
    }

    private static class Capturer implements CameraVideoCapturer {

        private CapturerObserver observer;
        private Thread thread;

        @Override
        public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
            observer = capturerObserver;
        }

        @Override
        public synchronized void startCapture(int width, int height, int framerate) {
            if (thread != null) {
                return;
            }
            long periodMs = 1000 / Math.max(1, framerate);
            thread = new Thread(() -> {
                try {
                    while (!Thread.currentThread().isInterrupted()) {
                        observer.onFrameCaptured(new VideoFrame(width, height, 0));
                        Thread.sleep(periodMs);
                    }
                } catch (InterruptedException ignored) {
                    // stopCapture ends the thread
                }
            }, "camera-capture");
            thread.start();
        }

        @Override
        public void stopCapture() throws InterruptedException {
            Thread running;
            synchronized (this) {
                running = thread;
                thread = null;
            }
            if (running != null) {
                running.interrupt();
                running.join();
            }
        }
    }
}
