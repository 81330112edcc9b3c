/*
 * Tests the licence path with a server that always refuses. A plug with no stored grant ends in a
 * refusal, and LicenseHelper's private callback keeps an earlier grant on RETRY and reports error
 * codes.
 */
package com.alnenex.hi_fi_status.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.alnenex.hi_fi_status.service.HiFiStatusService;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LicenseHelperTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void plugWithoutGrantIsRefusedAndNotApplied() {
        // No grant is stored beforehand, so this plug leads to a licence check.
        ServiceController<HiFiStatusService> service = Robolectric.buildService(HiFiStatusService.class).create();
        app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("name", "h2w"));
        // Three seconds is enough to pass the two-second delay the receiver waits before acting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // Two toasts appear: the check notice first, then the refusal.
        assertEquals(2, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast("Checking the license…"));
        assertEquals("No purchase of this app was found", ShadowToast.getTextOfLatestToast());
        // The key must exist and hold false, so the default of true used below cannot hide an
        // absent key.
        assertTrue(app.getSharedPreferences("Pref", Context.MODE_PRIVATE).contains("KeyIsPurchaseLegal"));
        assertFalse(PreferencesHelper.getBoolean(app, "KeyIsPurchaseLegal", true));
        assertEquals(0, PreferencesHelper.getLong(app, "KeyCurrentState", 0));
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(notifications).size());
        service.destroy();
    }

    @Test
    public void retryKeepsAnEarlierGrantAndErrorsSayTheirCode() throws Exception {
        // Reads the private field callback by name, so renaming that field breaks this test.
        Field field = LicenseHelper.class.getDeclaredField("callback");
        field.setAccessible(true);
        LicenseCheckerCallback callback = (LicenseCheckerCallback) field.get(new LicenseHelper(app));
        PreferencesHelper.putBoolean(app, "KeyIsPurchaseLegal", true);

        // RETRY leaves the stored grant true and only shows the retry notice.
        callback.dontAllow(Policy.RETRY);
        assertTrue(PreferencesHelper.getBoolean(app, "KeyIsPurchaseLegal", false));
        String retry = "The license could not be checked; it is tried again on the next plug event";
        assertEquals(retry, ShadowToast.getTextOfLatestToast());

        // An error shows its code and then the retry notice again, which is why the latest toast
        // is still the retry one.
        callback.applicationError(7);
        assertTrue(ShadowToast.showedToast("License check error 7"));
        assertEquals(retry, ShadowToast.getTextOfLatestToast());
    }
}
