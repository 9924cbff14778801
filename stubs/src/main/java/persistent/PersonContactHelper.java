// Stand-in for the platform's contact writer (not the platform's code): stores the address item in
// the person.
package persistent;

import de.zenlatro.jpa.importexport.AddressItem;

public class PersonContactHelper {
    public static void WritePersonData(IObjectInfo person, AddressItem address_item) {
        person.SetDaten(1186, address_item);
    }
}
