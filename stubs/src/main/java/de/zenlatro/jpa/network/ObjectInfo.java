// Stand-in for the platform's objects (not the platform's code): numbered fields of one object,
// some of them derived from others as the callers in src/main read them.
package de.zenlatro.jpa.network;

import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.importexport.AddressItem;
import de.zenlatro.jpa.importexport.KalenderItem;
import de.zenlatro.jpa.importexport.TaskItem;
import de.zenlatro.jpa.network.helper.DataInfo;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import persistent.IObjectInfo;
import persistent.QPtObject;

class ObjectInfo implements IObjectInfo {
    /** The deleted mark, kept among the fields so that a rollback restores it. */
    private static final int DELETED = -1;

    private final ClientManager m_manager;
    private final Class<? extends QPtObject> m_class;
    private final ZenlatroUID m_uid;
    private final Map<Integer, Object> m_fields = new HashMap<>();

    ObjectInfo(ClientManager manager, Class<? extends QPtObject> klasse, ZenlatroUID uid) {
        m_manager = manager;
        m_class = klasse;
        m_uid = uid;
    }

    Class<? extends QPtObject> GetKlasse() {
        return m_class;
    }

    private <T> T Locked(Supplier<T> reader) {
        m_manager.m_lock.lock();
        try {
            return reader.get();
        } finally {
            m_manager.m_lock.unlock();
        }
    }

    /** Stores a field and stamps the change date 1902. Called with the lock held. */
    void Write(int field, Object value) {
        m_manager.Journal(this, m_fields, field);
        m_fields.put(field, value);
        if (field != 1902) {
            Write(1902, m_manager.NextChangeDate());
        }
    }

    void SetDeleted() {
        Locked(() -> {
            Write(DELETED, true);
            return null;
        });
    }

    boolean IsDeleted() {
        return Boolean.TRUE.equals(Locked(() -> m_fields.get(DELETED)));
    }

    @Override
    public ZenlatroUID GetZenlatroUID() {
        return m_uid;
    }

    @Override
    public boolean IsClass(Class<?> klasse) {
        return m_class == klasse;
    }

    @Override
    public boolean IsInstanceOf(Class<?> klasse) {
        return klasse.isAssignableFrom(m_class);
    }

    @Override
    public boolean SetDaten(int field, Object value) {
        return Locked(() -> {
            Write(field, value);
            return true;
        });
    }

    /** A field as stored, or as derived from the fields it stands for. */
    private Object Get(int field) {
        return Locked(() -> {
            switch (field) {
                case 4812:
                    return GetDatenInt(4108) == 2;
                case 12412:
                    return GetDatenInt(13511) == 2;
                case 4816:
                case 12416:
                    return IsDeleted();
                case 5205:
                    return m_fields.get(3904);
                case 12408:
                    return m_fields.get(13500);
                case 5204:
                    return m_manager.GetObjectInfoFromZenlatroUID((ZenlatroUID) m_fields.get(3904));
                case 12400:
                    return m_manager.GetObjectInfoFromZenlatroUID((ZenlatroUID) m_fields.get(13500));
                case 16260:
                    Object rgb = m_fields.get(15996);
                    return rgb == null ? "" : String.format("#%06X", Integer.parseInt(rgb.toString()) & 0xFFFFFF);
                case 5200:
                    KalenderItem kalender_item = (KalenderItem) m_fields.get(4810);
                    return kalender_item == null ? null : kalender_item.GetBegin();
                case 12405:
                    TaskItem task_item = (TaskItem) m_fields.get(12410);
                    if (task_item == null) {
                        return null;
                    }
                    String planned = task_item.GetPropertyString("DTSTART");
                    planned = planned.isEmpty() ? task_item.GetPropertyString("DUE") : planned;
                    return planned.isEmpty() ? null : new Date(Long.parseLong(planned));
                default:
                    return m_fields.get(field);
            }
        });
    }

    @Override
    public String GetDatenText(int field) {
        Object value = Get(field);
        return value == null ? "" : value.toString();
    }

    @Override
    public int GetDatenInt(int field) {
        Object value = Get(field);
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return value == null || value.toString().trim().isEmpty() ? 0 : Integer.parseInt(value.toString().trim());
    }

    @Override
    public boolean GetDatenBool(int field) {
        return Boolean.TRUE.equals(Get(field));
    }

    /**
     * 4818: its user or a participant is in the list; 4820: the UID is a participant and not its
     * user; 4821: the UID is its user; 12420: the UID is its main user.
     */
    @Override
    public boolean GetDatenBool(int field, DataInfo argument) {
        Object value = argument.GetValue();
        ZenlatroUID user = GetDatenZenlatroUID(IsInstanceOf(persistent.QPtAufgabe.class) ? 12408 : 5205);
        switch (field) {
            case 4818:
                List<?> uids = (List<?>) value;
                if (uids.contains(user)) {
                    return true;
                }
                for (IObjectInfo participant : GetObjectInfoList(4808)) {
                    if (uids.contains(participant.GetZenlatroUID())) {
                        return true;
                    }
                }
                return false;
            case 4820:
                if (value.equals(user)) {
                    return false;
                }
                for (IObjectInfo participant : GetObjectInfoList(4808)) {
                    if (participant.GetZenlatroUID().equals(value)) {
                        return true;
                    }
                }
                return false;
            case 4821:
            case 12420:
                return value.equals(user);
            default:
                return GetDatenBool(field);
        }
    }

    @Override
    public MyCalendar GetDatenDate(int field) {
        Object value = Get(field);
        if (value instanceof Date) {
            return new MyCalendar(((Date) value).getTime());
        }
        return value instanceof MyCalendar ? (MyCalendar) value : MyCalendar.Beginn();
    }

    @Override
    public IObjectInfo GetDatenObject(int field) {
        Object value = Get(field);
        return value instanceof IObjectInfo ? (IObjectInfo) value : null;
    }

    @Override
    public ZenlatroUID GetDatenZenlatroUID(int field) {
        Object value = Get(field);
        return value instanceof ZenlatroUID ? (ZenlatroUID) value : null;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<IObjectInfo> GetObjectInfoList(int field) {
        Object value = Get(field);
        return value instanceof List ? (List<IObjectInfo>) value : Collections.emptyList();
    }

    /**
     * 4810: the appointment's KalenderItem, 12410: the task's TaskItem, 1186: the contact's
     * AddressItem, each with the object's external ID 1229 and deleted mark.
     */
    @Override
    public DataInfo GetDataInfo(int field) {
        return Locked(() -> {
            Object value = m_fields.get(field);
            String extern_id = GetDatenText(1229);
            switch (field) {
                case 4810:
                    KalenderItem kalender_item = value == null ? new KalenderItem() : (KalenderItem) value;
                    kalender_item.SetExternId(extern_id);
                    kalender_item.SetDeleted(IsDeleted());
                    return new DataInfo(kalender_item);
                case 12410:
                    TaskItem task_item = value == null ? new TaskItem() : (TaskItem) value;
                    task_item.SetExternId(extern_id);
                    task_item.SetDeleted(IsDeleted());
                    return new DataInfo(task_item);
                case 1186:
                    AddressItem address_item = value == null ? new AddressItem() : (AddressItem) value;
                    address_item.SetExternId(extern_id);
                    return new DataInfo(address_item);
                default:
                    return new DataInfo(value);
            }
        });
    }
}
