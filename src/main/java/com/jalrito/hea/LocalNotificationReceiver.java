/*
 * Schedules local notifications for the current Unity activity through AlarmManager and posts them
 * when each alarm fires. Schedule puts a title, description and random id into a broadcast intent
 * aimed at this receiver and keeps its PendingIntent in a static list. onReceive reads those
 * extras back and builds the notification. Clear removes shown notifications and cancels every
 * alarm in the list, so only alarms scheduled in the same process are cancelled.
 */
package com.jalrito.hea;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import com.unity3d.player.UnityPlayer;

public class LocalNotificationReceiver extends BroadcastReceiver {

    /**
     * Extra keys shared by Schedule, which writes them, and onReceive, which reads them.
     */
    private static final String TITLE = "TITLE";
    private static final String DESCRIPTION = "DESCRIPTION";
    private static final String ID = "ID";
    /**
     * Holds every scheduled alarm, so Clear cancels them all.
     */
    private static final List<PendingIntent> m_pendingIntents = new ArrayList<>();

    public static void Schedule(String title, String description, int submitTime) {
        Activity context = UnityPlayer.currentActivity;
        // Gives an id from 1 to 10000, used as both the alarm's request code and the notification
        // id.
        int id = (int)(Math.random() * 10000) + 1;

        Intent intent = new Intent(context, LocalNotificationReceiver.class);
        intent.putExtra(TITLE, title);
        intent.putExtra(DESCRIPTION, description);
        intent.putExtra(ID, id);

        AlarmManager alarm = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        // Intents that differ only in extras count as equal, so the distinct request code keeps
        // each alarm's PendingIntent separate.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, 0);
        m_pendingIntents.add(pendingIntent);
        // submitTime is in seconds, e.g. 60 gives 60000 ms.
        alarm.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + submitTime * 1000L, pendingIntent);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(TITLE);
        String description = intent.getStringExtra(DESCRIPTION);
        // Falls back to 0 if the extra is absent.
        int id = intent.getIntExtra(ID, 0);
        Resources res = context.getResources();
        Class<?> cls;

        try {
            // The activity class is looked up by name at run time; if it is not found, nothing is
            // posted.
            cls = context.getClassLoader().loadClass("com.unity3d.player.UnityPlayerActivity");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        Intent appIntent = new Intent(context, cls);
        // Tapping the notification opens the Unity activity, and auto-cancel removes the
        // notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, appIntent, 0);

        Notification.Builder builder = new Notification.Builder(context);
        builder.setContentIntent(pendingIntent);

        long when = System.currentTimeMillis();
        builder.setWhen(when);
        builder.setAutoCancel(true);

        builder.setContentTitle(title);
        builder.setContentText(description);

        String uri_type = "drawable";
        String ic_id = "notify_icon_small";
        // getIdentifier returns 0 when the drawable does not exist.
        int icon = res.getIdentifier(ic_id, uri_type, context.getPackageName());
        builder.setSmallIcon(icon);

        Uri soundUri;
        soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        builder.setSound(soundUri);

        // Waits 1000 ms, then vibrates for 1000 ms.
        long[] vibrate = { 1000, 1000 };
        builder.setVibrate(vibrate);

        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id replaces any notification already shown with that id.
        nm.notify(id, builder.build());
    }

    public static void Clear() {
        Context context = UnityPlayer.currentActivity.getApplicationContext();
        NotificationManager nm = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();

        AlarmManager am = (AlarmManager)UnityPlayer.currentActivity.getSystemService(Context.ALARM_SERVICE);
        for (PendingIntent pendingIntent : m_pendingIntents) {
            am.cancel(pendingIntent);
        }
        // Emptying the list stops cancelled alarms from being cancelled again and keeps the list
        // from growing.
        m_pendingIntents.clear();
    }
}
