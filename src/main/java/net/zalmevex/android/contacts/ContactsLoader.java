/*
 * Reads contacts, phone numbers and email addresses from the Android contacts provider and merges
 * them into a sorted list of Contact objects, delivered through RxJava Singles. loadContacts and
 * loadStarredContacts wrap queryContacts in a ContactsLoadTask, so the query runs on the
 * computation scheduler when the Single is subscribed. queryContacts keys contacts by provider id,
 * then attaches phones and emails to them by contact id. hashContacts indexes an already loaded
 * list.
 */
package net.zalmevex.android.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.zalmevex.android.ui.contact.Contact;
import net.zalmevex.android.util.HashIndexCallable;
import net.zalmevex.android.util.IoUtils;

import rx.Single;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public final class ContactsLoader {

    /**
     * Limits only the contacts query to starred contacts; the phone and email queries are never
     * filtered.
     */
    private static final String STARRED_SELECTION = ContactsContract.Contacts.STARRED + "='1'";
    /**
     * Column order matters, because queryContacts reads by index: 0 id, 1 display name, 2 starred,
     * 3 photo thumbnail URI.
     */
    private static final String[] CONTACT_PROJECTION = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME,
            ContactsContract.Contacts.STARRED,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI
    };
    /**
     * Read by index: 0 number, 1 type, 2 contact id.
     */
    private static final String[] PHONE_PROJECTION = {
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };
    /**
     * Read by index: 0 address, 1 contact id.
     */
    private static final String[] EMAIL_PROJECTION = {
            ContactsContract.CommonDataKinds.Email.DATA,
            ContactsContract.CommonDataKinds.Email.CONTACT_ID
    };

    public static Single<List<Contact>> loadContacts(Context context) {
        return loadContactsAsync(context, false);
    }

    public static Single<List<Contact>> loadStarredContacts(Context context) {
        return loadContactsAsync(context, true);
    }

    /**
     * Indexes the contacts by the hashes of their phone numbers (see HashIndexCallable), off the
     * main thread.
     */
    public static Single<Map<String, Contact>> hashContacts(List<Contact> contacts) {
        return Single.fromCallable(HashIndexCallable.create(contacts)).subscribeOn(Schedulers.computation());
    }

    /**
     * The query runs only when the Single is subscribed, on the scheduler from Schedulers.computation(). Each
     * subscription queries again.
     */
    private static Single<List<Contact>> loadContactsAsync(Context context, boolean starredOnly) {
        return Single.fromCallable(ContactsLoadTask.create(context, starredOnly))
                .subscribeOn(Schedulers.computation());
    }

    /**
     * Runs on the caller's thread and makes three synchronous provider queries; the raw List it
     * returns holds Contact objects.
     */
    static List queryContacts(Context context, boolean starredContacts) throws Exception {
        // Keyed by contact id so phone and email rows can find their contact; only contacts in
        // this map receive any data.
        Map<Long, Contact> contacts = new HashMap<>();
        Cursor cursorContacts = null;
        Cursor cursorPhones = null;
        Cursor cursorEmails = null;
        // A failing query is only logged. Every cursor after it stays null and its loop is
        // skipped; e.g. if the phone query throws, the email query never runs, no contact gets a
        // phone, and the result is empty.
        try {
            cursorContacts = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    CONTACT_PROJECTION, starredContacts ? STARRED_SELECTION : null, null, null);
            cursorPhones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    PHONE_PROJECTION, null, null, null);
            cursorEmails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                    EMAIL_PROJECTION, null, null, null);
        } catch (Exception e) {
            Timber.w(e, e.getMessage());
        }

        try {
            if (cursorContacts != null) {
                while (cursorContacts.moveToNext()) {
                    final String name = cursorContacts.getString(1);
                    // Contacts without a display name are dropped, and their phones and emails are
                    // skipped with them.
                    if (TextUtils.isEmpty(name)) {
                        continue;
                    }
                    final long id = cursorContacts.getLong(0);
                    // Starred is true only when column 2 reads as the string "1".
                    contacts.put(id, new Contact(id, name, "1".equals(cursorContacts.getString(2)), cursorContacts.getString(3)));
                }
            }
        } catch (Exception e) {
            // An error mid-loop keeps the contacts read so far; the finally block closes the
            // cursor in both cases.
            Timber.w(e, e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursorContacts);
        }

        try {
            if (cursorPhones != null) {
                while (cursorPhones.moveToNext()) {
                    final String phone = cursorPhones.getString(0);
                    final int phoneType = cursorPhones.getInt(1);
                    // Phones are queried for every contact, so in starred mode the rows of
                    // unstarred contacts find no Contact and are skipped.
                    final Contact contact = contacts.get(cursorPhones.getLong(2));
                    if (!TextUtils.isEmpty(phone) && contact != null) {
                        contact.phones.add(new Contact.PhoneEntry(phoneType, phone));
                    }
                }
            }
        } catch (Exception e) {
            Timber.w(e, e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursorPhones);
        }

        try {
            if (cursorEmails != null) {
                while (cursorEmails.moveToNext()) {
                    final String email = cursorEmails.getString(0);
                    final Contact contact = contacts.get(cursorEmails.getLong(1));
                    if (!TextUtils.isEmpty(email) && contact != null) {
                        contact.emails.add(email);
                    }
                }
            }
        } catch (Exception e) {
            Timber.w(e, e.getMessage());
        } finally {
            IoUtils.closeQuietly(cursorEmails);
        }

        // only contacts with at least one phone number are returned
        List<Contact> list = new ArrayList<>(contacts.values());
        // Removing through the iterator avoids a ConcurrentModificationException; the raw Iterator
        // is why the cast is needed.
        Iterator iterator = list.iterator();
        while (iterator.hasNext()) {
            if (((Contact) iterator.next()).phones.isEmpty()) {
                iterator.remove();
            }
        }
        // Uses Contact's natural ordering, so Contact must be Comparable or the sort throws
        // ClassCastException.
        Collections.sort(list);

        return list;
    }

}
