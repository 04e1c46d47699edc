package net.zalmevex.android.verification;

/**
 * Wraps fillInCode with the received code captured at creation, so it can run later (on the UI
 * thread) as a Runnable.
 */
final class ForwardRunnable implements Runnable {

    private final ForwardVerificationFragment fragment;
    private final String code;

    private ForwardRunnable(ForwardVerificationFragment fragment, String code) {
        this.fragment = fragment;
        this.code = code;
    }

    public static Runnable create(ForwardVerificationFragment fragment, String code) {
        return new ForwardRunnable(fragment, code);
    }

    @Override
    public void run() {
        fragment.fillInCode(code);
    }
}
