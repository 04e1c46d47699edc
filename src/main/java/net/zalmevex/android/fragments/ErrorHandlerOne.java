package net.zalmevex.android.fragments;

/**
 * Stateless shared instance; error must be a Throwable, or the cast throws.
 */
final class ErrorHandlerOne implements rx.b.b_2 {

    private static final ErrorHandlerOne instance = new ErrorHandlerOne();

    private ErrorHandlerOne() {
    }

    public static rx.b.b_2 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object error) {
        MemberFragment.onWaitingForLocationUpdateError((Throwable) error);
    }
}
