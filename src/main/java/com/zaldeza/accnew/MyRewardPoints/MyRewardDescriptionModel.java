/*
 * Holds one detail entry for the rewards screen as three strings: a name, a time and a
 * description. The constructor sets all three, and the setters allow later changes.
 */
package com.zaldeza.accnew.MyRewardPoints;

public class MyRewardDescriptionModel {

    String name, time,description;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * The fragment fills name with an id field and time with a date field taken from each server
     * JSON entry.
     */
    public MyRewardDescriptionModel(String name, String time, String description) {
        this.name = name;
        this.time = time;
        this.description = description;
    }
}
