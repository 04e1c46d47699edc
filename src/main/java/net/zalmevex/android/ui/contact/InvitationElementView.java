package net.zalmevex.android.ui.contact;

import android.content.ContentUris;
import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

import java.util.ArrayList;
import java.util.List;

import net.zalmevex.android.beta.R;
import net.zalmevex.android.persistance.imagecache.ImageUtil;
import net.zalmevex.android.ui.contact.Contact.ContactInformation;
import net.zalmevex.android.util.PhoneNumberRegionModel;
import net.zalmevex.android.util.PhoneRegionUtils;
import net.zalmevex.android.util.common.AppUtils;

/**
 * Displays a contact and inputs for editing.
 */
public final class InvitationElementView extends FrameLayout {
    public boolean needsPhone;
    public EditText phoneInput;
    public EditText mailInput;
    public Contact.ContactInformation phoneInformation;
    public Contact.ContactInformation mailInformation;
    boolean ignoreCheckChanges;
    /**
     * Each checkbox's tag holds its ContactInformation, and activeInformations follows the checked
     * state.
     */
    final CompoundButton.OnCheckedChangeListener checkListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // runs on every check change
            if (!ignoreCheckChanges) {
                ContactInformation info = (ContactInformation) buttonView.getTag();
                if (info.getType() == Contact.InformationType.Mail) {
                    // allow adding and removing of mails without checking
                    if (isChecked) {
                        activeInformations.add(info);
                    } else {
                        activeInformations.remove(info);
                    }
                } else {
                    if (isChecked) {
                        activeInformations.add(info);
                    } else {
                        // count the active phones so the last one can't be unchecked
                        int phoneCount = 0;
                        // The count includes the phone being unchecked, so 1 means it is the last
                        // active phone.
                        for (ContactInformation ci : activeInformations) {
                            phoneCount = ci.getType() == Contact.InformationType.Phone ? phoneCount + 1 : phoneCount;
                        }
                        // the last active number stays checked
                        if (phoneCount == 1) {
                            // The flag keeps this programmatic re-check from re-entering the
                            // listener and adding the info a second time.
                            ignoreCheckChanges = true;
                            buttonView.setChecked(true);
                            ignoreCheckChanges = false;

                            Toast.makeText(getContext(), R.string.invitation_information_toast_need_phone, Toast.LENGTH_SHORT).show();
                        } else {
                            activeInformations.remove(info);
                        }
                    }
                }
            }
        }
    };
    private Contact contact;
    private ImageView photoView;
    private TextView nameView;
    private LinearLayout checkContainer;
    private List<ContactInformation> activeInformations;
    /**
     * Field initializers run after super(context), so getResources already works here.
     */
    private String errorMessage = getResources().getString(R.string.invitation_information_error_msg);

    public InvitationElementView(Context context) {
        super(context);
        inflate(getContext(), R.layout.invitation_element, this);

        phoneInput = (EditText) findViewById(R.id.edt_phone);
        mailInput = (EditText) findViewById(R.id.edt_mail);
        photoView = (ImageView) findViewById(R.id.img);
        nameView = (TextView) findViewById(R.id.name);
        checkContainer = (LinearLayout) findViewById(R.id.container);
    }


    public final void setContact(Contact contact) {
        if (this.contact != null) {
            // populate adds one checkbox per information, so a view takes a single contact for its
            // lifetime.
            throw new RuntimeException("Contact is already set and views are initialized");
        }

        this.contact = contact;
        populate();
    }

    public final Contact getContact() {
        return contact;
    }

    public final List<ContactInformation> getActiveContactInformations() {
        // Returns the live list, which keeps changing as boxes are toggled.
        return activeInformations;
    }

    private void populate() {
        // Every information starts active and checked, so the list and the boxes agree.
        activeInformations = new ArrayList<>();

        nameView.setText(contact.displayName);

        boolean hasPhone = false;
        boolean hasMail = false;
        // one checkbox per contact information
        for (ContactInformation info : contact.informations) {
            if (info.getType() == Contact.InformationType.Phone) {
                hasPhone = true;
            }
            if (info.getType() == Contact.InformationType.Mail) {
                hasMail = true;
            }

            activeInformations.add(info);
            CheckBox check = new CheckBox(getContext());
            check.setTag(info);
            check.setText(info.label);
            check.setChecked(true);
            check.setOnCheckedChangeListener(checkListener);
            checkContainer.addView(check);
        }

        if (!hasPhone) {
            // no phone among the informations, so we show an input for one
            phoneInput.setVisibility(VISIBLE);
            // Set when the contact has no mobile number among its informations.
            needsPhone = true;

        }

        if (!hasMail) {
            mailInput.setVisibility(VISIBLE);
        }

        // load the contact's photo by its contact id
        Uri requestUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.contactId);
        ImageUtil.getInstance(getContext())
                .loadWithUrl(requestUri)
                .into(photoView);
    }

    /**
     * Build a {@link net.zalmevex.android.ui.contact.Contact.ContactInformation} object based on a {@code EditText}
     * Accepts a valid mail or a mobile phone, sanitizing the phone using {@link com.google.i18n.phonenumbers.PhoneNumberUtil}
     *
     * @param editText      the {@code EditText} containing the contact information
     * @param emptyAllowed  if true, an empty input gives null without an error
     * @return the built information or null if input is not OK
     * @throws NullPointerException if {@code editText} is null
     */
    public final ContactInformation buildInformation(EditText editText, boolean emptyAllowed) {
        ContactInformation contactInformation = null;

        // An empty input returns null quietly only when emptyAllowed is true. Otherwise it goes
        // on to the mail and phone checks.
        if (emptyAllowed && TextUtils.isEmpty(editText.getText())) {
            // nothing to do here
            return null;
        }

        PhoneNumberUtil pu = PhoneNumberUtil.getInstance();
        PhoneNumberRegionModel activeConnector = PhoneRegionUtils.getNetworkRegion(getContext());
        String inputNumber = editText.getText().toString();

        // Mail is tried first, so a valid address yields a mail information whichever input it
        // came from.
        if (AppUtils.isValidEmail(inputNumber)) {
            editText.setError(null);
            return ContactInformation.createMail(inputNumber, inputNumber);
        }

        try {
            String input = inputNumber;
            // Unlike buildInformations, which turns a leading "00" into "+", input without a plus
            // gets the calling code prepended.
            if (!inputNumber.trim().startsWith("+")) {
                // no leading plus, so the calling code is prepended
                input = activeConnector.callingCode + inputNumber;
            }
            Phonenumber.PhoneNumber p = pu.parse(input, activeConnector.countryIso);
            if (PhoneRegionUtils.isMobileType(pu.getNumberType(p))) {
                String number = pu.format(p, PhoneNumberUtil.PhoneNumberFormat.E164);
                // The information holds the E.164 form, while the label keeps the text as typed.
                contactInformation = ContactInformation.createPhone(number, inputNumber);
            } else {
                // Non-mobile numbers get the error message and return null.
                editText.setError(errorMessage);
            }
        } catch (Exception e) {
            // A parse failure clears the field's tag, shows the error and returns null.
            editText.setTag(null);
            editText.setError(errorMessage);
        }

        return contactInformation;
    }

    public final ContactInformation getMailInformation() {
        return mailInformation;
    }

    public final ContactInformation getPhoneInformation() {
        return phoneInformation;
    }
}
