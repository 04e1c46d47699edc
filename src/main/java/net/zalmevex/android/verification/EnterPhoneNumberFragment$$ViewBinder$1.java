/*
 * Forwards editor-action events from the phone input field to the fragment's submit(int), which
 * decides from the action id whether to submit.
 */
package net.zalmevex.android.verification;

import android.view.KeyEvent;
import android.widget.TextView;

final class EnterPhoneNumberFragment$$ViewBinder$1 implements TextView.OnEditorActionListener {
    final EnterPhoneNumberFragment$$ViewBinder this$0;
    final EnterPhoneNumberFragment            val$target;

    EnterPhoneNumberFragment$$ViewBinder$1(EnterPhoneNumberFragment$$ViewBinder binder,
                                           EnterPhoneNumberFragment enterphonenumberfragment)
    {
        this$0 = binder;
        val$target = enterphonenumberfragment;
    }

    @Override
    public final boolean onEditorAction(TextView textview, int i, KeyEvent keyevent)
    {
        // The returned boolean tells the TextView whether the action was consumed; submit(int)
        // returns true just for IME_ACTION_NEXT.
        return val$target.submit(i);
    }
}
