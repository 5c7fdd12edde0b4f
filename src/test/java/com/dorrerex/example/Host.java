package com.dorrerex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.CalendarContract;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.android.providers.calendar.CalendarProvider;
import com.dorrerex.webrtcmodule.WebRTCHelper;
import com.dorrerex.webrtcview.WebRTCView;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

/**
 * Does the uni-app host's part under Robolectric: one page (an Activity) with the calendar
 * provider stand-in registered, one UniSDKInstance on it, the modules joined to it, and the user's
 * answers to permission requests handed back to the modules.
 */
public class Host {

    /** The host page: it hands each permission result on to the modules, and its end to the components. */
    public static class Page extends Activity {
        final List<UniModule> modules = new ArrayList<>();
        final List<AbsVContainer<?>> components = new ArrayList<>();

        @Override
        protected void onDestroy() {
            super.onDestroy();
            components.forEach(AbsVContainer::onActivityDestroy);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            for (UniModule module : modules) {
                module.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    private final ActivityController<Page> controller;
    public final Page activity;
    public final FrameLayout page;
    public final UniSDKInstance instance;
    private PermissionsRequest answered;

    public Host(String qualifiers) throws ReflectiveOperationException {
        if (qualifiers != null) {
            RuntimeEnvironment.setQualifiers(qualifiers);
        }
        // A new host process starts with no WebRTC state.
        Field shared = WebRTCHelper.class.getDeclaredField("instance");
        shared.setAccessible(true);
        shared.set(null, null);
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
        controller = Robolectric.buildActivity(Page.class).setup();
        activity = controller.get();
        page = new FrameLayout(activity);
        activity.setContentView(page);
        instance = new UniSDKInstance(activity);
    }

    public <M extends UniModule> M module(M module) {
        module.mUniSDKInstance = instance;
        activity.modules.add(module);
        return module;
    }

    /** Creates the view component and attaches its host view to the page, as the host does. */
    public WebRTCView component(String ref) {
        WebRTCView view = new WebRTCView(instance, null, new AbsComponentData("webrtc-view", ref));
        page.addView(view.createView());
        activity.components.add(view);
        return view;
    }

    /** Closes the page, as the host does when the user leaves it. */
    public void destroy() {
        controller.pause().stop().destroy();
    }

    /** Answers a permission request left pending since the last answer, through the page; false when none is. */
    public boolean answerPermissions(boolean grant) {
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        if (grant) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode,
                Activity.RESULT_OK, answer);
        return true;
    }

    /** A JS callback that prints and keeps what it is handed. */
    public static class Callback implements UniJSCallback {
        private final String name;
        public final List<JSONObject> answers = new ArrayList<>();

        public Callback(String name) {
            this.name = name;
        }

        public JSONObject last() {
            return answers.get(answers.size() - 1);
        }

        @Override
        public void invoke(Object data) {
            answers.add((JSONObject) JSON.toJSON(data));
            System.out.println(name + " invoke: " + JSON.toJSONString(data));
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            answers.add((JSONObject) JSON.toJSON(data));
            System.out.println(name + " invokeAndKeepAlive: " + JSON.toJSONString(data));
        }
    }
}
