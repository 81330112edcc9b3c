package com.google.android.vending.licensing;

/**
 * Stand-in for the licensing library's policy, which no registry here serves: the answer codes
 * of a licence check, and what a checker asks of the policy.
 */
public interface Policy {

    int LICENSED = 1;
    int NOT_LICENSED = 2;
    int RETRY = 3;

    /**
     * Takes only the response code here, while the library's method also takes the server's
     * response data.
     */
    void processServerResponse(int response);

    boolean allowAccess();
}
