package de.zenlatro.caldav.database;

import de.zenlatro.caldav.database.param.CalCardReturnParam;
import de.zenlatro.caldav.jetty.content.JettyFormatHelper;
import de.zenlatro.caldav.jetty.utility.CaldavJettyRequest;
import de.zenlatro.caldav.jetty.utility.JettyCaldavRequestHelper;
import de.zenlatro.caldav.jetty.utility.JettyCaldavUser;
import de.zenlatro.config.local.LogHelper;
import de.zenlatro.core.helper.ZenlatroLockException;
import de.zenlatro.core.helper.ZenlatroParseException;
import de.zenlatro.core.helper.MyCalendar;
import de.zenlatro.core.helper.PED;
import de.zenlatro.core.network.helper.ZenlatroUID;
import de.zenlatro.jpa.helper.AufgabeQueryInfo;
import de.zenlatro.jpa.helper.DatumQueryInfo;
import de.zenlatro.jpa.helper.IQueryInfo;
import de.zenlatro.jpa.helper.ObjectQueryInfo;
import de.zenlatro.jpa.importexport.AddressItem;
import de.zenlatro.jpa.importexport.CaldavTaskItem;
import de.zenlatro.jpa.importexport.KalenderItem;
import de.zenlatro.jpa.network.Network;
import de.zenlatro.jpa.network.helper.DataInfo;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Optional;

import persistent.IObjectInfo;
import persistent.PersonContactHelper;
import persistent.QPtAufgabe;
import persistent.QPtObject;
import persistent.QPtPerson;
import persistent.QPtTermin;
import persistent.TerminContactHelper;

public class CaldavInterfaceImpl implements CaldavInterface {
    private static CaldavInterface instance = null;
    private final static String EMPTY_STRING_TAG = "";


    /**
     * @return CaldavInterface as single instance
     */
    public static CaldavInterface getInstance() {
        if (instance == null) {
            instance = new CaldavInterfaceImpl();
        }
        return instance;
    }

    private CaldavInterfaceImpl() {
    }


    /**
     * Get List of Active Caldav Users.
     * @return Caldav Users only if the user has active Caldav
     */
    @Override
    public Collection<JettyCaldavUser> GetActiveCaldavUsers() {
        Collection<JettyCaldavUser> userList = new ArrayList<>();
        try {
            List<IObjectInfo> all_bearbeiters = Network.GetClientManager().GetAlleBearbeiter();
            for (IObjectInfo bearbeiter : all_bearbeiters) {
                String bearbeiter_name = bearbeiter.GetDatenText(1912);
                String bearbeiter_caldav_pass = bearbeiter.GetDatenText(16261);
                if (!bearbeiter_caldav_pass.isEmpty()) {
                    userList.add(new JettyCaldavUser(bearbeiter_name, PED.DP(bearbeiter_caldav_pass)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userList;
    }

    /**
     * get Bearbeiter's Latest CTAG
     * @param bearbeiterUID  ZenlatroUID for which CTAG needs to be found
     */
    @Override
    public String getBearbeiterCalendarsLatestCTAG(ZenlatroUID bearbeiterUID) {
        String cTag = getBearbeitersSyncRangeCTag(bearbeiterUID);
        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        if ( bearbeiter != null) {

            int sync_range_months = bearbeiter.GetDatenInt(16262);

            Date event_last_modified_date = getBearbeitersLastModifiedEventsTimeStamp(bearbeiterUID, sync_range_months);
            Date todo_last_modified_date = getBearbeitersLastModifiedTasksTimeStamp(bearbeiterUID, sync_range_months);

            Date  last_modified_date = CalCardInterfaceHelper.getLatestLastModifiedDate(event_last_modified_date, todo_last_modified_date);

            if( last_modified_date != null) {
                cTag = JettyFormatHelper.GetCTAGFromDate(last_modified_date);
            }
        }
        return cTag;
    }

    /**
     * CTAG derived from the start of the bearbeiter's sync range
     * @param bearbeiterUID
     * @return
     */
    private  String getBearbeitersSyncRangeCTag(ZenlatroUID bearbeiterUID) {
        IObjectInfo user = this.GetUserFromZenlatroUID(bearbeiterUID);
        String cTag = CalCardInterfaceHelper.getDefaultCTAGDATE();
        if (user != null) {
            int sync_range_in_months = user.GetDatenInt(16262);
            if (sync_range_in_months >= 0) {
                MyCalendar sync_cal = MyCalendar.currentDate().SubtractMonths(sync_range_in_months);
                final Date sync_since_date = sync_cal.GetDate();
                cTag = JettyFormatHelper.GetCTAGFromDate(sync_since_date);
            }
            else {
                final int offset = -10;
                MyCalendar ten_years_ago_cal = MyCalendar.currentDate().AddYears(offset);
                Date ten_years_ago = ten_years_ago_cal.GetDate();
                cTag = JettyFormatHelper.GetCTAGFromDate(ten_years_ago);
            }
        }
        return cTag;
    }

    /**
     * get Bearbeiter's Last changed Event Time Stamp
     * @param bearbeiterUID
     * @param sync_range_months
     * @return Date the Date from which Modification/Sync is calculated
     */
    private Date getBearbeitersLastModifiedEventsTimeStamp(ZenlatroUID bearbeiterUID, int sync_range_months) {
        Date last_modified_date = null;
        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        if( bearbeiter != null) {
            DatumQueryInfo datum_query = new DatumQueryInfo();
            datum_query.SetTermin();
            datum_query.SetReihenfolgeAenderungsDatum();
            datum_query.SetDescendingSortOrder();
            datum_query.SetBearbeiterUid(bearbeiter.GetZenlatroUID());

            datum_query.SetAuchTeilnehmer(true);
            datum_query.look_for_deleted_and_not_deleted_objects();

            if( sync_range_months >= 0){
                MyCalendar since = MyCalendar.currentDate().SubtractMonths(sync_range_months);
                datum_query.SetVonLetzteAenderung(since.GetDate());
                datum_query.SetVonDate(since.GetDate());
            }

            datum_query.SetMaxResult(1);

            List<IObjectInfo> termin_list = Network.GetClientManager().GetQuery(datum_query);
            if( termin_list != null && !termin_list.isEmpty()){
                IObjectInfo lastChangedTermin =  termin_list.get(0);
                last_modified_date = lastChangedTermin.GetDatenDate(1902).GetDate();
            }
        }
        return last_modified_date;
    }

    /**
     * get Bearbeiter's Last changed Task Time Stamp
     * @param bearbeiterUID
     * @param sync_range_months
     * @return
     */
    private  Date getBearbeitersLastModifiedTasksTimeStamp(ZenlatroUID bearbeiterUID, int sync_range_months) {

        Date last_modified_date = null;
        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        if( bearbeiter != null) {
            AufgabeQueryInfo aufgabe_query = new AufgabeQueryInfo();

            aufgabe_query.SetAufgabeFuerUID(bearbeiter.GetZenlatroUID());
            aufgabe_query.SetReihenfolgeAenderungsDatum();
            aufgabe_query.look_for_deleted_and_not_deleted_objects();
            aufgabe_query.SetSortDescending();

            if( sync_range_months >= 0){
                MyCalendar since = MyCalendar.currentDate().SubtractMonths(sync_range_months);
                aufgabe_query.SetVonLetzteAenderung(since.GetDate());
                aufgabe_query.SetAusführenGeplantVonDatum(since.GetDate());
            }

            aufgabe_query.SetMaxResult(1);

            List<IObjectInfo> aufgabe_list = Network.GetClientManager().GetQuery(aufgabe_query);

            if(aufgabe_list != null && !aufgabe_list.isEmpty()){
                IObjectInfo lastChangedTask = aufgabe_list.get(0);
                last_modified_date = lastChangedTask.GetDatenDate(1902).GetDate();
            }
        }

        return last_modified_date;
    }

    /**
     * get Etags of Items in Bearbeiter's Calendar
     * @param bearbeiterUID 
     * @return
     */
    @Override
    public List<String> getETagsOfBearbeitersCalendar(ZenlatroUID bearbeiterUID) {

        List<String> etag_list = new ArrayList<>();

        List<IObjectInfo> item_list = new ArrayList<>();
        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);

        if( bearbeiter != null) {
            int sync_range = bearbeiter.GetDatenInt(16262);

            item_list.addAll(getTerminItemsSinceSyncRange(bearbeiterUID, sync_range));
            item_list.addAll(getAufgabeItemsSinceSyncRange(bearbeiterUID, sync_range));

            if( !item_list.isEmpty() ) {
                for(IObjectInfo item: item_list) {
                    String etag = CalCardInterfaceHelper.GetEtagFromObject(item);
                    if(!etag.isEmpty()) {
                        etag_list.add(etag);
                    }

                }
            }
        }
        return etag_list;
    }

    /**
     * Query and Get Tasks within Range
     * @param bearbeiterUID
     * @param months
     * @return
     */
    private  List<IObjectInfo> getAufgabeItemsSinceSyncRange(ZenlatroUID bearbeiterUID, int months) {
        List<IObjectInfo> todoList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        AufgabeQueryInfo aufgabe_query= new AufgabeQueryInfo();
        aufgabe_query.SetAufgabeFuerUID(bearbeiterUID);
        aufgabe_query.look_for_deleted_and_not_deleted_objects();
        if( months >= 0){
            MyCalendar since = MyCalendar.currentDate().SubtractMonths(months);
            aufgabe_query.SetVonLetzteAenderung(since.GetDate());
            aufgabe_query.SetAusführenGeplantVonDatum(since.GetDate());
        }else{
            // get all tasks.. limited to 3000..
            aufgabe_query.SetMaxResult(3000);
        }

        queryResultList = Network.GetClientManager().GetQuery(aufgabe_query);
        Optional.ofNullable(queryResultList).ifPresent(todoList::addAll);

        return todoList;
    }

    /**
     * Query and Get Events within Range
     * @param bearbeiterUID
     * @param months
     * @return
     */
    private List<IObjectInfo> getTerminItemsSinceSyncRange(ZenlatroUID bearbeiterUID, int months) {
        List<IObjectInfo> eventList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        DatumQueryInfo datum_query = new DatumQueryInfo();
        datum_query.SetTermin();
        datum_query.SetBearbeiterUid(bearbeiterUID);

        datum_query.SetAuchTeilnehmer(true);
        datum_query.look_for_deleted_and_not_deleted_objects();

        if(months >= 0){
            MyCalendar since = MyCalendar.currentDate().SubtractMonths(months);
            datum_query.SetVonLetzteAenderung(since.GetDate());
            datum_query.SetVonDate(since.GetDate());
        }else{
            // get all events.. limited to 3000..
            datum_query.SetMaxResult(3000);
        }

        queryResultList = Network.GetClientManager().GetQuery(datum_query);
        Optional.ofNullable(queryResultList).ifPresent(eventList::addAll);

        return eventList;
    }

    /**
     * Create Event if not present on server
     * Update Event if Already Present On Server
     * @param client_kalenderItem
     * @return
     */
    @Override
    public CalCardReturnParam createOrUpdateTermin(KalenderItem client_kalenderItem) {

        CalCardReturnParam ret_param = new CalCardReturnParam();
        try {
            ZenlatroUID login_user_uid = client_kalenderItem.GetBearbeiterUID();
            String extern_ID = client_kalenderItem.GetExternId();
            Network.GetClientManager().StartTransaction();

            IObjectInfo termin = getItemFromExternalIDForUpdation(extern_ID, QPtTermin.class);
            //if termin does not exist.. create new termin..
            if(termin == null) {
                termin = CreateNewTermin(client_kalenderItem , extern_ID ,login_user_uid, ret_param);
            }
            //if termin exists..
            else {
                ///if termin is deleted.. Return not found status
                if(IsTerminDeleted(termin)) {
                    ret_param.setExecutionStatusCode("HTTP/1.1 404 Not Found");
                }else {
                    // if termin exists and termin is not deleted.. and logged in user is termin's bearbeiter..
                    if(IsTerminBearbeiter(termin,login_user_uid)){
                        UpdateTerminForBearbeiter(client_kalenderItem, login_user_uid, termin, ret_param);
                    }
                    // if user is present in participants list
                    else if(IsTerminParticipant(termin,login_user_uid)) {
                        //allow only to read.. Non-Editable..
                        forbidTerminUpdateForParticipant(termin, ret_param);
                    }
                    // termin exists but termin does not belong to logged in user
                    else {
                        ret_param.setExecutionStatusCode("HTTP/1.1 404 Not Found");
                    }
                }
            }
            Network.GetClientManager().EndTransaction();
            ret_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(termin));
            LogHelper.LogDebug("create /update etag: " + getEtag(ret_param));
        }catch (ZenlatroLockException le) {
            Network.GetClientManager().RollbackTransaction();

            ret_param.setExecutionStatusCode("HTTP/1.1 423 Locked");
            ret_param.setEtag(getEtag(ret_param));
        }
        catch (Exception e) {
            Network.GetClientManager().RollbackTransaction();
            ret_param.setExecutionStatusCode("HTTP/1.1 400 Bad Request");
            ret_param.setEtag(getEtag(ret_param));
            LogHelper.Error1(e);
        }
        return ret_param;
    }

    /**
     * Forbid Update of Termin, When It Does Not Belong to Logged In Bearbeiter..
     * @param termin
     * @param ret_param
     */
    private void forbidTerminUpdateForParticipant(IObjectInfo termin, CalCardReturnParam ret_param) {
        ret_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(termin));
        ret_param.setExecutionStatusCode("HTTP/1.1 403 Forbidden");
    }


    /**
     * Update Termin For Bearbeiter
     * @param client_kalenderItem
     * @param login_user_uid
     * @param termin
     * @param ret_param
     * @throws Exception
     */
    private void UpdateTerminForBearbeiter(KalenderItem client_kalenderItem, ZenlatroUID login_user_uid,
                                           IObjectInfo termin, CalCardReturnParam ret_param) throws Exception {
        ret_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(termin));
        boolean isTwoWaySync = termin.GetDatenBool(4812);
        if(isTwoWaySync) {
            ret_param.setExecutionStatusCode("HTTP/1.1 200 OK");
            TerminContactHelper.WriteTerminData(termin,client_kalenderItem);
        }
        else {
            ret_param.setExecutionStatusCode("HTTP/1.1 403 Forbidden");
        }
    }

    /**
     * Is Termin Marked As Deleted..
     * @param termin
     * @return
     */
    private boolean IsTerminDeleted(IObjectInfo termin) {
        return termin.GetDatenBool(4816);
    }

    /**
     * Is Logged In Bearbeiter a Participant.
     * @param termin
     * @param login_user_uid
     * @return
     * @throws Exception
     */
    private boolean IsTerminParticipant(IObjectInfo termin, ZenlatroUID login_user_uid) throws Exception {
        return termin.GetDatenBool(4820, new DataInfo(login_user_uid));
    }

    /**
     * Is Logged In User Bearbeiter of this Termin ?
     * @param termin
     * @param login_user_uid
     * @return
     * @throws Exception
     */
    private boolean IsTerminBearbeiter(IObjectInfo termin, ZenlatroUID login_user_uid) throws Exception {
        return termin.GetDatenBool(4821, new DataInfo(login_user_uid));
    }

    /**
     * If kalenderItem is not present on server..
     * create new termin
     * @param client_kalenderItem
     * @param extern_ID
     * @param bearbeiterUID
     * @param ret_param
     * @return
     * @throws Exception
     */
    private IObjectInfo CreateNewTermin (KalenderItem client_kalenderItem, String extern_ID, ZenlatroUID bearbeiterUID,
                                         CalCardReturnParam ret_param) throws Exception {
        IObjectInfo termin = Network.GetClientManager().CreateTermin();
        termin.SetDaten(1229, extern_ID);
        termin.SetDaten(4108, 2);
        termin.SetDaten(1202,new Date());
        ret_param.setExecutionStatusCode("HTTP/1.1 201 Created");
        ret_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(termin));
        termin.SetDaten(3904,bearbeiterUID);
        TerminContactHelper.WriteTerminData(termin,client_kalenderItem);
        return termin;
    }

    /**
     * Get the etag stored in the return param..
     * @param ret_param
     * @return
     */
    private String getEtag(CalCardReturnParam ret_param) {
        String eTag = ret_param.getEtag();
        if(eTag.equals(EMPTY_STRING_TAG)) {
            return EMPTY_STRING_TAG;
        }
        return eTag;
    }

    /**
     * Create Or Update Task On Server..
     * @param caldavTaskItem
     * @return
     */
    @Override
    public CalCardReturnParam createOrUpdateAufgabe(CaldavTaskItem caldavTaskItem) {
        CalCardReturnParam ret_param = new CalCardReturnParam();
        String extern_ID = caldavTaskItem.getExternID();
        ZenlatroUID login_user_uid = caldavTaskItem.getHauptBearbeiterUID();
        try {
            Network.GetClientManager().StartTransaction();
            IObjectInfo aufgabe = getItemFromExternalIDForUpdation(extern_ID, QPtAufgabe.class);
            //if task does not exist.. create new task..
            if(aufgabe == null) {
                aufgabe = CreateNewAufgabe(caldavTaskItem , extern_ID ,login_user_uid, ret_param);
            }
            //if task exists..
            else {
                //if  task is deleted.. Return not found status
                if(IsAufgabeDeleted(aufgabe)) {
                    ret_param.setExecutionStatusCode("HTTP/1.1 404 Not Found");
                }else {
                    // if task exists and task is not deleted.. and task's 'Hauptbearbeiter' is logged in..
                    if(IsAufgabeBearbeiter(aufgabe,login_user_uid)){
                        UpdateAufgabeForBearbeiter(caldavTaskItem, aufgabe, ret_param);
                    }
                    // task exists but does not belong to logged in user
                    else {
                        ret_param.setExecutionStatusCode("HTTP/1.1 404 Not Found");
                    }
                }
            }
            Network.GetClientManager().EndTransaction();
            ret_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(aufgabe));
        }catch (ZenlatroLockException le) {
            Network.GetClientManager().RollbackTransaction();
            ret_param.setExecutionStatusCode("HTTP/1.1 423 Locked");
            ret_param.setEtag(getEtag(ret_param));
        }
        catch (Exception e) {
            Network.GetClientManager().RollbackTransaction();
            ret_param.setExecutionStatusCode("HTTP/1.1 400 Bad Request");
            ret_param.setEtag(getEtag(ret_param));
            LogHelper.Error1(e);
        }
        return ret_param;
    }

    /**
     * Update Task for associated Bearbeiter
     * @param caldavTaskItem
     * @param aufgabe
     * @param ret_param
     * @throws Exception
     */
    private void UpdateAufgabeForBearbeiter(CaldavTaskItem caldavTaskItem, IObjectInfo aufgabe, CalCardReturnParam ret_param)
            throws Exception {
        ret_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(aufgabe));
        boolean isTwoWaySync = aufgabe.GetDatenBool(12412);
        if(isTwoWaySync) {
            ret_param.setExecutionStatusCode("HTTP/1.1 200 OK");
            TerminContactHelper.WriteAufgabeData(aufgabe,caldavTaskItem.getTaskItem());
        }
        else {
            ret_param.setExecutionStatusCode("HTTP/1.1 403 Forbidden");
        }
    }

    /**
     * Is Task Marked As Deleted
     * @param aufgabe
     * @return
     */
    private boolean IsAufgabeDeleted(IObjectInfo aufgabe) {
        return aufgabe.GetDatenBool(12416);
    }

    /**
     * Is  logged In User Bearbeiter of the Task(hauptBearbeiter)
     * @param aufgabe
     * @param login_user_uid
     * @return
     * @throws Exception
     */
    private boolean IsAufgabeBearbeiter(IObjectInfo aufgabe, ZenlatroUID login_user_uid) throws Exception {
        return aufgabe.GetDatenBool(12420 , new DataInfo(login_user_uid));
    }

    /**
     * Create New Task if Not Present On Server..
     * @param caldavTaskItem
     * @param extern_ID
     * @param login_bearbeiter_uid
     * @param ret_param
     * @return
     * @throws Exception
     */
    private IObjectInfo CreateNewAufgabe(CaldavTaskItem caldavTaskItem, String extern_ID,
                                         ZenlatroUID login_bearbeiter_uid, CalCardReturnParam ret_param) throws Exception {
        IObjectInfo aufgabe_item = Network.GetClientManager().CreateAufabe();
        aufgabe_item.SetDaten(1229, extern_ID);
        aufgabe_item.SetDaten(13511, 2);
        ret_param.setExecutionStatusCode("HTTP/1.1 201 Created");
        ret_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(aufgabe_item));
        aufgabe_item.SetDaten(1201,login_bearbeiter_uid);
        aufgabe_item.SetDaten(13500,login_bearbeiter_uid);
        aufgabe_item.SetDaten(1202,new Date());
        TerminContactHelper.WriteAufgabeData(aufgabe_item, caldavTaskItem.getTaskItem());
        return aufgabe_item;
    }

    /**
     * Create Or Update Person From AddressItem.
     *
     * @param addressItem - addressItem
     * @return CalCardReturnParam
     */
    @Override
    public CalCardReturnParam createOrUpdatePerson(AddressItem addressItem) {
        CalCardReturnParam return_param = new CalCardReturnParam();
        String extern_id = addressItem.GetExternId();
        try {
            Network.GetClientManager().StartTransaction();
            IObjectInfo person = getItemFromExternalIDForUpdation(extern_id, QPtPerson.class);
            if (person == null) {
                person = Network.GetClientManager().CreatePerson();
                return_param.setExecutionStatusCode("HTTP/1.1 201 Created");
                person.SetDaten(1229, extern_id);
            } else {
                return_param.setExecutionStatusCode("HTTP/1.1 200 OK");
            }
            PersonContactHelper.WritePersonData(person, addressItem);
            person.SetDaten(1202, new Date());

            Network.GetClientManager().EndTransaction();

            return_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(person));

            LogHelper.Test("create /update etag: " + getEtag(return_param));
            return_param.setEtag(CalCardInterfaceHelper.GetEtagFromObject(person));
        } catch (ZenlatroLockException le) {
            Network.GetClientManager().RollbackTransaction();
            return_param.setExecutionStatusCode("HTTP/1.1 423 Locked");
            return_param.setEtag("");
        } catch (Exception e) {
            Network.GetClientManager().RollbackTransaction();
            return_param.setExecutionStatusCode("HTTP/1.1 400 Bad Request");
            return_param.setEtag("");
            LogHelper.Error1(e);
        }
        return return_param;
    }

    private <T extends QPtObject> IObjectInfo getItemFromExternalIDForUpdation(String extern_id, Class<T> itemClass) {
        List<IObjectInfo> query_result;
        if (extern_id.isEmpty()) return null;

        ObjectQueryInfo object_query = new ObjectQueryInfo();
        object_query.set_class(itemClass);
        object_query.set_external_uid(extern_id);
        object_query.look_for_deleted_and_not_deleted_objects();
        object_query.SetMaxResult(1);

        query_result = Network.GetClientManager().GetQuery(object_query);

        if(!query_result.isEmpty()) {
            return query_result.get(0);
        }

        return null;
    }

    /**
     * Delete Termin or Aufgabe if the logged in user is its bearbeiter and two-way sync is set
     *
     * @param loginUserUID
     * @param hrefOfItem - Href Of Object On Client To Be Deleted
     */
    @Override
    public CalCardReturnParam deleteUsersItem(ZenlatroUID loginUserUID, String hrefOfItem) {
        boolean both_Way_Sync = false;
        CalCardReturnParam ret_param = new CalCardReturnParam();
        ret_param.setHref(hrefOfItem);
        try {
            Network.GetClientManager().StartTransaction();
            IObjectInfo item_to_delete = getObjectFromExternalIDForDeletion(hrefOfItem);
            if (item_to_delete != null) {
                if (item_to_delete.IsInstanceOf(QPtTermin.class)) { // if Termin
                    both_Way_Sync = item_to_delete.GetDatenBool(4812);
                    IObjectInfo terminBearbeiter = item_to_delete.GetDatenObject(5204);
                    if (loginUserUID.equals(terminBearbeiter.GetZenlatroUID()) && both_Way_Sync) {
                        item_to_delete.SetDaten(1202, new Date());
                        Network.GetClientManager().DoDelete(item_to_delete);
                        ret_param.setExecutionStatusCode("HTTP/1.1 200 OK");
                    } else {
                        ret_param.setExecutionStatusCode("HTTP/1.1 403 Forbidden");
                    }
                } else if (item_to_delete.IsInstanceOf(QPtAufgabe.class)) {// if Aufgabe
                    both_Way_Sync = item_to_delete.GetDatenBool(12412);
                    IObjectInfo aufgabe_bearbeiter = item_to_delete.GetDatenObject(12400);
                    if (loginUserUID.equals(aufgabe_bearbeiter.GetZenlatroUID()) && both_Way_Sync) {
                        Network.GetClientManager().DoDelete(item_to_delete);
                        ret_param.setExecutionStatusCode("HTTP/1.1 200 OK");
                    } else {
                        ret_param.setExecutionStatusCode("HTTP/1.1 403 Forbidden");
                    }
                }
            } else {
                ret_param.setExecutionStatusCode("HTTP/1.1 404 Not Found");
            }
            Network.GetClientManager().EndTransaction();
        } catch (Exception ex) {
            Network.GetClientManager().RollbackTransaction();
            ret_param.setExecutionStatusCode("HTTP/1.1 400 Bad Request");
            ex.printStackTrace();
        }
        return ret_param;
    }

    private IObjectInfo getObjectFromExternalIDForDeletion(String extern_id) {
        List<IObjectInfo> query_result;
        if (extern_id.isEmpty()) return null;

        ObjectQueryInfo object_query = new ObjectQueryInfo();
        object_query.set_external_uid(extern_id);
        object_query.look_for_deleted_and_not_deleted_objects();
        object_query.SetMaxResult(1);

        query_result = Network.GetClientManager().GetQuery(object_query);

        if(!query_result.isEmpty()) {
            return query_result.get(0);
        }

        return null;
    }

    /**
     * get Bearbeiters All Events
     * get BearbeiterEvents based on his Sync Within 'X' months
     * @param bearbeiterUID
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersAllEvents(ZenlatroUID bearbeiterUID) {
        List<IObjectInfo> eventList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        if (bearbeiter == null) {
            return new LinkedList<>();
        }
        int months = bearbeiter.GetDatenInt(16262);

        DatumQueryInfo datum_query = new DatumQueryInfo();
        datum_query.SetBearbeiterUid(bearbeiter.GetZenlatroUID());
        datum_query.SetAuchTeilnehmer(true);
        datum_query.SetTermin();

        // test for deleted and not deleted..
        datum_query.look_for_deleted_and_not_deleted_objects();

        if(months >= 0){
            MyCalendar since = MyCalendar.currentDate().SubtractMonths(months);
            datum_query.SetVonDate(since.GetDate());
        }else{
            // get all events.. limited to 3000..
            datum_query.SetMaxResult(3000);
        }

        queryResultList = Network.GetClientManager().GetQuery(datum_query);
        Optional.ofNullable(queryResultList).ifPresent(eventList::addAll);

        return eventList;
    }

    /**
     * Get Bearbeiter Events From Range of Time.
     * @param bearbeiterUID
     * @param startRange
     * @param endRange
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersEventListByTimeRange(ZenlatroUID bearbeiterUID, Date startRange,
                                                                Date endRange) {
        List<IObjectInfo> eventList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        // get bearbeiters sync range
        int months = bearbeiter.GetDatenInt(16262);

        DatumQueryInfo datum_query = new DatumQueryInfo();
        datum_query.SetTermin();
        datum_query.SetBearbeiterUid(bearbeiter.GetZenlatroUID());

        datum_query.SetAuchTeilnehmer(true);
        datum_query.look_for_deleted_and_not_deleted_objects();

        Date startDate = startRange;
        Date endDate = endRange;

        //  compare start  endDates with the difference of sync_range_months
        if (months >= 0){
            MyCalendar sync_cal = MyCalendar.currentDate().SubtractMonths(months);
            Date sync_date = sync_cal.GetDate();

            // a start before the sync range moves up to the sync range start..
            if (startRange.before(sync_date)){
                startDate = sync_date;
            }
            // if end date is before sync_range date.. nothing of the range is synced..
            if (endRange.before(sync_date)){
                return eventList;
            }
        }

        if(startDate.before(endDate)) {
            datum_query.SetZeitraum(startDate ,  endDate);
        }
        queryResultList = Network.GetClientManager().GetQuery(datum_query);
        Optional.ofNullable(queryResultList).ifPresent(eventList::addAll);

        return eventList;
    }

    /**
     * get Bearbeiter's event list by start time till infinite..
     * @param bearbeiterUID
     * @param startRange  - startdate from which the events are queried till infinity
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersEventListByStartTimeRange(ZenlatroUID bearbeiterUID,
                                                                     Date startRange) {
        List<IObjectInfo> eventList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        IObjectInfo bearbeiter =this.GetUserFromZenlatroUID(bearbeiterUID);
        // get bearbeiters sync range
        int months = bearbeiter.GetDatenInt(16262);

        DatumQueryInfo datum_query = new DatumQueryInfo();
        datum_query.SetTermin();
        datum_query.SetBearbeiterUid(bearbeiterUID);

        datum_query.SetAuchTeilnehmer(true);
        datum_query.look_for_deleted_and_not_deleted_objects();

        Date startDate = startRange;

        //  a start before the sync range moves up to the sync range start
        if (months >= 0){
            MyCalendar sync_cal = MyCalendar.currentDate().SubtractMonths(months);
            Date sync_date = sync_cal.GetDate();

            if (startRange.before(sync_date)){
                startDate = sync_date;
            }
        }

        datum_query.SetVonDate(startDate);
        queryResultList = Network.GetClientManager().GetQuery(datum_query);
        Optional.ofNullable(queryResultList).ifPresent(eventList::addAll);

        return eventList;
    }

    /**
     * Get List of Events Changed Since Event Last Sync Time
     * @param bearbeiterUID
     * @param lastSyncTime
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeiterEventListSinceLastSync(ZenlatroUID bearbeiterUID, Date lastSyncTime) {
        List<IObjectInfo> eventList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        // get bearbeiters sync range
        int months = bearbeiter.GetDatenInt(16262);

        DatumQueryInfo datum_query = new DatumQueryInfo();
        datum_query.SetTermin();
        datum_query.SetBearbeiterUid(bearbeiter.GetZenlatroUID());

        datum_query.SetAuchTeilnehmer(true);

        //test for deleted and not deleted objects..
        datum_query.look_for_deleted_and_not_deleted_objects();

        // compare lastSyncTime  with the difference of sync_range_months
        if (months >= 0){
            MyCalendar sync_cal = MyCalendar.currentDate().SubtractMonths(months);
            Date sync_range_date = sync_cal.GetDate();

            // if  Query date is lesser than sync_range .. update with sync_range date..
            if (lastSyncTime.before(sync_range_date)){
                lastSyncTime = sync_range_date;
            }
        }

        datum_query.SetVonLetzteAenderung(lastSyncTime);
        queryResultList = Network.GetClientManager().GetQuery(datum_query);
        Optional.ofNullable(queryResultList).ifPresent(eventList::addAll);

        return eventList;
    }

    /**
     * Get Bearbeiter Event List From Event Href
     * @param request
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersTerminItemListByHref(CaldavJettyRequest request) {
        List<IObjectInfo> eventList = new LinkedList<>();
        CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = request.getProcessedRequest();
        HashSet<String> pathHrefSet = processedRequest.getRequestResourceHrefs();

        ZenlatroUID bearbeiterUID = request.getCaldavUsersZenlatroUID();

        for(String pathHref : pathHrefSet) {
            String href = JettyCaldavRequestHelper.getHrefFromPathHref(pathHref);
            IObjectInfo termin = GetBearbeitersTerminItemByHref(href, bearbeiterUID);
            if(termin != null) {
                eventList.add(termin);
            }
        }
        return eventList;
    }

    /**
     * Get Bearbeiter Event By Href
     * based on sync Range Month Also
     * @param href
     * @param bearbeiterUID
     * @return
     */
    private IObjectInfo GetBearbeitersTerminItemByHref(String href, ZenlatroUID bearbeiterUID) {
        List<IObjectInfo> termin_list;
        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);

        int months = bearbeiter.GetDatenInt(16262);

        DatumQueryInfo datum_query = new DatumQueryInfo();
        datum_query.SetTermin();
        datum_query.SetExternalUID(href);
        datum_query.look_for_deleted_and_not_deleted_objects();

        datum_query.SetBearbeiterUid(bearbeiterUID);
        datum_query.SetAuchTeilnehmer(true);

        datum_query.SetMaxResult(1);

        if(months >= 0){
            MyCalendar since = MyCalendar.currentDate().SubtractMonths(months);
            datum_query.SetVonDate(since.GetDate());
        }
        // query termine..
        termin_list = Network.GetClientManager().GetQuery(datum_query);

        // if termin list is not empty return only the first termin..
        if(!termin_list.isEmpty()) {
            return termin_list.get(0);
        }

        return null;
    }

    /**
     * get All TODOS After Bearbeiters Sync Range..
     * @param bearbeiterUID
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersAllTODOs(ZenlatroUID bearbeiterUID) {
        List<IObjectInfo> todoList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        int months = bearbeiter.GetDatenInt(16262);

        AufgabeQueryInfo aufgabe_query = new AufgabeQueryInfo();
        aufgabe_query.SetAufgabeFuerUID(bearbeiterUID);
        aufgabe_query.look_for_deleted_and_not_deleted_objects();
        if( months >= 0){
            MyCalendar since = MyCalendar.currentDate().SubtractMonths(months);
            aufgabe_query.SetAusführenGeplantVonDatum(since.GetDate());
        }else{
            // get all  tasks.. limited to 3000...
            aufgabe_query.SetMaxResult(3000);
        }

        queryResultList = Network.GetClientManager().GetQuery(aufgabe_query);
        Optional.ofNullable(queryResultList).ifPresent(todoList::addAll);

        return todoList;
    }

    /**
     * Get Bearbeiter Task List From Range of Time.
     * @param bearbeiterUID
     * @param startRange
     * @param endRange
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersTODOListByTimeRange(ZenlatroUID bearbeiterUID, Date startRange,
                                                               Date endRange) {
        List<IObjectInfo> todoList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        // get bearbeiters sync range
        int months = bearbeiter.GetDatenInt(16262);

        AufgabeQueryInfo aufgabe_query = new AufgabeQueryInfo();
        aufgabe_query.SetAufgabeFuerUID(bearbeiterUID);
        aufgabe_query.look_for_deleted_and_not_deleted_objects();

        Date startDate = startRange;
        Date endDate = endRange;

        //  compare start  endDates with the difference of sync_range_months
        if (months >= 0){
            MyCalendar sync_cal = MyCalendar.currentDate().SubtractMonths(months);
            Date sync_date = sync_cal.GetDate();

            // a start before the sync range moves up to the sync range start..
            if (startRange.before(sync_date)){
                startDate = sync_date;
            }
            // if end date is before sync_range date.. nothing of the range is synced..
            if (endRange.before(sync_date)){
                return todoList;
            }
        }

        if(startDate.before(endDate)){
            aufgabe_query.SetAusführenGeplantVonDatum(startDate);
            aufgabe_query.SetAusführenGeplantBisDatum(endDate);
        }

        queryResultList = Network.GetClientManager().GetQuery(aufgabe_query);
        Optional.ofNullable(queryResultList).ifPresent(todoList::addAll);

        return todoList;
    }

    /**
     * get bearbeiter tasks since a given start date..
     * from start date til infinity
     * @param bearbeiterUID
     * @param startRange
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersTODOListByStartTimeRange(ZenlatroUID bearbeiterUID, Date startRange){
        List<IObjectInfo> todoList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        // get bearbeiters sync range
        int months = bearbeiter.GetDatenInt(16262);

        AufgabeQueryInfo aufgabe_query = new AufgabeQueryInfo();
        aufgabe_query.SetAufgabeFuerUID(bearbeiterUID);
        aufgabe_query.look_for_deleted_and_not_deleted_objects();

        Date startDate = startRange;

        //  a start before the sync range moves up to the sync range start
        if (months >= 0){
            MyCalendar sync_cal = MyCalendar.currentDate().SubtractMonths(months);
            Date sync_date = sync_cal.GetDate();

            if (startRange.before(sync_date)){
                startDate = sync_date;
            }
        }
        aufgabe_query.SetAusführenGeplantVonDatum(startDate);

        queryResultList = Network.GetClientManager().GetQuery(aufgabe_query);
        Optional.ofNullable(queryResultList).ifPresent(todoList::addAll);

        return todoList;
    }

    /**
     * Get List of Tasks Changed Since Last Sync Time
     * @param bearbeiterUID
     * @param lastSyncTime
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeiterTODOListSinceLastSync(ZenlatroUID bearbeiterUID, Date lastSyncTime) {
        List<IObjectInfo> todoList = new ArrayList<>();
        List<IObjectInfo> queryResultList;

        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);
        // get bearbeiters sync range
        int months = bearbeiter.GetDatenInt(16262);

        AufgabeQueryInfo aufgabe_query = new AufgabeQueryInfo();
        aufgabe_query.SetAufgabeFuerUID(bearbeiterUID);
        aufgabe_query.look_for_deleted_and_not_deleted_objects();

        // compare lastSyncTime  with the difference of sync_range_months
        if (months >= 0){
            MyCalendar sync_cal = MyCalendar.currentDate().SubtractMonths(months);
            Date sync_range_date = sync_cal.GetDate();

            // if  Query date is lesser than sync_range .. update with sync_range date..
            if (lastSyncTime.before(sync_range_date)){
                lastSyncTime = sync_range_date;
            }
        }

        aufgabe_query.SetVonLetzteAenderung(lastSyncTime);
        queryResultList = Network.GetClientManager().GetQuery(aufgabe_query);
        Optional.ofNullable(queryResultList).ifPresent(todoList::addAll);

        return todoList;
    }

    /**
     * Get TODOS Based on Hrefs...
     * @param request
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersTodoItemListByHref(CaldavJettyRequest request) {
        List<IObjectInfo> todoList = new ArrayList<>();
        CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = request.getProcessedRequest();
        HashSet<String> completePathHrefSet = processedRequest.getRequestResourceHrefs();
        ZenlatroUID bearbeiterUID = request.getCaldavUsersZenlatroUID();

        for(String completePathHref: completePathHrefSet) {
            String href = JettyCaldavRequestHelper.getHrefFromPathHref(completePathHref);
            IObjectInfo todo = GetBearbeitersTodoItemByHref(href, bearbeiterUID);
            if(todo != null) {
                todoList.add(todo);
            }
        }
        return todoList;
    }

    /**
     * Get Bearbeiter Task by Href
     * based on sync Range Month Also
     * @param href
     * @param bearbeiterUID
     * @return
     */
    private IObjectInfo GetBearbeitersTodoItemByHref(String href, ZenlatroUID bearbeiterUID) {
        List<IObjectInfo> todo_list;
        IObjectInfo bearbeiter = this.GetUserFromZenlatroUID(bearbeiterUID);

        int months = bearbeiter.GetDatenInt(16262);

        AufgabeQueryInfo aufgabe_query= new AufgabeQueryInfo();
        aufgabe_query.SetAufgabeFuerUID(bearbeiterUID);
        aufgabe_query.SetExternalUID(href);
        aufgabe_query.look_for_deleted_and_not_deleted_objects();
        aufgabe_query.SetMaxResult(1);
        if( months >= 0){
            MyCalendar since = MyCalendar.currentDate().SubtractMonths(months);
            aufgabe_query.SetAusführenGeplantVonDatum(since.GetDate());
        }
        todo_list = Network.GetClientManager().GetQuery(aufgabe_query);

        // if todo list is not empty return only the first todo..
        if(todo_list != null && !todo_list.isEmpty()){
            return todo_list.get(0);
        }

        return null;

    }

    /**
     * Get bearbeiters CalendarItem List By href..
     * this can be the list of tasks  or events..
     * @param request
     * @return
     */
    @Override
    public List<IObjectInfo> GetBearbeitersCalendarItemListByHref(CaldavJettyRequest request) {
        CaldavJettyRequest.JettyCaldavRequestProcessor processedRequest = request.getProcessedRequest();
        HashSet<String>completeHrefSet = processedRequest.getRequestResourceHrefs();
        //get login user id
        ZenlatroUID bearbeiterUID = request.getCaldavUsersZenlatroUID();
        List<IObjectInfo> item_list = new ArrayList<>();

        for(String pathHref : completeHrefSet) {
            String href = JettyCaldavRequestHelper.getHrefFromPathHref(pathHref);

            IObjectInfo item = GetBearbeitersCalendarItemByHref(href, bearbeiterUID);
            if(item != null) {
                item_list.add(item);
            }

        }
        return item_list;
    }

    @Override
    public IObjectInfo GetBearbeitersCalendarItemByHref(String href, ZenlatroUID loginUserUID) {
        List<IObjectInfo> queryResultList;
        IObjectInfo loggedInbearbeiter = this.GetUserFromZenlatroUID(loginUserUID);
        int months = loggedInbearbeiter.GetDatenInt(16262);
        ObjectQueryInfo object_query = new ObjectQueryInfo();
        object_query.set_external_uid(href);
        object_query.look_for_deleted_and_not_deleted_objects();
        object_query.SetMaxResult(1);

        queryResultList = Network.GetClientManager().GetQuery(object_query);
        if(queryResultList != null && !queryResultList.isEmpty()) {

            IObjectInfo item = queryResultList.get(0);
            // check if object qualifies for syncing this calendar item to client.. 
            boolean itemToBeSynced = checkIfItemIsWithinSyncRange(months, item);
            if( itemToBeSynced) {
                ZenlatroUID itemsBearbeiterOrBestimmtfurUID = getItemsBearbeiterUID(item);
                if(itemsBearbeiterOrBestimmtfurUID != null) {
                    // if is task or events Bearbeiter..Then provide the item on the client
                    if(isItemsBearbeiter(itemsBearbeiterOrBestimmtfurUID, loggedInbearbeiter) ) {
                        return item;
                    }else if(isTermin(item)) {
                        // if participant ...provide item to them on the client
                        List<ZenlatroUID> participantList = getTerminsParticipantsUIDList(item);
                        if(isParticipant(loggedInbearbeiter,participantList)) {
                            return item;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * checks if item lies within the sync range
     * @param months
     * @param item
     * @return
     */
    private boolean checkIfItemIsWithinSyncRange(int months, IObjectInfo item) {
        MyCalendar itemStartDate = MyCalendar.Beginn();
        if( months >= 0){
            MyCalendar since = MyCalendar.currentDate().SubtractMonths(months);
            if(isTermin(item)) {
                itemStartDate = item.GetDatenDate(5200);
            }
            else if (isAufgabe(item)) {
                itemStartDate = item.GetDatenDate(12405);
            }
            // if itemStartDate is after since time.. this item is to be synced on the client
            return (!itemStartDate.IsGleich(MyCalendar.Beginn()) && (itemStartDate.After(since)));
        }else if (months == -1){
            // if no_range.. then all this is to be synced on the client..
            return true;
        }
        return false;
    }

    /**
     * check If object instance is termin
     * @param item
     * @return
     */
    private boolean isTermin(IObjectInfo item) {
        return(item.IsClass(QPtTermin.class));
    }

    /**
     * check if object instance is Aufgabe
     * @param item
     * @return
     */
    private boolean isAufgabe(IObjectInfo item) {
        return(item.IsClass(QPtAufgabe.class));
    }

    /**
     * Check if Object request Bearbeiter is equal to the Caldav logged in  Bearbeiter
     * @param bearbeiterUID
     * @param caldavLoggedInUser
     * @return
     */
    private boolean isItemsBearbeiter(ZenlatroUID bearbeiterUID, IObjectInfo caldavLoggedInUser) {
        return bearbeiterUID.equals(caldavLoggedInUser.GetZenlatroUID());
    }

    /**
     * check if logged in CaldavUser is  in participant List of termin
     * @param caldavLoggedInUser
     * @param participantList
     * @return
     */
    private boolean isParticipant(IObjectInfo caldavLoggedInUser, List<ZenlatroUID> participantList) {
        ZenlatroUID loginUserUID = caldavLoggedInUser.GetZenlatroUID();
        return (participantList.contains(loginUserUID));
    }

    /**
     * Get Termin's participant  List
     * @param termin
     * @return
     */
    private List<ZenlatroUID> getTerminsParticipantsUIDList(IObjectInfo termin) {
        List<IObjectInfo> teilnehmer_ObjectInfo_list;
        List<ZenlatroUID> teilnehmer_Zenlatro_UID_list = new LinkedList<>();

        teilnehmer_ObjectInfo_list = termin.GetObjectInfoList(4808);
        for(IObjectInfo participant : teilnehmer_ObjectInfo_list) {
            teilnehmer_Zenlatro_UID_list.add(participant.GetZenlatroUID());
        }

        return teilnehmer_Zenlatro_UID_list;
    }

    /**
     * Get The Bearbeiter of Tasks/Events
     * @param item
     * @return
     */
    private ZenlatroUID getItemsBearbeiterUID(IObjectInfo item) {
        ZenlatroUID bearbeiterUID = null;

        if(item.IsInstanceOf(QPtAufgabe.class)) {
            bearbeiterUID = item.GetDatenZenlatroUID(12408);
        }
        else if (item.IsInstanceOf(QPtTermin.class)) {
            bearbeiterUID = item.GetDatenZenlatroUID(5205);
        }
        else if (item.IsInstanceOf(QPtPerson.class)){
            //if Person .. no bearbeiter is returned
        }
        else {
            // all other object types..
            System.out.println("Item of type unknown.. Pls check");
        }

        return bearbeiterUID;
    }

    /**
     * Get Contact's List from href Set
     * @param requestResourceHrefs
     * @return
     */
    @Override
    public List<IObjectInfo> GetContactItemsByHref(HashSet<String> requestResourceHrefs) {
        List<IObjectInfo> contact_items = new ArrayList<>();

        // get contact by href
        for(String href: requestResourceHrefs){
            IObjectInfo contact = GetContactItemByHref(href);
            if(contact != null){
                contact_items.add(contact);
            }
        }

        if(!contact_items.isEmpty()){
            return contact_items;
        }

        return null;
    }

    /**
     * get contact By Href
     * @param href
     * @return
     */
    private IObjectInfo GetContactItemByHref(String href){
        List<IObjectInfo> contact_list = new ArrayList<>();

        ObjectQueryInfo object_query = new ObjectQueryInfo();
        object_query.set_class(QPtPerson.class);
        object_query.set_external_uid(href);
        object_query.look_for_deleted_and_not_deleted_objects();
        object_query.SetMaxResult(1);

        contact_list.addAll(Network.GetClientManager().GetQuery(object_query));
        if(contact_list != null && !contact_list.isEmpty()) {
            return contact_list.get(0);
        }

        return null;
    }


    /**
     * Get Bearbeiter Object From User Name String Id..
     * @param userName
     * @return
     */
    @Override
    public IObjectInfo GetUserFromName(String userName) {
        return CalCardInterfaceHelper.GetUserFromName(userName);
    }

    /**
     * Get user object from ZenlatroUID..
     */
    @Override
    public IObjectInfo GetUserFromZenlatroUID(ZenlatroUID bearbeiterUID) {
        return CalCardInterfaceHelper.GetUserFromZenlatroUID(bearbeiterUID);
    }

    /**
     * Get Object From Etag       {@inheritDoc}
     *
     */
    @Override
    public IObjectInfo GetObjectFromEtag(String etag) {
        if (etag == null || etag.isEmpty()) return null;

        // Clients send the etag back with the quotes that GetEtagFromObject writes; the helper
        // drops them.
        ZenlatroUID uid = CalCardInterfaceHelper.GetZenlatroUIDFromEtag(etag);
        return Network.GetClientManager().GetObjectInfoFromZenlatroUID(uid);
    }

    /**
     * Get user calendar display name
     */
    @Override
    public String getCalendarDisplayName(String userName) {
        return String.format("Zenlatro-Kalender (%s)", CalCardInterfaceHelper.GetRealUserName(userName));
    }


    /**
     * Calendar description.   {@inheritDoc}
     *
     */
    @Override
    public String getCalendarDescription() {
        return " Zenlatro-Kalender";
    }


    /**
     * Get User Calendar Color...    {@inheritDoc}
     *
     */
    @Override
    public String getCalendarColor(ZenlatroUID  userUID) {
        String calendar_color = Color.DARK_GRAY.toString();
        IObjectInfo user = this.GetUserFromZenlatroUID(userUID);
        if(user != null)
        {
            calendar_color = user.GetDatenText(16260);
        }
        return calendar_color;
    }


    /**
     * Update User New Color Hex String...
     * @param userUID
     * @param colorhex
     * @return
     */
    @Override
    public boolean setUsersCalendarColor(ZenlatroUID userUID, String colorhex) {
        boolean colorSet = false;
        try {
            int colorHexLength = colorhex.length();
            if(colorHexLength > 7) {
                colorhex = colorhex.substring(0, 7);
            }
            Color newColor = CalCardInterfaceHelper.hex2Rgb(colorhex);
            String newColorStr = String.valueOf(newColor.getRGB());
            IObjectInfo user = this.GetUserFromZenlatroUID(userUID);
            if(user != null) {
                Network.GetClientManager().StartTransaction();
                colorSet = user.SetDaten(15996, newColorStr);
                Network.GetClientManager().EndTransaction();
            }

        } catch (Exception e) {
            e.printStackTrace();
            Network.GetClientManager().RollbackTransaction();
        }
        return colorSet;
    }


    /**
     * Get Date From CTAG  {@inheritDoc}
     *
     */
    @Override
    public Date GetDateFromCTAG(String cTag) {
        try {

            return JettyFormatHelper.GetDateFromCTAG(cTag);
        } catch (ZenlatroParseException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Get Saved CalenderOrder For this User  {@inheritDoc}
     *
     * @return
     */
    @Override
    public int getCalendarOrder(ZenlatroUID caldavUserName) {
        return 0;
    }

    /**
     * Save this calendar order..    {@inheritDoc}
     *
     * @param calendarOrder
     * @return
     */
    @Override
    public int setCalendarOrder(int calendarOrder) {
        return 0;
    }

}
