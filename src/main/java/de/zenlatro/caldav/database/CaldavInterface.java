package de.zenlatro.caldav.database;

import de.zenlatro.caldav.database.param.CalCardReturnParam;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.caldav.jetty.utility.JettyCaldavUser;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.importexport.AddressItem;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.KalenderItem;

import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;

import persistent.IObjectInfo;

public interface CaldavInterface
{
	public Collection<JettyCaldavUser> GetActiveCaldavUsers();

	public String getBearbeiterCalendarsLatestCTAG(ZenlatroUID bearbeiterUID);

	public List<String> getETagsOfBearbeitersCalendar(ZenlatroUID bearbeiterUID);
	
	public String getCalendarDisplayName(final String loginUserName);
	
	public String getCalendarDescription();
	
	public String getCalendarColor(ZenlatroUID bearbeiterUID);
	
	public int getCalendarOrder(ZenlatroUID bearbeiterUID);
	
	/**
	 * Unlike getCalendarOrder, this takes no user UID.
	 */
	public int setCalendarOrder(int order);
	
	public boolean setUsersCalendarColor(ZenlatroUID bearbeiterUID, String colorHex);
	
	/**
	 * The returned CalCardReturnParam carries the status code, the etag and the href of the stored
	 * item.
	 */
	public CalCardReturnParam createOrUpdateTermin(final KalenderItem kalenderItem);

	/**
	 * Creates and updates a AufgabeItem.
	 * 
	 * @param caldavItem 
	 */
	public CalCardReturnParam createOrUpdateAufgabe(final CaldavTaskItem caldavItem);

	/**
	 * Deletion is addressed by user and href, not by etag.
	 */
	public CalCardReturnParam deleteUsersItem(ZenlatroUID bearbeiterUID, final String itemHref);
	
	/**
	 * Gets all Event/Termin objects of a Bearbeiter.
	 * 
	 * @param bearbeiterUID
	 */
	public List<IObjectInfo> GetBearbeitersAllEvents(ZenlatroUID bearbeiterUID);

	/**
	 * Receives the Caldav Events of a Bearbeiter by their start date.
	 * 
	 * @param bearbeiterUID
	 * @param startDate
	 */
	public List<IObjectInfo> GetBearbeitersEventListByStartTimeRange(ZenlatroUID bearbeiterUID, final Date startDate);

	/**
	 * Get all Caldav Events of a Bearbeiter in the time range.
	 * 
	 * @param bearbeiterUID
	 * @param startDate
	 * @param endDate
	 */
	public List<IObjectInfo> GetBearbeitersEventListByTimeRange(ZenlatroUID bearbeiterUID, final Date startDate, final Date endDate);

	/**
	 * Gets all new events since the last time the events have been delivered.
	 * 
	 * @param bearbeiterUID
	 * @param lastSyncTimeDate
	 * @return new events since the last sync
	 */
	public List<IObjectInfo> GetBearbeiterEventListSinceLastSync(ZenlatroUID bearbeiterUID, final Date lastSyncTimeDate);

	/**
	 * The three request-based lookups read the hrefs from the request itself;
	 * GetBearbeitersCalendarItemByHref takes a single href and user explicitly.
	 */
	public List<IObjectInfo> GetBearbeitersCalendarItemListByHref(CaldavJettyRequest caldavRequest);

	public List<IObjectInfo> GetBearbeitersTerminItemListByHref(CaldavJettyRequest caldavRequest);

	public List<IObjectInfo> GetBearbeitersTodoItemListByHref(CaldavJettyRequest caldavRequest);

	public IObjectInfo GetBearbeitersCalendarItemByHref(String href, ZenlatroUID bearbeiterUID);

	public List<IObjectInfo> GetBearbeitersTODOListByTimeRange(ZenlatroUID bearbeiterUID, final Date startDate, final Date endDate);

	public List<IObjectInfo> GetBearbeitersTODOListByStartTimeRange(ZenlatroUID bearbeiterUID, final Date startDate);

	/**
	 * Get all new todos since the lastSyncDate.
	 * 
	 * @param bearbeiterUID
	 * @param lastSyncTimeDate
	 */
	public List<IObjectInfo> GetBearbeiterTODOListSinceLastSync(ZenlatroUID bearbeiterUID, final Date lastSyncTimeDate);

	public List<IObjectInfo> GetBearbeitersAllTODOs(ZenlatroUID bearbeiterUID);

	/**
	 * Creates and updates a AddresItem.
	 * 
	 * @param addressItem 
	 */
	public CalCardReturnParam createOrUpdatePerson(final AddressItem addressItem);

	/**
	 * Hrefs arrive as a set, so a duplicate href is looked up only once.
	 */
	public List<IObjectInfo> GetContactItemsByHref(HashSet<String> hrefs);

	public IObjectInfo GetUserFromName(String username);

	public IObjectInfo GetUserFromZenlatroUID(ZenlatroUID bearbeiterUID);

	public IObjectInfo GetObjectFromEtag(final String etagStr);

	/**
	 * Returns a Date without a checked exception, unlike JettyFormatHelper.GetDateFromCTAG, which
	 * declares ZenlatroParseException.
	 */
	public Date GetDateFromCTAG(String ctagstr);
}
