/*
 * Inflates the contact_chip layout into this FrameLayout and keeps its photo, name and dismiss
 * views in public fields; the photo view is made unselectable. loadPhoto fills the photo from the
 * contacts provider through ImageUtil. A subscription assigned by callers is released when the
 * chip is detached.
 */
package net.zalmevex.android.ui.widget;

import android.content.ContentUris;
import android.content.Context;
import android.provider.ContactsContract;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.contact.Contact;
import net.zalmevex.android.ui.widget.imageview.RoundedImageView;
import net.zalmevex.android.util.SubscriptionUtils;

import rx.Subscription;

/**
 * Chip that shows a contact with a photo, a name and a dismiss button.
 */
public final class ContactChip extends FrameLayout {

    /**
     * Assigned by callers and unsubscribed in onDetachedFromWindow, so work tied to it ends when
     * the chip leaves the window.
     */
    public Subscription subscription;

    public RoundedImageView photoImage;
    public TextView nameText;
    public ImageView dismissButton;

    public Contact contact;

    private void _init() {
        // Inflation must come first, because the lookups below search this chip's own newly added
        // children.
        inflate(getContext(), R.layout.contact_chip, this);

        photoImage = ButterKnife.findById(this, R.id.contact_chip_image);
        photoImage.setSelectable(false);
        nameText = ButterKnife.findById(this, R.id.contact_chip_text);
        dismissButton = ButterKnife.findById(this, R.id.contact_chip_dismiss);
    }

    public ContactChip(Context context) {
        super(context);
        _init();
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        SubscriptionUtils.unsubscribeQuietly(subscription);
    }

    @Deprecated
    public final Contact getContact() {
        return contact;
    }

    /**
     * Loads the photo of the given contact from the contacts provider into the chip.
     */
    public static void loadPhoto(ContactChip chip, Context context, Contact contact) {
        if (contact != null) {
            ImageUtil.getInstance(context)
                    .loadWithUrl(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.contactId).toString())
                    .into(chip.photoImage);
        }
    }

}
