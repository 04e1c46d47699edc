package net.zalmevex.android.fragments;

/**
 * Stateless shared instance; error must be a Throwable, or the cast throws.
 */
final class ErrorHandlerTwo implements rx.b.b_2 {

    private static final ErrorHandlerTwo instance = new ErrorHandlerTwo();

    private ErrorHandlerTwo() {
    }

    public static rx.b.b_2 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object error) {
        MemberFragment.onWaitingToUpdateActiveLocation((Throwable) error);
    }
}
