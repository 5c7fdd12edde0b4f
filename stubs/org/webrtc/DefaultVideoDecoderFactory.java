package org.webrtc;

/**
 * Stand-in for the WebRTC engine's video decoder factory: a plain holder of its GL context.
 */
public class DefaultVideoDecoderFactory {

    public final EglBase.Context sharedContext;

    public DefaultVideoDecoderFactory(EglBase.Context sharedContext) {
        this.sharedContext = sharedContext;
    }
}
