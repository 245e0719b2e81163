/*
 * Lets the user change one open action's status, add a completion comment and save both to the
 * server. onCreate reads the action from the intent and fills the read-only fields. If the device
 * is online it then fetches the status list through OpenItemsRequest.post, and that response fills
 * both the spinner and statusMap. The save button checks that a status and a comment are present,
 * then posts them through OpenItemsRequest.save. Only after the OK on a success message is pressed
 * does the screen return RESULT_OK and close.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Actions;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldeza.accnew.Dashboard.MyOpenItems.OpenItemsRequest;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.webservices.ApiClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits one open action: its status and completion comment. ActionsFragment passes a one-element
 * list under "actionsModel".
 */
public class ActionEditActivity extends AppCompatActivity {
    ActionsModel actionsModel;
    Spinner statusSpinner;
    EditText commentField;
    NetworkConnection networkConnection;
    OpenItemsRequest request;
    /**
     * Maps each status name shown in the spinner to its id and is filled by syncActionStatus.
     * While it is empty, because the list has not loaded or the device was offline, the spinner
     * has no selection and every save stops at the blank-status message.
     */
    HashMap<String, String> statusMap = new HashMap<String, String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_action_edit);

        // Only the first element is used, so the extra must hold a non-empty list or get(0)
        // throws.
        ArrayList<ActionsModel> actionsModels = (ArrayList<ActionsModel>) getIntent().getSerializableExtra("actionsModel");
        actionsModel = actionsModels.get(0);
        networkConnection = new NetworkConnection(this);
        request = new OpenItemsRequest(this);

        ImageView backButton = (ImageView) findViewById(R.id.ivBack);
        TextView actionIdView = (TextView) findViewById(R.id.tvActId);
        TextView referenceIdView = (TextView) findViewById(R.id.tvReferenceId);
        TextView descriptionView = (TextView) findViewById(R.id.tvActionDesc);
        statusSpinner = (Spinner) findViewById(R.id.spinnerActionStatus);
        commentField = (EditText) findViewById(R.id.etCompletionComment);
        Button saveButton = (Button) findViewById(R.id.btnSave);
        Button cancelButton = (Button) findViewById(R.id.btnCancel);

        actionIdView.setText(actionsModel.getAction_id());
        referenceIdView.setText(actionsModel.getHazard_id());
        descriptionView.setText(actionsModel.getAction_desc());

        // Back and Cancel share one listener and finish without calling setResult, so the starting
        // activity gets the default canceled result.
        View.OnClickListener closeListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        backButton.setOnClickListener(closeListener);
        cancelButton.setOnClickListener(closeListener);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in order (status, then comment, then connectivity), so only the
                // first problem found is reported.
                String comments = commentField.getText().toString().trim();
                Object selectedStatus = statusSpinner.getSelectedItem();
                // The spinner's text is turned back into the server id. If the response repeats a
                // name, the map keeps only the last id given for it.
                String statusId = selectedStatus == null ? null : statusMap.get(selectedStatus.toString());
                if (statusId == null) {
                    request.CustomDialog("Action status can't be blank", "Please select Action status");
                } else if (comments.length() == 0) {
                    request.CustomDialog("Comments can't be blank", "Please enter comments");
                } else if (networkConnection.isConnectingToInternet()) {
                    syncEditAction("editaction", actionsModel.getId(), ApiClient.getDataFromKey(ActionEditActivity.this, "user_id"), statusId, comments);
                } else {
                    request.CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }
        });

        // The status list is requested only here. If the device is offline now, the spinner stays
        // empty and saving stays blocked until the screen is opened again.
        if (networkConnection.isConnectingToInternet()) {
            syncActionStatus("actionstatus");
        } else {
            request.CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    /**
     * Expects a JSON array of objects that each have a name and an id. The spinner lists the names
     * in response order.
     */
    private void syncActionStatus(String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        request.post(R.string.obsListing_url, params, "sync_ActionStatus", new OpenItemsRequest.Listener() {
            @Override
            public void onResponse(String response) throws JSONException {
                JSONArray jsonArray = new JSONArray(response);
                ArrayList<String> statusList = new ArrayList<String>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    statusMap.put(jsonObject.getString("name"), jsonObject.getString("id"));
                    statusList.add(jsonObject.getString("name"));
                }
                statusSpinner.setAdapter(new ArrayAdapter<String>(ActionEditActivity.this, R.layout.spinner_items, statusList));
                // The action's current status is pre-selected by its name.
                int current = statusList.indexOf(actionsModel.getStatus_name());
                // indexOf gives -1 when the action's current status name is not in the list, which
                // leaves the spinner on its first item.
                if (current >= 0) {
                    statusSpinner.setSelection(current);
                }
            }
        });
    }

    /**
     * No dialog is passed to close, because afterOk finishes the whole activity. afterOk runs only
     * on a status "1" reply, so a failed save leaves the screen open and shows the server's
     * message.
     */
    private void syncEditAction(String action, String id, String userId, String status, String comments) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("id", id);
        params.put("user_id", userId);
        params.put("status", status);
        params.put("comments", comments);
        request.save(R.string.dashboard_url, params, "sync_EditAction", null, new Runnable() {
            @Override
            public void run() {
                // Tells an activity that started this one for a result that the action was saved.
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
