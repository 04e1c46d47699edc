/*
 * Wraps one contacts query in a Callable, so it can run lazily, for example through
 * Single.fromCallable. Each call() runs ContactsLoader.queryContacts again with the stored context
 * and starred flag.
 */
package net.zalmevex.android.contacts;

import android.content.Context;

import java.util.concurrent.Callable;

final class ContactsLoadTask implements Callable {

    private final Context context;
    private final boolean starredOnly;

    private ContactsLoadTask(Context context, boolean starredOnly) {
        this.context = context;
        this.starredOnly = starredOnly;
    }

    public static Callable create(Context context, boolean starredOnly) {
        return new ContactsLoadTask(context, starredOnly);
    }

    @Override
    public final Object call() throws Exception {
        return ContactsLoader.queryContacts(context, starredOnly);
    }

}
