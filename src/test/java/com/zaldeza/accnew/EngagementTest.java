/*
 * Drives the employee engagement screens through their UI against the test server reached through
 * `server`, and checks that server's rules directly. UI tests sign in, open each Intent a tap
 * starts as a new activity, and wait until lists and dialogs show the expected rows before
 * asserting. `reload` replays the leave-and-return lifecycle, so values are checked after the
 * screen comes back. Server tests post form strings and read JSON back, and some first reshape the
 * `server.store` tables. Helpers at the end find bound rows, pager pages, texts and drawables.
 */
package com.zaldeza.accnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.zaldeza.accnew.SocialFeeds.QuizAnserListActivity;
import com.zaldeza.accnew.SocialFeeds.SocialFeedsActivity;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** News, medical emergency, employee engagement (posters, comments, quiz), reward points. */
// A tall screen, so both poster rows and all six reward rows are laid out at once.
@Config(qualifiers = "h1600dp")
public class EngagementTest extends AppTestBase {

    /**
     * The news tile's Intent is opened as its own activity. The test waits for the first headline
     * before checking the other two, because the list fills asynchronously.
     */
    @Test
    public void newsListShowsTheItems() {
        Activity home = signIn("worker", "worker123");
        home.findViewById(R.id.btnNewsAndAnnouncements).performClick();
        Activity news = open(waitForStart(home));
        View list = news.findViewById(R.id.recyclerView);
        idleUntil(() -> textOf(list).contains("Fire drill on Friday"));
        assertTrue(textOf(list).contains("Safety Week starts Monday"));
        assertTrue(textOf(list).contains("Helmets, gloves and goggles"));
    }

    /**
     * Medical emergency opens inside the home activity rather than as a new one. Its list is
     * looked up in `home` and may be null until added, so the wait checks for null before looking
     * for the last record.
     */
    @Test
    public void medicalEmergencyListDialogsAndBack() {
        Activity home = signIn("worker", "worker123");
        home.findViewById(R.id.rlMedicalEmergency).performClick();
        idleUntil(() -> home.findViewById(R.id.recyclerViewMedical) != null
                && textOf(home.findViewById(R.id.recyclerViewMedical)).contains("ACC-Med-003"));
        RecyclerView list = home.findViewById(R.id.recyclerViewMedical);
        assertTrue(textOf(list).contains("18.02.2019"));

        // Position 1 is the second record, so its details dialog must name ACC-Med-002. The row
        // view is kept so both of its tap targets can be used after the first dialog closes.
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        row.findViewById(R.id.llMedicalEmergency).performClick();
        Dialog details = dialogWith("Medical Emergency:ACC-Med-002");
        clickButton(details, "Close");
        assertFalse(details.isShowing());

        row.findViewById(R.id.iv_edit).performClick();
        // The edit icon must open a dialog of its own. Comparing it with the details dialog rules
        // out the closed one still being the latest.
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit != details && edit.isShowing());
        clickButton(edit, "Close");
        assertFalse(edit.isShowing());

        // Back must leave the medical view and restore the home tiles. This shows as the
        // engagement tile being found and the medical list gone.
        home.onBackPressed();
        settle();
        assertNotNull(home.findViewById(R.id.rlEmployeeEngagement));
        assertNull(home.findViewById(R.id.recyclerViewMedical));
    }

    /**
     * A like must survive the screen coming back. After `reload` the count stays 1 with the filled
     * icon on row 0, while row 1, never liked, keeps the outline icon. A second tap removes the
     * like, and another reload confirms it stays removed.
     */
    @Test
    public void postersShowImagesAndLikesStay() {
        ActivityController<SocialFeedsActivity> feeds = feeds(signIn("worker", "worker123"));
        RecyclerView list = feeds.get().findViewById(R.id.recyclerViewPoster);
        idleUntil(() -> textOf(list).contains("Keep walkways clear"));
        // Both rows must show Glide-loaded bitmaps, not placeholders, before the like is tapped.
        idleUntil(() -> imageLoaded(rowAt(list, 0)) && imageLoaded(rowAt(list, 1)));

        rowAt(list, 0).findViewById(R.id.iv_like1).performClick();
        idleUntil(() -> rowAt(list, 0).findViewById(R.id.like_view).isShown());
        assertEquals("1", text(rowAt(list, 0), R.id.txtCount));
        assertEquals(R.mipmap.like, iconRes(rowAt(list, 0)));

        reload(feeds);
        // After reload the adapter may be replaced and rows rebound. The wait therefore checks for
        // two items, a bound row 0 and its like badge shown again.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2 && rowAt(list, 0) != null
                && rowAt(list, 0).findViewById(R.id.like_view).isShown());
        assertEquals("1", text(rowAt(list, 0), R.id.txtCount));
        assertEquals(R.mipmap.like, iconRes(rowAt(list, 0)));
        assertEquals(R.mipmap.like_line, iconRes(rowAt(list, 1)));

        rowAt(list, 0).findViewById(R.id.iv_like1).performClick();
        idleUntil(() -> !rowAt(list, 0).findViewById(R.id.like_view).isShown());
        reload(feeds);
        settle();
        assertFalse(rowAt(list, 0).findViewById(R.id.like_view).isShown());
        assertEquals(R.mipmap.like_line, iconRes(rowAt(list, 0)));
    }

    /**
     * A poster with no comments shows the empty note, and an empty post is refused with a dialog.
     * A posted comment appears with its author and clears the box. After returning, it shows as "1
     * Comment" on the poster.
     */
    @Test
    public void commentsAreReadAndPosted() {
        ActivityController<SocialFeedsActivity> feeds = feeds(signIn("worker", "worker123"));
        RecyclerView list = feeds.get().findViewById(R.id.recyclerViewPoster);
        idleUntil(() -> rowAt(list, 1) != null);
        rowAt(list, 1).findViewById(R.id.rlComments).performClick();
        Activity comments = open(waitForStart(feeds.get()));
        assertTrue(comments.findViewById(R.id.txtNoCmnt).isShown());

        comments.findViewById(R.id.btnPost).performClick();
        // Posting with an empty box must stop at this dialog. Dismissing it leaves the screen
        // ready for the real text.
        clickButton(dialogWith("Please write your comment!"), "OK");

        ((EditText) comments.findViewById(R.id.etCmntbox)).setText("Cleared the stairs today");
        comments.findViewById(R.id.btnPost).performClick();
        View cmts = comments.findViewById(R.id.recyclerView);
        idleUntil(() -> textOf(cmts).contains("Cleared the stairs today"));
        assertTrue(textOf(cmts).contains("Lena Dsouza"));
        assertEquals("", ((EditText) comments.findViewById(R.id.etCmntbox)).getText().toString());

        // Back must finish the comments activity. The feed is then reloaded so the count is read
        // fresh rather than from the rows bound before.
        comments.findViewById(R.id.ivBack).performClick();
        assertTrue(comments.isFinishing());
        reload(feeds);
        idleUntil(() -> rowAt(list, 1) != null && rowAt(list, 1).findViewById(R.id.tcCmntCount).isShown());
        assertEquals("1 Comment", text(rowAt(list, 1), R.id.tcCmntCount));

        // Opening the comments again checks that the new comment is listed by the new activity,
        // not only by the one that was closed.
        rowAt(list, 1).findViewById(R.id.rlComments).performClick();
        Activity again = open(waitForStart(feeds.get()));
        idleUntil(() -> textOf(again.findViewById(R.id.recyclerView)).contains("Cleared the stairs today"));
    }

    /**
     * The first poster's `posterdoc` is emptied in a copy of the real feed, and the server then
     * answers the listing with that copy. Once the second poster's image is in place and work has
     * settled, the first row must hold no Glide bitmap. This covers a reused row keeping another
     * poster's image.
     */
    @Test
    public void posterWithoutImageShowsNoOtherPostersImage() throws Exception {
        Activity home = signIn("worker", "worker123");
        // The feed is fetched as user 3 sees it, so the override keeps every other field as the
        // server sends it.
        JSONArray feed = new JSONArray(postForText("action=posterlist&user_id=3"));
        feed.getJSONObject(0).put("posterdoc", new JSONArray());
        server.on("posterlist", req -> feed);
        RecyclerView list = feeds(home).get().findViewById(R.id.recyclerViewPoster);
        idleUntil(() -> imageLoaded(rowAt(list, 1)));
        settle();
        assertFalse(imageLoaded(rowAt(list, 0)));
    }

    /**
     * A throwing handler makes the poster listing fail. The app must show the network toast and
     * hide its progress, and the quiz must still load despite the failed listing.
     */
    @Test
    public void failedPosterListingLeavesNoProgressAndTheQuizOpens() {
        Activity home = signIn("worker", "worker123");
        server.on("posterlist", req -> {
            throw new IllegalStateException("down");
        });
        SocialFeedsActivity a = feeds(home).get();
        idleUntil(() -> "Check your network connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
        a.findViewById(R.id.relative_quiz).performClick();
        ViewPager pager = a.findViewById(R.id.viewpager);
        idleUntil(() -> page(pager, "fire extinguisher") != null);
        assertTrue(a.findViewById(R.id.right_nav).isShown());
    }

    /**
     * Stopping the server makes both the submit and a fresh quiz load fail with a ConnectException
     * text in the toast. After each failure, the progress must be gone.
     */
    @Test
    public void failedQuizRequestsLeaveNoProgress() throws Exception {
        JSONArray questions = server.store.table("quiz").get(0).getJSONArray("quiz");
        // Removing index 1 until one entry is left keeps only the first question, the fire
        // extinguisher one the wait below finds. Its single page then already shows the submit
        // button.
        while (questions.length() > 1) {
            questions.remove(1);
        }
        SocialFeedsActivity a = feeds(signIn("worker", "worker123")).get();
        idleUntil(() -> textOf(a.findViewById(R.id.recyclerViewPoster)).contains("Wear your helmet"));
        a.findViewById(R.id.relative_quiz).performClick();
        ViewPager pager = a.findViewById(R.id.viewpager);
        idleUntil(() -> page(pager, "fire extinguisher") != null && a.findViewById(R.id.btn_submit).isShown());
        page(pager, "fire extinguisher").findViewById(R.id.chk_qst3).performClick();
        server.stop();
        a.findViewById(R.id.btn_submit).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertFalse(progressShowing());
        // The recorded toast is cleared so the second wait needs a new failure toast, not the one
        // left from the submit.
        ShadowToast.reset();
        a.findViewById(R.id.relative_quiz).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertFalse(progressShowing());
    }

    /**
     * Switching to posters and back must keep the pager, and choices must stay checked when paging
     * back. The three submitted answers have two right, so 2 of 3 is shown as 67%.
     */
    @Test
    public void quizIsAnsweredGradedAndReviewed() throws Exception {
        ActivityController<SocialFeedsActivity> feeds = feeds(signIn("worker", "worker123"));
        SocialFeedsActivity a = feeds.get();
        idleUntil(() -> textOf(a.findViewById(R.id.recyclerViewPoster)).contains("Wear your helmet"));
        a.findViewById(R.id.relative_quiz).performClick();
        ViewPager pager = a.findViewById(R.id.viewpager);
        idleUntil(() -> page(pager, "fire extinguisher") != null);
        // Leaving for posters and returning must bring the pager back with its question, not an
        // empty frame.
        a.findViewById(R.id.relative_posters).performClick();
        a.findViewById(R.id.relative_quiz).performClick();
        idleUntil(() -> a.findViewById(R.id.pagerFrame).isShown() && page(pager, "fire extinguisher") != null);
        assertTrue(a.findViewById(R.id.pagerFrame).isShown());
        assertEquals("Total Participate: 0 User", text(a.getWindow().getDecorView(), R.id.tvTotalParticipate));

        page(pager, "fire extinguisher").findViewById(R.id.chk_qst3).performClick();
        a.findViewById(R.id.right_nav).performClick();
        idleUntil(() -> pager.getCurrentItem() == 1 && page(pager, "lockout tag") != null);
        page(pager, "lockout tag").findViewById(R.id.chk_qst2).performClick();
        a.findViewById(R.id.right_nav).performClick();
        idleUntil(() -> pager.getCurrentItem() == 2 && page(pager, "evacuation") != null);
        page(pager, "evacuation").findViewById(R.id.chk_qst4).performClick();
        // Paging back to the second question must show the choice made there still checked, seen
        // through its check mark drawable.
        a.findViewById(R.id.left_nav).performClick();
        idleUntil(() -> pager.getCurrentItem() == 1);
        assertNotNull(((CheckedTextView) page(pager, "lockout tag").findViewById(R.id.chk_qst2)).getCheckMarkDrawable());
        a.findViewById(R.id.right_nav).performClick();
        // The submit button must be showing on the last page before it is tapped.
        idleUntil(() -> a.findViewById(R.id.btn_submit).isShown());

        a.findViewById(R.id.btn_submit).performClick();
        clickButton(dialogWith("submitted successfully"), "OK");
        assertTrue(a.findViewById(R.id.relative_ResultMain).isShown());
        assertEquals("67%", text(a.getWindow().getDecorView(), R.id.tvPercent));
        assertEquals("3 to 2 Correct\nAnswers", text(a.getWindow().getDecorView(), R.id.tvCorectAns));
        // The server must have stored the three choices in question order, 3, 2 and 4, matching
        // what was picked on each page.
        JSONArray stored = new JSONArray(postForText("action=quizanslisting&user_id=3")).getJSONObject(0).getJSONArray("quiz");
        String[] picked = {"3", "2", "4"};
        for (int i = 0; i < picked.length; i++) {
            assertEquals(picked[i], stored.getJSONObject(i).getString("userans"));
        }

        // Review opens QuizAnserListActivity. Its first page must show the correct answer text and
        // the user's choice 3 checked.
        a.findViewById(R.id.btnReview).performClick();
        Intent review = waitForStart(a);
        assertEquals(QuizAnserListActivity.class.getName(), review.getComponent().getClassName());
        Activity r = open(review);
        TextView answer = r.findViewById(R.id.tv_user_answer);
        idleUntil(() -> answer.getText().toString().contains("Correct answer is : Black"));
        ViewPager rp = r.findViewById(R.id.viewpager);
        assertNotNull(((CheckedTextView) page(rp, "fire extinguisher").findViewById(R.id.chk_qst3)).getCheckMarkDrawable());
        r.findViewById(R.id.ivBack).performClick();

        // After reload this user has taken part, so the quiz tile must show the saved result with
        // the same 67% instead of the questions.
        reload(feeds);
        a.findViewById(R.id.relative_quiz).performClick();
        idleUntil(() -> a.findViewById(R.id.relative_ResultMain).isShown());
        assertFalse(a.findViewById(R.id.pagerFrame).isShown());
        assertEquals("67%", text(a.getWindow().getDecorView(), R.id.tvPercent));
    }

    /**
     * User 4 has the records from `ownRecords` plus one like, one comment and one quiz. The
     * expected points per row are 2 open observations for 10, 1 closed for 10, 1 open action for
     * 5, 2 closed actions for 20, 2 likes and comments for 2 and one quiz for 10. That gives
     * 10+10+5+20+2+10 = 57.
     */
    @Test
    public void rewardPointsShowSixCategoriesAndLists() throws Exception {
        ownRecords("4");
        post("action=likefeeds&post_id=1&user_id=4&type=1");
        post("action=feedcomment&post_id=2&user_id=4&feedcomnt=Noted");
        post("action=quizsave&user_id=4&qzques=" + URLEncoder.encode("[{\"id\":\"1\",\"radioopt\":\"3\"},{\"id\":\"2\",\"radioopt\":\"2\"},{\"id\":\"3\",\"radioopt\":\"1\"}]", "UTF-8"));

        Activity home = signIn("planthead", "plant123");
        ((DrawerLayout) home.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START);
        home.findViewById(R.id.navRewardPoints).performClick();
        idleUntil(() -> home.findViewById(R.id.tvTotalRewardPoints) != null
                && "57".equals(text(home.getWindow().getDecorView(), R.id.tvTotalRewardPoints)));
        RecyclerView list = home.findViewById(R.id.recyclerView);
        String[][] rows = {{"Observations Open", "2", "10"}, {"Observations Closed", "1", "10"}, {"Actions Open", "1", "5"},
                {"Actions Closed", "2", "20"}, {"Likes & Comments", "2", "2"}, {"Quiz", "1", "10"}};
        for (int i = 0; i < rows.length; i++) {
            View row = rowAt(list, i);
            assertEquals(rows[i][0], text(row, R.id.tvList));
            assertEquals(rows[i][1], text(row, R.id.tvNos));
            assertEquals(rows[i][2], text(row, R.id.tvRatingPoint));
        }
        // Tapping a row expands its detail list with that category's records. OBS-9002, which is
        // In Progress, appears under open observations. Tapping again collapses it.
        rowAt(list, 0).findViewById(R.id.ListLayout).performClick();
        idleUntil(() -> textOf(rowAt(list, 0).findViewById(R.id.recyclerViewMRP)).contains("OBS-9002"));
        assertTrue(textOf(rowAt(list, 0)).contains("Ladder without feet"));
        rowAt(list, 0).findViewById(R.id.ListLayout).performClick();
        assertFalse(rowAt(list, 0).findViewById(R.id.recyclerViewMRP).isShown());
        // The likes and comments row must list both posters acted on. Expanding the quiz row
        // afterwards must leave it open, so expansions are independent.
        rowAt(list, 4).findViewById(R.id.ListLayout).performClick();
        idleUntil(() -> textOf(rowAt(list, 4).findViewById(R.id.recyclerViewMRP)).contains("Keep walkways clear"));
        assertTrue(textOf(rowAt(list, 4)).contains("Wear your helmet"));
        rowAt(list, 5).findViewById(R.id.ListLayout).performClick();
        idleUntil(() -> textOf(rowAt(list, 5).findViewById(R.id.recyclerViewMRP)).contains("Basic safety quiz"));
        assertTrue(rowAt(list, 4).findViewById(R.id.recyclerViewMRP).isShown());
    }

    /**
     * Likes are set, not toggled. A repeated type=1 from user 3 leaves `totallike` at 1, and user
     * 2 raises it to 2. Type=0 from user 2 takes it back to 1, and repeating the unlike changes
     * nothing. The per-user `like` flag then differs between users 2 and 3.
     */
    @Test
    public void likeIsSetNotToggled() throws Exception {
        assertEquals("1", post("action=likefeeds&post_id=1&user_id=3&type=1").getString("totallike"));
        assertEquals("1", post("action=likefeeds&post_id=1&user_id=3&type=1").getString("totallike"));
        assertEquals("2", post("action=likefeeds&post_id=1&user_id=2&type=1").getString("totallike"));
        assertEquals("1", post("action=likefeeds&post_id=1&user_id=2&type=0").getString("totallike"));
        assertEquals("1", post("action=likefeeds&post_id=1&user_id=2&type=0").getString("totallike"));
        JSONObject poster = new JSONArray(postForText("action=posterlist&user_id=2")).getJSONObject(0);
        assertEquals("0", poster.getString("like"));
        assertEquals("1", poster.getString("totallike"));
        assertEquals("1", new JSONArray(postForText("action=posterlist&user_id=3")).getJSONObject(0).getString("like"));
    }

    /**
     * Grading goes by question id. The answer for id 9 matches no question, so three questions are
     * graded with two right: 2 of 3, stored as 67. A second submission is refused with status 0.
     * The user is marked as having taken part, and another user sees one participant.
     */
    @Test
    public void quizIsGradedByQuestionIdOncePerUser() throws Exception {
        String answers = URLEncoder.encode("[{\"id\":\"3\",\"radioopt\":\"1\"},{\"id\":\"9\",\"radioopt\":\"2\"},{\"id\":\"1\",\"radioopt\":\"3\"}]", "UTF-8");
        JSONObject result = post("action=quizsave&user_id=2&qzques=" + answers).getJSONArray("data").getJSONObject(0);
        assertEquals(67, result.getInt("totalpercentage"));
        assertEquals("2", result.getString("totalrightans"));
        assertEquals("3", result.getString("totalques"));
        assertEquals("0", post("action=quizsave&user_id=2&qzques=" + answers).getString("status"));
        assertEquals("1", new JSONArray(postForText("action=quizlisting&user_id=2")).getJSONObject(0).getString("alreadyparticipate"));
        JSONObject open = new JSONArray(postForText("action=quizlisting&user_id=3")).getJSONObject(0);
        assertEquals("0", open.getString("alreadyparticipate"));
        assertEquals("1", open.getString("totalparticipate"));
        // In the review, the second question has an empty answer and the third carries 1, the
        // option sent for id 3, even though that answer came first in the request.
        JSONArray review = new JSONArray(postForText("action=quizanslisting&user_id=2")).getJSONObject(0).getJSONArray("quiz");
        assertEquals("", review.getJSONObject(1).getString("userans"));
        assertEquals("1", review.getJSONObject(2).getString("userans"));
    }

    /**
     * Only user 4's rows count. OBS-9004, ACT-4 and user 3's comment are left out. That leaves 2
     * open and 1 closed observations, 1 open and 2 closed actions, and no social or quiz items:
     * 10+10+5+20 = 45.
     */
    @Test
    public void rewardPointsCountOnlyTheUsersRecords() throws Exception {
        ownRecords("4");
        post("action=feedcomment&post_id=1&user_id=3&feedcomnt=Not+mine");
        JSONObject r = post("action=rewardpoint&user_id=4");
        assertEquals("2", r.getString("totalopennos"));
        assertEquals("1", r.getString("totalclosenos"));
        assertEquals("1", r.getString("totalactopennos"));
        assertEquals("2", r.getString("totalactclosednos"));
        assertEquals("0", r.getString("socialpointsnos"));
        assertEquals("0", r.getString("totalquiznos"));
        assertEquals("45", r.getString("totalrewards"));
        // The closed lists carry the matching records: OBS-9003 for observations and ACT-2's
        // completion date for the first closed action.
        assertEquals("OBS-9003", r.getJSONArray("clsobs").getJSONObject(0).getString("hazard_id"));
        assertEquals("2024-04-02", r.getJSONArray("actclsd").getJSONObject(0).getString("completed_date"));
    }

    /**
     * The three plus signs decode to spaces, so the comment is whitespace only. It must be refused
     * with the dialog's text and leave the poster's comment count at 0.
     */
    @Test
    public void emptyCommentIsRefused() throws Exception {
        JSONObject answer = post("action=feedcomment&post_id=1&user_id=3&feedcomnt=+++");
        assertEquals("0", answer.getString("status"));
        assertEquals("Please write your comment!", answer.getString("message"));
        assertEquals("0", new JSONArray(postForText("action=posterlist&user_id=3")).getJSONObject(0).getString("totalcomment"));
    }

    /** Gives a user a known set of observations and actions (rows as the listings answer them), next to another user's. */
    private void ownRecords(String user) throws Exception {
        List<JSONObject> obs = server.store.table("observations");
        List<JSONObject> acts = server.store.table("actions");
        // Existing rows for the user are removed first, so later counts come only from the rows
        // added here, whatever the store was seeded with.
        obs.removeIf(o -> user.equals(o.optString("login_user")));
        acts.removeIf(a -> user.equals(a.optString("assign_to")));
        // OBS-9001 and OBS-9002 are both expected to count as open, though the second is In
        // Progress. OBS-9003 is the only closed one.
        obs.add(new JSONObject().put("hazard_id", "OBS-9001").put("status", "Open").put("login_user", user)
                .put("date_added", "2024-04-01").put("description", "Loose handrail"));
        obs.add(new JSONObject().put("hazard_id", "OBS-9002").put("status", "In Progress").put("login_user", user)
                .put("date_added", "2024-04-03").put("description", "Ladder without feet"));
        obs.add(new JSONObject().put("hazard_id", "OBS-9003").put("status", "Closed").put("login_user", user)
                .put("date_added", "2024-04-05").put("description", "Blocked exit"));
        // A row for user 3 sits alongside, so a total that ignored the owner would come out one
        // higher.
        obs.add(new JSONObject().put("hazard_id", "OBS-9004").put("status", "Open").put("login_user", "3")
                .put("date_added", "2024-04-05").put("description", "Someone else's"));
        // ACT-1 is open with an empty completion date. ACT-2 and ACT-3 are Completed and count as
        // closed.
        acts.add(new JSONObject().put("action_id", "ACT-1").put("assign_to", user).put("status_name", "Open")
                .put("created_on", "2024-04-01").put("completed_date", "").put("action_desc", "Fix handrail"));
        acts.add(new JSONObject().put("action_id", "ACT-2").put("assign_to", user).put("status_name", "Completed")
                .put("created_on", "2024-04-01").put("completed_date", "2024-04-02").put("action_desc", "Clear exit"));
        acts.add(new JSONObject().put("action_id", "ACT-3").put("assign_to", user).put("status_name", "Completed")
                .put("created_on", "2024-04-01").put("completed_date", "2024-04-04").put("action_desc", "Mark walkway"));
        // ACT-4 belongs to user 3 and must not be counted for the given user.
        acts.add(new JSONObject().put("action_id", "ACT-4").put("assign_to", "3").put("status_name", "Open")
                .put("created_on", "2024-04-01").put("completed_date", "").put("action_desc", "Not theirs"));
    }

    /**
     * The engagement tile starts SocialFeedsActivity by Intent, and building from that Intent
     * keeps its extras. Robolectric's `setup` takes the activity through create, start, resume and
     * visible.
     */
    private ActivityController<SocialFeedsActivity> feeds(Activity home) {
        home.findViewById(R.id.rlEmployeeEngagement).performClick();
        return Robolectric.buildActivity(SocialFeedsActivity.class, waitForStart(home)).setup();
    }

    /** Leaves the screen and comes back to it, as after another screen on top. */
    private static void reload(ActivityController<SocialFeedsActivity> feeds) {
        // The calls follow Android's lifecycle for a screen that is covered and then uncovered.
        // `settle` runs before anything is read.
        feeds.pause().stop().restart().start().resume();
        settle();
    }

    /**
     * Returns null when the position has no bound view holder, such as before data arrives or
     * after the adapter changes. Wait conditions therefore test for null before reading a row.
     */
    private static View rowAt(RecyclerView list, int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    /**
     * The id must name a TextView under `root`.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Robolectric's drawable shadow records the resource id a drawable was created from, which
     * tells the filled like icon from the outline one.
     */
    private static int iconRes(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_like1)).getDrawable()).getCreatedFromResId();
    }

    /**
     * A null row counts as not loaded. Glide may wrap the result in a TransitionDrawable for its
     * fade, so the last layer, the image faded to, is the one checked for a Glide bitmap.
     */
    private static boolean imageLoaded(View row) {
        Drawable d = row == null ? null : ((ImageView) row.findViewById(R.id.ivImage)).getDrawable();
        if (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
        }
        return d instanceof GlideBitmapDrawable;
    }

    /** The quiz page showing a question with those words, or null. */
    private static View page(ViewPager pager, String words) {
        // Only pages the ViewPager currently keeps as children are searched. A question far from
        // the current page gives null until the pager moves near it.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (text(pager.getChildAt(i), R.id.question).contains(words)) {
                return pager.getChildAt(i);
            }
        }
        return null;
    }
}
