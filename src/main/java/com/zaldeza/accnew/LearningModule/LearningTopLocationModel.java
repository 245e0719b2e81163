/*
 * Pairs a top-location identifier with its display name; TopLocationAdapter shows, matches and
 * converts entries by the name only, so the identifier is carried along untouched.
 */
package com.zaldeza.accnew.LearningModule;

public class LearningTopLocationModel {
    String idTop;
    String topLocationName;

    public String getIdTop() {
        return idTop;
    }

    public void setIdTop(String idTop) {
        this.idTop = idTop;
    }

    public String getTopLocationName() {
        return topLocationName;
    }

    public void setTopLocationName(String topLocationName) {
        this.topLocationName = topLocationName;
    }

    public LearningTopLocationModel(String idTop, String topLocationName) {
        this.idTop = idTop;
        this.topLocationName = topLocationName;
    }
}
