package de.zenlatro.caldav.jetty.method;

import de.zenlatro.caldav.database.CaldavInterface;
import de.zenlatro.caldav.jetty.content.JettyFormatHelper;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.importexport.KalenderItemConverter;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import persistent.IObjectInfo;

/***
 * Class which does the appropriate retrieval of events or todos from the concerned database depending on request type.
 * All methods required for the report class of caldav request to retrieve the database data is placed in the class.  
 *
 */

public class JettyReportCalendarItem {

	/**
	 * 
	 * @param request
	 * @param calCardInterface
	 * @return
	 */
	public static List<IObjectInfo> getItemsByHref(CaldavJettyRequest request,
			CaldavInterface calCardInterface) {

		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = request.getProcessedRequest();
		
		List<IObjectInfo> itemList = new ArrayList<>();

		
		// The VEVENT and VTODO checks are independent. A request flagged for both gets events
		// first, then tasks, in one list.
		if (processedRequest.isvEVENT()) {
			
			// V_EVENT TYPE
			itemList.addAll(calCardInterface.GetBearbeitersTerminItemListByHref(request));
			JettyCaldavLogger.log(" ReportResponse: Get Events - " + itemList.size() +" by Href ->");
		}
		if (processedRequest.isvTODO()) {
			// V_TODO TYPE
			itemList.addAll(calCardInterface.GetBearbeitersTodoItemListByHref(request));

			// The logged count is the running total, so it includes events already added.
			JettyCaldavLogger.log(" ReportResponse: Get VTODOs - " + itemList.size() + "By Href ->");
		}

		// With neither flag set, one combined lookup returns events and tasks together.
		if (!(processedRequest.isvEVENT()) && !(processedRequest.isvTODO())) {

			// V_EVENT & V_TODO TYPE
			List<IObjectInfo> items = calCardInterface.GetBearbeitersCalendarItemListByHref(request);

			itemList.addAll(items);

			JettyCaldavLogger.log(" ReportResponse: Get Events & Todos - "+ itemList.size() + " By Href ->");
		}

		return itemList;
	}

	
	/**
	 * 
	 * Returns the items changed since the client's sync token, if the sync level is 1.
	 * 
	 * @param request
	 * @param calCardInterface
	 * @return
	 * @throws ZenlatroParseException
	 */
	public static List<IObjectInfo> getItemsBySynchronizeLevel(CaldavJettyRequest request,CaldavInterface calCardInterface) throws ZenlatroParseException {


		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = request.getProcessedRequest();

		List<IObjectInfo> itemList = new ArrayList<>();

		int syncLevel = processedRequest.getSyncLevel();
		
		// Only sync level 1 is served. Any other level returns an empty list and only logs.
		if (syncLevel == 1 ) {
			String sync_token_value = processedRequest.getSyncTokenValue();
			// Parsing the token for this log line can already throw ZenlatroParseException, which
			// leaves the method before any lookup.
			JettyCaldavLogger.log(" sync token is :" + sync_token_value + " , Equivalent Time "
					+ JettyFormatHelper.GetDateFromCTAG(sync_token_value));
			JettyCaldavLogger.log(" ");

			itemList = getCalendarItemsSinceSyncToken(request, sync_token_value,calCardInterface);

		} else {

			JettyCaldavLogger
					.log(" request is a sync op, but sync level != 1, Pls. Investigate.. ");

		}

		return itemList;
	}

	
	
	/**
	 *  Retrieves the events and tasks of the requesting user changed since
	 *  the date/time stamp encoded in the given CTAG.
	 * 
	 * @param caldavRequest
	 * @param cTag
	 * @param calCardInterface
	 * @return
	 */
	public static List<IObjectInfo> getCalendarItemsSinceSyncToken(CaldavJettyRequest caldavRequest, String cTag, CaldavInterface calCardInterface) {

		List<IObjectInfo> itemList = new ArrayList<>();
		
		Date lastSyncTime;

		try {
			// If the token does not parse, no lookup runs and an empty list is returned. The
			// exception is only printed.
			lastSyncTime = JettyFormatHelper.GetDateFromCTAG(cTag);

			ZenlatroUID bearbeiterUID = caldavRequest.getCaldavUsersZenlatroUID();
			
			// Events first, then tasks, both changed since the same time.
			itemList.addAll(calCardInterface.GetBearbeiterEventListSinceLastSync(bearbeiterUID,lastSyncTime));
			itemList.addAll(calCardInterface.GetBearbeiterTODOListSinceLastSync(bearbeiterUID,lastSyncTime));
			
		} catch (ZenlatroParseException e) {
			e.printStackTrace();
		}

		return itemList;
		

	}

	/**
	 * Returns the items matching the component filter of a calendar query.
	 * 
	 * With a time-range filter only the events and tasks in the given range are
	 * returned, otherwise all events and/or tasks of the requesting user.
	 * 
	 * @param request
	 * @param calCardInterface
	 * @return
	 */	
	
	public static List<IObjectInfo> getItemsByComponentFilter(CaldavJettyRequest request,CaldavInterface calCardInterface) {

		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = request.getProcessedRequest();
		
		List<IObjectInfo> itemList = new ArrayList<>();

		if(processedRequest.isTimeRangeFilter()){
			//if filter-time-range has start and end time
			itemList = getCalendarItemsByTimeRange(request,calCardInterface);
		}
		else{
			//all events and tasks of the requesting user should be returned
			ZenlatroUID bearbeiterUID = request.getCaldavUsersZenlatroUID();
			// Without a time range, both flags may add items. The else below pairs with the VTODO
			// test only, so it also logs for event-only requests.
			if ( processedRequest.isvEVENT()) {
				
				itemList.addAll(calCardInterface.GetBearbeitersAllEvents(bearbeiterUID));
			}
			if (processedRequest.isvTODO()) {
				
				// V_TODO TYPE
				itemList.addAll(calCardInterface.GetBearbeitersAllTODOs(bearbeiterUID));
			}
			else{
				JettyCaldavLogger.log(" Calendarquery comp filter , modifications to be done");
			}
		}
		

		return itemList;
	}
	
	
	/**
	 * Returns all events and tasks which reside between start and end timerange.
	 * @param caldavRequest
	 * @param calCardInterface
	 * @return
	 */
	private static List<IObjectInfo> getCalendarItemsByTimeRange(CaldavJettyRequest caldavRequest,CaldavInterface calCardInterface) {
		CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = caldavRequest.getProcessedRequest();
		List<IObjectInfo> itemList = new ArrayList<>();
		ZenlatroUID bearbeiterUID = caldavRequest.getCaldavUsersZenlatroUID();
		
		String startTimeRangeStr = processedRequest.getTimeRangeStart();
		String endTimeRangeStr = processedRequest.getTimeRangeEnd();
		
		
		Date startTimeRange = KalenderItemConverter.GetJavaDateFromiCalendarDateStringForItemSearchStart(startTimeRangeStr);
		// A missing end means an open range: only items from the start on are searched.
		if(endTimeRangeStr  != null){
			Date endTimeRange = KalenderItemConverter.GetJavaDateFromiCalendarDateStringForItemSearchEnd(endTimeRangeStr);

			//start should be earlier than end
			if((startTimeRange.compareTo(endTimeRange) < 0) || (startTimeRange.compareTo(endTimeRange) == 0)){
				// Reached only when start is not after end. Equal start and end still queries,
				// while an inverted range leaves the list empty.
				if(processedRequest.isvEVENT()){
					//get calendar event with the start or end time range			
					itemList.addAll(calCardInterface.GetBearbeitersEventListByTimeRange(bearbeiterUID, startTimeRange , endTimeRange));
				}
				
				if(processedRequest.isvTODO()){
					//get calendar todos with the start or end time range			
					itemList.addAll(calCardInterface.GetBearbeitersTODOListByTimeRange(bearbeiterUID, startTimeRange,endTimeRange));
				}
			}
		}
		else{
			//only start time is non-null
			if(processedRequest.isvEVENT()){
				//get calendar event with the start time range
				itemList.addAll(calCardInterface.GetBearbeitersEventListByStartTimeRange(bearbeiterUID, startTimeRange));
			}
			
			if(processedRequest.isvTODO()){
				//get calendar todos with the start time range			
				itemList.addAll(calCardInterface.GetBearbeitersTODOListByStartTimeRange(bearbeiterUID, startTimeRange));
				
			}
		}
		
				
		return itemList;
	}
}
