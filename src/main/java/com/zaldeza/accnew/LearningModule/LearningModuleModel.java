/*
 * Wraps a single learning identifier string, set by the constructor and read or replaced through
 * getLearningID and setLearningID.
 */
package com.zaldeza.accnew.LearningModule;

public class LearningModuleModel {
    String learningId;

    public String getLearningID() {
        return learningId;
    }

    public void setLearningID(String learningId) {
        this.learningId = learningId;
    }

    public LearningModuleModel(String learningID){
        this.learningId=learningID;
    }


}
