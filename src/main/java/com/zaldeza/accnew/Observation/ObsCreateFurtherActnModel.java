/*
 * Holds one selectable person for FurtherActionAdapter, which shows fullName and email and matches
 * on fullName; id is carried here but not read by that adapter.
 */
package com.zaldeza.accnew.Observation;

public class ObsCreateFurtherActnModel {
    String fullName;
    String email;
    String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }


    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * Parameters come in the order id, email, fullName, unlike the field order.
     */
    public ObsCreateFurtherActnModel(String id,String email, String fullName) {
        this.id = id;
        this.email = email;
        this.fullName = fullName;
    }
}
