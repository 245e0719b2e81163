/*
 * Plain holder for one quiz's header data, with accessors that map onto its package-private fields
 * under slightly different names, such as getLogin_user for loginUser. The quiz review activity
 * fills only quizId, title, startdate and enddate from the server reply and keeps the parsed
 * questions in its own list rather than in qstModelArrayList, so the other fields stay null in
 * that flow. Every value, counts and dates included, is kept as the raw JSON string, so callers
 * must parse it before doing arithmetic or comparing dates.
 */
package com.zaldeza.accnew.SocialFeeds;

import java.util.ArrayList;

public class QuizModel {

    /**
     * Set only through setQstModelArrayList; the getter returns that same list instance, so a
     * caller's changes to it show up here.
     */
    ArrayList<QstModel> qstModelArrayList;
    String quizId;
    String title;
    String startdate;
    String enddate;
    String deleteStatus;
    String loginUser;
    String alreadyParticipate;
    String totalParticipate;
    String totalQ;
    String nxtRmTotalQ;
    String prvRmTotalQ;
    String startVal;

    public ArrayList<QstModel> getQstModelArrayList() {
        return qstModelArrayList;
    }

    public void setQstModelArrayList(ArrayList<QstModel> qstModelArrayList) {
        this.qstModelArrayList = qstModelArrayList;
    }

    public String getQuizId() {
        return quizId;
    }

    public void setQuizId(String quizId) {
        this.quizId = quizId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStartdate() {
        return startdate;
    }

    public void setStartdate(String startdate) {
        this.startdate = startdate;
    }

    public String getEnddate() {
        return enddate;
    }

    public void setEnddate(String enddate) {
        this.enddate = enddate;
    }

    public String getDeleteStatus() {
        return deleteStatus;
    }

    public void setDeleteStatus(String deleteStatus) {
        this.deleteStatus = deleteStatus;
    }

    public String getLogin_user() {
        return loginUser;
    }

    public void setLogin_user(String login_user) {
        this.loginUser = login_user;
    }

    public String getAlreadyparticipate() {
        return alreadyParticipate;
    }

    public void setAlreadyparticipate(String alreadyparticipate) {
        this.alreadyParticipate = alreadyparticipate;
    }

    public String getTotalparticipate() {
        return totalParticipate;
    }

    public void setTotalparticipate(String totalparticipate) {
        this.totalParticipate = totalparticipate;
    }

    public String getTotalq() {
        return totalQ;
    }

    public void setTotalq(String totalq) {
        this.totalQ = totalq;
    }

    public String getNxtrmtotalq() {
        return nxtRmTotalQ;
    }

    public void setNxtrmtotalq(String nxtrmtotalq) {
        this.nxtRmTotalQ = nxtrmtotalq;
    }

    public String getPrvrmtotalq() {
        return prvRmTotalQ;
    }

    public void setPrvrmtotalq(String prvrmtotalq) {
        this.prvRmTotalQ = prvrmtotalq;
    }

    public String getStartval() {
        return startVal;
    }

    public void setStartval(String startval) {
        this.startVal = startval;
    }
}
