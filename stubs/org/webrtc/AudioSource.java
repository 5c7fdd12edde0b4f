package org.webrtc;

/**
 * Stand-in for the WebRTC engine's audio source: it keeps the constraints it was made with.
 */
public class AudioSource {

    public final MediaConstraints constraints;

    AudioSource(MediaConstraints constraints) {
        this.constraints = constraints;
    }
}
