/*
 * Callbacks that FamilonetHttpClient uses on a 401 reply and on rejected credentials.
 */
package net.zalmevex.android.api;

public interface OnServerEventListener {

    /**
     * Returning true makes the client retry the request once.
     */
    boolean onAuthenticationFailedException() throws FamilonetException;

    void onCredentialsInvalid();

}
