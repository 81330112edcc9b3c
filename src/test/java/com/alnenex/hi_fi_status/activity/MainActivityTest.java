/*
 * Robolectric tests that drive MainActivity as a user would: launch it, run the service it asks to
 * start, and feed headset events through HiFiStatusService.onHeadsetChanged. They then click its
 * switches and buttons and check texts, stored preferences, the notification and outgoing intents.
 * Controllers are kept in fields so tearDown can destroy whatever a test built.
 */
package com.alnenex.hi_fi_status.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;


import com.alnenex.hi_fi_status.R;
import com.alnenex.hi_fi_status.manager.ActivityTracker;
import com.alnenex.hi_fi_status.model.HeadsetInfo;
import com.alnenex.hi_fi_status.service.HiFiStatusService;
import com.alnenex.hi_fi_status.util.PreferencesHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> screen;
    private ServiceController<HiFiStatusService> service;

    @After
    public void tearDown() {
        // Destroying the service runs onDestroy, which unregisters its receiver and clears the
        // static instance so a later test starts without it; the service field stays null in tests
        // that never run it.
        if (screen != null) screen.destroy();
        if (service != null) service.destroy();
    }

    /** Starts the app as the launcher does: its launch intent opens MainActivity. */
    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup runs create, start, postCreate, resume and visible, so the views and switch states
        // are ready to query.
        screen = Robolectric.buildActivity(MainActivity.class, launch).setup();
        return screen.get();
    }

    /** Runs the service as the host does, from the intent the screen started it with. */
    private HiFiStatusService runStartedService() {
        // Takes the oldest start request the screen made; if it made none, this is null and the
        // next line fails.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(HiFiStatusService.class.getName(), started.getComponent().getClassName());
        // Calls create, then startCommand with flags 0 and start id 1, the order the system uses.
        service = Robolectric.buildService(HiFiStatusService.class, started).create().startCommand(0, 1);
        return service.get();
    }

    /**
     * Fills only the three fields the service copies; address and port name stay null.
     */
    private static HeadsetInfo headset(int state, String name, int microphone) {
        HeadsetInfo info = new HeadsetInfo();
        info.setState(state);
        info.setName(name);
        info.setMicrophone(microphone);
        return info;
    }

    /** Installs an activity that takes the action on the scheme, as an app that handles it would. */
    private void addActivityFor(ComponentName component, String action, String scheme) {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(component);
        IntentFilter filter = new IntentFilter(action);
        // Implicit startActivity only resolves activities whose filter has CATEGORY_DEFAULT, and
        // the data scheme must match the intent's URI.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme(scheme);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    private String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void opensWithStoredSettingsAndStartsService() {
        // Written before launch so onCreate reads it; the key's exact case matters, since other
        // keys begin with a capital K.
        PreferencesHelper.putBoolean(app, "keySettingToastAux", false);
        MainActivity activity = launch();

        assertFalse(((Switch) activity.findViewById(R.id.sw_toast_aux)).isChecked());
        assertEquals("Toast: off", text(activity, R.id.tv_toast_aux));
        assertTrue(((Switch) activity.findViewById(R.id.sw_noti_normal)).isChecked());
        assertEquals("Notification: on", text(activity, R.id.tv_noti_normal));
        assertEquals("Toast time: long", text(activity, R.id.tv_toast_time));
        assertEquals("Version 1.0", text(activity, R.id.setting_app_version));

        runStartedService();
        // Called by hand because the service started after the screen drew; with status still 0
        // the line reads Disconnected and the icon is hidden.
        activity.updateStatus();
        assertEquals("Disconnected", text(activity, R.id.tv_status));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_icon).getVisibility());

        // Creating a second screen finishes the tracked first one.
        ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(activity.isFinishing());
        // The finished screen is destroyed after the new one is tracked; the new one stays tracked.
        screen.destroy();
        assertSame(second.get(), ActivityTracker.getInstance().getActivity());
        // Handed to the field so tearDown destroys the live screen, not the one already destroyed
        // above.
        screen = second;
    }

    @Test
    public void statusLineShowsConnectedModeIconAndMic() {
        MainActivity activity = launch();
        runStartedService();

        // Writes into the service started above; without that service, this call would change
        // nothing.
        HiFiStatusService.onHeadsetChanged(app, headset(1, "h2w_advanced", 1));
        activity.updateStatus();
        // h2w_advanced is shown as High impedance and microphone 1 as Microphone found, on two
        // lines.
        assertEquals("Connected: High impedance\nMicrophone found", text(activity, R.id.tv_status));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_icon).getVisibility());
        assertEquals(R.drawable.icon_high_impedance, MainActivity.getModeIcon(activity));

        // h2w_aux becomes AUX, and microphone 0 becomes No microphone.
        HiFiStatusService.onHeadsetChanged(app, headset(1, "h2w_aux", 0));
        activity.updateStatus();
        assertEquals("Connected: AUX\nNo microphone", text(activity, R.id.tv_status));
    }

    @Test
    public void switchesStoreTheirKeysAndRedrawTheNotification() {
        MainActivity activity = launch();
        runStartedService();
        // Stores plugged h2w in the service, so the notification switches below have a current
        // state to draw.
        HiFiStatusService.onHeadsetChanged(app, headset(1, "h2w", 0));
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The toast switch starts on, so one click turns it off and stores false.
        activity.findViewById(R.id.sw_toast_aux).performClick();
        assertFalse(PreferencesHelper.getBoolean(app, "keySettingToastAux", true));
        assertEquals("Toast: off", text(activity, R.id.tv_toast_aux));

        activity.findViewById(R.id.sw_noti_normal).performClick();
        // This key starts with a capital K, unlike the toast key.
        assertFalse(PreferencesHelper.getBoolean(app, "KeySettingNotiNormal", true));
        assertEquals("Notification: off", text(activity, R.id.tv_noti_normal));
        // Turning off the current mode's notification cancels it.
        assertEquals(0, shadowOf(manager).size());

        activity.findViewById(R.id.sw_noti_normal).performClick();
        // The notification uses id 1; for h2w the title says Normal, the text gives the mic state,
        // and the notification is ongoing.
        Notification notification = shadowOf(manager).getNotification(1);
        assertEquals("Connected: Normal", shadowOf(notification).getContentTitle().toString());
        assertEquals("No microphone", shadowOf(notification).getContentText().toString());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // A switch of another mode leaves the current mode's notification alone.
        activity.findViewById(R.id.sw_noti_aux).performClick();
        assertEquals(1, shadowOf(manager).size());

        // One click turns the detail switch off from its default, which leaves the bare mode name
        // as the title and no content text.
        activity.findViewById(R.id.sw_detail_noti).performClick();
        notification = shadowOf(manager).getNotification(1);
        assertEquals("Normal", shadowOf(notification).getContentTitle().toString());
        assertNull(shadowOf(notification).getContentText());

        // Flipping this switch makes the notification clearable: neither the ongoing flag nor the
        // no-clear flag stays set.
        activity.findViewById(R.id.sw_noti).performClick();
        assertEquals("Notification can be cleared", text(activity, R.id.tv_noti));
        notification = shadowOf(manager).getNotification(1);
        assertEquals(0, notification.flags & (Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR));
    }

    @Test
    public void feedbackButtonMailsOnlyWhenAnAppTakesIt() {
        MainActivity activity = launch();
        activity.findViewById(R.id.setting_btn_send_email).performClick();
        // With no app able to take the mail intent, the click starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        addActivityFor(new ComponentName("org.example.mail", "org.example.mail.Compose"), Intent.ACTION_SENDTO, "mailto");

        activity.findViewById(R.id.setting_btn_send_email).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sent.getAction());
        // The URI is a bare mailto:, so the address travels only in EXTRA_EMAIL.
        assertEquals("mailto:", sent.getDataString());
        assertEquals("feedback@example.com", sent.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("[Hi-Fi Status] Feedback", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Your feedback:", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void rateButtonOpensTheStorePageOnlyWhenAStoreTakesIt() {
        MainActivity activity = launch();
        activity.findViewById(R.id.setting_btn_evaluation).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());

        addActivityFor(new ComponentName("org.example.store", "org.example.store.Details"), Intent.ACTION_VIEW, "market");

        activity.findViewById(R.id.setting_btn_evaluation).performClick();
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sent.getAction());
        // The store page is chosen by the app's own package name.
        assertEquals("market://details?id=com.alnenex.hi_fi_status", sent.getDataString());
    }
}
