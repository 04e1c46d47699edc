/*
 * Decides once whether the device can use its SIM and caches the answer in a lazily created
 * singleton.
 */
package net.zalmevex.android.util;

import android.app.Application;
import android.os.Build;
import android.telephony.TelephonyManager;

public final class SimReadiness {
    private static SimReadiness instance;
    public final boolean simReady;

    @SuppressWarnings("ConstantConditions")
    private SimReadiness(final Application application) {
        // Starts true; the first failing check (device model, phone type, SIM state) sets it false
        // and the later checks are skipped.
        boolean b = true;
        if (Build.MODEL.contains("Telekom Puls")) {
            b = false;
        }
        else if (((TelephonyManager) application.getSystemService("phone")).getPhoneType() == 0) {
            b = false;
        }
        else if (((TelephonyManager) application.getSystemService("phone")).getSimState() != 5) {
            b = false;
        }

        this.simReady = b;
    }

    /**
     * Later calls ignore their argument and return the first result.
     */
    public static SimReadiness getInstance(final Application application) {
        if (SimReadiness.instance == null) {
            SimReadiness.instance = new SimReadiness(application);
        }
        return SimReadiness.instance;
    }

}
