package com.bosch.myspin.serversdk.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

final class DialogMessageHandler implements Handler.Callback {

    /**
     * This message will be send to the handler after creation of a dialog to register the decor view of the new
     * dialog with the view tracker. The new dialog has to be passed as the objects parameter of the message.
     */
    public static final int MSG_DIALOG_SHOW = 1;

    final DialogManager owner;

    DialogMessageHandler(final DialogManager owner) {
        this.owner = owner;
    }

    @Override
    public boolean handleMessage(final Message msg) {
        switch (msg.what) {
            case MSG_DIALOG_SHOW:
                // msg.obj must be a Dialog, or the cast throws ClassCastException.
                Dialog dialog = (Dialog) msg.obj;
                View decor = dialog.getWindow().getDecorView();
                // Tags the decor view as belonging to a dialog before it is handed to the tracker.
                decor.setTag("myspin:dialog");
                owner.viewTracker.addView(decor);
                // true marks the message as consumed; other codes return false for other handlers.
                return true;
            default: // return false to allow other to catch the messages
        }
        return false;
    }

}
