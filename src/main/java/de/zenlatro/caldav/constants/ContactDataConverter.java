/*
 * Turns the text of one vCard into an AddressItem: ez-vcard parses the text, and the card it
 * returns goes to VCardParser. Only the first card in the string is read. If no card is found, a
 * newly constructed AddressItem is returned.
 */
package de.zenlatro.caldav.constants;

import de.zenlatro.calcard.external.VCardParser;
import de.zenlatro.jpa.importexport.AddressItem;

import ezvcard.VCard;
import ezvcard.io.text.VCardReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

public class ContactDataConverter {
    /**
     * IOException comes from reading or closing. A null vcardString throws NullPointerException at
     * getBytes.
     */
    public static AddressItem convertVCardToAddressItem(String vcardString) throws IOException {
        AddressItem addressItem = new AddressItem();
        // Written and read back as UTF-8, whatever the platform default charset.
        InputStream inStream= new ByteArrayInputStream(vcardString.getBytes(StandardCharsets.UTF_8));

        VCardReader vcReadr = new VCardReader(new InputStreamReader(inStream, StandardCharsets.UTF_8));

        try{
            VCard vCard = vcReadr.readNext();
            if(vCard!=null){
                VCardParser vcardparser = new VCardParser();
                addressItem = vcardparser.parseVcard(vCard);
            }
        } finally {
            // Closing in finally releases the reader even when readNext or parseVcard throws.
            vcReadr.close();
        }
        return addressItem;
    }

}
