/*
 * Checks under Robolectric that MainActivity.Add turns its arguments into an RTC_WAKEUP alarm
 * aimed at LocalNotificationReceiver, that Cancel removes only the alarm for its request code, and
 * that a fired alarm posts the notification under that code. Each test gets a freshly set-up
 * activity from start(). Alarms and notifications are read back through Robolectric shadows. A due
 * alarm is fired by sending its PendingIntent and then draining the main looper, so the broadcast
 * reaches onReceive.
 */
package com.norridex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.norridex.desertopia.resources.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {
    private MainActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * The saved intent behind an alarm's PendingIntent carries the extras that onReceive will
     * read.
     */
    private static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }

    @Test
    public void addSchedulesOneAlarmPerCodeAndCancelRemovesIt() {
        // The trigger time is bracketed by the clock before and after the calls, so a 60-second
        // delay must land between before + 60000 ms and after + 60000 ms.
        long before = System.currentTimeMillis();
        MainActivity.Add(60, "Water", "Old text", "bar_icon", 1);
        // A second Add with the same code 1 leaves one alarm, and its content is the later text,
        // so the later call replaces the earlier one.
        MainActivity.Add(60, "Water", "The well is full", "bar_icon", 1);
        long after = System.currentTimeMillis();
        List<ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        ScheduledAlarm alarm = scheduled.get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + 60000 && alarm.getTriggerAtMs() <= after + 60000);
        Intent intent = intentOf(alarm);
        assertEquals(new ComponentName(activity, LocalNotificationReceiver.class), intent.getComponent());
        assertEquals("Water", intent.getStringExtra("title"));
        assertEquals("The well is full", intent.getStringExtra("content"));
        assertEquals("bar_icon", intent.getStringExtra("iconSmall"));
        assertEquals(1, intent.getIntExtra("requestCode", -1));

        // A different code gives a second alarm, and Cancel(1) leaves only the alarm for code 2.
        MainActivity.Add(120, "Caravan", "The caravan is back", "bar_icon", 2);
        assertEquals(2, alarms.getScheduledAlarms().size());
        MainActivity.Cancel(1);
        scheduled = alarms.getScheduledAlarms();
        assertEquals(1, scheduled.size());
        assertEquals(2, intentOf(scheduled.get(0)).getIntExtra("requestCode", -1));
    }

    @Test
    public void dueAlarmShowsTheNotification() throws Exception {
        // A delay of 0 makes the alarm due at once. The icon name matches no drawable, so
        // getIdentifier yields 0 and the receiver falls back to bar_icon, which is checked below.
        MainActivity.Add(0, "Water", "The well is full", "no_such_icon", 5);
        alarms.getNextScheduledAlarm().operation.send();
        // send() only queues the broadcast, so no notification exists until the main looper runs.
        ShadowLooper.idleMainLooper();

        // The notification id is the request code 5.
        Notification shown = shadowOf(notifications).getNotification(5);
        assertEquals("Water", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("The well is full", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.bar_icon, shown.getSmallIcon().getResId());
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // The content intent is the package's launch intent, which resolves to MainActivity.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
    }
}
