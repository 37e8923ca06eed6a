/*
 * Sends broadcasts through the application so the receiver registered in the manifest handles
 * them, then runs the main looper so delivery finishes before the assertions. After boot completes
 * there must be a repeating wakeup alarm every 60 seconds whose PendingIntent carries the
 * "arui.alarm.action" broadcast, and boot alone must start no service. Firing that alarm starts
 * PushService with the number saved in the "phone" preferences. While PushService is listed as
 * running, the alarm action starts nothing.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelveno.rp.push.PushService;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** The boot/alarm watchdog, reached through the manifest by broadcasts as the system sends them. */
@RunWith(RobolectricTestRunner.class)
public class BootBroadcastReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Broadcasts are delivered on the main looper; without idle() the receiver would not yet have
     * run when the test checks.
     */
    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void bootSchedulesWatchdogThatStartsPushService() throws Exception {
        // commit() writes at once, so the receiver can read the number when the alarm fires later.
        app.getSharedPreferences("phone", Context.MODE_PRIVATE).edit().putString("phone", "13800000000").commit();
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));

        ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.ELAPSED_REALTIME_WAKEUP, alarm.getType());
        assertEquals(60000, alarm.getIntervalMs());
        assertEquals("arui.alarm.action", shadowOf(alarm.operation).getSavedIntent().getAction());
        // Boot only schedules the alarm; the service start comes from the alarm's broadcast.
        assertNull(shadowOf(app).getNextStartedService());

        // Fires the alarm's PendingIntent by hand, which sends the saved "arui.alarm.action"
        // broadcast back to the receiver.
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        assertEquals("13800000000", started.getStringExtra("PHONE_NUM"));
    }

    @Test
    public void watchdogStartsNothingWhilePushServiceRuns() {
        // Lists PushService among the running services so the receiver's running check finds it.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, PushService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(running));

        broadcast(new Intent("arui.alarm.action"));
        assertNull(shadowOf(app).getNextStartedService());
    }
}
