/*
 * Schedules two notifications, fires every pending alarm earliest first, prints each shown title
 * and text, then clears and prints what remains; extending the test class supplies its fresh
 * activity and shadows.
 */
package com.jalrito.hea;

import android.app.Notification;
import org.junit.Test;

// The start: a game's part, on the tests' UnityPlayerActivity.
public class UnityExample extends LocalNotificationReceiverTest {
    @Test
    public void run() {
        LocalNotificationReceiver.Schedule("Chest ready", "Open your daily chest", 7200);
        LocalNotificationReceiver.Schedule("Lives full", "Your 5 lives are back", 90);
        while (alarms.peekNextScheduledAlarm() != null) {
            fireNext();
        }
        for (Notification n : shade.getAllNotifications()) {
            System.out.println(n.extras.get(Notification.EXTRA_TITLE) + ": " + n.extras.get(Notification.EXTRA_TEXT));
        }
        LocalNotificationReceiver.Clear();
        System.out.println("After Clear: " + shade.size() + " shown, " + alarms.getScheduledAlarms().size() + " pending");
    }
}
