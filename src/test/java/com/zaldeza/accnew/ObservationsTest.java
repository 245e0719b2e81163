/*
 * Drives the observation dashboard under Robolectric against the stub server. Tests open the list
 * and fill the create, edit and action dialogs. They then check the stored rows, the uploaded
 * bytes and the inbox entries. The private helpers at the end wait on spinners and lists that load
 * asynchronously: rows returns -1 until the list has an adapter, and pick waits through index
 * until an item is offered before selecting it. fillCreate walks the site cascade in order, so
 * each spinner has its items when it is picked. Some tests install failing handlers with server.on
 * to check toasts, refused saves and retries.
 */
package com.zaldeza.accnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zaldeza.accnew.Observation.ObservationDashboardActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class ObservationsTest extends AppTestBase {
    /**
     * A worker sees the two seeded observations. Searching for kiln narrows the list to OBS-0001,
     * and the escalated filter also leaves only OBS-0001. Tapping OBS-0002's code expands its row
     * to show status, top location and risk.
     */
    @Test
    public void listSearchEscalatedAndDetails() {
        ObservationDashboardActivity obs = openObservations("worker", "worker123");
        idleUntil(() -> rows(obs) == 2);
        String screen = textOf(obs.getWindow().getDecorView());
        assertTrue(screen.contains("OBS-0001") && screen.contains("Oil spill near crusher walkway"));

        obs.findViewById(R.id.ivSearch).performClick();
        ((EditText) obs.findViewById(R.id.etSearchEdit)).setText("kiln");
        idleUntil(() -> rows(obs) == 1);
        assertTrue(textOf(obs.findViewById(R.id.recyclerView)).contains("OBS-0001"));
        obs.findViewById(R.id.btnClear).performClick();
        idleUntil(() -> rows(obs) == 2);

        obs.findViewById(R.id.chkObsEscalated).performClick();
        idleUntil(() -> rows(obs) == 1);
        assertTrue(textOf(obs.findViewById(R.id.recyclerView)).contains("OBS-0001"));
        obs.findViewById(R.id.chkObsEscalated).performClick();
        idleUntil(() -> rows(obs) == 2);

        View row = row(obs, "OBS-0002");
        // Clicking the code expands the row in place, so its details are read from the same row
        // view.
        row.findViewById(R.id.tvHazardId).performClick();
        String details = textOf(row);
        System.out.println("Observation row with details:\n" + details);
        assertTrue(details.contains("Closed") && details.contains("Crusher") && details.contains("Low Risk"));
    }

    /**
     * Creates an observation through the full site cascade, removes one chip from the
     * action-required-by list and attaches a PDF. It then checks the stored fields, the file bytes
     * and the inbox entries.
     */
    @Test
    public void createWithCascadeChipsAndPdf() throws Exception {
        ObservationDashboardActivity obs = openObservations("worker", "worker123");
        idleUntil(() -> rows(obs) == 2);
        Dialog form = openCreate(obs);
        fillCreate(form, "Guard rail broken at kiln platform");
        // The exact-location section is expected to be visible once fillCreate's cascade has run.
        assertEquals(View.VISIBLE, form.findViewById(R.id.rlExactLocation).getVisibility());
        RecyclerView chips = form.findViewById(R.id.actionRequiredBy_recycler_view);
        // Lena is added and her chip then unticked: she must go, while Ravi, added by fillCreate,
        // stays.
        typeAndChoose(form.findViewById(R.id.actv_FurtherAction), "Le", "Lena");
        row(chips, "Lena").findViewById(R.id.checkedTextView).performClick();
        settle();
        assertFalse(textOf(chips).contains("Lena"));
        assertTrue(textOf(chips).contains("Ravi K Menon"));

        pickFile(obs, form.findViewById(R.id.btnBrowse), "report.pdf", PDF);
        assertEquals("report.pdf", ((TextView) form.findViewById(R.id.tvFileName)).getText().toString());

        form.findViewById(R.id.btnSubmit).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        ObservationDashboardActivity again = open(waitForStart(obs));
        idleUntil(() -> rows(again) == 3);
        JSONObject saved = last("observations");
        assertTrue(textOf(again.findViewById(R.id.recyclerView)).contains(saved.getString("hazard_id")));
        assertEquals("Cement Plant", saved.getString("obssite"));
        assertEquals("Kiln Area", saved.getString("top_location"));
        assertEquals("Cooler", saved.getString("exactLocation"));
        assertEquals("Zone 1", saved.getString("zoneNum"));
        assertEquals("Not wearing PPE", saved.getString("hazard_subtype"));
        // Lena was removed, so only two ids are expected, those of the people left in the chips.
        assertEquals("2,4", saved.getString("action_requirebyid"));
        assertEquals("Open", saved.getString("status"));
        // High risk, picked in fillCreate, sets the target date seven days from today; it is
        // stored year first.
        assertEquals(plusDays(7, "yyyy-MM-dd"), saved.getString("target_date"));
        JSONObject doc = saved.getJSONArray("filecntimpidoc").getJSONObject(0);
        assertEquals("report.pdf", doc.getString("document"));
        assertArrayEquals(PDF, servedBytes(doc.getString("fullpath")));
        // Two inbox entries of type 2 for the new code are expected, matching the two ids in
        // action_requirebyid.
        assertEquals(2, inbox("2", saved.getString("hazard_id")));

        // A new observation is not escalated, so the escalated filter must hide it and leave only
        // OBS-0001.
        again.findViewById(R.id.chkObsEscalated).performClick();
        idleUntil(() -> rows(again) == 1);
        assertFalse(textOf(again.findViewById(R.id.recyclerView)).contains(saved.getString("hazard_id")));
    }

    /**
     * A safety user's edit of OBS-0001 must preselect the stored site, top location, subtype and
     * relevant HSS, and list Ravi in the chips. Choosing Closed must require a verification
     * comment. A picked PNG must be saved under a .jpg name.
     */
    @Test
    public void editPreselectsAndClosedAsksVerification() throws Exception {
        ObservationDashboardActivity obs = openObservations("safety", "safety123");
        Dialog form = openEdit(obs, "OBS-0001");
        Spinner exact = form.findViewById(R.id.spinner_exactloacation);
        // The test waits only for the exact-location spinner and then reads the others straight
        // away.
        idleUntil(() -> "Kiln Outlet".equals(String.valueOf(exact.getSelectedItem())));
        assertEquals("Cement Plant", selected(form, R.id.spinner_observation_site));
        assertEquals("Kiln Area", selected(form, R.id.spinner_topLocation));
        assertEquals("Unguarded machinery", selected(form, R.id.spinner_ObservationSubtype));
        assertEquals("Electrical Safety", selected(form, R.id.spinner_Relevant));
        assertTrue(textOf(form.findViewById(R.id.actionRequiredBy_recycler_view)).contains("Ravi K Menon"));

        pick(form, R.id.spinner_observationStatus, "Closed");
        assertEquals(View.VISIBLE, form.findViewById(R.id.linear_comment).getVisibility());
        form.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("Please enter VerificationComment"), "OK");
        ((EditText) form.findViewById(R.id.et_Comment)).setText("Guard refitted and checked");

        // A PNG is picked, but the file name is expected to end in .jpg, both in the form and in
        // the stored document.
        pickFile(obs, form.findViewById(R.id.btnBrowse), "photo.png", png());
        assertTrue(((TextView) form.findViewById(R.id.tvFileName)).getText().toString().endsWith(".jpg"));

        form.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("updated successfully"), "OK");
        ObservationDashboardActivity again = open(waitForStart(obs));
        idleUntil(() -> rows(again) == 2);
        View row = row(again, "OBS-0001");
        row.findViewById(R.id.tvHazardId).performClick();
        assertTrue(textOf(row).contains("Closed"));
        JSONObject saved = server.store.byId("observations", "1");
        assertEquals("Guard refitted and checked", saved.getString("verification"));
        assertTrue(saved.getJSONArray("filecntimpidoc").getJSONObject(0).getString("document").endsWith(".jpg"));
    }

    /** OBS-0002's stored Relevant HSS and zone are in no list, so those spinners select nothing. */
    @Test
    public void editAnObservationWithoutZoneOrRelevantHss() throws Exception {
        ObservationDashboardActivity obs = openObservations("safety", "safety123");
        Dialog form = openEdit(obs, "OBS-0002");
        idleUntil(() -> "Crusher".equals(selected(form, R.id.spinner_topLocation)));
        // settle lets pending loads finish before the description is changed and saved.
        settle();
        ((EditText) form.findViewById(R.id.et_Description)).setText("Oil spill near crusher walkway, drip tray fitted");
        form.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("updated successfully"), "OK");
        JSONObject saved = server.store.byId("observations", "2");
        // zoneNum is expected empty because the stored zone matched no list entry and so nothing
        // was selected.
        assertEquals("Oil spill near crusher walkway, drip tray fitted|Mines|Crusher|", saved.getString("description")
                + "|" + saved.getString("obssite") + "|" + saved.getString("top_location") + "|" + saved.getString("zoneNum"));
    }

    /**
     * Creates an action on OBS-0001 due today. A typed Ravi after choosing Omar is refused, with a
     * message spelled differently from the learning form's. After choosing Omar again and adding a
     * photo, the save must store his full name, status Open, today's date and a .jpg document.
     */
    @Test
    public void actionAssignedWithCameraPhoto() throws Exception {
        ObservationDashboardActivity obs = openObservations("safety", "safety123");
        idleUntil(() -> rows(obs) == 2);
        row(obs, "OBS-0001").findViewById(R.id.ivObservationAction).performClick();
        Dialog form = dialogHaving(R.id.btnSubmitAction);
        assertTrue(textOf(form.getWindow().getDecorView()).contains("Create Action - OBS-0001"));
        ((EditText) form.findViewById(R.id.action_Desc)).setText("Refit the coupling guard");
        pickToday(form.findViewById(R.id.etDueDate));
        typeAndChoose(form.findViewById(R.id.autoComplete_Assignto), "Om", "Omar");
        ((EditText) form.findViewById(R.id.autoComplete_Assignto)).setText("Ravi");
        form.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("Action Assignto can't be blank"), "OK");
        typeAndChoose(form.findViewById(R.id.autoComplete_Assignto), "Om", "Omar");
        ((EditText) form.findViewById(R.id.action_Comments)).setText("Before the next shift");
        takePhoto(obs, form.findViewById(R.id.btnBrowse), form.findViewById(R.id.tvFileName));
        form.findViewById(R.id.btnSubmitAction).performClick();
        // The success dialog is not dismissed here; the stored action is read straight away.
        dialogWith("created successfully");

        JSONObject action = last("actions");
        assertEquals("OBS-0001", action.getString("hazard_id"));
        assertEquals("Omar Shaikh", action.getString("assign_to_name"));
        assertEquals("Open", action.getString("status_name"));
        assertEquals(plusDays(0, "yyyy-MM-dd"), action.getString("due_date"));
        assertTrue(action.getJSONArray("capafilecntimpidoc").getJSONObject(0).getString("document").endsWith(".jpg"));
        // The action creates one inbox entry, of type 4, keyed by the action id in the hazard_id
        // field.
        assertEquals(1, inbox("4", action.getString("action_id")));
    }

    /**
     * A photo picked in the create form must open in the image screen with a local drawable. After
     * saving, the edit dialog's image must open the stored path, loaded through Glide.
     */
    @Test
    public void viewPickedAndStoredImage() throws Exception {
        ObservationDashboardActivity obs = openObservations("worker", "worker123");
        idleUntil(() -> rows(obs) == 2);
        Dialog form = openCreate(obs);
        fillCreate(form, "Loose cable across walkway");
        takePhoto(obs, form.findViewById(R.id.btnBrowse), form.findViewById(R.id.tvFileName));
        form.findViewById(R.id.imagefile).performClick();
        ImageView local = open(waitForStart(obs)).findViewById(R.id.imagePic);
        assertEquals(View.VISIBLE, local.getVisibility());
        assertNotNull(local.getDrawable());

        form.findViewById(R.id.btnSubmit).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        ObservationDashboardActivity again = open(waitForStart(obs));
        idleUntil(() -> rows(again) == 3);
        row(again, last("observations").getString("hazard_id")).findViewById(R.id.ivObservationEdit).performClick();
        Dialog edit = dialogHaving(R.id.btnSave);
        edit.findViewById(R.id.imagefile).performClick();
        Intent view = waitForStart(again);
        assertEquals(last("observations").getJSONArray("filecntimpidoc").getJSONObject(0).getString("fullpath"),
                view.getStringExtra("fileUrl"));
        ImageView stored = open(view).findViewById(R.id.imagePic);
        // The remote image loads asynchronously, so the test waits until the view holds a drawable
        // whose class name starts with Glide.
        idleUntil(() -> stored.getDrawable() != null
                && stored.getDrawable().getClass().getSimpleName().startsWith("Glide"));
    }

    /**
     * Each risk sets its own target date: Low is 30 days ahead, Medium 15 and High 7. The date
     * shows as day . month . year, with a two-digit day and an unpadded month; the 5th of March,
     * for example, shows as 05 . 3 . followed by the year.
     */
    @Test
    public void riskPrioritySetsTargetDate() {
        ObservationDashboardActivity obs = openObservations("worker", "worker123");
        Dialog form = openCreate(obs);
        TextView date = form.findViewById(R.id.tv_setRiskDate);
        pick(form, R.id.spinner_RiskPriority, "Low Risk - Risk of minor injury / incident");
        assertEquals(plusDays(30, "dd . M . yyyy"), date.getText().toString());
        pick(form, R.id.spinner_RiskPriority, "Medium Risk - Risk of major injury/ incident");
        assertEquals(plusDays(15, "dd . M . yyyy"), date.getText().toString());
        pick(form, R.id.spinner_RiskPriority, "High Risk - Risk of fatality");
        assertEquals(plusDays(7, "dd . M . yyyy"), date.getText().toString());
    }

    /**
     * An empty form is refused for its site first. After fillCreate with an empty description, it
     * is refused for the description. The dialog stays open and the table still holds only the two
     * seeded rows.
     */
    @Test
    public void emptyRequiredFieldIsRefused() {
        ObservationDashboardActivity obs = openObservations("worker", "worker123");
        Dialog form = openCreate(obs);
        form.findViewById(R.id.btnSubmit).performClick();
        clickButton(dialogWith("Please select site"), "OK");
        fillCreate(form, "");
        form.findViewById(R.id.btnSubmit).performClick();
        clickButton(dialogWith("Please enter description of observation"), "OK");
        assertTrue(form.isShowing());
        assertEquals(2, server.store.table("observations").size());
    }

    /**
     * With the status list request failing, no status can be chosen, so even a fully filled action
     * form is refused and stays open.
     */
    @Test
    public void actionWithoutStatusListIsRefused() {
        server.on("actionstatus", req -> {
            throw new IllegalStateException("status list down");
        });
        ObservationDashboardActivity obs = openObservations("safety", "safety123");
        idleUntil(() -> rows(obs) == 2);
        row(obs, "OBS-0001").findViewById(R.id.ivObservationAction).performClick();
        Dialog form = dialogHaving(R.id.btnSubmitAction);
        fillAction(form);
        form.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("Action status can't be blank"), "OK");
        assertTrue(form.isShowing());
    }

    /** A listing that fails leaves no "Please wait..." dialog over the screen. */
    @Test
    public void failedListingLeavesNoProgress() {
        // The handler is installed before the screen opens, so the very first listing request
        // fails.
        server.on("obslisting", req -> {
            throw new IllegalStateException("listing down");
        });
        openObservations("worker", "worker123");
        idleUntil(() -> "Check your network connection.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progressShowing());
    }

    /** A people list whose request fails once is asked for again, on the create and the edit form. */
    @Test
    public void peopleListsRetryAFailedRequest() {
        ObservationDashboardActivity obs = openObservations("safety", "safety123");
        Dialog form = openCreate(obs);
        // Waits for the people list to load before installing the failing handler, so the failure
        // falls on a later request.
        idleUntil(() -> ((AutoCompleteTextView) form.findViewById(R.id.actv_FurtherAction)).getAdapter() != null);
        peopleFailingOnce();
        pick(form, R.id.spinner_reportedBy, "Employee");
        // Omar must still be offered after the failure, so the failed request was made again.
        typeAndChoose(form.findViewById(R.id.actv_ReportedByName), "Om", "Omar");
        form.findViewById(R.id.btnCancel).performClick();

        // A fresh handler with its own flag, so the edit form's people request fails once too, and
        // Ravi must still appear.
        peopleFailingOnce();
        Dialog edit = openEdit(obs, "OBS-0001");
        idleUntil(() -> textOf(edit.findViewById(R.id.actionRequiredBy_recycler_view)).contains("Ravi K Menon"));
    }

    /** A txt, docx or xlsx document reaches the server from the create, action and edit forms. */
    @Test
    public void otherDocumentTypesAreUploaded() throws Exception {
        byte[] text = "Checked by the shift lead".getBytes(StandardCharsets.UTF_8);
        ObservationDashboardActivity obs = openObservations("safety", "safety123");
        Dialog form = openCreate(obs);
        fillCreate(form, "Loose cable tray");
        pickFile(obs, form.findViewById(R.id.btnBrowse), "notes.txt", text);
        form.findViewById(R.id.btnSubmit).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        // The server must serve back exactly the bytes that were picked.
        assertArrayEquals(text, uploaded(last("observations"), "filecntimpidoc"));

        ObservationDashboardActivity again = open(waitForStart(obs));
        idleUntil(() -> rows(again) == 3);
        row(again, "OBS-0001").findViewById(R.id.ivObservationAction).performClick();
        Dialog action = dialogHaving(R.id.btnSubmitAction);
        fillAction(action);
        pickFile(again, action.findViewById(R.id.btnBrowse), "plan.docx", text);
        action.findViewById(R.id.btnSubmitAction).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        assertArrayEquals(text, uploaded(last("actions"), "capafilecntimpidoc"));

        row(again, "OBS-0002").findViewById(R.id.ivObservationEdit).performClick();
        Dialog edit = dialogHaving(R.id.btnSave);
        // The same wait as for the other OBS-0002 edit: the top location first, then settle,
        // before a file is picked.
        idleUntil(() -> "Crusher".equals(selected(edit, R.id.spinner_topLocation)));
        settle();
        pickFile(again, edit.findViewById(R.id.btnBrowse), "list.xlsx", text);
        edit.findViewById(R.id.btnSave).performClick();
        clickButton(dialogWith("updated successfully"), "OK");
        assertArrayEquals(text, uploaded(server.store.byId("observations", "2"), "filecntimpidoc"));
    }

    // --- driving the screens ---

    private ObservationDashboardActivity openObservations(String user, String password) {
        // Does not wait for the list; callers wait through rows or openEdit.
        Activity home = signIn(user, password);
        home.findViewById(R.id.rlObservations).performClick();
        return open(waitForStart(home));
    }

    /**
     * Opens the create dialog and waits until High Risk is offered past position 0 and Open sits
     * at position 0 of the status spinner, so both lists have loaded before the dialog is used.
     */
    private static Dialog openCreate(ObservationDashboardActivity obs) {
        obs.findViewById(R.id.btnCreateNew).performClick();
        Dialog form = dialogHaving(R.id.btnSubmit);
        idleUntil(() -> index(form.findViewById(R.id.spinner_RiskPriority), "High Risk - Risk of fatality") > 0
                && index(form.findViewById(R.id.spinner_observationStatus), "Open") == 0);
        return form;
    }

    /**
     * Waits for the two seeded rows so that row can find the code, then opens its edit dialog.
     */
    private static Dialog openEdit(ObservationDashboardActivity obs, String code) {
        idleUntil(() -> rows(obs) == 2);
        row(obs, code).findViewById(R.id.ivObservationEdit).performClick();
        return dialogHaving(R.id.btnSave);
    }

    /** Fills every required field of the create form: the site cascade, people, type, risk and texts. */
    private static void fillCreate(Dialog form, String description) {
        // The cascade is picked top down, because pick waits for each spinner's items, which
        // appear only after the one above it is chosen.
        pick(form, R.id.spinner_site, "North Works");
        pick(form, R.id.spinner_observation_site, "Cement Plant");
        pick(form, R.id.spinner_topLocation, "Kiln Area");
        pick(form, R.id.spinner_exactloacation, "Cooler");
        pick(form, R.id.spinner_zoneNumber, "Zone 1");
        pick(form, R.id.spinner_reportedBy, "Employee");
        pickToday(form.findViewById(R.id.etDateObsIdentified));
        // Two people are added to the further-action chips; the create test later removes a third
        // and expects these two to stay.
        typeAndChoose(form.findViewById(R.id.actv_FurtherAction), "Ra", "Ravi");
        typeAndChoose(form.findViewById(R.id.actv_FurtherAction), "Om", "Omar");
        pick(form, R.id.spinner_ObservationType, "Unsafe Act");
        pick(form, R.id.spinner_ObservationSubtype, "Not wearing PPE");
        pick(form, R.id.spinner_Relevant, "Working at Height");
        pick(form, R.id.spinner_RiskPriority, "High Risk - Risk of fatality");
        ((EditText) form.findViewById(R.id.etActionTaken)).setText("Area cordoned off");
        ((EditText) form.findViewById(R.id.et_Description)).setText(description);
    }

    /** Fills the action form's required fields, with Omar as the assignee. */
    private static void fillAction(Dialog form) {
        ((EditText) form.findViewById(R.id.action_Desc)).setText("Refit the coupling guard");
        pickToday(form.findViewById(R.id.etDueDate));
        typeAndChoose(form.findViewById(R.id.autoComplete_Assignto), "Om", "Omar");
        ((EditText) form.findViewById(R.id.action_Comments)).setText("Before the next shift");
    }

    /**
     * Compares by String.valueOf, so items of any type can be matched. It returns -1 when the
     * spinner has no adapter or does not hold the item, which lets pick keep waiting.
     */
    private static int index(Spinner spinner, String item) {
        SpinnerAdapter adapter = spinner.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (item.equals(String.valueOf(adapter.getItem(i)))) {
                return i;
            }
        }
        return -1;
    }

    /** Waits for the item to be offered, then selects it as a user would. */
    private static void pick(Dialog form, int id, String item) {
        Spinner spinner = form.findViewById(id);
        idleUntil(() -> index(spinner, item) >= 0);
        spinner.setSelection(index(spinner, item));
        settle();
        // Checks that the selection still holds after settle, which catches any reload that reset
        // it.
        assertEquals(item, String.valueOf(spinner.getSelectedItem()));
    }

    private static String selected(Dialog form, int id) {
        return String.valueOf(((Spinner) form.findViewById(id)).getSelectedItem());
    }

    /**
     * Returns -1 while the list has no adapter, so a wait for a row count cannot pass before the
     * listing has loaded.
     */
    private static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /**
     * Counts the inbox rows whose type matches and whose hazard_id equals the code; action entries
     * are matched on that same field.
     */
    private int inbox(String type, String code) throws Exception {
        int n = 0;
        for (JSONObject m : server.store.table("inbox")) {
            n += type.equals(m.getString("type")) && code.equals(m.getString("hazard_id")) ? 1 : 0;
        }
        return n;
    }

    /**
     * Adds the days to now and formats the result in the default locale; 7 with yyyy-MM-dd gives
     * the year-first date one week ahead.
     */
    private static String plusDays(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    /** The people list of the stub server, after one failed request. */
    private void peopleFailingOnce() {
        // A one-element array, because the lambda may capture only effectively final locals while
        // the flag must change after the first request.
        boolean[] failed = {false};
        server.on("actionrequiredby", req -> {
            if (!failed[0]) {
                failed[0] = true;
                throw new IllegalStateException("busy");
            }
            JSONArray people = new JSONArray();
            // optString lets users who lack a name part or an email still be listed.
            for (JSONObject u : server.store.table("users")) {
                people.put(new JSONObject().put("id", u.getString("id")).put("email", u.optString("email"))
                        .put("first_name", u.optString("first_name")).put("middle_name", u.optString("middle_name"))
                        .put("last_name", u.optString("last_name")));
            }
            return people;
        });
    }

    /** The bytes the server serves for the first file stored on that row. */
    private static byte[] uploaded(JSONObject row, String files) throws Exception {
        return servedBytes(row.getJSONArray(files).getJSONObject(0).getString("fullpath"));
    }

    /**
     * Compresses a 30 by 20 bitmap to PNG, giving real image bytes for tests that pick a photo
     * file.
     */
    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
