/*
 * Holds one address-book contact with its raw phone entries and emails, and turns them into a set
 * of mobile numbers and valid mails for invitation screens. Callers fill phones and emails after
 * construction, then call buildInformations with a parser and a region; until then informations
 * stays empty. compareTo gives the list order: starred first, then names, with digit-led and empty
 * names pushed back. PhoneEntry and ContactInformation define equality so both collections drop
 * duplicates.
 */
package net.zalmevex.android.ui.contact;

import android.content.Context;
import android.provider.ContactsContract;
import android.text.TextUtils;

import net.zalmevex.android.logging.Logger;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.util.PhoneNumberRegionModel;
import net.zalmevex.android.util.PhoneRegionUtils;
import net.zalmevex.android.util.common.AppUtils;

public final class Contact implements Comparable {
    @Override
    public final int compareTo(Object another) {
        // The cast is unchecked, so comparing with anything but a Contact throws
        // ClassCastException.
        Contact rhs = (Contact) another;
        int cmp = -1;
        // Starred contacts sort before unstarred ones whatever their names; -1 puts this contact
        // first.
        if (starred && !rhs.starred) {
            return cmp;
        } else if (!starred && rhs.starred) {
            return 1;
        } else if (TextUtils.isEmpty(displayName) && TextUtils.isEmpty(rhs.displayName)) {
            return 0;
        } else if (TextUtils.isEmpty(displayName) || !TextUtils.isEmpty(rhs.displayName)) {
            // Only this-empty with rhs-named fails this test and returns 1; with both named,
            // digit-led names go after letter-led ones, so "Anna" precedes "3Dogs".
            if (!TextUtils.isEmpty(displayName) || TextUtils.isEmpty(rhs.displayName)) {
                if (Character.isDigit(displayName.charAt(0)) && !Character.isDigit(rhs.displayName.charAt(0))) {
                    return 1;
                } else if (!Character.isDigit(displayName.charAt(0)) && Character.isDigit(rhs.displayName.charAt(0))) {
                    return cmp;
                }

                // Same leading class: names are compared after US lowercasing, so "bob" equals
                // "Bob" and "anna" precedes "Bob".
                return displayName.toLowerCase(Locale.US).compareTo(rhs.displayName.toLowerCase(Locale.US));
            } else {
                return 1;
            }
        } else {
            return cmp;
        }
    }

    public enum InformationType {
        Phone,
        Mail
    }

    public static abstract class ContactInformation {
        /**
         * Display text set only by the factories; equality in ContactInformationImpl ignores it,
         * so the same type and value with two labels count as one.
         */
        String label;

        public static ContactInformation createPhone(String i, String l) {
            ContactInformation ci = new ContactInformationImpl(InformationType.Phone, i);
            ci.label = l;

            return ci;
        }

        public static ContactInformation createMail(String i, String l) {
            ContactInformation ci = new ContactInformationImpl(InformationType.Mail, i);
            ci.label = l;

            return ci;
        }

        public abstract InformationType getType();

        public abstract String getInformation();
    }

    public final long contactId;
    public final String displayName;
    final boolean starred;
    public final String photoUri;
    /**
     * PhoneEntry equality uses only the number, so one number added with two types is kept once.
     */
    public final Set<PhoneEntry> phones;
    public final List<String> emails;
    /**
     * Filled by buildInformations; as a HashSet it collapses numbers that normalize to the same
     * E164 string.
     */
    final Set<ContactInformation> informations;
    public boolean selected;

    public Contact(long contactId, String displayName, boolean starred, String photoUri) {
        this.contactId = contactId;
        this.displayName = displayName;
        this.starred = starred;
        this.photoUri = photoUri;

        phones = new HashSet<>();
        emails = new ArrayList<>();
        informations = new HashSet<>();
    }

    public final boolean toggleSelected() {
        selected = !selected;
        return selected;
    }

    /**
     * Prepare by building the informations for faster access
     * Should be run in background since import shouldn't block user interface
     * and informations may only be available after buildInformations is called!
     *
     * @param phoneUtil       PhoneUtil from Google
     * @param activeConnector region used to parse the phone numbers
     * @param context         required for resource strings
     */
    public final void buildInformations(PhoneNumberUtil phoneUtil, PhoneNumberRegionModel activeConnector, Context context) {
        // This guard makes the build happen once; if no entry qualified, the set stays empty and a
        // later call tries again.
        if (informations.isEmpty()) {
            // build contact informations from phone entities
            for (PhoneEntry p : phones) {
                ContactInformation info = null;
                try {
                    String input = p.number.trim();
                    // replace a leading 00 with plus
                    if (input.startsWith("00")) {
                        input = input.replaceFirst("00", "+");
                    }
                    // the connector callingCode is not prepended here
                    Phonenumber.PhoneNumber pn = phoneUtil.parse(input, activeConnector.countryIso);
                    // Only mobile numbers become informations; other types are dropped silently.
                    if (PhoneRegionUtils.isMobileType(phoneUtil.getNumberType(pn))) {
                        String number = phoneUtil.format(pn, PhoneNumberUtil.PhoneNumberFormat.E164);
                        // The entry now holds the E164 form, so exact string matches against other
                        // E164 numbers see the normalized value.
                        p.number = number; // set the corrected number
                        String label;
                        // The label pairs the number with a localized type name; types other than
                        // work, home and mobile share the custom string.
                        switch (p.type) {
                            case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
                                label = p.number + " " + context.getString(R.string.contact_phone_type_work);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
                                label = p.number + " " + context.getString(R.string.contact_phone_type_home);
                                break;
                            case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
                                label = p.number + " " + context.getString(R.string.contact_phone_type_mobile);
                                break;
                            default:
                                // any other type gets the custom label
                                label = p.number + " " + context.getString(R.string.contact_phone_type_custom);
                        }
                        info = Contact.ContactInformation.createPhone(number, label);
                    }
                } catch (Exception e) {
                    // A parse failure is logged and only this entry is skipped.
                    Logger.error(e, e.getMessage());
                }
                if (info != null) {
                    informations.add(info);
                }
            }
            // add any email
            for (String mail : emails) {
                // Invalid mails are left out; a valid mail serves as its own label.
                if (AppUtils.isValidEmail(mail)) {
                    informations.add(ContactInformation.createMail(mail, mail));
                }
            }
        }
    }

    /**
     * Container class for single numbers and their type. Used for comparison.
     */
    public static final class PhoneEntry {
        public final int type;
        public String number;

        public PhoneEntry(int type, String number) {
            this.type = type;
            this.number = number;
        }


        @Override
        public final boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }

            PhoneEntry that = (PhoneEntry) obj;

            // Equality and hash use the number only, so a null number makes them throw
            // NullPointerException.
            return number.equals(that.number);
        }

        @Override
        public final int hashCode() {
            return number.hashCode();
        }
    }
}
