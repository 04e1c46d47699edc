/*
 * Value object behind ContactInformation's factories: a type and a non-null string, with equality
 * and hash over those two alone, so sets of informations drop duplicates whatever their labels.
 */
package net.zalmevex.android.ui.contact;

import net.zalmevex.android.ui.contact.Contact.ContactInformation;
import net.zalmevex.android.ui.contact.Contact.InformationType;

final class ContactInformationImpl extends ContactInformation {
    private final InformationType type;
    private final String information;

    ContactInformationImpl(InformationType type, String information) {
        // Both fields are required; a null fails here rather than later inside equals or hashCode.
        if (type == null) {
            throw new NullPointerException("Null type");
        }
        this.type = type;
        if (information == null) {
            throw new NullPointerException("Null information");
        }
        this.information = information;
    }

    @Override
    public final InformationType getType() {
        return type;
    }

    @Override
    public final String getInformation() {
        return information;
    }

    @Override
    public final String toString() {
        return "ContactInformation{"
                + "type=" + type + ", "
                + "information=" + information
                + "}";
    }

    @Override
    public final boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // The comparison goes through the getters, so this matches any ContactInformation with
        // equal type and value.
        if (o instanceof ContactInformation) {
            ContactInformation that = (ContactInformation) o;
            return (this.type.equals(that.getType()))
                    && (this.information.equals(that.getInformation()));
        }
        return false;
    }

    @Override
    public final int hashCode() {
        // Both fields are folded in with a multiply by 1000003 and an xor; these are the fields
        // equals uses, so equal objects hash alike.
        int h = 1;
        h *= 1000003;
        h ^= this.type.hashCode();
        h *= 1000003;
        h ^= this.information.hashCode();
        return h;
    }
}
