/*
 * Loads the signed-in user's open learning items from a dashboard POST endpoint and lists them in
 * a RecyclerView. onCreateView checks connectivity and then starts syncGetLearningListingData,
 * which shows the loader and queues a Volley request on the shared AppController queue. A
 * successful response is parsed into OpenItemLearningListingModel objects, each with its attached
 * documents and required actions, and handed to a new LearningAdapter. A failed one may be re-sent
 * with the same parameters, counted by a field kept on the fragment. Each row shows the learning
 * id and has two icons that open the edit or action screen for that row's model.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Learnings;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.zaldeza.accnew.LearningModule.LearningModuleModel;
import com.zaldeza.accnew.LearningModule.ReqActionModel;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.model.FileDocModel;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenItemsLearningFragment extends Fragment {
    NetworkConnection networkConnection;
    /**
     * Holds the rows built from the latest successful response; a new list replaces it on each
     * response, so a repeated sync does not add to the old rows.
     */
    ArrayList<OpenItemLearningListingModel> openItemLearnings;
    ArrayList<LearningModuleModel> learningModules;
    RecyclerView recyclerView;
    AVLoadingIndicatorView loadingIndicator;
    /**
     * Counts manual re-sends across every call of syncGetLearningListingData on this fragment
     * instance, not per request; the only shown code that changes it is the increment in the error
     * listener.
     */
    private int retryCount = 0;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_oilearning_fragmet, container, false);
        // The views and the connection helper must be set up before the sync starts, because
        // showLoader, which runs first in the sync, uses loadingIndicator.
        networkConnection = new NetworkConnection(getActivity());
        loadingIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.progressDialog);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewLearning);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);

        // With no connection no request is sent at all, so the list stays empty and only the
        // dialog appears.
        if (networkConnection.isConnectingToInternet()) {
            // The three arguments become the POST fields action, user_id and flag in getParams;
            // the user id is read through ApiClient under the key "user_id".
            syncGetLearningListingData("dashboardlrnlisting",ApiClient.getDataFromKey(getActivity(), "user_id"),"dashboard");
        } else {
            CustomDialog("No Internet!",
                    "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
        return v;
    }

    /**
     * Binds each OpenItemLearningListingModel to a row that shows only its learning id, and turns
     * the row's two icons into launchers for the edit and action screens.
     */
    public class LearningAdapter extends RecyclerView.Adapter<LearningAdapter.ViewHolder> {
        private Context mContext;
        List<OpenItemLearningListingModel> items;

        @Override
        public LearningAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.learning_module_rowlayout, parent, false);
            return new LearningAdapter.ViewHolder(v);
        }

        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvLearningID;
            public ImageView ivLearningEdit, ivLearningAction;

            public ViewHolder(View v) {
                super(v);
                tvLearningID = (TextView) v.findViewById(R.id.tvLearningID);
                ivLearningEdit = (ImageView) v.findViewById(R.id.ivLearningEdit);
                ivLearningAction = (ImageView) v.findViewById(R.id.ivLearningAction);
            }
        }

        /**
         * The adapter keeps the list it is given rather than copying it, so it shows whatever list
         * the response handler built.
         */
        public LearningAdapter(Context mContext, List<OpenItemLearningListingModel> items) {
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(final LearningAdapter.ViewHolder holder, final int position) {
            // Only the learning id is shown in the row; every other field reaches the next screen
            // through the intent extras below.
            String learnigModule_ID = items.get(position).getLearning_id_();
            holder.tvLearningID.setText(learnigModule_ID);

            holder.ivLearningEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the item at the position passed to this bind call, wraps it in a
                    // one-element ArrayList and sends it under the key "openLearningModel", so the
                    // edit screen receives a list holding only this row.
                    OpenItemLearningListingModel SelectedItem = items.get(position);
                    ArrayList<OpenItemLearningListingModel> storeSelection = new ArrayList<OpenItemLearningListingModel>();
                    storeSelection.add(SelectedItem);
                    Intent i = new Intent(OpenItemsLearningFragment.this.getActivity(), OpenItemLearningEditActivity.class);
                    i.putExtra("openLearningModel", storeSelection);
                    startActivity(i);
                }
            });

            holder.ivLearningAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    OpenItemLearningListingModel SelectedItem = items.get(position);
                    ArrayList<OpenItemLearningListingModel> storeSelection = new ArrayList<OpenItemLearningListingModel>();
                    storeSelection.add(SelectedItem);
                    Intent i = new Intent(OpenItemsLearningFragment.this.getActivity(), OpenItemLearningActionActivity.class);
                    // Same one-element wrapping as the edit icon, but under the key
                    // "openItemModel", so the action screen must read this key instead.
                    i.putExtra("openItemModel", storeSelection);
                    startActivity(i);
                }
            });


        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Sends the listing request and fills the RecyclerView from its response; on error it calls
     * itself again with the same action, user_id and flag, which shows the loader again and builds
     * a fresh request.
     */
    private void syncGetLearningListingData(final String action,final String user_id,final String flag) {
        showLoader();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url)+getResources().getString(R.string.dashboard_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONArray Jarray;
                        try {
                            // The loader is hidden before parsing, so a malformed response that
                            // makes the handler return early does not leave the spinner showing.
                            hideLoader();
                            Log.d("responseLearn=========", response);
                            JSONObject jsonObject = new JSONObject(response);
                            System.out.println("json----" + jsonObject);
                            // getString throws JSONException when "totalCount" is missing, so a
                            // response without it ends the handler before any list is built, even
                            // though the count is not used afterwards.
                            String total_count = jsonObject.getString("totalCount");
                            Jarray = jsonObject.getJSONArray("PortalActivity");

                            openItemLearnings = new ArrayList<>();
                            learningModules = new ArrayList<>();
                        } catch (JSONException e) {
                            e.printStackTrace();
                            return;
                        }
                        // Any missing key in any item, including the nested arrays, makes the
                        // handler print the trace and return before setAdapter, so none of the
                        // items parsed earlier are shown; for example, if item 3 of 10 lacks
                        // "comment", the screen shows nothing.
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject object;
                            String strId, strlearningId, strdesc, strrefobsid, strrefObsText, strlearningType, strlearningSubtype,
                                    strlearnigFPE, strIdPostDate, strPriority, strAPLSite, strTopLocation, stractionUser, strTargetDate, strlearningStatus,
                                    strOverDueDate, strComment, strloginUSer, strACKStatus, strACKCOmmnt, stractionreBy, strDeletestatus,
                                    strEscldays, stractionuserid, strlearningtypeid, strlearningfpeid, strPriorityId, strlearningstatusid,
                                    strtoplocationid, straplsiteid, strlearningsubtypeid;
                            try {
                                object = Jarray.getJSONObject(i);
                                strId = object.getString("id");
                                strlearningId = object.getString("learning_id");
                                strdesc = object.getString("description");
                                strrefobsid = object.getString("refobsid");
                                strrefObsText = object.getString("refobstext");
                                strlearningType = object.getString("learning_type");
                                strlearningSubtype = object.getString("learning_subtype");
                                strlearnigFPE = object.getString("learning_fpe");
                                strIdPostDate = object.getString("idpost_date");
                                strPriority = object.getString("priority");
                                strAPLSite = object.getString("aplsite");
                                strTopLocation = object.getString("toplocation");
                                stractionUser = object.getString("action_user");
                                strTargetDate = object.getString("target_date");
                                strlearningStatus = object.getString("learningStatus");
                                strOverDueDate = object.getString("overdue_date");
                                strComment = object.getString("comment");
                                strloginUSer = object.getString("login_user");
                                strACKStatus = object.getString("ack_status");
                                strACKCOmmnt = object.getString("ackComments");
                                stractionreBy = object.getString("action_requireby");
                                strDeletestatus = object.getString("deleteStatus");
                                strEscldays = object.getString("escldays");
                                stractionuserid = object.getString("action_userid");
                                strlearningtypeid = object.getString("learning_typeid");
                                strlearningfpeid = object.getString("learning_fpeid");
                                strPriorityId = object.getString("priorityid");
                                strlearningstatusid = object.getString("learningStatusid");
                                strtoplocationid = object.getString("toplocationid");
                                straplsiteid = object.getString("aplsiteid");
                                strlearningsubtypeid = object.getString("learning_subtypeid");

                                ArrayList<FileDocModel> fileDocModels = new ArrayList<FileDocModel>();
                                // Both "actiondoc" and "actdata" must be present as arrays in
                                // every item; an empty array gives an empty list, while a missing
                                // key ends parsing as described above.
                                JSONArray jsonArrayActiondoc = object.getJSONArray("actiondoc");
                                for (int j = 0; j < jsonArrayActiondoc.length(); j++) {
                                    JSONObject actDocObj = jsonArrayActiondoc.getJSONObject(j);
                                    // Each document entry maps to FileDocModel in the order id,
                                    // learning_id, document, user_id, fullpath.
                                    FileDocModel fd = new FileDocModel(actDocObj.getString("id"), actDocObj.getString("learning_id"),
                                            actDocObj.getString("document"), actDocObj.getString("user_id"),
                                            actDocObj.getString("fullpath"));
                                    fileDocModels.add(fd);
                                }

                                ArrayList<ReqActionModel> ReqActionModels = new ArrayList<ReqActionModel>();
                                JSONArray jsonArrayrep = object.getJSONArray("actdata");
                                for (int j = 0; j < jsonArrayrep.length(); j++) {
                                    JSONObject actDocObj = jsonArrayrep.getJSONObject(j);
                                    // Each required-action entry maps to ReqActionModel in the
                                    // order id, insert_id, rqaction, acttarget.
                                    ReqActionModel fd = new ReqActionModel(actDocObj.getString("id"), actDocObj.getString("insert_id"),
                                            actDocObj.getString("rqaction"), actDocObj.getString("acttarget"));
                                    ReqActionModels.add(fd);
                                }


                                // The constructor's argument order does not follow the parse
                                // order: strrefObsText comes after strlearningsubtypeid, just
                                // before the two nested lists, so keep this sequence in step with
                                // the constructor when adding fields.
                                OpenItemLearningListingModel learningListingModel = new OpenItemLearningListingModel(strId, strlearningId,
                                        strdesc, strrefobsid, strlearningType, strlearningSubtype, strlearnigFPE, strIdPostDate,
                                        strPriority, strAPLSite, strTopLocation, stractionUser, strTargetDate,
                                        strlearningStatus, strOverDueDate, strComment, strloginUSer, strACKStatus,
                                        strACKCOmmnt, stractionreBy, strDeletestatus, strEscldays, stractionuserid,
                                        strlearningtypeid, strlearningfpeid, strPriorityId, strlearningstatusid,
                                        strtoplocationid, straplsiteid, strlearningsubtypeid, strrefObsText, fileDocModels, ReqActionModels);


                                openItemLearnings.add(learningListingModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                return;
                            }
                        }
                        // A new adapter is installed on every successful response instead of
                        // updating the old one, so the list shown is always the latest parsed set.
                        LearningAdapter learningAdapter = new LearningAdapter(getActivity(), openItemLearnings);
                        recyclerView.setAdapter(learningAdapter);
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A fragment that has left its activity has nothing to retry into or show.
                        if (getActivity() == null) {
                            return;
                        }
                        // Only errors without a message are retried; an error that carries a
                        // message is shown to the user as is and ends the attempt. Either end
                        // hides the loader.
                        if (error.getMessage() == null) {
                            // With the count starting at 0, counts 0, 1 and 2 each cause a
                            // re-send, so a request without a message is tried at most four times
                            // before the network toast; later failures on the same fragment, once
                            // the count has reached 3, show the toast at once.
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncGetLearningListingData(action, user_id,flag);
                            } else {
                                Toast.makeText(getActivity(), "Check your network connection.", Toast.LENGTH_LONG).show();
                                hideLoader();
                            }
                        } else {
                            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                            hideLoader();
                        }
                    }
                }) {

            /**
             * Passing the request parameters
             */
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as form-encoded POST fields; the three values are the final
                // parameters captured when the request was built.
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("user_id", user_id);
                params.put("flag", flag);

                Log.d("params are :", "" + params);
                return params;
            }
        };
        // Each attempt waits up to 30 seconds, and Volley itself makes no retries because the
        // retry count is 0, so the only re-sends are the counted ones in the error listener; the
        // backoff multiplier has no effect with zero retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy((int) TimeUnit.SECONDS.toMillis(30), 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The request is queued under the tag "sync_GetLearningListingData" on the app-wide queue
        // from AppController rather than on a queue owned by this fragment.
        AppController.getInstance().addToRequestQueue(strReq, "sync_GetLearningListingData");
    }

    /**
     * Disables the indicator and makes it visible so it covers the list while a request is in
     * flight; it is called again on each re-send while it may already be showing.
     */
    void showLoader() {
        loadingIndicator.show();
        loadingIndicator.setEnabled(false);
        loadingIndicator.setVisibility(View.VISIBLE);
        loadingIndicator.setIndicator("Loading...");
    }

    /**
     * Setting GONE as well as hiding removes the indicator from layout so it takes no space over
     * the list.
     */
    void hideLoader() {
        loadingIndicator.hide();
        loadingIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows a bottom-sheet dialog with the given title and message; because it cannot be
     * cancelled, the OK button is the only way to close it.
     */
    public void CustomDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(getActivity())
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);
        // The button's text and background colours are parsed from hex strings, and its listener
        // does nothing but dismiss the dialog, so pressing OK triggers no retry or reload.
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }
}
