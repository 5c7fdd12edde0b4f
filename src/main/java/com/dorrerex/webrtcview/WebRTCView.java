/*
 * Hosts a WebRTC video renderer inside a uni-app component and lets script calls choose the shown
 * user and toggle full screen. initComponentHostView must run first: it builds mainFrame, a black
 * subViewContainer inside it and a SurfaceViewRenderer inside that, and every later method uses
 * these fields. renderVideo takes a track from the WebRTCHelper singleton's videoTracks map and
 * feeds its frames to the renderer. fullScreen moves subViewContainer from mainFrame onto the
 * activity's decor view, saving layout and system UI state that exitFullScreen puts back.
 * onActivityDestroy detaches the sink and releases the renderer.
 */
package com.dorrerex.webrtcview;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.dorrerex.webrtcmodule.WebRTCHelper;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;
import io.dcloud.feature.uniapp.ui.component.UniVContainer;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoFrame;
import org.webrtc.VideoSink;
import org.webrtc.VideoTrack;

public class WebRTCView extends UniVContainer<FrameLayout> {

  String TAG = "WebRTCView";

  public WebRTCView(UniSDKInstance instance, AbsVContainer parent, AbsComponentData basicComponentData) {
    super(instance, parent, basicComponentData);
    Log.i(TAG, "WebRTCView: " + basicComponentData);
  }

  /**
   * The value is only logged and not kept; renderVideo gets its user id as an argument instead.
   */
  @UniComponentProp(name = "userId")
  public void setUserId(String userId) {
    Log.i(TAG, "setUserId: " + userId);
  }

  public FrameLayout mainFrame;
  /**
   * The only view that moves: it sits in mainFrame normally and on the decor view while in full
   * screen.
   */
  private FrameLayout subViewContainer;
  public SurfaceViewRenderer surfaceViewRenderer;

  @Override
  protected FrameLayout initComponentHostView(Context context) {
    Log.i(TAG, "initComponentHostView: ");

    // The renderer below is initialized with the helper's rootEglBase context, so it shares its GL
    // context with the rest of the helper's WebRTC setup.
    WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();

    // 创建主布局容器
    mainFrame = new FrameLayout(context);
    FrameLayout.LayoutParams mainFrameLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT);


    mainFrame.setLayoutParams(mainFrameLayoutParams);

    // 创建新的 FrameLayout 容器
    subViewContainer = new FrameLayout(context);
    subViewContainer.setBackgroundColor(Color.BLACK);
    surfaceViewRenderer = new SurfaceViewRenderer(context);
    // Both callbacks only log or do nothing, so a change in video resolution does not change the
    // layout here.
    RendererCommon.RendererEvents rendererEvents = new  RendererCommon.RendererEvents() {
      @Override
      public void onFirstFrameRendered() {
        Log.i(TAG, "onFirstFrameRendered: ");
      }

      @Override
      public void onFrameResolutionChanged(int videoWidth, int videoHeight, int rotation) {
        
      }
    };

    EglBase.Context eglBaseContext = webRTCHelper.rootEglBase.getEglBaseContext();
    Log.i(TAG, "initComponentHostView: " + eglBaseContext);

    // init has to come before any frame reaches onFrame, which only happens after renderVideo
    // attaches a sink.
    surfaceViewRenderer.init(eglBaseContext, rendererEvents);
    FrameLayout.LayoutParams svrLayoutParams = new FrameLayout.LayoutParams(
        FrameLayout.LayoutParams.MATCH_PARENT,
        FrameLayout.LayoutParams.MATCH_PARENT
    );

    // 设置视频渲染窗口的布局参数
    surfaceViewRenderer.setLayoutParams(svrLayoutParams);
    // Aspect fit keeps the whole frame visible, and the black container fills the unused bands.
    surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    surfaceViewRenderer.setMirror(false);
    surfaceViewRenderer.setEnableHardwareScaler(false /* enabled */);

    subViewContainer.addView(surfaceViewRenderer);
    // A very low Z draws the video behind its siblings; fullScreen raises it to 9999.
    subViewContainer.setZ(-9999);

    // 打印主布局容器中子元素的数量
    Log.i(TAG, "init count: " + mainFrame.getChildCount());

    // 将新创建的容器添加到主布局容器
    mainFrame.addView(subViewContainer);

    // 打印主布局容器中子元素的数量
    Log.i(TAG, "init count: " + mainFrame.getChildCount());

    // 返回创建的主布局容器
    return mainFrame;
  }

  /**
   * The track and sink currently attached, kept so the next renderVideo call or onActivityDestroy
   * can detach that exact sink instance.
   */
  private VideoTrack renderedTrack;
  private VideoSink renderedSink;

  @UniJSMethod
  public void renderVideo(String userId) {
    // 渲染视频
    Log.i(TAG, "renderVideo: " + userId);
    WebRTCHelper webRTCHelper = WebRTCHelper.getInstance();

    Log.i(TAG, "renderVideo: " + webRTCHelper.videoTracks.toString());

    // An unknown userId gives null and nothing is rendered. Otherwise the sink of an earlier call
    // leaves its track first, so each frame is rendered once and from one user.
    VideoTrack videoTrack = webRTCHelper.videoTracks.get(userId);

    Log.i(TAG, "renderVideo: " + videoTrack);

    if (videoTrack != null) {
      if (renderedTrack != null) {
        renderedTrack.removeSink(renderedSink);
      }
      renderedTrack = videoTrack;
      renderedSink = new VideoSink() {
        @Override
        public void onFrame(VideoFrame videoFrame) {
          surfaceViewRenderer.onFrame(videoFrame);
        }
      };
      videoTrack.addSink(renderedSink);
    }


  }

  private FrameLayout.LayoutParams originalParams; // 保存原始布局参数
  private WindowManager windowManager;
  private int originalIndex; // 保存原始位置索引

  @UniJSMethod
  public void fullScreen() {
    // 将当前视图全屏
    Log.i(TAG, "fullScreen: " + mainFrame.getChildCount());
    Log.i(TAG, "fullScreen: " + mainFrame.getChildAt(0));
    Log.i(TAG, "fullScreen: " + mainFrame.getChildAt(1));
    Log.i(TAG, "fullScreen: " + subViewContainer.getChildCount());
    // Already in full screen: the container has left mainFrame, and the saved state stays.
    if (subViewContainer.getParent() != mainFrame) {
      return;
    }

    // Moves each child other than subViewContainer into it, so those views travel to full screen
    // with the video. i-- undoes the index shift after a removal: with [sub, A, B], A is moved at
    // i=1, B slides to index 1, and i returns to 1.
    for (int i = 0; i < mainFrame.getChildCount(); i++) {
      View child = mainFrame.getChildAt(i);
      Log.d(TAG, "child: " + i + child);
      int width = child.getLayoutParams().width;
      int height = child.getLayoutParams().height;
      Log.i(TAG, "width: " + width);
      Log.i(TAG, "height: " + height);
      if (child != subViewContainer) {
        mainFrame.removeView(child);
        subViewContainer.addView(child);
        i--;
      }
    }

    // The instance context must be an Activity, otherwise this cast throws ClassCastException.
    Activity activity = (Activity) getInstance().getContext();
    // exitFullScreen restores these params; until fullScreen has run it does nothing.
    originalParams = (FrameLayout.LayoutParams) surfaceViewRenderer.getLayoutParams();
    originalIndex = mainFrame.indexOfChild(subViewContainer);
    // A view can have only one parent, so it must leave mainFrame before addView on the decor
    // view.
    mainFrame.removeView(subViewContainer);

    windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);

    // 强制屏幕横屏
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

    // 获取最上层的 View
    View decorView = activity.getWindow().getDecorView();

    // Saved so exitFullScreen can restore the exact flags.
    defaultSystemUI = decorView.getSystemUiVisibility();
    // 隐藏状态栏和导航栏
    decorView.setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY); // keep bars hidden after swipe

    int widthPixels;
    int heightPixels;

    DisplayMetrics displayMetrics = new DisplayMetrics();
    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // The long side is taken as the height, so metrics that are already landscape give the same
    // sizes as portrait ones.
    heightPixels = Math.max(displayMetrics.heightPixels, displayMetrics.widthPixels);
    widthPixels = Math.min(displayMetrics.heightPixels, displayMetrics.widthPixels);

    if (heightPixels / widthPixels > 1) {
      int newHeight = widthPixels * 16 / 9;

      // 变更后的新布局参数
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(newHeight, widthPixels, Gravity.CENTER);
      Log.d(TAG, "fullScreen: " + newHeight + widthPixels);

      surfaceViewRenderer.setLayoutParams(layoutParams);
      ((ViewGroup) decorView).addView(subViewContainer);
    } else {
      int newWidth = heightPixels * 9 / 16;

      // 变更后的新布局参数
      FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(heightPixels, newWidth, Gravity.CENTER);
      Log.d(TAG, "fullScreen: " + heightPixels + newWidth);

      surfaceViewRenderer.setLayoutParams(layoutParams);
      // 添加 view
      ((ViewGroup) decorView).addView(subViewContainer);
    }

    Log.d(TAG, "widthPixels: " + displayMetrics.widthPixels);
    Log.d(TAG, "heightPixels: " + displayMetrics.heightPixels);

    // Z 9999 together with bringToFront places the container above the decor view's other
    // children.
    subViewContainer.setZ(9999);

    subViewContainer.bringToFront();

    Log.i(TAG, "mainFrame count: " + mainFrame.getChildCount());
    Log.i(TAG, "subViewContainer count: " + subViewContainer.getChildCount());

    // Only logs the children and their sizes.
    for (int i = 0; i < subViewContainer.getChildCount(); i++) {
      View child = subViewContainer.getChildAt(i);
      Log.d(TAG, "child: " + i + child);
      int width = child.getLayoutParams().width;
      int height = child.getLayoutParams().height;
      Log.i(TAG, "width: " + width);
      Log.i(TAG, "height: " + height);
    }
  }

  /**
   * System UI flags captured by fullScreen and written back by exitFullScreen.
   */
  private int defaultSystemUI;

  @UniJSMethod
  public void exitFullScreen() {
    // 退出全屏的方法
    Log.i(TAG, "exitFullScreen: " + subViewContainer.getChildCount());
    Log.i(TAG, "exitFullScreen 1: " + subViewContainer.getChildAt(0));
    Log.i(TAG, "exitFullScreen 2: " + subViewContainer.getChildAt(1));
    Log.i(TAG, "exitFullScreen: " + mainFrame.getChildCount());
    // Not in full screen: the container is still in mainFrame and there is nothing to restore.
    if (subViewContainer.getParent() == mainFrame) {
      return;
    }

    // Same Activity cast as in fullScreen.
    Activity activity = (Activity) getInstance().getContext();

    // 强制屏幕竖屏
    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

    // 获取最上层的 View
    View decorView = activity.getWindow().getDecorView();

    // 恢复状态栏和导航栏
    decorView.setSystemUiVisibility(defaultSystemUI);

    // 恢复远程视频窗口的默认布局参数
    surfaceViewRenderer.setLayoutParams(originalParams);
    // 将远程视频窗口移回原来的位置
    ((ViewGroup) decorView).removeView(subViewContainer);
    // The container is added as the last child of mainFrame. Views that fullScreen moved into it
    // stay inside it.
    mainFrame.addView(subViewContainer);
    subViewContainer.bringToFront();
    // Raises mainFrame among the children of its own parent.
    mainFrame.bringToFront();

    Log.i(TAG, "exitFullScreen: " + mainFrame.getChildCount());
    Log.i(TAG, "exitFullScreen: " + subViewContainer);
  }

  @Override
  public void onActivityResume() {
    super.onActivityResume();
  }

  @Override
  public void onActivityPause() {
    super.onActivityPause();
  }

  @Override
  public void onActivityDestroy() {
    // The page is gone: the sink leaves its track and the renderer lets go of its resources.
    if (renderedTrack != null) {
      renderedTrack.removeSink(renderedSink);
    }
    // The sink is removed first, so no frame reaches the renderer after release.
    surfaceViewRenderer.release();
    super.onActivityDestroy();
  }
}
