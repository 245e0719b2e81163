package com.zaldeza.accnew.MedicalEmergency;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zaldeza.accnew.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The medical emergency list. No request carries these records, so they ship with the app in
 * res/raw/medical_emergency.json.
 */
public class MedicalEmergencyModuleFragment extends Fragment {

    RecyclerView recyclerView;
    MedicalEmergencyModuleAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_medical_emergency_module, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerViewMedical);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        adapter = new MedicalEmergencyModuleAdapter(getActivity(), loadRecords());
        recyclerView.setAdapter(adapter);
        return view;
    }

    private ArrayList<MedicalEmergencyModuleModel> loadRecords() {
        ArrayList<MedicalEmergencyModuleModel> records = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(readRaw(R.raw.medical_emergency));
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                records.add(new MedicalEmergencyModuleModel(obj.getString("medical_id"), obj.getString("medical_date")));
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return records;
    }

    private String readRaw(int resId) throws IOException {
        InputStream in = getResources().openRawResource(resId);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
