/*
 * Checks LocalNotificationReceiver under Robolectric: each test builds a UnityPlayerActivity,
 * calls the static Schedule and Clear, then inspects the shadowed alarm and notification managers.
 * A scheduled alarm's PendingIntent saves an Intent with the title, text and ID, and fireNext
 * delivers the earliest alarm and then drains the main looper so that the notification is posted
 * before assertions read it.
 */
package com.jalrito.hea;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import com.unity3d.player.UnityPlayerActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationReceiverTest {
    /**
     * JUnit builds a new instance for each test, so every test gets a fresh activity and empty
     * shadows.
     */
    final UnityPlayerActivity activity = Robolectric.setupActivity(UnityPlayerActivity.class);
    final ShadowAlarmManager alarms = shadowOf(activity.getSystemService(AlarmManager.class));
    final ShadowNotificationManager shade = shadowOf(activity.getSystemService(NotificationManager.class));

    void fireNext() {
        // Peeking leaves the alarm scheduled; with 90 s and 7200 s both pending, the 90 s one
        // fires.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleSetsAlarm() {
        // 2592000 s is 30 days, and times 1000 that exceeds int range, hence the 1000L.
        for (int seconds : new int[] { 60, 2592000 }) {
            long due = System.currentTimeMillis() + seconds * 1000L;
            LocalNotificationReceiver.Schedule("Title", "Text", seconds);
            // This call removes the alarm it returns, so the second pass reads the 30-day one.
            var alarm = alarms.getNextScheduledAlarm();
            assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
            // The 1000 ms tolerance absorbs time elapsed before Schedule ran.
            assertEquals(due, alarm.triggerAtTime, 1000);
            var intent = shadowOf(alarm.operation).getSavedIntent();
            assertEquals("Title", intent.getStringExtra("TITLE"));
            assertEquals("Text", intent.getStringExtra("DESCRIPTION"));
            assertEquals(shadowOf(alarm.operation).getRequestCode(), intent.getIntExtra("ID", 0));
        }
    }

    @Test
    public void alarmShowsNotification() {
        LocalNotificationReceiver.Schedule("Lives full", "Your 5 lives are back", 90);
        fireNext();
        Notification n = shade.getAllNotifications().get(0);
        assertEquals("Lives full", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your 5 lives are back", n.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("notify_icon_small", activity.getResources().getResourceEntryName(n.getSmallIcon().getResId()));
        var tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(UnityPlayerActivity.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void clearLeavesNoNotificationNorAlarm() {
        LocalNotificationReceiver.Schedule("Chest ready", "Open your daily chest", 7200);
        LocalNotificationReceiver.Schedule("Lives full", "Your 5 lives are back", 90);
        // Only the 90 s alarm fires, so Clear must remove both a shown notification and a
        // still-pending alarm.
        fireNext();
        LocalNotificationReceiver.Clear();
        assertEquals(0, shade.size());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
