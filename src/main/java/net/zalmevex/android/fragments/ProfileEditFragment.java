/*
 * Edits the current user's name, email and profile picture. Both edit dialogs use one layout. A
 * per-field editor-action listener shows inline errors, and the save button, wrapped by
 * EditConfirmListener, copies the text into pendingValue and then runs a validator that either
 * dismisses the dialog and calls saveProfile or shows a toast. saveProfile shows a loading dialog
 * and runs ProfileUpdateTask, which sends only the changed field, stores the returned user,
 * updates analytics and refreshes the account.
 */
package net.zalmevex.android.fragments;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import net.zalmevex.android.FamilonetApplication;
import net.zalmevex.android.api.Familonet;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.model.ImageModel;
import net.zalmevex.android.model.UserModel;
import net.zalmevex.android.persistance.DataStore;
import net.zalmevex.android.service.RefreshAccountService;
import net.zalmevex.android.tracking.AnalyticsTracker;
import net.zalmevex.android.ui.DialogHelper;
import net.zalmevex.android.ui.loading.LoadingDialog;
import net.zalmevex.android.util.ErrorHandler;
import net.zalmevex.android.util.common.AccountUtils;
import net.zalmevex.android.util.common.AppUtils;

public class ProfileEditFragment extends PickPictureFragment {

    /**
     * Written by EditConfirmListener just before each confirm listener runs, and holds the
     * untrimmed field text.
     */
    protected String pendingValue;
    protected AlertDialog editDialog;
    protected LoadingDialog loadingDialog;

    protected View view;
    protected DataStore dataStore;
    protected UserModel user;

    // ----- LIFECYCLE -----

    public ProfileEditFragment() {
        profileImage = true;
    }

    // ----- OVERRIDE -----

    protected final void revertImageUri() {

        // dataStore and user are assigned only here within this class, yet onImageSelected, both
        // dialogs and ProfileUpdateTask read them.
        dataStore = DataStore.from(getActivity());
        user = dataStore.getCurrentUser();
    }

    @Override protected final void onImageSelected(
            final Uri imageUri) {

        // Hands the picked image straight to saveImage with the active group id; onImageReady
        // ignores the result in this class.
        saveImage(imageUri, true, dataStore.getActiveGroupId());
    }

    @Override protected void onImageReady(
            final ImageModel uploadedImage,
            final Bitmap imageBitmap,
            final FamilonetException error) {

    }

    // ----- PUBLIC -----

    public final void showNameEditDialog() {

        showEditDialog(
                R.string.profile_name_edit_title,
                R.string.member_model_first_name,
                user.getName(),
                NameEditListener.create(this),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(
                            final View confButton) {

                        // These checks repeat NameEditListener's rule that the trimmed length must
                        // be 2 to 35. pendingValue comes from the field's toString just before
                        // this runs. For example, "  Jo " trims to "Jo", which has length 2 and is
                        // valid.
                        final boolean nameEmpty = TextUtils.isEmpty(pendingValue);
                        final boolean nameTooShort = pendingValue.trim().length() <= 1;
                        final boolean nameTooLong = pendingValue.trim().length() > 35;

                        final boolean nameValid = !nameEmpty && !nameTooShort && !nameTooLong;

                        if (nameValid) {
                            editDialog.dismiss();
                            // A null email means only the name is sent. The untrimmed value is
                            // passed on, and updateProfile trims it.
                            saveProfile(pendingValue, null);
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    R.string.profile_edit_error_content,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    }

    public final void showEmailEditDialog() {

        showEditDialog(
                R.string.profile_mail_edit_title,
                R.string.member_model_email,
                user.getEmail(),
                EmailEditListener.create(this),
                new View.OnClickListener() {
                    @Override
                    public final void onClick(
                            final View confButton) {

                        // Accepts only text that passes isValidEmail after trimming and is longer
                        // than one character. A null name below means only the email is sent.
                        final boolean emailValid = AppUtils.isValidEmail(
                                pendingValue.trim()) && pendingValue.trim().length() > 1;

                        if (emailValid) {
                            editDialog.dismiss();
                            saveProfile(null, pendingValue);
                        } else {
                            Toast.makeText(
                                    getActivity(),
                                    R.string.member_model_error_email_invalid,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    // ----- PRIVATE -----

    private void showEditDialog(
            final int titleId,
            final int hintId,
            final String value,
            final TextView.OnEditorActionListener imeListener,
            final View.OnClickListener confButtonListener,
            final int inputType) {

        // Without a long-lived token, no dialog is shown and the call simply returns.
        if (!AccountUtils.hasLongLivedToken(getActivity())) return;

        final AlertDialog.Builder builder = new AlertDialog.Builder(
                getActivity(), DialogHelper.getDialogTheme());

        builder.setTitle(titleId);

        final View inflated = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.profile_field_edit, null);

        final EditText field = (EditText) inflated.findViewById(
                R.id.profile_edit_field);

        field.setHint(hintId);
        field.setInputType(inputType);
        field.setText(value);

        field.setOnEditorActionListener(imeListener);

        builder.setView(inflated);

        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.profile_edit_save, null);

        // getButton yields the button only once the dialog is shown, so the confirm listener is
        // installed after show. editDialog is kept in a field so the confirm listeners can dismiss
        // it.
        editDialog = builder.create();
        editDialog.show();

        // replacing listener to avoid immediate closing:
        editDialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(
                EditConfirmListener.create(this, field, confButtonListener));
    }

    protected final void saveProfile(
            final String realName,
            final String email) {

        // Kept in a field so onPostExecute can cancel it when the task finishes.
        loadingDialog = LoadingDialog.show(getActivity());
        new ProfileUpdateTask().execute(realName, email);
    }

    /**
     * Empty hook that runs on the UI thread after a successful save.
     */
    protected void onProfileSaved() {

    }

    // ----- ASYNC TASK -----

    private final class ProfileUpdateTask extends AsyncTask<String,
            Void, Boolean> {

        private FamilonetException error;
        /** Taken when the task is created on the UI thread, while the fragment is attached. */
        private final FamilonetApplication app = FamilonetApplication.from(getContext());

        @Override protected final Boolean doInBackground(
                final String... values) {

            return updateProfile(values);
        }

        @Override protected final void onPostExecute(
                final Boolean success) {

            try {
                // Any exception from closing the dialog is swallowed, so the success or error
                // handling below still runs.
                loadingDialog.cancel();
                loadingDialog = null;
            } catch (final Exception ignored) {}

            if (success) {
                onProfileSaved();
            } else if (error != null) {
                ErrorHandler.showError(getActivity(), error);
            }
        }

        private Boolean updateProfile(
                final String... values) {

            try {
                final Familonet familonet = app.familonet;

                final String name = values[0];
                final String email = values[1];
                final UserModel changedUser = new UserModel();

                // Empty or null fields become null so the update carries only the edited value,
                // trimmed. For example, ("  Ann ", null) sends the name "Ann" and no email.
                changedUser.setName(TextUtils.isEmpty(name) ? null : name.trim());
                changedUser.setEmail(TextUtils.isEmpty(email) ? null : email.trim());

                // The steps run in order: server update, local store of the server's copy,
                // analytics, then account refresh. A FamilonetException skips the rest and returns
                // false, and onPostExecute shows the error.
                final UserModel updatedUser = familonet.updateUser(changedUser);
                dataStore.storeModel(updatedUser);

                AnalyticsTracker
                        .getInstance(app)
                        .updateUserProfile(updatedUser);

                RefreshAccountService.refreshAccountBasic(app);
                return true;
            } catch (final FamilonetException error) {
                this.error = error;
                return false;
            }
        }
    }
}
