/*
 * Fetches the inbox messages for the user id read through ApiClient and lists them in a
 * RecyclerView, one row per message. onCreateView sets up the list and starts syncInboxListing
 * only when NetworkConnection reports a connection; otherwise it shows a bottom-sheet dialog and
 * sends no request. syncInboxListing posts a form request and turns the JSON array reply into
 * InboxFragmentModel objects. It hands those to the inner InboxFragmentAdapter, which fills each
 * row and opens acknowledge or forward dialogs on tap. The progress indicator is shown before
 * every request and hidden on a parsed reply, on an error with a message, or after the last retry.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Inbox;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InboxFragment extends Fragment {

    RecyclerView recyclerView;
    AVLoadingIndicatorView progressIndicator;
    NetworkConnection networkConnection;
    /**
     * Replaced by a fresh list on each reply that parses as a JSON array, so rows from an earlier
     * reply are not kept; stays null until such a reply arrives.
     */
    ArrayList<InboxFragmentModel> inboxItems;
    /**
     * Counts retries after errors that carry no message. It is never reset, so the limit of three
     * covers all calls on this fragment instance, not each request.
     */
    private int retryCount = 0;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_inbox, container, false);
        networkConnection = new NetworkConnection(getActivity());
        progressIndicator = (AVLoadingIndicatorView) view.findViewById(R.id.progressDialog);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        // use a linear layout manager
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // Only this first load checks connectivity; when the check fails the dialog is shown, no
        // request is made and nothing here tries again later.
        if (networkConnection.isConnectingToInternet()) {
            // "inboxmsg" and the stored user id become the two form fields that getParams sends.
            syncInboxListing("inboxmsg", ApiClient.getDataFromKey(getActivity(), "user_id"));
        } else {
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }

        return view;
    }

    /**
     * Sends one POST to base_url plus dashboard_url and wires three callbacks: onResponse parses
     * rows, onErrorResponse may call this method again with the same arguments, and getParams
     * supplies the body. The callbacks run later, after onCreateView has returned.
     */
    private void syncInboxListing(final String action, final String userId) {
        showProgress();
        StringRequest strRequest = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url)+getResources().getString(R.string.dashboard_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Progress is hidden before parsing, so it disappears even when the
                            // reply then fails to parse.
                            hideProgress();
                            Log.d("response=========", response);
                            // The reply must be a top-level JSON array; anything else throws
                            // JSONException, which is caught below, and no rows are added.
                            JSONArray json = new JSONArray(response);
                            System.out.println("json----" +  json);
                            inboxItems = new ArrayList<InboxFragmentModel>();
                            for (int i = 0; i < json.length(); i++) {
                                JSONObject jsonObject = json.getJSONObject(i);
                                // getString throws JSONException when a key is absent, so an
                                // object missing any of these 23 keys stops the loop at that item.
                                String id = jsonObject.getString("id");
                                String user_id = jsonObject.getString("user_id");
                                String sender_id = jsonObject.getString("sender_id");
                                String message = jsonObject.getString("message");
                                String type = jsonObject.getString("type");
                                String read_status = jsonObject.getString("read_status");
                                String date_added = jsonObject.getString("date_added");
                                String sent_notificationdate = jsonObject.getString("sent_notificationdate");
                                String source_id = jsonObject.getString("source_id");
                                String applicableStatus = jsonObject.getString("applicableStatus");
                                String first_name = jsonObject.getString("first_name");
                                String middle_name = jsonObject.getString("middle_name");
                                String last_name = jsonObject.getString("last_name");
                                String fname = jsonObject.getString("fname");
                                String mname = jsonObject.getString("mname");
                                String lname = jsonObject.getString("lname");
                                String hazard_id = jsonObject.getString("hazard_id");
                                String hazardId = jsonObject.getString("hazardId");
                                String learning_id = jsonObject.getString("learning_id");
                                String med_id = jsonObject.getString("med_id");
                                String sender = jsonObject.getString("sender");
                                String due_date = jsonObject.getString("due_date");
                                String txt = jsonObject.getString("txt");


                                // Arguments are positional and all Strings, so their order must
                                // match the InboxFragmentModel constructor's parameter order; a
                                // swap still compiles.
                                InboxFragmentModel inboxItemModel = new InboxFragmentModel(id, user_id, sender_id, message, type, read_status, date_added, sent_notificationdate, source_id, applicableStatus, first_name, middle_name, last_name, fname, mname, lname, hazard_id, hazardId, learning_id, med_id, sender, due_date, txt);
                                inboxItems.add(inboxItemModel);

                                // A new adapter over the same growing list is attached after every
                                // item. With three objects, adapters are set after items 1, 2 and
                                // 3, and the last shows all three; if item 3 fails to parse, the
                                // adapter from item 2 still shows the first two. An empty array
                                // sets no adapter, so no rows appear.
                                InboxFragmentAdapter inboxFragmentAdapter = new InboxFragmentAdapter(getActivity(), inboxItems);
                                recyclerView.setAdapter(inboxFragmentAdapter);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // A fragment that has left its activity has nothing to retry into or show.
                if (getActivity() == null) {
                    return;
                }
                // Only errors with no message are retried; an error that carries a message is
                // shown as-is in a toast and not retried.
                if (error.getMessage() == null) {
                    // With retryCount at 0, 1 and 2, each null-message error sends another
                    // request, so four requests go out in all and the fourth failure shows the
                    // toast.
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        // The repeated call runs showProgress again and sends a new request with
                        // the same action and user id.
                        syncInboxListing(action, userId);
                    } else {
                        Toast.makeText(getActivity(), "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("user_id", userId);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        // A 30000 ms timeout and no built-in retries, so every repeat of this request comes from
        // onErrorResponse and its counter.
        strRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strRequest, "sync_PosterListing");
    }

    /**
     * Show and hide calls are not counted: a single hideProgress hides the indicator however many
     * showProgress calls came before it.
     */
    void showProgress() {
        progressIndicator.show();
        progressIndicator.setEnabled(false);
        progressIndicator.setVisibility(View.VISIBLE);
        progressIndicator.setIndicator("Loading...");
    }

    void hideProgress() {
        progressIndicator.hide();
        progressIndicator.setVisibility(View.GONE);
    }


    /**
     * The dialog is not cancelable, so its one OK button, which just dismisses it, is the only way
     * to close it.
     */
    public void CustomDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(getActivity())
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)

                .setMessage(message);

        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }


    /**
     * Keeps the list it is given rather than a copy and renders each model into
     * inbox_fragment_rowlayout.
     */
    public class InboxFragmentAdapter extends RecyclerView.Adapter<InboxFragmentAdapter.ViewHolder> {

        private Context mContext;
        List<InboxFragmentModel> items;
        /**
         * ackView and forwardView hold only the view made by the latest tap; each tap replaces
         * them.
         */
        InboxAckView ackView;
        InboxForwardView forwardView;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater
                    .from(parent.getContext())
                    .inflate(R.layout.inbox_fragment_rowlayout, parent, false);
            return new ViewHolder(view);
        }

        public InboxFragmentAdapter(Context context, List<InboxFragmentModel> items) {
            this.mContext = context;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Each view that a branch below changes is set on every bind, because RecyclerView
            // reuses row views and they would otherwise keep another message's state.
            InboxFragmentModel inboxFragmentModel = items.get(position);
            String type = inboxFragmentModel.getType();
            String sender = inboxFragmentModel.getSender();
            String message = inboxFragmentModel.getMessage();
            String hazard_id = inboxFragmentModel.getHazard_id();
            String date_added = inboxFragmentModel.getDate_added();
            String due_date = inboxFragmentModel.getDue_date();
            String txt = inboxFragmentModel.getTxt();

            holder.tvSender.setText(sender);

            holder.tvReceivedDate.setText(date_added);
            holder.tvDueDate.setText(due_date);
            // Hidden on every bind and shown again only for assignment types below, so a recycled
            // row never keeps an old assignment line.
            holder.tvAssignTo.setVisibility(View.GONE);
            // A JSON null reaches here as the literal "null", so it is treated like an empty
            // message: tvText is hidden and tvMessage cleared of a recycled row's text.
            if (message != null && !message.isEmpty() && !message.equals("null")) {
                holder.tvMessage.setText(message);
                holder.tvText.setVisibility(View.VISIBLE);
            } else {
                holder.tvMessage.setText("");
                holder.tvText.setVisibility(View.GONE);
            }
            // Types "2", "4" and "6" show the assignment line: txt "X" with hazard_id "17" gives
            // "X : 17 has been assigned to you". tvMessage is set from message again here, without
            // the null or empty check above.
            if (type.equalsIgnoreCase("2") || type.equalsIgnoreCase("4") || type.equalsIgnoreCase("6")) {
                holder.tvAssignTo.setVisibility(View.VISIBLE);
                holder.tvMessage.setText(message);
                holder.tvAssignTo.setText(txt + " : " + hazard_id + " has been assigned to you");

            }

            // The listener keeps the position from bind time and reads items at tap time, so it
            // depends on the list not having changed since the row was bound.
            holder.tvAcknowledge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new InboxAckView with the adapter's context and passes it
                    // the tapped model.
                    ackView = new InboxAckView(mContext);
                    InboxFragmentModel inboxFragmentModel = items.get(position);
                    System.out.println("inboxFragmentModel----->>>" + inboxFragmentModel);
                    ackView.openCreateDialogView(inboxFragmentModel);
                }
            });

            holder.tvForward.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each tap builds a new InboxForwardView with the adapter's context and passes
                    // it the tapped model.
                    forwardView = new InboxForwardView(mContext);
                    InboxFragmentModel inboxFragmentModel = items.get(position);
                    System.out.println("inboxFragmentModel----->>>" + inboxFragmentModel);
                    forwardView.openForwardDialogView(inboxFragmentModel);
                }
            });

        }

        @Override
        public int getItemCount() {
            // InboxFragment only builds this adapter with a list it has just created, so items is
            // never null here.
            return items.size();
        }

        /**
         * Looks up the eight TextViews once per row view, so onBindViewHolder does not repeat
         * findViewById on every bind.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView tvSender, tvMessage, tvText, tvAssignTo, tvReceivedDate, tvDueDate, tvAcknowledge, tvForward;


            public ViewHolder(View itemView) {
                super(itemView);
                tvSender = (TextView) itemView.findViewById(R.id.tvSender);
                tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
                tvText = (TextView) itemView.findViewById(R.id.tvText);
                tvAssignTo = (TextView) itemView.findViewById(R.id.tvAssignTo);

                tvReceivedDate = (TextView) itemView.findViewById(R.id.tvReceivedDate);
                tvDueDate = (TextView) itemView.findViewById(R.id.tvDueDate);

                tvAcknowledge = (TextView) itemView.findViewById(R.id.tvAcknowledge);
                tvForward = (TextView) itemView.findViewById(R.id.tvForward);
            }
        }


    }


}
