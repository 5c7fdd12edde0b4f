package org.webrtc;

/**
 * Stand-in for the WebRTC engine's session description: its type and SDP text.
 */
public class SessionDescription {

    public enum Type {OFFER, ANSWER}

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }

    @Override
    public String toString() {
        return type + ":\n" + description;
    }
}
