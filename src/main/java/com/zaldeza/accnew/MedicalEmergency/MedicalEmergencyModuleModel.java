package com.zaldeza.accnew.MedicalEmergency;

/**
 * One medical emergency record of the list: its id and its date text.
 */
public class MedicalEmergencyModuleModel {
    String medical_id, medical_date;

    public MedicalEmergencyModuleModel(String medical_id, String medical_date) {
        this.medical_id = medical_id;
        this.medical_date = medical_date;
    }

    public String getMedical_id() {
        return medical_id;
    }

    public String getMedical_date() {
        return medical_date;
    }
}
