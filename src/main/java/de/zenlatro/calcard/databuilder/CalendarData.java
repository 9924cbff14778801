package de.zenlatro.calcard.databuilder;

import de.zenlatro.caldav.constants.CalendarDataConverter;
import de.zenlatro.caldav.jetty.utility.CaldavEventUtility;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.jpa.importexport.CaldavKalenderItemHelper;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.KalenderItem;

import java.util.Date;

/**
 * Builds iCalendar data (VEVENT and VTODO) from calendar and task items.
 */

public class CalendarData
{
    private static final String COLON = ":";
    private CalendarDataConverter caldataConverter = null;
    private String newLine = null;

    public CalendarData()
    {
        caldataConverter = new CalendarDataConverter();
        // iCalendar content lines end in CRLF. Every property line built in this class ends with
        // this value.
        newLine = "\r\n";
    }

    /**
     * Creates an iCalendar VCALENDAR string containing one VEVENT built from
     * the properties of the given calendar item (start and end time, description,
     * location etc.).
     *
     * @param kalendarItem
     * @param participant if true, the summary is marked as participant of the event
     * @return String(iCalendar data)
     */
    public String constructEventFromKalenderItem(KalenderItem kalendarItem, boolean participant)
    {
        StringBuilder eventString = new StringBuilder();
        CaldavKalenderItemHelper caldavKalenderItemHelper = new CaldavKalenderItemHelper(kalendarItem);
        eventString.append("BEGIN:VCALENDAR").append(newLine);
        appendBasicEventProperties(caldavKalenderItemHelper, eventString);
        try
        {
            // If building the VEVENT throws, the error is printed and the result is still a
            // VCALENDAR with only the basic properties.
            StringBuffer eventBody = appendEventBody(caldavKalenderItemHelper, participant);
            eventString.append(eventBody);
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        eventString.append("END:VCALENDAR").append(newLine);
        return eventString.toString();
    }

    /**
     * Here adds the basic properties of Calendar data
     * such as
     *  VERSION:2.0\r\n
     *  PRODID:Zenlatro Kalender\r\n
     *  CALSCALE:GREGORIAN\r\n
     * 
     * @param caldavKalenderItemHelper
     * @param eventString
     */
    private void appendBasicEventProperties(CaldavKalenderItemHelper caldavKalenderItemHelper, StringBuilder eventString)
    {
        String cal_version = caldavKalenderItemHelper.getVERSION();
        // Missing or empty header values fall back to VERSION 2.0, a fixed PRODID and the
        // GREGORIAN scale, so each VCALENDAR always carries all three lines.
        if("".equals(cal_version) || cal_version==null)
           cal_version="2.0";
        eventString.append("VERSION").append(COLON);
        eventString.append(cal_version).append(newLine);

        String prod_id = caldavKalenderItemHelper.getPRODID();
        if(prod_id==null || "".equals(prod_id))
            prod_id="Zenlatro Kalender";
        eventString.append("PRODID").append(COLON);
        eventString.append(prod_id).append(newLine);

        String calScale = caldavKalenderItemHelper.getCALSCALE();
        if("".equals(calScale) || calScale==null)
            calScale="GREGORIAN";
        eventString.append("CALSCALE").append(COLON);
        eventString.append(calScale).append(newLine);
    }

    /**
     *  Builds the VEVENT component (BEGIN:VEVENT ... END:VEVENT) that is
     *  placed inside the VCALENDAR.
     *
     * @param caldavKalenderItemHelper
     * @param participant
     * @return iCalendar(VEVENT form)
     */
    private StringBuffer appendEventBody(CaldavKalenderItemHelper caldavKalenderItemHelper,boolean participant)
    {
        StringBuffer eventBody = new StringBuffer();
        eventBody.append("BEGIN:VEVENT").append(newLine);

        //Adding Event UID into the body (just after BEGIN:VEVENT)
        eventBody.append("UID").append(COLON);
        eventBody.append(caldavKalenderItemHelper.getUID()).append(newLine);

        //Adding Event Time(Start,End,duration) into the body
         try
        {
            // appendEventTime returns its buffer only on success. A failure there drops every time
            // property (DTSTART through LAST-MODIFIED), while UID, text fields and END:VEVENT are
            // still written.
            StringBuffer eventTime = appendEventTime(caldavKalenderItemHelper);
            eventBody.append(eventTime);
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }

        //Adding Event Description into the body
        String eventDescription = caldavKalenderItemHelper.getDESCRIPTION();
        if("".equals(eventDescription)==false)
        {
            eventBody.append("DESCRIPTION").append(COLON);
            eventBody.append(EncodeNewLine(eventDescription)).append(newLine);
        }

        //Adding Event Comment into the body
        String eventComment = caldavKalenderItemHelper.getCOMMENT();
        if("".equals(eventComment)==false)
        {
            eventBody.append("COMMENT").append(COLON);
            eventBody.append(EncodeNewLine(eventComment)).append(newLine);
        }

        //Adding Event Summary into the body
        String eventSummary = caldavKalenderItemHelper.getSUMMARY();
        if("".equals(eventSummary) == false)
        {

            eventBody.append("SUMMARY").append(COLON);
            eventBody.append(EncodeNewLine(eventSummary));
            if(participant)
            {
                 // The participant suffix is appended after encoding, so it is written unescaped.
                 eventBody.append(" (Teilnehmer d. Termins)");
            }
            eventBody.append(newLine);
        }

        //Adding Event Location into the body
        String eventLocation = caldavKalenderItemHelper.getLOCATION();
        if("".equals(eventLocation)==false)
        {
            eventBody.append("LOCATION").append(COLON);
            // Commas are escaped before the line breaks. "Room 1,\nFloor 2" becomes "Room
            // 1\,\nFloor 2" with a literal backslash-n. Only LOCATION is comma-escaped here.
            eventBody.append(EncodeNewLine(EncodeComma(eventLocation))).append(newLine);
        }

        //Closing the VEVENT
        eventBody.append("END:VEVENT").append(newLine);
        return eventBody;

    }

    /**
     * Replaces all forms of line breaks ("\r\n", "\r", "\n") by the
     * iCalendar escape sequence "\\n".
     *
     * @param eventString
     * @return encodedString
     */
    private String EncodeNewLine(String eventString)
    {
        // Replaces all forms of line breaks with the iCalendar escape "\\n", so a multi-line value
        // stays on one content line.
        String encodedString = eventString;

        // "\r\n" must be replaced before the single "\r" and "\n". Otherwise one Windows line
        // break becomes two escapes: "a\r\nb" turns into "a\\n\\nb" instead of "a\\nb".
        encodedString = encodedString.replace("\r\n", "<adx-linefeed>");
        encodedString = encodedString.replace("\r", "<adx-linefeed>");
        encodedString = encodedString.replace("\n", "<adx-linefeed>");

        // All three break forms first become one placeholder, so each original break yields
        // exactly one "\\n".
        encodedString = encodedString.replace("<adx-linefeed>", "\\n");
        return encodedString;
    }

    /**
     * Escapes commas for iCalendar text values, e.g. "Room 1, Floor 2" becomes "Room 1\, Floor 2".
     */
    private String EncodeComma(String eventString)
    {
        String encodedString = eventString;
        encodedString = encodedString.replace(",", "<adx-comma>");
        encodedString = encodedString.replace("<adx-comma>", "\\,");
        return encodedString;
    }


    /**
     * Builds the time related properties of the event: DTSTART, DTEND or
     * DURATION, DTSTAMP, CREATED and LAST-MODIFIED.
     * 
     * @param caldavKalenderItemHelper
     * @return iCalendar(VEVENT start, end, duration and timestamp values)
     */
    private StringBuffer appendEventTime(CaldavKalenderItemHelper caldavKalenderItemHelper) throws Exception
    {
        StringBuffer eventTime = new StringBuffer();

        /**These will be in long format
         * */
        String dtStartmsLongStr=""; String dtEndmsLongStr = "";
        dtStartmsLongStr = caldavKalenderItemHelper.getDTSTART();
        dtEndmsLongStr = caldavKalenderItemHelper.getDTEND();
        //Getting whether it is a Full day event
        boolean isFullDayEvent = CaldavEventUtility.isFullDayEvent(dtStartmsLongStr, dtEndmsLongStr);
        /*For Full Day Events*/
        if(isFullDayEvent) {
            /*iCalendar date strings without time (YYYYMMDD)*/
            String icalStartDayStr = "";
            String icalEndDayStr = "";

            // Full-day values are written as plain dates (YYYYMMDD) with VALUE=DATE, not as
            // date-times.
            icalStartDayStr = CalendarDataConverter.GetICalYYYYMMDDWithoutTime(dtStartmsLongStr);
            icalEndDayStr = CalendarDataConverter.GetICalYYYYMMDDWithoutTime(dtEndmsLongStr);

            // A full-day event gets DTSTART and DTEND only as a pair. If either date converts to
            // "NULLSTRING", neither line is written and the event has no start or end.
            if(!"NULLSTRING".equalsIgnoreCase(icalStartDayStr) && !"NULLSTRING".equalsIgnoreCase(icalEndDayStr)) {
                //Full Day Event DateTime start
                eventTime.append("DTSTART").append(";VALUE=DATE").append(COLON);
                eventTime.append(icalStartDayStr).append(newLine);

                 //Full Day Event DateTime end
                eventTime.append("DTEND").append(";VALUE=DATE").append(COLON);
                eventTime.append(icalEndDayStr).append(newLine);
            }
            
        }
        /*For Time based Events*/
        else
        {
            //DateTime start
            eventTime.append("DTSTART").append(COLON);
            String iCalendarDTStart = caldataConverter.ToiCalString("DTSTART", dtStartmsLongStr);
            eventTime.append(iCalendarDTStart).append(newLine);

            //DateTime end
            if("".equals(dtEndmsLongStr) == false)
            {
                // DTEND takes precedence. DURATION is considered only when the end value is empty.
                eventTime.append("DTEND").append(COLON);
                String iCalendarDTEnd  = caldataConverter.ToiCalString("DTEND", dtEndmsLongStr);
                eventTime.append(iCalendarDTEnd).append(newLine);
            }
            //Without an end time the duration is used instead
            else
            {
                //Duration-if any
                String duration = caldavKalenderItemHelper.getDURATION();
                if("".equals(duration) == false)
                {
                    eventTime.append("DURATION").append(COLON);
                    // The event DURATION is written as stored, without going through the
                    // converter, unlike the task DURATION below.
                    eventTime.append(duration).append(newLine);
                }
            }
        }

        //Adding DTSTAMP, defaults to the current time
        String dtStamp = caldavKalenderItemHelper.getDTSTAMP();
        String dtStampICal = "";
        // If no stamp is stored, the current time is used in the same millisecond-string form the
        // helper values have, e.g. "1277030136140".
        if(dtStamp!=null && !"".equalsIgnoreCase(dtStamp))
            dtStampICal = caldataConverter.ToiCalString("DTSTAMP", dtStamp);
        else
            dtStampICal = caldataConverter.ToiCalString("DTSTAMP", GetStringFormOfDateTimeInMilliSeconds(new Date()));

        eventTime.append("DTSTAMP").append(COLON);
        eventTime.append(dtStampICal).append(newLine);

        /**
         * CREATED value in milliseconds long format, defaults to the current time
         */
        String createdInMilliLongFormat = caldavKalenderItemHelper.getCREATED();
        String createdICalStr = "";
        // CREATED always appears in the event, falling back to the current time like DTSTAMP.
        if(createdInMilliLongFormat!=null && !"".equals(createdInMilliLongFormat))
            createdICalStr  = caldataConverter.ToiCalString("CREATED", createdInMilliLongFormat);
        else
            createdICalStr = caldataConverter.ToiCalString("CREATED", GetStringFormOfDateTimeInMilliSeconds(new Date()));

        //DateTime create
        eventTime.append("CREATED").append(COLON);
        eventTime.append(createdICalStr).append(newLine);

         /**
         * LAST-MODIFIED value in milliseconds long format, only written if set
         */
        String lmdInMilliSecAsLongStr = caldavKalenderItemHelper.getLAST_MODIFIED();
        String lastModifiedICalStr = "";
        // LAST-MODIFIED has no fallback and is omitted when empty.
        if(lmdInMilliSecAsLongStr != null && !"".equals(lmdInMilliSecAsLongStr))
        {
             lastModifiedICalStr = caldataConverter.ToiCalString("LAST-MODIFIED", lmdInMilliSecAsLongStr);
             eventTime.append("LAST-MODIFIED").append(COLON);
            eventTime.append(lastModifiedICalStr).append(newLine);
        }
        return eventTime;
    }

    /**
     * Creates a VCALENDAR string with one VTODO built from the given task. If building the VTODO
     * throws, the error is printed and the wrapper is still returned with only VERSION, PRODID and
     * CALSCALE.
     */
    public String constructVTODO(CaldavTaskItem caldavTaskItem)
    {
        StringBuilder todoString = new StringBuilder();
        todoString.append("BEGIN:VCALENDAR").append(newLine);
        appendBasicTaskProperties(caldavTaskItem, todoString);
        try
        {
            StringBuffer taskBody = appendTaskBody(caldavTaskItem);
            todoString.append(taskBody);
        }
        catch (Exception e)
        {
           e.printStackTrace();
        }
        todoString.append("END:VCALENDAR").append(newLine);
        return todoString.toString();
    }

    /**
     * Builds the VTODO component. UID comes first, then SUMMARY, the time properties, DESCRIPTION,
     * COMMENT and LOCATION. Empty text values are skipped.
     */
    private StringBuffer appendTaskBody(CaldavTaskItem caldavTaskItem)
    {
        StringBuffer taskBody = new StringBuffer();
        taskBody.append("BEGIN:VTODO").append(newLine);

        //Adding Task UID into the body (just after BEGIN:VTODO)
        taskBody.append("UID").append(COLON);
        taskBody.append(caldavTaskItem.getCaldavUID()).append(newLine);

        String taskSummary = caldavTaskItem.getSUMMARY();
        // As with the event fields, line breaks are escaped; commas are not.
        if("".equals(taskSummary)==false)
        {
            taskBody.append("SUMMARY").append(COLON);
            taskBody.append(EncodeNewLine(taskSummary)).append(newLine);
        }

        //Adding Task Time(Start,Due,duration) into the body
         try
        {
            // A failure in appendTaskTime drops all task time properties, and the remaining fields
            // are still written.
            StringBuffer taskTime = appendTaskTime(caldavTaskItem);
            taskBody.append(taskTime);
        }
        catch (Exception ex)
        {
           ex.printStackTrace();
        }

        //Adding Task Description into the body
        String taskDescription = caldavTaskItem.getDESCRIPTION();
        if("".equals(taskDescription)==false)
        {
            taskBody.append("DESCRIPTION").append(COLON);
            taskBody.append(EncodeNewLine(taskDescription)).append(newLine);
        }

        //Adding Task Comment into the body
        String taskComment = caldavTaskItem.getCOMMENT();
        if("".equals(taskComment)==false)
        {
            taskBody.append("COMMENT").append(COLON);
            taskBody.append(EncodeNewLine(taskComment)).append(newLine);
        }

        //Adding Task Location into the body
        String taskLocation = caldavTaskItem.getLOCATION();
        if("".equals(taskLocation)==false)
        {
            taskBody.append("LOCATION").append(COLON);
            taskBody.append(EncodeNewLine(taskLocation)).append(newLine);
        }

        //Closing the VTODO
        taskBody.append("END:VTODO").append(newLine);
        return taskBody;

    }

    /**
     * Builds DTSTART, DUE or DURATION, CREATED, DTSTAMP, LAST-MODIFIED and COMPLETED of the task.
     * Every value except DTSTAMP is written only when set.
     */
    private StringBuffer appendTaskTime(CaldavTaskItem caldavTaskItem) throws Exception
    {
        StringBuffer taskTime = new StringBuffer();

        String dtStart = caldavTaskItem.getDTSTART();
        if(!"".equals(dtStart))
        {
            taskTime.append("DTSTART").append(COLON);
            String iDTStart = caldataConverter.ToiCalString("DTSTART", dtStart);
            taskTime.append(iDTStart).append(newLine);
        }

        String due = caldavTaskItem.getDUE();
        //DUE

        if(due != null && !"".equals(due))
        {
            // A stored due date takes precedence. DURATION is written only when DUE is empty.
            taskTime.append("DUE").append(COLON);
            String iDue = caldataConverter.ToiCalString("DUE", due);
            taskTime.append(iDue).append(newLine);
        }
        else
        {
            //Without a due date the duration is used instead
            String duration = caldavTaskItem.getDURATION();
            if("".equals(duration)==false)
            {
               taskTime.append("DURATION").append(COLON);
                String iDuration = caldataConverter.ToiCalString("DURATION", duration);
                taskTime.append(iDuration).append(newLine);
            }
        }
        //Without DUE or DURATION the start date is also written as DUE
        if("".equals(dtStart) == false && (due == null || "".equals(due)) && "".equals(caldavTaskItem.getDURATION()))
        {
            taskTime.append("DUE").append(COLON);
            String iDue = caldataConverter.ToiCalString("DUE", dtStart);
            taskTime.append(iDue).append(newLine);
        }

        //DateTime create
        String created = caldavTaskItem.getCREATED();
        // Unlike the event, a task without a CREATED value gets no CREATED line.
        if(created != null && !"".equals(created))
        {
            taskTime.append("CREATED").append(COLON);
            String iCreated = caldataConverter.ToiCalString("CREATED", created);
            taskTime.append(iCreated).append(newLine);
        }

        //DateTimeStamp
        String dtStamp = caldavTaskItem.getDTSTAMP();
        String iDTStamp = "";
        if(dtStamp != null && !"".equals(dtStamp))
            iDTStamp = caldataConverter.ToiCalString("DTSTAMP", dtStamp);
        else
            iDTStamp = caldataConverter.ToiCalString("DTSTAMP", GetStringFormOfDateTimeInMilliSeconds(new Date()));

        // DTSTAMP is always written, falling back to the current date when none is stored.
        taskTime.append("DTSTAMP").append(COLON);
        taskTime.append(iDTStamp).append(newLine);

         //Last Modified, only written if set

        String lastModified = caldavTaskItem.getLAST_MODIFIED();
        if(lastModified != null && !"".equals(lastModified))
        {
             String iLastModified = caldataConverter.ToiCalString("LAST-MODIFIED", lastModified);
             taskTime.append("LAST-MODIFIED").append(COLON);
            taskTime.append(iLastModified).append(newLine);
        }

        /**
         * COMPLETED time of the task, only written if set
         */
        String completed = caldavTaskItem.getCOMPLETED();
        if(completed != null && !"".equals(completed))
        {
            System.out.println("Task is completed"+completed);
            String iCompleted = caldataConverter.ToiCalString("COMPLETED", completed);
            taskTime.append("COMPLETED").append(COLON);
            taskTime.append(iCompleted).append(newLine);
        }
        return taskTime;

    }

    /**
     * Writes the VERSION, PRODID and CALSCALE header of the task calendar, with the same fallback
     * rules as for events.
     */
    private void appendBasicTaskProperties(CaldavTaskItem caldavTaskItem, StringBuilder todoString)
    {
        String cal_version = caldavTaskItem.getVERSION();
        if("".equals(cal_version) || cal_version==null)
            cal_version="2.0";
        todoString.append("VERSION").append(COLON);
        todoString.append(cal_version).append(newLine);

        String prod_id = caldavTaskItem.getPRODID();
        if(prod_id==null || "".equals(prod_id))
            prod_id="Zenlatro Calendar";
        todoString.append("PRODID").append(COLON);
        todoString.append(prod_id).append(newLine);

        String calScale = caldavTaskItem.getCALSCALE();
        if("".equals(calScale) || calScale==null)
            calScale="GREGORIAN";
        todoString.append("CALSCALE").append(COLON);
        todoString.append(calScale).append(newLine);
    }

    /**
     * Converts the given date into its time in milliseconds as a string
     *
     * example eg:1277030136140
     *
     * @param date(Date)
     * @return long time value(String)
     */
    public String GetStringFormOfDateTimeInMilliSeconds(Date date)
    {
       // The time is in milliseconds since the epoch, which is the form ToiCalString receives for
       // the stored event times.
       long timeInMilliSec = date.getTime();
        return StringHelper.Long(timeInMilliSec);
    }

}
