/*
 * Models one selectable patient: a stored Relative, the USER entry, or an ADD_RELATIVE
 * placeholder. The id is derived from the type (the relative's id, 0 for USER, -1 for
 * ADD_RELATIVE), and ListToString turns a list into "type_id" pairs joined by "|". equals compares
 * type and that derived id, and toString returns the display name so the object can be shown
 * directly in list adapters.
 */
package com.ixtatia.dialcoapp.bdd;

import java.util.ArrayList;

public class Patient {

    public enum PatientType {
        RELATIVE,
        USER,
        /**
         * <p>Adding a relative</p>
         * <p>ID: -1</p>
         */
        ADD_RELATIVE
    }

    private PatientType type;
    private Relative relative;
    private String name;

    public Patient(PatientType type){
        this.type = type;
    }

    public Relative getRelative() {
        return relative;
    }

    public void setRelative(Relative relative) {
        // The name is copied when the relative is set, so later changes to the relative's names do
        // not show in getName or toString.
        this.name = relative.getName();
        this.relative = relative;
    }

    public PatientType getType() {
        return type;
    }

    public void setType(PatientType type) {
        this.type = type;
    }

    public String getTypeString(){
        switch (type){
            case RELATIVE:
                return "relative";
            case USER:
                return "user";
            case ADD_RELATIVE:
            default:
                return "";
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getId() {
        switch (type){
            case RELATIVE:
                // Requires setRelative to have been called first, since the id comes from the
                // wrapped relative.
                return relative.getId();
            case USER:
                return 0;
            case ADD_RELATIVE:
                return -1;
        }
        return 0;
    }

    /**
     * Joins the patients as "type_id" entries separated by "|".
     * ADD_RELATIVE has an empty type string.
     */
    public static String ListToString(ArrayList<Patient> list){
        String data = "";
        if(list.size() > 0){
            Patient item = list.get(0);
            // For example, a USER entry then a relative with id 12 gives "user_0|relative_12"; an
            // empty list gives "".
            data = item.getTypeString() + "_" + item.getId();
            for(int i = 1; i < list.size(); i++){
                item = list.get(i);
                data += "|" + item.getTypeString() + "_" + item.getId();
            }
        }
        return data;
    }

    @Override
    public boolean equals(Object object) {
        // Only objects of exactly the same runtime class can match; two RELATIVE entries are equal
        // when their relatives share an id.
        if(object.getClass().toString().equals(this.getClass().toString())) {
            Patient patient = (Patient)object;
            if(patient.getType() == this.getType() && patient.getId() == this.getId()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return name;
    }
}
