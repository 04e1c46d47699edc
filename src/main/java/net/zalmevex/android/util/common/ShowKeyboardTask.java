/*
 * Wraps a request to show the soft keyboard for one view as a Runnable so it can be posted and run
 * later. create captures the activity and view, and run asks the activity's input method manager
 * to show input with flags 0.
 */
package net.zalmevex.android.util.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public final class ShowKeyboardTask implements Runnable {
    public static Runnable create(Activity activity, View view) {
        return new ShowKeyboardTask(activity, view);
    }

    private final Activity activity;
    private final View view;

    private ShowKeyboardTask(Activity activity, View view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public final void run() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View inputView = view;

        imm.showSoftInput(inputView, 0);
    }
}
