/*
 * Holds one learning record from the open-items learning list as 31 plain strings plus lists of
 * FileDocModel and ReqActionModel objects. The constructor fills every field in one call, and each
 * field also has its own getter and setter. Nothing checks or converts a value, so dates, ids and
 * statuses stay exactly as they were passed in. Because the class is Serializable, Java
 * serialization writes every field, including both lists and their elements, so those element
 * types must be serializable too for it to succeed.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Learnings;

import com.zaldeza.accnew.LearningModule.ReqActionModel;
import com.zaldeza.accnew.model.FileDocModel;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM computes one from the class shape; adding or
 * removing a member changes it, and data serialized before that change no longer reads back.
 */
public class OpenItemLearningListingModel implements Serializable{
    /**
     * Fields without a modifier are package-private, so classes in this package can read and write
     * them directly and bypass the setters.
     */
    String id;
    String learningId;
    String description;
    String refobsId;
    String learningType;
    String learningSubtype;
    /**
     * Date values such as idPostDate, targetDate and overdueDate are kept as raw strings; no
     * parsing, format or time zone is applied here.
     */
    String learningFpe;
    String idPostDate;
    String  priority;
    String aplSite;
    String topLocation;
    String actionUser;
    String targetDate;
    String learningStatus;
    String overdueDate;
    String comment;
    String loginUser;
    String ackStatus;
    String ackComments;
    String actionRequireBy;
    String deleteStatus;
    String esclDays;
    /**
     * The fields from actionUserId to learningSubtypeId sit beside similarly named fields, but the
     * class does not keep any such pair consistent: setting one leaves the other as it was.
     */
    String actionUserId;
    String learningTypeId;
    String learningFpeId;
    String priorityId;
    String learningStatusId;
    String topLocationId;
    String aplSiteId;
    String learningSubtypeId;
    /**
     * refobsText is stored apart from refobsId; either one can change without the other.
     */
    String refobsText;
    /**
     * Both lists are null unless a list was passed to the constructor or a setter, so callers must
     * check before iterating.
     */
    private ArrayList<FileDocModel> fileDocModelArrayList;
    private ArrayList<ReqActionModel> actDataArrayList;

    /**
     * Accessor names use underscore forms such as getLearning_id_ while the fields are camelCase,
     * so callers must use these names and not ones derived from the fields.
     */
    public String getId_() {
        return id;
    }

    /**
     * Setters store any value, null included, without a check.
     */
    public void setId_(String id_) {
        this.id = id_;
    }

    public String getLearning_id_() {
        return learningId;
    }

    public void setLearning_id_(String learning_id_) {
        this.learningId = learning_id_;
    }

    public String getDescription_() {
        return description;
    }

    public void setDescription_(String description_) {
        this.description = description_;
    }

    public String getRefobsid_() {
        return refobsId;
    }

    public void setRefobsid_(String refobsid_) {
        this.refobsId = refobsid_;
    }

    public String getLearning_type_() {
        return learningType;
    }

    public void setLearning_type_(String learning_type_) {
        this.learningType = learning_type_;
    }

    public String getLearning_subtype_() {
        return learningSubtype;
    }

    public void setLearning_subtype_(String learning_subtype_) {
        this.learningSubtype = learning_subtype_;
    }

    public String getLearning_fpe_() {
        return learningFpe;
    }

    public void setLearning_fpe_(String learning_fpe_) {
        this.learningFpe = learning_fpe_;
    }

    public String getIdpost_date_() {
        return idPostDate;
    }

    public void setIdpost_date_(String idpost_date_) {
        this.idPostDate = idpost_date_;
    }

    public String getPriority_() {
        return priority;
    }

    public void setPriority_(String priority_) {
        this.priority = priority_;
    }

    public String getAplsite_() {
        return aplSite;
    }

    public void setAplsite_(String aplsite_) {
        this.aplSite = aplsite_;
    }

    public String getToplocation_() {
        return topLocation;
    }

    public void setToplocation_(String toplocation_) {
        this.topLocation = toplocation_;
    }

    public String getAction_user_() {
        return actionUser;
    }

    public void setAction_user_(String action_user_) {
        this.actionUser = action_user_;
    }

    public String getTarget_date_() {
        return targetDate;
    }

    public void setTarget_date_(String target_date_) {
        this.targetDate = target_date_;
    }

    public String getLearningStatus_() {
        return learningStatus;
    }

    public void setLearningStatus_(String learningStatus_) {
        this.learningStatus = learningStatus_;
    }

    public String getOverdue_date_() {
        return overdueDate;
    }

    public void setOverdue_date_(String overdue_date_) {
        this.overdueDate = overdue_date_;
    }

    public String getComment_() {
        return comment;
    }

    public void setComment_(String comment_) {
        this.comment = comment_;
    }

    public String getLogin_user_() {
        return loginUser;
    }

    public void setLogin_user_(String login_user_) {
        this.loginUser = login_user_;
    }

    public String getAck_status_() {
        return ackStatus;
    }

    public void setAck_status_(String ack_status_) {
        this.ackStatus = ack_status_;
    }

    public String getAckComments_() {
        return ackComments;
    }

    public void setAckComments_(String ackComments_) {
        this.ackComments = ackComments_;
    }

    public String getAction_requireby_() {
        return actionRequireBy;
    }

    public void setAction_requireby_(String action_requireby_) {
        this.actionRequireBy = action_requireby_;
    }

    public String getDeleteStatus_() {
        return deleteStatus;
    }

    public void setDeleteStatus_(String deleteStatus_) {
        this.deleteStatus = deleteStatus_;
    }

    public String getEscldays_() {
        return esclDays;
    }

    public void setEscldays_(String escldays_) {
        this.esclDays = escldays_;
    }

    public String getAction_userid_() {
        return actionUserId;
    }

    public void setAction_userid_(String action_userid_) {
        this.actionUserId = action_userid_;
    }

    public String getLearning_typeid_() {
        return learningTypeId;
    }

    public void setLearning_typeid_(String learning_typeid_) {
        this.learningTypeId = learning_typeid_;
    }

    public String getLearning_fpeid_() {
        return learningFpeId;
    }

    public void setLearning_fpeid_(String learning_fpeid_) {
        this.learningFpeId = learning_fpeid_;
    }

    public String getPriorityid_() {
        return priorityId;
    }

    public void setPriorityid_(String priorityid_) {
        this.priorityId = priorityid_;
    }

    public String getLearningStatusid_() {
        return learningStatusId;
    }

    public void setLearningStatusid_(String learningStatusid_) {
        this.learningStatusId = learningStatusid_;
    }

    public String getToplocationid_() {
        return topLocationId;
    }

    public void setToplocationid_(String toplocationid_) {
        this.topLocationId = toplocationid_;
    }

    public String getAplsiteid_() {
        return aplSiteId;
    }

    public void setAplsiteid_(String aplsiteid_) {
        this.aplSiteId = aplsiteid_;
    }

    public String getLearning_subtypeid_() {
        return learningSubtypeId;
    }

    public void setLearning_subtypeid_(String learning_subtypeid_) {
        this.learningSubtypeId = learning_subtypeid_;
    }

    public String getRefobsTxt_() {
        return refobsText;
    }

    public void setRefobsTxt_(String refobsTxt_) {
        this.refobsText = refobsTxt_;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it change this model's list.
     */
    public ArrayList<FileDocModel> getFileDocModelArrayList() {
        return fileDocModelArrayList;
    }

    /**
     * Stores the given reference, not a copy; the caller and this model then share one list.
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
     * The 33 parameters are positional and the first 31 are all String, so two passed in the wrong
     * order still compile and silently swap fields. The parameter order follows the field order
     * above.
     */
    public OpenItemLearningListingModel(String id_, String learning_id_, String description_, String refobsid_, String learning_type_, String learning_subtype_, String learning_fpe_, String idpost_date_, String priority_, String aplsite_, String toplocation_, String action_user_, String target_date_, String learningStatus_, String overdue_date_, String comment_, String login_user_, String ack_status_, String ackComments_, String action_requireby_, String deleteStatus_, String escldays_, String action_userid_, String learning_typeid_, String learning_fpeid_, String priorityid_, String learningStatusid_, String toplocationid_, String aplsiteid_, String learning_subtypeid_, String refobsTxt_, ArrayList<FileDocModel> fileDocModelArrayList, ArrayList<ReqActionModel> actDataArrayList) {
        id = id_;
        learningId = learning_id_;
        description = description_;
        refobsId = refobsid_;
        learningType = learning_type_;
        learningSubtype = learning_subtype_;
        learningFpe = learning_fpe_;
        idPostDate = idpost_date_;
        priority = priority_;
        aplSite = aplsite_;
        topLocation = toplocation_;
        actionUser = action_user_;
        targetDate = target_date_;
        learningStatus = learningStatus_;
        overdueDate = overdue_date_;
        comment = comment_;
        loginUser = login_user_;
        ackStatus = ack_status_;
        this.ackComments = ackComments_;
        this.actionRequireBy = action_requireby_;
        this.deleteStatus = deleteStatus_;
        this.esclDays = escldays_;
        this.actionUserId = action_userid_;
        this.learningTypeId = learning_typeid_;
        this.learningFpeId = learning_fpeid_;
        this.priorityId = priorityid_;
        this.learningStatusId = learningStatusid_;
        this.topLocationId = toplocationid_;
        this.aplSiteId = aplsiteid_;
        this.learningSubtypeId = learning_subtypeid_;
        this.refobsText = refobsTxt_;
        // Both lists are kept by reference here, as in the setters.
        this.fileDocModelArrayList = fileDocModelArrayList;
        this.actDataArrayList = actDataArrayList;



    }
}
