/*
 * Click listener that bind attaches to the country title view, so that a tap opens the country
 * picker on the bound fragment.
 */
package net.zalmevex.android.verification;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

final class EnterPhoneNumberFragment$$ViewBinder$2 extends DebouncingOnClickListener {
    final EnterPhoneNumberFragment$$ViewBinder this$0;
    final EnterPhoneNumberFragment            val$target;

    EnterPhoneNumberFragment$$ViewBinder$2(EnterPhoneNumberFragment$$ViewBinder binder,
                                           EnterPhoneNumberFragment enterPhoneNumberFragment) {
        this$0 = binder;
        val$target = enterPhoneNumberFragment;
    }

    @Override
    public final void doClick(View view) {
        // doClick runs after DebouncingOnClickListener has filtered out rapid repeated clicks.
        val$target.openCountryPicker();
    }
}
