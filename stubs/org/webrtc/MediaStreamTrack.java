package org.webrtc;

/**
 * Stand-in for the WebRTC engine's media track: an id and an enabled flag.
 */
public abstract class MediaStreamTrack {

    private final String id;
    private boolean enabled = true;
    boolean disposed;

    MediaStreamTrack(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    public boolean enabled() {
        return enabled;
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void dispose() {
        disposed = true;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + id + ", enabled=" + enabled + "]";
    }
}
