package net.zalmevex.android.ui.contact;

import java.util.List;

import net.zalmevex.android.model.PhoneAble;

import rx.functions.Func1;

/**
 * Finds the first contact in a List of contacts having a phone number of a phone source.
 */
public final class ContactPhoneMatcher implements Func1 {
    private final PhoneAble phoneSource;

    public ContactPhoneMatcher(PhoneAble source) {
        phoneSource = source;
    }

    @Override
    public Object call(Object o) {
        // A null list gives null.
        List<Contact> contacts = (List<Contact>) o;
        if (contacts == null) {
            return null;
        }

        Contact displayContact = null;
        // try to find a contact matching at least one number
        String[] sourceNumbers = phoneSource.getPhone();
        outerloop:
        for (Contact contact : contacts) {
            for (Contact.PhoneEntry pe : contact.phones) {
                String phoneNumber = pe.number;

                int idx = -1;
                // Null source numbers match nothing, so the result is null.
                if (sourceNumbers != null) {
                    for (int i = 0; i < sourceNumbers.length && idx < 0; i++) {
                        if (phoneNumber.equals(sourceNumbers[i])) {
                            idx = i;
                        }
                    }
                }
                if (idx != -1) {
                    displayContact = contact;
                    // The first contact in list order with any matching number wins.
                    break outerloop;
                }
            }
        }

        return displayContact;
    }
}
