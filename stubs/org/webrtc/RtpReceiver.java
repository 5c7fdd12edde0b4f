package org.webrtc;

/**
 * Stand-in for the WebRTC engine's receiver of one remote track.
 */
public class RtpReceiver {

    private final MediaStreamTrack track;

    RtpReceiver(MediaStreamTrack track) {
        this.track = track;
    }

    @Override
    public String toString() {
        return "RtpReceiver[" + track + "]";
    }
}
