/*
 * Shows a screen with two tabs: a list of posters fetched from a server, each with its first
 * image, a like toggle and a comment link, and a quiz whose questions are paged one at a time and
 * then submitted for a score. Every request posts to base_url plus poster_url and is told apart by
 * an action parameter. Each response handler rebuilds activity fields such as posters and
 * questions from JSON and hands them to an inner adapter. The quiz adapter shares the questions
 * list with the submit handler, which reads each stored choice from that list. A non-cancelable
 * progress dialog opens before each listing or submit request and is closed in its handlers.
 */
package com.zaldeza.accnew.SocialFeeds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.CustomProgressDialog;
import com.zaldeza.accnew.GlobalDrawerMenu;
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

/*
 * Social Feeds Activity/Screen
 */
public class SocialFeedsActivity extends GlobalDrawerMenu {

    TextView headingText;
    LinearLayout postersLinear, quizLinear;
    RecyclerView posterRecyclerView;
    RelativeLayout postersRelative, quizRelative;
    View posterView, quizView;
    private ViewPager viewPager;
    private ImageView leftNav;
    private ImageView rightNav;
    private int retryCount = 0;
    ProgressDialog progressDialog;
    NetworkConnection networkConnection;
    /**
     * userId is read once in onCreate and sent with every request. totalParticipate is set only
     * when the quiz listing returns questions to answer, and stays null until then, which
     * left_right_nav checks with TextUtils.isEmpty.
     */
    String userId,totalParticipate;
    /**
     * Rebuilt by each poster listing response. posterImages and comments are replaced for every
     * poster, so after parsing they refer to the last poster's lists, while each SFPosterModel
     * keeps the lists built for it.
     */
    ArrayList<SFPosterModel> posters;
    ArrayList<SFPosterImageArrayModel> posterImages;
    ArrayList<SFCommentsModel> comments;
    /**
     * Replaced after each poster is parsed; syncLikeListener calls notifyDataSetChanged on
     * whatever adapter this field holds when its reply arrives.
     */
    SFpostersAdapter postersAdapter;
    /**
     * questions is the same list object given to QuizPagerAdapter, so choices stored by the
     * adapter are the ones the submit handler reads.
     */
    ArrayList<QuizModel> quizzes;
    ArrayList<QstModel> questions;
    TextView totalParticipateText;
    RelativeLayout pagerFrame, resultLayout;
    Button submitButton,reviewButton;
    QuizPagerAdapter quizPagerAdapter;
    ProgressBar circularProgress;
    TextView percentText, correctAnswersText;
    /**
     * Set only when the quiz listing reports that the user already took part.
     */
    String rightAnswers, totalQuestions;
    /**
     * Entries are appended each time a question page is created, so a question may appear more
     * than once. Submit reads each question's own model instead.
     */
    ArrayList<String> insertIds = new ArrayList<>();
    ArrayList<String> questionIds = new ArrayList<>();
    ArrayList<String> answers = new ArrayList<>();
    /**
     * Question total from the listing's totalq, sent as totalques on submit; stays empty until a
     * quiz with questions to answer has been listed.
     */
    String totalQuestionCount = "";
    /**
     * Binds views, wires the two tab headers and starts the poster load. The quiz is not fetched
     * here; it loads each time the quiz tab is tapped. Without a connection only a dialog appears,
     * and its OK calls onBackPressed.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_socialfeeds);
        networkConnection = new NetworkConnection(SocialFeedsActivity.this);
        postersLinear = (LinearLayout) findViewById(R.id.linear_posters);
        quizLinear = (LinearLayout) findViewById(R.id.linear_quiz);
        postersRelative = (RelativeLayout) findViewById(R.id.relative_posters);
        quizRelative = (RelativeLayout) findViewById(R.id.relative_quiz);
        posterView = findViewById(R.id.viewPoster);
        quizView = findViewById(R.id.viewQuiz);
        posterRecyclerView = (RecyclerView) findViewById(R.id.recyclerViewPoster);
        headingText = (TextView) findViewById(R.id.tv_heading);
        totalParticipateText = (TextView) findViewById(R.id.tvTotalParticipate);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        leftNav = (ImageView) findViewById(R.id.left_nav);
        rightNav = (ImageView) findViewById(R.id.right_nav);
        pagerFrame = (RelativeLayout) findViewById(R.id.pagerFrame);
        submitButton = (Button) findViewById(R.id.btn_submit);
        resultLayout = (RelativeLayout) findViewById(R.id.relative_ResultMain);
        circularProgress = (ProgressBar) findViewById(R.id.circularProgressbar);
        percentText = (TextView) findViewById(R.id.tvPercent);
        correctAnswersText = (TextView) findViewById(R.id.tvCorectAns);
        reviewButton=(Button)findViewById(R.id.btnReview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(SocialFeedsActivity.this);
        posterRecyclerView.setLayoutManager(linearLayoutManager);

        // Poster tab: hides the quiz pager and result panel and shows the list already loaded,
        // without fetching again.
        postersRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                posterView.setVisibility(View.VISIBLE);
                quizView.setVisibility(View.GONE);
                headingText.setText("SOCIAL FEEDS");
                pagerFrame.setVisibility(View.GONE);
                resultLayout.setVisibility(View.GONE);
                posterRecyclerView.setVisibility(View.VISIBLE);
            }
        });

        // Quiz tab: hides the poster list and fetches the quiz on every tap, so the pager or the
        // result panel is rebuilt from a fresh response.
        quizRelative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                quizView.setVisibility(View.VISIBLE);
                posterView.setVisibility(View.GONE);
                headingText.setText("QUIZ");
                posterRecyclerView.setVisibility(View.GONE);
                quizFrame();
            }
        });
        // Read through ApiClient under the key user_id and sent as user_id in every request below.
        userId = ApiClient.getDataFromKey(SocialFeedsActivity.this, "user_id");
        if(networkConnection.isConnectingToInternet()){
            syncPosterListing();
        }else{
            NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    /**
     * Runs when the user comes back from another screen, such as the comments or review screens
     * started here. It always returns to the poster tab and reloads posters so the list reflects
     * the server's current counts. Unlike onCreate it does not check connectivity first.
     */
    @Override
    public void onRestart() {
        super.onRestart();
        headingText.setText("SOCIAL FEEDS");
        posterView.setVisibility(View.VISIBLE);
        quizView.setVisibility(View.GONE);
        pagerFrame.setVisibility(View.GONE);
        resultLayout.setVisibility(View.GONE);
        syncPosterListing();
    }

    /**
     * Posts action posterlist and replaces posters with the parsed reply. Each array element
     * becomes an SFPosterModel that holds its own comment and image lists, built from cmtArray and
     * posterdoc.
     */
    private void syncPosterListing() {
        showProgress();
        StringRequest sr = new StringRequest(Request.Method.POST, getResources().getString(R.string.base_url) + (getResources().getString(R.string.poster_url)), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // Closed first so the dialog goes away even if parsing below throws.
                    hideProgress();
                    Log.d("Posterresponse=========", response);
                    // A body that is not a JSON array throws here and is only logged, and the list
                    // keeps its previous adapter.
                    JSONArray jarrayResponse = new JSONArray(response);
                    posterImages = new ArrayList<>();
                    posters = new ArrayList<>();
                    // A missing key throws JSONException and ends the loop. Posters parsed before
                    // that point stay on screen because the adapter is set inside the loop. An
                    // empty array sets no adapter at all.
                    for (int posterIterator = 0; posterIterator < jarrayResponse.length(); posterIterator++) {

                        JSONObject posterObj = jarrayResponse.getJSONObject(posterIterator);
                        String postid = posterObj.getString("id");
                        String post_id = posterObj.getString("post_id");
                        String ptitle = posterObj.getString("ptitle");
                        String description = posterObj.getString("description");
                        String user_id = posterObj.getString("user_id");
                        String delete_status = posterObj.getString("delete_status");
                        String login_user = posterObj.getString("login_user");
                        String date_added = posterObj.getString("date_added");
                        String totalcomment = posterObj.getString("totalcomment");
                        String like = posterObj.getString("like");
                        String totallike = posterObj.getString("totallike");
                        JSONArray posterdocjsonarray = posterObj.getJSONArray("posterdoc");
                        JSONArray commentjsonarray = posterObj.getJSONArray("cmtArray");
                        // Fresh lists for each poster, so each model owns its comments and images
                        // rather than sharing one list.
                        comments = new ArrayList<>();
                        posterImages = new ArrayList<>();

                        // comments of poster
                        for (int j = 0; j < commentjsonarray.length(); j++) {
                            JSONObject posterCommentObj = commentjsonarray.getJSONObject(j);
                            SFCommentsModel sfCommentsModel = new SFCommentsModel();
                            sfCommentsModel.setId(posterCommentObj.getString("id"));
                            sfCommentsModel.setPost_id(posterCommentObj.getString("post_id"));
                            sfCommentsModel.setFeedcomnt(posterCommentObj.getString("feedcomnt"));
                            sfCommentsModel.setDate_added(posterCommentObj.getString("date_added"));
                            sfCommentsModel.setLogin_user(posterCommentObj.getString("login_user"));
                            sfCommentsModel.setDelete_status(posterCommentObj.getString("delete_status"));
                            sfCommentsModel.setAdddate(posterCommentObj.getString("adddate"));
                            sfCommentsModel.setAddtime(posterCommentObj.getString("addtime"));
                            sfCommentsModel.setName(posterCommentObj.getString("name"));
                            comments.add(sfCommentsModel);
                        }

                        // image unit array of each poster
                        for (int i = 0; i < posterdocjsonarray.length(); i++) {
                            JSONObject posterImageObj = posterdocjsonarray.getJSONObject(i);
                            String postdocid = posterImageObj.getString("id");
                            String postdocpostid = posterImageObj.getString("post_id");
                            String posterdocument = posterImageObj.getString("document");
                            String postdocuserid = posterImageObj.getString("user_id");
                            String postdocdeleteStatus = posterImageObj.getString("delete_status");
                            String postdocimgicon = posterImageObj.getString("imgicon");
                            String postdocfullpath = posterImageObj.getString("imagename");
                            SFPosterImageArrayModel sfPosterImageArrayModel = new SFPosterImageArrayModel(postdocid,
                                    postdocpostid, posterdocument, postdocuserid,
                                    postdocdeleteStatus, postdocimgicon, postdocfullpath);
                            posterImages.add(sfPosterImageArrayModel);
                        }

                        //posters modal array
                        SFPosterModel sfPosterModel = new SFPosterModel(postid, post_id, ptitle,
                                description, user_id, delete_status, login_user
                                , date_added, posterImages, totalcomment, like, totallike
                                , comments);
                        posters.add(sfPosterModel);
                        // A new adapter is set after every poster, so the last one holds all
                        // parsed posters; three posters create three adapters, and the list ends
                        // up showing all three.
                        postersAdapter = new SFpostersAdapter(SocialFeedsActivity.this, posters);
                        posterRecyclerView.setAdapter(postersAdapter);
                        posterRecyclerView.setVisibility(View.VISIBLE);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Only errors without a message are re-sent. retryCount is shared with
                // syncQuizListing and is never reset here, so both listings together get at most
                // three automatic re-sends. Errors with a message show a toast and close the dialog.
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncPosterListing();
                    } else {
                        Toast.makeText(SocialFeedsActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(SocialFeedsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        }) {
            // Volley calls getParams when it builds the body, so userId is read at send time.
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to server
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "posterlist");
                params.put("user_id", userId);
                Log.d("Posterparams are :", params + "");
                return params;
            }
        };
        // 30 second timeout with zero Volley retries, so the only re-sends are the manual ones in
        // the error listener. Each re-send calls showProgress, which keeps the dialog that is
        // already open.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(sr, "sync_PosterListing");

    }


    /**
     * Binds SFPosterModel rows and handles the like toggle. Like and comment taps record the
     * tapped row in selectedPosition, and the like reply later uses it to find the model to
     * update.
     */
    public class SFpostersAdapter extends RecyclerView.Adapter<SFpostersAdapter.ViewHolder> {
        List<SFPosterModel> posterList;
        private Context mContext;
        /**
         * One value shared by all rows, so a like reply updates whichever row was tapped most
         * recently before it arrived.
         */
        int selectedPosition;
        /**
         * Assigned in every ViewHolder constructor, so all rows share the instance loaded last.
         */
        Animation likeAnimation;

        public SFpostersAdapter(Context mContext, List<SFPosterModel> sfPosterList) {
            this.mContext = mContext;
            this.posterList = sfPosterList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.sf_posters_rowlayout, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Fills a row from its model. Only the first posterdoc entry is shown. A poster with no
         * images yields an empty path, Glide is not called, and the image view is left as it was.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final SFPosterModel sfPosterModel = posterList.get(position);
            String ptitle = sfPosterModel.getPtitle();
            String description = sfPosterModel.getDescription();
            SFPosterImageArrayModel sfPosterImageArrayModel = sfPosterModel.getPosterdocList().isEmpty() ? null : sfPosterModel.getPosterdocList().get(0);
            String posterdocfullpath = sfPosterImageArrayModel == null ? "" : sfPosterImageArrayModel.getPosterdocFullpath();
            holder.title.setText(ptitle);
            holder.description.setText(description);
            // The count shows only for a non-empty value other than "0"; "0" or empty hides the
            // whole like view.
            if (!TextUtils.isEmpty(sfPosterModel.getTotalLike()) && !sfPosterModel.getTotalLike().equals("0")) {
                holder.likeCount.setText(sfPosterModel.getTotalLike());
                holder.likeView.setVisibility(View.VISIBLE);
            } else {
                holder.likeView.setVisibility(View.GONE);
            }
            if (!TextUtils.isEmpty(sfPosterModel.getTotalComment()) && !sfPosterModel.getTotalComment().equals("0")) {
                holder.commentCount.setVisibility(View.VISIBLE);
                // The count must be an integer string for parseInt; "1" gives "1 Comment" and "5"
                // gives "5 Comments".
                if (Integer.parseInt(sfPosterModel.getTotalComment()) > 1) {
                    holder.commentCount.setText(sfPosterModel.getTotalComment() + " Comments");
                } else {
                    holder.commentCount.setText(sfPosterModel.getTotalComment() + " Comment");
                }
            } else {
                holder.commentCount.setVisibility(View.GONE);
            }
            System.out.println("model.getIslike()::::"+sfPosterModel.getIslike());
            // Any non-empty value other than "0" shows the filled icon, otherwise the outline.
            if(!TextUtils.isEmpty(sfPosterModel.getIslike()) && !sfPosterModel.getIslike().equals("0")){
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like));
            }else{
                holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like_line));
            }

            if (!TextUtils.isEmpty(posterdocfullpath)) {
                // DiskCacheStrategy.ALL keeps both the source and the resized image on disk. A
                // placeholder shows while loading and a fallback image on failure.
                Glide.with(
                        mContext).load(
                        posterdocfullpath).centerCrop().placeholder(R.mipmap.loading)
                        .error(R.mipmap.no_image_available).diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(holder.image);
            }

            // Opens the comments screen with the post id and the comment list already held in the
            // model; position is the one captured when this row was bound.
            holder.commentsLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SFPosterModel sfPosterModel1 = posterList.get(position);
                    selectedPosition = position;
                    Intent intent = new Intent(mContext, SFCommentsActivity.class);
                    intent.putExtra("post_id", sfPosterModel1.getPostid());
                    intent.putExtra("cmmntArray", sfPosterModel1.getSfCommentsModelArrayList());
                    startActivity(intent);
                }
            });

            // Chooses like or unlike from the model's stored state, not from the icon. The icon
            // and animation change at once, but the model changes only when the server replies.
            // Offline, no request is sent, and the next bind restores the icon from the model.
            holder.likeIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    SFPosterModel sfPosterModel1 = posterList.get(position);
                    selectedPosition = position;
                    // Empty or "0" means not liked, so this tap sends type "1"; any other value
                    // sends type "0".
                    if("0".equalsIgnoreCase(sfPosterModel1.getIslike()) || TextUtils.isEmpty(sfPosterModel1.getIslike())) {
                        holder.likeIcon.startAnimation(likeAnimation);
                        holder.likeIcon.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like));
                        if (networkConnection.isConnectingToInternet()) {
                            syncLikeListener("likefeeds", sfPosterModel1.getPostid(), userId,"1");
                        }
                    }else{
                        (holder.likeIcon).setImageDrawable(mContext.getResources().getDrawable(R.mipmap.like_line));
                        holder.likeIcon.startAnimation(likeAnimation);
                        if (networkConnection.isConnectingToInternet()) {
                            syncLikeListener("likefeeds", sfPosterModel1.getPostid(), userId,"0");
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return posterList.size();
        }


        public class ViewHolder extends RecyclerView.ViewHolder {

            ImageView image,likeIcon;
            TextView title, description, likeCount, commentCount;
            RelativeLayout commentsLayout, likeLayout, likeView;

            public ViewHolder(View view) {
                super(view);
                image = (ImageView) view.findViewById(R.id.ivImage);
                title = (TextView) view.findViewById(R.id.tvTitle);
                description = (TextView) view.findViewById(R.id.tvDesc);
                commentsLayout = (RelativeLayout) view.findViewById(R.id.rlComments);
                likeLayout = (RelativeLayout) view.findViewById(R.id.rlLike);
                likeIcon = (ImageView) view.findViewById(R.id.iv_like1);
                likeView = (RelativeLayout) view.findViewById(R.id.like_view);
                likeCount = (TextView) view.findViewById(R.id.txtCount);
                commentCount = (TextView) view.findViewById(R.id.tcCmntCount);
                likeAnimation = AnimationUtils.loadAnimation(mContext, R.anim.image_from_small_to_large);

            }
        }

        /**
         * Posts a like (type "1") or unlike (type "0") for one post. On reply it copies the
         * server's totallike into the row at selectedPosition and refreshes it. The error listener
         * is empty, so a failed request changes nothing and the icon stays as tapped until the
         * next bind.
         */
        private void syncLikeListener(final String action, final String postId, final String userId, final String type) {

            StringRequest sr = new StringRequest(Request.Method.POST, getResources().getString(R.string.base_url) + (getResources().getString(R.string.poster_url)), new com.android.volley.Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    try {
                        Log.d("sync_likefeeds=========", response);

                         JSONObject replyObj = new JSONObject(response);
                        // The model is marked liked only when the server returns status "1" for a
                        // like; every other case stores "0", including a failed like. For example,
                        // type "1" with status "0" marks the post unliked. totallike is read in
                        // both branches, so a reply without it throws and nothing is updated.
                        if ("1".equals(replyObj.getString("status"))&&type.equals("1")) {
                            String totallike = replyObj.getString("totallike");
                            SFPosterModel sfPosterModel1 = posterList.get(selectedPosition);
                            sfPosterModel1.setTotalLike(totallike);
                            sfPosterModel1.setIslike("1");
                            // Both refreshes run: a row change on this adapter and a full refresh
                            // on the activity's current adapter.
                            notifyItemChanged(selectedPosition);
                            postersAdapter.notifyDataSetChanged();
                        } else {
                            String totallike = replyObj.getString("totallike");
                            SFPosterModel sfPosterModel1 = posterList.get(selectedPosition);
                            sfPosterModel1.setTotalLike(totallike);
                            sfPosterModel1.setIslike("0");
                            notifyItemChanged(selectedPosition);
                            postersAdapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
            }, new com.android.volley.Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }) {
                @Override
                protected Map<String, String> getParams() {
                    // Posting parameters to server
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("action", action);
                    params.put("post_id", postId);
                    params.put("user_id", userId);
                    params.put("type", type);
                    Log.d("params are :", params + "");
                    return params;
                }
            };
            // Same single-try, 30 second policy as the listings; no progress dialog is shown for
            // likes.
            sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(sr, "sync_likefeeds");
        }

    }

    /**
     * A non-cancelable bottom sheet whose only button closes it; on this screen it reports a
     * rejected quiz submit.
     */
    @Override
    public void CustomDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(SocialFeedsActivity.this)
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
     * The dialog cannot be cancelled, so it stays until hideProgress runs. A dialog already showing
     * is kept, so no shown dialog is ever left without the reference hideProgress closes.
     */
    void showProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            return;
        progressDialog = CustomProgressDialog.custom(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does nothing when no dialog exists or it is already closed, so the handlers may call it more
     * than once.
     */
    void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }


    /**
     * Fetches the quiz again on every quiz tab tap when online; offline, the dialog's OK also
     * calls onBackPressed.
     */
    private void quizFrame() {
        if(networkConnection.isConnectingToInternet()){
            syncQuizListing();
        }else{
            NoInternetDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }


    /**
     * Swaps the pager for the result panel. resultsScore is already a whole percentage, so
     * rounding leaves it unchanged: 70 sets the bar's progress to 70 and shows "70%". The answers
     * text puts the total first, e.g. "10 to 7 Correct" with "Answers" on the next line.
     */
    private void setQuizResultView(int resultsScore, String rightAnswers, String totalQuestions) {
        resultLayout.setVisibility(View.VISIBLE);
        pagerFrame.setVisibility(View.GONE);
        float resultsPercent = resultsScore;
        try {
            int p1 = Math.round(resultsPercent);
            String AnswersText = totalQuestions + " to " + rightAnswers + " Correct" + "\n" + "Answers";
            circularProgress.setProgress(p1);
            percentText.setText(resultsScore + "%");
            correctAnswersText.setText(AnswersText);
        } catch (NumberFormatException nfe) {
            nfe.printStackTrace();
        }

        // Starts the review screen with no extras.
        reviewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SocialFeedsActivity.this, QuizAnserListActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Sets up the arrows, the submit button and a page listener once the pager has its adapter.
     * Visibility starts in the state for page 0 and is updated on every scroll. This runs after
     * each quiz load, and each call adds one more page listener; all of them set the same
     * visibilities.
     */
    private void left_right_nav() {
        if (!TextUtils.isEmpty(totalParticipate)) {
            totalParticipateText.setVisibility(View.VISIBLE);
            totalParticipateText.setText("Total Participate: "+totalParticipate+" User");
        }
        leftNav.setVisibility(View.GONE);
        submitButton.setVisibility(View.GONE);
        // With a single question, page 0 is also the last page, so submit shows at once and there
        // is no right arrow.
        if (questions.size() == 1) {
            submitButton.setVisibility(View.VISIBLE);
            rightNav.setVisibility(View.GONE);
        } else {
            rightNav.setVisibility(View.VISIBLE);
        }

        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps one page with animation; the scroll listener hides each arrow when the
                // pager is at that end.
                viewPager.setCurrentItem((viewPager.getCurrentItem() - 1), true);
            }
        });

        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1), true);
            }
        });


        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                if (position == 0) {
                    leftNav.setVisibility(View.GONE);
                } else {
                    leftNav.setVisibility(View.VISIBLE);
                }
                if (position == quizPagerAdapter.getCount() - 1) {
                    rightNav.setVisibility(View.GONE);
                    submitButton.setVisibility(View.VISIBLE);
                } else {
                    submitButton.setVisibility(View.GONE);
                    rightNav.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {
                System.out.println("---------- inside of onPageSelected -------------");
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every question is sent whether answered or not; nothing here requires a choice
                // on each page.
                JSONArray quizQstAnsArray = new JSONArray();
                try {
                    // Entry i is read from questions.get(i) itself, since the lists above may hold
                    // a question more than once. radioopt is "" for an unanswered question,
                    // otherwise "1" to "4".
                    for (int i = 0; i < questions.size(); i++) {
                        JSONObject quizAnsObj = new JSONObject();
                        quizAnsObj.put("id", questions.get(i).getQstId());
                        quizAnsObj.put("insert_id", questions.get(i).getInsert_id());
                        quizAnsObj.put("answer", questions.get(i).getAnswer());
                        quizAnsObj.put("radioopt", questions.get(i).getUserSelectedAns());
                        quizQstAnsArray.put(quizAnsObj);
                    }
                    System.out.println("quizQstAnsArray::" + quizQstAnsArray);
                    submitQuizListing(quizQstAnsArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Posts the answers as action quizsave. Status "1" leads to the success dialog, which carries
     * the result data; any other status shows a try-again message. Unlike the listings, errors
     * here are never re-sent.
     */
    private void submitQuizListing(final JSONArray quizQstAnsArray) {
        showProgress();
        StringRequest sr = new StringRequest(Request.Method.POST, getResources().getString(R.string.base_url) + (getResources().getString(R.string.poster_url)), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hideProgress();
                    Log.d("quiz_ans_submission==", response);

                    JSONObject replyObj = new JSONObject(response);
                    if ("1".equals(replyObj.getString("status"))) {
                        // The data array is passed on as text and parsed again when the user
                        // confirms the dialog.
                        String resultsData = String.valueOf(replyObj.getJSONArray("data"));
                        successCustomDialog("Thanks!", "Your opinion has been submitted successfully", resultsData);
                    } else {
                        CustomDialog("", "Unable to submit, please try again!");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The progress dialog is closed on both error paths.
                if (error.getMessage() == null) {
                    Toast.makeText(SocialFeedsActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                    hideProgress();
                } else {
                    Toast.makeText(SocialFeedsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to server
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "quizsave");
                // The whole array goes as its JSON text in one form field.
                params.put("qzques", quizQstAnsArray + "");
                params.put("user_id", userId);
                // Empty if the quiz listing never set it.
                params.put("totalques", totalQuestionCount);
                Log.e("params are ---- ", params.toString());
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(sr, "sync_quiz_ans_submission");
    }

    /**
     * Non-cancelable, so the only way out is OK, which closes it and calls onBackPressed.
     */
    private void NoInternetDialog(String title, String message) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(SocialFeedsActivity.this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                onBackPressed();
            }
        });
        builder.show();
    }

    /**
     * The result view is built only after OK is tapped. The first object in resultsData supplies
     * totalpercentage as an int and the two count strings. Any parse error is only logged, and the
     * pager stays on screen.
     */
    private void successCustomDialog(String title, String message, final String resultsData) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(SocialFeedsActivity.this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(message);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    JSONArray answersArray = new JSONArray(resultsData);
                    JSONObject resultObj = answersArray.getJSONObject(0);
                    // The org.json getInt also accepts a numeric string value.
                    int resultsPercentage = resultObj.getInt("totalpercentage");
                    String rightAnswers = resultObj.getString("totalrightans");
                    String totalQuestions = resultObj.getString("totalques");

                    setQuizResultView(resultsPercentage, rightAnswers, totalQuestions);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        builder.show();
    }


    /**
     * Posts action quizlisting and reads only the first element of the reply. If
     * alreadyparticipate is "1", the stored score is shown. Otherwise the questions are parsed,
     * each starting with no choice, and a new pager adapter is built. Errors without a message are
     * re-sent while the shared retryCount is below 3.
     */
    private void syncQuizListing() {
        showProgress();
        StringRequest sr = new StringRequest(Request.Method.POST, getResources().getString(R.string.base_url) + (getResources().getString(R.string.poster_url)), new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    hideProgress();
                    Log.d("quizlisting=========", response);
                    JSONArray jarrayResponse = new JSONArray(response);
                    // Recreated on each load and then given this reply's single quiz model; only
                    // the fields needed by the branch taken are set on it.
                    quizzes = new ArrayList<>();
                    JSONObject quizObj = jarrayResponse.getJSONObject(0);

                    // quiz resutls model object
                    QuizModel quizModel = new QuizModel();
                    quizModel.setAlreadyparticipate(quizObj.getString("alreadyparticipate"));
                    if("1".equals(quizObj.getString("alreadyparticipate")) ){  // alerady participated dont show questions
                        int resultsPercentage = quizObj.getInt("totalpercentage");
                        rightAnswers = quizObj.getString("totalrightans");
                        totalQuestions = quizObj.getString("totalques");
                        setQuizResultView(resultsPercentage, rightAnswers, totalQuestions);
                    } else { // show quesions for participate and not result
                        pagerFrame.setVisibility(View.VISIBLE);
                        totalParticipate = quizObj.getString("totalparticipate");
                        totalQuestionCount = quizObj.getString("totalq");
                        quizModel.setQuizId(quizObj.getString("quiz_id"));
                        quizModel.setTitle(quizObj.getString("title"));
                        quizModel.setStartdate(quizObj.getString("startdate"));
                        quizModel.setEnddate(quizObj.getString("enddate"));
                        quizModel.setLogin_user(quizObj.getString("login_user"));
                        quizModel.setDeleteStatus(quizObj.getString("deleteStatus"));
                        quizModel.setTotalq(quizObj.getString("totalq"));
                        JSONArray quizarray = quizObj.getJSONArray("quiz");

                        // quiz questions model
                        questions = new ArrayList<>();
                        for (int j = 0; j < quizarray.length(); j++) {
                            JSONObject qstObj = quizarray.getJSONObject(j);
                            QstModel qstModel = new QstModel();
                            qstModel.setQstId(qstObj.getString("id"));
                            qstModel.setInsert_id(qstObj.getString("insert_id"));
                            qstModel.setQuestion(qstObj.getString("question"));
                            qstModel.setOpt1(qstObj.getString("opt1"));
                            qstModel.setOpt2(qstObj.getString("opt2"));
                            qstModel.setOpt3(qstObj.getString("opt3"));
                            qstModel.setOpt4(qstObj.getString("opt4"));
                            qstModel.setAnswer(qstObj.getString("answer"));
                            // An empty string marks a question as unanswered. The pager restores
                            // ticks from this value, and submit sends it as radioopt.
                            qstModel.setUserSelectedAns("");
                            questions.add(qstModel);
                        }

                        quizzes.add(quizModel);
                        // setup the view pager based upon conditions
                        if (questions.size() > 0) {
                            quizPagerAdapter = new QuizPagerAdapter(SocialFeedsActivity.this, questions);
                            viewPager.setAdapter(quizPagerAdapter);
                            left_right_nav();
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }, new com.android.volley.Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncQuizListing();
                    } else {
                        Toast.makeText(SocialFeedsActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();
                    }
                } else {
                    Toast.makeText(SocialFeedsActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to server
                Map<String, String> params = new HashMap<String, String>();
                params.put("action", "quizlisting");
                params.put("user_id", userId);
                return params;
            }
        };
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(sr, "sync_quizlisting");
    }


    /**
     * Builds one page per QstModel with four tappable options. A tap stores "1" to "4" on that
     * question's model through resetModel, and the submit handler sees it because the list is the
     * activity's questions. Pages are inflated again whenever the pager asks for them, with ticks
     * restored from the model.
     */
    public class QuizPagerAdapter extends PagerAdapter {
        private Context mContext;
        private ArrayList<QstModel> qstModelArrayList;
        private LayoutInflater layoutInflater;

        public QuizPagerAdapter(Context context, ArrayList<QstModel> qstModelArrayList) {
            mContext = context;
            this.qstModelArrayList = qstModelArrayList;
        }

        @Override
        public int getCount() {
            return qstModelArrayList.size();
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {

            // Inflated without a parent; the page is added to the pager further down.
            layoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final View view = layoutInflater.inflate(R.layout.quiz_adapter_items, null);
            final QstModel qstModel = qstModelArrayList.get(position);
            TextView question = (TextView) view.findViewById(R.id.question);
            CheckedTextView qst1 = (CheckedTextView) view.findViewById(R.id.chk_qst1);  // opt1
            CheckedTextView qst2 = (CheckedTextView) view.findViewById(R.id.chk_qst2);  // opt 2
            CheckedTextView qst3 = (CheckedTextView) view.findViewById(R.id.chk_qst3);
            CheckedTextView qst4 = (CheckedTextView) view.findViewById(R.id.chk_qst4);
            question.setText(qstModel.question);
            qst1.setText(qstModel.opt1);
            qst1.setTag(qstModel.qstId);
            qst2.setText(qstModel.opt2);
            qst2.setTag(qstModel.qstId);
            qst3.setText(qstModel.opt3);
            qst3.setTag(qstModel.qstId);
            qst4.setText(qstModel.opt4);
            qst4.setTag(qstModel.qstId);


            insertIds.add(qstModel.getInsert_id());
            questionIds.add(qstModel.getQstId());
            answers.add(qstModel.getAnswer());
            // Each option listener ticks its own option, clears the other three and stores its
            // number; the four listeners differ only in which option they mark.
            qst1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qst1.setCheckMarkDrawable(R.mipmap.tickmark);
                    qst2.setCheckMarkDrawable(null);
                    qst3.setCheckMarkDrawable(null);
                    qst4.setCheckMarkDrawable(null);

                    qst1.setChecked(true);
                    qst2.setChecked(false);
                    qst3.setChecked(false);
                    qst4.setChecked(false);
                    resetModel(position, "1", qst1);
                }
            });

            qst2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qst2.setCheckMarkDrawable(R.mipmap.tickmark);
                    qst1.setCheckMarkDrawable(null);
                    qst3.setCheckMarkDrawable(null);
                    qst4.setCheckMarkDrawable(null);

                    qst1.setChecked(false);
                    qst2.setChecked(true);
                    qst3.setChecked(false);
                    qst4.setChecked(false);
                    resetModel(position, "2", qst2);
                }
            });

            qst3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qst3.setCheckMarkDrawable(R.mipmap.tickmark);
                    qst1.setCheckMarkDrawable(null);
                    qst2.setCheckMarkDrawable(null);
                    qst4.setCheckMarkDrawable(null);

                    qst1.setChecked(false);
                    qst2.setChecked(false);
                    qst3.setChecked(true);
                    qst4.setChecked(false);
                    resetModel(position, "3", qst3);

                }
            });

            qst4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    qst4.setCheckMarkDrawable(R.mipmap.tickmark);
                    qst1.setCheckMarkDrawable(null);
                    qst2.setCheckMarkDrawable(null);
                    qst3.setCheckMarkDrawable(null);

                    qst1.setChecked(false);
                    qst2.setChecked(false);
                    qst3.setChecked(false);
                    qst4.setChecked(true);
                    resetModel(position, "4", qst4);

                }
            });

            // Restores the tick on a page that is rebuilt after the pager dropped it, so going
            // back from page 3 to page 0 shows the answer chosen earlier. Only the check mark
            // drawable is set here, not the checked state.
            if ("1".equals(qstModel.getUserSelectedAns())) {
                qst1.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("2".equals(qstModel.getUserSelectedAns())) {
                qst2.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("3".equals(qstModel.getUserSelectedAns())) {
                qst3.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("4".equals(qstModel.getUserSelectedAns())) {
                qst4.setCheckMarkDrawable(R.mipmap.tickmark);
            }

            ((ViewPager) container).addView(view, 0);
            // The view itself is the key object, matched by identity in isViewFromObject.
            return view;
        }

        /**
         * Stores the choice on the question model at adapterPos. notifyDataSetChanged goes to the
         * activity's current pager adapter; with PagerAdapter's default getItemPosition, existing
         * pages are kept rather than rebuilt. Any stored value from "1" to "4" puts the tick on
         * the view passed in.
         */
        private void resetModel(int adapterPos, String answerPos, CheckedTextView checkedTextView) {
            System.out.println("adapterPos:" + adapterPos +" answerPos:" +answerPos);
            QstModel qstModel = qstModelArrayList.get(adapterPos);
            qstModel.setUserSelectedAns(answerPos);
            qstModelArrayList.set(adapterPos, qstModel);
            quizPagerAdapter.notifyDataSetChanged();

            if ("1".equals(qstModel.getUserSelectedAns())) {
                checkedTextView.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("2".equals(qstModel.getUserSelectedAns())) {
                checkedTextView.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("3".equals(qstModel.getUserSelectedAns())) {
                checkedTextView.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("4".equals(qstModel.getUserSelectedAns())) {
                checkedTextView.setCheckMarkDrawable(R.mipmap.tickmark);
            }

        }

        /**
         * Removes a page once the pager drops it from its offscreen range; instantiateItem
         * rebuilds it from the model when it is needed again.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
