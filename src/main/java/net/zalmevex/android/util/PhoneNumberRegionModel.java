/*
 * One dialing region for a phone-number picker: calling code, English country name, localized
 * display name, ISO code and an optional parsed number. Instances sort, compare equal and hash by
 * displayName alone. As a Parcelable they carry only the four strings. toString shows the number
 * in national format when one is set, and the display name otherwise.
 */
package net.zalmevex.android.util;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.Locale;

public class PhoneNumberRegionModel implements Parcelable, Comparable {
    /**
     * Builds through the Parcel constructor, so number is null in any unparcelled copy.
     */
    public static final Parcelable.Creator<PhoneNumberRegionModel> CREATOR = new Parcelable.Creator() {
        public final Object createFromParcel(final Parcel parcel) {
            return new PhoneNumberRegionModel(parcel);
        }

        public final Object[] newArray(final int n) {
            return new PhoneNumberRegionModel[n];
        }
    };
    public String callingCode;
    public String countryIso;
    public String countryName;
    public String displayName;
    public Phonenumber.PhoneNumber number;

    /**
     * Sorts by displayName; both objects need a non-null displayName.
     */
    @Override
    public int compareTo(final Object o) {
        return this.displayName.compareTo(((PhoneNumberRegionModel) o).displayName);
    }

    /**
     * Reads in the same order writeToParcel writes; changing one order without the other shifts
     * every field.
     */
    public PhoneNumberRegionModel(final Parcel parcel) {
        this.callingCode = parcel.readString();
        this.countryName = parcel.readString();
        this.displayName = parcel.readString();
        this.countryIso = parcel.readString();
    }

    /**
     * Calling code 49 with the locale for DE gives callingCode "49", countryName "Germany" and
     * countryIso "DE". displayName uses the device's default language.
     */
    public PhoneNumberRegionModel(Phonenumber.PhoneNumber googleNumber, final Locale locale) {
        this(String.valueOf(googleNumber.getCountryCode()), locale.getDisplayCountry(Locale.ENGLISH), locale.getDisplayCountry(), locale.getCountry());
        this.number = googleNumber;
    }

    public PhoneNumberRegionModel(final String callingCode, final String countryName, final String displayName, final String countryIso) {
        this.callingCode = callingCode;
        this.countryName = countryName;
        this.displayName = displayName;
        this.countryIso = countryIso;
    }

    public final String getDialCode() {
        return "+" + this.callingCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.callingCode);
        parcel.writeString(this.countryName);
        parcel.writeString(this.displayName);
        parcel.writeString(this.countryIso);
    }

    /**
     * Two models with the same displayName are equal even if their codes differ. With a null
     * displayName, only the same instance is equal, which matches hashCode.
     */
    @Override
    public boolean equals(final Object o) {
        boolean b;
        if (o == this) {
            b = true;
        } else if (!(o instanceof PhoneNumberRegionModel)) {
            b = false;
        } else {
            final PhoneNumberRegionModel phoneNumberRegionModel = (PhoneNumberRegionModel) o;
            if (this.displayName != null) {
                b = this.displayName.equals(phoneNumberRegionModel.displayName);
            } else {
                b = super.equals(o);
            }
        }
        return b;
    }

    @Override
    public int hashCode() {
        int n;
        if (this.displayName != null) {
            n = this.displayName.hashCode();
        } else {
            n = super.hashCode();
        }
        return n;
    }

    @Override
    public String toString() {
        if (this.number == null) {
            return this.displayName;
        }
        return PhoneNumberUtil.getInstance().format(this.number, PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }
}
