/*
 * Holds one quiz question as parsed from the server: its two ids, the question text, four option
 * texts, the correct option, the option the user picked and a checked flag. The fields are
 * package-private, and the quiz review activity reads them directly rather than through the
 * accessors.
 */
package com.zaldeza.accnew.SocialFeeds;

public class QstModel {

    String qstId;
    String insertId;
    String question;
    String opt1;
    String opt2;
    String opt3;
    String opt4;
    /**
     * Option number as text; the review screen maps "1" to "4" onto opt1 to opt4, and any other
     * value shows no correct answer.
     */
    String answer;
    /**
     * Uses the same "1" to "4" numbering as answer and decides which option gets the tick mark.
     */
    String userSelectedAns;
    boolean checked;


    public String getInsert_id() {
        return insertId;
    }

    public void setInsert_id(String insert_id) {
        this.insertId = insert_id;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getOpt1() {
        return opt1;
    }

    public void setOpt1(String opt1) {
        this.opt1 = opt1;
    }

    public String getOpt2() {
        return opt2;
    }

    public void setOpt2(String opt2) {
        this.opt2 = opt2;
    }

    public String getOpt3() {
        return opt3;
    }

    public void setOpt3(String opt3) {
        this.opt3 = opt3;
    }

    public String getOpt4() {
        return opt4;
    }

    public void setOpt4(String opt4) {
        this.opt4 = opt4;
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getUserSelectedAns() {
        return userSelectedAns;
    }

    public void setUserSelectedAns(String userSelectedAns) {
        this.userSelectedAns = userSelectedAns;
    }

    public boolean ismChecked() {
        return checked;
    }

    public void setmChecked(boolean mChecked) {
        this.checked = mChecked;
    }

    public String getQstId() {
        return qstId;
    }

    public void setQstId(String qstId) {
        this.qstId = qstId;
    }
}
