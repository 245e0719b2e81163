/*
 * Holds one document attached to an action, as parsed from one element of a capafilecntimpidoc
 * array, with every value kept as the server's string. It is Serializable so that it can travel
 * inside ActionsModel through an intent extra, which means any field added later must also be
 * Serializable.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Actions;

import java.io.Serializable;

public class ActionsFileDocModel implements Serializable{
    /**
     * Package-private fields whose names match the JSON keys they are read from.
     */
    String id, action_id, document, user_id, delete_status, fullpath, imgicon;

    public String getId(){
        return id;
    }

    public void setId(String id){
        this.id = id;
    }

    public String getAction_id(){
        return action_id;
    }

    public void setAction_id(String action_id){
        this.action_id = action_id;
    }

    public String getDocument(){
        return document;
    }

    public void setDocument(String document){
        this.document = document;
    }

    public String getUser_id(){
        return user_id;
    }

    public void setUser_id(String user_id){
        this.user_id = user_id;
    }

    public String getDelete_status(){
        return delete_status;
    }

    public void setDelete_status(String delete_status){
        this.delete_status = delete_status;
    }

    public String getFullpath(){
        return fullpath;
    }

    public void setFullpath(String fullpath){
        this.fullpath = fullpath;
    }

    public String getImgicon(){
        return imgicon;
    }

    public void setImgicon(String imgicon){
        this.imgicon = imgicon;
    }

    /**
     * All arguments are Strings taken by position, so callers must pass them in this exact order;
     * a swapped pair still compiles.
     */
    public ActionsFileDocModel(String id, String action_id, String document, String user_id, String delete_status,
            String fullpath, String imgicon){
        this.id = id;
        this.action_id = action_id;
        this.document = document;
        this.user_id = user_id;
        this.delete_status = delete_status;
        this.fullpath = fullpath;
        this.imgicon = imgicon;
    }
}
