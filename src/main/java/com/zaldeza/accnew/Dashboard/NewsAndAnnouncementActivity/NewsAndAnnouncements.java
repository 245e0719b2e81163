/*
 * Lists news and announcements on a screen whose back arrow finishes the activity. When created it
 * checks connectivity, then either posts a single request with action news or shows a dialog. The
 * success listener expects a top-level JSON array and turns each element into a
 * NewAndAnnouncementModel. The inner adapter shows each entry's name as a title and its
 * description as detail text. Failures without a message are re-sent up to three times through the
 * retryCount field, and the loading indicator is shown before each send and hidden when the
 * request ends.
 */
package com.zaldeza.accnew.Dashboard.NewsAndAnnouncementActivity;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.zaldeza.accnew.webservices.AppController;
import com.wang.avi.AVLoadingIndicatorView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsAndAnnouncements extends AppCompatActivity {
    RecyclerView recyclerView;
    ArrayList<NewAndAnnouncementModel> newsList;

    /**
     * Only ever incremented, so at most three re-sends happen for this activity instance.
     */
    private int retryCount = 0;
    NetworkConnection networkConnection;

    AVLoadingIndicatorView progressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_and_announcements);

        networkConnection = new NetworkConnection(this);

        // Must be found before the sync below, since showLoading uses it straight away.
        progressIndicator = (AVLoadingIndicatorView) findViewById(R.id.progressDialog);

        ImageView ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(NewsAndAnnouncements.this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Without a connection nothing is requested; the list stays empty and only the dialog
        // shows.
        if (networkConnection.isConnectingToInternet()) {

            syncNewsAndAnnouncementListing("news");
        } else {
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }

    }

    private void syncNewsAndAnnouncementListing(final String act) {

        showLoading();

        // Posts to the same base_url plus dashboard_url as the open-observations listing; here
        // only the action field is sent.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.base_url) + getResources().getString(R.string.dashboard_url), new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {

                try {
                    // Hidden first, so a reply that fails to parse still clears the indicator.
                    hideLoading();

                    Log.d("response=========", response);

                    // Unlike the observation listing, this reply must be a bare array; an object
                    // or an empty body throws, and no rows are shown.
                    JSONArray jsonArray = new JSONArray(response);
                    System.out.println("json----" + jsonArray);
                    newsList = new ArrayList<>();

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject json = jsonArray.getJSONObject(i);

                        String id = json.getString("id");
                        // Titles and texts come from nname and ndesc; an element missing any of
                        // the three keys stops parsing there, and earlier rows stay shown.
                        String name = json.getString("nname");
                        String description = json.getString("ndesc");

                        NewAndAnnouncementModel newAndAnnouncementModel = new NewAndAnnouncementModel(id, name, description);
                        newsList.add(newAndAnnouncementModel);

                        // An adapter is set after each item, so the last one holds every row; an
                        // empty array sets none.
                        NewsAnnouncementAdapter adapter = new NewsAnnouncementAdapter(NewsAndAnnouncements.this, newsList);
                        recyclerView.setAdapter(adapter);
                    }

                } catch (JSONException e) {
                    // Parse errors are only printed, with no message to the user.
                    e.printStackTrace();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Retried only when the error has no message: counts 0, 1 and 2 re-send, making
                // four attempts, and the fourth failure shows a toast. An error that carries a
                // message shows a toast at once, and both paths hide the indicator.
                if (error.getMessage() == null) {

                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        // Builds and queues a new request with the same captured action.
                        syncNewsAndAnnouncementListing(act);
                    } else {
                        Toast.makeText(NewsAndAnnouncements.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideLoading();
                    }
                } else {
                    Toast.makeText(NewsAndAnnouncements.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideLoading();
                }
            }
        }
        ) {
            // Volley sends this single action field as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams() {

                Map<String, String> params = new HashMap<String, String>();
                params.put("action", act);

                Log.d("params are :", "" + params);
                return params;
            }
        };

        // A 30 second timeout with no Volley retries, so every retry comes from the retryCount
        // logic.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_PosterListing");
    }


    /**
     * Inner class over the list it is given; its rows have no click handlers.
     */
    public class NewsAnnouncementAdapter extends RecyclerView.Adapter<NewsAnnouncementAdapter.ViewHolder> {

        private Context mContext;
        List<NewAndAnnouncementModel> items;

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.news_announcement_rowlayout, parent, false);

            return new ViewHolder(v);
        }

        public NewsAnnouncementAdapter(Context mContext, List<NewAndAnnouncementModel> items) {
            this.mContext = mContext;
            this.items = items;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            NewAndAnnouncementModel model = items.get(position);

            String name = model.getName();
            String description = model.getDescription();

            holder.tvAlert.setText(name);
            holder.tvNewsDetails.setText(description);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView tvAlert;
            public TextView tvNewsDetails;

            /**
             * Finds both text views once per holder, so binding does not search the row again.
             */
            public ViewHolder(View view) {
                super(view);
                tvAlert = (TextView) view.findViewById(R.id.tvAlert);
                tvNewsDetails = (TextView) view.findViewById(R.id.tvNewsDetails);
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
     * Sets GONE as well as hiding, so the indicator takes no layout space once a request ends.
     */
    void hideLoading() {
        progressIndicator.hide();
        progressIndicator.setVisibility(View.GONE);
    }

    /**
     * Shows a bottom-sheet dialog that setCancelable(false) keeps from being dismissed any other
     * way, so its single OK button, which only dismisses it, is the way out.
     */
    public void CustomDialog(String custom_title, String custom_message) {

        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(NewsAndAnnouncements.this)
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
