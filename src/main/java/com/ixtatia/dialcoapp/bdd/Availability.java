package com.ixtatia.dialcoapp.bdd;

import com.ixtatia.dialcoapp.helper.JSONHelper;

import java.text.ParseException;

/**
 * One cell of the slot grid: a time "HH:MM" (empty for a blank cell) on a day "dd-MM-yyyy", with
 * the slot's type.
 */
public class Availability {

    private String time;
    private String date;
    private String type;

    public Availability(String time, String date, String type) {
        this.time = time;
        this.date = date;
        this.type = type;
    }

    public String getTime() { return time; }
    public String getDate() { return date; }
    public String getType() { return type; }

    /**
     * The slot as "yyyy-MM-dd HH:mm:ss", the form JSONHelper.dateTimeFormat reads.
     */
    @Override
    public String toString() {
        try {
            return JSONHelper.dateFormat.format(JSONHelper.eventDateFormat.parse(date)) + " " + time + ":00";
        } catch (ParseException e) {
            return date + " " + time;
        }
    }
}
