/*
 * Keeps dialogs placed by one shared window transformation and registered with the view tracker
 * while they are shown. On show, prepareDialog makes the dialog non-cancelable, applies the
 * transformation under the dialog's hashCode, and posts a message so DialogMessageHandler tags the
 * decor view and adds it to the tracker. The dialog is then recorded in dialogs, and each matching
 * show listener is called. On dismiss, the root view is removed from the tracker, the window is
 * restored under the same hashCode key, the dialog is dropped from dialogs, and the dismiss
 * listeners are called. Listener entries hold weak references, so cleared ones are skipped.
 */
package com.bosch.myspin.serversdk.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.bosch.myspin.serversdk.service.client.ServiceClient;
import com.bosch.myspin.serversdk.uielements.icons.IconHandler;
import com.bosch.myspin.serversdk.utils.Logger2.LogCategory;
import com.bosch.myspin.serversdk.window.WindowTransformer;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Manager for all types of Dialogs
 */
public final class DialogManager implements DialogInterface.OnDismissListener, DialogInterface.OnShowListener {

    public static final LogCategory logCategory = LogCategory.UI;
    /**
     * List of registered dialogs
     */
    public ArrayList<Dialog> dialogs = new ArrayList<Dialog>();

    /**
     * DialogListener Entry holding information about dialog and its listeners
     */
    public final class DialogListenerEntry {
        public WeakReference<Dialog> dialog;
        WeakReference<DialogInterface.OnShowListener> showListener;
        WeakReference<DialogInterface.OnDismissListener> dismissListener;
    }

    /**
     * List of registered listeners
     */
    public ArrayList<DialogListenerEntry> listeners = new ArrayList<DialogListenerEntry>();
    private Handler handler;
    public DialogWindowTransformation windowTransformation;
    public WindowTransformer windowTransformer;
    ServiceClient viewTracker;

    /**
     * Constructor
     *
     * @param dialogWidth  width for all dialogs handled by this manager
     * @param dialogHeight height for dialogs handled by this manager
     */
    public DialogManager(final int dialogWidth, final int dialogHeight) {
        // Handler(Callback) binds to the calling thread's Looper, so the constructor must run on a
        // thread that has one, or the Handler constructor throws.
        handler = new Handler(new DialogMessageHandler(this));
        viewTracker = ServiceClient.getInstance();
        windowTransformation = new DialogWindowTransformation(dialogWidth, dialogHeight);
        windowTransformer = new WindowTransformer();
        // Every dialog this manager prepares gets the same width and height, fixed here at
        // construction.
        windowTransformer.addTransformation(windowTransformation);
    }

    /**
     * Prepare a dialog
     *
     * @param dialog the dialog
     */
    public void prepareDialog(final Dialog dialog) {
        if (null != dialog) {
            // turn off touch event closing
            dialog.setCancelable(false);
            // apply the dialog window transformation
            windowTransformer.transformWindow(dialog.getWindow(), dialog.hashCode());
            // inform tracker -> to find window root later
            Message msg = handler.obtainMessage(DialogMessageHandler.MSG_DIALOG_SHOW);
            // The handler later reads msg.obj as a Dialog, so it must be set before sending.
            msg.obj = dialog;
            // Registration runs when the message is processed, not inside this call, so the decor
            // view is added to the tracker after the current callback returns.
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        if (!(dialog instanceof Dialog)) {
            return;
        }
        Dialog closedDialog = (Dialog) dialog;
        // inform view tracker, that a dialog was closed
        viewTracker.removeView(closedDialog.getWindow().getDecorView().getRootView());
        // restore the dialog window
        closedDialog.getWindow();
        // This uses the same hashCode key that prepareDialog passed to transformWindow, so the
        // saved layout of this dialog is the one restored.
        windowTransformer.restoreWindow(dialog.hashCode());
        // Removing a dialog that was never added leaves the list unchanged.
        dialogs.remove(closedDialog);
        // propagate dissmiss call
        ArrayList<DialogListenerEntry> entries = listenersFor(closedDialog);
        for (DialogListenerEntry lEntry : entries) {
            DialogInterface.OnDismissListener dismissListener = lEntry.dismissListener.get();
            if (null != dismissListener) {
                dismissListener.onDismiss(closedDialog);
            }
        }
    }

    @Override
    public void onShow(final DialogInterface dialog) {
        if (!(dialog instanceof Dialog)) {
            return;
        }
        Dialog shownDialog = (Dialog) dialog;
        prepareDialog(shownDialog);
        // Without this check, showing the same dialog again would add a second entry, and one
        // dismiss would remove only one of them.
        if (!dialogs.contains(shownDialog)) {
            dialogs.add(shownDialog);
        }
        IconHandler.getInstance().refresh();

        ArrayList<DialogListenerEntry> entries = listenersFor(shownDialog);
        for (DialogListenerEntry lEntry : entries) {
            DialogInterface.OnShowListener showListener = lEntry.showListener.get();
            if (null != showListener) {
                showListener.onShow(shownDialog);
            }
        }
    }

    /**
     * Builds a new list, so callbacks run over a snapshot of the matching entries rather than the
     * live listeners list.
     */
    private ArrayList<DialogListenerEntry> listenersFor(final Dialog dialog) {
        ArrayList<DialogListenerEntry> res = new ArrayList<DialogListenerEntry>();
        for (DialogListenerEntry entry : listeners) {
            // The weak reference may already be cleared, and get() is checked before equals so a
            // collected dialog never matches.
            if (null != entry.dialog.get() && entry.dialog.get().equals(dialog)) {
                res.add(entry);
            }
        }
        return res;
    }

}
