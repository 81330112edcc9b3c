/*
 * Answers one licence check through the callback. If the policy already allows access, the server
 * is skipped. Otherwise the server's code is first handed to the policy, and the policy's new
 * verdict decides between allow, refusal and error.
 */
package com.alnenex.hi_fi_status.util;

import android.content.Context;

import com.google.android.vending.licensing.LicenseCheckerCallback;
import com.google.android.vending.licensing.LicenseServer;
import com.google.android.vending.licensing.Policy;
import com.google.android.vending.licensing.l;

/**
 * Checks this app's licence: a policy that already allows access answers at once; otherwise the
 * licence server is asked, its answer is handed to the policy, and the callback is told.
 */
public class LicenseChecker {

    private final Context context;
    private final Policy policy;
    private final String publicKey;

    public LicenseChecker(Context context, l policy, String publicKey) {
        this.context = context;
        this.policy = policy;
        this.publicKey = publicKey;
    }

    public void checkAccess(LicenseCheckerCallback callback) {
        if (policy.allowAccess()) {
            callback.allow(Policy.LICENSED);
            return;
        }
        int response = LicenseServer.checkLicense(context.getPackageName(), publicKey);
        // Must run before the second allowAccess, which reads the verdict this call updates.
        policy.processServerResponse(response);
        if (policy.allowAccess()) {
            callback.allow(Policy.LICENSED);
        } else if (response == Policy.NOT_LICENSED || response == Policy.RETRY) {
            callback.dontAllow(response);
        } else {
            callback.applicationError(response);
        }
    }
}
