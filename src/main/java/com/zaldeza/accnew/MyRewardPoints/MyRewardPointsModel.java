/*
 * Carries one summary row of the rewards screen as three strings. list takes a tab title, while
 * nos and rwdpoint take the matching totals from the server reply. With no constructor, all three
 * stay null until the fragment sets them.
 */
package com.zaldeza.accnew.MyRewardPoints;

public class MyRewardPointsModel {

    String list,nos,rwdpoint;

    public String getList() {
        return list;
    }

    public void setList(String list) {
        this.list = list;
    }

    public String getNos() {
        return nos;
    }

    public void setNos(String nos) {
        this.nos = nos;
    }

    public String getRwdpoint() {
        return rwdpoint;
    }

    public void setRwdpoint(String rwdpoint) {
        this.rwdpoint = rwdpoint;
    }
}
