/*
 * One run goes through the whole call sequence against a single activity and prints results
 * instead of asserting them. The permission steps fill the Unity log. The alarm steps fill the
 * shadow alarm list, and firing those alarms fills the notification manager. The final loop then
 * prints the Unity log, so every reply appears in the order it was sent.
 */
package com.norridex;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.service.notification.StatusBarNotification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: launches MainActivity as Android would, then makes the calls that the game's C#
 * scripts make, printing each answer. Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("GetBundleVersionCode() = " + MainActivity.GetBundleVersionCode());
        System.out.println("GetNetworkState() = " + activity.GetNetworkState());

        // Robolectric holds no permissions until they are granted, so this call makes a request.
        // If INTERNET were already held, getLastRequestedPermission would return null and the
        // print would fail.
        MainActivity.SetPermission(0);
        System.out.println("SetPermission(0) asked for request code "
                + shadowOf(activity).getLastRequestedPermission().requestCode);
        // This simulates the user granting the request, which sends "Granted!!" to the game.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.INTERNET},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Granting first makes SetPermission(1) answer "0" at once instead of asking.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
        MainActivity.SetPermission(1);

        // Code 1 is cancelled, so only the alarm for code 2 remains. Its icon name matches no
        // drawable, so its notification gets bar_icon.
        MainActivity.Add(60, "Water", "The well is full", "bar_icon", 1);
        MainActivity.Add(120, "Caravan", "The caravan is back", "no_such_icon", 2);
        MainActivity.Cancel(1);
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            Intent scheduled = shadowOf(alarm.operation).getSavedIntent();
            System.out.println("scheduled alarm at " + alarm.getTriggerAtMs() + ": code "
                    + scheduled.getIntExtra("requestCode", -1) + ", " + scheduled.getStringExtra("title"));
            // Each send only queues a broadcast. The notifications are posted when the looper is
            // drained below.
            alarm.operation.send();
        }
        ShadowLooper.idleMainLooper();
        NotificationManager notifications = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // Only notification 2 is active, because alarm 1 was cancelled before firing.
        for (StatusBarNotification posted : notifications.getActiveNotifications()) {
            Notification n = posted.getNotification();
            System.out.println("notification " + posted.getId() + ": " + n.extras.getString(Notification.EXTRA_TITLE)
                    + " / " + n.extras.getString(Notification.EXTRA_TEXT));
        }

        File photo = new File(Environment.getExternalStorageDirectory(), "myPhoto.jpg");
        // Opening and closing the stream creates an empty file, so share has an existing path to
        // offer.
        new FileOutputStream(photo).close();
        activity.share(photo.getPath());
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("share: " + chooser + " around " + send + " stream "
                + send.getParcelableExtra(Intent.EXTRA_STREAM));

        // This prints each message sent to Unity in order, for example
        // "GameController.MessageFromJava: Granted!!" followed by "GameController.MessageFromJava:
        // 0".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("UnitySendMessage " + item.msg);
        }
    }
}
