/*
 * Holds one like/comment or quiz entry as a name and a time. It has no description, so its adapter
 * hides the description view of the shared row layout.
 */
package com.zaldeza.accnew.MyRewardPoints;

public class MyRewardsLikeNdQuizModel {
    String name, time;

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

    public MyRewardsLikeNdQuizModel(String name, String time) {
        this.name = name;
        this.time = time;
       }
}
