/*
 * A loopback connection in which setting both descriptions runs through the connection states at
 * once, and close unlinks the video tracks joined by a remote answer.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the WebRTC engine's peer connection. Offers are written from the constraints and the
 * added streams; the network is a loopback that connects once both descriptions are set, and each
 * video track that the remote answer sends shows the frames of the video track sent here.
 */
public class PeerConnection {

    public enum SignalingState {STABLE, HAVE_LOCAL_OFFER, CLOSED}

    public enum IceConnectionState {NEW, CHECKING, CONNECTED, CLOSED}

    public enum PeerConnectionState {NEW, CONNECTING, CONNECTED, CLOSED}

    public enum IceGatheringState {NEW, GATHERING, COMPLETE}

    public static class IceServer {
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onSignalingChange(SignalingState newState);

        void onIceConnectionChange(IceConnectionState newState);

        default void onConnectionChange(PeerConnectionState newState) {
        }

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState newState);

        void onIceCandidate(IceCandidate candidate);

        void onIceCandidatesRemoved(IceCandidate[] candidates);

        void onAddStream(MediaStream stream);

        void onRemoveStream(MediaStream stream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        default void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
        }
    }

    private static final AtomicLong SESSION_IDS = new AtomicLong();

    private final Observer observer;
    private final List<MediaStream> localStreams = new ArrayList<>();
    private final List<Runnable> unlinks = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private PeerConnectionState state = PeerConnectionState.NEW;
    private boolean disposed;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        if (disposed) {
            throw new IllegalStateException("PeerConnection has been disposed.");
        }
        return localStreams.add(stream);
    }

    /**
     * Answers synchronously on the caller's thread. The WebRTC engine reports offer creation
     * asynchronously.
     */
    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (state == PeerConnectionState.CLOSED) {
            sdpObserver.onCreateFailure("CreateOffer called when PeerConnection is closed.");
            return;
        }
        StringBuilder sdp = new StringBuilder("v=0\r\no=- ").append(SESSION_IDS.incrementAndGet())
                .append(" 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        int mid = section(sdp, 0, "audio", "111 opus/48000/2", "true".equals(constraints.get("OfferToReceiveAudio")));
        String codec = "H264".equals(constraints.get("googPreferredVideoCodec")) ? "102 H264/90000" : "96 VP8/90000";
        section(sdp, mid, "video", codec, "true".equals(constraints.get("OfferToReceiveVideo")));
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    /** Writes one media section when the kind is sent or asked for, and returns the next mid. */
    private int section(StringBuilder sdp, int mid, String kind, String codec, boolean receive) {
        StringBuilder msids = new StringBuilder();
        for (MediaStream stream : localStreams) {
            for (MediaStreamTrack track : kind.equals("audio") ? stream.audioTracks : stream.videoTracks) {
                msids.append("a=msid:").append(stream.getId()).append(' ').append(track.id()).append("\r\n");
            }
        }
        boolean send = msids.length() > 0;
        if (!send && !receive) {
            return mid;
        }
        sdp.append("m=").append(kind).append(" 9 UDP/TLS/RTP/SAVPF ").append(codec, 0, codec.indexOf(' ')).append("\r\n")
                .append("c=IN IP4 0.0.0.0\r\n")
                .append("a=mid:").append(mid).append("\r\n")
                .append("a=").append(!send ? "recvonly" : receive ? "sendrecv" : "sendonly").append("\r\n")
                .append("a=rtpmap:").append(codec).append("\r\n")
                .append(msids);
        return mid + 1;
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        String error = check(description);
        if (error != null) {
            sdpObserver.onSetFailure("Failed to set local " + description.type + " sdp: " + error);
            return;
        }
        localDescription = description;
        // Reports HAVE_LOCAL_OFFER even for a local answer, where the WebRTC engine would report
        // STABLE.
        observer.onSignalingChange(SignalingState.HAVE_LOCAL_OFFER);
        sdpObserver.onSetSuccess();
        connectWhenReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        String error = check(description);
        if (error == null && description.type == SessionDescription.Type.ANSWER && localDescription == null) {
            error = "Called in wrong state: no local offer is set";
        }
        if (error != null) {
            sdpObserver.onSetFailure("Failed to set remote " + description.type + " sdp: " + error);
            return;
        }
        remoteDescription = description;
        // Reports STABLE even for a remote offer, where the WebRTC engine would report
        // HAVE_REMOTE_OFFER.
        observer.onSignalingChange(SignalingState.STABLE);
        sdpObserver.onSetSuccess();
        addRemoteVideoTracks(description.description);
        connectWhenReady();
    }

    private String check(SessionDescription description) {
        if (state == PeerConnectionState.CLOSED) {
            return "the connection is closed";
        }
        if (description.description == null || !description.description.startsWith("v=0")) {
            return "the text is no SDP (it must begin with v=0)";
        }
        return null;
    }

    /** Raises onAddTrack for each video section the remote side sends, fed by the video sent here. */
    private void addRemoteVideoTracks(String sdp) {
        for (String section : sdp.replace("\r", "").split("\nm=")) {
            List<String> lines = Arrays.asList(section.split("\n"));
            if (!section.startsWith("video") || !(lines.contains("a=sendrecv") || lines.contains("a=sendonly"))) {
                continue;
            }
            for (String line : lines) {
                String[] ids = line.startsWith("a=msid:") ? line.substring(7).trim().split(" ") : new String[0];
                if (ids.length == 2) {
                    VideoTrack remote = new VideoTrack(ids[1]);
                    for (MediaStream stream : localStreams) {
                        for (VideoTrack sent : stream.videoTracks) {
                            VideoSink loopback = remote::deliver;
                            sent.addSink(loopback);
                            unlinks.add(() -> sent.removeSink(loopback));
                        }
                    }
                    MediaStream stream = new MediaStream(ids[0]);
                    stream.addTrack(remote);
                    observer.onAddTrack(new RtpReceiver(remote), new MediaStream[]{stream});
                    break;
                }
            }
        }
    }

    private void connectWhenReady() {
        if (localDescription == null || remoteDescription == null || state != PeerConnectionState.NEW) {
            return;
        }
        // Every state change happens within this one call and onIceCandidate is never raised. A
        // real connection gathers candidates and connects over time.
        observer.onIceGatheringChange(IceGatheringState.GATHERING);
        observer.onIceConnectionChange(IceConnectionState.CHECKING);
        changeState(PeerConnectionState.CONNECTING);
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
        observer.onIceConnectionChange(IceConnectionState.CONNECTED);
        changeState(PeerConnectionState.CONNECTED);
    }

    private void changeState(PeerConnectionState newState) {
        state = newState;
        observer.onConnectionChange(newState);
    }

    public void close() {
        if (state == PeerConnectionState.CLOSED) {
            return;
        }
        unlinks.forEach(Runnable::run);
        unlinks.clear();
        observer.onSignalingChange(SignalingState.CLOSED);
        observer.onIceConnectionChange(IceConnectionState.CLOSED);
        changeState(PeerConnectionState.CLOSED);
    }

    public void dispose() {
        close();
        disposed = true;
    }
}
