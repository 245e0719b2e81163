/*
 * Shows one learning record in a view-only dialog. openLearningDetails inflates the create-dialog
 * layout, hides its save, cancel, browse and add/remove controls, disables the inputs and fills
 * them from the given LearningListingModel. It calls initializeArray, setViewWithValues,
 * checkFileDoc and setSiteWithTopLoc in that order; each reads the listingModel field just stored
 * and writes into view fields just looked up. The two inner adapters show applicable sites and top
 * locations as chips in two-column grids. The first attached file is previewed with Glide and
 * opens full screen when tapped. setFile and CustomDialog are separate entry points, and setFile
 * relies on views bound by openLearningDetails.
 */
package com.zaldeza.accnew.LearningModule;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.crowdfire.cfalertdialog.CFAlertDialog;
import com.zaldeza.accnew.R;
import com.zaldeza.accnew.Services.NetworkConnection;
import com.zaldeza.accnew.ViewImageActivity;
import com.zaldeza.accnew.model.FileDocModel;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * One instance can open the dialog more than once. Each call builds a new Dialog and rebinds every
 * view field, while the two chip lists are reused and cleared.
 */
public class LearningDetails {
    Context context;
    NetworkConnection networkConnection;
    private int counter = 0;
    Dialog dialog;
    TextView targetDateView;
    TextView postDateView;
    RecyclerView applicableSiteRecycler;
    /**
     * Backing list for the applicable-site chips. The adapter holds this same list object, so it
     * is cleared and refilled rather than replaced.
     */
    List<LearningApplicableSiteModel> applicableSiteModels=new ArrayList<>();
    ApplicableSitesRecylerAdapter applicableSitesAdapter;
    AVLoadingIndicatorView progressIndicator;
    AutoCompleteTextView priorityView;
    AutoCompleteTextView learningSubTypeView;
    AutoCompleteTextView applicableSiteView;
    AutoCompleteTextView topLocationView;
    /**
     * Option lists for the autocomplete fields; initializeArray creates each one.
     */
    ArrayList<String> obsIdOptions;
    ArrayList<String> learningTypeOptions;
    ArrayList<String> relevantHssOptions;
    ArrayList<String> priorityOptions;
    ArrayList<String> subTypeOptions;
    ArrayList<String> extraOptions;
    ArrayList<String> applicableSiteOptions;
    ArrayList<String> topLocationOptions;

    RecyclerView topLocationRecycler;
    List<LearningTopLocationModel> topLocationModels=new ArrayList<>();
    TopLocationRecylerAdapter topLocationAdapter;


    EditText commentEdit;
    LearningListingModel listingModel;
//Further Action (Required)
    RelativeLayout action1Layout, action2Layout, action3Layout;

    EditText action1Edit, action2Edit,action3Edit;

    ImageButton addButton;
    ImageButton minus1Button;
    ImageButton minus2Button;
    /**
     * Further actions of the listing; at most the first three reach the three action rows.
     */
    ArrayList<ReqActionModel> actionModels;

    /**
     * Ids that match the texts shown in the autocomplete fields. setViewWithValues sets each to
     * the model's id, or to an empty string when the text is empty or the literal "null".
     */
    String refObsId;
    String learningTypeId;
    String fpeId;
    String priorityId;
    String subTypeId;

    /**
     * Ids of the actions shown in rows one to three; each stays empty while its row gets no
     * action.
     */
    String action1Id="";
    String action2Id="";
    String action3Id="";

  AutoCompleteTextView refObsView;
    AutoCompleteTextView learningTypeView;
  AutoCompleteTextView fpeView;

    Spinner statusSpinner;

     TextView fileNameView;
    /**
     * File given by setFile. It stays null when only openLearningDetails has run, and is passed as
     * it is to the image viewer.
     */
    File selectedFile;
    /**
     * Path or URL of the first attached document, loaded by Glide and passed to the image viewer.
     */
    String fileFullPath="";
    /**
     * Decoded image of selectedFile, set by setFile only for names ending in png, jpg or jpeg.
     */
    Bitmap bitmap;
    private ImageView imagefile;
    private Button btnDelete;
    ArrayList<FileDocModel> fileDocs;
    String fileName;
    Button closeButton;
    TextView titleView;
     TextView action1DateView, action2DateView,action3DateView;
    LinearLayout buttonLayout;


    //for date picker option
    int pickerYear;
    int pickerMonth;
    int pickerDay;

    /**
     * Only stores the context; no view exists until openLearningDetails runs.
     */
    public LearningDetails(Context context) {
        this.context = context;

    }

    /**
     * Builds and shows the dialog for one listing. Every view field is looked up here, so the
     * helper methods called below and setFile only work after this has run.
     */
    public void openLearningDetails(LearningListingModel listingModel) {
        this.listingModel=listingModel;

        networkConnection = new NetworkConnection(context);
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.learning_create_new_dialog);
        // Full width, with height sized to the content.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.show();

        progressIndicator = (AVLoadingIndicatorView) dialog.findViewById(R.id.progressDialog);

        LinearLayout btnCancel = (LinearLayout) dialog.findViewById(R.id.linear_cancel);
        LinearLayout btnSave = (LinearLayout) dialog.findViewById(R.id.linear_save);
        // The layout is shared with the create form, so its editing controls are hidden to make it
        // view-only.
        btnSave.setVisibility(View.GONE);
        btnCancel.setVisibility(View.GONE);
        LinearLayout commentLayout = (LinearLayout) dialog.findViewById(R.id.linear_comment);

        Button browseButton = (Button) dialog.findViewById(R.id.btnBrowse);
        browseButton.setVisibility(View.GONE);

        applicableSiteRecycler = (RecyclerView) dialog.findViewById(R.id.applicableSite_recycler_view);
        // Chips are laid out in two columns, filled top to bottom.
        StaggeredGridLayoutManager layoutManager =new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        applicableSiteRecycler.setLayoutManager(layoutManager);

        topLocationRecycler = (RecyclerView) dialog.findViewById(R.id.topLocation_recycler_view);
        StaggeredGridLayoutManager topLocation_Layout =new StaggeredGridLayoutManager(2, LinearLayoutManager.VERTICAL);
        topLocationRecycler.setLayoutManager(topLocation_Layout);

        imagefile = (ImageView) dialog.findViewById(R.id.imagefile);
        btnDelete = (Button)dialog.findViewById(R.id.btnDelete);
        btnDelete.setVisibility(View.GONE);
        fileNameView = (TextView)dialog.findViewById(R.id.tvFileName);
        dialog.setTitle(null);
        postDateView = (TextView) dialog.findViewById(R.id.tv_setDate);
        closeButton = (Button) dialog.findViewById(R.id.btnClose);
        closeButton.setVisibility(View.VISIBLE);
        buttonLayout = (LinearLayout) dialog.findViewById(R.id.btnLayout);
        buttonLayout.setVisibility(View.GONE);
        targetDateView = (TextView) dialog.findViewById(R.id.tv_setTargetDate);
        final EditText descriptionEdit = (EditText) dialog.findViewById(R.id.etLearningDescription);
        commentEdit= (EditText) dialog.findViewById(R.id.et_Comment);

        titleView=(TextView) dialog.findViewById(R.id.tvLrn);
        titleView.setText("Learning Details - "+this.listingModel.getLearning_id_());
        descriptionEdit.setText(this.listingModel.getDescription_());
        // Display fields are disabled, so they keep their text but take no input.
        descriptionEdit.setEnabled(false);
        String targetDate=this.listingModel.getTarget_date_();
        targetDateView.setText(targetDate);
        targetDateView.setEnabled(false);
        String postDate=this.listingModel.getIdpost_date_();
        postDateView.setText(postDate);
        postDateView.setEnabled(false);

        // The view is disabled above, so a click only reaches this listener if it is enabled
        // again.
        targetDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Use the current date as the default date in the date picker
                final Calendar c = Calendar.getInstance();
                pickerYear = c.get(Calendar.YEAR);
                pickerMonth = c.get(Calendar.MONTH);
                pickerDay = c.get(Calendar.DAY_OF_MONTH);

                DatePickerDialog dialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                        // monthOfYear is zero based, hence the +1: day 5, monthOfYear 2 and year Y
                        // give "5 . 3 . Y".
                        targetDateView.setText(dayOfMonth + " . " + (monthOfYear + 1) + " . " + year);
                    }
                }, pickerYear, pickerMonth, pickerDay);
                dialog.setTitle("Please select date");

                // Days before today cannot be picked.
                dialog.getDatePicker().setMinDate(System.currentTimeMillis());
                dialog.show();


            }

        });

        refObsView = (AutoCompleteTextView) dialog.findViewById(R.id.autoComplete_RefOBSID);
        refObsView.setEnabled(false);

        learningTypeView = (AutoCompleteTextView) dialog.findViewById(R.id.autoComplete_RefLearningType);
        learningTypeView.setEnabled(false);


        fpeView = (AutoCompleteTextView) dialog.findViewById(R.id. autoComplete_RefRelevantHSS);
        fpeView.setEnabled(false);


        priorityView = (AutoCompleteTextView) dialog.findViewById(R.id.autoComplete_priority);
        priorityView.setEnabled(false);


        learningSubTypeView = (AutoCompleteTextView) dialog.findViewById(R.id.autoComplete_RefLearningSubType);
        learningSubTypeView.setEnabled(false);

        applicableSiteView = (AutoCompleteTextView) dialog.findViewById(R.id.multiAutoComplete_ApplicableSite);
        applicableSiteView.setEnabled(false);
        // The free-text site and location pickers are hidden; the chip grids show these values
        // instead.
        applicableSiteView.setVisibility(View.GONE);

        topLocationView = (AutoCompleteTextView) dialog.findViewById(R.id.multiAutoComplete_Toplocation);
        topLocationView.setEnabled(false);
        topLocationView.setVisibility(View.GONE);
        statusSpinner = (Spinner) dialog.findViewById(R.id.spinner_Status);
        statusSpinner.setEnabled(false);

        action1Layout = (RelativeLayout) dialog.findViewById(R.id.rlAction1);
        action2Layout = (RelativeLayout) dialog.findViewById(R.id.rlAction2);
        action3Layout = (RelativeLayout) dialog.findViewById(R.id.rlAction3);
        // Only action row one starts visible; setViewWithValues shows rows two and three when the
        // listing has data for them.
        action2Layout.setVisibility(View.GONE);
        action3Layout.setVisibility(View.GONE);


        addButton = (ImageButton) dialog.findViewById(R.id.ibAdd);
        addButton.setVisibility(View.GONE);
        minus1Button = (ImageButton) dialog.findViewById(R.id.ibMinus1);
        minus1Button.setVisibility(View.GONE);
        minus2Button = (ImageButton) dialog.findViewById(R.id.ibMinus2);
        minus2Button.setVisibility(View.GONE);
        action1Edit = (EditText) dialog.findViewById(R.id.etReqAction1);
        action1Edit.setEnabled(false);
        action2Edit = (EditText) dialog.findViewById(R.id.etReqAction2);
        action2Edit.setEnabled(false);
        action3Edit = (EditText) dialog.findViewById(R.id.etReqAction3);
        action3Edit.setEnabled(false);

          action1DateView = (TextView) dialog.findViewById(R.id.tvActTargetDate1);
          action2DateView = (TextView) dialog.findViewById(R.id.tvActTargetDate2);
          action3DateView = (TextView) dialog.findViewById(R            .id.tvActTargetDate3);

        // Order matters: the helpers write to the views bound above. The image click listener
        // below reads fileDocs and fileName, which checkFileDoc sets.
        initializeArray();
        setViewWithValues();

        checkFileDoc();
        setSiteWithTopLoc();

        imagefile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The viewer opens only when the listing has a document and fileName ends in png,
                // jpg or jpeg. The check is case sensitive, so "PHOTO.JPG" does nothing.
                if (fileDocs.size() != 0){
                    if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {
                        intent = new Intent(context, ViewImageActivity.class);
                        // selectedFile is null unless setFile was called, so in that case the
                        // viewer gets only the path.
                        intent.putExtra("file", selectedFile);
                        intent.putExtra("fileUrl", fileFullPath);
                        context.startActivity(intent);
                    }

                }

            }
        });

        dialog.show();

    }

    /**
     * Turns the comma-separated site and location strings into chip models. Splitting on commas
     * with any surrounding whitespace turns "A , B,C" into A, B and C. String.split drops trailing
     * empty pieces, so "A,B," yields two chips and "," yields none. An empty string yields one
     * empty chip.
     */
    private void setSiteWithTopLoc() {
        String applicableSite=listingModel.getAplsite_();
        String topLocation=listingModel.getToplocation_();
        List<String> items = Arrays.asList(applicableSite.split("\\s*,\\s*"));
        List<String> items2 = Arrays.asList(topLocation.split("\\s*,\\s*"));
        // Chips of a listing shown earlier by this instance are dropped first.
        applicableSiteModels.clear();
        topLocationModels.clear();

        for (int i = 0; i < items.size(); i++) {
            String site=items.get(i);

            // The id is left empty because the listing carries only names.
            LearningApplicableSiteModel siteModel= new LearningApplicableSiteModel("",site);
            applicableSiteModels.add(siteModel);

        }

        for (int i = 0; i < items2.size(); i++) {
            String location=items2.get(i);

            LearningTopLocationModel locationModel= new LearningTopLocationModel("",location);
            topLocationModels.add(locationModel);
        }

        // An adapter is attached only when there is at least one chip; otherwise the new recycler
        // keeps no adapter.
        if(applicableSiteModels.size() > 0) {
            applicableSitesAdapter = new ApplicableSitesRecylerAdapter(context, applicableSiteModels);
            applicableSiteRecycler.setAdapter(applicableSitesAdapter);
        }

        if(topLocationModels.size() > 0) {
            topLocationAdapter = new TopLocationRecylerAdapter(context, topLocationModels);
            topLocationRecycler.setAdapter(topLocationAdapter);
        }


    }

    /**
     * Copies the listing's text values into the disabled fields and records the matching ids. For
     * each field, an empty string or the literal text "null" counts as missing, which clears the
     * field and its id.
     */
    private void setViewWithValues() {
        ArrayList<String> statusOptions = new ArrayList<>();
        // When the status is missing, the spinner gets no adapter and stays empty; otherwise its
        // only item is the current status.
        if(!listingModel.getLearningStatus_().equalsIgnoreCase("") && !listingModel.getLearningStatus_().equals("null")) {

            statusOptions.add(listingModel.getLearningStatus_());
            ArrayAdapter<String> statusAdapter = new ArrayAdapter<String>(context, R.layout.spinner_items, statusOptions);
            statusSpinner.setAdapter(statusAdapter);
        }

        if(!listingModel.getRefobsTxt_().equalsIgnoreCase("") && !listingModel.getRefobsTxt_().equals("null")) {
            refObsView.setText(listingModel.getRefobsTxt_());
            refObsId=listingModel.getRefobsid_();
        }
        else{
            refObsId="";
            refObsView.setText("");
        }

        if(!listingModel.getLearning_type_().equalsIgnoreCase("") && !listingModel.getLearning_type_().equals("null")) {
            learningTypeView.setText(listingModel.getLearning_type_());
            learningTypeId=listingModel.getLearning_typeid_();
        }
        else{
            learningTypeId="";
            learningTypeView.setText("");
        }

        if(!listingModel.getLearning_subtype_().equalsIgnoreCase("") && !listingModel.getLearning_subtype_().equalsIgnoreCase("null")) {
            learningSubTypeView.setText(listingModel.getLearning_subtype_());
            subTypeId=listingModel.getLearning_subtypeid_();
        }
        else{
            subTypeId="";
            learningSubTypeView.setText("");
        }
        if(!listingModel.getLearning_fpe_().equalsIgnoreCase("") && !listingModel.getLearning_fpe_().equalsIgnoreCase("null")) {
            fpeView.setText(listingModel.getLearning_fpe_());
            fpeId=listingModel.getLearning_fpeid_();
        }
        else{
            fpeId="";
            fpeView.setText("");
        }

        if(!listingModel.getPriority_().equalsIgnoreCase("") && !listingModel.getPriority_().equalsIgnoreCase("null")) {
            priorityView.setText(listingModel.getPriority_());
            priorityId=listingModel.getPriorityid_();
        }
        else{
            priorityId="";
            priorityView.setText("");
        }


        commentEdit.setText(listingModel.getComment_());

        // Close is the only active button in this dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        //Further Action Required

        actionModels = listingModel.getActDataArrayList();
        // The loop body looks only at the list size, so each pass repeats the same assignments. An
        // empty list skips the loop and leaves the rows as openLearningDetails set them.
        for (ReqActionModel model:actionModels) {
            if (actionModels.size() == 1) {
                action1Layout.setVisibility(View.VISIBLE);
                action2Layout.setVisibility(View.GONE);
                action3Layout.setVisibility(View.GONE);
                action1Id=actionModels.get(0).getRqid();
                action1Edit.setText(actionModels.get(0).getRqaction());
                action1DateView.setText(actionModels.get(0).getRqacttarget());

            }else if (actionModels.size() == 2){
                action1Layout.setVisibility(View.VISIBLE);
                action3Layout.setVisibility(View.GONE);
                // A second row with neither action text nor target date stays hidden.
                // TextUtils.isEmpty treats null and "" alike.
                if (TextUtils.isEmpty(actionModels.get(1).getRqaction()) && TextUtils.isEmpty(actionModels.get(1).getRqacttarget())) {
                    action2Layout.setVisibility(View.GONE);
                } else {
                    action2Layout.setVisibility(View.VISIBLE);
                }
                action1Id=actionModels.get(0).getRqid();
                action2Id=actionModels.get(1).getRqid();
                action1Edit.setText(actionModels.get(0).getRqaction());
                action2Edit.setText(actionModels.get(1).getRqaction());
                action1DateView.setText(actionModels.get(0).getRqacttarget());
                action2DateView.setText(actionModels.get(1).getRqacttarget());

            }else if (actionModels.size() == 3){
                // With three actions, rows one and two are always shown, and row three follows the
                // same blank rule as row two above.
                action1Layout.setVisibility(View.VISIBLE);
                action2Layout.setVisibility(View.VISIBLE);
                if (TextUtils.isEmpty(actionModels.get(2).getRqaction()) && TextUtils.isEmpty(actionModels.get(2).getRqacttarget())) {
                    action3Layout.setVisibility(View.GONE);
                } else {
                    action3Layout.setVisibility(View.VISIBLE);
                }
                action1Id=actionModels.get(0).getRqid();
                action2Id=actionModels.get(1).getRqid();
                action3Id=actionModels.get(2).getRqid();
                action1Edit.setText(actionModels.get(0).getRqaction());
                action2Edit.setText(actionModels.get(1).getRqaction());
                action3Edit.setText(actionModels.get(2).getRqaction());
                action1DateView.setText(actionModels.get(0).getRqacttarget());
                action2DateView.setText(actionModels.get(1).getRqacttarget());
                action3DateView.setText(actionModels.get(2).getRqacttarget());
            }else {
                // With more than three actions, only row one is made visible and no text is filled
                // in.
                action1Layout.setVisibility(View.VISIBLE);
                action2Layout.setVisibility(View.GONE);
                action3Layout.setVisibility(View.GONE);
            }

        }

    }

    /**
     * Shows the name of the first attached document, or a placeholder text when there is none. It
     * previews that document when its name ends in png, jpg or jpeg. Only the first entry of the
     * list is used.
     */
    private void checkFileDoc(){
        fileDocs=listingModel.getFileDocModelArrayList();
        if(fileDocs.size() !=0){

            FileDocModel fileDocModel= fileDocs.get(0);
            fileName=fileDocModel.getFileName();
            fileNameView.setText(fileName);
            fileFullPath = fileDocModel.getFullpath();
            if (fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg")) {

                // Glide loads a half-size thumbnail first and shows the image icon while loading
                // or on error. It caches both the source and the resized image on disk.
                Glide.with(context)
                        .load(fileFullPath)
                        .thumbnail(0.5f)
                        .placeholder(R.mipmap.image)
                        .error(R.mipmap.image)
                        .dontAnimate()
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(imagefile);
            }

        }else{

            fileNameView.setText("No file chosen");
        }

    }
    /**
     * Creates the option lists; each starts with a prompt string except extraOptions, which starts
     * empty.
     */
    private void initializeArray(){
        obsIdOptions = new ArrayList<String>();
        obsIdOptions.add("Select Reference OBS IDs");

        learningTypeOptions = new ArrayList<String>();
        learningTypeOptions.add("Select Reference Learning Type");

        relevantHssOptions = new ArrayList<String>();
        relevantHssOptions.add("Select Reference Relevant HSS");

        priorityOptions = new ArrayList<String>();
        priorityOptions.add("Select Priority");

        subTypeOptions = new ArrayList<String>();
        subTypeOptions.add("Select Reference Learning Sub-type");

        extraOptions  = new ArrayList<String>();

        applicableSiteOptions=new ArrayList<String>();
        applicableSiteOptions.add("Select ApplicableSites");

        topLocationOptions=new ArrayList<String>();
        topLocationOptions.add("Select TopLocation");
    }

    /**
     * Records a file chosen elsewhere and shows its name. It must run after openLearningDetails,
     * which binds fileNameView. For an image name, the file is decoded at once into bitmap.
     */
    public void setFile(String fileName, File file) {
        selectedFile = file;
        fileNameView.setText(fileName);
        this.fileName=fileName;
        if(fileName.endsWith("png") || fileName.endsWith("jpg") || fileName.endsWith("jpeg") ) {
            bitmap = getBitMapData(selectedFile);
        }
    }


    private Bitmap getBitMapData (File selectedFile){
        // BitmapFactory.decodeFile returns null when the file cannot be decoded, so bitmap can be
        // null after setFile.
        return BitmapFactory.decodeFile(selectedFile.getPath());
    }

    /**
     * Shows a bottom-sheet message with message1 as title and message2 as body. It cannot be
     * cancelled, so only its single OK button closes it.
     */
    public void CustomDialog(String message1, String message2) {
        CFAlertDialog.Builder builder = new CFAlertDialog.Builder(context)
                .setDialogStyle(CFAlertDialog.CFAlertStyle.BOTTOM_SHEET)
                .setTextGravity(Gravity.CENTER_HORIZONTAL)
                .setTitle(message1)
                .setCancelable(false)
                .setMessage(message2);

        // White text on a green button that spans the width of the sheet.
        builder.addButton(
                "OK",
                Color.parseColor("#FFFFFF"),
                Color.parseColor("#FF4CAF50"),
                CFAlertDialog.CFAlertActionStyle.POSITIVE,
                CFAlertDialog.CFAlertActionAlignment.JUSTIFIED,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                });

        builder.show();
    }

    /**
     * Shows each top location as a chip with a capsule background and a delete icon as its check
     * mark. It holds the caller's list itself, so changes to topLocationModels appear once the
     * adapter is notified.
     */
    public class TopLocationRecylerAdapter extends RecyclerView.Adapter<TopLocationRecylerAdapter.ViewHolder>{
        private Context mContext;
        List<LearningTopLocationModel> topLocations;

        public TopLocationRecylerAdapter(Context mContext, List<LearningTopLocationModel> topLocations) {
            this.mContext = mContext;
            this.topLocations = topLocations;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated without attaching, since RecyclerView adds the row itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.obs_further_action_rowlayout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            holder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);
            // The chip text is the name at this position in the shared list.
            String topLocationName = topLocations.get(position).getTopLocationName();
            holder.checkedTextView.setText(topLocationName);

        }

        @Override
        public int getItemCount() {
            return topLocations.size();
        }

        /**
         * Keeps the CheckedTextView of the row layout so binding needs no further lookup.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{
            public CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView = (CheckedTextView) itemView.findViewById(R.id.checkedTextView);
            }
        }
    }

    /**
     * Shows applicable-site names as chips, in the same way as TopLocationRecylerAdapter. It holds
     * the caller's applicableSiteModels list directly.
     */
    public class ApplicableSitesRecylerAdapter extends RecyclerView.Adapter<ApplicableSitesRecylerAdapter.ViewHolder>{
        private Context mContext;
        List<LearningApplicableSiteModel> applicableSites;

        public ApplicableSitesRecylerAdapter(Context mContext, List<LearningApplicableSiteModel> applicableSites) {
            this.mContext = mContext;
            this.applicableSites = applicableSites;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.obs_further_action_rowlayout, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            holder.checkedTextView.setBackgroundResource(R.drawable.capsule_btn_bg);
            holder.checkedTextView.setCheckMarkDrawable(R.drawable.icon_delete_capsule);
            // The chip text is the site name at this position in the shared list.
            String applicableSiteName = applicableSites.get(position).getApplicableSite();
            holder.checkedTextView.setText(applicableSiteName);

        }

        @Override
        public int getItemCount() {
            return applicableSites.size();
        }

        public class ViewHolder extends RecyclerView.ViewHolder{
            public CheckedTextView checkedTextView;

            public ViewHolder(View itemView) {
                super(itemView);
                checkedTextView = (CheckedTextView) itemView.findViewById(R.id.checkedTextView);
            }
        }
    }
}
