// Stand-in for the platform's core helpers (not the platform's code): a point in time in milliseconds,
// with calendar arithmetic in the server's time zone.
package de.zenlatro.core.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class MyCalendar {
    /** 1900-01-01T00:00:00Z, the date that means "no date". */
    private static final long BEGINN_MS = -2208988800000L;

    private final long m_time;

    public MyCalendar(long time_ms) {
        m_time = time_ms;
    }

    /** month runs from 1 to 12. */
    public MyCalendar(int year, int month, int day, int hour, int minute, int second) {
        Calendar cal = Calendar.getInstance();
        cal.clear();
        cal.set(year, month - 1, day, hour, minute, second);
        m_time = cal.getTimeInMillis();
    }

    public static MyCalendar currentDate() {
        return new MyCalendar(System.currentTimeMillis());
    }

    public static MyCalendar Beginn() {
        return new MyCalendar(BEGINN_MS);
    }

    private MyCalendar Add(int field, int amount) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(m_time);
        cal.add(field, amount);
        return new MyCalendar(cal.getTimeInMillis());
    }

    public MyCalendar SubtractMonths(int months) {
        return Add(Calendar.MONTH, -months);
    }

    public MyCalendar AddYears(int years) {
        return Add(Calendar.YEAR, years);
    }

    public Date GetDate() {
        return new Date(m_time);
    }

    public long GetTime() {
        return m_time;
    }

    public boolean IsGleich(MyCalendar other) {
        return other != null && m_time == other.m_time;
    }

    public boolean After(MyCalendar other) {
        return m_time > other.m_time;
    }

    public String GetDatumKurz() {
        return new SimpleDateFormat("dd.MM.yyyy").format(GetDate());
    }
}
