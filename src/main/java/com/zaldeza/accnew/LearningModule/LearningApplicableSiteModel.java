/*
 * Holds a site id and its applicable-site text as a mutable pair, filled by the constructor or the
 * setters, with no validation or defaults.
 */
package com.zaldeza.accnew.LearningModule;

public class LearningApplicableSiteModel {
    String id;
    String applicableSite;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getApplicableSite() {
        return applicableSite;
    }

    public void setApplicableSite(String applicableSite) {
        this.applicableSite = applicableSite;
    }

    public LearningApplicableSiteModel(String id, String applicableSite) {
        this.id = id;
        this.applicableSite = applicableSite;
    }
}
