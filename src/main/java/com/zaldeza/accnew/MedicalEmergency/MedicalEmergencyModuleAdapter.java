/*
 * Shows medical emergency records as rows of a RecyclerView, one row per model object, each with
 * its date and id. The adapter reads the list it was given for both the row count and the bound
 * data. Tapping a row's edit icon or the row itself opens a full-width dialog built from the same
 * edit layout. Only the row tap writes the record's id into that dialog, and each dialog closes
 * through its own close button.
 */
package com.zaldeza.accnew.MedicalEmergency;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaldeza.accnew.R;

import java.util.List;

public class MedicalEmergencyModuleAdapter extends RecyclerView.Adapter<MedicalEmergencyModuleAdapter.ViewHolder> {


    /**
     * Every dialog is built from this context, so it must be one that can show windows, such as an
     * Activity.
     */
    private Context mContext;
    /**
     * The list is kept by reference and not copied, so positions and the count always reflect its
     * current contents.
     */
    List<MedicalEmergencyModuleModel> items;

    @Override
    public MedicalEmergencyModuleAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row's layout params resolve, but attachToRoot is false
        // because RecyclerView attaches the row itself.
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.medicalemergency_module_rowlayout, parent, false);
        return new MedicalEmergencyModuleAdapter.ViewHolder(v);
    }

    public MedicalEmergencyModuleAdapter(Context context, List<MedicalEmergencyModuleModel> items) {
        this.mContext = context;
        this.items = items;
    }





    @Override
    public void onBindViewHolder(MedicalEmergencyModuleAdapter.ViewHolder holder, final int position) {
        // The item is captured as final so the click listeners act on this record; they are set
        // again on every bind, so a recycled holder never keeps an older row's handlers.
        final MedicalEmergencyModuleModel item = items.get(position);

        String date = item.getMedical_date();
        String emergencyid = item.getMedical_id();
        holder.tv_date.setText(date);
        holder.tv_MedicalId.setText(emergencyid);

        holder.iv_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext);
                // Window features must be requested before setContentView, or Android throws.
                dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.medical_emergency_edit);
                dialog.setTitle(null);
                // Set after the content so the dialog spans the screen width and its height fits
                // the layout.
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
Button Button_close = (Button)dialog.findViewById(R.id.Button_close);
                Button_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        holder.llMedicalEmergency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(mContext);
                dialog.requestWindowFeature(dialog.getWindow().FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.medical_emergency_edit);
                dialog.setTitle(null);
                dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
                Button Button_close = (Button)dialog.findViewById(R.id.Button_close);
                TextView para = (TextView)dialog.findViewById(R.id.tv1);
                // For a record with id "12", the text reads "Medical Emergency:12".
                para.setText("Medical Emergency:" + item.getMedical_id());
                Button_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

    }




    @Override
    public int getItemCount() {
        return items.size();
    }


    /**
     * Views are looked up once per inflated row and reused on each bind.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView tv_date,tv_MedicalId;
        public ImageView iv_eye,iv_edit,iv_delete;
        public LinearLayout llMedicalEmergency;
        public Button Button_close;
        public ViewHolder(View itemView) {
            super(itemView);
            llMedicalEmergency= (LinearLayout) itemView.findViewById(R.id.llMedicalEmergency);
            tv_date =  itemView.findViewById(R.id.tv_date);
            tv_MedicalId=(TextView) itemView.findViewById(R.id.tv_MedicalId);
            Button_close=(Button)itemView.findViewById(R.id.Button_close);
            iv_edit = itemView.findViewById(R.id.iv_edit);
        }
    }

}
