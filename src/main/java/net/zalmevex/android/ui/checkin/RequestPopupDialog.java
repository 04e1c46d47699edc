/*
 * Shows a dialog that cannot be cancelled, with a pager of request creators and a yes/no question,
 * and runs the supplied callback only on the positive button. show dismisses any dialog already
 * shown under the same tag before adding a new one. The callback is held in a field and cleared
 * after either button is pressed.
 */
package net.zalmevex.android.ui.checkin;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.callbacks.VoidCallback;
import net.zalmevex.android.ui.DialogHelper;

public final class RequestPopupDialog extends DialogFragment {
    VoidCallback callback;

    public static void show(FragmentManager fragmentManager, VoidCallback yesCallback) {
        // dismissAllowingStateLoss lets an earlier dialog be closed even when the fragment state
        // has already been saved.
        Fragment existing = fragmentManager.findFragmentByTag("RequestPopupDialog");
        if (existing instanceof DialogFragment) {
            ((DialogFragment) existing).dismissAllowingStateLoss();
        }
        RequestPopupDialog dialog = new RequestPopupDialog();
        // The callback is assigned before show so the button handlers built in onCreateDialog can
        // reach it.
        dialog.callback = yesCallback;
        dialog.show(fragmentManager, "RequestPopupDialog");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        RequestMembersPagerAdapter adapter = new RequestMembersPagerAdapter(getActivity());
        View requestStubView = LayoutInflater.from(getActivity()).inflate(R.layout.request_dialog, null);
        ((ViewPager) requestStubView.findViewById(R.id.member_viewpager)).setAdapter(adapter);
        ((TextView) requestStubView.findViewById(R.id.txt_bottom)).setText(R.string.checkin_request_question_single);
        // A DialogFragment's cancelable flag decides whether a back press or an outside tap closes
        // its dialog, so with this set only the two buttons close it.
        setCancelable(false);
        return new AlertDialog.Builder(getActivity(), DialogHelper.getDialogTheme())
                .setView(requestStubView)
                .setCancelable(false)
                .setPositiveButton(R.string.request_dialog_ok, (dialog, which) -> {
                    // The callback may be null, either because none was passed to show or because
                    // a button already cleared it.
                    if (callback != null) {
                        callback.call();
                    }
                    dialog.dismiss();
                    callback = null;
                })
                .setNegativeButton(R.string.request_dialog_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    callback = null;
                })
                .create();
    }
}
