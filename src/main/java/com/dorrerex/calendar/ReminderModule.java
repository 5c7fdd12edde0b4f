/*
 * Exposes device-calendar operations to a uni-app script layer: a permission request, plus query,
 * add, edit and remove of events through the Android calendar provider. Every script-facing method
 * answers through its UniJSCallback with a JSON object holding code 0 for success or -1 for
 * failure, a msg, and for queries a data list. Query and add first resolve a calendar id through
 * getCalendarAccountId, which finds or creates a local calendar under CALENDAR_ACCOUNT_NAME and
 * itself reports failure when it yields -1. The permission request parks its callback in
 * callbackMap under code 1002 until onRequestPermissionsResult takes it out. Edit and remove
 * address an event by its id alone.
 */
package com.dorrerex.calendar;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Each method reads the Context from the inherited mUniSDKInstance; only requestEventPermission
 * checks it for null first, and elsewhere a missing context throws inside the try and ends as a -1
 * reply.
 */
public class ReminderModule extends UniModule {

    // TAG标签
    public static String TAG = "CalendarsPlugin";
    // 日历账户名
    public static String CALENDAR_ACCOUNT_NAME = "Surg-D";
    // 用户请求的返回码
    private static final int REQUEST_CALENDAR_AUTH = 1002;
    // 请求码对应的回调映射
    private Map<Integer, UniJSCallback> callbackMap = new HashMap<>();
    //获取日历权限
    private static final String PERMISSION_READ_CALENDAR = Manifest.permission.READ_CALENDAR;
    //修改日历权限
    private static final String PERMISSION_WRITE_CALENDAR = Manifest.permission.WRITE_CALENDAR;

    //权限回调监听
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for code 1002 are handled; results for any other request code pass through
        // untouched.
        if (requestCode == REQUEST_CALENDAR_AUTH) {
            // The callback was stored by requestEventPermission; if none is stored, the result is
            // dropped and nothing is reported.
            UniJSCallback callback = callbackMap.get(REQUEST_CALENDAR_AUTH);
            if (callback != null) {
                // Empty arrays mean the request was cancelled, which is no grant.
                boolean success = grantResults.length > 0;
                JSONObject obj = new JSONObject();
                // Example: permissions [READ_CALENDAR, WRITE_CALENDAR] with results [GRANTED,
                // DENIED] sets success to false, so the reply is code -1.
                for (int i = 0; i < permissions.length; i++) {
                    // grantResults is indexed in step with permissions.
                    boolean granted = grantResults[i] == android.content.pm.PackageManager.PERMISSION_GRANTED;
                    obj.put(permissions[i], granted);
                    if (!granted) {
                        success = false;
                    }
                }
                // Code 0 is sent only when at least one result came back and every returned
                // permission was granted.
                if (success) {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("code", 0);
                    jsonData.put("msg", "用户授权成功");
                    callback.invoke(jsonData);
                }else{
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("code", -1);
                    jsonData.put("msg", "用户授权失败1");
                    callback.invoke(jsonData);
                }
                // Removing the entry after the reply makes the callback one-shot, so a later
                // result with the same code finds nothing to call.
                callbackMap.remove(REQUEST_CALENDAR_AUTH);
            }
        }
    }

    /**
     * Reports success at once when both calendar permissions are already held, and otherwise
     * defers the reply to onRequestPermissionsResult.
     */
    @UniJSMethod(uiThread = true)
    public void requestEventPermission(JSONObject options, UniJSCallback callback) {
        Log.i(TAG, "日历权限:" + options);
        try {
            if(mUniSDKInstance!=null && mUniSDKInstance.getContext()!=null) {
                // The context must be an Activity; any other context type throws here and is
                // answered by the catch with the 失败0 message.
                Activity activity = (Activity) mUniSDKInstance.getContext();
                boolean permissionReadGranted = false;
                boolean permissionWriteGranted = false;
                // Runtime permissions exist only from API 23, so on older releases the manifest
                // grant is taken as sufficient and both flags are set true.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    permissionReadGranted = activity.checkSelfPermission(PERMISSION_READ_CALENDAR) == android.content.pm.PackageManager.PERMISSION_GRANTED;
                    permissionWriteGranted = activity.checkSelfPermission(PERMISSION_WRITE_CALENDAR) == android.content.pm.PackageManager.PERMISSION_GRANTED;
                } else {
                    permissionReadGranted = true;
                    permissionWriteGranted = true;
                }
                // Both permissions are requested together even if only one is missing, and the
                // method returns without replying because the answer arrives later through the
                // result callback.
                if (!permissionReadGranted || !permissionWriteGranted) {
                    // A second call before the first result arrives overwrites this entry, so only
                    // the latest callback is answered.
                    callbackMap.put(REQUEST_CALENDAR_AUTH, callback);
                    ActivityCompat.requestPermissions(activity, new String[]{PERMISSION_READ_CALENDAR, PERMISSION_WRITE_CALENDAR}, REQUEST_CALENDAR_AUTH);
                    return;
                }
                if (callback != null) {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("code", 0);
                    jsonData.put("msg", "用户授权成功");
                    callback.invoke(jsonData);
                }
            }else{
                // With no SDK instance or context, nothing can be checked or requested, so failure
                // is reported immediately.
                if (callback != null) {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("code", -1);
                    jsonData.put("msg", "用户授权失败2");
                    callback.invoke(jsonData);
                }
            }
        }catch(Exception e){
            Log.i(TAG,"权限请求失败0: "+e.getMessage());
            if (callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", -1);
                jsonData.put("msg", "用户授权失败0");
                callback.invoke(jsonData);
            }
        }
    }

    /**
     * Returns the _ID of the local calendar owned by CALENDAR_ACCOUNT_NAME, creating it when no
     * row matches. A result of -1 means the callback has already been sent a failure, so callers
     * must return without replying again. There is no catch block: exceptions from the query or
     * the insert, such as a missing permission, propagate to the caller's catch after the finally
     * block closes the cursor.
     */
    private long getCalendarAccountId(UniJSCallback callback){
        Cursor cursor = null;
        long calendarId = -1;
        try {
            cursor = mUniSDKInstance.getContext().getContentResolver().query(
                    CalendarContract.Calendars.CONTENT_URI,
                    new String[]{CalendarContract.Calendars._ID},
                    CalendarContract.Calendars.ACCOUNT_NAME + " = ? AND " + CalendarContract.Calendars.ACCOUNT_TYPE + " = ?",
                    new String[]{CALENDAR_ACCOUNT_NAME, CalendarContract.ACCOUNT_TYPE_LOCAL},
                    null);
            // If several calendars match the account name and type, the first row returned is
            // used.
            if (cursor != null && cursor.moveToFirst()) {
                calendarId = cursor.getLong(0);
            } else {
                //创建日历
                ContentValues values = new ContentValues();
                values.put(CalendarContract.Calendars.NAME, CALENDAR_ACCOUNT_NAME);
                values.put(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME);
                values.put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL);
                values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CALENDAR_ACCOUNT_NAME);
                values.put(CalendarContract.Calendars.VISIBLE, 1);
                values.put(CalendarContract.Calendars.CALENDAR_COLOR, 0xEA8561);
                values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
                values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
                values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
                values.put(CalendarContract.Calendars.OWNER_ACCOUNT, CALENDAR_ACCOUNT_NAME);
                Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
                // The provider accepts a new calendar row only from a sync adapter, so the URI
                // carries CALLER_IS_SYNCADAPTER together with the account name and type it acts
                // for.
                calendarUri = calendarUri.buildUpon()
                        .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, CALENDAR_ACCOUNT_NAME)
                        .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
                        .build();

                Uri insertedCalendarUri = mUniSDKInstance.getContext().getContentResolver().insert(calendarUri, values);
                if (insertedCalendarUri != null) {
                    // The new row's id is read from the last path segment of the returned URI.
                    calendarId = ContentUris.parseId(insertedCalendarUri);
                }
            }
            // Reaching -1 here means the lookup found nothing and the insert returned null.
            if (calendarId == -1) {
                //日历id,错误
                if (callback != null) {
                    JSONObject jsonData = new JSONObject();
                    jsonData.put("code", -1);
                    jsonData.put("msg", "无法获取或创建日历账户");
                    callback.invoke(jsonData);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The cursor has already been closed by the finally block, whether the id was found,
        // created or not obtained.
        return calendarId;
    }

    /**
     * 查询日历事件的方法
     * @param filter 过滤条件
     * @param callback 回调接口
     */
    @UniJSMethod(uiThread = true)
    public void queryReminder( JSONObject filter,UniJSCallback callback){
        // Lists events of the module's own calendar, optionally limited to a time window, ordered
        // by start time.
        Log.i(TAG, "日历查询:"+filter);
        Cursor cursor = null;
        try {
            long calendarId = getCalendarAccountId(callback);
            // The helper has already replied with the failure, so no second reply is sent.
            if(calendarId==-1){
                return;
            }
            ContentResolver cr = mUniSDKInstance.getContext().getContentResolver();
            String selection = CalendarContract.Events.CALENDAR_ID + " = ?";
            List<String> selectionArgsList = new ArrayList<>();
            selectionArgsList.add(String.valueOf(calendarId));
            // 添加日期条件
            if (filter.containsKey("startDate") && filter.containsKey("endDate")) {
                // An event must lie wholly inside the window: with startDate 1000 and endDate
                // 5000, an event from 2000 to 4000 matches, but one from 2000 to 6000 does not. A
                // row whose DTEND is null fails the <= test under SQL rules and is dropped.
                selection += " AND " + CalendarContract.Events.DTSTART + " >= ? AND " + CalendarContract.Events.DTEND + " <= ?";
                // getLongValue turns a null value into 0, so an explicit null bound acts as the
                // epoch.
                selectionArgsList.add(String.valueOf(filter.getLongValue("startDate")));
                selectionArgsList.add(String.valueOf(filter.getLongValue("endDate")));
            }
            cursor = cr.query(
                    CalendarContract.Events.CONTENT_URI,
                    new String[]{
                            CalendarContract.Events._ID,
                            CalendarContract.Events.TITLE,
                            CalendarContract.Events.DESCRIPTION,
                            CalendarContract.Events.EVENT_LOCATION,
                            CalendarContract.Events.DTSTART,
                            CalendarContract.Events.DTEND
                    },
                    selection,
                    selectionArgsList.toArray(new String[0]),
                    CalendarContract.Events.DTSTART + " ASC"
            );
            // The cursor indices follow the projection order: 0 is _ID, 1 is TITLE, 4 is DTSTART
            // and 5 is DTEND.
            List<JSONObject> events = new ArrayList<>();
            // A null cursor yields an empty list that is still reported with code 0.
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    JSONObject json = new JSONObject();
                    json.put("eventIdentifier", cursor.getLong(0)); // ID
                    json.put("title", cursor.getString(1));       // 标题
                    json.put("startDate", cursor.getLong(4));   // 开始时间戳
                    json.put("endDate", cursor.getLong(5));     // 结束时间戳
                    events.add(json);
                }
            }
            if (callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", 0);
                jsonData.put("data",events);
                jsonData.put("msg", "查询日历成功");
                callback.invoke(jsonData);
            }
        } catch (Exception e) {
            Log.i(TAG,"日历查询失败:"+e.getMessage());
            if (callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", -1);
                jsonData.put("msg", "日历查询失败");
                callback.invoke(jsonData);
            }
        } finally {
            // The cursor is still null when the method returns early for a missing calendar, so
            // only a real query result is closed here.
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Inserts one event into the module's calendar and, when relativeOffset is given, one alert
     * reminder tied to that event.
     */
    @UniJSMethod(uiThread = true)
    public void addReminder(JSONObject options,UniJSCallback callback){
        Log.i(TAG, "日历添加:"+options);
        try {
            // When the id is -1, the helper has already sent the failure, so this method sends
            // nothing further.
            long calendarId = getCalendarAccountId(callback);
            if(calendarId!=-1) {
                ContentResolver resolver = mUniSDKInstance.getContext().getContentResolver();
                ContentValues event = new ContentValues();
                event.put(CalendarContract.Events.CALENDAR_ID, calendarId);
                event.put(CalendarContract.Events.TITLE, options.getString("title"));
                // An absent startDate or endDate reads as 0, which places that end of the event at
                // the epoch.
                long start = options.getLongValue("startDate");
                long end = options.getLongValue("endDate");
                event.put(CalendarContract.Events.DTSTART, start);
                event.put(CalendarContract.Events.DTEND, end);
                // The provider requires a time zone on event inserts, so the device default zone
                // is always supplied.
                event.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // HAS_ALARM is set under the same condition that adds the reminder row below, so
                // the flag and the reminder stay in step.
                if(options.containsKey("relativeOffset")){
                    event.put(CalendarContract.Events.HAS_ALARM, 1);
                }
                Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, event);
                if (uri != null) {
                    // The new event's id, taken from the returned URI, links the reminder row to
                    // this event.
                    long id = ContentUris.parseId(uri);
                    if(options.containsKey("relativeOffset")){
                        // Example: relativeOffset 15 yields an alert 15 minutes before DTSTART.
                        int minutes = options.getIntValue("relativeOffset");
                        ContentValues reminderValues = new ContentValues();
                        reminderValues.put(CalendarContract.Reminders.EVENT_ID, id);
                        // 设置提醒提前的时间，单位是分钟
                        reminderValues.put(CalendarContract.Reminders.MINUTES, minutes);
                        // 设置提醒的方式，这里使用 ALERT
                        reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                        resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminderValues);
                    }
                    if (callback != null) {
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("code", 0);
                        jsonData.put("msg", "日历添加成功");
                        callback.invoke(jsonData);
                    }
                } else {
                    if (callback != null) {
                        Log.i(TAG,"日历添加失败001");
                        JSONObject jsonData = new JSONObject();
                        jsonData.put("code", -1);
                        jsonData.put("msg", "日历添加失败");
                        callback.invoke(jsonData);
                    }
                }
            }
        }catch(Exception e){
            // Exceptions thrown anywhere in this method, including those raised inside
            // getCalendarAccountId, all end in the same -1 reply.
            Log.i(TAG,"日历添加失败: "+e.getMessage());
            if (callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", -1);
                jsonData.put("msg", "日历添加失败");
                callback.invoke(jsonData);
            }
        }

    }

    // 编辑日历事件的方法
    @UniJSMethod(uiThread = true)
    public void editReminder( JSONObject options, UniJSCallback callback) {
        // Changes only the fields present in options, on whichever event has the given id; the id
        // is not checked against the module's calendar.
        Log.i(TAG, "日历编辑:"+options);
        try {
            long id = options.getLongValue("eventIdentifier");
            // getLongValue returns 0 for an absent key, so a missing eventIdentifier is rejected
            // here.
            if(id == 0 && callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", -1);
                jsonData.put("msg", "eventIdentifier不能为空");
                callback.invoke(jsonData);
                return;
            }

            ContentResolver resolver = mUniSDKInstance.getContext().getContentResolver();
            // Each of title, startDate and endDate is written only if its key is present, so
            // omitted fields keep their stored values.
            ContentValues event = new ContentValues();
            if(options.containsKey("title")) {
                event.put(CalendarContract.Events.TITLE, options.getString("title"));
            }
            if(options.containsKey("startDate")) {
                event.put(CalendarContract.Events.DTSTART, options.getLongValue("startDate"));
            }
            if(options.containsKey("endDate")) {
                event.put(CalendarContract.Events.DTEND, options.getLongValue("endDate"));
            }
            // Appending the id yields the single-event URI, so the update touches only that one
            // row.
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            // No row changed means no such event, which is reported as a failure below.
            if (resolver.update(uri, event, null, null) == 0) {
                throw new IllegalArgumentException("no event " + id);
            }
            if (callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", 0);
                jsonData.put("msg", "日历编辑成功");
                callback.invoke(jsonData);
            }
        } catch (Exception e) {
            // Both a provider error and the no-such-event exception thrown above arrive here and
            // receive the same -1 reply.
            Log.i(TAG,"日历编辑失败"+e.getMessage());
            if (callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", -1);
                jsonData.put("msg", "日历编辑失败");
                callback.invoke(jsonData);
            }
        }
    }

    // 删除日历事件的方法
    @UniJSMethod(uiThread = true)
    public void removeReminder(JSONObject options, UniJSCallback callback) {
        // Deletes one event by id on whichever calendar it belongs to.
        Log.i(TAG, "日历删除:"+options);
        try {
            long id = options.getLongValue("eventIdentifier");
            // As in editReminder, an absent id reads as 0 and is refused before any provider call.
            if(id == 0 && callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", -1);
                jsonData.put("msg", "eventIdentifier不能为空");
                callback.invoke(jsonData);
                return;
            }
            // Deleting through the plain Events URI, not as a sync adapter, lets the provider mark
            // the event as deleted rather than drop the row at once.
            Uri uri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, id);
            // Zero affected rows means no event had this id; the exception turns that into the
            // catch block's -1 reply.
            if (mUniSDKInstance.getContext().getContentResolver().delete(uri, null, null) == 0) {
                throw new IllegalArgumentException("no event " + id);
            }
            if (callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", 0);
                jsonData.put("msg", "日历删除成功");
                callback.invoke(jsonData);
            }
        } catch (Exception e) {
            // Provider errors and the missing-event case share the same failure reply.
            Log.i(TAG,"日历删除失败:"+e.getMessage());
            if (callback != null) {
                JSONObject jsonData = new JSONObject();
                jsonData.put("code", -1);
                jsonData.put("msg", "日历删除失败");
                callback.invoke(jsonData);
            }
        }
    }
}
