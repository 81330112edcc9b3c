package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's callback, which no registry here serves: how a licence
 * check answers its caller.
 */
public interface LicenseCheckerCallback {

    void allow(int reason);

    void dontAllow(int reason);

    void applicationError(int errorCode);
}
