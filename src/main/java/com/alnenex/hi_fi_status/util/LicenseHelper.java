/*
 * Runs a license check through LicenseChecker, reports the outcome with toasts and stores the
 * KeyIsPurchaseLegal preference that HeadsetReceiver reads before applying a plug event. The
 * constructor builds the checker once from the package name, the device's ANDROID_ID and SALT.
 * checkLicense must be given the receiver before a result arrives, because the allow callback
 * calls back into that receiver's applyHeadsetState.
 */
package com.alnenex.hi_fi_status.util;

import android.content.Context;
import android.os.Handler;
import android.provider.Settings;
import android.widget.Toast;

import com.alnenex.hi_fi_status.R;
import com.alnenex.hi_fi_status.broadcast_receiver.HeadsetReceiver;
import com.google.android.vending.licensing.AESObfuscator;
import com.alnenex.hi_fi_status.util.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.l;

import java.util.Locale;

public class LicenseHelper {
    // Generate your own 20 random bytes, and put them here.
    private static final byte[] SALT = new byte[]{
            0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0
    };
    /**
     * Set by checkLicense and read only in LicenseCallback.allow.
     */
    private HeadsetReceiver headsetReceiver;

    private LicenseCallback callback;
    private LicenseChecker licenseChecker;

    public LicenseHelper(Context context) {
        callback = new LicenseCallback(context);

        // A per-device value, passed with SALT and the package name into the objects given to
        // LicenseChecker.
        String deviceId = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        l deviceLimiter =
                new l(context,
                        new AESObfuscator(
                                SALT,
                                context.getPackageName(),
                                deviceId
                        )
                );

        licenseChecker = new LicenseChecker(context,
                deviceLimiter,
                "YOUR_BASE64_ENCODED_PUBLIC_KEY"
        );

    }

    public void checkLicense(HeadsetReceiver headsetReceiver) {
        this.headsetReceiver = headsetReceiver;
        // The receiver is stored first because the callback may use it as soon as a result is
        // delivered.
        licenseChecker.checkAccess(callback);
    }

    private class LicenseCallback implements LicenseCheckerCallback {
        private Context context;

        private LicenseCallback(Context context) {
            this.context = context;
        }

        @Override
        public void allow(int reason) {
            // Stored as true so later plug events skip the check; the headset state is then
            // applied 600 ms later.
            PreferencesHelper.putBoolean(context, "KeyIsPurchaseLegal", true);
            // new Handler() binds to the Looper of the thread running this callback and throws if
            // that thread has none.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, context.getText(R.string.license_ok), Toast.LENGTH_SHORT).show();
                    headsetReceiver.applyHeadsetState(context);
                }
            }, 600);
        }

        @Override
        public void dontAllow(int reason) {
            // A RETRY result leaves the stored flag as it is; any other refusal stores false, so
            // the next plug event checks again.
            if(reason == Policy.RETRY) {
                Toast.makeText(context, context.getText(R.string.license_retry).toString(),  Toast.LENGTH_SHORT).show();
            } else {
                PreferencesHelper.putBoolean(context, "KeyIsPurchaseLegal", false);
                Toast.makeText(context, context.getString(R.string.not_found_purchase_legal),  Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void applicationError(int errorCode) {
            // Errors leave the stored flag unchanged; the error code is substituted into the
            // resource's format string.
            String errorMessage = String.format(Locale.getDefault(), context.getText(R.string.license_error).toString(), errorCode);
            Toast.makeText(context, errorMessage,  Toast.LENGTH_SHORT).show();
            Toast.makeText(context, context.getText(R.string.license_retry).toString(),  Toast.LENGTH_SHORT).show();
        }
    }
}
