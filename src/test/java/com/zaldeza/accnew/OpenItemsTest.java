/*
 * Robolectric tests drive the My Open Items screen and its four pages (observations, learnings,
 * actions, inbox) against the fake server held by the base class, then read the server's stored
 * rows to check what each edit, action, acknowledgement or forward sent. The setup method creates
 * one observation and one action assigned to user 4 through the same request API, so every test
 * starts with that pair plus the seeded learnings. UI tests sign in, open the screen from the home
 * tile, switch pages with tab() and follow the edit activity or dialog to its success dialog. The
 * final tests post requests directly to check the listing, inbox and refusal rules without any
 * screen.
 */
package com.zaldeza.accnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldeza.accnew.Dashboard.MyOpenItems.Actions.ActionEditActivity;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Learnings.OpenItemLearningEditActivity;
import com.zaldeza.accnew.Dashboard.MyOpenItems.MyOpenItemsActivity;
import com.zaldeza.accnew.Dashboard.MyOpenItems.Observations.OpenItemsObsEditActivity;
import com.zaldeza.accnew.webservices.ApiClient;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

public class OpenItemsTest extends AppTestBase {
    /**
     * ViewPager page indices; the order must match the list ids in tab(), which picks its
     * RecyclerView id by this index.
     */
    private static final int OBS = 0, LRN = 1, ACT = 2, INBOX = 3;
    /**
     * Codes assigned by the server in setup, read back because the tests must not assume how codes
     * are numbered.
     */
    private String obsCode, actCode;
    /**
     * Kept after sign-in so reopen() can click the My Open Items tile again and get a fresh screen
     * that reloads its lists.
     */
    private Activity home;

    /** planthead (user 4) gets an observation with no zone from worker and an action from safety; seeded LRN-901/903 are his too. */
    @Before
    public void openItemsForPlanthead() throws Exception {
        // A status of "1" means the create was accepted; asserting it here makes setup fail early
        // rather than letting later list checks fail for unclear reasons.
        assertEquals("1", post("action=createobs&user_id=3&hazardSite=1&obssite=1&toplocation=101&exact_location=1011"
                + "&reported_by=Employee&roported_user=3&identified_date=2024-05-01&hazardStatus=1&action_user=4"
                + "&actionTaken=Belt+stopped&hazard_type=1&hazard_subtype=11&hazard_fpe=1&priority=1&target_date=2031-01-01"
                + "&hazardDescription=Loose+belt+guard+on+conveyor+3").getString("status"));
        // The code is taken from the newest stored observation, which is the one just created.
        obsCode = last("observations").getString("hazard_id");
        // Created by user 2 and assigned to 4, so user 2 has no open action while 4 has this one,
        // as the listing test checks.
        assertEquals("1", post("action=createaction&actiondescription=Refit+the+coupling+guard&actionType=0"
                + "&created_date=2024-05-02&due_date=2031-02-01&assignedto=4&actioncomments=Before+restart&actionStatus=1"
                + "&hazardId=OBS-0001&user_id=2&type=0&actiontype_text=Observation").getString("status"));
        actCode = last("actions").getString("action_id");
    }

    @Test
    public void observationsTabEditAndSave() throws Exception {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        RecyclerView list = tab(items, OBS);
        // A row's text is each visible text followed by a newline: code, description, then the
        // Edit and Action labels.
        assertEquals(obsCode + "\nLoose belt guard on conveyor 3\nEdit\nAction\n", textOf(list));
        row(list, obsCode).findViewById(R.id.ivObservationEdit).performClick();
        // The edit activity is started from the intent the list screen fired, so it receives the
        // same extras as a real tap.
        OpenItemsObsEditActivity edit = open(waitForStart(items));
        // Both waits are needed: the assignee list and the subtype spinner load separately, and
        // saving before both finish would send an incomplete form.
        idleUntil(() -> textOf(edit.findViewById(R.id.actionRequiredBy_recycler_view)).contains("Omar"));
        idleUntil(() -> "Not wearing PPE".equals(String.valueOf(((Spinner) edit.findViewById(R.id.spinner_ObservationSubtype)).getSelectedItem())));
        settle();
        ((EditText) edit.findViewById(R.id.et_Description)).setText("Belt guard refitted, bolts missing");
        String target = ((TextView) edit.findViewById(R.id.tv_setRiskDate)).getText().toString();
        edit.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("updated successfully"), "OK");
        assertTrue(edit.isFinishing());
        JSONObject row = last("observations");
        // Several fields are joined with "|" so one assertion shows them all; the saved row holds
        // the subtype name where setup posted subtype 11, and an empty zone because none was
        // given.
        assertEquals("Belt guard refitted, bolts missing|4|Kiln Area|Not wearing PPE|", row.getString("description") + "|"
                + row.getString("action_requirebyid") + "|" + row.getString("top_location") + "|" + row.getString("hazard_subtype")
                + "|" + row.getString("zoneNum"));
        // The screen shows dates as "d . M . yyyy" but the row stores yyyy-MM-dd, so the stored
        // date is reformatted before comparing; the setup date 2031-01-01 becomes "1 . 1 . 2031".
        assertEquals(target, new SimpleDateFormat("d . M . yyyy", Locale.US).format(
                new SimpleDateFormat("yyyy-MM-dd", Locale.US).parse(row.getString("target_date"))));
    }

    @Test
    public void observationsTabActionWithAPdf() throws Exception {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        row(tab(items, OBS), obsCode).findViewById(R.id.ivObservationAction).performClick();
        Activity host = open(waitForStart(items));
        // The dialog is found by its title, which carries the observation's code.
        Dialog d = dialogWith("Create Action - " + obsCode);
        ((EditText) d.findViewById(R.id.action_Desc)).setText("Replace the belt guard bolts");
        // The month argument is zero-based: 2031, 2, 15 is stored as 2031-03-15 below.
        pickDate(d.findViewById(R.id.etDueDate), 2031, 2, 15);
        choose(d.findViewById(R.id.autoComplete_Assignto), "Lena");
        ((EditText) d.findViewById(R.id.action_Comments)).setText("Use M10 bolts");
        pickFile(host, d.findViewById(R.id.btnBrowse), "report.pdf", PDF);
        assertEquals("report.pdf", ((TextView) d.findViewById(R.id.tvFileName)).getText().toString());
        d.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        JSONObject action = last("actions");
        // Type 0 marks an action raised from an observation, and assign_to 3 is the id of the
        // person chosen in the assignee field.
        assertEquals(obsCode + "|0|3|2031-03-15|Replace the belt guard bolts", action.getString("hazard_id") + "|"
                + action.getString("type") + "|" + action.getString("assign_to") + "|" + action.getString("due_date") + "|"
                + action.getString("action_desc"));
        // The uploaded file is fetched back from the path the server recorded and compared byte
        // for byte with what was picked.
        assertArrayEquals(PDF, servedBytes(action.getJSONArray("capafilecntimpidoc").getJSONObject(0).getString("fullpath")));
    }

    @Test
    public void learningsTabEditWithAPhotoAndANewTargetDate() throws Exception {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        RecyclerView list = tab(items, LRN);
        // The two seeded learnings are listed with LRN-903 first.
        assertEquals("LRN-903\nLRN-901\n", textOf(list));
        row(list, "LRN-903").findViewById(R.id.ivLearningEdit).performClick();
        OpenItemLearningEditActivity edit = open(waitForStart(items));
        idleUntil(() -> textOf(edit.findViewById(R.id.topLocation_recycler_view)).contains("Crusher"));
        idleUntil(() -> ((Spinner) edit.findViewById(R.id.spinner_Status)).getSelectedItem() != null);
        settle();
        // The heading names the learning's code, which shows the extras reached the edit screen.
        assertEquals("Edit Learning - LRN-903", ((TextView) edit.findViewById(R.id.tv1)).getText().toString());
        // Zero-based month again: 2033, 10, 30 is stored as "30.11.2033", with dots and no spaces,
        // unlike the observation format.
        pickDate(edit.findViewById(R.id.tv_setTargetDate), 2033, 10, 30);
        takePhoto(edit, edit.findViewById(R.id.btnBrowse), edit.findViewById(R.id.tvFileName));
        edit.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Learning updated successfully"), "OK");
        JSONObject row = server.store.byId("learnings", "903");
        // Sites "1,3", top locations "102,302" and the three actdata entries come back unchanged
        // from the seed, which shows the form resends what it loaded and does not drop it.
        assertEquals("30.11.2033|In Progress|1,3|102,302|3", row.getString("target_date") + "|" + row.getString("learningStatus")
                + "|" + row.getString("aplsiteid") + "|" + row.getString("toplocationid") + "|" + row.getJSONArray("actdata").length());
        // Only a non-empty stored file is checked, since a photo's bytes are not known in advance.
        assertTrue(servedBytes(row.getJSONArray("actiondoc").getJSONObject(0).getString("fullpath")).length > 0);
    }

    @Test
    public void learningsTabAction() throws Exception {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        row(tab(items, LRN), "LRN-901").findViewById(R.id.ivLearningAction).performClick();
        Activity host = open(waitForStart(items));
        Dialog d = dialogWith("Create Action - LRN-901");
        ((EditText) d.findViewById(R.id.action_Desc)).setText("Audit the kiln couplings");
        pickDate(d.findViewById(R.id.etDueDate), 2031, 5, 1);
        // Chosen here is user 4, as assign_to below shows; type 3 marks an action raised from a
        // learning.
        choose(d.findViewById(R.id.autoComplete_Assignto), "Omar");
        ((EditText) d.findViewById(R.id.action_Comments)).setText("Monthly");
        takePhoto(host, d.findViewById(R.id.btnBrowse), d.findViewById(R.id.tvFileName));
        d.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        JSONObject action = last("actions");
        // 2031, 5, 1 becomes 2031-06-01 through the zero-based month.
        assertEquals("LRN-901|3|4|2031-06-01", action.getString("hazard_id") + "|" + action.getString("type") + "|"
                + action.getString("assign_to") + "|" + action.getString("due_date"));
        assertEquals(1, action.getJSONArray("capafilecntimpidoc").length());
        // A fresh screen is needed because the open one does not reload; the new action is
        // assigned to user 4, so it must appear on the Actions page.
        assertTrue(textOf(tab(reopen(), ACT)).contains(action.getString("action_id")));
    }

    @Test
    public void actionsTabCompleteAnActionAndItLeavesTheList() throws Exception {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        RecyclerView list = tab(items, ACT);
        // An action row shows its code, the observation it came from and its description.
        assertEquals(actCode + "\nOBS-0001\nRefit the coupling guard\n", textOf(list));
        row(list, actCode).findViewById(R.id.ivObservationEdit).performClick();
        ActionEditActivity edit = open(waitForStart(items));
        Spinner status = edit.findViewById(R.id.spinnerActionStatus);
        // Waiting for all three statuses before selecting keeps setSelection(2) from landing on a
        // list still being filled.
        idleUntil(() -> status.getAdapter() != null && status.getAdapter().getCount() == 3);
        assertEquals("Open", status.getSelectedItem());
        // Position 2 is the third status, stored as status 3 "Completed".
        status.setSelection(2);
        ((EditText) edit.findViewById(R.id.etCompletionComment)).setText("Guard refitted and checked");
        edit.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("updated successfully"), "OK");
        assertTrue(edit.isFinishing());
        JSONObject row = last("actions");
        // The completion date must equal the server's current day, so the save sets it rather than
        // leaving it empty.
        assertEquals("3|Completed|Guard refitted and checked|" + server.store.today(), row.getString("status") + "|"
                + row.getString("status_name") + "|" + row.getString("action_completed_comment") + "|" + row.getString("completed_date"));
        // Moving to another page and back makes the Actions page load again; the empty text after
        // settling shows a completed action is no longer open.
        tab(items, OBS);
        list = tab(items, ACT);
        settle();
        assertEquals("", textOf(list));
    }

    @Test
    public void inboxAcknowledgeRecordsItOnTheObservation() throws Exception {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        RecyclerView list = tab(items, INBOX);
        String shown = textOf(list);
        assertTrue(shown, shown.contains("Observation : " + obsCode + " has been assigned to you")
                && shown.contains("Action : " + actCode + " has been assigned to you") && shown.contains("Lena Dsouza"));
        row(list, obsCode).findViewById(R.id.tvAcknowledge).performClick();
        Dialog d = dialogWith("Loose belt guard on conveyor 3");
        d.findViewById(R.id.btnAckSubmit).performClick();
        // Submitting an empty comment brings a validation dialog and leaves the acknowledge dialog
        // open, so the same dialog is used again below.
        clickButton(dialogWith("Comments can't be blank"), "OK");
        ((EditText) d.findViewById(R.id.etAckComment)).setText("Seen, fixing today");
        d.findViewById(R.id.btnAckSubmit).performClick();
        clickButton(dialogWith("acknowledged"), "OK");
        // A successful acknowledgement closes the dialog.
        assertFalse(d.isShowing());
        JSONObject obs = last("observations");
        // The acknowledgement is stored on the observation itself as ack_status 1 and the comment.
        assertEquals("1|Seen, fixing today", obs.getString("ack_status") + "|" + obs.getString("ackComments"));
        shown = textOf(tab(reopen(), INBOX));
        // After acknowledging, only the observation's message leaves the inbox; the action's
        // message stays.
        assertFalse(shown, shown.contains(obsCode));
        assertTrue(shown, shown.contains(actCode));
    }

    @Test
    public void inboxForwardReachesTheOtherPersonsInbox() throws Exception {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        row(tab(items, INBOX), actCode).findViewById(R.id.tvForward).performClick();
        // The forward dialog has no known title, so it is found by its submit button.
        Dialog d = dialogHaving(R.id.btnForwardSubmit);
        d.findViewById(R.id.btnForwardSubmit).performClick();
        // Submitting with no recipient is refused, and the dialog stays open for the retry.
        clickButton(dialogWith("Forward to can't be blank"), "OK");
        choose(d.findViewById(R.id.actvForwardTo), "Lena");
        ((EditText) d.findViewById(R.id.etForwardComment)).setText("Please take this one");
        d.findViewById(R.id.btnForwardSubmit).performClick();
        clickButton(dialogWith("forwarded to Lena Dsouza"), "OK");
        assertFalse(d.isShowing());

        // The saved user_id is emptied before the second sign-in so the worker's session does not
        // start with the planthead's id.
        ApiClient.saveDataWithKeyAndValue(app(), "user_id", "");
        String shown = textOf(tab(openItems("worker", "worker123"), INBOX));
        // The forwarded message shows the sender's name, the action description with the forward
        // comment after " - ", and the action's due date from setup.
        assertTrue(shown, shown.contains("Omar Shaikh") && shown.contains("Action : " + actCode + " has been assigned to you")
                && shown.contains("Refit the coupling guard - Please take this one") && shown.contains("2031-02-01"));
    }

    @Test
    public void observationEditOfAnOthersSiteKeepsItsTopLocationAndTakesTypeOther() throws Exception {
        // Site 5 with an empty top location and free text in othertoplocation makes an observation
        // whose place is typed in rather than picked.
        assertEquals("1", post("action=createobs&user_id=3&hazardSite=1&obssite=5&toplocation=&othertoplocation=Gate+3+canteen"
                + "&reported_by=Employee&roported_user=3&identified_date=2024-05-01&hazardStatus=1&action_user=4"
                + "&actionTaken=Mopped&hazard_type=1&hazard_subtype=11&hazard_fpe=1&priority=1&target_date=2031-01-01"
                + "&hazardDescription=Oil+on+the+canteen+floor").getString("status"));
        String code = last("observations").getString("hazard_id");
        OpenItemsObsEditActivity edit = editObservation(code);
        // The subtype is reset to its prompt before the type is set to Other, so no subtype from
        // the old type is carried over.
        select(edit.findViewById(R.id.spinner_ObservationSubtype), "Select Observation Subtype");
        select(edit.findViewById(R.id.spinner_ObservationType), "Other");
        ((EditText) edit.findViewById(R.id.et_OthersSubType)).setText("Wet floor");
        edit.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("updated successfully"), "OK");
        JSONObject row = last("observations");
        // The typed location must survive the edit unchanged even though the form has no
        // top-location choice for it.
        assertEquals("Gate 3 canteen|Other|Wet floor", row.getString("othertoplocation") + "|" + row.getString("hazard_type")
                + "|" + row.getString("others"));
    }

    @Test
    public void observationEditWithAPdfAndTypeOtherDropsTheOldSubtype() throws Exception {
        OpenItemsObsEditActivity edit = editObservation(obsCode);
        pickFile(edit, edit.findViewById(R.id.btnBrowse), "report.pdf", PDF);
        select(edit.findViewById(R.id.spinner_ObservationType), "Other");
        ((EditText) edit.findViewById(R.id.et_OthersSubType)).setText("Loose clothing");
        edit.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("updated successfully"), "OK");
        JSONObject row = last("observations");
        // The middle field is empty: choosing type Other without touching the subtype still sends
        // no subtype, and the typed text goes to others.
        assertEquals("Other||Loose clothing", row.getString("hazard_type") + "|" + row.getString("hazard_subtype") + "|" + row.getString("others"));
        assertArrayEquals(PDF, servedBytes(row.getJSONArray("filecntimpidoc").getJSONObject(0).getString("fullpath")));
    }

    @Test
    public void learningEditSendsTheSitesAndTypeTheFormShows() throws Exception {
        OpenItemLearningEditActivity edit = editLearning903();
        RecyclerView locations = edit.findViewById(R.id.topLocation_recycler_view);
        // Tapping the site toggles it; with the seed saving sites "1,3" elsewhere, the saved "1"
        // and "102" below show this tap removes a site and its top locations.
        row((RecyclerView) edit.findViewById(R.id.applicableSite_recycler_view), "Mines").findViewById(R.id.checkedTextView).performClick();
        // The top-location list must both gain the new entry and lose the old one, so the wait
        // checks both.
        idleUntil(() -> textOf(laidOut(locations)).contains("Packing Plant") && !textOf(locations).contains("Crusher"));
        AutoCompleteTextView type = edit.findViewById(R.id.autoComplete_RefLearningType);
        AutoCompleteTextView subtype = edit.findViewById(R.id.autoComplete_RefLearningSubType);
        choose(type, "Best Practice");
        idleUntil(() -> offered(subtype).contains("Housekeeping"));
        // Switching type must replace the subtype choices, not add to them, which the exact list
        // below checks.
        choose(type, "Incident Learning");
        idleUntil(() -> offered(subtype).contains("Near Miss Learning"));
        assertEquals("[Select Reference Learning Sub-type, Near Miss Learning, Injury Learning]", offered(subtype));
        ((EditText) edit.findViewById(R.id.autoComplete_priority)).setText("High");
        edit.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Priority can't be blank"), "OK");
        // Typing "L" and choosing "Low" from the suggestions is what makes the priority count as
        // picked.
        typeAndChoose(edit.findViewById(R.id.autoComplete_priority), "L", "Low");
        edit.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Learning updated successfully"), "OK");
        JSONObject row = server.store.byId("learnings", "903");
        // Subtype id is empty because no subtype was chosen after the type changed.
        assertEquals("1|102|1|", row.getString("aplsiteid") + "|" + row.getString("toplocationid") + "|"
                + row.getString("learning_typeid") + "|" + row.getString("learning_subtypeid"));
    }

    @Test
    public void learningEditWithoutStatusesOrServerSavesOrEndsItsProgress() throws Exception {
        // The status list request now fails, so the form has no statuses; saving must still work
        // and keep the stored status.
        server.on("lrngstatus", req -> {
            throw new IllegalStateException("statuses down");
        });
        OpenItemLearningEditActivity edit = editLearning903();
        edit.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Learning updated successfully"), "OK");
        assertEquals("In Progress", server.store.byId("learnings", "903").getString("learningStatus"));
        // With the server stopped, the screen is opened again from the same intent; its loading
        // dialog must end up hidden, and a save that cannot reach the server must hide it too.
        server.stop();
        OpenItemLearningEditActivity again = open(edit.getIntent());
        settle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        again.findViewById(R.id.linear_save).performClick();
        settle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void aListThatCannotLoadStopsItsLoadingIndicator() {
        // Signing in first and stopping the server afterwards means only the lists fail to load.
        home = signIn("planthead", "plant123");
        server.stop();
        MyOpenItemsActivity items = reopen();
        for (int page : new int[]{OBS, LRN, ACT, INBOX}) {
            // tab() returns only once a page's loading view is GONE, so reaching this assertion on
            // every page shows each failed load hides its indicator and shows nothing.
            assertEquals("", textOf(tab(items, page)));
        }
    }

    @Test
    public void listsThatFailAfterTheScreenIsLeftDoNotCrashIt() {
        // Every listing request throws, so each page's load fails after the screen is gone.
        for (String action : new String[]{"dashboardobslisting", "dashboardlrnlisting", "dashboardactlisting", "inboxmsg"}) {
            server.on(action, req -> {
                throw new IllegalStateException("listing down");
            });
        }
        home = signIn("planthead", "plant123");
        home.findViewById(R.id.btnMyOpenItems).performClick();
        // A controller is used instead of open() so the activity can be paused, stopped and
        // destroyed by hand.
        ActivityController<MyOpenItemsActivity> items = Robolectric.buildActivity(MyOpenItemsActivity.class, waitForStart(home)).setup();
        ((ViewPager) items.get().findViewById(R.id.viewPagerOpenItems)).setCurrentItem(INBOX, false);
        // Destroyed while the requests are still pending; the two settle calls let the failures
        // arrive afterwards, and the test passes when nothing throws.
        items.pause().stop().destroy();
        settle();
        settle();
    }

    @Test
    public void anInboxRowReusedForAMessageWithoutTextShowsNoText() throws Exception {
        // Two messages for user 4, the first with an empty last field and the second with text.
        server.store.addInbox("4", "2", "1", "", "", "", "", "");
        server.store.addInbox("4", "2", "1", "", "", "", "", "Shift change at six");
        RecyclerView list = tab(openItems("planthead", "plant123"), INBOX);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // One holder is made by hand and bound twice so the second bind reuses a view that already
        // shows text.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(holder, 0);
        // Position 0 is the message added second, so the list puts the later message first.
        assertEquals("Shift change at six", ((TextView) holder.itemView.findViewById(R.id.tvMessage)).getText().toString());
        adapter.bindViewHolder(holder, 1);
        // Rebinding to the message with no text must clear the old text rather than leave it.
        assertEquals("", ((TextView) holder.itemView.findViewById(R.id.tvMessage)).getText().toString());
    }

    @Test
    public void openMeansAssignedToTheUserAndNotClosedOrCompleted() throws Exception {
        assertEquals(obsCode, dashboard("dashboardobslisting", "4", "allobslist").getJSONObject(0).getString("hazard_id"));
        // Only setup's observation is open for user 4.
        assertEquals(1, dashboard("dashboardobslisting", "4", "allobslist").length());
        assertEquals("[LRN-903, LRN-901]", codes(dashboard("dashboardlrnlisting", "4", "PortalActivity"), "learning_id"));
        // User 3 has no open learnings, so the seed assigns both learnings to user 4 only.
        assertEquals("[]", codes(dashboard("dashboardlrnlisting", "3", "PortalActivity"), "learning_id"));
        JSONArray acts = dashboard("dashboardactlisting", "4", "PortalActivity");
        assertEquals("[" + actCode + "]", codes(acts, "action_id"));
        assertEquals(0, acts.getJSONObject(0).getInt("escldays"));
        // The creator of the action, user 2, does not see it; only the assignee does.
        assertEquals(0, dashboard("dashboardactlisting", "2", "PortalActivity").length());
        String id = acts.getJSONObject(0).getString("id");
        assertEquals("1", post("action=editaction&id=" + id + "&user_id=4&status=2&comments=Started").getString("status"));
        // Status 2 keeps the action open, while status 3 closes it and it leaves the list.
        assertEquals(1, dashboard("dashboardactlisting", "4", "PortalActivity").length());
        assertEquals("1", post("action=editaction&id=" + id + "&user_id=4&status=3&comments=Done").getString("status"));
        assertEquals(0, dashboard("dashboardactlisting", "4", "PortalActivity").length());
        // The inbox lists the later message, the action's, before the observation's.
        assertEquals("[" + actCode + ", " + obsCode + "]", codes(inbox("4"), "hazard_id"));
        assertEquals(0, inbox("3").length());
    }

    @Test
    public void acknowledgeAndForwardEffects() throws Exception {
        // The first message for user 4 is the action's one, as the ordering check shows.
        JSONObject actMsg = inbox("4").getJSONObject(0);
        String id = actMsg.getString("id");
        // An empty forward comment is accepted over the direct API.
        assertEquals("1", post("action=inboxforward&id=" + id + "&user_id=4&forward_to=3&comments=").getString("status"));
        JSONObject fwd = inbox("3").getJSONObject(0);
        for (String key : new String[]{"type", "txt", "hazard_id", "source_id", "due_date", "message"}) {
            // The forwarded copy keeps every one of these fields, so it points to the same item
            // and due date.
            assertEquals(key, actMsg.getString(key), fwd.getString(key));
        }
        // Sender becomes the forwarder and owner the recipient; the original stays with user 4,
        // who still has both messages.
        assertEquals("4|3|Omar Shaikh", fwd.getString("sender_id") + "|" + fwd.getString("user_id") + "|" + fwd.getString("sender"));
        assertEquals(2, inbox("4").length());
        assertEquals("1", post("action=inboxack&id=" + fwd.getString("id") + "&user_id=3&comments=On+it").getString("status"));
        JSONObject action = last("actions");
        // Acknowledging the forwarded copy is stored on the action it refers to.
        assertEquals("1|On it", action.getString("ack_status") + "|" + action.getString("ackComments"));
        assertEquals(0, inbox("3").length());
        assertEquals(2, inbox("4").length());
        // User 3 cannot acknowledge a message that belongs to user 4, so the status is "0".
        assertEquals("0", post("action=inboxack&id=" + id + "&user_id=3&comments=Not+mine").getString("status"));
    }

    @Test
    public void emptyRequiredFieldsAreRefused() throws Exception {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        row(tab(items, ACT), actCode).findViewById(R.id.ivObservationEdit).performClick();
        ActionEditActivity edit = open(waitForStart(items));
        idleUntil(() -> ((Spinner) edit.findViewById(R.id.spinnerActionStatus)).getSelectedItem() != null);
        edit.findViewById(R.id.btnSave).performClick();
        // Saving an Open action with no comment is refused and the screen stays open, as the next
        // lines check.
        clickButton(dialogWith("Comments can't be blank"), "OK");
        assertFalse(edit.isFinishing());
        assertEquals("Open|", last("actions").getString("status_name") + "|" + last("actions").getString("action_completed_comment"));

        String actId = last("actions").getString("id");
        String msgId = inbox("4").getJSONObject(0).getString("id");
        // Each pair is a request and the message it must be refused with; user_id 2 gets "Action
        // not found" because the action is not assigned to 2, and "+" decodes to one space, which
        // counts as blank.
        String[][] refused = {
                {"editaction&id=" + actId + "&user_id=4&status=3&comments=", "Comments can't be blank"},
                {"editaction&id=" + actId + "&user_id=4&status=&comments=Done", "Please select Action status"},
                {"editaction&id=" + actId + "&user_id=2&status=3&comments=Done", "Action not found"},
                {"inboxack&id=" + msgId + "&user_id=4&comments=+", "Comments can't be blank"},
                {"inboxforward&id=" + msgId + "&user_id=4&forward_to=&comments=x", "Please select a name from the list"}};
        for (String[] r : refused) {
            JSONObject answer = post("action=" + r[0]);
            // The request itself is the assertion message, so a failure names the pair that broke.
            assertEquals(r[0], "0|" + r[1], answer.getString("status") + "|" + answer.getString("message"));
        }
        // None of the refused requests changed anything: the action stays Open and neither inbox
        // changes.
        assertEquals("Open", last("actions").getString("status_name"));
        assertEquals(2, inbox("4").length());
        assertEquals(0, inbox("3").length());
    }

    /**
     * Stores the home activity first because reopen() needs it.
     */
    private MyOpenItemsActivity openItems(String user, String password) {
        home = signIn(user, password);
        return reopen();
    }

    /** My Open Items again from the home tile. */
    private MyOpenItemsActivity reopen() {
        home.findViewById(R.id.btnMyOpenItems).performClick();
        return open(waitForStart(home));
    }

    /** Shows a tab (as a swipe does) and returns its list once loaded, laid out. */
    private static RecyclerView tab(MyOpenItemsActivity items, int page) {
        // Pages are set without animation so the switch happens at once.
        ViewPager pager = items.findViewById(R.id.viewPagerOpenItems);
        pager.setCurrentItem(page, false);
        int[] ids = {R.id.recyclerViewObs, R.id.recyclerViewLearning, R.id.recyclerViewActions, R.id.recyclerView};
        // A one-element array lets the lambda hand back the list it finds.
        RecyclerView[] list = new RecyclerView[1];
        idleUntil(() -> {
            for (Fragment f : items.getSupportFragmentManager().getFragments()) {
                View v = f.getView();
                // Only a page whose progress view is GONE counts as loaded; that view is a layout
                // element, not a Dialog, and is expected in every page that holds the list.
                if (v != null && v.findViewById(ids[page]) != null
                        && v.findViewById(R.id.progressDialog).getVisibility() == View.GONE) {
                    list[0] = v.findViewById(ids[page]);
                }
            }
            return list[0] != null;
        });
        // The list is laid out before it is returned so its rows exist for textOf and row().
        return laidOut(list[0]);
    }

    /** The observation's edit screen from the Observations tab, once its lists have loaded. */
    private OpenItemsObsEditActivity editObservation(String code) {
        // Same waits as the observation edit test, so every edit starts after the assignee list
        // and the subtype spinner have loaded.
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        row(tab(items, OBS), code).findViewById(R.id.ivObservationEdit).performClick();
        OpenItemsObsEditActivity edit = open(waitForStart(items));
        idleUntil(() -> textOf(edit.findViewById(R.id.actionRequiredBy_recycler_view)).contains("Omar"));
        idleUntil(() -> "Not wearing PPE".equals(String.valueOf(((Spinner) edit.findViewById(R.id.spinner_ObservationSubtype)).getSelectedItem())));
        settle();
        return edit;
    }

    /** LRN-903's edit screen from the Learnings tab, once its sites and top locations have loaded. */
    private OpenItemLearningEditActivity editLearning903() {
        MyOpenItemsActivity items = openItems("planthead", "plant123");
        row(tab(items, LRN), "LRN-903").findViewById(R.id.ivLearningEdit).performClick();
        OpenItemLearningEditActivity edit = open(waitForStart(items));
        // Waiting for the top-location list is enough here; callers that need other lists wait for
        // them themselves.
        idleUntil(() -> textOf(edit.findViewById(R.id.topLocation_recycler_view)).contains("Crusher"));
        settle();
        return edit;
    }

    /** Picks the entry with that text, as a tap in the spinner's list would. */
    private static void select(Spinner spinner, String item) {
        // Every position is checked and the last match wins; if no entry matches, the selection is
        // left as it was.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        // The settle lets listeners that run on a selection, such as reloading dependent lists,
        // finish before the caller goes on.
        settle();
    }

    private static String codes(JSONArray rows, String key) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows.length(); i++) {
            // Builds "[a, b]" like a list's toString, and "[]" for no rows, so the results compare
            // with string literals.
            sb.append(i == 0 ? "" : ", ").append(rows.getJSONObject(i).getString(key));
        }
        return "[" + sb + "]";
    }

    private static JSONArray dashboard(String action, String user, String key) throws Exception {
        // The dashboard flag is sent on every call, and the rows are read from the array under the
        // given key.
        return post("action=" + action + "&user_id=" + user + "&flag=dashboard").getJSONArray(key);
    }

    private static JSONArray inbox(String user) throws Exception {
        // The inbox answer is a bare JSON array, so it is read as text and parsed here rather than
        // through post().
        return new JSONArray(postForText("action=inboxmsg&user_id=" + user));
    }
}
