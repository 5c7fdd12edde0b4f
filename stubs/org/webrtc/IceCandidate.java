package org.webrtc;

/**
 * Stand-in for the WebRTC engine's ICE candidate; the stand-in network gathers none.
 */
public class IceCandidate {
}
