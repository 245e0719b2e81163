/*
 * Loads a user's answered quiz from the server and shows it one question per page, with the
 * current page's correct answer printed under the pager. onCreate wires the views, then quizFrame
 * checks connectivity and calls syncQuizListing, which POSTs action "quizanslisting" with the
 * stored user id through the shared Volley queue. The response handler parses the first quiz of
 * the returned array into a QuizModel and the qstModels list, builds QuizPagerAdapter over that
 * list and only then calls left_right_nav, because the arrows and page listener read both
 * qstModels and pagerAdapter. Errors without a message are re-sent at most three times.
 */
package com.zaldeza.accnew.SocialFeeds;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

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

public class QuizAnserListActivity extends AppCompatActivity {

    NetworkConnection networkConnection;

    /**
     * Counts re-sends after errors whose message is null; it is never reset, so the activity makes
     * at most three extra attempts over its whole life.
     */
    private int retryCount = 0;
    private ImageView back;
    private ImageView leftNav;
    private ImageView rightNav;
    /**
     * Replaced on every showProgress call, so hideProgress can only dismiss the most recently
     * created dialog.
     */
    ProgressDialog progressDialog;

    /**
     * Rebuilt on each successful response and receives exactly one QuizModel, for element 0 of the
     * reply.
     */
    ArrayList<QuizModel> quizModels;
    /**
     * Shared by the pager adapter and the page listener; list index equals page position, which is
     * how onPageSelected finds the answer to show.
     */
    ArrayList<QstModel> qstModels;

    String userId;

    private ViewPager viewPager;
    QuizPagerAdapter pagerAdapter;

    TextView heading;
    TextView totalParticipate;
    RelativeLayout pagerFrame;
    TextView userAnswer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quiz_answer_list_activity);

        initToolbar();

        networkConnection = new NetworkConnection(this);
        heading = (TextView) findViewById(R.id.tv_heading);
        heading.setText("QUIZ REVIEW");

        totalParticipate = (TextView) findViewById(R.id.tvTotalParticipate);
        // The review screen uses a fixed heading and hides the participant count.
        totalParticipate.setVisibility(View.GONE);

        viewPager = (ViewPager) findViewById(R.id.viewpager);

        leftNav = (ImageView) findViewById(R.id.left_nav);
        rightNav = (ImageView) findViewById(R.id.right_nav);
        pagerFrame = (RelativeLayout) findViewById(R.id.pagerFrame);
        userAnswer = (TextView) findViewById(R.id.tv_user_answer);

        // Read from stored app data and sent as the user_id request parameter.
        userId = ApiClient.getDataFromKey(this, "user_id");
        quizFrame();
    }


    /**
     * Method to set tool bar
     */
    private void initToolbar() {

        setTitle("");
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The toolbar's own title is hidden so that only the layout's heading text appears.
        getSupportActionBar().setDisplayShowTitleEnabled(false);

        back = (ImageView) toolbar.findViewById(R.id.ivBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    void showProgress() {
        // Not cancelable, so the user cannot dismiss it while the request is in flight;
        // hideProgress is the only way it closes.
        progressDialog = CustomProgressDialog.custom(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void hideProgress() {
        // The null and isShowing checks let this run before any dialog exists or after it has
        // already closed, which the retry path relies on.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }

    private void quizFrame() {

        // When offline no request is sent; the dialog is the only feedback and the pager stays
        // empty until the activity is reopened.
        if (networkConnection.isConnectingToInternet()) {
            syncQuizListing();
        } else {
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
    }

    /**
     * Called only after at least one question was parsed, so qstModels.get(0) below has an
     * element; it sets the arrows for page 0, where there is no previous page.
     */
    private void left_right_nav() {
        leftNav.setVisibility(View.GONE);
        if (qstModels.size() == 0) {
            rightNav.setVisibility(View.GONE);
        } else {
            rightNav.setVisibility(View.VISIBLE);
        }

        leftNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ViewPager clamps the index, so pressing left on page 0 or right on the last page
                // leaves the page unchanged.
                viewPager.setCurrentItem(viewPager.getCurrentItem() - 1, true);
            }
        });

        rightNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
            }
        });

        // show the correct answer for the first question
        QstModel qstModel = qstModels.get(0);

        // Maps the stored answer number to its option text, e.g. answer "3" with opt3 "Paris"
        // renders "Correct answer is : Paris" with the option in bold; an unknown value leaves the
        // text empty.
        String answerText = "";
        userAnswer.setText(Html.fromHtml(""));
        if ("1".equals(qstModel.answer)) {
            answerText = "Correct answer is : <b>" + qstModel.opt1 + "</b> ";
        } else if ("2".equals(qstModel.answer)) {
            answerText = "Correct answer is : <b>" + qstModel.opt2 + "</b> ";
        } else if ("3".equals(qstModel.answer)) {
            answerText = "Correct answer is : <b>" + qstModel.opt3 + "</b> ";
        } else if ("4".equals(qstModel.answer)) {
            answerText = "Correct answer is : <b>" + qstModel.opt4 + "</b> ";
        }
        userAnswer.setText(Html.fromHtml(answerText));

        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
                // position is the leftmost page in view, so the arrows update during a drag: with
                // 5 questions, position 0 hides left and position 4 hides right.
                if (position == 0) {
                    leftNav.setVisibility(View.GONE);
                } else {
                    leftNav.setVisibility(View.VISIBLE);
                }

                if (position == pagerAdapter.getCount() - 1) {
                    rightNav.setVisibility(View.GONE);
                } else {
                    rightNav.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageSelected(int position) {

                System.out.println("---------- inside of onPageSelected -------------");

                // Repeats the first-page answer mapping for whichever page became current, keeping
                // the text under the pager in step with the visible question.
                QstModel qstModel = qstModels.get(position);

                String answerText = "";
                userAnswer.setText(Html.fromHtml(""));
                if ("1".equals(qstModel.answer)) {
                    answerText = "Correct answer is : <b>" + qstModel.opt1 + "</b> ";
                } else if ("2".equals(qstModel.answer)) {
                    answerText = "Correct answer is : <b>" + qstModel.opt2 + "</b> ";
                } else if ("3".equals(qstModel.answer)) {
                    answerText = "Correct answer is : <b>" + qstModel.opt3 + "</b> ";
                } else if ("4".equals(qstModel.answer)) {
                    answerText = "Correct answer is : <b>" + qstModel.opt4 + "</b> ";
                }
                userAnswer.setText(Html.fromHtml(answerText));
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

        });
    }

    private void syncQuizListing() {
        showProgress();
        // Posts form parameters to the URL built from the base_url and poster_url string
        // resources.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, getResources().getString(R.string.base_url) + getResources().getString(R.string.poster_url), new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    // The dialog is closed before parsing, so it goes away even when parsing
                    // throws.
                    hideProgress();
                    Log.d("quizlisting=========", response);
                    // The reply must be a JSON array and only element 0 is read; an empty array or
                    // any missing key throws JSONException, which is only printed, leaving the
                    // pager without an adapter.
                    JSONArray jsonArray = new JSONArray(response);

                    quizModels = new ArrayList<>();
                    QuizModel quizModel;

                    JSONObject quizJson = jsonArray.getJSONObject(0);
                    quizModel = new QuizModel();
                    // The frame becomes visible before the questions are parsed, so it stays
                    // visible even if a later key is missing.
                    pagerFrame.setVisibility(View.VISIBLE);
                    quizModel.setQuizId(quizJson.getString("quiz_id"));
                    quizModel.setTitle(quizJson.getString("title"));

                    quizModel.setStartdate(quizJson.getString("startdate"));
                    quizModel.setEnddate(quizJson.getString("enddate"));
                    JSONArray quiz = quizJson.getJSONArray("quiz");
                    qstModels = new ArrayList<>();
                    QstModel qstModel;
                    // Each entry of the "quiz" array becomes one QstModel, keeping answer and
                    // userans as the raw strings the screen compares with "1" to "4".
                    for (int j = 0; j < quiz.length(); j++) {
                        JSONObject quizObj = quiz.getJSONObject(j);
                        qstModel = new QstModel();
                        qstModel.setQstId(quizObj.getString("id"));
                        qstModel.setInsert_id(quizObj.getString("insert_id"));
                        qstModel.setQuestion(quizObj.getString("question"));
                        qstModel.setOpt1(quizObj.getString("opt1"));
                        qstModel.setOpt2(quizObj.getString("opt2"));
                        qstModel.setOpt3(quizObj.getString("opt3"));
                        qstModel.setOpt4(quizObj.getString("opt4"));
                        qstModel.setAnswer(quizObj.getString("answer"));
                        qstModel.setUserSelectedAns(quizObj.getString("userans"));
                        qstModels.add(qstModel);
                    }
                    quizModels.add(quizModel);

                    // With zero questions no adapter or arrows are set up, which keeps
                    // left_right_nav from reading an empty list.
                    if (qstModels.size() > 0) {
                        pagerAdapter = new QuizPagerAdapter(QuizAnserListActivity.this, qstModels);
                        viewPager.setAdapter(pagerAdapter);
                        left_right_nav();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A null message triggers a re-send: retryCount goes 0 to 1, 1 to 2, 2 to 3, and
                // the fourth such failure shows the network toast instead.
                if (error.getMessage() == null) {
                    if (retryCount < 3) {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        // The current dialog is closed before the recursive call because
                        // syncQuizListing opens a new one and overwrites the field.
                        hideProgress();
                        syncQuizListing();
                    } else {
                        Toast.makeText(QuizAnserListActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                        hideProgress();

                    }
                } else {
                    // Errors that carry a message are shown as-is and are not retried.
                    Toast.makeText(QuizAnserListActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                    hideProgress();
                }
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as the POST body; the server selects its reply by the action value.
                Map<String, String> params = new HashMap<String, String>();
                //pass parameter Tag and its corresponding value
                params.put("action", "quizanslisting");
                params.put("user_id", userId);
                return params;
            }
        };
        // 30-second timeout and zero Volley retries, so retrying happens only through the
        // retryCount path in the error listener.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        //adding string request to a request queue
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_quizlisting");
    }


    /**
     * Builds one page per question showing the question, its four options and a tick on the option
     * the user chose; the correct answer is not marked here but printed under the pager.
     */
    public class QuizPagerAdapter extends PagerAdapter {

        private ArrayList<QstModel> qstModelArrayList;
        private Context mContext;
        private LinearLayout linearLayout;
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
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            layoutInflater = (LayoutInflater) mContext
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated without a parent; the view is attached by addView below, which makes it the
            // returned key.
            View view = layoutInflater.inflate(R.layout.quiz_adapter_items, null);
            final QstModel qstModel = qstModelArrayList.get(position);
            TextView question = (TextView) view.findViewById(R.id.question);
            CheckedTextView checkBoxQst1 = (CheckedTextView) view.findViewById(R.id.chk_qst1);
            CheckedTextView checkBoxQst2 = (CheckedTextView) view.findViewById(R.id.chk_qst2);
            CheckedTextView checkBoxQst3 = (CheckedTextView) view.findViewById(R.id.chk_qst3);
            CheckedTextView checkBoxQst4 = (CheckedTextView) view.findViewById(R.id.chk_qst4);

            question.setText(qstModel.question);
            checkBoxQst1.setText(qstModel.opt1);
            checkBoxQst2.setText(qstModel.opt2);
            checkBoxQst3.setText(qstModel.opt3);
            checkBoxQst4.setText(qstModel.opt4);
            System.out.println("qstModel.answer ::::::: "+qstModel.answer);

            // The user's option number picks which option gets the tick drawable; any value
            // outside "1" to "4" ticks nothing.
            if ("1".equals(qstModel.userSelectedAns)) {
                checkBoxQst1.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("2".equals(qstModel.userSelectedAns)) {
                checkBoxQst2.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("3".equals(qstModel.userSelectedAns)) {
                checkBoxQst3.setCheckMarkDrawable(R.mipmap.tickmark);
            } else if ("4".equals(qstModel.userSelectedAns)) {
                checkBoxQst4.setCheckMarkDrawable(R.mipmap.tickmark);
            }

            ((ViewPager) container).addView(view, 0);
            return view;
        }

        /**
         * Removes the same view that instantiateItem added and returned as the key.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }


    }

    /**
     * Dialogue with OK  button
     */
    public void CustomDialog(String title, String msg) {

        // Bottom-sheet dialog that cannot be cancelled by tapping outside or by back; the OK
        // button is the only way to close it.
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
        // The OK button only dismisses the dialog; no retry or other action follows.
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }


}
