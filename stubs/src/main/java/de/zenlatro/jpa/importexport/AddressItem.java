// Stand-in for the platform's contact item (not the platform's code): the fields that VCardParser
// sets, with getters, and one external ID.
package de.zenlatro.jpa.importexport;

public class AddressItem extends ImportItem {
    private String m_VCard = "";
    private String m_anrede = "";
    private String m_vorname = "";
    private String m_name = "";
    private String m_mobile_nummer = "";
    private String m_tel_nummer_business = "";
    private String m_tel_nummer_private = "";
    private String m_fax_nummer_business = "";
    private String m_fax_nummer_private = "";
    private String m_email_1 = "";
    private String m_email_2 = "";
    private String m_email_3 = "";
    private String m_notizen = "";

    public void set_VCard(String value) {
        m_VCard = value == null ? "" : value;
    }

    public String get_VCard() {
        return m_VCard;
    }

    public void set_anrede(String value) {
        m_anrede = value == null ? "" : value;
    }

    public String get_anrede() {
        return m_anrede;
    }

    public void set_vorname(String value) {
        m_vorname = value == null ? "" : value;
    }

    public String get_vorname() {
        return m_vorname;
    }

    public void set_name(String value) {
        m_name = value == null ? "" : value;
    }

    public String get_name() {
        return m_name;
    }

    public void set_mobile_nummer(String value) {
        m_mobile_nummer = value == null ? "" : value;
    }

    public String get_mobile_nummer() {
        return m_mobile_nummer;
    }

    public void set_tel_nummer_business(String value) {
        m_tel_nummer_business = value == null ? "" : value;
    }

    public String get_tel_nummer_business() {
        return m_tel_nummer_business;
    }

    public void set_tel_nummer_private(String value) {
        m_tel_nummer_private = value == null ? "" : value;
    }

    public String get_tel_nummer_private() {
        return m_tel_nummer_private;
    }

    public void set_fax_nummer_business(String value) {
        m_fax_nummer_business = value == null ? "" : value;
    }

    public String get_fax_nummer_business() {
        return m_fax_nummer_business;
    }

    public void set_fax_nummer_private(String value) {
        m_fax_nummer_private = value == null ? "" : value;
    }

    public String get_fax_nummer_private() {
        return m_fax_nummer_private;
    }

    public void set_email_1(String value) {
        m_email_1 = value == null ? "" : value;
    }

    public String get_email_1() {
        return m_email_1;
    }

    public void set_email_2(String value) {
        m_email_2 = value == null ? "" : value;
    }

    public String get_email_2() {
        return m_email_2;
    }

    public void set_email_3(String value) {
        m_email_3 = value == null ? "" : value;
    }

    public String get_email_3() {
        return m_email_3;
    }

    public void set_notizen(String value) {
        m_notizen = value == null ? "" : value;
    }

    public String get_notizen() {
        return m_notizen;
    }

    public String get_extern_id() {
        return GetExternId();
    }
}
