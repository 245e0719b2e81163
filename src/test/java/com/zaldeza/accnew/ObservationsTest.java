package com.zaldeza.accnew;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.zaldeza.accnew.Observation.ObservationDashboardActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

public class ObservationsTest extends AppTestBase {
    private static final byte[] PDF = "%PDF-1.4\n1 0 obj<<>>endobj\n%%EOF\n".getBytes();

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
        row.findViewById(R.id.tvHazardId).performClick();
        String details = textOf(row);
        System.out.println("Observation row with details:\n" + details);
        assertTrue(details.contains("Closed") && details.contains("Crusher") && details.contains("Low Risk"));
    }

    @Test
    public void createWithCascadeChipsAndPdf() throws Exception {
        ObservationDashboardActivity obs = openObservations("worker", "worker123");
        idleUntil(() -> rows(obs) == 2);
        Dialog form = openCreate(obs);
        fillCreate(form, "Guard rail broken at kiln platform");
        assertEquals(View.VISIBLE, form.findViewById(R.id.rlExactLocation).getVisibility());
        assertTrue(textOf(form.findViewById(R.id.actionRequiredBy_recycler_view)).contains("Ravi K Menon"));

        streams(obs, Uri.parse("content://picked.files/report.pdf"), PDF);
        form.findViewById(R.id.btnBrowse).performClick();
        pickFile(obs, Uri.parse("content://picked.files/report.pdf"));
        assertEquals("report.pdf", ((TextView) form.findViewById(R.id.tvFileName)).getText().toString());

        form.findViewById(R.id.btnSubmit).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        ObservationDashboardActivity again = open(waitForStart(obs));
        idleUntil(() -> rows(again) == 3);
        JSONObject saved = newest();
        assertTrue(textOf(again.findViewById(R.id.recyclerView)).contains(saved.getString("hazard_id")));
        assertEquals("Cement Plant", saved.getString("obssite"));
        assertEquals("Kiln Area", saved.getString("top_location"));
        assertEquals("Cooler", saved.getString("exactLocation"));
        assertEquals("Zone 1", saved.getString("zoneNum"));
        assertEquals("Not wearing PPE", saved.getString("hazard_subtype"));
        assertEquals("2,4", saved.getString("action_requirebyid"));
        assertEquals("Open", saved.getString("status"));
        assertEquals(plusDays(7, "yyyy-MM-dd"), saved.getString("target_date"));
        JSONObject doc = saved.getJSONArray("filecntimpidoc").getJSONObject(0);
        assertEquals("report.pdf", doc.getString("document"));
        assertArrayEquals(PDF, get(doc.getString("fullpath")));
        assertEquals(2, inbox("2", saved.getString("hazard_id")));

        again.findViewById(R.id.chkObsEscalated).performClick();
        idleUntil(() -> rows(again) == 1);
        assertFalse(textOf(again.findViewById(R.id.recyclerView)).contains(saved.getString("hazard_id")));
    }

    @Test
    public void editPreselectsAndClosedAsksVerification() throws Exception {
        ObservationDashboardActivity obs = openObservations("safety", "safety123");
        idleUntil(() -> rows(obs) == 2);
        row(obs, "OBS-0001").findViewById(R.id.ivObservationEdit).performClick();
        Dialog form = dialogHaving(R.id.btnSave);
        Spinner exact = form.findViewById(R.id.spinner_exactloacation);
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

        streams(obs, Uri.parse("content://picked.files/photo.png"), png());
        form.findViewById(R.id.btnBrowse).performClick();
        pickFile(obs, Uri.parse("content://picked.files/photo.png"));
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

    @Test
    public void actionAssignedWithCameraPhoto() throws Exception {
        ObservationDashboardActivity obs = openObservations("safety", "safety123");
        idleUntil(() -> rows(obs) == 2);
        row(obs, "OBS-0001").findViewById(R.id.ivObservationAction).performClick();
        Dialog form = dialogHaving(R.id.btnSubmitAction);
        assertTrue(textOf(form.getWindow().getDecorView()).contains("Create Action - OBS-0001"));
        ((EditText) form.findViewById(R.id.action_Desc)).setText("Refit the coupling guard");
        form.findViewById(R.id.etDueDate).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(form.findViewById(R.id.autoComplete_Assignto), "Om", 0);
        ((EditText) form.findViewById(R.id.action_Comments)).setText("Before the next shift");
        form.findViewById(R.id.btnBrowse).performClick();
        takePhoto(obs);
        form.findViewById(R.id.btnSubmitAction).performClick();
        dialogWith("created successfully");

        List<JSONObject> actions = server.store.table("actions");
        JSONObject action = actions.get(actions.size() - 1);
        assertEquals("OBS-0001", action.getString("hazard_id"));
        assertEquals("Omar Shaikh", action.getString("assign_to_name"));
        assertEquals("Open", action.getString("status_name"));
        assertEquals(plusDays(0, "yyyy-MM-dd"), action.getString("due_date"));
        assertTrue(action.getJSONArray("capafilecntimpidoc").getJSONObject(0).getString("document").endsWith(".jpg"));
        assertEquals(1, inbox("4", action.getString("action_id")));
    }

    @Test
    public void viewPickedAndStoredImage() throws Exception {
        ObservationDashboardActivity obs = openObservations("worker", "worker123");
        idleUntil(() -> rows(obs) == 2);
        Dialog form = openCreate(obs);
        fillCreate(form, "Loose cable across walkway");
        form.findViewById(R.id.btnBrowse).performClick();
        takePhoto(obs);
        form.findViewById(R.id.imagefile).performClick();
        ImageView local = ((Activity) open(waitForStart(obs))).findViewById(R.id.imagePic);
        assertEquals(View.VISIBLE, local.getVisibility());
        assertNotNull(local.getDrawable());

        form.findViewById(R.id.btnSubmit).performClick();
        clickButton(dialogWith("created successfully"), "OK");
        ObservationDashboardActivity again = open(waitForStart(obs));
        idleUntil(() -> rows(again) == 3);
        row(again, newest().getString("hazard_id")).findViewById(R.id.ivObservationEdit).performClick();
        Dialog edit = dialogHaving(R.id.btnSave);
        edit.findViewById(R.id.imagefile).performClick();
        Intent view = waitForStart(again);
        assertEquals(newest().getJSONArray("filecntimpidoc").getJSONObject(0).getString("fullpath"),
                view.getStringExtra("fileUrl"));
        ImageView stored = ((Activity) open(view)).findViewById(R.id.imagePic);
        idleUntil(() -> stored.getDrawable() != null
                && stored.getDrawable().getClass().getSimpleName().startsWith("Glide"));
    }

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

    // --- driving the screens ---

    private ObservationDashboardActivity openObservations(String user, String password) {
        Activity home = signIn(user, password);
        home.findViewById(R.id.rlObservations).performClick();
        return open(waitForStart(home));
    }

    private static Dialog openCreate(ObservationDashboardActivity obs) {
        obs.findViewById(R.id.btnCreateNew).performClick();
        Dialog form = dialogHaving(R.id.btnSubmit);
        idleUntil(() -> index(form.findViewById(R.id.spinner_RiskPriority), "High Risk - Risk of fatality") > 0
                && index(form.findViewById(R.id.spinner_observationStatus), "Open") == 0);
        return form;
    }

    /** Fills every required field of the create form: the site cascade, people, type, risk and texts. */
    private static void fillCreate(Dialog form, String description) {
        pick(form, R.id.spinner_site, "North Works");
        pick(form, R.id.spinner_observation_site, "Cement Plant");
        pick(form, R.id.spinner_topLocation, "Kiln Area");
        pick(form, R.id.spinner_exactloacation, "Cooler");
        pick(form, R.id.spinner_zoneNumber, "Zone 1");
        pick(form, R.id.spinner_reportedBy, "Employee");
        form.findViewById(R.id.etDateObsIdentified).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        choose(form.findViewById(R.id.actv_FurtherAction), "Ra", 0);
        choose(form.findViewById(R.id.actv_FurtherAction), "Om", 0);
        pick(form, R.id.spinner_ObservationType, "Unsafe Act");
        pick(form, R.id.spinner_ObservationSubtype, "Not wearing PPE");
        pick(form, R.id.spinner_Relevant, "Working at Height");
        pick(form, R.id.spinner_RiskPriority, "High Risk - Risk of fatality");
        ((EditText) form.findViewById(R.id.etActionTaken)).setText("Area cordoned off");
        ((EditText) form.findViewById(R.id.et_Description)).setText(description);
    }

    private static Dialog dialogHaving(int id) {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.findViewById(id) != null) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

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
        assertEquals(item, String.valueOf(spinner.getSelectedItem()));
    }

    private static String selected(Dialog form, int id) {
        return String.valueOf(((Spinner) form.findViewById(id)).getSelectedItem());
    }

    /**
     * Types into an autocomplete field and takes one of its suggestions, as its drop-down would. The
     * suggestions are handed over as a snapshot because Robolectric filters synchronously, so the
     * app's own clearing of the field would otherwise empty them before they are read.
     */
    private static void choose(AutoCompleteTextView field, String typed, int suggestion) {
        field.requestFocus();
        field.setText(typed);
        settle();
        List<Object> offered = new java.util.ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            offered.add(field.getAdapter().getItem(i));
        }
        assertTrue("no suggestion for " + typed, offered.size() > suggestion);
        android.widget.ListView list = new android.widget.ListView(field.getContext());
        list.setAdapter(new android.widget.ArrayAdapter<>(field.getContext(), R.layout.spinner_items, offered));
        field.setText(((android.widget.Filterable) field.getAdapter()).getFilter().convertResultToString(offered.get(suggestion)), false);
        field.getOnItemClickListener().onItemClick(list, field, suggestion, suggestion);
        settle();
    }

    /** Answers the file manager the app opened with a picked document. */
    private static void pickFile(ObservationDashboardActivity obs, Uri uri) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult request = shadowOf(obs).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadowOf(obs).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(uri));
        settle();
    }

    /** Answers the camera the app opened with a small photo. */
    private static void takePhoto(ObservationDashboardActivity obs) {
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(obs).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(obs).receiveResult(request.intent, Activity.RESULT_OK, photo);
        settle();
    }

    private static int rows(Activity a) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    private static View row(Activity a, String hazardId) {
        RecyclerView list = a.findViewById(R.id.recyclerView);
        View[] found = new View[1];
        idleUntil(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView id = list.getChildAt(i).findViewById(R.id.tvHazardId);
                if (hazardId.equals(id.getText().toString())) {
                    found[0] = list.getChildAt(i);
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    private JSONObject newest() {
        List<JSONObject> all = server.store.table("observations");
        return all.get(all.size() - 1);
    }

    private int inbox(String type, String code) throws Exception {
        int n = 0;
        for (JSONObject m : server.store.table("inbox")) {
            n += type.equals(m.getString("type")) && code.equals(m.getString("hazard_id")) ? 1 : 0;
        }
        return n;
    }

    private static String plusDays(int days, String pattern) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, days);
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(c.getTime());
    }

    private static byte[] get(String url) throws IOException {
        try (InputStream in = new URL(url).openStream()) {
            java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }
    }

    private static File scratch(String name) {
        File dir = new File(app().getCacheDir(), "test-provider");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Stand-in for a file manager's document provider: names the picked file; its bytes come from streams(). */
    public static class PickedFiles extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            String[] columns = projection != null ? projection : new String[]{OpenableColumns.DISPLAY_NAME};
            MatrixCursor cursor = new MatrixCursor(columns);
            Object[] row = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                row[i] = OpenableColumns.DISPLAY_NAME.equals(columns[i]) ? uri.getLastPathSegment() : null;
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Stand-in for the phone's media store: an inserted image is kept as a file whose path it reports. */
    public static class MediaImages extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return Uri.withAppendedPath(uri, "1");
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{scratch("IMG_" + uri.getLastPathSegment() + ".jpg").getAbsolutePath()});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 1;
        }
    }

    /** The picked file's bytes, and the media store's file for the image the app inserts, on each resolver. */
    private static void streams(Activity obs, Uri picked, byte[] bytes) {
        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
        Robolectric.setupContentProvider(MediaImages.class, "media");
        Uri inserted = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        for (android.content.ContentResolver resolver : new android.content.ContentResolver[]{
                obs.getContentResolver(), app().getContentResolver()}) {
            shadowOf(resolver).registerInputStreamSupplier(picked, () -> new java.io.ByteArrayInputStream(bytes));
            shadowOf(resolver).registerOutputStreamSupplier(inserted, () -> {
                try {
                    return new FileOutputStream(scratch("IMG_1.jpg"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
    }

    private static byte[] png() {
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }
}
