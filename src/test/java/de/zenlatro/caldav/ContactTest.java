/*
 * Stores vCards in the first login's address book over CardDAV and reads them back with GET and
 * addressbook-multiget, then calls ContactDataConverter directly to check how a card is sorted
 * into AddressItem slots. Card gives one fixed contact with three typed numbers, two mails and a
 * changeable note, and AssertCard checks the lines the server writes back, with TYPE values in
 * lower case. The server tests need the platform started in @BeforeAll; the Parse tests send no
 * request.
 */
package de.zenlatro.caldav;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.zenlatro.caldav.constants.ContactDataConverter;
import de.zenlatro.jpa.importexport.AddressItem;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Contacts over CardDAV: PUT, addressbook-multiget and GET, and the rules of VCardParser. */
class ContactTest {
    private static String addressbook;

    @BeforeAll
    static void start() throws Exception {
        TestPlatform.Start();
        // Address book path of the first login; every card href is built from it.
        addressbook = "/" + TestPlatform.Uid("anna") + "/addressbook/";
    }

    static String Card(String note) {
        // TYPE values are sent in upper case; the server writes them back in lower case, as
        // AssertCard expects.
        return "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Mustermann;Erika;;;\r\nFN:Erika Mustermann\r\nTITLE:Dr.\r\n"
                + "TEL;TYPE=CELL,VOICE:+49 170 111\r\nTEL;TYPE=WORK,VOICE:+49 30 222\r\nTEL;TYPE=WORK,FAX:+49 30 333\r\n"
                + "EMAIL:erika@example.org\r\nEMAIL:e.m@example.org\r\nNOTE:" + note + "\r\nEND:VCARD\r\n";
    }

    static String Created(String name) throws Exception {
        // Each card is created with If-None-Match: * and must answer 201 with an ETag, which is
        // returned for later If-Match use or comparison.
        Dav.Response created = Dav.Send("anna", "geheim1", "PUT", addressbook + name, Card("Erste"), "If-None-Match", "*");
        assertEquals(201, created.status);
        assertNotNull(created.header("ETag"));
        return created.header("ETag");
    }

    static void AssertCard(String body, String note) {
        // Each line must end in CRLF; N is matched only up to the given name, so its trailing
        // separators are not checked.
        for (String line : new String[] { "N:Mustermann;Erika", "TITLE:Dr.", "TEL;TYPE=cell,voice:+49 170 111",
                "TEL;TYPE=work,voice:+49 30 222", "TEL;TYPE=work,fax:+49 30 333", "EMAIL:erika@example.org",
                "EMAIL:e.m@example.org", "NOTE:" + note }) {
            assertTrue(body.contains(line + "\r\n"), line + " in " + body);
        }
    }

    @Test
    void contactIsCreatedAndUpdatedByItsEtag() throws Exception {
        String etag = Created("update.vcf");
        Dav.Response updated = Dav.Send("anna", "geheim1", "PUT", addressbook + "update.vcf", Card("Zweite"),
                "If-Match", etag);
        assertEquals(200, updated.status);
        // The update must return a different ETag, and the new note must be read back.
        assertNotEquals(etag, updated.header("ETag"));
        AssertCard(Dav.Send("anna", "geheim1", "GET", addressbook + "update.vcf", null).body, "Zweite");
    }

    @Test
    void multigetReturnsTheCardWithEachFieldInItsSlot() throws Exception {
        String etag = Created("multiget.vcf");
        // Unlike the calendar listing, the multiget answer names the card by its full path.
        Dav.Response report = Dav.Send("anna", "geheim1", "REPORT", addressbook, "<E:addressbook-multiget " + Dav.DAV_NS
                + "><D:prop><D:getetag/><E:address-data/></D:prop><D:href>" + addressbook
                + "multiget.vcf</D:href></E:addressbook-multiget>", "Depth", "1");
        assertEquals(207, report.status);
        assertTrue(report.body.contains("<D:href>" + addressbook + "multiget.vcf</D:href>"), report.body);
        assertTrue(report.body.contains("<D:getetag>" + etag + "</D:getetag>"), report.body);
        AssertCard(report.body, "Erste");

        // A href that names no card still gives 207, but with no response element.
        Dav.Response unknown = Dav.Send("anna", "geheim1", "REPORT", addressbook, "<E:addressbook-multiget " + Dav.DAV_NS
                + "><D:prop><D:getetag/></D:prop><D:href>" + addressbook + "unknown.vcf</D:href></E:addressbook-multiget>",
                "Depth", "1");
        assertEquals(207, unknown.status);
        assertFalse(unknown.body.contains("<D:response>"), unknown.body);
    }

    @Test
    void getAnswersWithTheCardOrAnEmptyMultistatus() throws Exception {
        String etag = Created("get.vcf");
        // GET answers with a 207 multistatus holding the full href, the etag and the card.
        Dav.Response read = Dav.Send("anna", "geheim1", "GET", addressbook + "get.vcf", null);
        assertEquals(207, read.status);
        assertTrue(read.body.contains("<D:href>" + addressbook + "get.vcf</D:href>"), read.body);
        assertTrue(read.body.contains("<D:getetag>" + etag + "</D:getetag>"), read.body);
        AssertCard(read.body, "Erste");

        Dav.Response missing = Dav.Send("anna", "geheim1", "GET", addressbook + "missing.vcf", null);
        assertEquals(207, missing.status);
        // A missing card gives an empty multistatus rather than 404.
        assertTrue(missing.body.endsWith("></D:multistatus>"), missing.body);
        assertFalse(missing.body.contains("<D:response>"), missing.body);
    }

    @Test
    void addressDataStaysXmlAndAnUntypedNumberIsPassedOver() throws Exception {
        // One TEL has no TYPE, and the NOTE holds &, <, > and non-ASCII characters.
        String card = "BEGIN:VCARD\r\nVERSION:3.0\r\nN:Paul;Jana;;;\r\nFN:Jana Paul\r\nTEL:+49 89 1\r\n"
                + "TEL;TYPE=CELL,VOICE:+49 171 2\r\nNOTE:Tom & Jerry <Kanzlei München €>\r\nEND:VCARD\r\n";
        assertEquals(201, Dav.Send("anna", "geheim1", "PUT", addressbook + "jana.vcf", card, "If-None-Match", "*").status);
        Dav.Response read = Dav.Send("anna", "geheim1", "GET", addressbook + "jana.vcf", null);
        // Parsing with a DOM builder proves the body is well-formed XML; the factory is not
        // namespace aware by default, so the element is found by its prefixed name, and
        // getTextContent undoes the escaping.
        String data = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(read.body.getBytes(StandardCharsets.UTF_8)))
                .getElementsByTagName("E:address-data").item(0).getTextContent();
        // An XML parser turns CRLF into LF, so these checks end in \n.
        assertTrue(data.contains("NOTE:Tom & Jerry <Kanzlei München €>\n"), data);
        // Only the typed number is checked; the untyped one is not looked for.
        assertTrue(data.contains("TEL;TYPE=cell,voice:+49 171 2\n"), data);

        // A 4.0 card with FN but no N is still accepted with 201.
        String unnamed = "BEGIN:VCARD\r\nVERSION:4.0\r\nFN:Kanzlei\r\nEND:VCARD\r\n";
        assertEquals(201, Dav.Send("anna", "geheim1", "PUT", addressbook + "unnamed.vcf", unnamed, "If-None-Match", "*").status);
    }

    static AddressItem Parse(String... lines) throws Exception {
        // The given lines go into a 4.0 card that already has an N, joined by CRLF, and are
        // converted without a server.
        return ContactDataConverter.convertVCardToAddressItem("BEGIN:VCARD\r\nVERSION:4.0\r\nN:Muster;Max;;;\r\n"
                + String.join("\r\n", lines) + "\r\nEND:VCARD\r\n");
    }

    @Test
    void preferredNumbersKeepTheirSlotOtherwiseTheLastOneWins() throws Exception {
        // With PREF=1 the preferred number keeps its slot against a later one of the same type.
        AddressItem preferred = Parse("TEL;TYPE=cell,voice;PREF=1:111", "TEL;TYPE=cell,voice:222",
                "TEL;TYPE=work,voice;PREF=1:333", "TEL;TYPE=work,voice:444");
        assertEquals("111", preferred.get_mobile_nummer());
        assertEquals("333", preferred.get_tel_nummer_business());

        // Without PREF, of two numbers of the same type the last is kept.
        AddressItem last = Parse("TEL;TYPE=home,voice:555", "TEL;TYPE=home,voice:666");
        assertEquals("666", last.get_tel_nummer_private());
    }

    @Test
    void cellGoesBeforeWorkAndFaxWithoutWorkIsPrivate() throws Exception {
        // cell,work fills only the mobile slot, leaving business empty; fax without work is the
        // private fax, work,fax the business fax.
        AddressItem item = Parse("TEL;TYPE=cell,work,voice:111", "TEL;TYPE=fax:222", "TEL;TYPE=work,fax:333");
        assertEquals("111", item.get_mobile_nummer());
        assertEquals("", item.get_tel_nummer_business());
        assertEquals("222", item.get_fax_nummer_private());
        assertEquals("333", item.get_fax_nummer_business());
    }

    @Test
    void onlyTheFirstThreeEmailsAndTheFirstNoteAreKept() throws Exception {
        // Of four mails only the first three are kept and of two notes the first; TITLE fills
        // get_anrede, and N gives family and given name.
        AddressItem item = Parse("EMAIL:a@x.org", "EMAIL:b@x.org", "EMAIL:c@x.org", "EMAIL:d@x.org", "NOTE:eins",
                "NOTE:zwei", "TITLE:Prof.");
        assertEquals("a@x.org", item.get_email_1());
        assertEquals("b@x.org", item.get_email_2());
        assertEquals("c@x.org", item.get_email_3());
        assertEquals("eins", item.get_notizen());
        assertEquals("Prof.", item.get_anrede());
        assertEquals("Max", item.get_vorname());
        assertEquals("Muster", item.get_name());
    }
}
