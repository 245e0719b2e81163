/*
 * Fetches a list of learning records from a server, shows them by learning ID, filters them by
 * typed search text, can reload only overdue records, and opens create, edit, action or detail
 * dialogs for a record. On startup initResourceIds wires the views, reads the stored user ID and
 * type, and posts a "lrnlisting" request through Volley. The JSON reply is parsed into
 * LearningListingModel objects, and a new inner LearningModuleAdapter is built over them; that
 * adapter also does the search filtering. When a dialog asks for an attachment through
 * showBrowseDialog, the mode it passes is stored and the camera or a file picker is launched.
 * onActivityResult then turns the result into a File, and checkActionAndSetFile hands it to the
 * dialog view that matches the stored mode. A create or edit dialog that closes with "1" restarts
 * the activity so that the list is fetched again.
 */
package com.zaldeza.accnew.LearningModule;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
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
import com.zaldeza.accnew.FileBrowseHost;
import com.zaldeza.accnew.GlobalDrawerMenu;
import com.zaldeza.accnew.ImageUtils;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.RealPathUtil;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.model.FileDocModel;
import com.zaldeza.accnew.webservices.ApiClient;
import com.zaldeza.accnew.webservices.AppController;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends GlobalDrawerMenu, whose CustomDialog it overrides, and passes itself as the Context of
 * every learning dialog view it creates, so that those views can call back into it.
 */
public class LearningModuleActivity extends GlobalDrawerMenu implements FileBrowseHost {
    /**
     * Only the most recently created view of each kind is kept. checkActionAndSetFile reaches
     * these fields to deliver a picked file, so a dialog must be created here before it asks for a
     * file.
     */
    LearningCreateNewView createNewView;
    LearningEditView editView;
    LearningActionView actionView;
    LearningDetails detailsView;

    CheckBox overdueCheckBox;
    ImageView createNewButton;
    ImageView searchButton;
    EditText searchEdit;

    RecyclerView recyclerView;
    LearningModuleAdapter adapter;

    RelativeLayout searchLayout;
    View actionDivider;

    TextView actionText;
    ImageButton clearButton;

    List<LearningModuleModel> learningModules = new ArrayList<>();
    ArrayList<LearningModuleModel> modelList;
    /**
     * Rebuilt from scratch on every successful listing response and given to the new adapter as
     * its unfiltered list.
     */
    ArrayList<LearningListingModel> learningListings;

    NetworkConnection networkConnection;
    ProgressDialog progressDialog;

    /**
     * Read once in initResourceIds and sent as user_id with every listing request, including
     * reloads from the overdue checkbox.
     */
    String userId;
    /**
     * Type "2" gets the create button, and types "1" and "2" get the action header. The adapter
     * re-reads this value on every bind.
     */
    String userType;
    String safetyHead;


    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult to tell
     * a camera result from a file-manager result.
     */
    private int CAMERA = 1;
    private int FILEMANAGER = 2;
    private static final int PICKFILE_RESULT_CODE = 1;

    /**
     * Counts re-sends of the listing request after message-less Volley errors over the activity's
     * life; the error listener stops re-sending once it reaches 3.
     */
    private int retryCount = 0;

    /**
     * Mirrors whether the search bar is shown. It starts false to match the GONE visibility set in
     * initResourceIds, and the search button flips both together.
     */
    boolean searchVisible = false;
    /**
     * Holds the path of the last camera image written by onCaptureImageResult.
     */
    String filePath = "";
    /**
     * Set by showBrowseDialog before the picker opens. "new" routes the result to the create view,
     * "edit" routes it to the edit view, and any other value, including null, routes it to the
     * action view.
     */
    String mode;

    byte[] imageBytes;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // The layout must be inflated before initResourceIds runs, because every findViewById
        // there would otherwise find nothing.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_learning_module);
        initResourceIds();

    }

    private void initResourceIds()
    {
        // The create view is built once here, while the edit, action and detail views are built
        // anew on each row click in the adapter.
        createNewView = new LearningCreateNewView(this);
        networkConnection = new NetworkConnection(this);

        createNewButton = (ImageView) findViewById(R.id.ivCreateNew);
        overdueCheckBox = (CheckBox) findViewById(R.id.chkOverdue);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager lm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(lm);

        searchButton = (ImageView) findViewById(R.id.ivSearch);
        searchLayout = (RelativeLayout) findViewById(R.id.main_search_view);
        searchLayout.setVisibility(View.GONE);
        searchEdit = (EditText) findViewById(R.id.etSearchEdit);
        clearButton = (ImageButton) findViewById(R.id.btnClear);
        actionText = (TextView) findViewById(R.id.tvAction);
        actionDivider = findViewById(R.id.viewAction);


        userId = ApiClient.getDataFromKey(this, "user_id");
        userType = ApiClient.getDataFromKey(this, "user_type");
        // Only user type "2" may create new learning records.
        if(userType.equalsIgnoreCase("2"))
        {
            createNewButton.setVisibility(View.VISIBLE);
        }
        else
            createNewButton.setVisibility(View.GONE);

        safetyHead = ApiClient.getDataFromKey(this, "safetyHead");

        // Types "1" and "2" see the action column header; onBindViewHolder applies the same rule
        // to each row's edit and action controls.
        if(userType.equalsIgnoreCase("2") || userType.equalsIgnoreCase("1"))
        {
            actionText.setVisibility(View.VISIBLE);
            actionDivider.setVisibility(View.VISIBLE);
        }
        else
        {
            actionText.setVisibility(View.GONE);
            actionDivider.setVisibility(View.GONE);
        }

        btnListener();

        // The first load sends an empty escalator value to get all records. When offline it shows
        // a dialog whose OK button leaves the screen.
        String action = "lrnlisting";

        if (networkConnection.isConnectingToInternet())
        {
            syncGetLearningListingData(action,userId,"");
        }
        else
        {
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }

        // Toggling the checkbox reloads from the server rather than filtering locally. "1" is sent
        // as the escalator value for overdue-only and "" for all, and each reply replaces the
        // adapter.
        overdueCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b)
            {
                if (overdueCheckBox.isChecked())
                {
                    Log.e("-->","OVERDUE IS CHECKED");
                    if (networkConnection.isConnectingToInternet()) {
                        syncGetLearningListingData("lrnlisting",userId,"1");
                    }
                    else {
                        CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }
                }
                else
                {
                    Log.e("-->","OVERDUE IS NOT CHECKED");
                    if (networkConnection.isConnectingToInternet()) {
                        syncGetLearningListingData("lrnlisting",userId,"");
                    }
                    else {
                        CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }
                }
            }
        });
        // The watcher is attached once and reads the adapter field on every edit, so it always
        // filters whichever adapter the latest response installed.
        search_filter_records();
    }

    private void btnListener()
    {
        // createlistener restarts the activity when the dialog reports success, so a newly created
        // record appears after a fresh fetch.
        createNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                createNewView.openCreateDialogView(createlistener);
            }
        });

        // Shows or hides the search bar without touching its text, so a filter typed earlier stays
        // applied while the bar is hidden.
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                if(searchVisible)
                {
                    searchVisible = false;
                    searchLayout.setVisibility(View.GONE);
                }
                else
                {
                    searchVisible = true;
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Setting the text fires the TextWatcher from search_filter_records, which does
                // the actual refiltering; nothing here touches the adapter.
                searchEdit.setText("");
            }
        });
    }

    private void search_filter_records()
    {
        //filter data
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable edt) {
                // The filter runs on every edit, so clearing the text restores the full list. Before
                // the listing has loaded there is no adapter and nothing to filter.
                if (adapter != null) adapter.getFilter().filter(edt.toString());
            }
        });
    }

    /**
     * The message "1" means the dialog saved a record. The activity then finishes and starts again
     * with its own intent, using zero-length transitions so the swap is not animated, and onCreate
     * fetches a fresh listing. Any other message leaves the screen as it is.
     */
    private LearningCreateNewView.MyDialogListener createlistener = new LearningCreateNewView.MyDialogListener() {
        @Override
        public void OnCloseDialog(String message)
        {
            if ("1".equalsIgnoreCase(message))
            {
               // finish comes first and getIntent is reused, so the restarted screen gets the same
               // extras and only one copy stays on the back stack.
               finish();
               overridePendingTransition(0,0);
               startActivity(getIntent());
               overridePendingTransition(0,0);
            }
        }
    };

    /**
     * Behaves like createlistener: the message "1" from the edit dialog restarts the activity to
     * refetch the edited list.
     */
    private LearningEditView.MyDialogListener editlistener = new LearningEditView.MyDialogListener()
    {
        @Override
        public void OnCloseDialog(String message)
        {
            if ("1".equalsIgnoreCase(message))
            {
                finish();
                overridePendingTransition(0,0);
                startActivity(getIntent());
                overridePendingTransition(0,0);
            }
        }
    };

    /**
     * Closing the action dialog does not reload the list, so changes made there show up only after
     * the next fetch.
     */
    private LearningActionView.MyDialogListener actionlistener = new LearningActionView.MyDialogListener() {
        @Override
        public void OnCloseDialog(String message)
        {
        }
    };


    /**
     * Accepts any MIME type through ACTION_GET_CONTENT wrapped in a chooser; the picked URI comes
     * back to onActivityResult under FILEMANAGER.
     */
    public void openFolder()
    {
        Intent intent = new Intent();
        intent.setType("*/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(intent, "Complete action using"), FILEMANAGER);
    }

    /**
     * A result with no data Intent is dropped, so no file is delivered to the dialog. A camera
     * result relies on the thumbnail carried in that Intent's extras.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if(data != null)
        {
            if(requestCode == FILEMANAGER)
            {
                Uri fileUri = data.getData();
                getFilePath(fileUri);
            }
            else if(requestCode == CAMERA)
            {
                onCaptureImageResult(data);
            }
        }
    }

    /**
     * equalsIgnoreCase is called on the literals, so a null mode does not throw and falls through
     * to the action view. An empty name and a null file are forwarded exactly as the caller passed
     * them.
     */
    private void checkActionAndSetFile(String fileName, File file)
    {
        if ("new".equalsIgnoreCase(mode)) {
            createNewView.setFile(fileName,file);
        } else if("edit".equalsIgnoreCase(mode))
        {
            editView.setFile(fileName,file);
        }
        else
        {
            actionView.setFile(fileName,file);
        }
    }

    /**
     * Sorts a picked URI into four outcomes. An empty file or an audio or video file is delivered
     * as an empty name with a null file. An image is recompressed and re-saved through MediaStore.
     * Anything else goes to setRealPath. Any exception is printed and swallowed, so the dialog
     * then receives nothing.
     */
    private void getFilePath(Uri uri)
    {

        try
        {
            if(uri != null)
            {
                String realPath = RealPathUtil.getRealPath(uri, this);
                String size = RealPathUtil.getFileSize(realPath);
                // A size that RealPathUtil reports as exactly "0.00 KB" counts as empty, and the
                // pick is rejected.
                if ("0.00 KB".equalsIgnoreCase(size)) {
                    checkActionAndSetFile("",null);

                    return;
                }
                File file = new File(realPath);
                // The match is a plain substring test on the whole path. For example
                // "/sdcard/clip.mp4" contains ".mp4" and is rejected before the image check runs.
                if(file.toString().contains(".wav")||file.toString().contains(".mp3")||file.toString().contains(".3gp") || file.toString().contains(".mpg") ||    file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains(".mp4") ||file.toString().contains(".avi"))
                {
                    checkActionAndSetFile("",null);
                }
                else if (file.toString().contains("png") || file.toString().contains("jpeg") || file.toString().contains("jpg"))
                {
                    // The image is compressed by ImageUtils, encoded as JPEG at quality 100,
                    // decoded back into a Bitmap and inserted into MediaStore. The new entry's
                    // file path then becomes the attachment, not the user's original file.
                    Bitmap compressedBitmap = ImageUtils.getInstant().getCompressedBitmap(file.getAbsolutePath());
                    //convert bitmap to byte
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    compressedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                    //convert byte to bitmap
                    InputStream myInputStream = new ByteArrayInputStream(baos.toByteArray());
                    Bitmap bitmap2 = BitmapFactory.decodeStream(myInputStream);
                    // CALL THIS METHOD TO GET THE URI FROM THE BITMAP
                    Uri tempUri = getImageUricameranew(getApplicationContext(), bitmap2);
                    // CALL THIS METHOD TO GET THE ACTUAL PATH
                    File finalFile = new File(getRealPathFromURI(tempUri));
                    String filepath = getRealPathFromURI(tempUri);
                    // The name is the text after the last "/": a path ending in
                    // "/Pictures/4821.jpg" yields "4821.jpg".
                    checkActionAndSetFile(filepath.substring(filepath.lastIndexOf("/")+1), finalFile);

                }
                else
                {
                    setRealPath(uri);
                }

            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Inserts the bitmap into the MediaStore images collection with the title "Title" and parses
     * the returned string into the content URI of the new entry.
     */
    public Uri getImageUricameranew(Context inContext, Bitmap inImage)
    {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    /**
     * Reads the DATA column of the first row through managedQuery, which ties the cursor's
     * lifetime to the activity. getColumnIndexOrThrow throws IllegalArgumentException when the
     * provider has no such column, and getFilePath's catch absorbs it.
     */
    public String getRealPathFromURI(Uri uri) {
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
        int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void setRealPath (Uri uri)
    {
        // Get the URI of the selected file
        final Uri uri2 = uri;

        // The local file is resolved once before branching, so both branches attach the same File.
        File file_temp = new File(RealPathUtil.getRealPath(uri2, this));

        if (uri2.toString().startsWith("content://"))
        {
            Cursor cursor = null;
            try
            {
                cursor = getContentResolver().query(uri2, null, null, null, null);
                // A query that returns no rows delivers nothing to the dialog.
                if (cursor != null && cursor.moveToFirst())
                {
                    // DISPLAY_NAME only supplies the attachment name; the file passed on is the
                    // local copy that RealPathUtil resolves.
                    int index = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    String fileName = cursor.getString(index);

                    checkActionAndSetFile(fileName,file_temp);
                }
            }
            finally
            {
                cursor.close();
            }
        }
        else if (uri2.toString().startsWith("file://"))
        {
            String FileName = file_temp.getName();

            checkActionAndSetFile(FileName, file_temp);

        }
    }

    /**
     * Shows a bottom-sheet dialog that cannot be cancelled by tapping outside. Its only OK button
     * dismisses it and calls onBackPressed, so acknowledging a message such as "No Internet!" also
     * leaves this screen.
     */
    @Override
    public void CustomDialog(String title, String msg)
    {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(title)
                .setCancelable(false)
                .setMessage(msg);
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
     * POSTs action, user_id and escalator as form parameters to base_url plus learning_url. Each
     * record in the JSON reply becomes a LearningListingModel, and a new adapter over the list
     * replaces the old one. A JSONException, such as from a missing key, is printed and the list
     * on screen stays unchanged.
     */
    private void syncGetLearningListingData(final String action, final String userID, final String isOverdue) {

        // Each call creates a fresh progress dialog in the shared field, so dismissProgressDialog
        // always acts on the latest one.
        showProgressDialog();

        final String base_url = getResources().getString(R.string.base_url);
        final String base_url_learningModuleActivity = getResources().getString(R.string.learning_url);

        StringRequest stringRequest = new StringRequest(Request.Method.POST, base_url + base_url_learningModuleActivity,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try
                        {

                            // Dismissing before parsing means a parse failure cannot leave the
                            // spinner up.
                            dismissProgressDialog();
                            Log.d("response=========", response);

                            JSONObject outerJsonObj = new JSONObject(response);
                            System.out.println("json----" +outerJsonObj);
                            String totalCount = outerJsonObj.getString("totalCount");

                            // "PortalActivity" holds one object per record. Each carries a nested
                            // "actiondoc" array of attachments and an "actdata" array of required
                            // actions, and getJSONArray throws if either key is absent.
                            JSONArray learningArray = outerJsonObj.getJSONArray("PortalActivity");

                            learningListings = new ArrayList<LearningListingModel>();
                            modelList = new ArrayList<LearningModuleModel>();

                            for(int i=0;i<learningArray.length();i++)
                            {
                                JSONObject jsonObject = learningArray.getJSONObject(i);

                                String id = jsonObject.getString("id");
                                String learningId = jsonObject.getString("learning_id");
                                String description = jsonObject.getString("description");
                                String refObsId = jsonObject.getString("refobsid");
                                String refObsText = jsonObject.getString("refobstext");
                                String learningType = jsonObject.getString("learning_type");
                                String learningSubType = jsonObject.getString("learning_subtype");
                                String learningFpe = jsonObject.getString("learning_fpe");
                                String postDate = jsonObject.getString("idpost_date");
                                String priority  = jsonObject.getString("priority");
                                String applicableSite = jsonObject.getString("aplsite");
                                String topLocation = jsonObject.getString("toplocation");
                                String actionUser = jsonObject.getString("action_user");
                                String targetDate = jsonObject.getString("target_date");
                                String learningStatus = jsonObject.getString("learningStatus");
                                String overdueDate = jsonObject.getString("overdue_date");
                                String comment = jsonObject.getString("comment");
                                String loginUser = jsonObject.getString("login_user");
                                String ackStatus = jsonObject.getString("ack_status");
                                String ackComment = jsonObject.getString("ackComments");
                                String actionReqBy = jsonObject.getString("action_requireby");
                                String deleteStatus = jsonObject.getString("deleteStatus");
                                String escldays = jsonObject.getString("escldays");

                                // Attachments are rebuilt for each record from its "actiondoc"
                                // array, which may be empty.
                                ArrayList<FileDocModel> fileDocModels = new ArrayList<>();
                                JSONArray docArray = jsonObject.getJSONArray("actiondoc");
                                for(int ii=0;ii<docArray.length();ii++)
                                {
                                    JSONObject jsonDoc = docArray.getJSONObject(ii);
                                    String fdId = jsonDoc.getString("id");
                                    String fdactivityId = jsonDoc.getString("learning_id");
                                    String fddoc = jsonDoc.getString("document");
                                    String fdUserId = jsonDoc.getString("user_id");
                                    String fdFullPath = jsonDoc.getString("fullpath");

                                    fileDocModels.add(new FileDocModel(fdId,fdactivityId,fddoc,fdUserId,fdFullPath));
                                }

                                String action_userid = jsonObject.getString("action_userid");
                                String learning_typeid = jsonObject.getString("learning_typeid");
                                String learning_fpeid = jsonObject.getString("learning_fpeid");
                                String priorityid = jsonObject.getString("priorityid");
                                String learning_statusid = jsonObject.getString("learningStatusid");
                                String location_id = jsonObject.getString("toplocationid");
                                String site_id = jsonObject.getString("aplsiteid");
                                String learning_subtypeid = jsonObject.getString("learning_subtypeid");

                                // Required actions are rebuilt for each record from its "actdata"
                                // array, each holding an id, insert_id, rqaction and acttarget.
                                ArrayList<ReqActionModel> reqActionModels = new ArrayList<>();
                                JSONArray actArray = jsonObject.getJSONArray("actdata");

                                for(int iii = 0; iii<actArray.length();iii++)
                                {
                                    JSONObject jsonAct = actArray.getJSONObject(iii);
                                    String actId = jsonAct.getString("id");
                                    String insertId = jsonAct.getString("insert_id");
                                    String rqAction = jsonAct.getString("rqaction");
                                    String actTarget = jsonAct.getString("acttarget");
                                    reqActionModels.add(new ReqActionModel(actId,insertId,rqAction,actTarget));
                                }

                                // The argument order must match LearningListingModel's
                                // constructor. refObsText is passed after learning_subtypeid, not
                                // next to refObsId.
                                LearningListingModel lrnModel = new LearningListingModel(id,learningId,description,refObsId,learningType,
                                        learningSubType, learningFpe,postDate, priority,applicableSite,topLocation,actionUser,
                                        targetDate,learningStatus,overdueDate,comment,loginUser,ackStatus,ackComment,actionReqBy
                                        ,deleteStatus,escldays,action_userid,learning_typeid,learning_fpeid,priorityid,learning_statusid,location_id,
                                        site_id, learning_subtypeid, refObsText,fileDocModels,reqActionModels);

                                learningListings.add(lrnModel);
                            }

                            // A new adapter replaces the old one, so filter state is reset and the
                            // adapter shows the full list.
                            adapter = new LearningModuleAdapter(LearningModuleActivity.this, learningListings);
                            recyclerView.setAdapter(adapter);


                        }
                        catch (JSONException e)
                        {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error)
            {
                // Every failure takes down this request's progress dialog; a retry shows its own.
                dismissProgressDialog();
                if (error.getMessage() == null)
                {
                    // Retry for 3 times on Network Error
                    if (retryCount < 3)
                    {
                        Log.e("Retry due to error ", "for time : " + retryCount);
                        retryCount++;
                        syncGetLearningListingData(action,userID,isOverdue);
                    }
                    else
                    {
                        // After retry for 3 times still network error
                        Toast.makeText(LearningModuleActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                    }
                }
                else
                {
                    // An error that carries a message is shown as a toast and is not retried.
                    Toast.makeText(LearningModuleActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
        })
        {
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<>();
                params.put("action", action);
                params.put("user_id", userID);
                params.put("escalator", isOverdue);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        // The 30-second timeout with 0 Volley retries leaves all retrying to the error listener's
        // own counted loop.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the app-wide AppController request queue under this tag.
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_GetLearningListingData");

    }



    /**
     * Keeps the full list in items and the visible list in filteredItems. Binding and every click
     * read filteredItems, so a position always refers to the currently shown rows.
     */
    public class LearningModuleAdapter extends RecyclerView.Adapter<LearningModuleAdapter.ViewHolder> implements Filterable {
        List<LearningListingModel> items;
        List<LearningListingModel> filteredItems;
        private Context mContext;

        public LearningModuleAdapter(Context context, List<LearningListingModel> models) {
            mContext = context;
            items = models;
            // Both fields refer to the same list until the first filter result replaces
            // filteredItems.
            filteredItems = models;
        }

        /**
         * Caches the row's learning ID text, its edit and action icons, their container and the
         * two divider views that are hidden together for other user types.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            public View view;
            public View view2;
            public TextView tvLearningID;
            public ImageView ivLearningEdit;
            public ImageView ivLearningAction;
            public LinearLayout llEditAction;

            public ViewHolder(View v) {
                super(v);
                tvLearningID = (TextView) v.findViewById(R.id.tvLearningID);
                ivLearningEdit = (ImageView) v.findViewById(R.id.ivLearningEdit);
                ivLearningAction = (ImageView) v.findViewById(R.id.ivLearningAction);
                llEditAction = (LinearLayout) v.findViewById(R.id.llEditAction);
                view = v.findViewById(R.id.view);
                view2 = v.findViewById(R.id.view2);
            }
        }

        @Override
        public LearningModuleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View inflatedView = LayoutInflater.from(parent.getContext()).inflate(R.layout.learning_module_rowlayout, parent, false);
            return new ViewHolder(inflatedView);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {

            // position indexes the filtered list, not the full one.
            String learningID = filteredItems.get(position).getLearning_id_();

            holder.tvLearningID.setText(learningID);

            // These reads also overwrite the activity's userType and safetyHead fields on every
            // bind.
            userType = ApiClient.getDataFromKey(LearningModuleActivity.this, "user_type");
            safetyHead = ApiClient.getDataFromKey(LearningModuleActivity.this, "safetyHead");

            // Same user-type rule as the header in initResourceIds: only types "1" and "2" get
            // edit and action controls.
            if(userType.equalsIgnoreCase("2") || userType.equalsIgnoreCase("1"))
            {
                holder.llEditAction.setVisibility(View.VISIBLE);
                holder.view.setVisibility(View.VISIBLE);
                holder.view2.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.llEditAction.setVisibility(View.GONE);
                holder.view.setVisibility(View.GONE);
                holder.view2.setVisibility(View.GONE);
            }

            // Listeners are reset on every bind and capture this bind's position. A filter
            // triggers notifyDataSetChanged, which rebinds every row, so the captured positions
            // stay in step with filteredItems.
            holder.ivLearningEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stored in editView so that checkActionAndSetFile can reach this dialog when
                    // it asks for a file in "edit" mode.
                    editView = new LearningEditView(mContext);
                    LearningListingModel model = filteredItems.get(position);
                    editView.openCreateDialogView(model, editlistener);
                }
            });

            holder.ivLearningAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Stored in actionView, the target for any mode other than "new" or "edit".
                    actionView = new LearningActionView(mContext);
                    LearningListingModel model = filteredItems.get(position);
                    actionView.openActionDialogView(model, actionlistener);
                }
            });

            holder.tvLearningID.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // Tapping the learning ID opens the detail view for that row's record.
                    detailsView = new LearningDetails(mContext);
                    LearningListingModel model = filteredItems.get(position);
                    detailsView.openLearningDetails(model);
                }
            });
        }


        @Override
        public int getItemCount() {
            // Counts only the rows currently shown, so an empty search result shows an empty list.
            return filteredItems.size();
        }

        @Override
        public Filter getFilter() {
            // A new Filter is built on each call. Under Android's Filter, performFiltering runs
            // off the main thread and publishResults runs back on it.
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String charString = constraint.toString();
                    List<LearningListingModel> result;
                    // Empty text returns the full list itself, not a copy.
                    if (charString.isEmpty()) {
                        result = items;
                    } else {
                        List<LearningListingModel> filteredList = new ArrayList<>();
                        for (LearningListingModel row : items) {
                            // Case-insensitive substring match on the learning ID only: "lm-02"
                            // matches both "LM-021" and "XLM-02".
                            if (row.getLearning_id_().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        result = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = result;
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
                    // Both possible values are ArrayLists, since items comes from learningListings
                    // and the other branch builds a new one, so the cast holds.
                    filteredItems = (ArrayList<LearningListingModel>) filterResults.values;
                    notifyDataSetChanged();

                }
            };
        }
    }

    /**
     * The dialog cannot be cancelled, so the user cannot dismiss it while a request is in flight.
     */
    void showProgressDialog()
    {
        progressDialog = CustomProgressDialog.custom(this);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * The null and isShowing checks make early or repeated calls harmless, for example from both
     * the response and error paths.
     */
    void dismissProgressDialog() {
        if ((progressDialog != null) && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * The mode is stored before the chooser opens so that onActivityResult knows which dialog gets
     * the file. Option 0 opens the camera and option 1 opens the file manager.
     */
    public void showBrowseDialog(String mode)
    {
        this.mode = mode;
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("BROWSE");
        String[] options_browse = {"Camera", "File Manager"};
        alert.setItems(options_browse, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        takePhotoFromCamera();
                        break;
                    case 1:
                        openFolder();
                        break;
                    default:
                        break;
                }
            }
        });
        alert.show();
    }

    private void takePhotoFromCamera()
    {
        // No output URI is supplied, so the camera returns only a thumbnail in the "data" extra,
        // which onCaptureImageResult reads.
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);

    }
    /**
     * Encodes the thumbnail as JPEG at quality 90 and writes it to the root of external storage.
     * The file is named by the current milliseconds, such as "1234567.jpg", and is then delivered
     * through checkActionAndSetFile.
     */
    private void onCaptureImageResult(Intent data)
    {
        Bitmap thumbnail = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream baos_CAM = new ByteArrayOutputStream();
        // convert bitmap to byte format.........................
        thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, baos_CAM);

        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        filePath = destination.toString();
        String FileName = destination.getName();

        BitmapFactory.decodeFile(filePath);

        FileOutputStream fo;
        try {
            // Write errors are printed and swallowed. The call below still runs afterwards with
            // the destination file.
            destination.createNewFile();
            fo = new FileOutputStream(destination);
            imageBytes = baos_CAM.toByteArray();
            fo.write(baos_CAM.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        checkActionAndSetFile(FileName,destination);

    }
}
