package de.zenlatro.caldav.database;

import de.zenlatro.caldav.jetty.content.JettyFormatHelper;
import de.zenlatro.core.helper.ListHelper;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.StringHelper;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.KalenderItem;
import de.zenlatro.jpa.importexport.TaskItem;
import de.zenlatro.jpa.network.Network;
import de.zenlatro.jpa.network.helper.DataInfo;

import java.awt.Color;
import java.util.Date;
import java.util.List;

import persistent.IObjectInfo;

/**
 * Static helpers for the CalDAV layer: building and parsing etags, looking up users by UID or
 * login name, and deciding whether an item is reported to the client as gone.
 */
public class CalCardInterfaceHelper
{
	public static final String SPACE_REPLACE_STRING = "%20";

	public static String		GetEtagFromObject(IObjectInfo object)
	{
		if (object != null)
		{
			// The etag is the UID plaintext and the time of field 1902 joined by "##". For
			// example, "abc" and 1000 give "abc##1000". GetZenlatroUIDFromEtag splits at the first
			// "##", so the UID plaintext must not contain "##".
			String eTag = String.format("%s##%s", object.GetZenlatroUID().GetPlaintextFromUID(), object.GetDatenDate(1902).GetTime());
			// Entity tags travel as quoted strings in HTTP, so the quotes are part of the returned
			// value.
			return "\"" + eTag + "\"";
		}
		// A null object gives an empty string, not a pair of quotes.
		return "";
	}

	public static String GetHrefFromTermin(IObjectInfo terminObject)
	{
		DataInfo d_info = terminObject.GetDataInfo(4810);
		KalenderItem kalender_item = d_info.GetKalenderItem();
		String href = kalender_item.GetExternId();
		return href;
	}

	public static String GetHrefFromAufgabe(IObjectInfo aufgabeObject)
	{
		DataInfo d_info = aufgabeObject.GetDataInfo(12410);
		TaskItem taskItem = d_info.GetTaskItem();
		String href = taskItem.GetExternId();
		return href;
	}

	public static ZenlatroUID GetZenlatroUIDFromEtag(String eTag)
	{
		if (eTag != null && !eTag.isEmpty())
		{
			// Only the text before the first "##" is used as the UID. A null or empty etag returns
			// null, unlike GetUserUIDFromName, which falls back to NullID. The quotes that
			// GetEtagFromObject writes are dropped first.
			eTag = eTag.replace("\"", "");
			int raute_pos = eTag.indexOf("##");
			String uid_part = StringHelper.SubString(eTag, 0, raute_pos);
			return ZenlatroUID.GetUIDFromPlaintext(uid_part);
		}
		return null;
	}

	@Deprecated
	private static Date getEarliestLastModifiedDate(Date last_modified_date_One, Date last_modified_date_Two)
	{
		Date last_modified_date;
		if (last_modified_date_One != null && last_modified_date_Two != null)
		{
			if (last_modified_date_One.compareTo(last_modified_date_Two) > 0)
				last_modified_date = last_modified_date_Two;
			else
				last_modified_date = last_modified_date_One;
		}
		else if (last_modified_date_One != null)
			last_modified_date = last_modified_date_One;
		else if (last_modified_date_Two != null)
			last_modified_date = last_modified_date_Two;
		else
			last_modified_date = null;
		return last_modified_date;
	}

	/**
	 * 
	 * Gets the most recent of two last modified dates.
	 * 
	 * @param last_modified_date_One
	 * @param last_modified_date_Two
	 * @return the most recent last modified date, or the default ctag date if both are null
	 */
	public static Date getLatestLastModifiedDate(Date last_modified_date_One, Date last_modified_date_Two)
	{
		Date latest_modified_date;
		if (last_modified_date_One != null && last_modified_date_Two != null)
		{
			if (last_modified_date_One.after(last_modified_date_Two))
				latest_modified_date = last_modified_date_One;
			else
				latest_modified_date = last_modified_date_Two;

		}
		else if (last_modified_date_One != null)
			latest_modified_date = last_modified_date_One;
		else if (last_modified_date_Two != null)
			latest_modified_date = last_modified_date_Two;
		else
			latest_modified_date = getDefaultCTAG();
		return latest_modified_date;
	}

	private static Date getDefaultCTAG()
	{
		// This is the fallback when neither date is known, so getLatestLastModifiedDate never
		// returns null.
		return new MyCalendar(1970, 1, 1, 1, 1, 1).GetDate();
	}

	/**
	 * 
	 * @param colorHexStr
	 *            example "#1a2b3c"
	 */
	public static Color hex2Rgb(String colorHexStr)
	{
		// Malformed text makes Color.decode throw NumberFormatException.
		return Color.decode(colorHexStr);
	}

	public static IObjectInfo GetUserFromZenlatroUID(ZenlatroUID loginbearbeiterUID)
	{
		// This scans all users on every call and returns the first UID match, or null if none
		// matches.
		List<IObjectInfo> all_bearbeiters = Network.GetClientManager().GetAlleBearbeiter();
		for (IObjectInfo bearbeiter : all_bearbeiters)
		{
			if (bearbeiter.GetZenlatroUID().equals(loginbearbeiterUID))
			{
				return bearbeiter;
			}
		}
		return null;
	}

	public static IObjectInfo GetUserFromName(String userName)
	{
		List<IObjectInfo> all_bearbeiters = Network.GetClientManager().GetAlleBearbeiter();
		for (IObjectInfo bearbeiter : all_bearbeiters)
		{
			String bearbeiter_name = bearbeiter.GetDatenText(1912);
			String real_user_name = GetRealUserName(userName);
			// The name matches either as given or with "%20" turned into spaces, so "a%20b" finds
			// a stored "a b".
			if (bearbeiter_name.equals(userName) || bearbeiter_name.equals(real_user_name))
			{
				return bearbeiter;
			}
		}
		return null;
	}

	/**
	 * Returns the real user name of an name of loginname.
	 * 
	 * In the case of no %20 it returns the input string.
	 * @param userName 
	 * @return real user name, if there is a %20, then it will be replaced by a space. 
	 */
	public static String GetRealUserName(String userName)
	{
		// Only "%20" is decoded; other percent escapes stay as they are.
		return userName.replace(SPACE_REPLACE_STRING, " ");
	}

	/**
	 * Replaces the spaces by %20.
	 * 
	 * @param userName
	 */
	public static String GetLoginUsername(String userName)
	{
		// This is the reverse of GetRealUserName for spaces only: "a b" becomes "a%20b".
		return userName.replace(" ", SPACE_REPLACE_STRING);
	}

	public static ZenlatroUID GetUserUIDFromName(String userName)
	{
		IObjectInfo bearbeiter = GetUserFromName(userName);
		if (bearbeiter != null)
		{
			return bearbeiter.GetZenlatroUID();
		}
		// An unknown name gives NullID rather than null.
		return ZenlatroUID.NullID();
	}

	/**
	 * Returns true as soon as one check holds: the item is marked deleted, field 4818 is false for
	 * the login user, or field 4814 or 4817 is set.
	 */
	public static boolean ShouldTerminBeDeletedOnClient(IObjectInfo termin, KalenderItem kalender_item, ZenlatroUID login_user_uid)
	{
		if (kalender_item.is_Deleted())
			return true;
		// Here the login user is passed inside a list, while the task check and
		// isLogInUserOnlyParticipantOfEvent pass the UID itself.
		if (!termin.GetDatenBool(4818, new DataInfo(ListHelper.GetList(login_user_uid))))
			return true;
		if (termin.GetDatenBool(4814))
			return true;
		if (termin.GetDatenBool(4817))
			return true;
		return false;
	}

	/**
	 * Returns whether the log in user is the only participant of the event.
	 * 
	 * @param termin
	 * @param login_user_uid
	 */
	public static boolean isLogInUserOnlyParticipantOfEvent(IObjectInfo termin, ZenlatroUID login_user_uid)
	{
		return termin.GetDatenBool(4820, new DataInfo(login_user_uid));
	}

	/**
	 * This unwraps the CaldavTaskItem and applies the same rules as the TaskItem overload.
	 */
	public static boolean ShouldAufgabeBeDeletedOnClient(IObjectInfo aufgabe, CaldavTaskItem task_item, ZenlatroUID login_user_uid)
	{
		return ShouldAufgabeBeDeletedOnClient(aufgabe, task_item.getTaskItem(), login_user_uid);
	}

	public static boolean ShouldAufgabeBeDeletedOnClient(IObjectInfo aufgabe, TaskItem task_item, ZenlatroUID login_user_uid)
	{
		if (task_item.isDeleted())
			return true;
		if (!aufgabe.GetDatenBool(12420, new DataInfo(login_user_uid)))
			return true;
		if (aufgabe.GetDatenBool(12414))
			return true;
		if (aufgabe.GetDatenBool(12401))
			return true;
		return false;
	}

	public static String getDefaultCTAGDATE()
	{
		MyCalendar myCalendar = new MyCalendar(1970, 1, 1, 1, 0, 0);
		Date defaultCTAGDATE = myCalendar.GetDate();
		// The ctag string holds epoch milliseconds, so JettyFormatHelper.GetDateFromCTAG can parse
		// it back.
		return JettyFormatHelper.GetCTAGFromDate(defaultCTAGDATE);
	}

}
