/*
 * Shows the logged-in user's observation records, fetched by a Volley POST, in a searchable
 * RecyclerView, and hands picked photos or files to whichever observation dialog view asked for
 * them. onCreate reads the user id, fetches the list, and wires the search toggle, the escalated
 * checkbox and the create button; each response builds an ObsEditModel list and a new
 * ObservationListingAdapter. showBrowseDialog records a mode before opening the camera or a file
 * picker, and when the result returns, checkActionAndSetFile uses that mode to pick createNewView,
 * editView or actionView. That view field must already be set, because it is only assigned when
 * its button is tapped.
 */
package com.zaldeza.accnew.Observation;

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
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ObservationDashboardActivity extends GlobalDrawerMenu implements FileBrowseHost {

    /**
     * Rebuilt from scratch on every successful listing response, and the same list object is
     * handed to the new adapter as its full item list.
     */
    ArrayList<ObsEditModel> observationList;
    /**
     * createNewView, editView and actionView are each replaced by a new instance on every tap of
     * their button, and each is the target checkActionAndSetFile uses for its mode.
     */
    ObservationCreateNewView createNewView;
    ObservationEditView editView;
    ObservationActionView actionView;
    RecyclerView recyclerView;
    ObservationListingAdapter listingAdapter;
    /**
     * Mirrors whether searchLayout is shown; it starts false because initResourceIds hides the
     * layout.
     */
    boolean searchVisible=false;
    ProgressDialog progressDialog;
    CheckBox escalatedCheckBox;
    ImageView searchIcon;
    String escalatedFlag="0";
    RelativeLayout searchLayout;
    EditText searchEdit;
    ImageButton clearButton;
    RelativeLayout createNewButton;
    /**
     * userId and listingAction are set once in initResourceIds and sent with every listing
     * request; userId is the stored logged-in id.
     */
    String loggedUserId,userId,listingAction;;
    /**
     * Counts automatic resends of the listing request after errors that have no message; the error
     * handler stops resending once it reaches 3.
     */
    private int retryCount = 0;
    NetworkConnection networkConnection;
    private static final int PICKFILE_RESULT_CODE = 1;
    /**
     * CAMERA and FILEMANAGER are the request codes onActivityResult compares against, so they must
     * differ from each other.
     */
    private int CAMERA = 1;
    private int FILEMANAGER = 2;
    /**
     * Holds the JPEG bytes of the last camera photo written by onCaptureImageResult.
     */
    byte[] imageBytes;
    /**
     * Set by showBrowseDialog: "new" routes the picked file to createNewView, "edit" to editView,
     * and any other value to actionView.
     */
    String actionMode;
    String imagePath = "";
    Calendar calendar;

    /**
     * initResourceIds runs first because the first fetch needs userId and listingAction, and the
     * listeners attach to the views it looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_observation_dashboard);
        initResourceIds();

        networkConnection=new NetworkConnection(ObservationDashboardActivity.this);
        if (networkConnection.isConnectingToInternet()) {
            // The first fetch sends an empty escalator, the same value the checkbox sends when it
            // is unchecked.
            syncGetObservationListingData(userId,listingAction,"");
        } else {
            // Offline, only the dialog appears, and its OK button calls onBackPressed, so the
            // screen is left without a list.
            CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
        }
        btnListener();
        // Registered here, but it does nothing until a response has created listingAdapter,
        // because afterTextChanged checks for null.
        search_filter_records();
    }

    private void initResourceIds(){
        calendar=Calendar.getInstance();
        createNewButton=(RelativeLayout) findViewById(R.id.btnCreateNew);
        searchIcon=(ImageView) findViewById(R.id.ivSearch);
        escalatedCheckBox=(CheckBox) findViewById(R.id.chkObsEscalated);

        searchLayout=(RelativeLayout) findViewById(R.id.main_search_view);
        // Hidden at start so the layout agrees with searchVisible being false.
        searchLayout.setVisibility(View.GONE);
        searchEdit=(EditText) findViewById(R.id.etSearchEdit);
        clearButton=(ImageButton) findViewById(R.id.btnClear);

        recyclerView=(RecyclerView) findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(ObservationDashboardActivity.this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // The id comes from the value ApiClient stores under "user_id"; both loggedUserId and
        // userId hold it.
        loggedUserId=ApiClient.getDataFromKey(this,"user_id");
        userId=loggedUserId;
        listingAction="obslisting";
    }

    private void btnListener(){
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and the search layout's visibility together, so the two
                // stay in step.
                if (searchVisible)
                {
                    searchVisible = false;
                    searchLayout.setVisibility(View.GONE);

                } else {
                    searchVisible = true;
                    searchLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires afterTextChanged with an empty string, which makes the
                // filter show the full item list again.
                searchEdit.setText("");
            }
        });

        // Each toggle refetches the whole list from the server: escalator "1" when checked, ""
        // when not. The new adapter starts unfiltered even if search text is still in the box.
        escalatedCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(escalatedCheckBox.isChecked()) {
                    Log.e("-->", "ESCALATED IS CHECKED");
                    if (networkConnection.isConnectingToInternet()) {
                        syncGetObservationListingData(userId,listingAction,"1");
                    } else {
                        CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }
                }else {
                    Log.e("-->", "ESCALATED IS NOT CHECKED");
                    if (networkConnection.isConnectingToInternet()) {
                        syncGetObservationListingData(userId,listingAction,"");
                    } else {
                        CustomDialog("No Internet!", "Make sure that WI-FI or Mobile data is turned on, then try again...");
                    }
                }
            }
        });

        createNewButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fresh create view is stored in createNewView so that checkActionAndSetFile can
                // reach it when actionMode is "new".
                createNewView = new ObservationCreateNewView(ObservationDashboardActivity.this);
                createNewView.openCreateDialogView(listener);
            }
        });

    }

    /**
     * When the create view closes with "1", the activity finishes and starts its own intent again
     * with transitions off, which reruns onCreate and refetches the list; any other value leaves
     * the screen unchanged.
     */
    private ObservationCreateNewView.MyDialogListener listener = new ObservationCreateNewView.MyDialogListener() {

        @Override
        public void OnCloseDialog(String obj) {
            System.out.println("obj----- "+obj);
            if("1".equalsIgnoreCase(obj)) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        }
    };

    /**
     * Same restart rule as the create listener, used for the edit view: "1" reloads the screen,
     * anything else does nothing.
     */
    private ObservationEditView.MyDialogListener editlistener = new ObservationEditView.MyDialogListener() {

        @Override
        public void OnCloseDialog(String obj) {
            System.out.println("obj----- "+obj);
            if("1".equalsIgnoreCase(obj)) {
                finish();
                overridePendingTransition(0, 0);
                startActivity(getIntent());
                overridePendingTransition(0, 0);
            }
        }
    };

    private void search_filter_records() {
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {  }
            @Override
            public void afterTextChanged(Editable s) { if (listingAdapter != null) listingAdapter.getFilter().filter(s.toString()); }
        });
    }

    /**
     * Asks for any MIME type through ACTION_GET_CONTENT in a chooser; the result returns with
     * request code FILEMANAGER.
     */
    public void openFolder() {
        Intent target = new Intent();target.setType("*/*");
        target.setAction(Intent.ACTION_GET_CONTENT);
        target.putExtra("return-data", true);
        startActivityForResult(Intent.createChooser(target, "Complete action using"), FILEMANAGER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILEMANAGER) {
            if (data != null) {
                Uri selectedFile = data.getData();
                getFilePath(selectedFile);
            }
        }
        else if (requestCode == CAMERA) {
            if (data != null) {
                onCaptureImageResult(data);
            }
        }

    }

    /**
     * Routing by actionMode: "new" goes to createNewView, "edit" to editView, anything else,
     * including null because the literal is the receiver of equalsIgnoreCase, goes to actionView.
     */
    private void checkActionAndSetFile(String fName,File file){
        if("new".equalsIgnoreCase(actionMode)){
            createNewView.setFile(fName,file);
        }else if("edit".equalsIgnoreCase(actionMode)){
            editView.setFile(fName,file);
        }else{
            actionView.setFile(fName,file);
        }
    }

    /**
     * Resolves the picked URI to a path and sorts the file three ways: empty or audio/video files
     * send ("", null) to the view, images are recompressed and re-saved, and everything else is
     * passed to setRealPath.
     */
    private void getFilePath(Uri selectedFile) {
        if (selectedFile != null) {
            try {
                String path = RealPathUtil.getRealPath(selectedFile, this);
                // A size string reading "0.00 KB" counts as an empty file, and the view gets an
                // empty name and a null file.
                if ("0.00 KB".equalsIgnoreCase(RealPathUtil.getFileSize(path))) {
                    checkActionAndSetFile("",null);
                } else {
                    File file = new File(path);

                    // This code is to check the audio or video are not supported.
                    if (file.toString().contains(".wav") || file.toString().contains(".mp3")
                            || file.toString().contains(".3gp") || file.toString().contains(".mpg") ||
                            file.toString().contains(".mpeg") || file.toString().contains(".mpe") || file.toString().contains
                            (".mp4") || file.toString().contains(".avi")) {
                        checkActionAndSetFile("",null);

                    }


                    else if (file.toString().contains("png") || file.toString().contains("jpeg") || file.toString().contains("jpg")) {

                        // The image is loaded compressed, encoded as JPEG at quality 100, decoded
                        // back into a bitmap, and inserted into the media store; the new entry's
                        // file is what the view receives.
                        Bitmap scaledBitmap = ImageUtils.getInstant().getCompressedBitmap(file.getAbsolutePath());
                        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                        scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytearrayoutputstream);
                        InputStream in = new ByteArrayInputStream(bytearrayoutputstream.toByteArray());
                        final Bitmap user_image = BitmapFactory.decodeStream(in);

                        Uri tempUri = getImageUricameranew(getApplicationContext(), user_image);
                        // CALL THIS METHOD TO GET THE ACTUAL PATH
                        File finalFile = new File(getRealPathFromURI(tempUri));
                        String capUrl = getRealPathFromURI(tempUri);

                        // The name is the text after the last slash, e.g.
                        // "/storage/emulated/0/Pictures/123.jpg" gives "123.jpg".
                        String fileName = capUrl.substring(capUrl.lastIndexOf("/") + 1);
                        checkActionAndSetFile(fileName,finalFile);

                    }
                    else {
                        setRealPath(selectedFile);
                    }
                }
            } catch (Exception e) {
                // Any exception, such as a null path, is only printed, and no view is told about
                // the pick.
                e.printStackTrace();
            }
        }
    }

    /**
     * Inserts the bitmap into the device media store with the title "Title" and parses the
     * returned string into a Uri; getFilePath then resolves that Uri to a file path.
     */
    public Uri getImageUricameranew(Context inContext, Bitmap inImage) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        inImage.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        String path = MediaStore.Images.Media.insertImage(inContext.getContentResolver(), inImage, "Title", null);
        return Uri.parse(path);
    }

    public String getRealPathFromURI(Uri uri) {
        // managedQuery ties the cursor to the activity's lifecycle; the method reads the DATA
        // column of the first row as the file path.
        Cursor cursor = managedQuery(uri, new String[]{MediaStore.Images.Media.DATA}, null, null,
                null);
        int column_index = cursor
                .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        return cursor.getString(column_index);
    }

    private void setRealPath(Uri data) {
        String path = data.toString();
        File localFile = new File(RealPathUtil.getRealPath(data, this));
        if (path.toString().startsWith("content://")) {
            Cursor cursor = null;
            try {
                cursor = getContentResolver().query(data, null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    // For content URIs, the name comes from the provider's display name, while the
                    // File is the readable path RealPathUtil gives for the URI.
                    checkActionAndSetFile(cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)),localFile);
                }
            } finally {
                cursor.close();
            }


        } else if (path.toString().startsWith("file://")) {
            // For file URIs, both the name and the File come from the path RealPathUtil resolves.
            checkActionAndSetFile(localFile.getName(),localFile);

        }
    }

    @Override
    public void CustomDialog(String Title, String Message){
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(this)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(Title).setCancelable(false)
                .setMessage(Message);
        builder.addButton("OK", Color.parseColor("#FFFFFF"), Color.parseColor("#C91211"), CFAlertDialog.CFAlertActionStyle.POSITIVE, CFAlertDialog.CFAlertActionAlignment.JUSTIFIED, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Dismissing and then calling onBackPressed means acknowledging the message also
                // leaves the screen.
                onBackPressed();
            }
        });
        builder.show();
    }

    //Get Observation Listing Data From Webservice Through StringRequest
    private void syncGetObservationListingData(final String userId, final String action, final String escalator){
        showProgress();
        StringRequest stringRequest = new StringRequest(Request.Method.POST,
                getResources().getString(R.string.base_url) + getResources().getString(R.string.obsListing_url),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Hidden before parsing, so a JSONException below still leaves no
                            // spinner on screen.
                            hideProgress();
                            Log.d("response=========",response);
                            JSONObject Jobj=new JSONObject(response);
                            // The response must be an object with an "allobslist" array. Every
                            // field is read with getString, so one missing key throws, the whole
                            // parse stops, and the previous adapter stays in place.
                            JSONArray jsonArray=Jobj.getJSONArray("allobslist");
                            observationList = new ArrayList<ObsEditModel>();
                            for (int i=0;i<jsonArray.length();i++){
                                JSONObject obj=jsonArray.getJSONObject(i);
                                String id=obj.getString("id");
                                String hazard_id=obj.getString("hazard_id");
                                String site=obj.getString("site");
                                String top_location=obj.getString("top_location");
                                String exact_location=obj.getString("exact_location");
                                String exactLocation=obj.getString("exactLocation");
                                String zoneNum=obj.getString("zoneNum");
                                String reported_by=obj.getString("reported_by");
                                String reported_user=obj.getString("reported_user");
                                String reported_contractor=obj.getString("reported_contractor");
                                String date_identified=obj.getString("date_identified");
                                String status=obj.getString("status");
                                String action_requireby=obj.getString("action_requireby");
                                String actionTaken=obj.getString("actionTaken");
                                String hazard_type=obj.getString("hazard_type");
                                String hazard_subtype=obj.getString("hazard_subtype");
                                String others=obj.getString("others");
                                String fpe=obj.getString("fpe");
                                String description=obj.getString("description");
                                String priority=obj.getString("priority");
                                String date_added=obj.getString("date_added");
                                String login_user=obj.getString("login_user");
                                String ack_status=obj.getString("ack_status");
                                String ackComments=obj.getString("ackComments");
                                String target_date=obj.getString("target_date");
                                String obssite=obj.getString("obssite");
                                String othertoplocation=obj.getString("othertoplocation");
                                String verification=obj.getString("verification");
                                String first_name=obj.getString("first_name");
                                String middle_name=obj.getString("middle_name");
                                String last_name=obj.getString("last_name");

                                String escLDays=obj.getString("escldays");
                                String hazTargetDate=obj.getString("haztargetdate");

                                String exactLocationid=obj.getString("exactLocationid");
                                String top_locationid=obj.getString("top_locationid");
                                String siteid=obj.getString("siteid");
                                String statusid=obj.getString("statusid");
                                String fpeid=obj.getString("fpeid");
                                String zoneNumid=obj.getString("zoneNumid");

                                String hazard_subtypeid=obj.getString("hazard_subtypeid");
                                String priorityid=obj.getString("priorityid");
                                String reported_userid=obj.getString("reported_userid");
                                String action_requirebyid=obj.getString("action_requirebyid");
                                String hazard_typeid=obj.getString("hazard_typeid");
                                String obssiteid=obj.getString("obssiteid");

                                ArrayList<FileDocModel> filesList=new ArrayList<FileDocModel>();
                                // Each record's "filecntimpidoc" array becomes its list of
                                // FileDocModel attachments, read with the same five keys for every
                                // entry.
                                JSONArray filesArray=obj.getJSONArray("filecntimpidoc");
                                for(int j=0;j<filesArray.length();j++) {
                                    JSONObject fileObj = filesArray.getJSONObject(j);
                                    String fid = fileObj.getString("id");
                                    String hazard_id1 = fileObj.getString("hazard_id");
                                    String document = fileObj.getString("document");
                                    String user_id = fileObj.getString("user_id");
                                    String fullpath = fileObj.getString("fullpath");
                                    FileDocModel fileDocModel=new FileDocModel(fid,hazard_id1,document,user_id,fullpath);
                                    filesList.add(fileDocModel);
                                }

                                // The arguments are positional, so a new field goes in at the
                                // matching position in ObsEditModel's constructor too; obssiteid
                                // sits right after verification, not with the other ids.
                                ObsEditModel observationModel = new ObsEditModel(id, hazard_id, site, top_location, exact_location,
                                        exactLocation, zoneNum, reported_by, reported_user, reported_contractor, date_identified,
                                        status, action_requireby, actionTaken, hazard_type, hazard_subtype, others, fpe, description,
                                        priority, date_added, login_user, ack_status, ackComments, target_date, obssite,
                                        othertoplocation, verification, obssiteid, first_name, middle_name, last_name,exactLocationid,
                                        top_locationid, siteid, statusid, fpeid, zoneNumid,hazard_subtypeid, priorityid, reported_userid,
                                        action_requirebyid, hazard_typeid, escLDays, hazTargetDate, filesList);
                                observationList.add(observationModel);
                            }
                            // A new adapter on each response resets the filter and the shared
                            // expanded-details flag.
                            listingAdapter = new ObservationListingAdapter(ObservationDashboardActivity.this, observationList);
                            recyclerView.setAdapter(listingAdapter);

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The failed request's progress dialog goes first, so a retry shows only
                        // its own.
                        hideProgress();
                        // Only errors without a message are resent. retryCount rises 0, 1, 2, 3
                        // over three resends before the network toast appears. The count is kept
                        // for the life of the activity, so separate fetches share it.
                        if (error.getMessage() == null) {
                            if (retryCount < 3) {
                                Log.e("Retry due to error ", "for time : " + retryCount);
                                retryCount++;
                                syncGetObservationListingData(userId,action,escalator);
                            } else {
                                Toast.makeText(ObservationDashboardActivity.this, "Check your network connection.", Toast.LENGTH_LONG).show();
                            }
                        } else {
                            // An error that has a message is shown as a toast and never resent.
                            Toast.makeText(ObservationDashboardActivity.this, error.getMessage(), Toast.LENGTH_LONG).show();
                        }
                    }
                }
        )
        {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("userid", userId);
                params.put("action", action);
                params.put("escalator", escalator);
                Log.d("params are :", "" + params);
                return params;
            }
        };
        // A 30-second timeout with zero Volley retries, so the manual resend in the error handler
        // is the only repetition.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(stringRequest, "sync_GetObservationListingData");
    }

    /**
     * Each call makes a new non-cancelable dialog and overwrites progressDialog, so hideProgress
     * can reach only the most recent one.
     */
    void showProgress() {
        progressDialog = CustomProgressDialog.custom(ObservationDashboardActivity.this);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    void hideProgress() {
        // The null check covers a hide that comes before any show.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * actionMode is recorded before the picker opens because onActivityResult relies on it to
     * choose the receiving view; item 0 opens the camera and item 1 the file manager.
     */
    public void showBrowseDialog(String mode){
        actionMode=mode;
        AlertDialog.Builder builder = new AlertDialog.Builder(ObservationDashboardActivity.this);
        builder.setTitle("BROWSE");
        builder.setItems(new CharSequence[]

                        {"Camera", "File Manager"},
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        switch (which) {
                            case 0:
                                takePhotoFromCamera();
                                break;
                            case 1:
                                openFolder();
                                break;
                        }}
                });
        builder.show();
    }

    private void takePhotoFromCamera() {
        // No EXTRA_OUTPUT is given, so the camera returns only a small thumbnail Bitmap under the
        // "data" extra, which onCaptureImageResult reads.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        startActivityForResult(intent, CAMERA);
    }

    /**
     * Encodes the thumbnail as JPEG at quality 90 and writes it to the root of external storage,
     * named by the current time in milliseconds, e.g. "<millis>.jpg".
     */
    private void onCaptureImageResult(Intent data) {
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, bytes);
        File destination = new File(Environment.getExternalStorageDirectory(),
                System.currentTimeMillis() + ".jpg");
        FileOutputStream fo;

        imagePath = destination.toString();
        File mFile = destination;
        String selectedImage = mFile.getName();

        Bitmap scaledBitmap = BitmapFactory.decodeFile(imagePath);
        try {
            destination.createNewFile();
            fo = new FileOutputStream(destination);

            imageBytes = bytes.toByteArray();

            fo.write(bytes.toByteArray());
            fo.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Called after the try block, so the view receives the name and File even when writing
        // threw and the error was only printed.
        checkActionAndSetFile(selectedImage,mFile);
    }



    /**
     * Keeps the full list in items and the visible list in filteredItems; both start as the same
     * list, and the filter switches filteredItems between items and a new subset.
     */
    public class ObservationListingAdapter extends RecyclerView.Adapter<ObservationListingAdapter.ViewHolder> implements Filterable{

        private Context mContext;
        List<ObsEditModel> items, filteredItems;
        /**
         * One flag shared by every row: each tap flips it, then shows or hides the tapped row's
         * details by its new value.
         */
        boolean detailsHidden =true;

        public ObservationListingAdapter(Context context, List<ObsEditModel> values) {
            this.mContext = context;
            items = values;
            this.filteredItems=values;
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public TextView tvHazardId, tvDescription, tvName, tvLocation, tvStatus, tvPriority, tvDateReported;
            public LinearLayout detailsLayout, ivObservationEdit, ivObservationAction;

            public ViewHolder(View view){
                super(view);
                tvHazardId=(TextView) view.findViewById(R.id.tvHazardId);
                tvDescription=(TextView) view.findViewById(R.id.tvDescription);
                ivObservationEdit=(LinearLayout) view.findViewById(R.id.ivObservationEdit);
                ivObservationAction=(LinearLayout) view.findViewById(R.id.ivObservationAction);
                detailsLayout=(LinearLayout) view.findViewById(R.id.detailsLayout);
                tvName=(TextView) view.findViewById(R.id.tvName);
                tvLocation=(TextView) view.findViewById(R.id.tvLocation);
                tvStatus=(TextView) view.findViewById(R.id.tvStatus);
                tvPriority=(TextView) view.findViewById(R.id.tvPriority);
                tvDateReported=(TextView) view.findViewById(R.id.tvDateReported);
            }
        }

        @Override
        public int getItemCount() {
            // Counts the filtered list, so the RecyclerView shows only rows that match the current
            // search.
            return filteredItems.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.observation_listing_rowlayout, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /**
         * Binds seven model fields to the row's text views and sets the tap handlers; position is
         * captured at bind time and used to index filteredItems on click.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final ObsEditModel item = filteredItems.get(position);

            final String hazard_id= item.getHazard_id();
            final String description= item.getDescription();
            String first_name= item.getFirst_name();
            String top_location= item.getTop_location();
            String status= item.getStatus();
            String priority= item.getPriority();
            String date_added= item.getDate_added();

            holder.tvHazardId.setText(hazard_id);
            holder.tvDescription.setText(description);
            holder.tvName.setText(first_name);
            holder.tvLocation.setText(top_location);
            holder.tvStatus.setText(status);
            holder.tvPriority.setText(priority);
            holder.tvDateReported.setText(date_added);


            // Tapping either the hazard id or the description toggles the same details layout.
            holder.tvHazardId.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(detailsHidden){
                        holder.detailsLayout.setVisibility(View.VISIBLE);
                        detailsHidden =false;
                    }else{
                        holder.detailsLayout.setVisibility(View.GONE);
                        detailsHidden =true;
                    }
                }
            });

            holder.tvDescription.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(detailsHidden){
                        holder.detailsLayout.setVisibility(View.VISIBLE);
                        detailsHidden =false;
                    }else{
                        holder.detailsLayout.setVisibility(View.GONE);
                        detailsHidden =true;
                    }
                }
            });

            holder.ivObservationEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The new edit view is stored in editView for "edit" file routing, and it gets
                    // editlistener so that closing with "1" restarts the screen.
                    editView = new ObservationEditView(ObservationDashboardActivity.this);
                    ObsEditModel obj=filteredItems.get(position);
                    editView.openEditDialogView(obj,editlistener);
                }
            });

            holder.ivObservationAction.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The action view gets no close listener, so closing it never reloads the
                    // list.
                    actionView = new ObservationActionView(ObservationDashboardActivity.this);
                    ObsEditModel obj=filteredItems.get(position);
                    actionView.openActionDialogView(obj);
                }
            });
        }

        @Override
        public Filter getFilter(){
            return new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // Filter runs this method on a worker thread and publishResults on the UI
                    // thread; only publishResults assigns filteredItems, right before its notify.
                    String charString = constraint.toString();
                    List<ObsEditModel> found;
                    if (charString.isEmpty()) {
                        // An empty query hands back items itself, not a copy, which restores the
                        // full list.
                        found = items;
                    } else {
                        List<ObsEditModel> filteredList = new ArrayList<>();
                        for (ObsEditModel row : items) {

                            if (row.getHazard_id().toLowerCase().contains(charString.toLowerCase()) || row.getDescription().toLowerCase().contains(charString.toLowerCase()) || row.getFirst_name().toLowerCase().contains(charString.toLowerCase()) || row.getTop_location().toLowerCase().contains(charString.toLowerCase()) || row.getStatus().toLowerCase().contains(charString.toLowerCase())|| row.getPriority().toLowerCase().contains(charString.toLowerCase())) {
                                filteredList.add(row);
                            }
                        }
                        found = filteredList;
                    }
                    FilterResults filterResults = new FilterResults();
                    filterResults.values = found;
                    return filterResults;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // The cast holds because both branches put an ArrayList in values: items is
                    // observationList, and the match list is built as an ArrayList.
                    filteredItems = (ArrayList<ObsEditModel>) results.values;
                    notifyDataSetChanged();
                }
            };
        }

    }
}
