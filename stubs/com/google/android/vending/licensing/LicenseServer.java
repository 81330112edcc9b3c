package com.google.android.vending.licensing;

/**
 * Stand-in for the store's licence server, which can't be reached here: it always refuses.
 */
public class LicenseServer {

    public static int checkLicense(String packageName, String publicKey) {
        return Policy.NOT_LICENSED;
    }
}
