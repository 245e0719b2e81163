/*
 * Holds one open action parsed from the dashboard response: 23 string fields kept exactly as the
 * server sent them, plus the list of documents attached to that action. Instances are created only
 * through the 24-argument constructor and read through getters; for example, the row adapter shows
 * action_id, hazard_id and action_desc. The class is Serializable so that an action, wrapped in an
 * ArrayList, can be put into an intent extra for the edit screen, carrying its document list with
 * it.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Actions;

import java.io.Serializable;
import java.util.ArrayList;

public class ActionsModel implements Serializable{
    /**
     * Holds the list reference passed in, without copying it, so later changes to that list show
     * through this model. The list is serialized together with the model.
     */
    private ArrayList<ActionsFileDocModel> fileDocModelArrayList;
    /**
     * Package-private, so code in this package can read these fields directly as well as through
     * the getters; each name matches the JSON key it was read from.
     */
    String id, type, action_id, hazard_id, action_completed_comment, completed_date, action_desc, action_owner,
            assign_to, created_on, due_date, status, action_type, user_id, ack_status, ackComments, mode, comments,
            user_name, action_type_name, assign_to_name, status_name, actype;

    /**
     * Returns the stored list itself, so a caller that changes it also changes this model.
     */
    public ArrayList<ActionsFileDocModel> getFileDocModelArrayList(){
        return fileDocModelArrayList;
    }

    /**
     * Replaces the whole list reference. Null is accepted, so anything reading the list afterwards
     * must handle it.
     */
    public void setFileDocModelArrayList(ArrayList<ActionsFileDocModel> fileDocModelArrayList){
        this.fileDocModelArrayList = fileDocModelArrayList;
    }

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getType(){
        return type;
    }

    public void setType(String type){
        this.type = type;
    }

    /**
     * Shown as the action id text in each list row.
     */
    public String getAction_id(){
        return action_id;
    }

    public void setAction_id(String action_id){
        this.action_id = action_id;
    }

    /**
     * Shown in the row's reference-id view.
     */
    public String getHazard_id(){
        return hazard_id;
    }

    public void setHazard_id(String hazard_id){
        this.hazard_id = hazard_id;
    }

    public String getAction_completed_comment(){
        return action_completed_comment;
    }

    public void setAction_completed_comment(String action_completed_comment){
        this.action_completed_comment = action_completed_comment;
    }

    public String getCompleted_date(){
        return completed_date;
    }

    public void setCompleted_date(String completed_date){
        this.completed_date = completed_date;
    }

    /**
     * Shown as the row's description text.
     */
    public String getAction_desc(){
        return action_desc;
    }

    public void setAction_desc(String action_desc){
        this.action_desc = action_desc;
    }

    public String getAction_owner(){
        return action_owner;
    }

    public void setAction_owner(String action_owner){
        this.action_owner = action_owner;
    }

    public String getAssign_to(){
        return assign_to;
    }

    public void setAssign_to(String assign_to){
        this.assign_to = assign_to;
    }

    public String getCreated_on(){
        return created_on;
    }

    public void setCreated_on(String created_on){
        this.created_on = created_on;
    }

    /**
     * Returned as the raw server string; no date parsing happens here, so its format is whatever
     * the response contained.
     */
    public String getDue_date(){
        return due_date;
    }

    public void setDue_date(String due_date){
        this.due_date = due_date;
    }

    public String getStatus(){
        return status;
    }

    public void setStatus(String status){
        this.status = status;
    }

    public String getAction_type(){
        return action_type;
    }

    public void setAction_type(String action_type){
        this.action_type = action_type;
    }

    public String getUser_id(){
        return user_id;
    }

    public void setUser_id(String user_id){
        this.user_id = user_id;
    }

    public String getAck_status(){
        return ack_status;
    }

    public void setAck_status(String ack_status){
        this.ack_status = ack_status;
    }

    public String getAckComments(){
        return ackComments;
    }

    public void setAckComments(String ackComments){
        this.ackComments = ackComments;
    }

    public String getMode(){
        return mode;
    }

    public void setMode(String mode){
        this.mode = mode;
    }

    public String getComments(){
        return comments;
    }

    public void setComments(String comments){
        this.comments = comments;
    }

    public String getUser_name(){
        return user_name;
    }

    public void setUser_name(String user_name){
        this.user_name = user_name;
    }

    public String getAction_type_name(){
        return action_type_name;
    }

    public void setAction_type_name(String action_type_name){
        this.action_type_name = action_type_name;
    }

    public String getAssign_to_name(){
        return assign_to_name;
    }

    public void setAssign_to_name(String assign_to_name){
        this.assign_to_name = assign_to_name;
    }

    public String getStatus_name(){
        return status_name;
    }

    public void setStatus_name(String status_name){
        this.status_name = status_name;
    }

    public String getActype(){
        return actype;
    }

    public void setActype(String actype){
        this.actype = actype;
    }

    /**
     * Parameter order must match the call in ActionsFragment exactly. All but the last parameter
     * are Strings, so a swapped pair compiles and stores values in the wrong fields without any
     * error.
     */
    public ActionsModel(String id, String type, String action_id, String hazard_id, String action_completed_comment,
            String completed_date, String action_desc, String action_owner, String assign_to, String created_on,
            String due_date, String status, String action_type, String user_id, String ack_status, String ackComments,
            String mode, String comments, String user_name, String action_type_name, String assign_to_name,
            String status_name, String actype, ArrayList<ActionsFileDocModel> fileDocModelArrayList){
        this.id = id;
        this.type = type;
        this.action_id = action_id;
        this.hazard_id = hazard_id;
        this.action_completed_comment = action_completed_comment;
        this.completed_date = completed_date;
        this.action_desc = action_desc;
        this.action_owner = action_owner;
        this.assign_to = assign_to;
        this.created_on = created_on;
        this.due_date = due_date;
        this.status = status;
        this.action_type = action_type;
        this.user_id = user_id;
        this.ack_status = ack_status;
        this.ackComments = ackComments;
        this.mode = mode;
        this.comments = comments;
        this.user_name = user_name;
        this.action_type_name = action_type_name;
        this.assign_to_name = assign_to_name;
        this.status_name = status_name;
        this.actype = actype;
        this.fileDocModelArrayList = fileDocModelArrayList;
    }
}
