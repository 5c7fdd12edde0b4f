/*
 * Exercises the calendar reminder module through a Robolectric Host. Each test builds a new Host
 * with the calendar provider registered and joins a ReminderModule to it. Tests drive the module's
 * JS methods through call, which maps a method name to the matching module method and returns the
 * last answer its callback got. Events added with addReminder are read back with queryReminder
 * through events, or counted straight from the content provider through count, so both the answers
 * and the stored rows are checked. All times are milliseconds built from MONDAY plus multiples of
 * HOUR and DAY.
 */
package com.dorrerex.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.database.Cursor;
import android.provider.CalendarContract;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.dorrerex.example.Host;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReminderModuleTest {

    /**
     * One hour in milliseconds; DAY is 24 of these, 86,400,000 ms.
     */
    private static final long HOUR = 3600_000L;
    private static final long DAY = 24 * HOUR;
    /**
     * Base epoch-millisecond time from which every test builds its start and end dates.
     */
    private static final long MONDAY = 1798761600000L;

    private Host host;
    private ReminderModule calendar;

    @Before
    public void setUp() throws Exception {
        // Null qualifiers keep the default device configuration; a Host per test gives each test
        // its own page and provider.
        host = new Host(null);
        // module() sets the SDK instance and registers the module with the page, so permission
        // results reach it.
        calendar = host.module(new ReminderModule());
    }

    /**
     * Any name not listed falls through to requestEventPermission. last() throws
     * IndexOutOfBoundsException if the callback was never invoked, so this helper only suits
     * methods that answer before returning.
     */
    private JSONObject call(String method, JSONObject options) {
        Host.Callback callback = new Host.Callback(method);
        switch (method) {
            case "addReminder": calendar.addReminder(options, callback); break;
            case "queryReminder": calendar.queryReminder(options, callback); break;
            case "editReminder": calendar.editReminder(options, callback); break;
            case "removeReminder": calendar.removeReminder(options, callback); break;
            default: calendar.requestEventPermission(options, callback);
        }
        return callback.last();
    }

    private static JSONObject event(String title, long start, long end) {
        return new JSONObject().fluentPut("title", title).fluentPut("startDate", start).fluentPut("endDate", end);
    }

    /**
     * Asserts code 0 and returns the data array; an empty filter lists every event.
     */
    private JSONArray events(JSONObject filter) {
        JSONObject answer = call("queryReminder", filter);
        assertEquals(0, answer.getIntValue("code"));
        return answer.getJSONArray("data");
    }

    /**
     * Counts all rows at uri with no projection or selection; try-with-resources closes the
     * cursor.
     */
    private int count(android.net.Uri uri) {
        try (Cursor cursor = host.activity.getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void permissionIsAnsweredAtOnceWhenHeldAndAfterTheUserGrantsIt() {
        Host.Callback callback = new Host.Callback("permission");
        calendar.requestEventPermission(new JSONObject(), callback);
        // No answer yet: the module has asked for the permission and waits for the page's result.
        assertTrue(callback.answers.isEmpty());
        // Grants and dispatches the pending request; true shows a request was pending.
        assertTrue(host.answerPermissions(true));
        assertEquals(0, callback.last().getIntValue("code"));

        // With the permission now held the module answers at once without a new request, so
        // answerPermissions finds nothing pending and returns false.
        JSONObject again = call("requestEventPermission", new JSONObject());
        assertEquals(0, again.getIntValue("code"));
        assertFalse(host.answerPermissions(true));
    }

    @Test
    public void deniedPermissionAnswersFailure() {
        // Holding READ_CALENDAR alone still leads to a request, since answerPermissions then finds
        // one pending.
        shadowOf(host.activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Host.Callback callback = new Host.Callback("permission");
        calendar.requestEventPermission(new JSONObject(), callback);
        assertTrue(host.answerPermissions(false));
        assertEquals(-1, callback.last().getIntValue("code"));
        assertEquals("用户授权失败1", callback.last().getString("msg"));
    }

    @Test
    public void addStoresTheEventInOneLocalCalendarWithItsReminder() {
        // A relativeOffset of 15 becomes one reminder row of 15 minutes with the alert method; the
        // second event has no offset, and the single reminder row shows it gets none.
        assertEquals(0, call("addReminder", event("Ward round", MONDAY + 9 * HOUR, MONDAY + 10 * HOUR)
                .fluentPut("relativeOffset", 15)).getIntValue("code"));
        assertEquals(0, call("addReminder", event("Clinic", MONDAY, MONDAY + HOUR)).getIntValue("code"));

        // Two adds leave one calendar row, so the module reuses the calendar it created.
        assertEquals(1, count(CalendarContract.Calendars.CONTENT_URI));
        try (Cursor reminders = host.activity.getContentResolver().query(CalendarContract.Reminders.CONTENT_URI,
                new String[]{CalendarContract.Reminders.MINUTES, CalendarContract.Reminders.METHOD}, null, null, null)) {
            assertEquals(1, reminders.getCount());
            reminders.moveToFirst();
            assertEquals(15, reminders.getInt(0));
            assertEquals(CalendarContract.Reminders.METHOD_ALERT, reminders.getInt(1));
        }
        assertEquals(2, events(new JSONObject()).size());
    }

    @Test
    public void queryListsEarliestFirstAndKeepsOnlyEventsInsideTheWindow() {
        // Added out of start order, so the query's earliest-first sorting is tested.
        call("addReminder", event("Tuesday", MONDAY + DAY, MONDAY + DAY + HOUR));
        call("addReminder", event("Monday late", MONDAY + 20 * HOUR, MONDAY + 21 * HOUR));
        // Starts inside Monday's window but ends an hour past it, so the window filter drops it.
        call("addReminder", event("Overnight", MONDAY + 23 * HOUR, MONDAY + DAY + HOUR));
        call("addReminder", event("Monday early", MONDAY + HOUR, MONDAY + 2 * HOUR));

        JSONArray all = events(new JSONObject());
        assertEquals(4, all.size());
        assertEquals("Monday early", all.getJSONObject(0).getString("title"));
        assertEquals(MONDAY + HOUR, all.getJSONObject(0).getLongValue("startDate"));
        assertEquals(MONDAY + 2 * HOUR, all.getJSONObject(0).getLongValue("endDate"));
        // Tuesday starts latest, at MONDAY + DAY, so it comes last of the four.
        assertEquals("Tuesday", all.getJSONObject(3).getString("title"));

        // Window MONDAY to MONDAY + DAY keeps only events whose start and end both lie in it:
        // Monday early and Monday late, but not Overnight or Tuesday, which end after MONDAY +
        // DAY.
        JSONArray monday = events(new JSONObject().fluentPut("startDate", MONDAY).fluentPut("endDate", MONDAY + DAY));
        assertEquals(2, monday.size());
        assertEquals("Monday early", monday.getJSONObject(0).getString("title"));
        assertEquals("Monday late", monday.getJSONObject(1).getString("title"));
        // Only one end of the window given: no filter.
        assertEquals(4, events(new JSONObject().fluentPut("startDate", MONDAY + DAY)).size());
    }

    @Test
    public void editChangesOnlyTheNamedFields() {
        call("addReminder", event("Clinic", MONDAY, MONDAY + HOUR));
        // The query answer carries eventIdentifier, the key that edit and remove take.
        long id = events(new JSONObject()).getJSONObject(0).getLongValue("eventIdentifier");

        // Only startDate is sent, so title and endDate must stay as they were.
        JSONObject answer = call("editReminder", new JSONObject().fluentPut("eventIdentifier", id)
                .fluentPut("startDate", MONDAY + 2 * HOUR));
        assertEquals(0, answer.getIntValue("code"));
        JSONObject edited = events(new JSONObject()).getJSONObject(0);
        assertEquals("Clinic", edited.getString("title"));
        assertEquals(MONDAY + 2 * HOUR, edited.getLongValue("startDate"));
        assertEquals(MONDAY + HOUR, edited.getLongValue("endDate"));
    }

    @Test
    public void removeDeletesTheEvent() {
        call("addReminder", event("Clinic", MONDAY, MONDAY + HOUR));
        call("addReminder", event("Surgery", MONDAY + DAY, MONDAY + DAY + HOUR));
        // Index 0 is Clinic, the earliest start.
        long id = events(new JSONObject()).getJSONObject(0).getLongValue("eventIdentifier");

        assertEquals(0, call("removeReminder", new JSONObject().fluentPut("eventIdentifier", id)).getIntValue("code"));
        JSONArray left = events(new JSONObject());
        assertEquals(1, left.size());
        assertEquals("Surgery", left.getJSONObject(0).getString("title"));
    }

    @Test
    public void editAndRemoveWithoutAnIdFail() {
        call("addReminder", event("Clinic", MONDAY, MONDAY + HOUR));
        // An edit with no eventIdentifier fails with -1 and a fixed message.
        JSONObject edit = call("editReminder", new JSONObject().fluentPut("title", "x"));
        assertEquals(-1, edit.getIntValue("code"));
        assertEquals("eventIdentifier不能为空", edit.getString("msg"));
        assertEquals(-1, call("removeReminder", new JSONObject()).getIntValue("code"));
        // The failed edit and remove left Clinic in place and unchanged.
        assertEquals("Clinic", events(new JSONObject()).getJSONObject(0).getString("title"));
    }
}
