package com.zaldeza.accnew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.zaldeza.accnew.webservices.AppController;
import com.zaldeza.stubserver.StubServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts a fresh stub server for each test, and drives the app as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected static final byte[] PDF = "%PDF-1.4\n1 0 obj<<>>endobj\n%%EOF\n".getBytes(StandardCharsets.US_ASCII);
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(android.net.Uri.parse(app().getString(R.string.base_url)).getPort());
    }

    /** Stops what the test left queued first, so nothing from it is delivered in the next test. */
    @After
    public void stopServer() {
        RequestQueue queue = ((AppController) RuntimeEnvironment.getApplication()).getRequestQueue();
        queue.cancelAll(request -> true);
        queue.stop();
        if (server != null) server.stop();
    }

    /** Signs in through the launcher and returns the home screen it opens. */
    protected Activity signIn(String user, String password) {
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.etUserName)).setText(user);
        ((EditText) login.findViewById(R.id.etPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        Intent home = waitForStart(login);
        return Robolectric.buildActivity(intentClass(home), home).setup().get();
    }

    /** Waits until the activity starts another one, and returns its intent. */
    protected Intent waitForStart(Activity from) {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertNotNull("no activity was started", next[0]);
        return next[0];
    }

    /** Builds and sets up the activity that an intent names. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T open(Intent intent) {
        return (T) Robolectric.buildActivity(intentClass(intent), intent).setup().get();
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> intentClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (Volley and Glide deliver there). */
    protected static void idleUntil(BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("condition not met in time");
    }

    /** Lets pending requests finish for a moment. */
    protected static void settle() {
        for (int i = 0; i < 25; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The newest dialog that is showing, once one shows text containing the given words. */
    protected static Dialog dialogWith(String text) {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d.isShowing() && d.getWindow() != null && textOf(d.getWindow().getDecorView()).contains(text)) {
                    found[0] = d;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the button with that text in the dialog. */
    protected static void clickButton(Dialog dialog, String label) {
        for (View v : views(dialog.getWindow().getDecorView())) {
            if (v instanceof Button && label.equalsIgnoreCase(((Button) v).getText().toString())) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        fail("no button " + label);
    }

    /** All text a view tree shows, one line each. */
    protected static String textOf(View root) {
        StringBuilder sb = new StringBuilder();
        for (View v : views(root)) {
            if (v instanceof TextView && v.isShown() && ((TextView) v).getText().length() > 0) {
                sb.append(((TextView) v).getText()).append('\n');
            }
        }
        return sb.toString();
    }

    protected static List<View> views(View root) {
        List<View> all = new ArrayList<>();
        all.add(root);
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i) instanceof ViewGroup) {
                ViewGroup g = (ViewGroup) all.get(i);
                for (int j = 0; j < g.getChildCount(); j++) {
                    all.add(g.getChildAt(j));
                }
            }
        }
        return all;
    }

    protected static android.content.Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The dialog showing now that holds a view with that id (the newest, if several). */
    protected static Dialog dialogHaving(int id) {
        Dialog[] found = new Dialog[1];
        idleUntil(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                found[0] = d.isShowing() && d.findViewById(id) != null ? d : found[0];
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The list, laid out tall enough that every row is bound. */
    protected static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list;
    }

    /** The first row of the list that shows that text, once there is one. */
    protected static View row(RecyclerView list, String text) {
        View[] found = new View[1];
        idleUntil(() -> {
            laidOut(list);
            for (int i = 0; i < list.getChildCount() && found[0] == null; i++) {
                found[0] = textOf(list.getChildAt(i)).contains(text) ? list.getChildAt(i) : null;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The first row showing that text in the screen's main list. */
    protected static View row(Activity screen, String text) {
        return row((RecyclerView) screen.findViewById(R.id.recyclerView), text);
    }

    /** Opens the field's date picker, sets that day (month from 0) and confirms it. */
    protected static void pickDate(View field, int year, int month, int day) {
        field.performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    /** Opens the field's date picker and confirms today. */
    protected static void pickToday(View field) {
        Calendar today = Calendar.getInstance();
        pickDate(field, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    /** Types into an autocomplete field, then chooses the suggestion showing the wanted text. */
    protected static void typeAndChoose(AutoCompleteTextView field, String typed, String wanted) {
        field.requestFocus();
        field.setText(typed);
        settle();
        choose(field, wanted);
    }

    /**
     * Waits until the field offers a suggestion whose text contains the wanted text, and taps it as
     * its drop-down would. The tapped list holds a copy of the suggestions: Robolectric runs the
     * field's filter at once, so the app clearing the field would otherwise empty them first.
     */
    protected static void choose(AutoCompleteTextView field, String wanted) {
        int[] at = new int[1];
        idleUntil(() -> (at[0] = suggestionShowing(field.getAdapter(), wanted)) >= 0);
        List<Object> offered = new ArrayList<>();
        for (int i = 0; i < field.getAdapter().getCount(); i++) {
            offered.add(field.getAdapter().getItem(i));
        }
        ListView dropDown = new ListView(field.getContext());
        dropDown.setAdapter(new ArrayAdapter<>(field.getContext(), R.layout.spinner_items, offered));
        field.setText(suggestionText(field.getAdapter(), offered.get(at[0])), false);
        field.getOnItemClickListener().onItemClick(dropDown, field, at[0], at[0]);
        settle();
    }

    private static int suggestionShowing(ListAdapter adapter, String wanted) {
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            if (suggestionText(adapter, adapter.getItem(i)).contains(wanted)) {
                return i;
            }
        }
        return -1;
    }

    /** The text a suggestion puts into its field when chosen. */
    private static String suggestionText(ListAdapter adapter, Object item) {
        return ((Filterable) adapter).getFilter().convertResultToString(item).toString();
    }

    /** Browse -> Camera: the camera hands back a small photo, which the screen names as a .jpg. */
    protected static void takePhoto(Activity host, View browse, TextView fileName) {
        browse.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, photo);
        settle();
        assertTrue(fileName.getText().toString().endsWith(".jpg"));
    }

    /** Browse -> File Manager: the file manager hands back a document of that name holding those bytes. */
    protected static void pickFile(Activity host, View browse, String name, byte[] bytes) {
        Uri picked = Uri.parse("content://picked.files/" + name);
        Robolectric.setupContentProvider(PickedFiles.class, "picked.files");
        Robolectric.setupContentProvider(MediaImages.class, "media");
        Uri inserted = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
        for (ContentResolver resolver : new ContentResolver[]{host.getContentResolver(), app().getContentResolver()}) {
            shadowOf(resolver).registerInputStreamSupplier(picked, () -> new ByteArrayInputStream(bytes));
            shadowOf(resolver).registerOutputStreamSupplier(inserted, () -> {
                try {
                    return new FileOutputStream(scratch("IMG_1.jpg"));
                } catch (IOException e) {
                    throw new IllegalStateException(e);
                }
            });
        }
        browse.performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, request.intent.getAction());
        shadowOf(host).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        settle();
    }

    private static File scratch(String name) {
        File dir = new File(app().getCacheDir(), "test-provider");
        dir.mkdirs();
        return new File(dir, name);
    }

    /** Stand-in for a file manager's document provider: names the picked file; its bytes come from pickFile. */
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

    /** Whether a progress dialog is showing. */
    protected static boolean progressShowing() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog && d.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** Every suggestion the field's list holds. */
    protected static String offered(AutoCompleteTextView field) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; field.getAdapter() != null && i < field.getAdapter().getCount(); i++) {
            items.add(field.getAdapter().getItem(i));
        }
        return items.toString();
    }

    /** The newest row of a stub server table. */
    protected JSONObject last(String table) {
        List<JSONObject> rows = server.store.table(table);
        assertFalse(table + " is empty", rows.isEmpty());
        return rows.get(rows.size() - 1);
    }

    /** Posts an encoded form to the stub server at the app's base_url, as the app's requests do; returns the answer. */
    protected static String postForText(String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(app().getString(R.string.base_url)).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        return new String(readAll(c.getInputStream()), StandardCharsets.UTF_8);
    }

    protected static JSONObject post(String form) throws Exception {
        return new JSONObject(postForText(form));
    }

    /** The bytes the stub server serves at that URL (a stored upload's fullpath). */
    protected static byte[] servedBytes(String url) throws IOException {
        return readAll(new URL(url).openStream());
    }

    private static byte[] readAll(InputStream stream) throws IOException {
        try (InputStream in = stream) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
