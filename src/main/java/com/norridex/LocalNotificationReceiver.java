package com.norridex;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.norridex.desertopia.resources.R;

/**
 * Shows the notification that MainActivity.Add scheduled, when its alarm falls due. The
 * requestCode extra is the notification id, so one requestCode names one notification.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    static final String CHANNEL_ID = "local_notifications";

    @Override
    public void onReceive(Context context, Intent intent) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
        int requestCode = intent.getIntExtra("requestCode", 0);
        // iconSmall names a drawable of the app; bar_icon stands in when there is none by that name.
        int icon = context.getResources().getIdentifier(intent.getStringExtra("iconSmall"), "drawable",
                context.getPackageName());
        if (icon == 0) {
            icon = R.drawable.bar_icon;
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setContentTitle(intent.getStringExtra("title"))
                .setContentText(intent.getStringExtra("content"))
                .setSmallIcon(icon)
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(context, requestCode, open,
                        PendingIntent.FLAG_UPDATE_CURRENT));
        manager.notify(requestCode, builder.build());
    }
}
