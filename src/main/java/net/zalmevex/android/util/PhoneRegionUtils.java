package net.zalmevex.android.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

/**
 * Phone regions from the SIM, the mobile network or the device locale.
 */
public final class PhoneRegionUtils {

    private PhoneRegionUtils() {
    }

    /** The region of the device locale, without a number. */
    public static PhoneNumberRegionModel getDefaultRegion() {
        return regionOf(Locale.getDefault());
    }

    /** The region of the SIM card, with an example mobile number of it; else the default region. */
    public static PhoneNumberRegionModel getSimRegion(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager.getSimCountryIso();
        if (TextUtils.isEmpty(iso)) {
            return getDefaultRegion();
        }
        Locale locale = new Locale(Locale.getDefault().getLanguage(), iso.toUpperCase(Locale.US));
        PhoneNumberRegionModel region = regionOf(locale);
        region.number = PhoneNumberUtil.getInstance().getExampleNumberForType(locale.getCountry(),
                PhoneNumberUtil.PhoneNumberType.MOBILE);
        return region;
    }

    /** The region of the mobile network, else of the SIM card, else the default region. */
    public static PhoneNumberRegionModel getNetworkRegion(Context context) {
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String iso = telephonyManager.getNetworkCountryIso();
        if (TextUtils.isEmpty(iso)) {
            iso = telephonyManager.getSimCountryIso();
        }
        if (TextUtils.isEmpty(iso)) {
            return getDefaultRegion();
        }
        return regionOf(new Locale(Locale.getDefault().getLanguage(), iso.toUpperCase(Locale.US)));
    }

    /** The line 1 number of the SIM, null when it holds none (createRegionModel then throws). */
    public static String parseLine1Number(TelephonyManager telephonyManager, Locale locale) {
        String line1Number = telephonyManager.getLine1Number();
        return TextUtils.isEmpty(line1Number) ? null : line1Number.trim();
    }

    /** The region of the locale with the number parsed against it. */
    public static PhoneNumberRegionModel createRegionModel(Locale locale, String phoneNumber) throws NumberParseException {
        return new PhoneNumberRegionModel(PhoneNumberUtil.getInstance().parse(phoneNumber, locale.getCountry()), locale);
    }

    private static PhoneNumberRegionModel regionOf(Locale locale) {
        String iso = locale.getCountry();
        return new PhoneNumberRegionModel(String.valueOf(PhoneNumberUtil.getInstance().getCountryCodeForRegion(iso)),
                locale.getDisplayCountry(Locale.ENGLISH), locale.getDisplayCountry(), iso);
    }

    /** The national form of the number, or "" without a number. */
    public static String formatNational(Phonenumber.PhoneNumber number) {
        if (number == null) {
            return "";
        }
        return PhoneNumberUtil.getInstance().format(number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    public static boolean isMobileType(PhoneNumberUtil.PhoneNumberType type) {
        return type == PhoneNumberUtil.PhoneNumberType.MOBILE
                || type == PhoneNumberUtil.PhoneNumberType.FIXED_LINE_OR_MOBILE;
    }
}
