/*
 * Holds one feed post: its identifiers, title, description and owner, its like and comment counts,
 * its attached document list and its comments. All scalar values are strings. It is Serializable,
 * so the lists it holds need Serializable elements, and both SFPosterImageArrayModel and
 * SFCommentsModel are.
 */
package com.zaldeza.accnew.SocialFeeds;

import java.io.Serializable;
import java.util.ArrayList;

public class SFPosterModel implements Serializable {
    /**
     * The counts and the like flag are kept as strings, so any arithmetic on them needs parsing
     * first.
     */
    String id,postid,ptitle,description,userid,delete_status,login_user,date_added,totalComment,totalLike,islike;

    public ArrayList<SFCommentsModel> getSfCommentsModelArrayList() {
        return sfCommentsModelArrayList;
    }

    public void setSfCommentsModelArrayList(ArrayList<SFCommentsModel> sfCommentsModelArrayList) {
        this.sfCommentsModelArrayList = sfCommentsModelArrayList;
    }

    /**
     * Has no default empty list, so it holds whatever the constructor received, which may be null.
     */
    ArrayList<SFCommentsModel> sfCommentsModelArrayList;

    public String getTotalComment() {
        return totalComment;
    }

    public void setTotalComment(String totalComment) {
        this.totalComment = totalComment;
    }

    public String getIslike() {
        return islike;
    }

    public void setIslike(String islike) {
        this.islike = islike;
    }

    public String getTotalLike() {
        return totalLike;
    }

    public void setTotalLike(String totalLike) {
        this.totalLike = totalLike;
    }

    /**
     * The document list parameter is a raw ArrayList, so its element type is not checked at
     * compile time. The comments parameter fills sfCommentsModelArrayList.
     */
    public SFPosterModel(String id, String postid, String ptitle, String description, String userid, String delete_status, String login_user
, String date_added,  ArrayList posterdocList, String totalComment, String islike, String totalLike, ArrayList<SFCommentsModel> comments) {
        this.id = id;
        this.postid = postid;
        this.ptitle = ptitle;
        this.description = description;
        this.userid = userid;
        this.delete_status = delete_status;
        this.login_user = login_user;
        this.date_added = date_added;
        // Field initializers run before the constructor body, so this assignment replaces the
        // empty list created for posterdocList.
        this.posterdocList = posterdocList;
        this.totalComment = totalComment;
        this.islike = islike;
        this.totalLike = totalLike;
        this.sfCommentsModelArrayList =comments;
    }

    ArrayList<SFPosterImageArrayModel> posterdocList=new ArrayList<>();

    public ArrayList<SFPosterImageArrayModel> getPosterdocList() {
        return posterdocList;
    }

    public void setPosterdocList(ArrayList<SFPosterImageArrayModel> posterdocList) {
        this.posterdocList = posterdocList;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPostid() {
        return postid;
    }

    public void setPostid(String postid) {
        this.postid = postid;
    }

    public String getPtitle() {
        return ptitle;
    }

    public void setPtitle(String ptitle) {
        this.ptitle = ptitle;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUserid() {
        return userid;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public String getDelete_status() {
        return delete_status;
    }

    public void setDelete_status(String delete_status) {
        this.delete_status = delete_status;
    }

    public String getLogin_user() {
        return login_user;
    }

    public void setLogin_user(String login_user) {
        this.login_user = login_user;
    }

    public String getDate_added() {
        return date_added;
    }

    public void setDate_added(String date_added) {
        this.date_added = date_added;
    }
}
