package org.webrtc;

/**
 * Stand-in for the WebRTC engine's data channel; the stand-in opens none.
 */
public class DataChannel {
}
