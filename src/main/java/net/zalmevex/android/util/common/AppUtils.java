/*
 * Stateless Android helpers for file paths, display units, text formatting and the soft keyboard.
 * Most methods stand alone, but createTempImageFile builds its path on getCacheDirectoryPath, and
 * the two directory helpers share one rule for choosing internal or external storage. Failures
 * while querying a content URI or checking a formatted distance are logged through Logger and
 * never thrown to the caller.
 */
package net.zalmevex.android.util.common;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import net.zalmevex.android.beta.R;

import net.zalmevex.android.util.IoUtils;
import net.zalmevex.android.logging.Logger;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public final class AppUtils {
    /**
     * A content URI is resolved by reading the "_data" column of the first row, and a file URI by
     * its path part. Any other scheme, or a null scheme, gives null. A query that throws, returns
     * no cursor or lacks the column is logged and also yields null.
     */
    public static String getRealPathFromUri(ContentResolver contentResolver, Uri uri) {
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            Cursor cursor = null;
            String filePath = null;
            try {
                cursor = contentResolver.query(uri, new String[]{"_data"}, null, null, null);
                int columnIndex = cursor.getColumnIndexOrThrow("_data");
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(columnIndex);
                }
            } catch (Exception e) {
                Logger.error(e, e.getMessage());
            } finally {
                // Closing in finally releases the cursor on both the normal and the exception
                // path.
                IoUtils.closeQuietly(cursor);
            }
            return filePath;
        } else if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    public static float dpToPixels(Resources resources, float dp) {
        // The scale is density relative to the 160 dpi baseline, so at 480 dpi, 10 dp gives 3.0 *
        // 10 = 30 px.
        return resources.getDisplayMetrics().densityDpi / 160.0f * dp;
    }

    public static boolean isValidEmail(CharSequence email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static Point getScreenSize(Context context) {
        Point point = new Point();
        ((WindowManager)context.getSystemService("window")).getDefaultDisplay().getSize(point);
        return point;
    }

    public static File createTempImageFile(Context context) {
        // Names are unique only to the second, so two calls within one second return the same
        // file. Only a File object is returned; nothing is created on disk.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = context.getString(R.string.app_name) + "_" + timeStamp + ".jpg";
        File storageDir = new File(getCacheDirectoryPath(context));

        return new File(storageDir, imageFileName);
    }

    public static String getCacheDirectoryPath(Context context) {
        File cacheDir;
        // Internal cache is chosen only when external storage is both unmounted and removable.
        // Otherwise the external cache is tried, and a null result falls back to internal cache.
        if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            cacheDir = context.getCacheDir();
        } else {
            cacheDir = context.getExternalCacheDir();
        }
        return cacheDir != null ? cacheDir.getPath() : context.getCacheDir().getPath();
    }

    public static String getFilesDirectoryPath(Context context) {
        File filesDir;
        if (! Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                && Environment.isExternalStorageRemovable()) {
            filesDir = context.getFilesDir();
        } else {
            filesDir = context.getExternalFilesDir(null);
        }
        return filesDir != null ? filesDir.getPath() : context.getFilesDir().getPath();
    }

    /**
     * Worked cases: 850 gives "850 m", 2030 gives "2 km", 2340 gives "2.3 km", and 2960 formats as
     * "3.0", which is trimmed to "3 km".
     */
    public static String formatDistance(int distance) {
        String formattedDistance;

        if (distance < 1000) {
            formattedDistance = distance + " m";
        } else {
            // A remainder under 50 m is dropped by integer division, so 1049 shows as "1 km".
            if (distance % 1000 < 50) {
                formattedDistance = (distance / 1000) + " km";
            } else {
                String doubleDigits = new DecimalFormat("#0.0").format((double) distance / 1000);

                try {
                    // This reads the last character, the decimal digit. When it parses to 0,
                    // the value is shown as whole kilometres instead. A parse failure is logged
                    // and the formatted value is kept.
                    if (Integer.parseInt(doubleDigits.substring(doubleDigits.length() - 1)) == 0) {
                        // Cutting two characters removes both the decimal separator and the zero.
                        formattedDistance = doubleDigits.substring(0, doubleDigits.length() - 2) + " km";
                        return formattedDistance;
                    }
                } catch (Exception e) {
                    Logger.error(e, e.getMessage());
                }

                formattedDistance = doubleDigits + " km";
            }
        }

        return formattedDistance;
    }

    public static boolean isPlayServicesAvailable(Context context) {
        // Any status other than SUCCESS, such as missing, outdated or disabled, gives false.
        return GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS;
    }

    public static String wrapInBold(String text) {
        return "<b>" + text + "</b>";
    }

    public static Drawable loadScaledTintedDrawable(int resId, int sizePx, int alpha, int color, Context context) {
        // mutate() keeps the alpha and color filter below from changing other drawables that share
        // this resource's constant state.
        Drawable drawable = ContextCompat.getDrawable(context, resId).mutate();

        int currentSize = drawable.getIntrinsicWidth();
        int currentHeight = drawable.getIntrinsicHeight();

        float scale;
        // The side farther from sizePx is scaled to exactly sizePx, and ties use the height. For
        // example, 48x24 with target 32 gives |16| - |8| > 0, so scale is 32/48 and the bounds are
        // 32x16.
        if (Math.abs(currentSize - sizePx) - Math.abs(currentHeight - sizePx) > 0) {
            scale = (float) sizePx / currentSize;
        } else {
            scale = (float) sizePx / currentHeight;
        }

        drawable.setBounds(new Rect(0, 0, (int) (currentSize * scale), (int) (currentHeight * scale)));
        drawable.setAlpha(alpha);
        // SRC_ATOP paints color only where the drawable already has pixels, keeping its shape.
        drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);

        return drawable;
    }
    /**
     * With no view given, the window's current focus is used; if nothing has focus, the keyboard
     * is left as is. HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED open.
     */
    public static void hideKeyboard(View viewFocused, Activity activity) {
        final InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        //hide the keyboard

        if (viewFocused == null) {
            // if no view has focus:
            viewFocused = activity.getWindow().getCurrentFocus();
        }

        if (viewFocused != null) {
            imm.hideSoftInputFromWindow(viewFocused.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
