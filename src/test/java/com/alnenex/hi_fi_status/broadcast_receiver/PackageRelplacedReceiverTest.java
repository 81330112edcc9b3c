/*
 * Checks that replacing this app's own package starts HiFiStatusService and that another package's
 * event starts nothing. It resolves each broadcast against the manifest's receiver filters and
 * calls each match directly.
 */
package com.alnenex.hi_fi_status.broadcast_receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.alnenex.hi_fi_status.service.HiFiStatusService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PackageRelplacedReceiverTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Robolectric registers manifest receivers by their actions alone, so a broadcast with data
     * reaches none of them: the receivers that the manifest's filters resolve get it instead.
     */
    private Intent startedServiceAfter(String action, String packageName) throws Exception {
        Intent intent = new Intent(action, Uri.parse("package:" + packageName));
        for (ResolveInfo info : app.getPackageManager().queryBroadcastReceivers(intent, 0)) {
            ((BroadcastReceiver) Class.forName(info.activityInfo.name).getDeclaredConstructor().newInstance())
                    .onReceive(app, intent);
        }
        // Null when no receiver started a service.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void ownPackageReplacedRestartsTheService() throws Exception {
        Intent started = startedServiceAfter(Intent.ACTION_PACKAGE_REPLACED, app.getPackageName());
        assertEquals(HiFiStatusService.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void anotherPackageStartsNothing() throws Exception {
        // For another package's added event, either no receiver matches or the one that matches
        // starts nothing.
        assertNull(startedServiceAfter(Intent.ACTION_PACKAGE_ADDED, "org.example.other"));
    }
}
