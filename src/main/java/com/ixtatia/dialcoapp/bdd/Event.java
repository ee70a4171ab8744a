/*
 * Read-only wrapper over an event JSON object. Each getter reads one key and, when the key is
 * missing or cannot be read as the wanted type, returns a default instead of throwing: an empty
 * string for names and 0 for ids. The start date is parsed through JSONHelper.
 */
package com.ixtatia.dialcoapp.bdd;

import com.ixtatia.dialcoapp.helper.JSONHelper;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

public class Event {

    JSONObject data;

    public Event(JSONObject data){
        this.data = data;
    }

    public DateTime getStartDate(){
        return JSONHelper.getDateTime(data,"start");
    }

    public String getPurposeName(){
        String name = "";
        try { name = data.getString("purposename"); } catch (JSONException e) {}
        return name;
    }

    public String getPatientName(){
        String name = "";
        try { name = data.getString("patientname"); } catch (JSONException e) {}
        return name;
    }

    public int getReceiverId(){
        int id = 0;
        try { id = data.getInt("receiver_id"); } catch (JSONException e) {}
        return id;
    }

    public int getRemplacantId(){
        int id = 0;
        // Reads the id inside the nested "remplacant" object; a missing object and a missing id
        // both give 0.
        try { id = data.getJSONObject("remplacant").getInt("id"); } catch (JSONException e) {}
        return id;
    }

    public String getRemplacantName(){
        String name = "";
        try { name = data.getJSONObject("remplacant").getString("name"); } catch (JSONException e) {}
        return name;
    }

    public int getId(){
        int id = 0;
        try {id = data.getInt("id");} catch (JSONException e) {}
        return id;
    }
}
