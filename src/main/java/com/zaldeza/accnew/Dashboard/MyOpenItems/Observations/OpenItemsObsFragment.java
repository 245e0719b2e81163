/*
 * Shows the open observations returned for the stored user_id as a list, and each row links to an
 * edit screen or an action screen. When the view is created it checks connectivity, then either
 * posts one listing request or shows a dialog. The request's success listener parses the reply
 * into ObsEditModel objects, each carrying its attached files as FileDocModel objects. It hands
 * them to the inner adapter, which binds the hazard id and description for each row. Failures
 * without a message are re-sent up to three times through the shared retryCount field, and the
 * loading indicator is shown before each send and hidden when the request ends.
 */
package com.zaldeza.accnew.Dashboard.MyOpenItems.Observations;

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
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.Observation.ObsEditModel;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpenItemsObsFragment extends Fragment {

    RecyclerView recyclerView;
    /**
     * Replaced by a new list on each successful reply; every adapter built from it keeps a
     * reference to that same list.
     */
    ArrayList<ObsEditModel> obsList;

    /**
     * Counts manual re-sends after failed requests and is only ever incremented, so at most three
     * re-sends happen over this fragment instance's life, even if onCreateView runs again.
     */
    private int retryCount = 0;
    NetworkConnection networkConnection;

    AVLoadingIndicatorView progressIndicator;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the framework attaches the returned view
        // itself.
        View v = inflater.inflate(R.layout.fragment_oiobservations, container, false);

        networkConnection = new NetworkConnection(getActivity());

        // Must be found before the sync below, since showLoading uses it straight away.
        progressIndicator = (AVLoadingIndicatorView) v.findViewById(R.id.progressDialog);

        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerViewObs);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Without a connection no request is sent; the list stays empty and the user only sees the
        // dialog.
        if (networkConnection.isConnectingToInternet()) {

            // The three values are captured as finals by the request and sent as form fields by
            // getParams, including on every re-send.
            String action = "dashboardobslisting";
            String user_id = ApiClient.getDataFromKey(getActivity(), "user_id");
            String flag = "dashboard";

            syncOIobservationListing(action, user_id, flag);
        } else {
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }

        return v;

    }

    private void syncOIobservationListing(final String act, final String user_id, final String flag) {

        // Runs again on every re-send, so the indicator is re-shown for each attempt.
        showLoading();

        // Posts to base_url plus dashboard_url; Volley delivers both listeners on the main thread,
        // so they can touch views directly.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.base_url) + getResources().getString(R.string.dashboard_url), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // Hidden before parsing so the indicator goes away even when the reply is not
                    // valid JSON and the catch below runs.
                    hideLoading();

                    Log.d("response=========", response);
                    JSONObject obj = new JSONObject(response);
                    // The reply must be an object holding an allobslist array; if that key is
                    // missing, JSONException is thrown and no rows are shown.
                    JSONArray jsonArray = obj.getJSONArray("allobslist");
                    // A fresh list per reply, so rows from an earlier load are not mixed in.
                    obsList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        // Every key is read with getString, which throws for a missing key; the
                        // first item that lacks any of them ends parsing there, and the rows added
                        // before it stay on screen because an adapter was set after each one.
                        String id = json.getString("id");
                        String hazard_id = json.getString("hazard_id");
                        String site = json.getString("site");
                        String top_location = json.getString("top_location");
                        String exact_location = json.getString("exact_location");
                        String exactLocation = json.getString("exactLocation");
                        String zoneNum = json.getString("zoneNum");
                        String reported_by = json.getString("reported_by");
                        String reported_user = json.getString("reported_user");
                        String reported_contractor = json.getString("reported_contractor");
                        String date_identified = json.getString("date_identified");
                        String status = json.getString("status");
                        String action_requireby = json.getString("action_requireby");
                        String actionTaken = json.getString("actionTaken");
                        String hazard_type = json.getString("hazard_type");
                        String hazard_subtype = json.getString("hazard_subtype");
                        String others = json.getString("others");
                        String fpe = json.getString("fpe");
                        String description = json.getString("description");
                        String priority = json.getString("priority");
                        String date_added = json.getString("date_added");
                        String login_user = json.getString("login_user");
                        String ack_status = json.getString("ack_status");
                        String ackComments = json.getString("ackComments");
                        String target_date = json.getString("target_date");
                        String obssite = json.getString("obssite");
                        String othertoplocation = json.getString("othertoplocation");
                        String verification = json.getString("verification");
                        String first_name = json.getString("first_name");
                        String middle_name = json.getString("middle_name");
                        String last_name = json.getString("last_name");
                        String escldays = json.getString("escldays");
                        String haztargetdate = json.getString("haztargetdate");

                        String exactLocationid = json.getString("exactLocationid");
                        String top_locationid = json.getString("top_locationid");
                        String siteid = json.getString("siteid");
                        String statusid = json.getString("statusid");
                        String fpeid = json.getString("fpeid");
                        String zoneNumid = json.getString("zoneNumid");
                        String hazard_subtypeid = json.getString("hazard_subtypeid");
                        String priorityid = json.getString("priorityid");
                        String reported_userid = json.getString("reported_userid");
                        String action_requirebyid = json.getString("action_requirebyid");
                        String hazard_typeid = json.getString("hazard_typeid");
                        String obssiteid = json.getString("obssiteid");

                        // Each observation's attached documents come from its own filecntimpidoc
                        // array; an empty array gives an empty fileList, not null.
                        ArrayList<FileDocModel> fileList = new ArrayList<>();
                        JSONArray jsonArray1 = json.getJSONArray("filecntimpidoc");

                        for (int j = 0; j < jsonArray1.length(); j++) {
                            JSONObject fileJson = jsonArray1.getJSONObject(j);

                            String fileid = fileJson.getString("id");
                            String filehazard_id = fileJson.getString("hazard_id");
                            String filedocument = fileJson.getString("document");
                            String fileuser_id = fileJson.getString("user_id");
                            String filefull_path = fileJson.getString("fullpath");

                            FileDocModel fileDocModel = new FileDocModel(fileid, filehazard_id, filedocument, fileuser_id, filefull_path);
                            fileList.add(fileDocModel);
                        }


                        // Arguments follow the constructor's order, not the read order above:
                        // obssiteid sits right after verification, and escldays and haztargetdate
                        // come after hazard_typeid. Since every argument is a String, a reordering
                        // here would swap fields with no compile error.
                        ObsEditModel observationModel = new ObsEditModel(id, hazard_id, site, top_location, exact_location,
                                exactLocation, zoneNum, reported_by, reported_user, reported_contractor, date_identified,
                                status, action_requireby, actionTaken, hazard_type, hazard_subtype, others, fpe, description,
                                priority, date_added, login_user, ack_status, ackComments, target_date, obssite,
                                othertoplocation, verification, obssiteid, first_name, middle_name, last_name, exactLocationid,
                                top_locationid, siteid, statusid, fpeid, zoneNumid, hazard_subtypeid, priorityid, reported_userid,
                                action_requirebyid, hazard_typeid, escldays, haztargetdate,fileList);

                        obsList.add(observationModel);

                        // A new adapter over the same obsList is set after each item, so after the
                        // loop the last one shows every item; with an empty allobslist array no
                        // adapter is set and the view keeps whatever it had.
                        OIobservationAdapter adapter = new OIobservationAdapter(getActivity(), obsList);
                        recyclerView.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed; the user gets no message, and the indicator
                    // is already hidden.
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
                // Only errors without a message are retried. An error that carries a message is
                // shown as a toast and not retried. Either end hides the indicator.
                if (error.getMessage() == null) {

                    // With retryCount starting at 0, failures at counts 0, 1 and 2 re-send, giving
                    // four attempts in all; the fourth failure sees 3 and shows the toast instead.
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        // Builds and queues a brand-new request with the same captured values.
                        syncOIobservationListing(act, user_id, flag);
                    } else {
                        Toast.makeText(getActivity(), "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideLoading();
                    }
                } else {
                    Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    hideLoading();
                }
            }
        }
        ) {
            // Volley uses this map as the form-encoded body of the POST.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", act);
                params.put("user_id", user_id);
                params.put("flag", flag);

                Log.d("params are :", "" + params);
                return params;
            }
        };

        // A 30 second timeout with zero Volley retries, so every failure reaches the error
        // listener at once and the retryCount logic is the only retrying.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_OIobservationListing");
    }


    /**
     * Inner, non-static class so its click handlers can reach the fragment's getActivity and
     * startActivity; it keeps the list it is given rather than copying it.
     */
    public class OIobservationAdapter extends RecyclerView.Adapter<OIobservationAdapter.ViewHolder> {

        private Context mContext;
        List<ObsEditModel> items;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.oi_observation_rowlayout, parent, false);

            return new ViewHolder(v);
        }

        public OIobservationAdapter(Context mContext, List<ObsEditModel> items) {
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            ObsEditModel model = items.get(position);

            String hazardid = model.getHazard_id();
            String hazarddesc = model.getDescription();

            holder.tvOBSid.setText(hazardid);
            holder.tvDesc.setText(hazarddesc);

            // The clicked row's model is wrapped in a one-item ArrayList, which goes through the
            // Serializable overload of putExtra under the key editModel, so the edit activity must
            // read it back under that key as a list.
            holder.ivObservationEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ObsEditModel editModel = items.get(position);
                    ArrayList<ObsEditModel> editList = new ArrayList<>();
                    editList.add(editModel);

                    Intent editIntent = new Intent(getActivity(), OpenItemsObsEditActivity.class);
                    editIntent.putExtra("editModel", editList);
                    startActivity(editIntent);
                }
            });

            // Works like the edit handler, but uses the key actionModel and opens
            // OpenItemsObsActionActivity.
            holder.ivObservationAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    ObsEditModel editModel = items.get(position);
                    ArrayList<ObsEditModel> editList = new ArrayList<>();
                    editList.add(editModel);

                    Intent actionIntent = new Intent(getActivity(), OpenItemsObsActionActivity.class);
                    actionIntent.putExtra("actionModel", editList);
                    startActivity(actionIntent);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvOBSid;
            public TextView tvDesc;
            public LinearLayout ivObservationEdit;
            public LinearLayout ivObservationAction;


            /**
             * Looks up the four row views once per holder, so binding does not search the row each
             * time.
             */
            public ViewHolder(View view) {
                super(view);
                tvOBSid = (TextView) view.findViewById(R.id.tvOBSid);
                tvDesc = (TextView) view.findViewById(R.id.tvDesc);
                ivObservationEdit = (LinearLayout) view.findViewById(R.id.ivObservationEdit);
                ivObservationAction = (LinearLayout) view.findViewById(R.id.ivObservationAction);
            }

        }

    }

    // Circular Progress Bar **************************************************************************

    void showLoading() {

        // Shows and disables the indicator and forces it visible before setting its indicator.
        progressIndicator.show();
        progressIndicator.setEnabled(false);
        progressIndicator.setVisibility(View.VISIBLE);
        progressIndicator.setIndicator("Loading...");
    }

    /**
     * Sets GONE as well as hiding, so the indicator takes no layout space; it is called on
     * success, after the last failed retry, and on errors that carry a message.
     */
    void hideLoading() {
        progressIndicator.hide();
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows a bottom-sheet dialog that setCancelable(false) keeps from being dismissed any other
     * way, so the OK button, which only dismisses it, is the way out.
     */
    public void CustomDialog(String custom_title, String custom_message) {

        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(getActivity())
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(custom_title)
                .setCancelable(false)
                .setMessage(custom_message);

        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        builder.show();
    }


}
