/*
 * Click listener that bind attaches to the dial-code prefix view, so that tapping the prefix opens
 * the same country picker as the title does.
 */
package net.zalmevex.android.verification;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class EnterPhoneNumberFragment$$ViewBinder$3 extends DebouncingOnClickListener {
    final EnterPhoneNumberFragment$$ViewBinder this$0;
    final EnterPhoneNumberFragment            val$target;

    EnterPhoneNumberFragment$$ViewBinder$3(EnterPhoneNumberFragment$$ViewBinder binder,
                                           EnterPhoneNumberFragment enterPhoneNumberFragment) {
        this$0 = binder;
        val$target = enterPhoneNumberFragment;
    }

    @Override
    public final void doClick(View view) {
        // This has the same effect as the country title listener; the two views share one action
        // through separate listener instances.
        val$target.openCountryPicker();
    }
}
