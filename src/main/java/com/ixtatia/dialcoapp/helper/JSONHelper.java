/*
 * Wraps org.json reads so that a missing or wrongly typed value yields a default instead of an
 * exception, and writes absent values as JSON null. On failure the getters print the stack trace
 * and return null, 0, false or "", depending on type. The put methods instead pass JSONException
 * on to the caller. Shared SimpleDateFormat instances fix the date layouts used by these helpers
 * and by callers such as SyncTask.
 */
package com.ixtatia.dialcoapp.helper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Classe d'aide au JSON
 **/
public class JSONHelper {

    /**
     * Static instances shared by every caller; the first five use the device's default locale, and
     * the last four use French day and month names. smartDateFormat puts a line break between the
     * weekday and the day.
     */
    public static SimpleDateFormat
            dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"),
            dateTimeEventFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm"),
            frenchDateFormat = new SimpleDateFormat("dd/MM/yyyy"),
            eventDateFormat = new SimpleDateFormat("dd-MM-yyyy"),
            dateFormat = new SimpleDateFormat("yyyy-MM-dd"),
            smartDateFormat = new SimpleDateFormat("EEE\ndd MMM", Locale.FRANCE),
            shortDateFormat = new SimpleDateFormat("dd MMM", Locale.FRANCE),
    longDateFormat = new SimpleDateFormat("dd MMMM", Locale.FRANCE),
    readableDateFormat = new SimpleDateFormat("EEEE dd MMMM à HH:mm", Locale.FRANCE);

    public static JSONArray getArray(JSONObject jObj, String key) {
        JSONArray jsonArray = null;

        try {
            jsonArray = jObj.getJSONArray(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonArray;
    }

    public static JSONObject getObj(JSONArray jArray, int index) {
        JSONObject jsonObject = null;

        try {
            jsonObject = jArray.getJSONObject(index);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    public static JSONObject getObj(JSONObject jObj, String key) {
        JSONObject jsonObject = null;

        try {
            jsonObject = jObj.getJSONObject(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonObject;
    }

    /**
     * Expects the yyyy-MM-dd layout of dateFormat; any other text, or a missing key, gives null.
     */
    public static Date getDate(JSONObject jObj, String key) {
        Date date = null;

        try {
            String sDate = jObj.getString(key);
            date = dateFormat.parse(sDate);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return date;
    }

    /**
     * Hands the raw string to the Joda DateTime constructor, which parses ISO 8601 text.
     */
    public static DateTime getDateTime(JSONObject jObj, String key) {
        DateTime date = null;

        try {
            String sDate = jObj.getString(key);
            date = new DateTime(sDate);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return date;
    }

    public static double getDouble(JSONObject jObj, String key) {
        double d = 0;

        try {
            d = jObj.getDouble(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return d;
    }

    public static int getInt(JSONObject jObj, String key) {
        int i = 0;

        try {
            i = jObj.getInt(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return i;
    }

    public static long getLong(JSONObject jObj, String key) {
        long i = 0;

        try {
            i = jObj.getLong(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return i;
    }

    public static boolean getBool(JSONObject jObj, String key) {
        boolean b = false;

        try {
            b = jObj.getBoolean(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return b;
    }

    /**
     * For a JSON null, getString returns the text "null", so it is mapped to "", the same result
     * as a missing key; for example, {"email": null} gives "".
     */
    public static String getStr(JSONObject jObj, String key) {
        String s = "";

        try {
            s = jObj.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (s.equalsIgnoreCase("null"))
            s = "";

        return s;
    }

    public static void putDate(JSONObject jObj, String key, Date date) throws JSONException {
        if (date != null) {
            jObj.put(key, dateFormat.format(date));
        } else {
            jObj.put(key, JSONObject.NULL);
        }
    }

    /**
     * Uses dateTimeFormat, the same layout SyncTask uses when it stores the last update time.
     */
    public static void putDateTime(JSONObject jObj, String key, Date date) throws JSONException {
        if (date != null) {
            jObj.put(key, dateTimeFormat.format(date));
        } else {
            jObj.put(key, JSONObject.NULL);
        }
    }

    /**
     * Zero is treated as no value and stored as JSON null; getDouble on that key then falls back
     * to 0.
     */
    public static void putDouble(JSONObject jObj, String key, double d) throws JSONException {
        if (d != 0) {
            jObj.put(key, d);
        } else {
            jObj.put(key, JSONObject.NULL);
        }
    }

    /**
     * putInt(obj, "count", 0) stores JSON null, and getInt then fails on the null and returns 0,
     * so a zero still reads back as zero through these helpers.
     */
    public static void putInt(JSONObject jObj, String key, int i) throws JSONException {
        if (i != 0) {
            jObj.put(key, i);
        } else {
            jObj.put(key, JSONObject.NULL);
        }
    }

    public static void putString(JSONObject jObj, String key, String s) throws JSONException {
        if (s != null) {
            jObj.put(key, s);
        } else {
            jObj.put(key, JSONObject.NULL);
        }
    }
}
