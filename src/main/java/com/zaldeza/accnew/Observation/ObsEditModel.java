/*
 * Carries one observation record as a flat Serializable bean: 45 String fields plus one list of
 * FileDocModel objects, each set by the single constructor and exposed through a plain getter and
 * setter. No method reads, converts or checks any value, so dates, day counts and ids stay exactly
 * as the Strings the caller gave. Many fields come in pairs whose names differ only by an id
 * suffix, and the class keeps no link between the two. A caller changing one half of such a pair
 * must update the other itself.
 */
package com.zaldeza.accnew.Observation;

import com.zaldeza.accnew.model.FileDocModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Java serialization of an instance with a non-null list needs FileDocModel and the list's
 * contents to be Serializable, or writing fails with NotSerializableException. With no declared
 * serialVersionUID, the JVM derives one from the class shape, so adding, removing or retyping
 * fields stops older serialized copies from reading back.
 */
public class ObsEditModel implements Serializable {

    /**
     * The only field that is not a String; it is passed last to the constructor even though it is
     * declared first here.
     */
    private ArrayList<FileDocModel> fileDocModelArrayList;
    private String id;
    private String hazard_id;
    private String site;
    private String top_location;
    /**
     * exact_location and exactLocation are two separate fields with their own parameters and
     * accessors; neither is copied from or derived from the other.
     */
    private String exact_location;
    private String exactLocation;
    private String zoneNum;
    /**
     * reported_by, reported_user and reported_contractor are three independent values, each set
     * from its own constructor argument.
     */
    private String reported_by;
    private String reported_user;
    private String reported_contractor;
    /**
     * Held as a raw String; whatever format the caller supplies is kept unparsed.
     */
    private String date_identified;
    private String status;
    private String action_requireby;
    private String actionTaken;
    private String hazard_type;
    private String hazard_subtype;
    private String others;
    private String fpe;
    private String description;
    private String priority;
    private String date_added;
    private String login_user;
    private String ack_status;
    private String ackComments;
    /**
     * target_date and haztargetdate are distinct fields, each set from its own argument.
     */
    private String target_date;
    private String obssite;
    private String othertoplocation;
    private String verification;
    private String obssiteid;
    /**
     * The name parts are stored separately and the class offers no combined form, so callers join
     * them.
     */
    private String first_name;
    private String middle_name;
    private String last_name;
    /**
     * From here to hazard_typeid, each field name matches an earlier field plus an id suffix; the
     * class never syncs the pairs.
     */
    private String exactLocationid;
    private String top_locationid;
    private String siteid;
    private String statusid;
    private String fpeid;
    private String zoneNumid;
    private String hazard_subtypeid;
    private String priorityid;
    private String reported_userid;
    private String action_requirebyid;
    private String hazard_typeid;
    /**
     * Stored as a String, so any arithmetic needs parsing by the caller, who must also handle null
     * or non-numeric text.
     */
    private String escldays;
    private String haztargetdate;

    public ArrayList<FileDocModel> getFileDocModelArrayList() {
        // Returns the stored list itself, so changes the caller makes to it show up in this
        // object; it is null if the constructor or setter got null.
        return fileDocModelArrayList;
    }

    public void setFileDocModelArrayList(ArrayList<FileDocModel> fileDocModelArrayList) {
        // Stores the reference given, replacing the previous list without copying it.
        this.fileDocModelArrayList = fileDocModelArrayList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHazard_id() {
        return hazard_id;
    }

    public void setHazard_id(String hazard_id) {
        this.hazard_id = hazard_id;
    }

    public String getSite() {
        return site;
    }

    public void setSite(String site) {
        this.site = site;
    }

    public String getTop_location() {
        return top_location;
    }

    public void setTop_location(String top_location) {
        this.top_location = top_location;
    }

    public String getExact_location() {
        return exact_location;
    }

    public void setExact_location(String exact_location) {
        this.exact_location = exact_location;
    }

    /**
     * Returns the camel-case field, not exact_location, which getExact_location reads.
     */
    public String getExactLocation() {
        return exactLocation;
    }

    public void setExactLocation(String exactLocation) {
        this.exactLocation = exactLocation;
    }

    public String getZoneNum() {
        return zoneNum;
    }

    public void setZoneNum(String zoneNum) {
        this.zoneNum = zoneNum;
    }

    public String getReported_by() {
        return reported_by;
    }

    public void setReported_by(String reported_by) {
        this.reported_by = reported_by;
    }

    public String getReported_user() {
        return reported_user;
    }

    public void setReported_user(String reported_user) {
        this.reported_user = reported_user;
    }

    public String getReported_contractor() {
        return reported_contractor;
    }

    public void setReported_contractor(String reported_contractor) {
        this.reported_contractor = reported_contractor;
    }

    public String getDate_identified() {
        return date_identified;
    }

    public void setDate_identified(String date_identified) {
        this.date_identified = date_identified;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAction_requireby() {
        return action_requireby;
    }

    public void setAction_requireby(String action_requireby) {
        this.action_requireby = action_requireby;
    }

    public String getActionTaken() {
        return actionTaken;
    }

    public void setActionTaken(String actionTaken) {
        this.actionTaken = actionTaken;
    }

    public String getHazard_type() {
        return hazard_type;
    }

    public void setHazard_type(String hazard_type) {
        this.hazard_type = hazard_type;
    }

    public String getHazard_subtype() {
        return hazard_subtype;
    }

    public void setHazard_subtype(String hazard_subtype) {
        this.hazard_subtype = hazard_subtype;
    }

    public String getOthers() {
        return others;
    }

    public void setOthers(String others) {
        this.others = others;
    }

    public String getFpe() {
        return fpe;
    }

    public void setFpe(String fpe) {
        this.fpe = fpe;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }

    public String getLogin_user() {
        return login_user;
    }

    public void setLogin_user(String login_user) {
        this.login_user = login_user;
    }

    public String getAck_status() {
        return ack_status;
    }

    public void setAck_status(String ack_status) {
        this.ack_status = ack_status;
    }

    public String getAckComments() {
        return ackComments;
    }

    public void setAckComments(String ackComments) {
        this.ackComments = ackComments;
    }

    public String getTarget_date() {
        return target_date;
    }

    public void setTarget_date(String target_date) {
        this.target_date = target_date;
    }

    public String getObssite() {
        return obssite;
    }

    public void setObssite(String obssite) {
        this.obssite = obssite;
    }

    public String getOthertoplocation() {
        return othertoplocation;
    }

    public void setOthertoplocation(String othertoplocation) {
        this.othertoplocation = othertoplocation;
    }

    public String getVerification() {
        return verification;
    }

    public void setVerification(String verification) {
        this.verification = verification;
    }

    public String getObssiteid() {
        return obssiteid;
    }

    public void setObssiteid(String obssiteid) {
        this.obssiteid = obssiteid;
    }

    public String getFirst_name() {
        return first_name;
    }

    public void setFirst_name(String first_name) {
        this.first_name = first_name;
    }

    public String getMiddle_name() {
        return middle_name;
    }

    public void setMiddle_name(String middle_name) {
        this.middle_name = middle_name;
    }

    public String getLast_name() {
        return last_name;
    }

    public void setLast_name(String last_name) {
        this.last_name = last_name;
    }

    /**
     * Updating exactLocation through its setter leaves this id unchanged, and the reverse holds
     * too.
     */
    public String getExactLocationid() {
        return exactLocationid;
    }

    public void setExactLocationid(String exactLocationid) {
        this.exactLocationid = exactLocationid;
    }

    public String getTop_locationid() {
        return top_locationid;
    }

    public void setTop_locationid(String top_locationid) {
        this.top_locationid = top_locationid;
    }

    public String getSiteid() {
        return siteid;
    }

    public void setSiteid(String siteid) {
        this.siteid = siteid;
    }

    /**
     * Changing status through setStatus does not touch statusid.
     */
    public String getStatusid() {
        return statusid;
    }

    public void setStatusid(String statusid) {
        this.statusid = statusid;
    }

    public String getFpeid() {
        return fpeid;
    }

    public void setFpeid(String fpeid) {
        this.fpeid = fpeid;
    }

    public String getZoneNumid() {
        return zoneNumid;
    }

    public void setZoneNumid(String zoneNumid) {
        this.zoneNumid = zoneNumid;
    }

    public String getHazard_subtypeid() {
        return hazard_subtypeid;
    }

    public void setHazard_subtypeid(String hazard_subtypeid) {
        this.hazard_subtypeid = hazard_subtypeid;
    }

    public String getPriorityid() {
        return priorityid;
    }

    public void setPriorityid(String priorityid) {
        this.priorityid = priorityid;
    }

    public String getReported_userid() {
        return reported_userid;
    }

    public void setReported_userid(String reported_userid) {
        this.reported_userid = reported_userid;
    }

    public String getAction_requirebyid() {
        return action_requirebyid;
    }

    public void setAction_requirebyid(String action_requirebyid) {
        this.action_requirebyid = action_requirebyid;
    }

    public String getHazard_typeid() {
        return hazard_typeid;
    }

    public void setHazard_typeid(String hazard_typeid) {
        this.hazard_typeid = hazard_typeid;
    }

    /**
     * Returns the text exactly as set.
     */
    public String getEscldays() {
        return escldays;
    }

    public void setEscldays(String escldays) {
        this.escldays = escldays;
    }

    /**
     * Reads only haztargetdate; target_date is returned by getTarget_date.
     */
    public String getHaztargetdate() {
        return haztargetdate;
    }

    public void setHaztargetdate(String haztargetdate) {
        this.haztargetdate = haztargetdate;
    }

    /**
     * This is the only constructor, so every instance is built from 46 positional arguments: 45
     * Strings in field-declaration order, then the list. Because most arguments are Strings,
     * swapping two of them still compiles and silently stores values under the wrong fields, so a
     * caller must follow this order exactly.
     */
    public ObsEditModel(String id, String hazard_id, String site, String top_location, String exact_location, String exactLocation, String zoneNum, String reported_by, String reported_user, String reported_contractor, String date_identified, String status, String action_requireby, String actionTaken, String hazard_type, String hazard_subtype, String others, String fpe, String description, String priority, String date_added, String login_user, String ack_status, String ackComments, String target_date, String obssite, String othertoplocation, String verification, String obssiteid, String first_name, String middle_name, String last_name, String exactLocationid, String top_locationid, String siteid, String statusid, String fpeid, String zoneNumid, String hazard_subtypeid, String priorityid, String reported_userid, String action_requirebyid, String hazard_typeid, String escldays, String haztargetdate, ArrayList<FileDocModel> fileDocModelArrayList) {
        // Each argument is assigned as given, with no null or format checks, so a null argument
        // leaves that field null.
        this.id = id;
        this.hazard_id = hazard_id;
        this.site = site;
        this.top_location = top_location;
        this.exact_location = exact_location;
        this.exactLocation = exactLocation;
        this.zoneNum = zoneNum;
        this.reported_by = reported_by;
        this.reported_user = reported_user;
        this.reported_contractor = reported_contractor;
        this.date_identified = date_identified;
        this.status = status;
        this.action_requireby = action_requireby;
        this.actionTaken = actionTaken;
        this.hazard_type = hazard_type;
        this.hazard_subtype = hazard_subtype;
        this.others = others;
        this.fpe = fpe;
        this.description = description;
        this.priority = priority;
        this.date_added = date_added;
        this.login_user = login_user;
        this.ack_status = ack_status;
        this.ackComments = ackComments;
        this.target_date = target_date;
        this.obssite = obssite;
        this.othertoplocation = othertoplocation;
        this.verification = verification;
        this.obssiteid = obssiteid;
        this.first_name = first_name;
        this.middle_name = middle_name;
        this.last_name = last_name;
        this.exactLocationid = exactLocationid;
        this.top_locationid = top_locationid;
        this.siteid = siteid;
        this.statusid = statusid;
        this.fpeid = fpeid;
        this.zoneNumid = zoneNumid;
        this.hazard_subtypeid = hazard_subtypeid;
        this.priorityid = priorityid;
        this.reported_userid = reported_userid;
        this.action_requirebyid = action_requirebyid;
        this.hazard_typeid = hazard_typeid;
        this.escldays = escldays;
        this.haztargetdate = haztargetdate;
        // Stores the caller's list reference, so the caller and this object share one list.
        this.fileDocModelArrayList = fileDocModelArrayList;
    }
}
