/*
 * Stateless shared Action1 that casts the emitted error to Throwable and passes it to
 * MemberFragment.onWaitingForLocationUpdateError; a non-Throwable argument throws
 * ClassCastException.
 */
package net.zalmevex.android.fragments;

import rx.functions.Action1;

final class ErrorHandlerOne implements Action1 {

    private static final ErrorHandlerOne instance = new ErrorHandlerOne();

    private ErrorHandlerOne() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object error) {
        MemberFragment.onWaitingForLocationUpdateError((Throwable) error);
    }
}
