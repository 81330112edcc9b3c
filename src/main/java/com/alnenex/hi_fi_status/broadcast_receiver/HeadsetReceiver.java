/*
 * Reacts to wired-headset plug broadcasts by copying each intent's extras into one static
 * HeadsetInfo. For ACTION_HEADSET_PLUG it either starts a license check through LicenseHelper or,
 * once the KeyIsPurchaseLegal preference is true, applies the change after a 2-second delay.
 * Applying compares the state with the stored KeyCurrentState preference, so a repeated state does
 * nothing. A connect stores the new state, informs HiFiStatusService, replaces the app's
 * notifications and may show a toast, while state 0 takes the disconnect path. LicenseHelper's
 * allow callback calls applyHeadsetState on this receiver, so the static headsetInfo must still
 * hold the last event.
 */
package com.alnenex.hi_fi_status.broadcast_receiver;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.widget.Toast;

import com.a.a.f;
import com.alnenex.hi_fi_status.R;
import com.alnenex.hi_fi_status.activity.MainActivity;
import com.alnenex.hi_fi_status.manager.ActivityTracker;
import com.alnenex.hi_fi_status.model.HeadsetInfo;
import com.alnenex.hi_fi_status.service.HiFiStatusService;
import com.alnenex.hi_fi_status.util.LicenseHelper;
import com.alnenex.hi_fi_status.util.NotificationHelper;
import com.alnenex.hi_fi_status.util.PreferencesHelper;

import java.util.Locale;

public class HeadsetReceiver extends BroadcastReceiver {

    /**
     * Static so it outlives each receiver instance: the delayed runnable and LicenseHelper's
     * callback read it after onReceive returns, and every broadcast overwrites it in place.
     */
    private static HeadsetInfo headsetInfo;

    /**
     * Shared with pendingRunnable to debounce plug events, so only the most recently posted
     * runnable stays queued.
     */
    private static Handler handler = new  Handler();
    private static Runnable pendingRunnable;
    /**
     * Created lazily on the first unlicensed plug event and reused for later ones on this
     * instance.
     */
    private LicenseHelper licenseChecker = null;

    @Override
    public void onReceive(final Context context, Intent intent) {

        if (headsetInfo == null) {
            headsetInfo = new HeadsetInfo();
        }

        // Extras are copied before the action is checked, so any broadcast delivered here
        // overwrites the shared info; a missing int extra becomes 0.
        headsetInfo.setState(intent.getIntExtra("state", 0));
        headsetInfo.setName(intent.getStringExtra("name"));
        headsetInfo.setMicrophone(intent.getIntExtra("microphone", 0));
        headsetInfo.setAddress(intent.getStringExtra("address"));
        headsetInfo.setPortName(intent.getStringExtra("portName"));

        f.b(String.format(Locale.getDefault(),
                "state: %d, name: %s, Microphone: %d, address: %s, portName: %s",
                headsetInfo.getState(),
                headsetInfo.getName(),
                headsetInfo.getMicrophone(),
                headsetInfo.getAddress(),
                headsetInfo.getPortName()));

        // Without a name the device type can't be matched against the h2w names below, so the
        // event is dropped with a toast.
        if (headsetInfo.getName() == null) {
            Toast.makeText(context, context.getText(R.string.not_supported_device), Toast.LENGTH_SHORT).show();
            return;
        }

        String action = intent.getAction();
        if (action != null && action.equalsIgnoreCase(Intent.ACTION_HEADSET_PLUG)) {
            // Until a license check has stored true, each plug event starts a new check instead of
            // applying the state; the state is then applied from LicenseHelper's allow callback.
            if (!PreferencesHelper.getBoolean(context, "KeyIsPurchaseLegal", false)) {
                if (licenseChecker == null) {
                    licenseChecker = new LicenseHelper(context);
                }
                Toast.makeText(context, context.getText(R.string.license_check), Toast.LENGTH_SHORT).show();
                licenseChecker.checkLicense(this);
            } else {
                // A plug event within 2000 ms of the previous one cancels the earlier runnable.
                // Example: plug at 0 s and unplug at 1 s give a single apply at 3 s, using the
                // unplug values now held in headsetInfo.
                if(pendingRunnable != null) {
                    handler.removeCallbacks(pendingRunnable);
                }
                pendingRunnable = new Runnable() {
                    @Override
                    public void run() {
                        applyHeadsetState(context);
                        handler.removeCallbacks(pendingRunnable);
                        pendingRunnable = null;
                    }
                };
                handler.postDelayed(pendingRunnable, 2000);
            }
        }
    }

    /**
     * Compares against the stored state rather than the previous broadcast, so a state that was
     * already applied (for example 1 after 1) returns without notifying or toasting.
     */
    public void applyHeadsetState(Context context) {
        long currentState = PreferencesHelper.getLong(context, "KeyCurrentState", 0);
        f.a("state: " + headsetInfo.getState());
        if(currentState == headsetInfo.getState()) return;
        // State 0 means unplugged; the disconnect path writes 0 to the stored state itself.
        if (headsetInfo.getState() == 0) {
            applyHeadsetDisconnect(context);
            return;
        }

        // Stored before the notifications are built, so a later event with the same state is
        // ignored.
        PreferencesHelper.putLong(context, "KeyCurrentState", headsetInfo.getState());
        HiFiStatusService.onHeadsetChanged(context, headsetInfo);

        int drawable = MainActivity.getModeIcon(context);
        String message_status = MainActivity.getModeName(context);

        String message_micro = context.getText(R.string.not_found_mic).toString();
        // Only microphone value 1 counts as found; 0 or any other value keeps the not-found text.
        if (headsetInfo.getMicrophone() == 1) {
            message_micro = context.getText(R.string.found_mic).toString();
        }

        //удаляем уведомления
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // cancelAll removes every notification this app has posted, so the previous status
        // notification doesn't stay beside the new one.
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }

        boolean notification = false;

        // The name is matched case-insensitively against three types, and any other name leaves
        // both notification and toast off. Each per-type setting defaults to true when unset.
        if (headsetInfo.getName().equalsIgnoreCase("h2w") && PreferencesHelper.getBoolean(context, "KeySettingNotiNormal", true)) {
            notification = true;
        }

        if (headsetInfo.getName().equalsIgnoreCase("h2w_aux") && PreferencesHelper.getBoolean(context, "KeySettingNotiAux", true)) {
            notification = true;
        }

        if (headsetInfo.getName().equalsIgnoreCase("h2w_advanced")) {
            if (PreferencesHelper.getBoolean(context, "KeySettingNotiAdvanced", true)) {
                notification = true;
            }
        }

        boolean toast = false;
        if (headsetInfo.getName().equalsIgnoreCase("h2w")) {
            if (PreferencesHelper.getBoolean(context, "KeySettingToastNormal", true)) {
                toast = true;
            }
        }

        if (headsetInfo.getName().equalsIgnoreCase("h2w_aux")) {
            if (PreferencesHelper.getBoolean(context, "keySettingToastAux", true)) {
                toast = true;
            }
        }

        if (headsetInfo.getName().equalsIgnoreCase("h2w_advanced")) {
            if (PreferencesHelper.getBoolean(context, "KeySettingToastAdvanced", true)) {
                toast = true;
            }
        }

        if (notification) {
            // Simple mode, the default, shows the formatted connect title plus the microphone
            // text; otherwise the mode name alone is the title.
            if (PreferencesHelper.getBoolean(context, "KeySettingSimpleNoti", true)) {
                NotificationHelper.showNotification(context, drawable, String.format(Locale.getDefault(), context.getText(R.string.pulg_status_connect).toString(), message_status), message_micro);
            } else {
                NotificationHelper.showMessageNotification(context, drawable, message_status);
            }
        }

        if (toast) {
            int time = Toast.LENGTH_SHORT;
            // Defaults to true, so the long duration is used unless the setting was turned off.
            if (PreferencesHelper.getBoolean(context, "KeySettingToastTime", true)) {
                time = Toast.LENGTH_LONG;
            }

            // The resource string's placeholder receives the mode name, and the appended \n%s
            // receives the microphone text.
            Toast.makeText(context, String.format(Locale.getDefault(), context.getText(R.string.pulg_status_connect).toString() + "\n%s", message_status, message_micro), time).show();
        }

        // Refreshes the tracked activity only if one is currently registered.
        if (ActivityTracker.getInstance().getActivity() != null) {
            ActivityTracker.getInstance().getActivity().updateStatus();
        }
    }

    /**
     * Resets the stored state and the info's state to 0, informs the service, clears notifications
     * and may show a toast.
     */
    public void applyHeadsetDisconnect(Context context) {
        if (headsetInfo !=null && headsetInfo.getName()!= null) {
            // Read before it is overwritten with 0, so the toast check below can tell whether a
            // connected state was recorded.
            long currentState = PreferencesHelper.getLong(context, "KeyCurrentState", 0);
            PreferencesHelper.putLong(context, "KeyCurrentState", 0);
            headsetInfo.setState(0);
            HiFiStatusService.onHeadsetChanged(context, headsetInfo);

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if (notificationManager != null) {
                notificationManager.cancelAll();
            }

            boolean toast = false;
            if (headsetInfo.getName().equalsIgnoreCase("h2w") && PreferencesHelper.getBoolean(context, "KeySettingToastNormal", true)) {
                toast = true;
            }

            if (headsetInfo.getName().equalsIgnoreCase("h2w_aux") && PreferencesHelper.getBoolean(context, "keySettingToastAux", true)) {
                toast = true;
            }

            if (headsetInfo.getName().equalsIgnoreCase("h2w_advanced") && PreferencesHelper.getBoolean(context, "KeySettingToastAdvanced", true)) {
                toast = true;
            }

            if (toast) {
                // After setState(0) this holds only when the stored state wasn't already 0, so a
                // second disconnect shows no toast.
                if(currentState!=headsetInfo.getState()) {
                    int time = Toast.LENGTH_SHORT;
                    if (PreferencesHelper.getBoolean(context, "KeySettingToastTime", true)) {
                        time = Toast.LENGTH_LONG;
                    }

                    Toast.makeText(context, context.getText(R.string.pulg_status_disconnect).toString(), time).show();
                }
            }

            if (ActivityTracker.getInstance().getActivity() != null) {
                ActivityTracker.getInstance().getActivity().updateStatus();
            }
        }
    }

}
