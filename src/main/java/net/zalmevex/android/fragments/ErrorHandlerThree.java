/*
 * Stateless shared Action1 that casts the emitted error to Throwable and passes it to
 * MemberFragment.onActiveLocationUpdateError; a non-Throwable argument throws ClassCastException.
 */
package net.zalmevex.android.fragments;

import rx.functions.Action1;

final class ErrorHandlerThree implements Action1 {

    private static final ErrorHandlerThree instance = new ErrorHandlerThree();

    private ErrorHandlerThree() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object error) {
        MemberFragment.onActiveLocationUpdateError((Throwable) error);
    }
}
