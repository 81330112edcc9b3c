/*
 * Runs as a service that returns no binder, whose onCreate registers one HeadsetReceiver for
 * headset plug broadcasts and whose onDestroy unregisters it. Headset events reach it through the
 * static onHeadsetChanged, which writes status, mode and mic state into the running instance. The
 * screen reads those values back through getInstance and the getters.
 */
package com.alnenex.hi_fi_status.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.alnenex.hi_fi_status.broadcast_receiver.HeadsetReceiver;
import com.alnenex.hi_fi_status.model.HeadsetInfo;

/**
 * Keeps the last headset status, mode and mic state while it runs. ACTION_HEADSET_PLUG reaches
 * only receivers registered at run time, so the service registers the HeadsetReceiver.
 */
public class HiFiStatusService extends Service {

    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while the service is alive.
     */
    private static HiFiStatusService instance;

    private HeadsetReceiver headsetReceiver;
    private int status;
    // Empty, not null, until the first headset event: MainActivity compares it unchecked.
    private String mode = "";
    private int micState;

    /**
     * The running service, or null before it has been created.
     */
    public static HiFiStatusService getInstance(Context context) {
        return instance;
    }

    public static void onHeadsetChanged(Context context, HeadsetInfo headsetInfo) {
        HiFiStatusService service = getInstance(context);
        // When no service is running, the event is dropped, not kept for later.
        if (service != null) {
            service.status = headsetInfo.getState();
            service.mode = headsetInfo.getName();
            service.micState = headsetInfo.getMicrophone();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        headsetReceiver = new HeadsetReceiver();
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(headsetReceiver);
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null gives any binding client no interface to call.
        return null;
    }

    public int getStatus() {
        return status;
    }

    public String getMode() {
        return mode;
    }

    public int getMicState() {
        return micState;
    }
}
