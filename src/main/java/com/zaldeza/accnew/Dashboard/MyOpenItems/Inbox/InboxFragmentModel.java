/*
 * Holds one inbox message as plain strings, so it can be passed between screens as Serializable.
 * The constructor stores all twenty-three values in the order given. Only eight of them have
 * getters; the others are read directly by classes in this package.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox;

import java.io.Serializable;

/**
 * One inbox message from the inboxmsg listing, all values kept as the raw strings of the response.
 */
public class InboxFragmentModel implements Serializable {
    /**
     * These fields are package-private. hazard_id and hazardId are separate fields, each filled
     * from its own constructor argument.
     */
    String id, user_id, sender_id, message, type, read_status, date_added, sent_notificationdate,
            source_id, applicableStatus, first_name, middle_name, last_name, fname, mname, lname,
            hazard_id, hazardId, learning_id, med_id, sender, due_date, txt;

    /**
     * Every argument is a String and is matched by position, so two swapped arguments still
     * compile. Callers must follow this exact order.
     */
    public InboxFragmentModel(String id, String user_id, String sender_id, String message, String type,
                              String read_status, String date_added, String sent_notificationdate,
                              String source_id, String applicableStatus, String first_name,
                              String middle_name, String last_name, String fname, String mname,
                              String lname, String hazard_id, String hazardId, String learning_id,
                              String med_id, String sender, String due_date, String txt) {
        this.id = id;
        this.user_id = user_id;
        this.sender_id = sender_id;
        this.message = message;
        this.type = type;
        this.read_status = read_status;
        this.date_added = date_added;
        this.sent_notificationdate = sent_notificationdate;
        this.source_id = source_id;
        this.applicableStatus = applicableStatus;
        this.first_name = first_name;
        this.middle_name = middle_name;
        this.last_name = last_name;
        this.fname = fname;
        this.mname = mname;
        this.lname = lname;
        this.hazard_id = hazard_id;
        this.hazardId = hazardId;
        this.learning_id = learning_id;
        this.med_id = med_id;
        this.sender = sender;
        this.due_date = due_date;
        this.txt = txt;
    }

    public String getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getType() {
        return type;
    }

    public String getDate_added() {
        return date_added;
    }

    /**
     * Returns hazard_id, not the separate hazardId field.
     */
    public String getHazard_id() {
        return hazard_id;
    }

    public String getSender() {
        return sender;
    }

    public String getDue_date() {
        return due_date;
    }

    public String getTxt() {
        return txt;
    }
}
