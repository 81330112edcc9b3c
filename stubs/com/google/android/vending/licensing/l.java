package com.google.android.vending.licensing;

import android.content.Context;

/**
 * Stand-in for the licensing library's policy under its obfuscated name. It keeps the last answer
 * of the licence server and allows access only when that answer was LICENSED.
 */
public class l implements Policy {

    private int lastResponse = RETRY;

    public l(Context context, AESObfuscator obfuscator) {
    }

    @Override
    public void processServerResponse(int response) {
        lastResponse = response;
    }

    @Override
    public boolean allowAccess() {
        return lastResponse == LICENSED;
    }
}
