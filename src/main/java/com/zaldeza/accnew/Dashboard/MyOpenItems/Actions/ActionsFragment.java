/*
 * Fetches the open actions for the user_id stored through ApiClient from the dashboard endpoint
 * and lists them one row per action, each row with an edit icon that opens ActionEditActivity.
 * onCreateView sets up the list and calls syncActionListing only when NetworkConnection reports a
 * connection; otherwise a bottom-sheet dialog says the device is offline. syncActionListing posts
 * a form request through the shared Volley queue, parses the PortalActivity array into
 * ActionsModel objects, each with its own ActionsFileDocModel list, and hands them to the inner
 * ActionAdapter. Failures without a message are re-sent by the error listener itself and counted
 * in retryCount, and showLoading and hideLoading surround the attempts.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Actions;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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
import android.widget.ImageView;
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

public class ActionsFragment extends Fragment{
    AVLoadingIndicatorView progressDialog;
    RecyclerView recyclerView;
    NetworkConnection networkConnection;
    /**
     * A new list is created for every parsed response and is shared with the adapter by reference;
     * it stays null until the first response reaches the parsing loop.
     */
    ArrayList<ActionsModel> actionsList;
    /**
     * Counts the message-less failures already re-sent. Once it reaches 3, the next such failure
     * shows a toast instead of retrying. As an instance field, the count carries across calls of
     * syncActionListing in this fragment.
     */
    private int retryCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_actions, container, false);

        networkConnection = new NetworkConnection(getActivity());
        progressDialog = view.findViewById(R.id.progressDialog);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewActions);
        // A vertical linear layout manager; RecyclerView lays out no rows until one is set.
        RecyclerView.LayoutManager recyclerViewLayout = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(recyclerViewLayout);

        // The fetch is started once per view creation, and only when a connection is reported.
        if(networkConnection.isConnectingToInternet()){
            // These three values become the POST form fields in getParams.
            syncActionListing("dashboardactlisting", ApiClient.getDataFromKey(getActivity(), "user_id"), "dashboard");
        }else{
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }

        return view;
    }

    /**
     * The parameters are final because the anonymous listener and the request subclass capture
     * them, and the retry path re-sends the same three values.
     */
    private void syncActionListing(final String action, final String user_id, final String flag){
        // On a retry this is called again while the indicator is already showing, which is why
        // showLoading simply re-applies its settings.
        showLoading();
        // The URL is base_url followed by dashboard_url, both taken from string resources.
        StringRequest stringRequest = new StringRequest (Request.Method.POST, getResources().
                getString(R.string.base_url) + getResources().
                    getString(R.string.dashboard_url),
                new Response.Listener<String>(){
                    @Override
                    public void onResponse(String response){
                        try{
                        // The indicator is hidden before parsing starts, so it is already gone
                        // even if a JSONException is thrown below.
                        hideLoading();
                        Log.d("response=========", response);
                        JSONObject rootObject = new JSONObject(response);
                        // A missing PortalActivity key throws here, before actionsList is
                        // replaced, so the list on screen stays as it was.
                        JSONArray jsonArray = rootObject.getJSONArray("PortalActivity");
                        // A fresh list for each response, so results from an earlier attempt are
                        // not mixed in.
                        actionsList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++){
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // getString throws JSONException when a key is absent, so every
                                // key read here must be present in every element or parsing stops
                                // at that element.
                                String id = jsonObject.getString("id");
                                String type = jsonObject.getString("type");
                                String action_id = jsonObject.getString("action_id");
                                String hazard_id = jsonObject.getString("hazard_id");
                                String action_completed_comment = jsonObject.getString("action_completed_comment");
                                String completed_date = jsonObject.getString("completed_date");
                                String action_desc = jsonObject.getString("action_desc");
                                String action_owner = jsonObject.getString("action_owner");
                                String assign_to = jsonObject.getString("assign_to");
                                String created_on = jsonObject.getString("created_on");
                                String due_date = jsonObject.getString("due_date");
                                String status = jsonObject.getString("status");
                                String action_type = jsonObject.getString("action_type");
                                String user_id = jsonObject.getString("user_id");
                                String ack_status = jsonObject.getString("ack_status");
                                String ackComments = jsonObject.getString("ackComments");
                                String mode = jsonObject.getString("mode");
                                String comments = jsonObject.getString("comments");
                                String user_name = jsonObject.getString("user_name");
                                String action_type_name = jsonObject.getString("action_type_name");
                                String assign_to_name = jsonObject.getString("assign_to_name");
                                String status_name = jsonObject.getString("status_name");
                                String actype = jsonObject.getString("actype");
                                // Read as an int, so a value that cannot be read as a number
                                // throws JSONException and stops parsing at this element.
                                Integer escldays = jsonObject.getInt("escldays");
                                // Each action gets its own document list, built from its nested
                                // capafilecntimpidoc array; an empty array gives an empty list,
                                // not null.
                                ArrayList<ActionsFileDocModel> actionsFileDocModelArrayList = new ArrayList<>();
                                JSONArray capafilecntimpidoc = jsonObject.getJSONArray("capafilecntimpidoc");
                                for(int j = 0; j < capafilecntimpidoc.length(); j++){
                                    JSONObject fileDocObject = capafilecntimpidoc.getJSONObject(j);
                                    String id1 = fileDocObject.getString("id");
                                    String action_id1 = fileDocObject.getString("action_id");
                                    String document = fileDocObject.getString("document");
                                    String user_id1 = fileDocObject.getString("user_id");
                                    String delete_status = fileDocObject.getString("delete_status");
                                    String fullPath = fileDocObject.getString("fullpath");
                                    String imgIcon = fileDocObject.getString("imgicon");
                                    actionsFileDocModelArrayList.add(new ActionsFileDocModel(id1, action_id1, document, user_id1, delete_status,
                                            fullPath, imgIcon));
                                }

                                // The arguments are positional Strings in the exact order of the
                                // ActionsModel constructor. Swapping two of them still compiles,
                                // so the order must match field for field.
                                ActionsModel actionsModel = new ActionsModel(id, type, action_id, hazard_id, action_completed_comment, completed_date,
                                        action_desc, action_owner, assign_to, created_on, due_date, status, action_type, user_id, ack_status,
                                        ackComments, mode, comments, user_name, action_type_name, assign_to_name, status_name, actype, actionsFileDocModelArrayList);
                                actionsList.add(actionsModel);
                                // The adapter is rebuilt around the growing list after each
                                // element, so the list shows the actions parsed so far. If
                                // PortalActivity is empty, no adapter is set and the list stays as
                                // it was.
                                ActionAdapter actionAdapter = new ActionAdapter(getActivity(), actionsList);
                                recyclerView.setAdapter(actionAdapter);
                            }
                        }catch(JSONException e){
                            // Parsing errors are only logged. Actions parsed before the failing
                            // element remain on screen because the adapter already holds them.
                            e.printStackTrace();
                        }
                    }
                },
            new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error){
                    // Once the fragment has left its activity there is nothing to retry into or
                    // show, so the attempt ends here.
                    if(getActivity() == null){
                        return;
                    }
                    // Only errors without a message are retried. An error with a message is shown
                    // as-is and ends the attempt; either end hides the indicator.
                    if(error.getMessage() == null){
                        // Retry up to three times when the error carries no message
                        if(retryCount < 3){
                            Log.e("Retry due to error ", "for time : " + retryCount);
                            retryCount++;
                            // Each retry queues a new request. Volley's own retries are set to
                            // zero below, so this is the only retry path. In the worst case that
                            // means four attempts of up to 30 seconds each, about 120 seconds in
                            // all.
                            syncActionListing(action, user_id, flag);
                        }else{
                            Toast.makeText(getActivity(), "Check your network connection.", Toast.LENGTH_LONG).show();
                            hideLoading();
                        }
                    }else{
                        // Volley's error message is shown to the user unchanged.
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                        hideLoading();
                    }
                }
            }){
                @Override
                protected Map<String, String> getParams(){
                    // For a POST request, Volley sends these values as a URL-encoded form body.
                    Map<String, String> params = new HashMap<>();
                    params.put("action", action);
                    params.put("user_id", user_id);
                    params.put("flag", flag);
                    Log.d("params are :", params + "");
                    return params;
                }
            };
        int socketTimeout = 30000;// 30 seconds
        // The 30000 ms timeout applies to each attempt on its own. With zero Volley retries,
        // re-sending is left entirely to the error listener above.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Volley delivers both listeners on the main thread, which is why they can touch views
        // directly.
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_ActionListing");
    }

    /**
     * It re-applies visibility and label every time, so calling it again during a retry while
     * already shown has no other effect.
     */
    void showLoading(){
        progressDialog.show();
        progressDialog.setEnabled(false);
        progressDialog.setVisibility(View.VISIBLE);
        progressDialog.setIndicator("Loading...");
    }

    /**
     * Setting GONE as well as calling hide() also removes the indicator's layout space.
     */
    void hideLoading(){
        progressDialog.hide();
        progressDialog.setVisibility(View.GONE);
    }

    /**
     * Binds ActionsModel items to oi_action_rowlayout. It reads the list it was given by
     * reference, so the list passed by the caller is exactly what it shows.
     */
    public class ActionAdapter extends RecyclerView.Adapter<ActionAdapter.ViewHolder>{
        private Context mContext;
        List<ActionsModel> actions;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.oi_action_rowlayout, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);

            return viewHolder;
        }

        public ActionAdapter(Context mContext, List<ActionsModel> actions){
            this.mContext = mContext;
            this.actions = actions;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position){
            ActionsModel actionsModel = actions.get(position);
            String actionId = actionsModel.getAction_id();
            String hazardId = actionsModel.getHazard_id();
            String actionDescription = actionsModel.getAction_desc();

            holder.tvActId.setText(actionId);
            holder.tvReferenceId.setText(hazardId);
            holder.tvActionDesc.setText(actionDescription);
            // A new listener is set on every bind, replacing the one left from whatever row this
            // holder showed before.
            holder.ivObservationEdit.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v){
                    ActionsModel actionsModel = actions.get(position);
                    // Wrapping the model in an ArrayList lets putExtra accept it as a
                    // Serializable. The model, its string fields and its ActionsFileDocModel list
                    // are all serialized into the actionsModel extra.
                    ArrayList<ActionsModel> actionsModelArrayList = new ArrayList<>();
                    actionsModelArrayList.add(actionsModel);
                    Intent intent = new Intent(getActivity(), ActionEditActivity.class);
                    intent.putExtra("actionsModel", actionsModelArrayList);
                    startActivity(intent);
                }
            });
        }

        @Override
        public int getItemCount(){
            return actions.size();
        }

        /**
         * Looks up the row's four views once per holder, so onBindViewHolder only sets text and
         * listeners.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView tvActId;
            public TextView tvReferenceId;
            public TextView tvActionDesc;
            public ImageView ivObservationEdit;

            public ViewHolder(View itemView){
                super(itemView);
                tvActId = (TextView) itemView.findViewById(R.id.tvActId);
                tvReferenceId = (TextView) itemView.findViewById(R.id.tvReferenceId);
                tvActionDesc = (TextView) itemView.findViewById(R.id.tvActionDesc);
                ivObservationEdit = (ImageView) itemView.findViewById(R.id.ivObservationEdit);
            }
        }
    }

    /**
     * Built with setCancelable(false), so the OK button is the way to close it. The title and
     * message are shown as passed, centered horizontally.
     */
    public void CustomDialog(String title, String message){
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(getActivity())
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);

        // The two parsed colors are the button's text color and background color.
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"),
                CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which){
                        dialog.dismiss();
                    }
                });
        builder.show();
    }
}
