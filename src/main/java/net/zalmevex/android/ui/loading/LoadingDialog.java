package net.zalmevex.android.ui.loading;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.common.AppUtils;

/**
 * Blocking dialog for loading operations. This dialog can only be dismissed from within code using {@link #dismiss()}.
 * <p>
 * Create new instances via the static show() method.
 */
public final class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context, R.style.LoadingDialog);
    }

    /**
     * Create and show loading dialog in given context.
     *
     * @param context Context in which the dialog should be shown.
     * @return Dialog being shown, or null if the context is null or its activity is finishing.
     */
    public static LoadingDialog show(Context context) {

        // Don't show any dialogs for finishing activities.
        Activity activity = context instanceof Activity ? (Activity) context : null;
        if (context == null || (activity != null && activity.isFinishing())) {
            return null;
        }

        LoadingDialog dialog = new LoadingDialog(context);
        // The dialog is not cancelable, so it can only be closed by dismiss() or dismissSafely().
        dialog.setCancelable(false);
        dialog.setOnCancelListener(null);

        View view = View.inflate(context, R.layout.progress_dialog, null);
        // The content is a fixed 90dp square, whatever the screen size.
        int size = (int) AppUtils.dpToPixels(context.getResources(), 90);
        dialog.addContentView(view, new ViewGroup.LayoutParams(size, size));

        dialog.show();

        return dialog;
    }

    /**
     * Dismiss this dialog, logging and ignoring any exception thrown while dismissing.
     */
    public void dismissSafely() {
        try {
            dismiss();
        } catch (Exception e) {
            Logger.error(e, e.getMessage());
        }
    }
}
