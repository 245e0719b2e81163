/*
 * Carries one learning record as plain data: 31 text fields plus a list of attached file documents
 * and a list of required actions. Every value is a String with no parsing, validation or default,
 * so dates, counts and status codes stay in whatever form the caller supplies. The fields are
 * public, and each also has a getter and setter that only reads or writes it, so direct access and
 * accessors are interchangeable. The only constructor takes all 33 values in a fixed order, so
 * there is no way to create an empty instance, and nothing is derived from one field to another.
 */
package com.zaldeza.accnew.LearningModule;

import com.zaldeza.accnew.model.FileDocModel;

import java.util.ArrayList;

public class LearningListingModel {

    /**
     * Several values appear twice, as display text and as an identifier, for instance
     * learning_type_ with learning_typeid_, priority_ with priorityid_ and toplocation_ with
     * toplocationid_; nothing here keeps each pair consistent, so a caller that changes one side
     * has to change the other itself.
     */
    public String
            id_,
            learning_id_,
            description_,
            refobsid_,
            learning_type_,
            learning_subtype_,
            learning_fpe_,
            idpost_date_,
            priority_,
            aplsite_,
            toplocation_,
            action_user_,
            target_date_,
            learningStatus_,
            overdue_date_,
            comment_,
            login_user_,
            ack_status_,
            ackComments_,
            action_requireby_,
            deleteStatus_,
            escldays_,
            action_userid_,
            learning_typeid_,
            learning_fpeid_,
            priorityid_,
            learningStatusid_,
            toplocationid_,
            aplsiteid_,
            learning_subtypeid_,
            refobsTxt_;
    /**
     * Attached documents, held by reference, so the list a caller passes in or reads back is the
     * same object this model keeps; it is null if null was given.
     */
    private ArrayList<FileDocModel> fileDocModelArrayList;
    /**
     * Required actions for this record, held by reference in the same way as the document list.
     */
    private ArrayList<ReqActionModel> actDataArrayList;

    public String getId_() {
        return id_;
    }

    public void setId_(String id_) {
        this.id_ = id_;
    }

    public String getLearning_id_() {
        return learning_id_;
    }

    public void setLearning_id_(String learning_id_) {
        this.learning_id_ = learning_id_;
    }

    public String getDescription_() {
        return description_;
    }

    public void setDescription_(String description_) {
        this.description_ = description_;
    }

    public String getRefobsid_() {
        return refobsid_;
    }

    public void setRefobsid_(String refobsid_) {
        this.refobsid_ = refobsid_;
    }

    public String getLearning_type_() {
        return learning_type_;
    }

    public void setLearning_type_(String learning_type_) {
        this.learning_type_ = learning_type_;
    }

    public String getLearning_subtype_() {
        return learning_subtype_;
    }

    public void setLearning_subtype_(String learning_subtype_) {
        this.learning_subtype_ = learning_subtype_;
    }

    public String getLearning_fpe_() {
        return learning_fpe_;
    }

    public void setLearning_fpe_(String learning_fpe_) {
        this.learning_fpe_ = learning_fpe_;
    }

    /**
     * Stored as the given text; no date format is checked or converted here, and the same holds
     * for target_date_ and overdue_date_.
     */
    public String getIdpost_date_() {
        return idpost_date_;
    }

    public void setIdpost_date_(String idpost_date_) {
        this.idpost_date_ = idpost_date_;
    }

    public String getPriority_() {
        return priority_;
    }

    public void setPriority_(String priority_) {
        this.priority_ = priority_;
    }

    public String getAplsite_() {
        return aplsite_;
    }

    public void setAplsite_(String aplsite_) {
        this.aplsite_ = aplsite_;
    }

    public String getToplocation_() {
        return toplocation_;
    }

    public void setToplocation_(String toplocation_) {
        this.toplocation_ = toplocation_;
    }

    public String getAction_user_() {
        return action_user_;
    }

    public void setAction_user_(String action_user_) {
        this.action_user_ = action_user_;
    }

    public String getTarget_date_() {
        return target_date_;
    }

    public void setTarget_date_(String target_date_) {
        this.target_date_ = target_date_;
    }

    public String getLearningStatus_() {
        return learningStatus_;
    }

    public void setLearningStatus_(String learningStatus_) {
        this.learningStatus_ = learningStatus_;
    }

    public String getOverdue_date_() {
        return overdue_date_;
    }

    public void setOverdue_date_(String overdue_date_) {
        this.overdue_date_ = overdue_date_;
    }

    public String getComment_() {
        return comment_;
    }

    public void setComment_(String comment_) {
        this.comment_ = comment_;
    }

    public String getLogin_user_() {
        return login_user_;
    }

    public void setLogin_user_(String login_user_) {
        this.login_user_ = login_user_;
    }

    public String getAck_status_() {
        return ack_status_;
    }

    public void setAck_status_(String ack_status_) {
        this.ack_status_ = ack_status_;
    }

    public String getAckComments_() {
        return ackComments_;
    }

    public void setAckComments_(String ackComments_) {
        this.ackComments_ = ackComments_;
    }

    public String getAction_requireby_() {
        return action_requireby_;
    }

    public void setAction_requireby_(String action_requireby_) {
        this.action_requireby_ = action_requireby_;
    }

    public String getDeleteStatus_() {
        return deleteStatus_;
    }

    public void setDeleteStatus_(String deleteStatus_) {
        this.deleteStatus_ = deleteStatus_;
    }

    /**
     * Held as text; no numeric conversion happens here, so a caller that needs a number parses it
     * and deals with null or non-numeric strings itself.
     */
    public String getEscldays_() {
        return escldays_;
    }

    public void setEscldays_(String escldays_) {
        this.escldays_ = escldays_;
    }

    public String getAction_userid_() {
        return action_userid_;
    }

    public void setAction_userid_(String action_userid_) {
        this.action_userid_ = action_userid_;
    }

    public String getLearning_typeid_() {
        return learning_typeid_;
    }

    public void setLearning_typeid_(String learning_typeid_) {
        this.learning_typeid_ = learning_typeid_;
    }

    public String getLearning_fpeid_() {
        return learning_fpeid_;
    }

    public void setLearning_fpeid_(String learning_fpeid_) {
        this.learning_fpeid_ = learning_fpeid_;
    }

    public String getPriorityid_() {
        return priorityid_;
    }

    public void setPriorityid_(String priorityid_) {
        this.priorityid_ = priorityid_;
    }

    public String getLearningStatusid_() {
        return learningStatusid_;
    }

    public void setLearningStatusid_(String learningStatusid_) {
        this.learningStatusid_ = learningStatusid_;
    }

    public String getToplocationid_() {
        return toplocationid_;
    }

    public void setToplocationid_(String toplocationid_) {
        this.toplocationid_ = toplocationid_;
    }

    public String getAplsiteid_() {
        return aplsiteid_;
    }

    public void setAplsiteid_(String aplsiteid_) {
        this.aplsiteid_ = aplsiteid_;
    }

    public String getLearning_subtypeid_() {
        return learning_subtypeid_;
    }

    public void setLearning_subtypeid_(String learning_subtypeid_) {
        this.learning_subtypeid_ = learning_subtypeid_;
    }

    /**
     * Set independently of refobsid_; it is the last String constructor argument, just before the
     * two lists.
     */
    public String getRefobsTxt_() {
        return refobsTxt_;
    }

    public void setRefobsTxt_(String refobsTxt_) {
        this.refobsTxt_ = refobsTxt_;
    }

    /**
     * Returns the stored list itself, not a copy, so adding to or removing from the result changes
     * this model.
     */
    public ArrayList<FileDocModel> getFileDocModelArrayList() {
        return fileDocModelArrayList;
    }

    /**
     * Replaces the reference; the previous list is neither cleared nor merged.
     */
    public void setFileDocModelArrayList(ArrayList<FileDocModel> fileDocModelArrayList) {
        this.fileDocModelArrayList = fileDocModelArrayList;
    }

    public ArrayList<ReqActionModel> getActDataArrayList() {
        return actDataArrayList;
    }

    public void setActDataArrayList(ArrayList<ReqActionModel> actDataArrayList) {
        this.actDataArrayList = actDataArrayList;
    }

    /**
     * All 33 parameters are positional and 31 of them are String, so swapping two arguments at a
     * call site still compiles and silently stores values in the wrong fields; call sites have to
     * follow exactly this order.
     */
    public LearningListingModel(String id_, String learning_id_, String description_, String refobsid_,
                                String learning_type_, String learning_subtype_, String learning_fpe_,
                                String idpost_date_, String priority_, String aplsite_, String toplocation_,
                                String action_user_, String target_date_, String learningStatus_,
                                String overdue_date_, String comment_, String login_user_, String ack_status_,
                                String ackComments_, String action_requireby_, String deleteStatus_,
                                String escldays_, String action_userid_, String learning_typeid_,
                                String learning_fpeid_, String priorityid_, String learningStatusid_,
                                String toplocationid_, String aplsiteid_, String learning_subtypeid_,
                                String refobsTxt_, ArrayList<FileDocModel> fileDocModelArrayList, ArrayList<ReqActionModel> actDataArrayList) {
        // Each argument goes into the matching field with no null check, so any field may be null
        // after construction.
        this.id_ = id_;
        this.learning_id_ = learning_id_;
        this.description_ = description_;
        this.refobsid_ = refobsid_;
        this.learning_type_ = learning_type_;
        this.learning_subtype_ = learning_subtype_;
        this.learning_fpe_ = learning_fpe_;
        this.idpost_date_ = idpost_date_;
        this.priority_ = priority_;
        this.aplsite_ = aplsite_;
        this.toplocation_ = toplocation_;
        this.action_user_ = action_user_;
        this.target_date_ = target_date_;
        this.learningStatus_ = learningStatus_;
        this.overdue_date_ = overdue_date_;
        this.comment_ = comment_;
        this.login_user_ = login_user_;
        this.ack_status_ = ack_status_;
        this.ackComments_ = ackComments_;
        this.action_requireby_ = action_requireby_;
        this.deleteStatus_ = deleteStatus_;
        this.escldays_ = escldays_;
        this.action_userid_ = action_userid_;
        this.learning_typeid_ = learning_typeid_;
        this.learning_fpeid_ = learning_fpeid_;
        this.priorityid_ = priorityid_;
        this.learningStatusid_ = learningStatusid_;
        this.toplocationid_ = toplocationid_;
        this.aplsiteid_ = aplsiteid_;
        this.learning_subtypeid_ = learning_subtypeid_;
        this.refobsTxt_ = refobsTxt_;
        // The two lists are kept as the caller's own objects, so later changes the caller makes to
        // them show through this model.
        this.fileDocModelArrayList = fileDocModelArrayList;
        this.actDataArrayList = actDataArrayList;

    }


}
