// Stand-in for the platform's vCard writer (not the platform's code): vCard 3.0 text of a contact
// item, written with ez-vcard.
package de.zenlatro.jpa.importexport;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.StructuredName;

public class VCardComposer {
    public String composeVCardFromAddressItem(AddressItem address_item) {
        VCard vcard = new VCard();
        StructuredName name = new StructuredName();
        name.setFamily(address_item.get_name());
        name.setGiven(address_item.get_vorname());
        vcard.setStructuredName(name);
        vcard.setFormattedName((address_item.get_vorname() + " " + address_item.get_name()).trim());
        if (!address_item.get_anrede().isEmpty()) {
            vcard.addTitle(address_item.get_anrede());
        }
        AddNumber(vcard, address_item.get_mobile_nummer(), TelephoneType.CELL, TelephoneType.VOICE);
        AddNumber(vcard, address_item.get_tel_nummer_business(), TelephoneType.WORK, TelephoneType.VOICE);
        AddNumber(vcard, address_item.get_tel_nummer_private(), TelephoneType.HOME, TelephoneType.VOICE);
        AddNumber(vcard, address_item.get_fax_nummer_business(), TelephoneType.WORK, TelephoneType.FAX);
        AddNumber(vcard, address_item.get_fax_nummer_private(), TelephoneType.HOME, TelephoneType.FAX);
        for (String email : new String[] { address_item.get_email_1(), address_item.get_email_2(), address_item.get_email_3() }) {
            if (!email.isEmpty()) {
                vcard.addEmail(email);
            }
        }
        if (!address_item.get_notizen().isEmpty()) {
            vcard.addNote(address_item.get_notizen());
        }
        return Ezvcard.write(vcard).version(VCardVersion.V3_0).prodId(false).go();
    }

    private static void AddNumber(VCard vcard, String number, TelephoneType... types) {
        if (!number.isEmpty()) {
            vcard.addTelephoneNumber(number, types);
        }
    }
}
