/*
 * Turns a failure into feedback for the user. With SEND_ALARM and an AlarmActivity as info, it
 * shows an error dialog whose buttons hand control back to that activity through
 * AlarmRetryListener and AlarmCancelListener. With any other action it picks a string resource
 * from the throwable's type and shows it as a long toast. The SEND_ALARM path never shows a toast,
 * whatever the throwable.
 */
package net.zalmevex.android.util;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.Toast;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.activities.AlarmActivity;
import net.zalmevex.android.api.FamilonetException;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.ui.DialogHelper;

public final class ErrorHandler {
    public static void showError(final Context context, final Throwable t) {
        // Action NONE and no info, so this form always takes the toast path.
        showError(context, t, ErrorAction.NONE, null);
    }

    public static void showError(final Context context, final Throwable throwable, final ErrorAction action, final Object info) {
        int textResId = R.string.error_service_not_available;
        // The throwable is not read here; a null info or a non-AlarmActivity info shows nothing at
        // all.
        if (action == ErrorAction.SEND_ALARM) {
            if (info != null) {
                if (info instanceof AlarmActivity) {
                    final AlarmActivity alarmActivity = (AlarmActivity) info;
                    final AlertDialog.Builder builder = new AlertDialog.Builder(context, DialogHelper.getDialogTheme());
                    builder.setTitle(R.string.error_title);
                    builder.setMessage(R.string.alarm_send_error_message).setPositiveButton(R.string.alarm_send_error_tryagain, AlarmRetryListener.create(alarmActivity)).setNegativeButton(R.string.alarm_send_error_cancel, AlarmCancelListener.create(alarmActivity));
                    builder.create().show();
                }
            }
        } else {
            // Checks run top to bottom and the first matching type wins, so a subtype has to come
            // before its parent type. TempException, E500, E502 and E503 share one text.
            if (throwable instanceof FamilonetException.CredentialsException) {
                textResId = R.string.error_credentials;
            } else if (throwable instanceof FamilonetException.MissingVerificationException) {
                textResId = R.string.error_missing_verification;
            } else if (throwable instanceof FamilonetException.RequestUncompleted) {
                textResId = R.string.error_no_connection;
            } else if (throwable instanceof FamilonetException.TempException) {
                textResId = R.string.error_service_not_available;
            } else if (throwable instanceof FamilonetException.E500) {
                textResId = R.string.error_service_not_available;
            } else if (throwable instanceof FamilonetException.E502) {
                textResId = R.string.error_service_not_available;
            } else if (throwable instanceof FamilonetException.E503) {
                textResId = R.string.error_service_not_available;
            } else if (throwable instanceof FamilonetException.E410) {
                textResId = R.string.error_client_too_old;
            } else if (throwable instanceof FamilonetException.E429) {
                textResId = R.string.error_client_api_call_too_often;
            } else if (!(throwable instanceof FamilonetException.AuthException) && !(throwable instanceof FamilonetException.E403)) {
                if ((throwable instanceof FamilonetException.E401) || (throwable instanceof FamilonetException.SessionException)) {
                    textResId = R.string.error_general;
                } else if (throwable instanceof FamilonetException.ValidationException) {
                    textResId = R.string.verify_phone_code_invalid;
                } else if (throwable instanceof FamilonetException.ViewRefreshNeeded) {
                    textResId = R.string.error_auth_exception;
                } else if (throwable instanceof FamilonetException.NoNetworkException || throwable instanceof SocketTimeoutException || throwable instanceof UnknownHostException) {
                    textResId = R.string.error_no_internet;
                } else {
                    // Only types matched by no check are logged, and a null throwable ends up here
                    // too.
                    Logger.tag("ErrorHandler").logError(throwable, "Unknown error");
                    textResId = R.string.error_general_undefined;
                }
            } else {
                textResId = R.string.error_auth_exception;
            }
            Toast.makeText(context, textResId, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Of these values, only SEND_ALARM changes what showError does; the others take the toast
     * path.
     */
    public enum ErrorAction {
        NONE,
        INITAL_AUTHENTICATE,
        ZONE,
        SEND_ALARM;
    }
}
