package net.zalmevex.android.callbacks;

/**
 * What the watch's main screen offers the pages of its pager: the requests to the phone, the
 * confirmation, the family list and a new connection attempt.
 */
public interface MainView {

    /**
     * Asks the phone to check in; the callback hears whether it did.
     */
    void requestCheckin(VoidCallback callback);

    /**
     * Records a spoken message and sends it to the phone; the callback hears whether it arrived.
     */
    void requestSpeech(VoidCallback callback);

    void showConfirmation(String message);

    void openFamilyActivity();

    boolean isOnFirstPage();

    boolean isOnSecondPage();

    void retryConnection();

    /**
     * Told once whether the phone carried out a request.
     */
    interface VoidCallback {

        void onResult(boolean success);
    }

    /**
     * The states of the watch's main screen.
     */
    enum Navigator {
        CONNECTING, CONNECTED, NOT_LOGGED_IN, NOT_CONNECTED, NOT_RESPONDING
    }
}
