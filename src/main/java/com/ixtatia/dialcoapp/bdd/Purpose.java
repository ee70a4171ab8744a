/*
 * Read-only wrapper over a purpose JSON object. Each getter reads one key and on a missing or
 * unreadable value returns a default: empty name, id -1, mustCall false, duration 15 and 30
 * maximum days. toString returns the name for display in adapters.
 */
package com.ixtatia.dialcoapp.bdd;

import org.json.JSONException;
import org.json.JSONObject;

public class Purpose {

    JSONObject data;

    public Purpose(JSONObject data){
        this.data = data;
    }

    public String getName(){
        String name = "";
        try { name = data.getString("name"); } catch (JSONException ignored) {}
        return name;
    }
    public int getId(){
        int id = -1;
        try {id = data.getInt("id");} catch (JSONException ignored) {}
        return id;
    }

    public boolean mustCall(){
        boolean call = false;
        try {call = data.getBoolean("mustCall");} catch (JSONException ignored) {}
        return call;
    }

    public int getDuration(){
        int duration = 15;
        try {duration = data.getInt("duration");} catch (JSONException ignored) {}
        return duration;
    }

    public long getMaxDaysToAppt(){
        long max = 30;
        // The value is read as an int and widened to long.
        try {max = data.getInt("maxDaysToAppt");} catch (JSONException ignored) {}
        return max;
    }

    @Override
    public String toString() {
        return getName();
    }
}
