package org.webrtc;

/**
 * Stand-in for the WebRTC engine's EGL wrapper: a plain holder of one shared context.
 */
public class EglBase {

    /** The shared GL context that capture, codecs and renderers are given. */
    public static class Context {
    }

    private final Context context = new Context();

    public static EglBase create() {
        return new EglBase();
    }

    public Context getEglBaseContext() {
        return context;
    }
}
