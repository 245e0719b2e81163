/*
 * Shows the comments of one feed post and lets the user add one. onCreate reads the post id and a
 * serialized comment list from the launching intent, binds the views, renders that list through
 * SFCommentsAdapter and wires the post button. Posting sends a form-encoded Volley POST with
 * action, post id, user id and the trimmed text. When the status is "1", the response's data array
 * replaces the whole comment list and a fresh adapter is bound. The comment list, the adapter and
 * the progress dialog are fields shared between the first render and the network callbacks, which
 * Volley delivers on the main thread.
 */
package com.zaldeza.accnew.SocialFeeds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SFCommentsActivity extends AppCompatActivity {
    /**
     * postId comes from the intent extra "post_id". userId is looked up through ApiClient under
     * the key "user_id" once the views are bound.
     */
    String postId,userId;
    RecyclerView recyclerView;
    SFCommentsAdapter adapter;
    /**
     * Starts as the list passed in the intent. Whenever a server response carries comments, the
     * whole list is replaced rather than appended to.
     */
    ArrayList<SFCommentsModel> comments;
    TextView noCommentText;
    EditText commentBox;
    ImageButton postButton;
    CardView cardView;
    /**
     * Set to true once the server accepts a comment with status "1".
     */
    boolean commentPosted;
    //Custom progress dialog
    ProgressDialog progressDialog;


    /**
     * Used only to check connectivity before posting. When the check fails, a dialog is shown
     * instead of sending.
     */
    NetworkConnection networkConnection;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.employee_engagement_comments);

        networkConnection=new NetworkConnection(this);
        postId=getIntent().getStringExtra("post_id");
        // The extra "cmmntArray" is cast to an ArrayList of SFCommentsModel. showComntList reads
        // its size, so the launching intent is expected to supply it.
        comments= (ArrayList<SFCommentsModel>) getIntent().getSerializableExtra("cmmntArray");


        // Binds the views and renders the incoming list, so it runs after postId and comments are
        // read above.
        initResourceIds();

        userId = ApiClient.getDataFromKey(this, "user_id");

        // The click handler reads postId and userId when clicked, and both are already set by this
        // point.
        btnListener();

    }
    //show Progress bar
    void showProgress() {
        // Builds a new dialog on each call. setCancelable(false) keeps the back key from closing
        // it while a request is pending.
        progressDialog = CustomProgressDialog.custom(SFCommentsActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }
    //cancel Progress bar
    void hideProgress() {
        // The null check covers a hide before any show. The isShowing check makes repeated hides
        // harmless.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }


    /**
     * Looks up every view, gives the RecyclerView a vertical layout, attaches the back handler and
     * then renders the intent's comments.
     */
    private void initResourceIds() {
        cardView=(CardView)findViewById(R.id.card_view);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // This must happen before showComntList, which calls getLayoutManager().scrollToPosition
        // and would otherwise get no layout manager.
        recyclerView.setLayoutManager(layoutManager);
        commentBox= (EditText) findViewById(R.id.etCmntbox);
        postButton= (ImageButton) findViewById(R.id.btnPost);
        noCommentText=(TextView)findViewById(R.id.txtNoCmnt);
        ImageView imgBack= (ImageView) findViewById(R.id.ivBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (commentPosted){
                    finish();
                }else{
                    finish();
                }
            }
        });
        showComntList();
    }

    /**
     * Switches between the list and the empty-state text. With one or more comments, the list is
     * shown and scrolled to index size-1 (5 comments scroll to position 4), so the last entry is
     * visible. With none, only the no-comment text shows.
     */
    private void showComntList() {
        if (comments.size()>0){
            noCommentText.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter=new SFCommentsAdapter(this,comments);
            recyclerView.setAdapter(adapter);
            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount()-1);
        }else{
            noCommentText.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }

    }

    private void btnListener() {

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The keyboard is closed before any validation, so it is gone whichever branch
                // follows.
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);

                // After trimming, input made only of spaces has length 0 and is rejected below.
                // The trimmed text is what gets sent.
                String comnt=commentBox.getText().toString().trim();
                if (comnt.length()==0){
                    //Comment is empty
                    CustomDialog("","Please write your comment!");
                }else{
                    // Connectivity is checked only here. A request that still fails reaches the
                    // error listener, which only closes the progress dialog.
                    if(networkConnection.isConnectingToInternet()) {
                        postCommentsAPI("feedcomment",postId,userId,comnt);
                    }else{
                        CustomDialog("No Internet!","Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }
                }

            }
        });
    }

    //Custom Dialog box
    public void CustomDialog(String title,String msg) {
        // Shows a bottom sheet that cannot be dismissed by tapping outside. It is used for
        // validation messages, connectivity failures and server rejections.
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);

        // The single OK button is the only way to close the sheet, since setCancelable(false) is
        // set above.
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**************************************************************************************
     * Fetches the comments of a post and shows them in the recyclerview.                 *
     **************************************************************************************/
    private void syncCommentListener(final String action, final String post_id, final String userid) {
        // The URL is base_url followed by poster_url from string resources. The response body is
        // expected to be a bare JSON array of comment objects.
        StringRequest strReq=new StringRequest(Request.Method.POST,getResources().getString(R.string.base_url)+ getResources().getString(R.string.poster_url)
                ,new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {

                try {
                    Log.d("sync_commentlisting==",response);
                    // A body that is not a JSON array, or an item missing any of the nine keys,
                    // throws JSONException, which is only printed. The visible list then stays as
                    // it was, though the comments field may already hold a partly built list.
                    JSONArray jsonArray=new JSONArray(response);
                    if (jsonArray.length()>=1) {
                        noCommentText.setVisibility(View.GONE);
                        recyclerView.setVisibility(View.VISIBLE);
                        // A fresh list replaces the old one, so the response must contain the
                        // complete set of comments.
                        comments=new ArrayList<>();
                        for (int i=0;i<jsonArray.length();i++) {
                            JSONObject j=jsonArray.getJSONObject(i);
                            SFCommentsModel model = new SFCommentsModel();

                            model.setId(j.getString("id"));
                            model.setPost_id(j.getString("post_id"));
                            model.setFeedcomnt(j.getString("feedcomnt"));
                            model.setDate_added(j.getString("date_added"));
                            model.setLogin_user(j.getString("login_user"));
                            model.setDelete_status(j.getString("delete_status"));
                            model.setAdddate(j.getString("adddate"));
                            model.setAddtime(j.getString("addtime"));
                            model.setName(j.getString("name"));

                            comments.add(model);
                        }
                        // A new adapter is bound because the old adapter still holds the previous
                        // list object.
                        adapter=new SFCommentsAdapter(SFCommentsActivity.this,comments);
                        recyclerView.setAdapter(adapter);
                        recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount()-1);

                    }else{
                        noCommentText.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);
                    }


                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // The failure leaves the screen unchanged and nothing is shown to the
                        // user.
                        volleyError.getMessage();

                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                // Sent as form fields in the POST body.
                Map<String,String> params=new HashMap<>();
                params.put("action",action);
                params.put("post_id",post_id);
                params.put("user_id",userid);
                Log.d("params are :", "" + params);
                return params;}
        };
        // A 30-second timeout with zero retries, so a timed-out request is made only once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, // 30 seconds time out
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq,"sync_commentlisting");
    }

    /**************************************************************************************
     * Posts a comment on a post and refreshes the comment list from the response.        *
     **************************************************************************************/

    private void postCommentsAPI(final String action, final String post_id, final String userid, final String comnt) {
        // The progress dialog opens before queuing. Both the response listener and the error
        // listener close it, so every finished or failed request clears it.
        showProgress();
        StringRequest strReq=new StringRequest(Request.Method.POST,getResources().getString(R.string.base_url)+ getResources().getString(R.string.poster_url)
                ,new Response.Listener<String>() {
            @Override
            public void onResponse(final String response) {
                Log.d("sync_feedcomment==",response);
                hideProgress();
                try {
                    Log.d("sync_feedcomment==",response);
                    // The response is an object. Status "1" means accepted, and "data" then
                    // carries the post's full comment array. Any other status shows the server's
                    // "message".
                    JSONObject j=new JSONObject(response);
                   if (j.getString("status").equals("1")) {
                       // The box is cleared and commentPosted is set before "data" is read, so
                       // both happen even if parsing the array then throws.
                       commentBox.setText("");
                       commentPosted = true;
                       JSONArray jsonArray=j.getJSONArray("data");

                        // An empty data array leaves the current list and the view visibility as
                        // they were.
                        if (jsonArray.length()>0) {
                           noCommentText.setVisibility(View.GONE);
                           recyclerView.setVisibility(View.VISIBLE);
                           // Replaces the comment list rather than appending the new comment, so
                           // the server's array is taken as the complete set.
                           comments=new ArrayList<>();
                            for (int i=0;i<jsonArray.length();i++) {
                                JSONObject k=jsonArray.getJSONObject(i);
                                SFCommentsModel model = new SFCommentsModel();
                                model.setId(k.getString("id"));
                                model.setPost_id(k.getString("post_id"));
                                model.setFeedcomnt(k.getString("feedcomnt"));
                                model.setDate_added(k.getString("date_added"));
                                model.setLogin_user(k.getString("login_user"));
                                model.setDelete_status(k.getString("delete_status"));
                                model.setAdddate(k.getString("adddate"));
                                model.setAddtime(k.getString("addtime"));
                                model.setName(k.getString("name"));

                                comments.add(model);
                            }
                            adapter=new SFCommentsAdapter(SFCommentsActivity.this,comments);
                            recyclerView.setAdapter(adapter);
                            adapter.notifyDataSetChanged();
                            // Scrolls to index size-1. With 3 comments that is position 2, the
                            // last item.
                            recyclerView.getLayoutManager().scrollToPosition(adapter.getItemCount()-1);
                        }
                    }else {
                        // A missing "message" key throws JSONException, which is only printed, so
                        // no dialog appears.
                        String status_msg = j.getString("message");
                       CustomDialog("",status_msg);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        hideProgress();
                        // Only the progress dialog is closed. The typed comment stays in the box
                        // for another attempt.
                        volleyError.getMessage();

                    }
                }){
            @Override
            protected Map<String,String> getParams(){
                // Adds the trimmed comment text as feedcomnt to the three fields used for listing.
                Map<String,String> params=new HashMap<>();
                params.put("action",action);
                params.put("post_id",post_id);
                params.put("user_id",userid);
                params.put("feedcomnt",comnt);
                Log.d("params are :", "" + params);
                return params;}
        };
        // With zero retries, a timed-out post is not sent again.
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, // 30 seconds time out
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq,"sync_feedcomment");
    }

}
