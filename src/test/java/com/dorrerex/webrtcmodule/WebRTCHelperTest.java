/*
 * Tests the WebRTC module on a Robolectric Host. setUp joins a WebRTCHelper, builds its factory
 * with initFactory, and registers one events callback through onCallback, which gathers
 * notifications such as onAddTrack and onConnectionChange. Helpers wrap createOffer,
 * setLocalDescription and setRemoteDescription, each returning the last answer. connect runs the
 * order a connection needs: create the peer connection, make and add the camera track, set the
 * local offer, then set the remote ANSWER. Module state is read through
 * WebRTCHelper.getInstance(), by reflection for private fields.
 */
package com.dorrerex.webrtcmodule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;

import com.alibaba.fastjson.JSONObject;
import com.dorrerex.example.Host;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.webrtc.AudioTrack;
import org.webrtc.VideoTrack;

@RunWith(RobolectricTestRunner.class)
public class WebRTCHelperTest {

    /**
     * A remote answer with audio and video sections, both sendrecv; their msid lines name the
     * remote tracks far-mic and far-camera.
     */
    static final String ANSWER = "v=0\r\no=- 9 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\na=sendrecv\r\na=msid:far far-mic\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 102\r\na=sendrecv\r\na=msid:far far-camera\r\n";

    private Host host;
    private WebRTCHelper webrtc;
    private Host.Callback events;

    @Before
    public void setUp() throws Exception {
        host = new Host(null);
        webrtc = host.module(new WebRTCHelper());
        webrtc.initFactory();
        events = new Host.Callback("events");
        // Every later event lands in events.answers, which tests filter by msg_type.
        webrtc.onCallback(new JSONObject(), events);
    }

    private static JSONObject user(String id) {
        return new JSONObject().fluentPut("user_id", id);
    }

    /**
     * video and audio go in as strings; the answer must be code 0 with type OFFER, and its SDP
     * text is returned.
     */
    private String offer(String id, String video, String audio) {
        Host.Callback callback = new Host.Callback("offer");
        webrtc.createOffer(user(id).fluentPut("config", new JSONObject().fluentPut("video", video).fluentPut("audio", audio)),
                callback);
        assertEquals(0, callback.last().getIntValue("code"));
        assertEquals("OFFER", callback.last().getJSONObject("data").getString("type"));
        return callback.last().getJSONObject("data").getString("description");
    }

    private JSONObject setLocal(String id, String sdp) {
        Host.Callback callback = new Host.Callback("local");
        webrtc.setLocalDescription(user(id).fluentPut("sdp", sdp), callback);
        return callback.last();
    }

    private JSONObject setRemote(String id, String sdp) {
        Host.Callback callback = new Host.Callback("remote");
        webrtc.setRemoteDescription(user(id).fluentPut("sdp", sdp), callback);
        return callback.last();
    }

    /** Creates a connection for id, sends the camera's track on it and sets the offer and the answer. */
    void connect(String id) {
        webrtc.createPeerConnection(user(id));
        webrtc.initVideoTrack(new JSONObject().fluentPut("trackId", "camera"));
        webrtc.addTracks(new JSONObject().fluentPut("video", true));
        // The local offer must be set before the remote answer; the other order fails with a no
        // local offer reason.
        assertEquals(0, setLocal(id, offer(id, "true", "true")).getIntValue("code"));
        assertEquals(0, setRemote(id, ANSWER).getIntValue("code"));
    }

    /**
     * Reads a private field of the shared instance by reflection; a wrong name throws
     * NoSuchFieldException.
     */
    private Object field(String name) throws ReflectiveOperationException {
        Field field = WebRTCHelper.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(WebRTCHelper.getInstance());
    }

    private List<JSONObject> eventsOf(String type) {
        // Keeps, in arrival order, the event answers whose msg_type matches.
        return events.answers.stream().filter(e -> type.equals(e.getString("msg_type"))).toList();
    }

    @Test
    public void initFactoryMakesTheFactoryAndRoutesAudioToTheLoudspeaker() {
        assertNotNull(WebRTCHelper.getInstance().peerConnectionFactory);
        assertNotNull(WebRTCHelper.getInstance().rootEglBase.getEglBaseContext());
        AudioManager audio = (AudioManager) host.activity.getSystemService(Context.AUDIO_SERVICE);
        // initFactory turns the speakerphone on and leaves the mode at MODE_NORMAL.
        assertTrue(audio.isSpeakerphoneOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());
    }

    @Test
    public void answerWithVideoConnectsAndKeepsTheRemoteTrack() {
        assertEquals("doctor", webrtc.createPeerConnection(user("doctor")).getString("data"));
        setLocal("doctor", offer("doctor", "true", "true"));
        // The local offer alone raises no event; tracks and state changes follow the remote
        // answer.
        assertTrue(events.answers.isEmpty());
        setRemote("doctor", ANSWER);

        JSONObject track = eventsOf("onAddTrack").get(0);
        assertEquals("video", track.getString("kind"));
        assertEquals("doctor", track.getString("userId"));
        List<JSONObject> states = eventsOf("onConnectionChange");
        // States arrive CONNECTING, then CONNECTED, for the same user.
        assertEquals("CONNECTING", states.get(0).getString("state"));
        assertEquals("CONNECTED", states.get(1).getString("state"));
        assertEquals("doctor", states.get(1).getString("userId"));
        // The kept remote video track takes its id, far-camera, from the answer's msid line.
        assertEquals("far-camera", WebRTCHelper.getInstance().videoTracks.get("doctor").id());
    }

    @Test
    public void offerSectionsFollowTheConfigAndTheAddedTracks() {
        webrtc.createPeerConnection(user("doctor"));
        // With no local tracks, video true and audio false give one receive-only video section
        // that offers H264, with no audio section and no msid line.
        String receiveVideo = offer("doctor", "true", "false");
        assertTrue(receiveVideo.startsWith("v=0"));
        assertFalse(receiveVideo.contains("m=audio"));
        assertTrue(receiveVideo.contains("m=video"));
        assertTrue(receiveVideo.contains("a=recvonly"));
        assertTrue(receiveVideo.contains("H264/90000"));
        assertFalse(receiveVideo.contains("a=msid"));

        webrtc.initVideoTrack(new JSONObject().fluentPut("trackId", "camera"));
        webrtc.initAudioTrack(new JSONObject().fluentPut("trackId", "mic").fluentPut("audioOn", true));
        // Only video is added, although a mic track exists.
        assertEquals(0, webrtc.addTracks(new JSONObject().fluentPut("video", true).fluentPut("audio", false)).getIntValue("code"));
        String sendVideo = offer("doctor", "false", "true");
        // Audio true with no audio track added still gives a recvonly audio section as mid 0,
        // while the added camera track makes the video section sendonly with an msid naming
        // camera; mic never appears.
        assertTrue(sendVideo.contains("m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=mid:0\r\na=recvonly"));
        assertTrue(sendVideo.contains("a=sendonly"));
        assertTrue(sendVideo.matches("(?s).*a=msid:\\S+ camera\r\n.*"));
        assertFalse(sendVideo.contains(" mic\r\n"));
    }

    @Test
    public void addTracksWithNeitherKindFailsAndAddsNothing() {
        webrtc.createPeerConnection(user("doctor"));
        webrtc.initAudioTrack(new JSONObject().fluentPut("trackId", "mic"));
        // Neither kind answers -1, and a later offer with both configs false has no m= section at
        // all.
        assertEquals(-1, webrtc.addTracks(new JSONObject().fluentPut("video", false).fluentPut("audio", false)).getIntValue("code"));
        assertFalse(offer("doctor", "false", "false").contains("m="));
    }

    @Test
    public void setDescriptionFailuresAnswerWithAReason() {
        webrtc.createPeerConnection(user("doctor"));
        // Remote before local is refused with a no local offer reason, and text that is not SDP is
        // refused too; neither raises an event.
        JSONObject remoteFirst = setRemote("doctor", ANSWER);
        assertEquals(-1, remoteFirst.getIntValue("code"));
        assertTrue(remoteFirst.getString("reason").contains("no local offer"));
        JSONObject notSdp = setLocal("doctor", "hello");
        assertEquals(-1, notSdp.getIntValue("code"));
        assertNotNull(notSdp.getString("reason"));
        assertTrue(events.answers.isEmpty());
    }

    @Test
    public void audioTrackKeepsTheModuleConstraintsAndFollowsSetAudio() throws Exception {
        webrtc.initAudioTrack(new JSONObject().fluentPut("trackId", "mic").fluentPut("audioOn", true));
        AudioTrack track = (AudioTrack) field("localAudioTrack");
        assertEquals("mic", track.id());
        assertTrue(track.enabled());
        // The audio source carries four mandatory constraints, the third being googAutoGainControl
        // set to false.
        assertEquals(4, track.source.constraints.mandatory.size());
        assertEquals("googAutoGainControl", track.source.constraints.mandatory.get(2).getKey());
        assertEquals("false", track.source.constraints.mandatory.get(2).getValue());
        // setAudio toggles the existing track's enabled flag; the same track object follows it.
        webrtc.setAudio(new JSONObject().fluentPut("audioOn", false));
        assertFalse(track.enabled());
        webrtc.setAudio(new JSONObject().fluentPut("audioOn", true));
        assertTrue(track.enabled());
    }

    @Test
    public void capturedFramesFeedTheSentTrackUntilCaptureStops() throws Exception {
        connect("doctor");
        assertEquals("camera", ((VideoTrack) field("localVideoTrack")).id());
        // After connect, doctor's remote track carries frames from the local capture, so three
        // frames there show capture feeds the sent track.
        CountDownLatch frames = new CountDownLatch(3);
        AtomicInteger width = new AtomicInteger();
        WebRTCHelper.getInstance().videoTracks.get("doctor").addSink(frame -> {
            width.set(frame.getRotatedWidth());
            frames.countDown();
        });
        // At 50 fps three frames come in about 60 ms; five seconds is the limit.
        webrtc.startCapture(new JSONObject().fluentPut("width", 320).fluentPut("height", 240).fluentPut("fps", 50));
        assertTrue(frames.await(5, TimeUnit.SECONDS));
        webrtc.stopCapture(new JSONObject());
        // Frames keep the requested width of 320.
        assertEquals(320, width.get());
        // No frame may arrive after stopCapture: the count left must not change over the next 100
        // ms.
        long after = frames.getCount();
        Thread.sleep(100);
        assertEquals(after, frames.getCount());
    }

    @Test
    public void closingOneConnectionLeavesTheOthers() {
        connect("doctor");
        connect("nurse");
        // Drops connect's events, so only those from closing are counted.
        events.answers.clear();
        assertEquals(0, webrtc.closePeerConnection(user("doctor")).getIntValue("code"));
        // Closing doctor raises exactly one CLOSED event and removes only doctor's remote track;
        // nurse can still make an offer.
        assertEquals(1, events.answers.size());
        assertEquals("doctor", events.last().getString("userId"));
        assertEquals("CLOSED", events.last().getString("state"));
        assertNull(WebRTCHelper.getInstance().videoTracks.get("doctor"));
        assertNotNull(WebRTCHelper.getInstance().videoTracks.get("nurse"));
        offer("nurse", "true", "true");

        // closeAllPeerConnection closes the rest, nurse being last here, and empties videoTracks;
        // addTracks with video still answers 0 afterwards.
        assertEquals(0, webrtc.closeAllPeerConnection(new JSONObject()).getIntValue("code"));
        assertEquals("nurse", events.last().getString("userId"));
        assertEquals("CLOSED", events.last().getString("state"));
        assertTrue(WebRTCHelper.getInstance().videoTracks.isEmpty());
        assertEquals(0, webrtc.addTracks(new JSONObject().fluentPut("video", true)).getIntValue("code"));
    }
}
