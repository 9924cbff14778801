// Stand-in for the platform server's client manager (not the platform's code): users,
// appointments, tasks and contacts in memory, with queries, transactions and change callbacks.
// One lock guards it all; a transaction holds the lock from StartTransaction to its end.
package de.zenlatro.jpa.network;

import de.zenlatro.core.helper.ZenlatroLockException;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.helper.IQueryInfo;
import de.zenlatro.jpa.network.helper.DataInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import persistent.IObjectInfo;
import persistent.QPtAufgabe;
import persistent.QPtBearbeiter;
import persistent.QPtObject;
import persistent.QPtPerson;
import persistent.QPtTermin;

public class ClientManager {
    final ReentrantLock m_lock = new ReentrantLock();

    private final List<ObjectInfo> m_objects = new ArrayList<>();
    private long m_last_uid = 0;
    private long m_last_change = 0;

    /** Undo steps of the running transaction, newest last; null outside a transaction. */
    private List<Runnable> m_undo = null;
    private final Set<Class<?>> m_changed_classes = new HashSet<>();

    private final Map<ICallbackListener, Class<?>[]> m_class_listeners = new ConcurrentHashMap<>();
    private final List<IMessageListener> m_message_listeners = new CopyOnWriteArrayList<>();

    /** Users numbered from 1: user.N.name, .caldav.password, .sync.range.months, .calendar.color. */
    void LoadUsers(Properties settings) {
        for (int n = 1; settings.getProperty("user." + n + ".name") != null; n++) {
            String prefix = "user." + n + ".";
            IObjectInfo user = Create(QPtBearbeiter.class);
            user.SetDaten(1912, settings.getProperty(prefix + "name").trim());
            user.SetDaten(16261, settings.getProperty(prefix + "caldav.password", "").trim());
            user.SetDaten(16262, Integer.parseInt(settings.getProperty(prefix + "sync.range.months", "-1").trim()));
            String color = settings.getProperty(prefix + "calendar.color", "").trim();
            if (!color.isEmpty()) {
                user.SetDaten(15996, String.valueOf(Color.decode(color).getRGB()));
            }
        }
    }

    private IObjectInfo Create(Class<? extends QPtObject> klasse) {
        m_lock.lock();
        try {
            ObjectInfo object = new ObjectInfo(this, klasse, new ZenlatroUID(++m_last_uid));
            m_objects.add(object);
            if (m_undo != null) {
                m_undo.add(() -> m_objects.remove(object));
                m_changed_classes.add(klasse);
            }
            object.Write(1902, NextChangeDate());
            return object;
        } finally {
            m_lock.unlock();
        }
    }

    /** Now, but always later than any date given before. */
    java.util.Date NextChangeDate() {
        m_last_change = Math.max(System.currentTimeMillis(), m_last_change + 1);
        return new java.util.Date(m_last_change);
    }

    /** Stores a field, keeping what it held for a rollback. Called with the lock held. */
    void Journal(ObjectInfo object, Map<Integer, Object> fields, int field) {
        if (m_undo != null) {
            boolean had = fields.containsKey(field);
            Object old = fields.get(field);
            m_undo.add(() -> {
                if (had) {
                    fields.put(field, old);
                } else {
                    fields.remove(field);
                }
            });
            m_changed_classes.add(object.GetKlasse());
        }
    }

    public IObjectInfo CreateTermin() {
        return Create(QPtTermin.class);
    }

    public IObjectInfo CreateAufabe() {
        return Create(QPtAufgabe.class);
    }

    public IObjectInfo CreatePerson() {
        return Create(QPtPerson.class);
    }

    /** Marks the object deleted; it stays and is found by queries that ask for deleted objects. */
    public void DoDelete(IObjectInfo object) {
        ((ObjectInfo) object).SetDeleted();
    }

    public List<IObjectInfo> GetAlleBearbeiter() {
        List<IObjectInfo> users = new ArrayList<>();
        m_lock.lock();
        try {
            for (ObjectInfo object : m_objects) {
                if (object.IsClass(QPtBearbeiter.class) && !object.IsDeleted()) {
                    users.add(object);
                }
            }
        } finally {
            m_lock.unlock();
        }
        return users;
    }

    public IObjectInfo GetObjectInfoFromZenlatroUID(ZenlatroUID uid) {
        m_lock.lock();
        try {
            for (ObjectInfo object : m_objects) {
                if (object.GetZenlatroUID().equals(uid)) {
                    return object;
                }
            }
            return null;
        } finally {
            m_lock.unlock();
        }
    }

    public List<IObjectInfo> GetQuery(IQueryInfo query) {
        m_lock.lock();
        try {
            return query.Select(new ArrayList<>(m_objects), object -> ((ObjectInfo) object).IsDeleted());
        } finally {
            m_lock.unlock();
        }
    }

    public void StartTransaction() {
        m_lock.lock();
        m_undo = new ArrayList<>();
        m_changed_classes.clear();
    }

    /** Keeps the changes, then tells the listeners of each class whose objects changed. */
    public void EndTransaction() throws ZenlatroLockException {
        Set<Class<?>> changed = new HashSet<>(m_changed_classes);
        Map<ICallbackListener, Class<?>[]> listeners = new HashMap<>(m_class_listeners);
        EndOfTransaction();
        for (Map.Entry<ICallbackListener, Class<?>[]> entry : listeners.entrySet()) {
            List<String> names = new ArrayList<>();
            for (Class<?> klasse : entry.getValue()) {
                if (changed.contains(klasse)) {
                    names.add(klasse.getSimpleName());
                }
            }
            if (!names.isEmpty()) {
                entry.getKey().OnClassStateChanged(names);
            }
        }
    }

    /** Drops the objects created in the transaction and restores the fields it changed. */
    public void RollbackTransaction() {
        if (m_lock.isHeldByCurrentThread() && m_undo != null) {
            for (int i = m_undo.size() - 1; i >= 0; i--) {
                m_undo.get(i).run();
            }
            EndOfTransaction();
        }
    }

    private void EndOfTransaction() {
        m_undo = null;
        m_changed_classes.clear();
        m_lock.unlock();
    }

    public void ConnectClassStateChanged(ICallbackListener listener, Class<?>[] classes) {
        m_class_listeners.put(listener, classes);
    }

    public void Disconnect(ICallbackListener listener) {
        m_class_listeners.remove(listener);
    }

    public void InstallMessageListener(IMessageListener listener) {
        m_message_listeners.add(listener);
    }

    /** Delivers a message as the platform does: the last installed listener answers it. */
    public DataInfo SendMessage(String message, DataInfo data) throws Exception {
        return m_message_listeners.get(m_message_listeners.size() - 1).GetMessage(message, data);
    }
}
