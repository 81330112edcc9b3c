package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's obfuscator, which no registry here serves. The policy
 * stand-in keeps its answer in memory only, so nothing is obfuscated.
 */
public class AESObfuscator {

    /**
     * Ignores all three arguments, while the library's constructor builds its AES cipher from
     * them.
     */
    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
