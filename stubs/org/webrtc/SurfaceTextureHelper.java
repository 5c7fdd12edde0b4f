package org.webrtc;

/**
 * Stand-in for the WebRTC engine's capture texture helper: a plain holder of its thread name and
 * GL context.
 */
public class SurfaceTextureHelper {

    public final String threadName;
    public final EglBase.Context sharedContext;

    private SurfaceTextureHelper(String threadName, EglBase.Context sharedContext) {
        this.threadName = threadName;
        this.sharedContext = sharedContext;
    }

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName, sharedContext);
    }
}
