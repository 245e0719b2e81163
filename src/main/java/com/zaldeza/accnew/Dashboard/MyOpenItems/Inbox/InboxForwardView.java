/*
 * Shows a dialog for forwarding one inbox message, with an auto-complete field of people and a
 * comment box. On opening, and only if online, it loads the people list through
 * OpenItemsRequest.post into the field's adapter. Picking a suggestion stores that person's id in
 * forwardToId. Submit needs a picked person and a connection, then posts through
 * OpenItemsRequest.save. That call dismisses the dialog only on a status "1" reply.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;

import com.zaldeza.accnew.Dashboard.MyOpenItems.OpenItemsRequest;
import com.zaldeza.accnew.Observation.FurtherActionAdapter;
import com.zaldeza.accnew.Observation.ObsCreateFurtherActnModel;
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
 * Dialog that forwards one inbox message to a person picked from the people lookup, with a comment.
 */
public class InboxForwardView {
    Context context;
    Dialog dialog;
    AutoCompleteTextView forwardToField;
    EditText commentField;
    NetworkConnection networkConnection;
    OpenItemsRequest request;
    /**
     * Never cleared when the text is edited, so a stale id can remain after the name is deleted.
     * That is why submit also checks that the field is not empty.
     */
    String forwardToId;

    public InboxForwardView(Context context) {
        this.context = context;
        request = new OpenItemsRequest(context);
    }

    public void openForwardDialogView(final InboxFragmentModel inboxModel) {
        networkConnection = new NetworkConnection(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inbox_forward_dialog);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        forwardToField = (AutoCompleteTextView) dialog.findViewById(R.id.actvForwardTo);
        commentField = (EditText) dialog.findViewById(R.id.etForwardComment);
        Button submitButton = (Button) dialog.findViewById(R.id.btnForwardSubmit);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnForwardCancel);

        // The people list is requested once per dialog. Without a connection the field offers no
        // suggestions, so no recipient can be picked.
        if (networkConnection.isConnectingToInternet()) {
            syncPersonList("actionrequiredby");
        } else {
            request.CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }

        // Only picking a suggestion sets forwardToId; typed text alone does not.
        forwardToField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter set in syncPersonList returning the
                // ObsCreateFurtherActnModel rows it was built from.
                ObsCreateFurtherActnModel rowItem = (ObsCreateFurtherActnModel) parent.getItemAtPosition(position);
                forwardToId = rowItem.getId();
            }
        });
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String comments = commentField.getText().toString().trim();
                // Only the recipient is required here; the comment may be empty, unlike in the
                // acknowledgement dialog.
                if (forwardToId == null || forwardToField.getText().toString().trim().length() == 0) {
                    request.CustomDialog("Forward to can't be blank", "Please select a name from the list");
                } else if (networkConnection.isConnectingToInternet()) {
                    syncInboxForward("inboxforward", inboxModel.getId(), ApiClient.getDataFromKey(context, "user_id"), forwardToId, comments);
                } else {
                    request.CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }
        });
    }

    /**
     * Expects a JSON array of people, each with id, email, first_name, middle_name and last_name.
     * One suggestion row is built per person, in response order.
     */
    private void syncPersonList(String action) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        request.post(R.string.obsListing_url, params, "sync_ForwardPerson", new OpenItemsRequest.Listener() {
            @Override
            public void onResponse(String response) throws JSONException {
                JSONArray json = new JSONArray(response);
                ArrayList<ObsCreateFurtherActnModel> personModels = new ArrayList<>();
                for (int i = 0; i < json.length(); i++) {
                    JSONObject person = json.getJSONObject(i);
                    String fname = person.getString("first_name");
                    String mname = person.getString("middle_name");
                    String lname = person.getString("last_name");
                    // Middle and last names are added only when they are present and not the text
                    // "null", which getString returns for a JSON null. For example, first "Ann",
                    // middle "null" and last "Lee" give "Ann Lee".
                    String fullName = fname;
                    if (mname != null && !mname.isEmpty() && !mname.equals("null")) {
                        fullName = fname + " " + mname;
                    }
                    if (lname != null && !lname.isEmpty() && !lname.equals("null")) {
                        fullName = fullName + " " + lname;
                    }
                    personModels.add(new ObsCreateFurtherActnModel(person.getString("id"), person.getString("email"), fullName));
                }
                // With a threshold of 1, suggestions appear from the first typed character.
                forwardToField.setThreshold(1);
                forwardToField.setAdapter(new FurtherActionAdapter(context, R.layout.autocomplete_list_items, personModels));
            }
        });
    }

    /**
     * forward_to carries the id taken from the picked suggestion, not the text shown in the field.
     */
    private void syncInboxForward(String action, String id, String userId, String forwardTo, String comments) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("id", id);
        params.put("user_id", userId);
        params.put("forward_to", forwardTo);
        params.put("comments", comments);
        request.save(R.string.dashboard_url, params, "sync_InboxForward", dialog, null);
    }
}
