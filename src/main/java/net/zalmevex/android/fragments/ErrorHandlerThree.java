package net.zalmevex.android.fragments;

/**
 * Stateless shared instance; error must be a Throwable, or the cast throws.
 */
final class ErrorHandlerThree implements rx.b.b_2 {

    private static final ErrorHandlerThree instance = new ErrorHandlerThree();

    private ErrorHandlerThree() {
    }

    public static rx.b.b_2 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object error) {
        MemberFragment.onActiveLocationUpdateError((Throwable) error);
    }
}
