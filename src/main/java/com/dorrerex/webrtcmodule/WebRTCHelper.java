/*
 * Exposes WebRTC calling to uni-app JavaScript. initFactory builds one PeerConnectionFactory,
 * createPeerConnection keeps one connection per user id, and JS then drives the offer/answer
 * steps, getting results through callbacks. All state lives on a lazily created singleton that
 * every exported method reaches through getInstance(), so the module object that receives a call
 * shares it with every other: the factory, EGL context, connection map, remote video tracks,
 * camera capturer and local tracks. The expected order is initFactory, then the track setup, then
 * createPeerConnection and addTracks, then createOffer, setLocalDescription with that offer and
 * setRemoteDescription with the answer. Connection-state changes and remote video tracks are
 * pushed to JS through the callback stored by onCallback.
 */
package com.dorrerex.webrtcmodule;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.DataChannel;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;

public class WebRTCHelper extends UniModule {

    public static String TAG = "WebRTCHelper";

    /**
     * Keys that createAudioConstraints adds as mandatory audio-processing options for the local
     * microphone source.
     */
    public static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    public static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    public static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    public static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";


    // 单例模式
    private static volatile WebRTCHelper instance = null;
    /**
     * Keyed by the JS-supplied user_id. Calling createPeerConnection again with the same id
     * replaces the mapped connection, and the earlier one is not closed by that call.
     */
    private final Map<String, PeerConnection> peerConnections = new HashMap<>();
    /**
     * Both are set only by initFactory and are null until it runs. The EGL context is shared by
     * the codec factories and by the SurfaceTextureHelper in initVideoTrack, so captured frames
     * and the codecs use one GL context.
     */
    public PeerConnectionFactory peerConnectionFactory;
    public EglBase rootEglBase;

    /**
     * Null until onCallback runs. While it is null, onConnectionChange and onAddTrack events are
     * dropped without an error.
     */
    private UniJSCallback webRTCCallback = null;

    /**
     * Turns on echo cancellation, noise suppression and the high-pass filter, and turns off
     * automatic gain control. The values are the strings "true" and "false", not booleans.
     */
    public MediaConstraints createAudioConstraints() {
        MediaConstraints audioConstraints = new MediaConstraints();
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_ECHO_CANCELLATION_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_NOISE_SUPPRESSION_CONSTRAINT, "true"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT, "false"));
        audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair(AUDIO_HIGH_PASS_FILTER_CONSTRAINT, "true"));
        return audioConstraints;
    }


    // 单例模式静态方法
    public static WebRTCHelper getInstance() {
        // Double-checked locking: the volatile field makes a fully built instance visible to other
        // threads, and the inner check stops two racing threads from each creating one.
        if (instance == null) {
            synchronized (WebRTCHelper.class) {
                if (instance == null) {
                    instance = new WebRTCHelper();
                }
            }
        }
        // instance.videoTracks is initialised where it is declared, so logging it here cannot hit
        // a null map.
        Log.i(TAG, "getInstance peerConnections: " + instance.peerConnections.toString());
        Log.i(TAG, "getInstance videoTracks: " + instance.videoTracks.toString());
        return instance;
    }

    @UniJSMethod(uiThread = true)
    public void initFactory() {
        Log.i(TAG, "RtcModule initFactory0");
        WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();

        // Reads the context from the receiving module's own mUniSDKInstance, because the singleton
        // from getInstance() is not bound to any SDK instance.
        AudioManager audioManager = (AudioManager) mUniSDKInstance.getContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Normal mode with the speakerphone on sends received audio to the loudspeaker instead
            // of the earpiece.
            audioManager.setMode(AudioManager.MODE_NORMAL);            // 设置为普通模式
            audioManager.setSpeakerphoneOn(true);
        }

        // 初始化 WebRTC 环境
        PeerConnectionFactory.InitializationOptions initializationOptions =
                PeerConnectionFactory.InitializationOptions.builder(mUniSDKInstance.getContext())
                        .setEnableInternalTracer(true)
                        .setFieldTrials("WebRTC-H264HighProfile/Enabled/")  // 启用H.264高配置
                        .createInitializationOptions();
        // initialize must run before PeerConnectionFactory.builder() is used. Each call to
        // initFactory repeats it and then builds a new factory, replacing the reference on the
        // singleton.
        PeerConnectionFactory.initialize(initializationOptions);
        Log.i(TAG, "RtcModule initFactory1");
        EglBase rootEglBase = EglBase.create();
        // The two booleans enable the Intel VP8 encoder and H.264 High Profile, together with the
        // field trial set above.
        DefaultVideoEncoderFactory defaultVideoEncoderFactory = new DefaultVideoEncoderFactory(rootEglBase.getEglBaseContext(), true, true);
        DefaultVideoDecoderFactory defaultVideoDecoderFactory = new DefaultVideoDecoderFactory(rootEglBase.getEglBaseContext());
        webRTCHelper.peerConnectionFactory = PeerConnectionFactory.builder()
                .setVideoEncoderFactory(defaultVideoEncoderFactory)
                .setVideoDecoderFactory(defaultVideoDecoderFactory)
                .createPeerConnectionFactory();
        webRTCHelper.rootEglBase = rootEglBase;
        Log.i(TAG, "RtcModule initFactory2: " + webRTCHelper.peerConnectionFactory);
    }

    @UniJSMethod(uiThread = true)
    public void onCallback(JSONObject data, UniJSCallback callback) {
        WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();
        Log.i(TAG, "onCallback: " + data);

        // Stored on the singleton so observers created for any connection reach it. A later
        // onCallback replaces it, and the data argument is only logged.
        webRTCHelper.webRTCCallback = callback;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject createPeerConnection(JSONObject data) {
        Log.i(TAG, "createPeerConnection--" + data);
        WebRTCHelper helper = WebRTCHelper.getInstance();
        // The id becomes the map key and is copied into every event this connection's observer
        // sends, so JS can tell peers apart.
        String user_id = data.getString("user_id");
        // No ICE servers are configured, so candidates are gathered only from local interfaces.
        // onIceCandidate below only logs them and does not forward them to JS.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();

        PeerConnection.RTCConfiguration rtcConfiguration = new PeerConnection.RTCConfiguration(iceServers);
        PeerConnection.Observer pcObserver = new PeerConnection.Observer() {
            @Override
            public void onSignalingChange(PeerConnection.SignalingState signalingState) {
                Log.i(TAG, "onSignalingChange: " + signalingState.name());
            }

            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {
                Log.i(TAG, "onIceConnectionChange: " + iceConnectionState.name());
            }

            @Override
            public void onConnectionChange(PeerConnection.PeerConnectionState newState) {
                // Runs the interface's default handling first, then reports the new state to JS.
                PeerConnection.Observer.super.onConnectionChange(newState);

                Log.i(TAG, "onConnectionChange: " + newState.name());
                Log.i(TAG, "onConnectionChange callback: " + helper.webRTCCallback);
                // Sends, for example,
                // {"msg_type":"onConnectionChange","userId":"42","state":"CONNECTED"} for user 42.
                // invokeAndKeepAlive keeps the callback usable for later events.
                if (helper.webRTCCallback != null) {
                    JSONObject map = new JSONObject();
                    map.put("msg_type", "onConnectionChange");
                    map.put("userId", user_id);
                    map.put("state", newState.name());
                    helper.webRTCCallback.invokeAndKeepAlive(map);
                }
            }

            @Override
            public void onIceConnectionReceivingChange(boolean receiving) {
                Log.i(TAG, "onIceConnectionReceivingChange: " + receiving);
            }

            @Override
            public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
                Log.i(TAG, "onIceGatheringChange: " + iceGatheringState.name());
            }

            @Override
            public void onIceCandidate(IceCandidate iceCandidate) {
                Log.i(TAG, "onIceCandidate: " + iceCandidate);
            }

            @Override
            public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {
                Log.i(TAG, "onIceCandidatesRemoved: " + Arrays.toString(iceCandidates));
            }

            @Override
            public void onAddStream(MediaStream mediaStream) {
                Log.i(TAG, "onAddStream: " + mediaStream);
            }

            @Override
            public void onRemoveStream(MediaStream mediaStream) {
                Log.i(TAG, "onRemoveStream: " + mediaStream);
            }

            @Override
            public void onDataChannel(DataChannel dataChannel) {
                Log.i(TAG, "onDataChannel: " + dataChannel);
            }

            @Override
            public void onRenegotiationNeeded() {
                Log.i(TAG, "onRenegotiationNeeded");
            }

            @Override
            public void onAddTrack(RtpReceiver receiver, MediaStream[] mediaStreams) {
                Log.i(TAG, "onAddTrack: " + receiver);
                Log.i(TAG, "onAddTrack: " + Arrays.toString(mediaStreams));

                // Each remote video track is stored under this connection's user_id, and one
                // onAddTrack event is sent per track. If a stream has two video tracks, the second
                // overwrites the first in the map, but both events fire. Audio tracks are only
                // logged.
                for (MediaStream mediaStream : mediaStreams) {
                    for (VideoTrack videoTrack : mediaStream.videoTracks) {
                        Log.d(TAG, "Video Track ID: " + videoTrack.id() + ", enabled: " + videoTrack.enabled());
                        helper.videoTracks.put(user_id, videoTrack);
                        if (helper.webRTCCallback != null) {
                            JSONObject map = new JSONObject();
                            map.put("msg_type", "onAddTrack");
                            map.put("kind", "video");
                            map.put("userId", user_id);
                            helper.webRTCCallback.invokeAndKeepAlive(map);
                        }
                    }
                    for (AudioTrack audioTrack : mediaStream.audioTracks) {
                        Log.d(TAG, "Audio Track ID: " + audioTrack.id() + ", enabled: " + audioTrack.enabled());
                    }
                }
                Log.i(TAG, "videoTracks: " + helper.videoTracks.toString());
            }
        };
        // Needs initFactory to have run first; otherwise peerConnectionFactory is null here and
        // the call throws.
        PeerConnection peerConnection = helper.peerConnectionFactory.createPeerConnection(rtcConfiguration, pcObserver);
        helper.peerConnections.put(user_id, peerConnection);
        // The newest connection becomes the one addTracks attaches the local stream to, so tracks
        // must be added after the intended peer's connection is created.
        helper.localPeerConnection = peerConnection;
        Log.i(TAG, "createPeerConnection--" + peerConnection);
        JSONObject map = new JSONObject();
        // Returns {"data": user_id}, echoing the id that JS now uses for offer, description and
        // close calls.
        map.put("data", user_id);
        Log.i(TAG, "createPeerConnection data" + map);
        return map;
    }

    @UniJSMethod(uiThread = true)
    public void createOffer(JSONObject data, UniJSCallback callback) {
        Log.i(TAG, "createOffer--" + data);
        WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();
        String user_id = data.getString("user_id");

        Log.i(TAG, "createOffer: " + webRTCHelper.peerConnections);
        // For an unknown user_id this is null, and the createOffer call at the end of this method
        // then throws NullPointerException.
        PeerConnection peerConnection = webRTCHelper.peerConnections.get(user_id);

        SdpObserver sdpObserver = new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {
                Log.i(TAG, "onCreateSuccess: " + sessionDescription);
                // The created offer goes to JS under "data" with code 0. This observer does not
                // apply it, so JS must pass its sdp to setLocalDescription.
                if (callback == null) {
                    return;
                }
                JSONObject map = new JSONObject();
                map.put("code", 0);
                map.put("data", sessionDescription);
                callback.invoke(map);
            }

            // Empty because this observer is only used for creating an offer, never for setting a
            // description.
            @Override
            public void onSetSuccess() {
            }

            @Override
            public void onCreateFailure(String s) {
                Log.i(TAG, "onCreateFailure: " + s);
                if (callback == null) {
                    return;
                }
                JSONObject map = new JSONObject();
                // Only code -1 reaches JS. The failure text s is logged but not returned.
                map.put("code", -1);
                callback.invoke(map);
            }

            @Override
            public void onSetFailure(String s) {
            }
        };
        // Expects a config object such as {"video":"true","audio":"false"}. Without config, this
        // is null and the next line throws. A missing key puts a null value into the constraint.
        Map<String, String> config = data.getObject("config", Map.class);
        String videoConfig = config.get("video");
        String audioConfig = config.get("audio");
        MediaConstraints mediaConstraints = new MediaConstraints();
        // The OfferToReceive flags decide whether the offer asks to receive video and audio.
        // googPreferredVideoCodec asks for H264 to be preferred.
        mediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveVideo", videoConfig));
        mediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("OfferToReceiveAudio", audioConfig));
        mediaConstraints.mandatory.add(
                new MediaConstraints.KeyValuePair("googPreferredVideoCodec", "H264"));
        peerConnection.createOffer(sdpObserver, mediaConstraints);
    }

    @UniJSMethod(uiThread = true)
    public void setLocalDescription(JSONObject data, UniJSCallback callback) {
        Log.i(TAG, "setLocalDescription--" + data);
        WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();
        String user_id = data.getString("user_id");
        PeerConnection peerConnection = webRTCHelper.peerConnections.get(user_id);
        SdpObserver sdpObserver = new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {

            }

            // Only the set result matters here. Success returns code 0, and failure returns code
            // -1 with the failure text under "reason".
            @Override
            public void onSetSuccess() {
                if (callback == null) {
                    return;
                }
                JSONObject map = new JSONObject();
                map.put("code", 0);
                callback.invoke(map);
            }

            @Override
            public void onCreateFailure(String s) {

            }

            @Override
            public void onSetFailure(String s) {
                Log.e(TAG, "onSetFailure: " + s);
                if (callback == null) {
                    return;
                }
                JSONObject map = new JSONObject();
                map.put("code", -1);
                map.put("reason", s);
                callback.invoke(map);
            }
        };
        String sdp = data.getString("sdp");
        // The SDP is always typed OFFER, so this method serves only the side that created the
        // offer.
        peerConnection.setLocalDescription(sdpObserver, new SessionDescription(SessionDescription.Type.OFFER, sdp));
    }

    @UniJSMethod(uiThread = true)
    public void setRemoteDescription(JSONObject data, UniJSCallback callback) {
        Log.i(TAG, "setRemoteDescription--" + data);
        WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();
        String user_id = data.getString("user_id");
        PeerConnection peerConnection = webRTCHelper.peerConnections.get(user_id);
        SdpObserver sdpObserver = new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sessionDescription) {

            }

            @Override
            public void onSetSuccess() {
                if (callback == null) {
                    return;
                }
                JSONObject map = new JSONObject();
                map.put("code", 0);
                callback.invoke(map);
            }

            @Override
            public void onCreateFailure(String s) {

            }

            @Override
            public void onSetFailure(String s) {
                Log.e(TAG, "onSetFailure: " + s);
                if (callback == null) {
                    return;
                }
                JSONObject map = new JSONObject();
                map.put("code", -1);
                map.put("reason", s);
                callback.invoke(map);
            }
        };
        String sdp = data.getString("sdp");
        // The SDP is always typed ANSWER, matching the offer made through createOffer on the same
        // connection.
        peerConnection.setRemoteDescription(sdpObserver, new SessionDescription(SessionDescription.Type.ANSWER, sdp));
    }

    @UniJSMethod(uiThread = false)
    public JSONObject closePeerConnection(JSONObject data) {
        Log.i(TAG, "closePeerConnection: " + data.toJSONString());
        WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();
        String user_id = data.getString("user_id");
        Log.i(TAG, "createOffer: " + webRTCHelper.peerConnections);
        PeerConnection peerConnection = webRTCHelper.peerConnections.get(user_id);
        // An unknown id is a no-op that still returns code 0. A known one is closed, dropped from
        // the map, and its remote video track from onAddTrack is disposed.
        if (peerConnection != null) {
            peerConnection.close();
            webRTCHelper.peerConnections.remove(user_id);
            VideoTrack videoTrack = webRTCHelper.videoTracks.remove(user_id);
            if (videoTrack != null) {
                videoTrack.dispose();
            }
        }
        JSONObject map = new JSONObject();
        map.put("code", 0);
        return map;
    }

    @UniJSMethod(uiThread = true)
    public JSONObject closeAllPeerConnection(JSONObject data) {
        Log.i(TAG, "closePeerConnection: " + data.toJSONString());
        WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();
        // Each non-null connection is closed and then disposed. Its remote video track is removed
        // from the map but, unlike in closePeerConnection, not disposed.
        for (Map.Entry<String, PeerConnection> stringPeerConnectionEntry : webRTCHelper.peerConnections.entrySet()) {
            String key = stringPeerConnectionEntry.getKey();
            PeerConnection value = stringPeerConnectionEntry.getValue();
            if (value != null) {
                value.close();
                value.dispose();
                webRTCHelper.videoTracks.remove(key);
            }
        }
        // Cleared after the loop, because removing entries while iterating the entrySet would
        // throw ConcurrentModificationException. addTracks must not reach a disposed connection.
        webRTCHelper.peerConnections.clear();
        webRTCHelper.localPeerConnection = null;
        JSONObject map = new JSONObject();
        map.put("code", 0);
        return map;
    }


    /*
    音视频轨道
     */
    public Map<String, VideoTrack> videoTracks = new HashMap<>();
    /**
     * Set by initVideoTrack. startCapture and stopCapture dereference it without a null check, so
     * they need initVideoTrack to have run first.
     */
    private VideoCapturer capturer = null;
    private VideoTrack localVideoTrack = null;
    private AudioTrack localAudioTrack = null;
    private MediaStream localMediaStream = null;
    /**
     * The last connection made by createPeerConnection. closeAllPeerConnection sets it to null,
     * and closePeerConnection leaves it unchanged.
     */
    private PeerConnection localPeerConnection = null;
    private int CAMERA_PERMISSION_CODE = 1;
    private int MIC_PERMISSION_CODE = 2;


    /**
     * Scans the device names twice: front-facing cameras first, then all others, returning the
     * first capturer that can be created. It returns null when no device yields one.
     */
    private VideoCapturer createCameraCapture(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        Log.i(TAG, "createCameraCapture: " + Arrays.toString(deviceNames));

        // Try to find front facing camera
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                // The null argument means no camera event handler is attached.
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        // Front facing camera not found, try something else
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);

                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }

        return null;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject initVideoTrack(JSONObject params) {
        String trackId = params.getString("trackId");
        WebRTCHelper instance = WebRTCHelper.getInstance();
        // false marks the source as camera video, not a screencast.
        VideoSource videoSource = instance.peerConnectionFactory.createVideoSource(false);
        // The helper's thread takes the calling thread's name and shares the root EGL context, so
        // camera textures can reach the encoder.
        SurfaceTextureHelper surfaceTextureHelper = SurfaceTextureHelper.create(
                Thread.currentThread().getName(),
                instance.rootEglBase.getEglBaseContext());
        // If no camera yields a capturer, this is null and the initialize call below throws.
        instance.capturer = createCameraCapture(new Camera1Enumerator(true));
        // Wires captured frames into the video source. Capture does not begin until startCapture
        // is called.
        instance.capturer.initialize(surfaceTextureHelper, mUniSDKInstance.getContext(), videoSource.getCapturerObserver());
        instance.localVideoTrack = instance.peerConnectionFactory.createVideoTrack(trackId, videoSource);
        Log.i(TAG, "webrtc videoTrack: " + instance.localVideoTrack);
        JSONObject map = new JSONObject();
        map.put("code", 0);
        return map;
    }

    @UniJSMethod(uiThread = false)
    public void startCapture(JSONObject params) {
        Log.i(TAG, "startCapture: ");
        // getInteger returns an Integer, so a missing key unboxes null and throws. For example,
        // {"width":640,"height":480,"fps":30} requests 640x480 at 30 fps.
        int width = params.getInteger("width");
        int height = params.getInteger("height");
        int fps = params.getInteger("fps");

        WebRTCHelper instance = WebRTCHelper.getInstance();
        instance.capturer.startCapture(width, height, fps);
    }

    @UniJSMethod(uiThread = false)
    public void stopCapture(JSONObject params) {
        WebRTCHelper instance = WebRTCHelper.getInstance();

        try {
            // stopCapture blocks until the camera stops. If it is interrupted, only a log line is
            // written and the capturer is kept.
            instance.capturer.stopCapture();
        } catch (InterruptedException e) {
            Log.e(TAG, "stopCapture: ");
        }
    }

    @UniJSMethod(uiThread = false)
    public JSONObject initAudioTrack(JSONObject params) {
        String trackId = params.getString("trackId");
        // getBooleanValue yields false for a missing key, so the new track starts disabled unless
        // audioOn is true.
        boolean audioOn = params.getBooleanValue("audioOn");
        WebRTCHelper instance = WebRTCHelper.getInstance();
        MediaConstraints audioConstraints = createAudioConstraints();
        AudioSource audioSource = instance.peerConnectionFactory.createAudioSource(audioConstraints);
        // The track id comes from JS. The source uses the mandatory processing constraints from
        // createAudioConstraints.
        instance.localAudioTrack = instance.peerConnectionFactory.createAudioTrack(trackId, audioSource);
        instance.localAudioTrack.setEnabled(audioOn);
        Log.i(TAG, "webrtc audioTrack: " + instance.localAudioTrack);
        JSONObject map = new JSONObject();
        map.put("code", 0);
        return map;
    }


    @UniJSMethod(uiThread = false)
    public JSONObject addTracks(JSONObject params) {
        Log.i(TAG, "addTracks: " + params.toJSONString());
        boolean enableVideo = params.getBooleanValue("video");
        boolean enableAudio = params.getBooleanValue("audio");
        WebRTCHelper instance = WebRTCHelper.getInstance();
        int code = 0;
        // When both flags are false, no stream is built and code -1 is returned.
        if (!enableVideo && !enableAudio) {
            Log.e(TAG, "addTracks: 音视频轨道不能都为空");
            code = -1;
        } else {
            // Each call makes a new stream labelled with a random UUID and replaces the previous
            // localMediaStream reference.
            UUID uuid = UUID.randomUUID();
            instance.localMediaStream = instance.peerConnectionFactory.createLocalMediaStream(uuid.toString());
            // A flag set for a track that was never initialised is skipped without error, and the
            // call still returns code 0.
            if (enableVideo && instance.localVideoTrack != null) {
                instance.localMediaStream.addTrack(instance.localVideoTrack);
            }
            if (enableAudio && instance.localAudioTrack != null) {
                instance.localMediaStream.addTrack(instance.localAudioTrack);
            }
            Log.i(TAG, "addTracks: " + instance.localPeerConnection);
            // Without a current connection, the stream is built but not attached, and code 0 is
            // still returned.
            if (instance.localPeerConnection != null) {
                instance.localPeerConnection.addStream(instance.localMediaStream);
            }

        }

        JSONObject map = new JSONObject();
        map.put("code", code);
        return map;
    }

    @UniJSMethod(uiThread = false)
    public JSONObject setAudio(JSONObject params) {
        Log.i(TAG, "addTracks: " + params.toJSONString());
        boolean audioOn = params.getBooleanValue("audioOn");
        WebRTCHelper instance = WebRTCHelper.getInstance();
        // Enabling or disabling mutes the local audio without removing the track from the stream.
        // If no audio track exists, nothing happens and code 0 is still returned.
        if (instance.localAudioTrack != null) {
            instance.localAudioTrack.setEnabled(audioOn);
        }
        JSONObject map = new JSONObject();
        map.put("code", 0);
        return map;

    }


}
