// Stand-in for the platform's object interface (not the platform's code): an object has a class,
// a UID and numbered fields.
package persistent;

import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.network.helper.DataInfo;

import java.util.List;

public interface IObjectInfo {
    ZenlatroUID GetZenlatroUID();

    /** The exact class. */
    boolean IsClass(Class<?> klasse);

    /** The class or a subclass. */
    boolean IsInstanceOf(Class<?> klasse);

    boolean SetDaten(int field, Object value);

    String GetDatenText(int field);

    int GetDatenInt(int field);

    boolean GetDatenBool(int field);

    boolean GetDatenBool(int field, DataInfo argument);

    MyCalendar GetDatenDate(int field);

    IObjectInfo GetDatenObject(int field);

    ZenlatroUID GetDatenZenlatroUID(int field);

    List<IObjectInfo> GetObjectInfoList(int field);

    DataInfo GetDataInfo(int field);
}
