// Stand-in for the platform's postal address (not the platform's code).
package de.zenlatro.jpa.importexport;

public class ZenlatroAddress {
    private String m_street_and_house_number = "";
    private String m_city = "";
    private String m_pin_code = "";
    private String m_country = "";

    public void setStreetAndHouseNumber(String street_and_house_number) {
        m_street_and_house_number = street_and_house_number;
    }

    public void setCity(String city) {
        m_city = city;
    }

    public void setPinCode(String pin_code) {
        m_pin_code = pin_code;
    }

    public void setCountry(String country) {
        m_country = country;
    }
}
