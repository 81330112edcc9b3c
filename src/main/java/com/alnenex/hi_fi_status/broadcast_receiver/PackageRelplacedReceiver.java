/*
 * Restarts HiFiStatusService when a package added, changed or replaced broadcast refers to this
 * app's own package.
 */
package com.alnenex.hi_fi_status.broadcast_receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.alnenex.hi_fi_status.service.HiFiStatusService;

public class PackageRelplacedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        boolean needRestart;

        // The check uses contains() on the data URI, for example
        // "package:com.alnenex.hi_fi_status".
        needRestart = action != null &&
                (
                     action.equalsIgnoreCase(Intent.ACTION_PACKAGE_ADDED) ||
                     action.equalsIgnoreCase(Intent.ACTION_PACKAGE_CHANGED) ||
                     action.equalsIgnoreCase(Intent.ACTION_PACKAGE_REPLACED)
                )
                && intent.getDataString().contains(context.getPackageName());

        // Because && short-circuits, the data string is read only for the three package actions.
        if (needRestart) {
            Intent serviceIntent = new Intent(context, HiFiStatusService.class);
            context.getApplicationContext().startService(serviceIntent);
        }
    }
}
