/*
 * Each frame handed to onFrame is counted and turned into first-frame and resolution events,
 * unlike WebRTC, which draws it.
 */
package org.webrtc;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Stand-in for the WebRTC renderer: a real SurfaceView that counts the frames it is handed and
 * raises the renderer's events, but draws nothing.
 */
public class SurfaceViewRenderer extends SurfaceView implements VideoSink {

    private RendererCommon.RendererEvents events;
    private RendererCommon.ScalingType scalingType;
    private boolean mirror;
    private boolean hardwareScaler;
    private int frames;
    private int frameWidth;
    private int frameHeight;
    private int frameRotation;
    private boolean released;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    /**
     * This stub ignores the EGL context, which WebRTC uses to set up drawing.
     */
    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        events = rendererEvents;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    /** Lets go of the renderer; frames handed to it afterwards are dropped. */
    public synchronized void release() {
        released = true;
    }

    @Override
    public synchronized void onFrame(VideoFrame frame) {
        if (released) {
            return;
        }
        frames++;
        if (events == null) {
            return;
        }
        if (frames == 1) {
            events.onFirstFrameRendered();
        }
        if (frame.getRotatedWidth() != frameWidth || frame.getRotatedHeight() != frameHeight
                || frame.getRotation() != frameRotation) {
            frameWidth = frame.getRotatedWidth();
            frameHeight = frame.getRotatedHeight();
            frameRotation = frame.getRotation();
            events.onFrameResolutionChanged(frameWidth, frameHeight, frameRotation);
        }
    }
}
