/*
 * Static initialize stores the options that the nested Builder checks before it creates a factory,
 * which then makes connections, sources, tracks and streams as plain objects.
 */
package org.webrtc;

import android.content.Context;

/**
 * Stand-in for the WebRTC engine's factory: it records its initialization and makes connections,
 * sources, tracks and local streams.
 */
public class PeerConnectionFactory {

    private static InitializationOptions initializationOptions;

    public static class InitializationOptions {
        public final Context applicationContext;
        public final boolean enableInternalTracer;
        public final String fieldTrials;

        private InitializationOptions(Builder builder) {
            applicationContext = builder.context;
            enableInternalTracer = builder.enableInternalTracer;
            fieldTrials = builder.fieldTrials;
        }

        public static Builder builder(Context context) {
            return new Builder(context);
        }

        public static class Builder {
            private final Context context;
            private boolean enableInternalTracer;
            private String fieldTrials = "";

            private Builder(Context context) {
                this.context = context;
            }

            public Builder setEnableInternalTracer(boolean enable) {
                enableInternalTracer = enable;
                return this;
            }

            public Builder setFieldTrials(String fieldTrials) {
                this.fieldTrials = fieldTrials;
                return this;
            }

            public InitializationOptions createInitializationOptions() {
                return new InitializationOptions(this);
            }
        }
    }

    public static class Builder {
        private DefaultVideoEncoderFactory encoderFactory;
        private DefaultVideoDecoderFactory decoderFactory;

        public Builder setVideoEncoderFactory(DefaultVideoEncoderFactory factory) {
            encoderFactory = factory;
            return this;
        }

        public Builder setVideoDecoderFactory(DefaultVideoDecoderFactory factory) {
            decoderFactory = factory;
            return this;
        }

        public PeerConnectionFactory createPeerConnectionFactory() {
            if (initializationOptions == null) {
                throw new IllegalStateException("PeerConnectionFactory.initialize was not called");
            }
            return new PeerConnectionFactory(encoderFactory, decoderFactory);
        }
    }

    public final DefaultVideoEncoderFactory videoEncoderFactory;
    public final DefaultVideoDecoderFactory videoDecoderFactory;

    private PeerConnectionFactory(DefaultVideoEncoderFactory encoderFactory, DefaultVideoDecoderFactory decoderFactory) {
        videoEncoderFactory = encoderFactory;
        videoDecoderFactory = decoderFactory;
    }

    /**
     * This stub only stores the options, unlike WebRTC, which also loads and starts its native
     * library here.
     */
    public static void initialize(InitializationOptions options) {
        initializationOptions = options;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * The configuration is ignored here, unlike WebRTC, which applies it to the new connection.
     */
    public PeerConnection createPeerConnection(PeerConnection.RTCConfiguration configuration, PeerConnection.Observer observer) {
        return new PeerConnection(observer);
    }

    public VideoSource createVideoSource(boolean isScreencast) {
        return new VideoSource();
    }

    public VideoTrack createVideoTrack(String id, VideoSource source) {
        VideoTrack track = new VideoTrack(id);
        source.tracks.add(track);
        return track;
    }

    public AudioSource createAudioSource(MediaConstraints constraints) {
        return new AudioSource(constraints);
    }

    public AudioTrack createAudioTrack(String id, AudioSource source) {
        return new AudioTrack(id, source);
    }

    public MediaStream createLocalMediaStream(String label) {
        return new MediaStream(label);
    }
}
