/*
 * Robolectric tests that send real headset plug broadcasts and advance the main looper's clock to
 * see what each event leads to after its delay. They check the stored state, service fields,
 * notification, toast and the open screen's status line.
 */
package com.alnenex.hi_fi_status.broadcast_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import com.alnenex.hi_fi_status.R;
import com.alnenex.hi_fi_status.activity.MainActivity;
import com.alnenex.hi_fi_status.service.HiFiStatusService;
import com.alnenex.hi_fi_status.util.PreferencesHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Real ACTION_HEADSET_PLUG broadcasts reach the receiver that the running service registered.
 * These tests begin behind the licence check: each stores the grant itself first.
 */
@RunWith(RobolectricTestRunner.class)
public class HeadsetReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager notifications =
            (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    private ServiceController<HiFiStatusService> service;

    @Before
    public void setUp() {
        PreferencesHelper.putBoolean(app, "KeyIsPurchaseLegal", true);
        // Only created, never started: onCreate alone registers the receiver these tests need.
        service = Robolectric.buildService(HiFiStatusService.class).create();
    }

    @After
    public void tearDown() {
        // Unregisters the receiver and clears the static service instance before the next test
        // runs.
        service.destroy();
    }

    private void plug(int state, String name, int microphone) {
        // Carries only state, name and microphone; there are no address or port name extras.
        Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", state)
                .putExtra("name", name).putExtra("microphone", microphone);
        app.sendBroadcast(intent);
        // The broadcast is delivered on the main looper; this runs it without moving the clock, so
        // delayed work stays pending.
        ShadowLooper.idleMainLooper();
    }

    private void waitFor(int seconds) {
        // Moves the clock forward and runs any delayed tasks that fall due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private long storedState() {
        // Reads 0 when nothing has been stored.
        return PreferencesHelper.getLong(app, "KeyCurrentState", 0);
    }

    @Test
    public void plugShowsModeAfterTheDelayAndOnlyTheLastEventCounts() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Timeline: h2w arrives at 0 s and h2w_aux at 1 s. At 2 s the state is still unstored
        // although h2w's delay has ended, so the later event cancelled the earlier one. h2w_aux
        // lands at 3 s, two seconds after it arrived.
        plug(1, "h2w", 0);
        waitFor(1);
        plug(1, "h2w_aux", 1);
        waitFor(1);
        assertEquals(0, storedState());
        waitFor(1);

        assertEquals(1, storedState());
        assertEquals(1, service.get().getStatus());
        assertEquals("h2w_aux", service.get().getMode());
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Connected: AUX", shadowOf(notification).getContentTitle().toString());
        assertEquals("Microphone found", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // Only one toast appears: the cancelled h2w event showed none.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals("Connected: AUX\nMicrophone found", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
        // The screen built above is refreshed with the same text.
        assertEquals("Connected: AUX\nMicrophone found",
                ((TextView) screen.get().findViewById(R.id.tv_status)).getText().toString());

        // Repeating the event already shown adds no second toast.
        plug(1, "h2w_aux", 1);
        waitFor(2);
        assertEquals(1, ShadowToast.shownToastCount());
        screen.destroy();
    }

    @Test
    public void unplugClearsTheNotificationAndSaysDisconnected() {
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        plug(1, "h2w", 0);
        waitFor(2);
        plug(0, "h2w", 0);
        waitFor(2);

        // Unplugging stores 0 again and cancels the notification.
        assertEquals(0, storedState());
        assertEquals(0, service.get().getStatus());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals("Disconnected", ShadowToast.getTextOfLatestToast());
        assertEquals("Disconnected", ((TextView) screen.get().findViewById(R.id.tv_status)).getText().toString());
        screen.destroy();
    }

    @Test
    public void switchedOffTypeGetsNeitherNotificationNorToast() {
        // Turns off the AUX notification, the AUX toast and the long toast time; note that the
        // keys differ in case.
        PreferencesHelper.putBoolean(app, "KeySettingNotiAux", false);
        PreferencesHelper.putBoolean(app, "keySettingToastAux", false);
        PreferencesHelper.putBoolean(app, "KeySettingToastTime", false);
        plug(1, "h2w_aux", 0);
        waitFor(2);

        // The state is stored even though nothing is shown.
        assertEquals(1, storedState());
        assertEquals(0, shadowOf(notifications).size());
        assertEquals(0, ShadowToast.shownToastCount());

        // The unplug of a type whose toast is on: short, since the time switch is off.
        plug(0, "h2w_advanced", 0);
        waitFor(2);
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void eventWithoutNameOnlySaysNotSupported() {
        // The grant is revoked here, overriding setUp, yet only one toast appears, the unsupported
        // one, and no licence toast is shown.
        PreferencesHelper.putBoolean(app, "KeyIsPurchaseLegal", false);
        plug(1, null, 0);
        waitFor(3);

        assertEquals("This device is not supported", ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, storedState());
        assertEquals(0, shadowOf(notifications).size());
    }
}
