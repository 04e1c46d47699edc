/*
 * Click listener that bind attaches to the submit button; a tap runs the fragment's full
 * validate-and-send submit path.
 */
package net.zalmevex.android.verification;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class EnterPhoneNumberFragment$$ViewBinder$4 extends DebouncingOnClickListener {
    final EnterPhoneNumberFragment$$ViewBinder this$0;
    final EnterPhoneNumberFragment            val$target;

    EnterPhoneNumberFragment$$ViewBinder$4(EnterPhoneNumberFragment$$ViewBinder binder,
                                           EnterPhoneNumberFragment enterPhoneNumberFragment) {
        this$0 = binder;
        val$target = enterPhoneNumberFragment;
    }

    @Override
    public final void doClick(View view) {
        // This calls the no-argument submit, which ignores editor action ids, unlike the keyboard
        // route.
        val$target.submit();
    }
}
