/*
 * Drives the learning module screens end to end under Robolectric against the stub server: each
 * test signs in, opens the learning list through openLearning, then clicks, types and picks dates
 * in its dialogs. It then checks both what the screen shows and the rows the server stored. Some
 * tests register throwing handlers with server.on, or stop the server, to check that an error
 * toast appears and that no progress dialog stays up. The last tests call post directly, to check
 * the server's create and update rules without the screens. Y keeps every picked date in the
 * future, and shown turns the laid-out list into text for the checks.
 */
package com.zaldeza.accnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.zaldeza.accnew.LearningModule.LearningModuleActivity;
import com.zaldeza.accnew.webservices.ApiClient;

import java.net.URLEncoder;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LearningTest extends AppTestBase {
    /** A year the date pickers accept (they refuse past days). */
    private static final int Y = Calendar.getInstance().get(Calendar.YEAR) + 5;

    /**
     * Checks four things on the list. All three seeded learnings are listed. The search box
     * narrows the list to a text match, and the clear button restores it. The overdue checkbox
     * toggles a filter that leaves only LRN-901.
     */
    @Test
    public void listSearchAndOverdueFilter() {
        LearningModuleActivity act = openLearning("safety", "safety123");
        String all = shown(act);
        assertTrue(all, all.contains("LRN-901") && all.contains("LRN-902") && all.contains("LRN-903"));

        act.findViewById(R.id.ivSearch).performClick();
        ((EditText) act.findViewById(R.id.etSearchEdit)).setText("903");
        // The filter applies asynchronously, so the test waits for LRN-901 to disappear before
        // checking that LRN-903 is still listed; checking at once could read the unfiltered list.
        idleUntil(() -> !shown(act).contains("LRN-901"));
        assertTrue(shown(act).contains("LRN-903"));
        act.findViewById(R.id.btnClear).performClick();
        idleUntil(() -> shown(act).contains("LRN-901"));

        CheckBox overdue = act.findViewById(R.id.chkOverdue);
        overdue.performClick();
        idleUntil(() -> !shown(act).contains("LRN-903"));
        // An exact match rather than contains, so any second row left by the overdue filter fails
        // the test.
        assertEquals("LRN-901\n", shown(act));
        // A second click unticks the box, and both LRN-902 and LRN-903 must come back.
        overdue.performClick();
        idleUntil(() -> shown(act).contains("LRN-903"));
        assertTrue(shown(act).contains("LRN-902"));
    }

    /**
     * A listing request that throws must still end with the network toast and no progress dialog.
     * A search typed afterwards must leave the list without an adapter, rather than filtering data
     * that never arrived.
     */
    @Test
    public void aFailedListingTakesItsProgressDialogDownAndSearchWaitsForTheList() {
        Activity home = signIn("safety", "safety123");
        // The handler throws on every listing request, so the list never loads in this activity.
        server.on("lrnlisting", req -> {
            throw new IllegalStateException("listing down");
        });
        home.findViewById(R.id.rlLearning).performClick();
        LearningModuleActivity act = open(waitForStart(home));
        idleUntil(() -> "Check your network connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
        act.findViewById(R.id.ivSearch).performClick();
        ((EditText) act.findViewById(R.id.etSearchEdit)).setText("903");
        // With no list loaded, typing a search must not attach an adapter.
        assertEquals(null, ((RecyclerView) act.findViewById(R.id.recyclerView)).getAdapter());
    }

    /**
     * Each user's expected visibility is coded as two letters, V for visible and G for gone. The
     * first letter is for the create button and the second for the edit action on LRN-901's row.
     * So safety sees both, admin sees only the edit action, and worker sees neither.
     */
    @Test
    public void createButtonAndActionColumnFollowTheUserType() {
        String[][] users = {{"safety", "safety123", "VV"}, {"admin", "admin123", "GV"}, {"worker", "worker123", "GG"}};
        for (String[] u : users) {
            LearningModuleActivity act = openLearning(u[0], u[1]);
            String seen = (act.findViewById(R.id.ivCreateNew).getVisibility() == View.VISIBLE ? "V" : "G")
                    + (row(act, "LRN-901").findViewById(R.id.llEditAction).getVisibility() == View.VISIBLE ? "V" : "G");
            assertEquals(u[0], u[2], seen);
            // The action column header follows the same rule as the row's edit action: it is
            // visible only when the second letter is V.
            assertEquals(u[0], u[2].charAt(1) == 'V', act.findViewById(R.id.tvAction).getVisibility() == View.VISIBLE);
            // Finishing the activity and overwriting the stored user_id let the next pass of the
            // loop sign in as a different user within the same test.
            act.finish();
            ApiClient.saveDataWithKeyAndValue(act, "user_id", "");
        }
    }

    /**
     * Fills every field of the create dialog, then checks how each choice was stored and that the
     * photo opens from the details dialog. The choices include three sites, top locations, three
     * dated actions and a camera photo.
     */
    @Test
    public void createALearningWithSitesActionsAndAPhoto() throws Exception {
        LearningModuleActivity act = openLearning("safety", "safety123");
        act.findViewById(R.id.ivCreateNew).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        choose(d.findViewById(R.id.autoComplete_RefOBSID), "OBS-0001");
        choose(d.findViewById(R.id.autoComplete_RefLearningType), "Best Practice");
        choose(d.findViewById(R.id.autoComplete_RefLearningSubType), "Housekeeping");
        choose(d.findViewById(R.id.autoComplete_RefRelevantHSS), "Electrical Safety");
        choose(d.findViewById(R.id.autoComplete_priority), "High");
        ((EditText) d.findViewById(R.id.etLearningDescription)).setText("Lock out the conveyor before cleaning");
        choose(d.findViewById(R.id.multiAutoComplete_ApplicableSite), "Cement Plant");
        choose(d.findViewById(R.id.multiAutoComplete_ApplicableSite), "Mines");
        choose(d.findViewById(R.id.multiAutoComplete_ApplicableSite), "Power Plant");
        choose(d.findViewById(R.id.multiAutoComplete_Toplocation), "Boiler House");
        // Unticking Power Plant in the site chips must also drop Boiler House from the
        // top-location chips, keeping top locations tied to the chosen sites; Mines must still be
        // listed.
        row((RecyclerView) d.findViewById(R.id.applicableSite_recycler_view), "Power Plant").findViewById(R.id.checkedTextView).performClick();
        settle();
        assertFalse(textOf(d.findViewById(R.id.topLocation_recycler_view)).contains("Boiler House"));
        choose(d.findViewById(R.id.multiAutoComplete_Toplocation), "Kiln Area");
        choose(d.findViewById(R.id.multiAutoComplete_Toplocation), "Crusher");
        assertTrue(textOf(d.findViewById(R.id.applicableSite_recycler_view)).contains("Mines"));
        // The month argument counts from zero: 4 here is stored as 20.05.Y, and month 1 on the
        // second action below is stored as 10-2-Y.
        pickDate(d.findViewById(R.id.tv_setTargetDate), Y, 4, 20);
        ((EditText) d.findViewById(R.id.etReqAction1)).setText("Fit interlocks");
        pickDate(d.findViewById(R.id.tvActTargetDate1), Y, 0, 10);
        // Each ibAdd click adds the next action row; the test fills etReqAction2 and etReqAction3
        // only after those clicks.
        d.findViewById(R.id.ibAdd).performClick();
        ((EditText) d.findViewById(R.id.etReqAction2)).setText("Train the crew");
        pickDate(d.findViewById(R.id.tvActTargetDate2), Y, 1, 10);
        d.findViewById(R.id.ibAdd).performClick();
        ((EditText) d.findViewById(R.id.etReqAction3)).setText("Audit monthly");
        pickDate(d.findViewById(R.id.tvActTargetDate3), Y, 2, 10);
        takePhoto(act, d.findViewById(R.id.btnBrowse), d.findViewById(R.id.tvFileName));
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Learning created successfully"), "OK");

        // Dismissing the success dialog starts the list activity again, so the test opens the new
        // one and waits on it before reading the stored row.
        LearningModuleActivity again = open(waitForStart(act));
        idleUntil(() -> shown(again).contains("LRN-1"));
        JSONObject row = last("learnings");
        assertTrue(shown(again).contains(row.getString("learning_id")));
        // Power Plant was removed earlier, so only two sites are stored, in the order they were
        // picked.
        assertEquals("Cement Plant,Mines", row.getString("aplsite"));
        assertEquals("Kiln Area,Crusher", row.getString("toplocation"));
        // refobstext joins the picked observation code and its text with a dash.
        assertEquals("OBS-0001-Coupling guard missing on kiln drive", row.getString("refobstext"));
        // Status is Open although no status was picked. The target date is stored as
        // day.month.year, while the action dates below use day-month-year without zero padding.
        assertEquals("Open|Housekeeping|High|20.05." + Y, row.getString("learningStatus") + "|"
                + row.getString("learning_subtype") + "|" + row.getString("priority") + "|" + row.getString("target_date"));
        assertEquals(3, row.getJSONArray("actdata").length());
        assertEquals("10-2-" + Y, row.getJSONArray("actdata").getJSONObject(1).getString("acttarget"));
        String url = row.getJSONArray("actiondoc").getJSONObject(0).getString("fullpath");
        // The stored path must serve real bytes, which shows the photo was uploaded and not only
        // named.
        assertTrue(servedBytes(url).length > 0);

        row(again, row.getString("learning_id")).findViewById(R.id.tvLearningID).performClick();
        Dialog details = dialogWith("Learning Details - " + row.getString("learning_id"));
        details.findViewById(R.id.imagefile).performClick();
        // Clicking the image in the details dialog must start ViewImageActivity, with the stored
        // file path as its fileUrl extra.
        Intent view = shadowOf(again).getNextStartedActivity();
        assertEquals(ViewImageActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(url, view.getStringExtra("fileUrl"));
    }

    /**
     * A first create dialog picks an HSS value and a photo and is then cancelled; the second
     * dialog must not carry either into its request. The test also checks two rules. Changing the
     * learning type must clear the chosen subtype. Typed priority text without a real choice must
     * be refused.
     */
    @Test
    public void createSendsOnlyWhatItsOwnFormPicked() throws Exception {
        LearningModuleActivity act = openLearning("safety", "safety123");
        act.findViewById(R.id.ivCreateNew).performClick();
        Dialog closed = ShadowDialog.getLatestDialog();
        choose(closed.findViewById(R.id.autoComplete_RefRelevantHSS), "Electrical Safety");
        takePhoto(act, closed.findViewById(R.id.btnBrowse), closed.findViewById(R.id.tvFileName));
        closed.findViewById(R.id.linear_cancel).performClick();

        act.findViewById(R.id.ivCreateNew).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etLearningDescription)).setText("Fence the slurry pit");
        choose(d.findViewById(R.id.autoComplete_RefLearningType), "Best Practice");
        choose(d.findViewById(R.id.autoComplete_RefLearningSubType), "Housekeeping");
        // Switching the type after a subtype was chosen must drop Housekeeping; the stored
        // learning_subtype is expected to be empty.
        choose(d.findViewById(R.id.autoComplete_RefLearningType), "Audit Finding");
        choose(d.findViewById(R.id.multiAutoComplete_ApplicableSite), "Mines");
        pickDate(d.findViewById(R.id.tv_setTargetDate), Y, 3, 3);
        ((EditText) d.findViewById(R.id.autoComplete_priority)).setText("High");
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Priority can't be blank"), "OK");
        // Choosing Medium and then retyping High leaves the text and the choice disagreeing, so
        // the save must still be refused; only a real choice of High passes.
        typeAndChoose(d.findViewById(R.id.autoComplete_priority), "M", "Medium");
        ((EditText) d.findViewById(R.id.autoComplete_priority)).setText("High");
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Priority can't be blank"), "OK");
        choose(d.findViewById(R.id.autoComplete_priority), "High");
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Learning created successfully"), "OK");
        JSONObject row = last("learnings");
        // The empty field in the middle is the subtype and the trailing one is learning_fpe. Both
        // are expected empty because nothing in this dialog set them.
        assertEquals("Fence the slurry pit|Audit Finding||High|", row.getString("description") + "|" + row.getString("learning_type")
                + "|" + row.getString("learning_subtype") + "|" + row.getString("priority") + "|" + row.getString("learning_fpe"));
        // The cancelled dialog's photo must not be uploaded with this learning.
        assertEquals(0, row.getJSONArray("actiondoc").length());
    }

    /**
     * Covers two failures of the save request, and in both cases the progress dialog must be gone
     * afterwards. The first is a handler that throws, which must show the network toast. The
     * second is a stopped server, whose toast must include ConnectException.
     */
    @Test
    public void failedCreateRequestsTakeTheirProgressDialogsDown() {
        LearningModuleActivity act = openLearning("safety", "safety123");
        act.findViewById(R.id.ivCreateNew).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.etLearningDescription)).setText("Fence the slurry pit");
        choose(d.findViewById(R.id.autoComplete_priority), "Medium");
        choose(d.findViewById(R.id.multiAutoComplete_ApplicableSite), "Mines");
        pickDate(d.findViewById(R.id.tv_setTargetDate), Y, 3, 3);
        server.on("createlrning", req -> {
            throw new IllegalStateException("save down");
        });
        d.findViewById(R.id.linear_save).performClick();
        idleUntil(() -> "Check your network connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
        // Stopping the server makes the next save fail to connect at all, which is a different
        // path from a server that answers with an error.
        server.stop();
        d.findViewById(R.id.linear_save).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertFalse(progressShowing());
    }

    /**
     * Edits LRN-903. The form must open preloaded with its sites, top locations, actions and
     * status. Picking the third status opens a comment box that must not be left empty. The saved
     * row must keep its site ids and actions and gain the PDF.
     */
    @Test
    public void editPicksANewTargetDateAndClosingAsksAComment() throws Exception {
        LearningModuleActivity act = openLearning("safety", "safety123");
        row(act, "LRN-903").findViewById(R.id.ivLearningEdit).performClick();
        Dialog d = dialogWith("Edit Learning - LRN-903");
        // Top locations load after the dialog opens, so the test waits for Crusher before reading
        // the form.
        idleUntil(() -> textOf(d.findViewById(R.id.topLocation_recycler_view)).contains("Crusher"));
        String form = textOf(d.getWindow().getDecorView());
        assertTrue(form, form.contains("Cement Plant") && form.contains("Mines") && form.contains("Packing Plant")
                && form.contains("Internal Audit") && form.contains("Inspect anchor points") && form.contains("In Progress"));
        // Month 6 here is stored as 07 in the 09.07 date, because the picker counts months from
        // zero.
        pickDate(d.findViewById(R.id.tv_setTargetDate), Y + 1, 6, 9);
        Spinner status = d.findViewById(R.id.spinner_Status);
        // Position 2 of the status spinner is saved as Closed, per the assertion below, and
        // selecting it must make the comment section visible.
        status.setSelection(2);
        idleUntil(() -> d.findViewById(R.id.linear_comment).getVisibility() == View.VISIBLE);
        ((EditText) d.findViewById(R.id.et_Comment)).setText("");
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Please enter comment"), "OK");
        ((EditText) d.findViewById(R.id.et_Comment)).setText("Harnesses issued to all crews");
        pickFile(act, d.findViewById(R.id.btnBrowse), "report.pdf", PDF);
        assertEquals("report.pdf", ((TextView) d.findViewById(R.id.tvFileName)).getText().toString());
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Learning updated successfully"), "OK");

        LearningModuleActivity again = open(waitForStart(act));
        idleUntil(() -> shown(again).contains("LRN-903"));
        JSONObject row = server.store.byId("learnings", "903");
        assertEquals("Closed|09.07." + (Y + 1) + "|Harnesses issued to all crews", row.getString("learningStatus") + "|"
                + row.getString("target_date") + "|" + row.getString("comment"));
        // The site and top-location ids the form loaded must be saved back unchanged, along with
        // the three actions.
        assertEquals("1,3", row.getString("aplsiteid"));
        assertEquals("102,302", row.getString("toplocationid"));
        assertEquals(3, row.getJSONArray("actdata").length());
        assertEquals(1, row.getJSONArray("actiondoc").length());
        assertArrayEquals(PDF, servedBytes(row.getJSONArray("actiondoc").getJSONObject(0).getString("fullpath")));
        row(again, "LRN-903").findViewById(R.id.tvLearningID).performClick();
        Dialog details = dialogWith("Learning Details - LRN-903");
        // The details dialog must show the new target date, not the one loaded when the edit
        // began.
        assertEquals("09.07." + (Y + 1), ((TextView) details.findViewById(R.id.tv_setTargetDate)).getText().toString());
    }

    /**
     * Changing the learning type in the edit dialog must replace the subtype offers and clear the
     * stored subtype. Unticking a site must drop it together with its top locations. In a second
     * edit, choosing a site after a top location must remove that top location.
     */
    @Test
    public void editKeepsSubTypesAndTopLocationsInStepWithWhatIsChosen() throws Exception {
        LearningModuleActivity act = openLearning("safety", "safety123");
        row(act, "LRN-903").findViewById(R.id.ivLearningEdit).performClick();
        Dialog d = dialogWith("Edit Learning - LRN-903");
        idleUntil(() -> textOf(d.findViewById(R.id.topLocation_recycler_view)).contains("Crusher"));
        AutoCompleteTextView subType = d.findViewById(R.id.autoComplete_RefLearningSubType);
        choose(d.findViewById(R.id.autoComplete_RefLearningType), "Best Practice");
        choose(d.findViewById(R.id.autoComplete_RefLearningType), "Incident Learning");
        idleUntil(() -> offered(subType).contains("Near Miss Learning"));
        assertFalse(offered(subType).contains("Housekeeping"));
        ((EditText) d.findViewById(R.id.autoComplete_priority)).setText("High");
        d.findViewById(R.id.linear_save).performClick();
        // The edit dialog refuses typed priority text with its own message, which differs from the
        // create dialog's.
        clickButton(dialogWith("Please select priority"), "OK");
        typeAndChoose(d.findViewById(R.id.autoComplete_priority), "L", "Low");
        row((RecyclerView) d.findViewById(R.id.applicableSite_recycler_view), "Mines").findViewById(R.id.checkedTextView).performClick();
        settle();
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Learning updated successfully"), "OK");
        JSONObject row = server.store.byId("learnings", "903");
        // After Mines is unticked only site id 1 remains, and toplocationid is expected empty, so
        // none of the earlier top locations are kept.
        assertEquals("Incident Learning||1|", row.getString("learning_type") + "|" + row.getString("learning_subtype")
                + "|" + row.getString("aplsiteid") + "|" + row.getString("toplocationid"));

        LearningModuleActivity again = open(waitForStart(act));
        row(again, "LRN-903").findViewById(R.id.ivLearningEdit).performClick();
        Dialog e = dialogWith("Edit Learning - LRN-903");
        choose(e.findViewById(R.id.multiAutoComplete_Toplocation), "Packing Plant");
        assertTrue(textOf(e.findViewById(R.id.topLocation_recycler_view)).contains("Packing Plant"));
        choose(e.findViewById(R.id.multiAutoComplete_ApplicableSite), "Mines");
        // Choosing Mines as a site is expected to reload the top locations and drop Packing Plant;
        // the change arrives asynchronously, so the test waits for it.
        idleUntil(() -> !textOf(e.findViewById(R.id.topLocation_recycler_view)).contains("Packing Plant"));
    }

    /**
     * With the status list request failing, the edit dialog must still load its top locations and
     * show the network toast. A save against the stopped server must then show a ConnectException
     * toast. Opening another edit dialog afterwards must not leave a progress dialog up.
     */
    @Test
    public void editCopesWithAMissingStatusListAndFailedRequests() {
        LearningModuleActivity act = openLearning("safety", "safety123");
        server.on("lrngstatus", req -> {
            throw new IllegalStateException("status down");
        });
        row(act, "LRN-903").findViewById(R.id.ivLearningEdit).performClick();
        Dialog d = dialogWith("Edit Learning - LRN-903");
        idleUntil(() -> textOf(d.findViewById(R.id.topLocation_recycler_view)).contains("Crusher"));
        idleUntil(() -> "Check your network connection.".equals(ShadowToast.getTextOfLatestToast()));
        server.stop();
        d.findViewById(R.id.linear_save).performClick();
        idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("ConnectException"));
        assertFalse(progressShowing());
        row(act, "LRN-901").findViewById(R.id.ivLearningEdit).performClick();
        dialogWith("Edit Learning - LRN-901");
        idleUntil(() -> !progressShowing());
    }

    /**
     * A worker opening the details dialog must see LRN-901's stored text, sites, top locations,
     * actions and observation code. The description field must be disabled, and no file must be
     * shown as chosen.
     */
    @Test
    public void detailsAreReadOnly() {
        LearningModuleActivity act = openLearning("worker", "worker123");
        row(act, "LRN-901").findViewById(R.id.tvLearningID).performClick();
        Dialog d = dialogWith("Learning Details - LRN-901");
        String text = textOf(d.getWindow().getDecorView());
        assertTrue(text, text.contains("Guard every rotating coupling") && text.contains("Cement Plant")
                && text.contains("Kiln Area") && text.contains("Audit all coupling guards") && text.contains("OBS-0001"));
        assertFalse(d.findViewById(R.id.etLearningDescription).isEnabled());
        assertEquals("No file chosen", ((TextView) d.findViewById(R.id.tvFileName)).getText().toString());
    }

    /**
     * An admin creates an action on LRN-901. Month 8 from the picker is stored as Y-09-07, year
     * first unlike the learning's dates. Picking Lena stores assign_to as 3.
     */
    @Test
    public void takeAnActionOnALearning() throws Exception {
        LearningModuleActivity act = openLearning("admin", "admin123");
        row(act, "LRN-901").findViewById(R.id.ivLearningAction).performClick();
        Dialog d = dialogWith("Create Action - LRN-901");
        ((EditText) d.findViewById(R.id.action_Desc)).setText("Replace the coupling guard");
        pickDate(d.findViewById(R.id.etDueDate), Y, 8, 7);
        choose(d.findViewById(R.id.autoComplete_Assignto), "Lena");
        ((EditText) d.findViewById(R.id.action_Comments)).setText("Before the next kiln start");
        takePhoto(act, d.findViewById(R.id.btnBrowse), d.findViewById(R.id.tvFileName));
        d.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        JSONObject action = last("actions");
        // hazard_id holds the learning code here; the observation tests store observation codes in
        // this same field.
        assertEquals("LRN-901|3|3|" + Y + "-09-07|Replace the coupling guard", action.getString("hazard_id") + "|" + action.getString("type")
                + "|" + action.getString("assign_to") + "|" + action.getString("due_date") + "|" + action.getString("action_desc"));
        assertEquals(1, action.getJSONArray("capafilecntimpidoc").length());
    }

    /**
     * With the action status list failing, the action dialog must refuse three saves in turn. It
     * refuses a typed assignee, then a typed name that disagrees with the last real choice. Once
     * an assignee is really chosen, it refuses the save for lack of a status.
     */
    @Test
    public void actionRefusesAnAssigneeOrStatusNotChosen() {
        LearningModuleActivity act = openLearning("admin", "admin123");
        server.on("actionstatus", req -> {
            throw new IllegalStateException("status down");
        });
        row(act, "LRN-902").findViewById(R.id.ivLearningAction).performClick();
        Dialog d = dialogWith("Create Action - LRN-902");
        idleUntil(() -> "Check your network connection.".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) d.findViewById(R.id.action_Desc)).setText("Mark the walkways again");
        pickDate(d.findViewById(R.id.etDueDate), Y, 8, 7);
        ((EditText) d.findViewById(R.id.autoComplete_Assignto)).setText("Lena");
        ((EditText) d.findViewById(R.id.action_Comments)).setText("Yellow paint");
        d.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("Action Assign To can't be blank"), "OK");
        typeAndChoose(d.findViewById(R.id.autoComplete_Assignto), "Om", "Omar");
        ((EditText) d.findViewById(R.id.autoComplete_Assignto)).setText("Lena");
        d.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("Action Assign To can't be blank"), "OK");
        choose(d.findViewById(R.id.autoComplete_Assignto), "Lena");
        d.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("Action status can't be blank"), "OK");
    }

    /**
     * The dialog must refuse a save without a description and then one without sites, storing
     * nothing. A direct request with an empty aplsite must also be refused by the server with
     * status 0.
     */
    @Test
    public void createRefusesAnEmptyDescriptionAndTheServerRefusesMissingSites() throws Exception {
        LearningModuleActivity act = openLearning("safety", "safety123");
        int before = server.store.table("learnings").size();
        act.findViewById(R.id.ivCreateNew).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        choose(d.findViewById(R.id.autoComplete_priority), "Low");
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Description can't be blank"), "OK");
        ((EditText) d.findViewById(R.id.etLearningDescription)).setText("No sites yet");
        d.findViewById(R.id.linear_save).performClick();
        clickButton(dialogWith("Applicable Sites can't be blank"), "OK");
        // settle lets any pending request finish before the table sizes are compared.
        settle();
        assertEquals(before, server.store.table("learnings").size());
        // Sent straight to the server, past the form's own checks, so the refusal has to come from
        // the server alone.
        assertEquals("0", post("action=createlrning&aid=&user_id=2&description=x&priority=1&aplsite=&target_date=2031-01-01")
                .getString("status"));
    }

    /**
     * Uses direct requests only. An empty aid creates a row, and a non-empty aid updates that row
     * in place. An update without actionDetails leaves the stored actions alone.
     */
    @Test
    public void createThenUpdateByAidAndMissingActionDetailsKeepActions() throws Exception {
        // actionDetails carries one filled action and one whose fields are all empty; the
        // assertion below expects only one stored action, so the blank entry is dropped.
        JSONObject made = post("action=createlrning&aid=&user_id=2&description=First&priority=2&aplsite=2,4&toplocation=201"
                + "&target_date=2031-01-01&learningStatus=&actionDetails=" + URLEncoder.encode(
                "[{\"rqaction\":\"A\",\"acttarget\":\"1-1-2031\"},{\"rqaction\":\"\",\"acttarget\":\"\"}]", "UTF-8"));
        assertEquals("1", made.getString("status"));
        JSONObject row = last("learnings");
        assertEquals("LRN-" + row.getString("id"), row.getString("learning_id"));
        // Site ids 2,4 and top-location id 201 are stored as their names, and an empty
        // learningStatus still becomes Open.
        assertEquals("Open|Power Plant,Colony|Turbine Hall|3", row.getString("learningStatus") + "|" + row.getString("aplsite")
                + "|" + row.getString("toplocation") + "|" + row.getString("action_userid"));
        assertEquals(1, row.getJSONArray("actdata").length());
        int count = server.store.table("learnings").size();
        // The aid is the same, so the table size must not change; the target date is sent day
        // first here and is stored as sent.
        assertEquals("1", post("action=createlrning&aid=" + row.getString("id") + "&user_id=2&description=Second&priority=2"
                + "&aplsite=2&target_date=02.02.2031&learningStatus=2").getString("status"));
        assertEquals(count, server.store.table("learnings").size());
        // row is the object returned by last() before the update and is not fetched again, so this
        // check expects that same object to show the update.
        assertEquals("Second|In Progress|02.02.2031|1", row.getString("description") + "|" + row.getString("learningStatus")
                + "|" + row.getString("target_date") + "|" + row.getJSONArray("actdata").length());
        // Sending learningStatus 3 with an empty comment is expected to be refused with status 0.
        assertEquals("0", post("action=createlrning&aid=" + row.getString("id") + "&user_id=2&description=Third&priority=2"
                + "&aplsite=2&target_date=2031-02-02&learningStatus=3&comment=").getString("status"));
        // The dashboard listing for user 3 must include the new learning and leave out LRN-902.
        JSONObject open = post("action=dashboardlrnlisting&user_id=3&flag=dashboard");
        assertTrue(open.toString().contains(row.getString("learning_id")));
        assertFalse(open.toString().contains("LRN-902"));
    }

    /**
     * Signs in, taps the learning tile, opens the activity it starts, and waits for the list to
     * get an adapter. The failed-listing test shows the adapter stays null when the listing fails,
     * so callers can read rows as soon as this returns.
     */
    private LearningModuleActivity openLearning(String user, String password) {
        Activity home = signIn(user, password);
        home.findViewById(R.id.rlLearning).performClick();
        LearningModuleActivity act = open(waitForStart(home));
        idleUntil(() -> ((RecyclerView) act.findViewById(R.id.recyclerView)).getAdapter() != null);
        return act;
    }

    /**
     * Reads the list's text after laying it out, since a RecyclerView creates its row views only
     * during layout.
     */
    private static String shown(Activity act) {
        return textOf(laidOut(act.findViewById(R.id.recyclerView)));
    }
}
