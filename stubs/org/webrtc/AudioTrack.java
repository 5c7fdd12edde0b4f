package org.webrtc;

/**
 * Stand-in for the WebRTC engine's audio track: its source and enabled flag.
 */
public class AudioTrack extends MediaStreamTrack {

    public final AudioSource source;

    AudioTrack(String id, AudioSource source) {
        super(id);
        this.source = source;
    }
}
