package net.zalmevex.android.ui.loading;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import net.zalmevex.android.logging.Logger;
import net.zalmevex.android.beta.R;

public final class MessageDialog extends Dialog {

    /**
     * Show a message dialog that dismisses itself after 1.5 seconds; the listener is called when it's
     * dismissed.
     *
     * @param context Context to show dialog in.
     * @return Shown dialog.
     */
    public static MessageDialog showMessage(Context context, String title, String message,
            String message_2, DialogInterface.OnDismissListener listener) {
        // Each call builds a new dialog with fixed content and the success icon, shows it, and
        // closes it 1500 ms later.
        final MessageDialog dialog = new MessageDialog(context);
        dialog.setCancelable(true);
        final View view = View.inflate(context, R.layout.icy_message_dialog, null);
        final TextView titleTextView = (TextView) view.findViewById(R.id.icy_message_dialog_textview_title);
        titleTextView.setText(title);
        final TextView messageTextView = (TextView) view.findViewById(R.id.icy_message_dialog_textview_message);
        messageTextView.setText(message);
        final TextView message2TextView = (TextView) view.findViewById(R.id.icy_message_dialog_textview_message_2);
        message2TextView.setText(message_2);
        final ImageView iconImageView = (ImageView) view.findViewById(R.id.icy_message_dialog_icon);
        iconImageView.setImageResource(R.drawable.checkin_success_icon);
        dialog.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // If show() throws, the exception is only logged, the close is never scheduled, and the
        // listener is never called. The dialog is still returned.
        try {
            dialog.show();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The listener is called directly after dismiss() rather than registered on
                    // the dialog, so it runs only from this delayed call, on the main thread.
                    dialog.dismiss();
                    if (listener != null) {
                        listener.onDismiss(dialog);
                    }
                }
            }, 1500);
        } catch (Exception e) {
            Logger.error(e, e.getMessage());
        }
        return dialog;
    }

    private MessageDialog(Context context) {
        super(context, R.style.IcyMessageDialog);
    }
}
