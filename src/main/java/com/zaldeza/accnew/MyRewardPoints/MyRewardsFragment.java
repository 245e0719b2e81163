/*
 * Shows the user's reward points. It posts the user id to a rewards endpoint and parses the JSON
 * reply into fragment fields: six summary rows, six detail lists and a grand total. onCreateView
 * starts the request, and the response handler fills the fields and then calls
 * setMainRecyclerViewData. That method shows the summary rows in MyRewardPointsAdapter, and
 * tapping row N opens a nested list built from the detail list for that position. The row order
 * built in setMainRecyclerViewData and the position checks in the click handler must stay in step.
 * Errors with no message are resent through a counter that never resets.
 */
package com.zaldeza.accnew.MyRewardPoints;

import android.app.ProgressDialog;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.CustomProgressDialog;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every data field below starts null and is assigned only by the response handler in
 * syncGetMyRewardPointsData.
 */
public class MyRewardsFragment extends Fragment {

    RecyclerView recyclerView;
    ProgressDialog progressDialog;
    TextView totalPointsView;
    NetworkConnection networkConnection;
    /**
     * Detail lists for summary rows 0 to 3, in that order. Each successful response replaces them
     * with new lists.
     */
    ArrayList<MyRewardDescriptionModel> openObservations, closedObservations, actionOpenList,
            actionClosedList;
    /**
     * Detail lists for summary rows 4 and 5. Their entries carry only a name and a time.
     */
    ArrayList<MyRewardsLikeNdQuizModel> likeCommentList, quizList;
    /**
     * Raw strings from the response. For each of six groups there is a tab title plus the Nos and
     * Rp values shown in the row's second and third text views. totalRewards goes to the header
     * total.
     */
    String totalOpenNos, totalOpenRp, openTab, totalClosedNos, totalClosedRp, closedTab, totalActionOpenNos,
            totalActionOpenRp, actionOpenTab, totalActionClosedNos, totalActionClosedRp, actionClosedTab,
            socialPointsNos, socialPointsRp, socialTab, totalQuizNos, totalQuizRp, quizTab, totalRewards;

    /**
     * Counts resends made after errors without a message. Nothing resets it, so one fragment
     * instance makes at most three resends in total, even across separate failures.
     */
    private int retryCount = 0;

    /**
     * Sets up an empty list and starts the request only when a connection is present. Otherwise it
     * shows a dialog, and the list stays empty with no later retry.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Instantiate view
        View view = inflater.inflate(R.layout.fragment_my_rewards, container, false);
        // menuLeft belongs to the host activity's layout, not this fragment's, so it is looked up
        // through getActivity(). The activity must contain that id for the next call to work.
        ImageView menuLeft=(ImageView)getActivity().findViewById(R.id.menuLeft);
            menuLeft.setVisibility(View.GONE);
        networkConnection = new NetworkConnection(getActivity());

        totalPointsView = (TextView) view.findViewById(R.id.tvTotalRewardPoints);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(linearLayoutManager);

        // Read by key through ApiClient, this id is sent unchanged as the user_id form parameter.
        String user_id = ApiClient.getDataFromKey(getActivity(), "user_id");

        // The action value "rewardpoint" is posted along with the id and travels into each retry
        // as well.
        if (networkConnection.isConnectingToInternet())
            syncGetMyRewardPointsData("rewardpoint", user_id);

        else
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");

        return view;
    }


    /**
     * Builds six summary rows in a fixed order: open, closed, action open, action closed, social
     * and quiz. Their positions 0 to 5 are what the click handler in MyRewardPointsAdapter checks
     * to choose a detail list. Reordering rows here without changing those checks would open the
     * wrong list; for example, swapping the first two would show closed observations under the
     * open tab.
     */
    private void setMainRecyclerViewData() {
    // Model data

        List<MyRewardPointsModel> myRewardsModelList = new ArrayList<>();

            // Values come straight from the fields the response handler just set, so this method
            // must run only after parsing succeeds.
            MyRewardPointsModel myRewardPointsModel = new MyRewardPointsModel();
            myRewardPointsModel.setList(openTab);
            myRewardPointsModel.setNos(totalOpenNos);
            myRewardPointsModel.setRwdpoint(totalOpenRp);
            myRewardsModelList.add(myRewardPointsModel);

        MyRewardPointsModel myRewardPointsModel2 = new MyRewardPointsModel();
        myRewardPointsModel2.setList(closedTab);
        myRewardPointsModel2.setNos(totalClosedNos);
        myRewardPointsModel2.setRwdpoint(totalClosedRp);
        myRewardsModelList.add(myRewardPointsModel2);

        MyRewardPointsModel myRewardPointsModel3 = new MyRewardPointsModel();
        myRewardPointsModel3.setList(actionOpenTab);
        myRewardPointsModel3.setNos(totalActionOpenNos);
        myRewardPointsModel3.setRwdpoint(totalActionOpenRp);
        myRewardsModelList.add(myRewardPointsModel3);

        MyRewardPointsModel myRewardPointsModel4 = new MyRewardPointsModel();
        myRewardPointsModel4.setList(actionClosedTab);
        myRewardPointsModel4.setNos(totalActionClosedNos);
        myRewardPointsModel4.setRwdpoint(totalActionClosedRp);
        myRewardsModelList.add(myRewardPointsModel4);

        MyRewardPointsModel myRewardPointsModel5 = new MyRewardPointsModel();
        myRewardPointsModel5.setList(socialTab);
        myRewardPointsModel5.setNos(socialPointsNos);
        myRewardPointsModel5.setRwdpoint(socialPointsRp);
        myRewardsModelList.add(myRewardPointsModel5);

        MyRewardPointsModel myRewardPointsModel6 = new MyRewardPointsModel();
        myRewardPointsModel6.setList(quizTab);
        myRewardPointsModel6.setNos(totalQuizNos);
        myRewardPointsModel6.setRwdpoint(totalQuizRp);
        myRewardsModelList.add(myRewardPointsModel6);

    // Main Recycler View Adapter
        MyRewardPointsAdapter myRewardPointsAdapter = new MyRewardPointsAdapter(getActivity(), myRewardsModelList);
        // A new adapter is set on each call and replaces any earlier one, along with all expanded
        // states.
        recyclerView.setAdapter(myRewardPointsAdapter);


    }


    // Main Recycler View Adapter
    public class MyRewardPointsAdapter extends RecyclerView.Adapter<MyRewardPointsAdapter.ViewHolder> {

        /**
         * Set from the tapped row's own child list on each tap, so every row opens and closes on
         * its own.
         */
        boolean isExpanded = true;
        private Context mContext;

        /**
         * The summary rows passed in by setMainRecyclerViewData; getItemCount returns their size,
         * which is six there.
         */
        List<MyRewardPointsModel> items;

        public MyRewardPointsAdapter(Context context, List<MyRewardPointsModel> items) {
            this.mContext = context;
            this.items = items;
        }

        @Override
        public MyRewardPointsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myrewardpoints_rowlayout, parent, false);
            return new MyRewardPointsAdapter.ViewHolder(v);

        }

        /**
         * Fills the three texts and attaches a listener that toggles the row's nested list and
         * sets its adapter. The nested list has no adapter until the first tap.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Set the data in the views
            MyRewardPointsModel model = items.get(position);
            final String tvList = model.getList();
            String tvNos = model.getNos();
            String tvRwdPoints = model.getRwdpoint();

            holder.tvList.setText(tvList);
            holder.tvNos.setText(tvNos);
            holder.tvRatingPoint.setText(tvRwdPoints);

            // Set onclick Listener
            holder.ListLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The toggle is decided by the nested list's visibility, not by the shared
                    // flag. Anything other than VISIBLE, such as GONE or INVISIBLE, opens the
                    // list, and VISIBLE closes it.
                    isExpanded = holder.mRecyclerViewMRP.getVisibility() != View.VISIBLE;
                    if (isExpanded) {
                        holder.mRecyclerViewMRP.setVisibility(View.VISIBLE);
                        isExpanded = false;
                    } else {
                        holder.mRecyclerViewMRP.setVisibility(View.GONE);
                        isExpanded = true;
                    }

                    // position is captured when the row is bound. The adapter is rebuilt on every
                    // tap, opening or closing, from the fragment's current list for that position.
                    // For example, a tap on row 4 shows likeCommentList and a tap on row 5 shows
                    // quizList. A position above 5 gets no adapter.
                    if (position == 0) {
                        MyRewardDescriptionAdapter myRewardDescriptionAdapter = new MyRewardDescriptionAdapter(mContext, openObservations);
                        holder.mRecyclerViewMRP.setAdapter(myRewardDescriptionAdapter);
                    }

                    if (position == 1) {
                        MyRewardDescriptionAdapter myRewardDescriptionAdapter = new MyRewardDescriptionAdapter(mContext, closedObservations);
                        holder.mRecyclerViewMRP.setAdapter(myRewardDescriptionAdapter);
                    }

                    if (position == 2) {
                        MyRewardDescriptionAdapter myRewardDescriptionAdapter = new MyRewardDescriptionAdapter(mContext, actionOpenList);
                        holder.mRecyclerViewMRP.setAdapter(myRewardDescriptionAdapter);
                    }

                    if (position == 3) {
                        MyRewardDescriptionAdapter myRewardDescriptionAdapter = new MyRewardDescriptionAdapter(mContext, actionClosedList);
                        holder.mRecyclerViewMRP.setAdapter(myRewardDescriptionAdapter);
                    }

                    if (position == 4) {
                        MyRewardLikeNdQuizAdapter myRewardLikeNdQuizAdapter = new MyRewardLikeNdQuizAdapter(mContext, likeCommentList);
                        holder.mRecyclerViewMRP.setAdapter(myRewardLikeNdQuizAdapter);
                    }

                    if (position == 5) {
                        MyRewardLikeNdQuizAdapter myRewardLikeNdQuizAdapter = new MyRewardLikeNdQuizAdapter(mContext, quizList);
                        holder.mRecyclerViewMRP.setAdapter(myRewardLikeNdQuizAdapter);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Reads items.size(), so items must not be null.
            return items.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            // Your holder should contain a member variable for any view that will be set as you render a row
            public TextView tvList, tvNos, tvRatingPoint;
            public RecyclerView mRecyclerViewMRP;
            public LinearLayout ListLayout;


            /**
             * Binds the row's text views, the nested list and the tappable layout that receives
             * the click listener.
             */
            public ViewHolder(View itemView) {
                super(itemView);

                tvList = (TextView) itemView.findViewById(R.id.tvList);
                tvNos = (TextView) itemView.findViewById(R.id.tvNos);
                tvRatingPoint = (TextView) itemView.findViewById(R.id.tvRatingPoint);
                mRecyclerViewMRP = (RecyclerView) itemView.findViewById(R.id.recyclerViewMRP);
                ListLayout = (LinearLayout) itemView.findViewById(R.id.ListLayout);

                // Each row gets its own layout manager, set once here, so any adapter attached on
                // tap can lay out its entries vertically.
                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
                mRecyclerViewMRP.setLayoutManager(linearLayoutManager);
            }
        }
    }

    // MyRewardDescription RecyclerView Adapter
    public class MyRewardDescriptionAdapter extends RecyclerView.Adapter<MyRewardDescriptionAdapter.ViewHolder> {

        /**
         * Kept from the constructor; binding inflates through the parent's context instead.
         */
        private Context mContext;

        List<MyRewardDescriptionModel> items;

        public MyRewardDescriptionAdapter(Context context, List<MyRewardDescriptionModel> items) {
            this.mContext = context;
            this.items = items;
        }

        @Override
        public MyRewardDescriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myrewarddescription_rowlayout, parent, false);
            return new MyRewardDescriptionAdapter.ViewHolder(v);

        }

        /**
         * Shows one entry's name, time and description. The list must be non-null, which holds
         * once the response has been parsed, since taps only happen after that.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Set the data in the views
            MyRewardDescriptionModel model = items.get(position);
            String tvName = model.getName();
            String tvTime = model.getTime();
            String tvDescription = model.getDescription();

            holder.tvName.setText(tvName);
            holder.tvTime.setText(tvTime);
            holder.tvDescription.setText(tvDescription);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            // Your holder should contain a member variable for any view that will be set as you render a row
            public TextView tvName, tvTime, tvDescription;


            public ViewHolder(View itemView) {
                super(itemView);

                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvTime = (TextView) itemView.findViewById(R.id.tvTime);
                tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);


            }
        }
    }

    //MyRewardLikeNdQuiz RecyclerView Adapter
    public class MyRewardLikeNdQuizAdapter extends RecyclerView.Adapter<MyRewardLikeNdQuizAdapter.ViewHolder> {

        /**
         * Kept from the constructor; binding inflates through the parent's context instead.
         */
        private Context mContext;

        List<MyRewardsLikeNdQuizModel> items;

        public MyRewardLikeNdQuizAdapter(Context context, List<MyRewardsLikeNdQuizModel> items) {
            this.mContext = context;
            this.items = items;
        }

        /**
         * Reuses the description row layout, so the holder still finds three text views.
         */
        @Override
        public MyRewardLikeNdQuizAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflate the layout, initialize the View Holder
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.myrewarddescription_rowlayout, parent, false);
            return new MyRewardLikeNdQuizAdapter.ViewHolder(v);

        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Set the data in the views
            MyRewardsLikeNdQuizModel model = items.get(position);
            String tvName = model.getName();
            String tvTime = model.getTime();

            holder.tvName.setText(tvName);
            holder.tvTime.setText(tvTime);
            // Hidden on every bind because these entries have no description, so a recycled view
            // never shows leftover text.
            holder.tvDescription.setVisibility(View.GONE);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            // Your holder should contain a member variable for any view that will be set as you render a row
            public TextView tvName, tvTime, tvDescription;


            public ViewHolder(View itemView) {
                super(itemView);

                tvName = (TextView) itemView.findViewById(R.id.tvName);
                tvTime = (TextView) itemView.findViewById(R.id.tvTime);
                tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);


            }
        }
    }

    // Get data from server using Volley
    private void syncGetMyRewardPointsData(final String action, final String user_id) {
        // On resends this runs again, but showProgressDialog keeps a dialog that is already
        // showing instead of opening a second one.
        showProgressDialog();

        // Posts to base_url plus rewardpoint_url with the form fields from getParams. The request
        // has a 30 second timeout and zero built-in Volley retries, so every resend comes from the
        // error listener below.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.base_url) + getResources().getString(R.string.rewardpoint_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Dismissing before parsing means the dialog closes even when the reply is not
                    // valid JSON or is missing a key.
                    dismissProgressDialog();
                    Log.d("response=========", response);
                    JSONObject jsonObject = new JSONObject(response);
                    System.out.println("json----" + jsonObject);

                    // getString throws JSONException when a key is missing, which jumps to the
                    // catch. Fields already assigned keep their new values, but the list and the
                    // total are not updated.
                    totalOpenNos = jsonObject.getString("totalopennos");
                    totalOpenRp = jsonObject.getString("totalopenrp");
                    openTab = jsonObject.getString("tab1");

                    totalClosedNos = jsonObject.getString("totalclosenos");
                    totalClosedRp = jsonObject.getString("totalcloserp");
                    closedTab = jsonObject.getString("tab2");

                    totalActionOpenNos = jsonObject.getString("totalactopennos");
                    totalActionOpenRp = jsonObject.getString("totalactopenrp");
                    actionOpenTab = jsonObject.getString("tab3");

                    totalActionClosedNos = jsonObject.getString("totalactclosednos");
                    totalActionClosedRp = jsonObject.getString("totalactclosedrp");
                    actionClosedTab = jsonObject.getString("tab4");

                    socialPointsNos = jsonObject.getString("socialpointsnos");
                    socialPointsRp = jsonObject.getString("socialpointsrp");
                    socialTab = jsonObject.getString("tab5");

                    totalQuizNos = jsonObject.getString("totalquiznos");
                    totalQuizRp = jsonObject.getString("totalquizrp");
                    quizTab = jsonObject.getString("tab6");

                    totalRewards = jsonObject.getString("totalrewards");

                    // Each detail list is replaced rather than appended, so a second response does
                    // not duplicate entries. An empty JSON array gives an empty list, and tapping
                    // its row opens a blank nested list.
                    openObservations = new ArrayList<>();
                    JSONArray array1 = jsonObject.getJSONArray("opnobs");
                    MyRewardDescriptionModel myRewardDescriptionModel;
                    for (int a = 0; a < array1.length(); a++) {
                        JSONObject someObject1 = array1.getJSONObject(a);
                        // For observations, hazard_id becomes the row name and date_added its
                        // time.
                        myRewardDescriptionModel = new MyRewardDescriptionModel(someObject1.getString("hazard_id"),
                                someObject1.getString("date_added"), someObject1.getString("description"));
                        openObservations.add(myRewardDescriptionModel);
                    }

                    closedObservations = new ArrayList<>();
                    JSONArray array2 = jsonObject.getJSONArray("clsobs");
                    for (int a = 0; a < array2.length(); a++) {
                        JSONObject someObject2 = array2.getJSONObject(a);
                        myRewardDescriptionModel = new MyRewardDescriptionModel(someObject2.getString("hazard_id"),
                                someObject2.getString("date_added"), someObject2.getString("description"));
                        closedObservations.add(myRewardDescriptionModel);
                    }

                    actionOpenList = new ArrayList<>();
                    JSONArray array3 = jsonObject.getJSONArray("actopn");
                    for (int a = 0; a < array3.length(); a++) {
                        JSONObject someObject3 = array3.getJSONObject(a);
                        // Action entries use action_id and action_desc. Open actions take
                        // created_on as their time, and closed ones take completed_date.
                        myRewardDescriptionModel = new MyRewardDescriptionModel(someObject3.getString("action_id"),
                                someObject3.getString("created_on"), someObject3.getString("action_desc"));
                        actionOpenList.add(myRewardDescriptionModel);
                    }

                    actionClosedList = new ArrayList<>();
                    JSONArray array4 = jsonObject.getJSONArray("actclsd");
                    for (int a = 0; a < array4.length(); a++) {
                        JSONObject someObject4 = array4.getJSONObject(a);
                        myRewardDescriptionModel = new MyRewardDescriptionModel(someObject4.getString("action_id"),
                                someObject4.getString("completed_date"), someObject4.getString("action_desc"));
                        actionClosedList.add(myRewardDescriptionModel);
                    }

                    likeCommentList = new ArrayList<>();
                    JSONArray array5 = jsonObject.getJSONArray("likecomment");
                    for (int a = 0; a < array5.length(); a++) {
                        JSONObject someObject5 = array5.getJSONObject(a);
                        // Like/comment entries are named from ptitle; quiz entries below use
                        // title. Both take date_added as time.
                        MyRewardsLikeNdQuizModel myRewardsLikeNdQuizModel = new MyRewardsLikeNdQuizModel(someObject5.getString("ptitle"),
                                someObject5.getString("date_added"));
                        likeCommentList.add(myRewardsLikeNdQuizModel);
                    }

                    quizList = new ArrayList<>();
                    JSONArray array6 = jsonObject.getJSONArray("quizalldata");
                    for (int a = 0; a < array6.length(); a++) {
                        JSONObject someObject6 = array6.getJSONObject(a);
                        MyRewardsLikeNdQuizModel myRewardsLikeNdQuizModel = new MyRewardsLikeNdQuizModel(someObject6.getString("title"),
                                someObject6.getString("date_added"));
                        quizList.add(myRewardsLikeNdQuizModel);
                    }

                    // Set MainRecyclerView
                    setMainRecyclerViewData();

                    // Set total Points
                    totalPointsView.setText(totalRewards);

                } catch (JSONException e) {
                    // Parse failures are only logged, so the screen keeps whatever it showed
                    // before.
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // An error without a message is treated as a network failure and resent. With
                // retryCount at 0, 1 and 2 the request is resent, making four requests in all; at
                // 3 a toast appears and the dialog closes. During resends the dialog stays open.
                if (volleyError.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncGetMyRewardPointsData(action, user_id);
                    } else {
                        Toast.makeText(getActivity(), "Check your network connection.", Toast.LENGTH_LONG).show();
                        dismissProgressDialog();
                    }
                } else {
                    // An error that has a message shows that message and stops without any resend.
                    Toast.makeText(getActivity(), volleyError.getMessage(), Toast.LENGTH_LONG).show();
                    dismissProgressDialog();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", action);
                params.put("user_id", user_id);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        // Setting request timeout.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_GetMyRewardPointsData");
    }


    /**
     * If a dialog is already showing, it stays and no new one is opened.
     */
    void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        } else {
            progressDialog = CustomProgressDialog.custom(getActivity());
            // Non-cancelable, so only the response or error handlers can close it.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    /**
     * Does nothing when no dialog was created or it is already closed, so both the response and
     * error paths may call it.
     */
    void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    // custom CFAlertDialog
    public void CustomDialog(String title, String message) {

        // A bottom-sheet dialog with centered text that cannot be cancelled by tapping outside or
        // pressing back. The OK button below is the only way to close it.
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(getActivity())
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET).setTextGravity(Gravity.CENTER_HORIZONTAL).setTitle(title)
                .setCancelable(false).setMessage(message);

        // The OK button has white text on a green background and only dismisses the dialog; no
        // retry starts from it.
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#FF4CAF50"),
                CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        builder.show();
    }
}
