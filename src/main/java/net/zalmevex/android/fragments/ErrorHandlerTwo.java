/*
 * Stateless shared Action1 that casts the emitted error to Throwable and passes it to
 * MemberFragment.onWaitingToUpdateActiveLocation; a non-Throwable argument throws
 * ClassCastException.
 */
package net.zalmevex.android.fragments;

import rx.functions.Action1;

final class ErrorHandlerTwo implements Action1 {

    private static final ErrorHandlerTwo instance = new ErrorHandlerTwo();

    private ErrorHandlerTwo() {
    }

    public static Action1 getInstance() {
        return instance;
    }

    @Override
    public final void call(Object error) {
        MemberFragment.onWaitingToUpdateActiveLocation((Throwable) error);
    }
}
