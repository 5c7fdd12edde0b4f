/*
 * Tests the WebRTC view component on a Robolectric page. create builds a Host with optional
 * resource qualifiers, joins the WebRTC module, builds its factory and attaches a view component.
 * connectDoctor connects user doctor with the camera track sent; capture then sends frames that
 * come back on doctor's remote track, and renderVideo points the view's renderer at one user's
 * track. Rendering is seen through the view's log, and frame counts through a Counting renderer
 * swapped in. fullScreen and exitFullScreen are checked by the container's parent, the requested
 * orientation, the system UI flags and the renderer's layout size.
 */
package com.dorrerex.webrtcview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.dorrerex.example.Host;
import com.dorrerex.webrtcmodule.WebRTCHelper;

import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;

@RunWith(RobolectricTestRunner.class)
public class WebRTCViewTest {

    /**
     * An answer with only a video section, whose msid names the remote track far-camera.
     */
    private static final String ANSWER = "v=0\r\no=- 9 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
            + "m=video 9 UDP/TLS/RTP/SAVPF 102\r\na=sendrecv\r\na=msid:far far-camera\r\n";

    private Host host;
    private WebRTCHelper webrtc;

    private WebRTCView create(String qualifiers) throws Exception {
        host = new Host(qualifiers);
        webrtc = host.module(new WebRTCHelper());
        webrtc.initFactory();
        return host.component("view");
    }

    private ViewGroup container(WebRTCView view) {
        // The renderer's parent is the container that moves between mainFrame and the window's
        // decor view.
        return (ViewGroup) view.surfaceViewRenderer.getParent();
    }

    private boolean rendered() {
        // A rendered frame shows up as a WebRTCView log line starting onFirstFrameRendered.
        return ShadowLog.getLogsForTag("WebRTCView").stream().anyMatch(log -> log.msg.startsWith("onFirstFrameRendered"));
    }

    @Test
    public void hostViewIsABlackContainerHoldingTheRenderer() throws Exception {
        WebRTCView view = create(null);
        assertSame(host.page, view.mainFrame.getParent());
        ViewGroup container = container(view);
        assertSame(view.mainFrame, container.getParent());
        // The container is black behind the renderer, which fills its width.
        assertEquals(Color.BLACK, ((ColorDrawable) container.getBackground()).getColor());
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, view.surfaceViewRenderer.getLayoutParams().width);
    }

    /** Connects doctor, whose remote video loops back the camera's frames. */
    private void connectDoctor() {
        JSONObject doctor = new JSONObject().fluentPut("user_id", "doctor");
        webrtc.createPeerConnection(doctor);
        webrtc.initVideoTrack(new JSONObject().fluentPut("trackId", "camera"));
        webrtc.addTracks(new JSONObject().fluentPut("video", true));
        // A bare v=0 line serves as the local sdp, and no callback is passed, so no answer is
        // checked.
        webrtc.setLocalDescription(new JSONObject(doctor).fluentPut("sdp", "v=0\r\n"), null);
        webrtc.setRemoteDescription(new JSONObject(doctor).fluentPut("sdp", ANSWER), null);
    }

    /** Captures for a while and gives the number of frames that doctor's remote track carried. */
    private int capture() throws InterruptedException {
        AtomicInteger sent = new AtomicInteger();
        WebRTCHelper.getInstance().videoTracks.get("doctor").addSink(frame -> sent.incrementAndGet());
        webrtc.startCapture(new JSONObject().fluentPut("width", 640).fluentPut("height", 480).fluentPut("fps", 50));
        // Frames are counted over 300 ms of capture at 50 fps.
        Thread.sleep(300);
        webrtc.stopCapture(new JSONObject());
        return sent.get();
    }

    /** A renderer in place of the view's own, counting the frames that it is handed. */
    private static class Counting extends SurfaceViewRenderer {
        /**
         * Counts every frame handed to onFrame without drawing it; release only records that it
         * was called.
         */
        final AtomicInteger frames = new AtomicInteger();
        boolean released;

        Counting(Context context) {
            super(context);
        }

        @Override
        public void onFrame(VideoFrame frame) {
            frames.incrementAndGet();
        }

        @Override
        public void release() {
            released = true;
        }
    }

    @Test
    public void framesReachTheRendererOnlyForTheRenderedUser() throws Exception {
        WebRTCView view = create(null);
        connectDoctor();

        // Nurse has no connection, so nothing is rendered for 200 ms while frames flow to doctor.
        view.renderVideo("nurse");
        webrtc.startCapture(new JSONObject().fluentPut("width", 640).fluentPut("height", 480).fluentPut("fps", 50));
        Thread.sleep(200);
        assertFalse(rendered());
        view.renderVideo("doctor");
        // Polls up to 100 times at 50 ms, about five seconds, for the first rendered frame.
        for (int i = 0; i < 100 && !rendered(); i++) {
            Thread.sleep(50);
        }
        webrtc.stopCapture(new JSONObject());
        assertTrue(rendered());
    }

    @Test
    public void renderingAgainShowsEachFrameOnceAndClosingThePageLetsGo() throws Exception {
        WebRTCView view = create(null);
        connectDoctor();
        Counting renderer = new Counting(host.activity);
        // Swapped in before renderVideo, so the sink that is added is the counting renderer.
        view.surfaceViewRenderer = renderer;
        view.renderVideo("doctor");
        // Rendering doctor twice must not attach the renderer twice: each frame sent is counted
        // once.
        view.renderVideo("doctor");
        int sent = capture();
        assertTrue(sent > 0);
        assertEquals(sent, renderer.frames.get());

        // Closing the page releases the renderer and detaches it, so frames captured afterwards
        // still reach the track but not the renderer.
        host.destroy();
        assertTrue(renderer.released);
        renderer.frames.set(0);
        assertTrue(capture() > 0);
        assertEquals(0, renderer.frames.get());
    }

    private void assertFullScreen(WebRTCView view, int width, int height) {
        ViewGroup container = container(view);
        View decor = host.activity.getWindow().getDecorView();
        assertSame(decor, container.getParent());
        // Full screen moves the container off mainFrame onto the decor view, forces landscape,
        // hides navigation and status bars in sticky immersive mode, and sizes the renderer to
        // width by height.
        assertEquals(0, view.mainFrame.getChildCount());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.getRequestedOrientation());
        assertEquals(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY,
                decor.getSystemUiVisibility());
        assertEquals(width, view.surfaceViewRenderer.getLayoutParams().width);
        assertEquals(height, view.surfaceViewRenderer.getLayoutParams().height);
    }

    @Test
    public void fullScreenOnA16By9ScreenFillsItsHeightInEitherOrientation() throws Exception {
        // At xxhdpi, 3 pixels per dp, both orientations give the same landscape renderer size.
        for (String qualifiers : new String[]{"w360dp-h640dp-xxhdpi", "w640dp-h360dp-xxhdpi"}) {
            WebRTCView view = create(qualifiers);
            view.fullScreen();
            // 1080x1920 or 1920x1080: the long side * 9 / 16 is 1080.
            assertFullScreen(view, 1920, 1080);
        }
    }

    @Test
    public void fullScreenOnATallScreenKeeps16By9AndComesBack() throws Exception {
        WebRTCView view = create("w360dp-h800dp-xxhdpi");
        View decor = host.activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        // The flags and layout params are kept to check that exiting brings them back exactly.
        ViewGroup.LayoutParams params = view.surfaceViewRenderer.getLayoutParams();
        // Exiting before entering leaves the container in mainFrame.
        view.exitFullScreen();
        assertSame(view.mainFrame, container(view).getParent());
        view.fullScreen();
        // A second fullScreen must give the same result as one.
        view.fullScreen();
        // 1080x2400: widthPixels * 16 / 9 is 1920, where the other branch would give 2400x1350.
        assertFullScreen(view, 1920, 1080);

        view.exitFullScreen();
        // A second exit must not move the container again; it stays in mainFrame, the orientation
        // goes back to portrait, and the original flags and layout params return.
        view.exitFullScreen();
        assertSame(view.mainFrame, container(view).getParent());
        assertNotEquals(-1, view.mainFrame.indexOfChild(container(view)));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, host.activity.getRequestedOrientation());
        assertEquals(flags, decor.getSystemUiVisibility());
        assertSame(params, view.surfaceViewRenderer.getLayoutParams());
    }
}
