package net.zalmevex.android.util;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;

import net.zalmevex.android.ui.contact.Contact;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Indexes contacts by the hash of each of their phone numbers: SHA-256 of the E.164 form, as
 * lower-case hex, the form the contacts endpoint matches. Numbers are read in the device region;
 * numbers that do not parse are left out.
 */
public final class HashIndexCallable implements Callable<Map<String, Contact>> {

    private final List<Contact> contacts;

    private HashIndexCallable(List<Contact> contacts) {
        this.contacts = contacts;
    }

    public static HashIndexCallable create(List<Contact> contacts) {
        return new HashIndexCallable(contacts);
    }

    @Override
    public Map<String, Contact> call() throws NoSuchAlgorithmException {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        MessageDigest digest = MessageDigest.getInstance("SHA-256");
        String region = Locale.getDefault().getCountry();
        Map<String, Contact> index = new HashMap<>();
        for (Contact contact : contacts) {
            for (Contact.PhoneEntry phone : contact.phones) {
                String input = phone.number.trim();
                if (input.startsWith("00")) {
                    input = input.replaceFirst("00", "+");
                }
                try {
                    String e164 = phoneUtil.format(phoneUtil.parse(input, region), PhoneNumberUtil.PhoneNumberFormat.E164);
                    StringBuilder hash = new StringBuilder();
                    for (byte b : digest.digest(e164.getBytes(StandardCharsets.UTF_8))) {
                        hash.append(String.format(Locale.US, "%02x", b));
                    }
                    index.put(hash.toString(), contact);
                } catch (NumberParseException ignored) {
                    // not a phone number
                }
            }
        }
        return index;
    }
}
