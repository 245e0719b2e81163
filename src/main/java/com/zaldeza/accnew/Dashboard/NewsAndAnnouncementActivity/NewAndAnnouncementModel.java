/*
 * Holds one news or announcement entry as three strings, an id, a name and a description, set by
 * the constructor or the setters; NewsAndAnnouncements fills them from the id, nname and ndesc
 * keys of each reply element.
 */
package com.zaldeza.accnew.Dashboard.NewsAndAnnouncementActivity;

public class NewAndAnnouncementModel {
    String id;
    String name;
    String description;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public NewAndAnnouncementModel(String id, String name, String description){

        this.id=id;
        this.name=name;
        this.description=description;
    }
}
