/*
 * Runs a scripted list of plug-in calls, read from the JSON file named by the calls system
 * property, against a Robolectric Host. It prints each call, what it returns and what its callback
 * is handed. The file may give qualifiers for the device configuration, and a calls array. Each
 * entry in that array either waits a number of milliseconds or names a target, method, arg and
 * optional grant. Targets map names to the calendar and WebRTC modules, and the webrtc-view
 * component is made on first use. Each call is dispatched by reflection, and the main looper is
 * drained after every entry.
 */
package com.dorrerex.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorrerex.calendar.ReminderModule;
import com.dorrerex.webrtcmodule.WebRTCHelper;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.component.UniComponentProp;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: runs the calls of a JSON file (-Dcalls=FILE) through the plug-ins as the host would.
 * Run with: mvn -q test -Dtest=HostExample -Dcalls=examples/calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {

    @Test
    public void run() throws Exception {
        // Robolectric log output goes to standard out, mixed with the printed calls.
        ShadowLog.stream = System.out;
        JSONObject file = JSON.parseObject(new String(Files.readAllBytes(Paths.get(System.getProperty("calls")))));
        Host host = new Host(file.getString("qualifiers"));
        Map<String, Object> targets = new HashMap<>();
        targets.put("calendar", host.module(new ReminderModule()));
        targets.put("webrtc", host.module(new WebRTCHelper()));
        JSONArray calls = file.getJSONArray("calls");
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            if (call.containsKey("wait")) {
                Thread.sleep(call.getLongValue("wait"));
            } else {
                String target = call.getString("target");
                // The view component is created and attached only when a call first targets it.
                if (target.equals("webrtc-view") && !targets.containsKey(target)) {
                    targets.put(target, host.component("webrtc-view"));
                }
                String label = target + "." + call.getString("method");
                System.out.println("> " + label + " " + JSON.toJSONString(call.get("arg")));
                Object result = call(targets.get(target), call.getString("method"), call.get("arg"), new Host.Callback(label));
                if (result != null) {
                    System.out.println(label + " returned: " + JSON.toJSONString(result));
                }
                // grant answers only a permission request still pending since the last answer;
                // when none is, nothing is printed.
                if (call.containsKey("grant") && host.answerPermissions(call.getBooleanValue("grant"))) {
                    System.out.println(label + " permission answered: " + call.getBooleanValue("grant"));
                }
            }
            // Runs work posted to the main thread before the next entry, so callbacks posted there
            // show up in order.
            shadowOf(Looper.getMainLooper()).idle();
        }
        System.out.println("> the page closes");
        // Pausing, stopping and destroying the page lets components react through
        // onActivityDestroy.
        host.destroy();
    }

    /** Calls the @UniJSMethod or @UniComponentProp setter of that name with the call's argument. */
    private static Object call(Object target, String name, Object arg, UniJSCallback callback) throws Exception {
        // The first public method that matches wins: a @UniJSMethod matches by its Java name, any
        // other method by its @UniComponentProp name. Arguments are filled by parameter type: the
        // callback for UniJSCallback, the arg as text for String, else the arg itself, or an empty
        // JSONObject when it is null. For example, a String prop setter given true receives
        // "true".
        for (Method method : target.getClass().getMethods()) {
            UniComponentProp prop = method.getAnnotation(UniComponentProp.class);
            if (method.isAnnotationPresent(UniJSMethod.class) ? method.getName().equals(name) : prop != null && prop.name().equals(name)) {
                Class<?>[] types = method.getParameterTypes();
                Object[] args = new Object[types.length];
                for (int i = 0; i < types.length; i++) {
                    args[i] = types[i] == UniJSCallback.class ? callback
                            : types[i] == String.class ? String.valueOf(arg)
                            : arg == null ? new JSONObject() : arg;
                }
                return method.invoke(target, args);
            }
        }
        throw new IllegalArgumentException("no method " + name + " on " + target.getClass().getSimpleName());
    }
}
