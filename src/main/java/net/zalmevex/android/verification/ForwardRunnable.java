package net.zalmevex.android.verification;

/**
 * Wraps executePhoneVerificationCall with the phone captured at creation, so it can run later as a
 * Runnable.
 */
final class ForwardRunnable implements Runnable {

    private final ForwardVerificationFragment$1 fragment;
    private final String phone;

    private ForwardRunnable(ForwardVerificationFragment$1 fragment, String phone) {
        this.fragment = fragment;
        this.phone = phone;
    }

    public static Runnable create(ForwardVerificationFragment$1 fragment, String phone) {
        return new ForwardRunnable(fragment, phone);
    }

    @Override
    public void run() {
        fragment.executePhoneVerificationCall(phone);
    }
}
