/*
 * Shows the learning action dialog for one open learning item and passes picked files into it.
 * onCreate copies the values of the passed OpenItemLearningListingModel into a
 * LearningListingModel and opens LearningActionView with it. Later the base class calls setFile
 * after a camera or file-manager result, and this class forwards that file to the view.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Learnings;

import android.os.Bundle;

import com.zaldeza.accnew.Dashboard.MyOpenItems.OpenItemsFilePickActivity;
import com.zaldeza.accnew.LearningModule.LearningActionView;
import com.zaldeza.accnew.LearningModule.LearningListingModel;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens LearningActionView for the learning passed under "openItemModel" (a one-element list)
 * and hands it the file picked through its browse button.
 */
public class OpenItemLearningActionActivity extends OpenItemsFilePickActivity {
    /**
     * Set in onCreate. setFile depends on it because a pick result arrives only after the view's
     * browse button has started a pick.
     */
    LearningActionView actionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the first element is used, so the extra must hold a non-empty list or get(0)
        // throws.
        ArrayList<OpenItemLearningListingModel> openItemModels = (ArrayList<OpenItemLearningListingModel>) getIntent().getSerializableExtra("openItemModel");
        OpenItemLearningListingModel m = openItemModels.get(0);
        // The arguments are positional: each trailing-underscore getter fills the matching slot of
        // LearningListingModel's constructor, and the file and action lists come last.
        LearningListingModel learningModel = new LearningListingModel(m.getId_(), m.getLearning_id_(), m.getDescription_(),
                m.getRefobsid_(), m.getLearning_type_(), m.getLearning_subtype_(), m.getLearning_fpe_(), m.getIdpost_date_(),
                m.getPriority_(), m.getAplsite_(), m.getToplocation_(), m.getAction_user_(), m.getTarget_date_(),
                m.getLearningStatus_(), m.getOverdue_date_(), m.getComment_(), m.getLogin_user_(), m.getAck_status_(),
                m.getAckComments_(), m.getAction_requireby_(), m.getDeleteStatus_(), m.getEscldays_(), m.getAction_userid_(),
                m.getLearning_typeid_(), m.getLearning_fpeid_(), m.getPriorityid_(), m.getLearningStatusid_(),
                m.getToplocationid_(), m.getAplsiteid_(), m.getLearning_subtypeid_(), m.getRefobsTxt_(),
                m.getFileDocModelArrayList(), m.getActDataArrayList());
        actionView = new LearningActionView(this);
        actionView.openActionDialogView(learningModel, null);
    }

    @Override
    protected void setFile(String fileName, File file) {
        actionView.setFile(fileName, file);
    }
}
