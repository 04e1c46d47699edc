/*
 * Shared error callback for the invitation subscription: it casts the received object to Throwable
 * and logs it at info level with a fixed message.
 */
package net.zalmevex.android.places;

import rx.functions.Action1;
import timber.log.Timber;

final class InvitationErrorAction implements Action1 {
    /**
     * One instance is created once and handed out by getInstance.
     */
    private static final InvitationErrorAction INSTANCE = new InvitationErrorAction();

    private InvitationErrorAction() {
    }


    public static Action1 getInstance() {
        return INSTANCE;
    }


    @Override
    public final void call(final Object o) {
        final Throwable throwable = (Throwable) o;
        Timber.i(throwable, "An error occurred by loading invitations");
    }
}
