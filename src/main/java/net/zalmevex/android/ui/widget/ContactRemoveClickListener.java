package net.zalmevex.android.ui.widget;

import android.view.View;

import net.zalmevex.android.callbacks.ValueCallback;
import net.zalmevex.android.ui.contact.Contact;

/**
 * Click listener that stores a contact and a callback to delegate
 * the handling of the click to.
 */
public final class ContactRemoveClickListener implements View.OnClickListener {

    private final ValueCallback<Contact> callback;
    private final Contact contact;

    /**
     * Instances come only from create. Callback and contact are fixed for the life of the
     * listener.
     */
    private ContactRemoveClickListener(
            ValueCallback<Contact> callback,
            Contact contact
    ) {
        this.callback = callback;
        this.contact = contact;
    }

    public static View.OnClickListener create(ValueCallback<Contact> callback, Contact contact) {
        return new ContactRemoveClickListener(callback, contact);
    }

    @Override
    public final void onClick(View view) {
        // The clicked view is ignored, and the callback always receives the contact given to
        // create. A null callback fails here, not at creation.
        callback.accept(contact);
    }

}
