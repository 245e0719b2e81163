/*
 * Holds one required action as four strings set together by the constructor; LearningListingModel
 * keeps a list of these.
 */
package com.zaldeza.accnew.LearningModule;

import java.util.ArrayList;

/**
 * Because the class extends ArrayList, each instance is also a list of ReqActionModel, which the
 * constructor leaves empty; equals and hashCode come from ArrayList, so they compare list contents
 * rather than these four fields.
 */
public class ReqActionModel extends ArrayList<ReqActionModel> {
    String rqid;
    String rqinsert_id;
    String rqaction;
    String rqacttarget;

    public String getRqid() {
        return rqid;
    }

    public void setRqid(String rqid) {
        this.rqid = rqid;
    }

    public String getRqinsert_id() {
        return rqinsert_id;
    }

    public void setRqinsert_id(String rqinsert_id) {
        this.rqinsert_id = rqinsert_id;
    }

    public String getRqaction() {
        return rqaction;
    }

    public void setRqaction(String rqaction) {
        this.rqaction = rqaction;
    }

    public String getRqacttarget() {
        return rqacttarget;
    }

    public void setRqacttarget(String rqacttarget) {
        this.rqacttarget = rqacttarget;
    }

    public ReqActionModel(String rqid, String rqinsert_id, String rqaction, String rqacttarget) {
        this.rqid = rqid;
        this.rqinsert_id = rqinsert_id;
        this.rqaction = rqaction;
        this.rqacttarget = rqacttarget;
    }
}
