/*
 * Builds and shows themed AlertDialogs from resource ids, messages and click callbacks. Each
 * builder here takes its theme from getDialogTheme, so every dialog gets the platform Material
 * light alert style on Lollipop and newer and the app's own style below that. A title id of 0
 * means the dialog has no title. The message and confirm dialogs turn on link handling in the
 * message view after show(), while the dismissable and text-view dialogs do not.
 */
package net.zalmevex.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.widget.TextView;

import net.zalmevex.android.beta.R;

public final class DialogHelper {

    /**
     * Returns the built-in Material light alert theme on API 21 and above, and the app's own
     * dialog style on older releases; LocationServiceHelper uses it too.
     */
    public static int getDialogTheme() {
        int theme;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            theme = android.R.style.Theme_Material_Light_Dialog_Alert;
        } else {
            theme = R.style.ZalmevexDialogTheme;
        }
        return theme;
    }

    /**
     * Shows a single OK-button dialog whose button runs onOkButtonClick. The message is a
     * CharSequence, so it can carry spans such as links.
     */
    public static void showMessageDialog(Context context, int titleId, CharSequence message,
                                         DialogInterface.OnClickListener onOkButtonClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        // Zero means no title; any other value is read as a string resource id.
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setMessage(message);
        builder.setNeutralButton(android.R.string.ok, onOkButtonClick);
        AlertDialog dialog = builder.create();
        dialog.show();
        // The message TextView exists only after show() has built the dialog's views, so link
        // handling is set here. Without LinkMovementMethod, links in the message would be drawn
        // but would not respond to taps.
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Follows the same flow as showMessageDialog, but the message and both button labels are
     * string resource ids, and the positive and negative buttons each get their own listener.
     */
    public static void showConfirmDialog(Context context, int titleId, int messageId, int positiveButtonId,
                                         int negativeButtonId,
                                         DialogInterface.OnClickListener onOkButtonClick,
                                         DialogInterface.OnClickListener onCancelButtonClick) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setMessage(messageId);
        builder.setPositiveButton(positiveButtonId, onOkButtonClick);
        builder.setNegativeButton(negativeButtonId, onCancelButtonClick);
        AlertDialog dialog = builder.create();
        dialog.show();
        TextView textView = (TextView) dialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Shows an OK dialog whose button only dismisses it, through the shared DismissClickListener.
     * The optional onDismissListener then runs whenever the dialog goes away.
     */
    public static void showDismissableDialog(Context context, int titleId, int messageId, DialogInterface
            .OnDismissListener onDismissListener) {
        String message = context.getString(messageId);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setMessage(message);
        builder.setNeutralButton(android.R.string.ok, DismissClickListener.getInstance());
        AlertDialog dialog = builder.create();
        // A null listener is skipped, and the dialog keeps its default dismiss handling.
        if (onDismissListener != null) {
            dialog.setOnDismissListener(onDismissListener);
        }
        dialog.show();
    }

    /**
     * Shows the message in a custom TextView, with a caller-labelled positive button and a Cancel
     * button that has no listener. It does nothing when context is null.
     */
    public static void showTextViewDialog(Context context, int titleId, CharSequence
            message, int positiveButtonText, DialogInterface.OnClickListener clickListener) {
        if (context == null) {
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context, getDialogTheme());
        if (titleId != 0) {
            builder.setTitle(titleId);
        }
        builder.setPositiveButton(positiveButtonText, clickListener);
        builder.setNegativeButton(android.R.string.cancel, null);

        TextView textView = new TextView(context);
        textView.setText(message);
        // getDimension returns pixels, so the size is set in COMPLEX_UNIT_PX to avoid scaling it a
        // second time as sp.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources()
                .getDimension(R.dimen.text_size_large));
        textView.setTextColor(ContextCompat.getColor(context, R.color.default_black_color));
        builder.setView(textView);
        // Padding is applied only on the left and top, using the dimension's pixel value rounded
        // to an int.
        int padding = Math.round(context.getResources().getDimension(R.dimen.spacing_intermediate));
        textView.setPadding(padding, padding, 0, 0);

        // builder.show() creates and shows the dialog in one step, and no reference to the dialog
        // is kept.
        builder.show();
    }

}
