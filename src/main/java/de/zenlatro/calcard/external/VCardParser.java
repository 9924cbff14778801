/*
 * Turns an ez-vcard VCard into a new AddressItem. parseVcard creates the item in a field and then
 * runs helper steps in a fixed order, each copying one kind of vCard data into it: the vCard's
 * text form, the first title, given and family name, phone and fax numbers, up to three emails and
 * the first note. The address step prints a message and copies nothing.
 */
package de.zenlatro.calcard.external;

import de.zenlatro.jpa.importexport.AddressItem;
import de.zenlatro.jpa.importexport.ZenlatroAddress;

import ezvcard.VCard;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Email;
import ezvcard.property.Note;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

import java.util.Iterator;
import java.util.List;

public class VCardParser {
    /**
     * Replaced at the start of each parseVcard call and written by every helper, so the helpers
     * only make sense inside that call and one instance serves one conversion at a time.
     */
    private AddressItem addressItem;

    public AddressItem parseVcard(VCard vcard) {
        addressItem = new AddressItem();
        saveVCardString(vcard);
        parseTitles(vcard);
        parseStructuredNames(vcard);
        parseTeleFaxNumbers(vcard);
        parseAddress(vcard);
        parseEmails(vcard);
        parseNotes(vcard);
        return addressItem;
    }

    private void saveVCardString(VCard vcard) {
        addressItem.set_VCard(vcard.toString());
    }

    private void parseTitles(VCard vcard){
        List<Title> title = vcard.getTitles();
        if ((title != null) && !title.isEmpty()) {
            addressItem.set_anrede(title.get(0).getValue());
        }
    }

    private void parseStructuredNames(VCard vcard){
        StructuredName structuredName = vcard.getStructuredName();
        // N is optional in vCard 4.0.
        if (structuredName != null) {
            addressItem.set_vorname(structuredName.getGiven());
            addressItem.set_name(structuredName.getFamily());
        }
    }

    /**
     * A VOICE number fills at most one slot, checked in the order cell, work, home; a number
     * without VOICE counts only if typed FAX, and numbers with no type at all are skipped.
     */
    private void parseTeleFaxNumbers(VCard vcard){
        // A flag turns true once a PREF=1 number fills its slot, locking it; until then later
        // numbers overwrite the slot. Example: cell A, then cell B with PREF=1, then cell C gives
        // mobile B; with no PREF anywhere it gives C.
        boolean prefWork = false;
        boolean prefCell = false;
        boolean prefHome = false;

        for (Telephone telephoneNum : vcard.getTelephoneNumbers()) {
            List<TelephoneType> telephoneType = telephoneNum.getTypes();

            if(telephoneType.isEmpty()) {
                continue;
            }

            if (telephoneType.contains(TelephoneType.VOICE)) {
                // Once the cell slot is locked, a number typed both CELL and WORK falls through to
                // the work check.
                if (telephoneType.contains(TelephoneType.CELL) && !prefCell) {
                    prefCell = setIfPreferred(prefCell, telephoneNum);
                    addressItem.set_mobile_nummer(getTelephoneNumber(telephoneNum));
                } else if (telephoneType.contains(TelephoneType.WORK) && !prefWork) {
                    addressItem.set_tel_nummer_business(getTelephoneNumber(telephoneNum));
                    prefWork = setIfPreferred(prefWork, telephoneNum);
                } else {
                    if(telephoneType.contains(TelephoneType.HOME) && !prefHome) {
                        addressItem.set_tel_nummer_private(getTelephoneNumber(telephoneNum));
                        prefHome = setIfPreferred(prefHome, telephoneNum);
                    }
                }
            }else{
                // Fax numbers use getText only and ignore PREF, so the last matching one wins.
                if (telephoneType.contains(TelephoneType.FAX)) {
                    if(telephoneType.contains(TelephoneType.WORK)) {
                        addressItem.set_fax_nummer_business(telephoneNum.getText());
                    }else{
                        addressItem.set_fax_nummer_private(telephoneNum.getText());
                    }
                }
            }
            //TODO Other numbers
        }
    }

    /**
     * Prefers the text form, then the number part of a tel URI, and gives "" when neither is
     * present.
     */
    private String getTelephoneNumber(Telephone telephoneNum) {
        String phone = "";

        if (telephoneNum.getText() != null)
            phone = telephoneNum.getText();
        else if (telephoneNum.getUri() != null)
            phone = telephoneNum.getUri().getNumber();

        return phone;
    }

    /**
     * True only for PREF exactly 1; otherwise the incoming flag comes back unchanged.
     */
    private boolean setIfPreferred(boolean prefFlag, Telephone telephoneNum) {
        if (telephoneNum.getPref() != null && telephoneNum.getPref() == 1 )
            prefFlag = true;
        return prefFlag;
    }

    private void parseAddress(VCard vcard){
        System.out.println("Address not changed:- as this may have impact on the change of juridiction of the court... decision pending");
    }

    /**
     * Copies street, locality, postal code and country, leaving a target field as it was when the
     * matching vCard field is null.
     */
    private void setAddress(Address srcAddress, ZenlatroAddress targetAddress){
        if(srcAddress.getStreetAddress() != null) {
            targetAddress.setStreetAndHouseNumber(srcAddress.getStreetAddress());
        }
        if (srcAddress.getLocality() != null) {
            targetAddress.setCity(srcAddress.getLocality());
        }
        if (srcAddress.getPostalCode() != null) {
            targetAddress.setPinCode(srcAddress.getPostalCode());
        }
        if (srcAddress.getCountry() != null) {
            targetAddress.setCountry(srcAddress.getCountry());
        }
    }
    private void parseEmails(VCard vcard) {
        // Emails fill the three slots in list order; a fourth and later ones are never read.
        List<Email> emails = vcard.getEmails();
        Iterator<Email> emailItr = emails.iterator();
        if (emailItr.hasNext())
            addressItem.set_email_1(emailItr.next().getValue());
        if (emailItr.hasNext())
            addressItem.set_email_2(emailItr.next().getValue());
        if (emailItr.hasNext())
            addressItem.set_email_3(emailItr.next().getValue());
    }

    private void parseUid(VCard vcard){

    }

    private void parseNotes(VCard vcard) {
        List<Note> noteList = vcard.getNotes();
        if(noteList != null && !noteList.isEmpty()) {
            Note note = noteList.get(0);
            addressItem.set_notizen(note.getValue());
        }
    }

}
