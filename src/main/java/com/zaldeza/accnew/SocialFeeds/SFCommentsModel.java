/*
 * Holds one comment as plain strings, filled from the server's JSON keys of the same names, with a
 * getter and setter for each field. It is Serializable, so a list of these can travel in an Intent
 * extra, which is how SFCommentsActivity receives its list under "cmmntArray".
 */
package com.zaldeza.accnew.SocialFeeds;

import java.io.Serializable;

public class SFCommentsModel implements Serializable {
    /**
     * Each of the nine fields stays null until its setter is called. SFCommentsActivity sets all
     * nine from each response item, and the adapter reads name, date_added, addtime and feedcomnt.
     */
    String id,feedcomnt,date_added,login_user,delete_status,adddate,addtime,name,post_id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPost_id() {
        return post_id;
    }

    public void setPost_id(String post_id) {
        this.post_id = post_id;
    }

    public String getFeedcomnt() {
        return feedcomnt;
    }

    public void setFeedcomnt(String feedcomnt) {
        this.feedcomnt = feedcomnt;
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

    public String getDelete_status() {
        return delete_status;
    }

    public void setDelete_status(String delete_status) {
        this.delete_status = delete_status;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAdddate() {
        return adddate;
    }

    public void setAdddate(String adddate) {
        this.adddate = adddate;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }
}
