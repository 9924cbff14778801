// Stand-in for the platform's object IDs (not the platform's code): a number whose plaintext is
// its decimal text.
package de.zenlatro.core.network.helper;

public class ZenlatroUID {
    private final long m_id;

    public ZenlatroUID(long id) {
        m_id = id;
    }

    public static ZenlatroUID NullID() {
        return new ZenlatroUID(0);
    }

    /** Text that is no number gives NullID. */
    public static ZenlatroUID GetUIDFromPlaintext(String plaintext) {
        try {
            return new ZenlatroUID(Long.parseLong(plaintext.trim()));
        } catch (RuntimeException e) {
            return NullID();
        }
    }

    public String GetPlaintextFromUID() {
        return Long.toString(m_id);
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ZenlatroUID && ((ZenlatroUID) other).m_id == m_id;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_id);
    }

    @Override
    public String toString() {
        return GetPlaintextFromUID();
    }
}
