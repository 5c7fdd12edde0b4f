package org.webrtc;

/**
 * Stand-in for the WebRTC engine's answer to creating or setting a session description.
 */
public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
