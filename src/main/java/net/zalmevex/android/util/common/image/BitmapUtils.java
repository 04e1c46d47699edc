/*
 * Bitmap and display helpers, plus a runner that shows a blocking progress dialog while work runs
 * on a new thread. BackgroundTask adds itself to the activity's listeners, so the dialog hides,
 * shows and closes with the activity's lifecycle. When the task ends, the handler posts the
 * cleanup that removes the listener and dismisses the dialog.
 */
package net.zalmevex.android.util.common.image;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.Surface;

import net.zalmevex.android.ui.profile.MonitoredActivity;

public final class BitmapUtils {
    public static void runWithProgressDialog(MonitoredActivity activity, String message, Runnable heavyTask,
                                             Handler handler) {
        // The arguments make the dialog indeterminate and non-cancelable, so the user cannot
        // dismiss it while the task runs.
        ProgressDialog dialog = ProgressDialog.show(activity, null, message, true, false);

        new Thread(new BackgroundTask(activity, heavyTask, dialog, handler)).start();
    }

    public static int getDisplayRotationDegrees(Activity activity) {
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        // ROTATION_0 and any unlisted value fall through to 0 degrees.
        switch (rotation) {
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap is returned, not a copy, so changes to it also affect the
        // drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;

        // Drawables without an intrinsic size, such as a color drawable reporting -1, get a 1x1
        // bitmap.
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // This permanently changes the drawable's bounds to the bitmap size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static final class BackgroundTask
            extends MonitoredActivity.LifecycleListener
            implements Runnable {
        final MonitoredActivity activity;
        final ProgressDialog dialog;
        /**
         * Cleanup can run from two paths, posted after the task or directly from onDestroy; the
         * window check skips dismiss when the dialog has no window.
         */
        private final Runnable finishRunnable = new Runnable() {
            @Override
            public final void run() {
                activity.listeners.remove(BackgroundTask.this);
                if (dialog.getWindow() != null) {
                    dialog.dismiss();
                }
            }
        };
        private final Handler handler;
        private final Runnable task;

        public BackgroundTask(final MonitoredActivity activity, Runnable task, ProgressDialog dialog, Handler handler) {
            this.activity = activity;
            this.dialog = dialog;
            this.task = task;
            // The contains check keeps the same task from being registered twice.
            if (!this.activity.listeners.contains(this))
                this.activity.listeners.add(this);
            this.handler = handler;
        }

        @Override
        public final void run() {
            try {
                task.run();
            } finally {
                // finally posts cleanup even when the task throws; the exception still propagates
                // out of run on the worker thread.
                handler.post(finishRunnable);
            }
        }

        @Override
        public final void onDestroy() {
            // Cleanup runs at once so the dialog closes with the activity, and any already posted
            // copy is then removed so it does not run afterwards.
            finishRunnable.run();
            handler.removeCallbacks(finishRunnable);
        }

        @Override
        public final void onPause() {
            // hide rather than dismiss lets onResume show the same dialog again.
            dialog.hide();
        }

        @Override
        public final void onResume() {
            dialog.show();
        }
    }
}
