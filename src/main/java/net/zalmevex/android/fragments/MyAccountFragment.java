/*
 * Account screen built on ProfileEditFragment with profileImage set. It adds logout and
 * delete-account rows whose listeners confirm through dialogs. A confirmed deletion runs
 * DeleteAccountTask off the main thread and logs out on success.
 */
package net.zalmevex.android.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.ErrorHandler;

public final class MyAccountFragment extends ProfileEditFragment {

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        profileImage = true;
        view = inflater.inflate(R.layout.my_account, container, false);

        revertImageUri();

        view.findViewById(R.id.account_log_out).setOnClickListener(LogoutClickListener.create(this));
        view.findViewById(R.id.account_delete_container).setOnClickListener(DeleteAccountClickListener.create(this));

        return view;
    }

    /**
     * Logs out the application, then reports RESULT_OK and closes the activity. getActivity is
     * dereferenced, so the fragment must be attached.
     */
    final void logout() {
        FamilonetApplication.from(getContext()).logout(false);
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }


    final class DeleteAccountTask extends AsyncTask<Void, Void, Boolean> {
        private FamilonetException error;
        /**
         * Captured when the task is created, while the fragment is attached, so a success can
         * still log out after detachment.
         */
        private final FamilonetApplication application = FamilonetApplication.from(getContext());

        @Override
        protected Boolean doInBackground(Void... params) {
            return deleteAccount();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            // loadingDialog is set by ConfirmDeleteDialogListener before execute and is cleared
            // here after cancelling.
            loadingDialog.cancel();
            loadingDialog = null;
            if (success) {
                // When detached, only the application is logged out, since there is no activity to
                // finish.
                if (getActivity() != null) {
                    logout();
                } else {
                    application.logout(false);
                }
            } else {
                // deleteAccount sets error whenever it returns false.
                if (error != null) {
                    ErrorHandler.showError(getActivity(), error);
                }
            }
        }

        private Boolean deleteAccount() {
            try {
                application.familonet.deleteAccount();
            } catch (FamilonetException e) {
                error = e;
                return false;
            }
            return true;
        }
    }

}
