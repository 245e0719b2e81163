package com.zaldeza.accnew.Dashboard.MyOpenItems.Observations;

import android.os.Bundle;

import com.zaldeza.accnew.Dashboard.MyOpenItems.OpenItemsFilePickActivity;
import com.zaldeza.accnew.Observation.ObsEditModel;
import com.zaldeza.accnew.Observation.ObservationActionView;

import java.io.File;
import java.util.ArrayList;

/**
 * Opens ObservationActionView for the observation passed under "actionModel" (a one-element list)
 * and hands it the file picked through its browse button.
 */
public class OpenItemsObsActionActivity extends OpenItemsFilePickActivity {
    ObservationActionView actionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<ObsEditModel> actionModels = (ArrayList<ObsEditModel>) getIntent().getSerializableExtra("actionModel");
        actionView = new ObservationActionView(this);
        actionView.openActionDialogView(actionModels.get(0));
    }

    @Override
    protected void setFile(String fileName, File file) {
        actionView.setFile(fileName, file);
    }
}
