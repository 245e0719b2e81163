/*
 * Shows a dialog with one inbox message and a comment box, and sends the comment as an
 * acknowledgement. openCreateDialogView builds and shows the dialog and wires its two buttons.
 * Submit checks the comment and connectivity and then calls syncInboxAck. That method posts
 * through OpenItemsRequest.save and passes the dialog, so the dialog is dismissed only when the
 * server answers status "1".
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldeza.accnew.Dashboard.MyOpenItems.OpenItemsRequest;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.webservices.ApiClient;

import java.util.HashMap;
import java.util.Map;

/**
 * Dialog that acknowledges one inbox message with a comment.
 */
public class InboxAckView {
    Context context;
    /**
     * Replaced on each openCreateDialogView call, so syncInboxAck closes whichever dialog was
     * opened last.
     */
    Dialog dialog;
    EditText commentField;
    NetworkConnection networkConnection;
    OpenItemsRequest request;

    /**
     * One OpenItemsRequest per instance, so every ack sent from this view shares its progress
     * dialog and message dialogs.
     */
    public InboxAckView(Context context) {
        this.context = context;
        request = new OpenItemsRequest(context);
    }

    public void openCreateDialogView(final InboxFragmentModel inboxModel) {
        networkConnection = new NetworkConnection(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.inbox_ack_dialog);
        // Sets the window to full width, with its height fitted to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        TextView messageView = (TextView) dialog.findViewById(R.id.tvAckMessage);
        commentField = (EditText) dialog.findViewById(R.id.etAckComment);
        Button submitButton = (Button) dialog.findViewById(R.id.btnAckSubmit);
        Button cancelButton = (Button) dialog.findViewById(R.id.btnAckCancel);
        messageView.setText(inboxModel.getMessage());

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
                // Because the text is trimmed first, a comment of only spaces counts as blank.
                if (comments.length() == 0) {
                    request.CustomDialog("Comments can't be blank", "Please enter comments");
                } else if (networkConnection.isConnectingToInternet()) {
                    syncInboxAck("inboxack", inboxModel.getId(), ApiClient.getDataFromKey(context, "user_id"), comments);
                } else {
                    request.CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                }
            }
        });
    }

    /**
     * Posts the message id, the stored user id and the comment. On a failed reply the dialog stays
     * open so the user can try again.
     */
    private void syncInboxAck(String action, String id, String userId, String comments) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", action);
        params.put("id", id);
        params.put("user_id", userId);
        params.put("comments", comments);
        request.save(R.string.dashboard_url, params, "sync_InboxAck", dialog, null);
    }
}
