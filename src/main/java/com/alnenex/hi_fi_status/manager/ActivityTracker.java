/*
 * One process-wide MainActivity slot: callers read and overwrite it with no locking, and
 * setActivity only stores the reference, never finishing or checking the screen it replaces.
 */
package com.alnenex.hi_fi_status.manager;

import com.alnenex.hi_fi_status.activity.MainActivity;

/**
 * Holds the settings screen that is open now, or null, so that a new screen can finish the old
 * one and the headset receiver can refresh it.
 */
public class ActivityTracker {

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static final ActivityTracker instance = new ActivityTracker();

    private MainActivity activity;

    public static ActivityTracker getInstance() {
        return instance;
    }

    public MainActivity getActivity() {
        return activity;
    }

    public void setActivity(MainActivity activity) {
        this.activity = activity;
    }
}
