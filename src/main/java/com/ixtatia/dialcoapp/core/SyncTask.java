/*
 * Pulls reference data from the server and copies it into the local database and preferences,
 * either from an AsyncTask background thread or directly from the job thread that SyncService
 * starts. synchronisation runs up to three blocking requests in a fixed order: units, then master
 * groups, business units and receivers, then the user profile when the account is registered. Each
 * step parses its JSON response on its own, so a JSON error in one step is logged and the next
 * step still runs. Credentials for every request come from PrefsHelper, which is re-initialised on
 * each call.
 */
package com.ixtatia.dialcoapp.core;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SyncTask extends AsyncTask<String, Void, String> {
    static final String TAG = "Sync";
    Context context;
    /**
     * prefs and db are assigned only inside synchronisation, so they stay null until it has run at
     * least once.
     */
    private PrefsHelper prefs;
    private MySQLiteHelper db;

    public SyncTask(Context context) {
        this.context = context;
    }

    @Override
    protected String doInBackground(String... params) {
        // The result code of synchronisation is dropped here; the task always reports "fin", and
        // onPostExecute does nothing with it.
        synchronisation();
        return "fin";
    }

    @Override
    protected void onPostExecute(String result) {

    }

    /**
     * Returns -1 only when the units response lacks "response" or says KO, and in that case
     * receivers and profile are never fetched; every other path, including caught JSON errors,
     * returns 0.
     */
    public int synchronisation() {
        prefs = PrefsHelper.init(context);
        db = new MySQLiteHelper(context);

        // Recuperation des unites
        Request unitsRequest = new Request().getUnits(prefs.getUsername(), prefs.getPassword());
        JSONObject unitsResponse = unitsRequest.executeSynchronous();

        try {
            if (!unitsResponse.has("response") || unitsResponse.getString("response").equalsIgnoreCase("KO")) {
                return -1;
            } else if (unitsResponse.getString("response").equalsIgnoreCase("ok")) {
                // The last update time is written only after the units are stored, so a failure in
                // the later receivers or profile steps does not hold it back.
                JSONArray jsonUnits = unitsResponse.getJSONArray("units");

                db.StoreUnitsIntoDB(jsonUnits);

                // update sync date
                prefs.setLastUpdateTime(JSONHelper.dateTimeFormat.format(new Date()));

                Log.d(TAG, "JSON Units : " + jsonUnits);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request receiversRequest = new Request().getReceivers(prefs.getUsername(), prefs.getPassword());
        JSONObject receiversResponse = receiversRequest.executeSynchronous();

        try {
            // A missing "response" key throws JSONException here and is caught, unlike the units
            // step, which checks has() first. The three arrays are stored one after another, so if
            // "receivers" is missing, master groups and business units are already saved.
            if (receiversResponse.getString("response").equalsIgnoreCase("ok")) {
                JSONArray jsonMasterGroups = receiversResponse.getJSONArray("mastergroups");
                db.StoreMasterGroupsIntoDB(jsonMasterGroups);
                Log.d(TAG, "JSON Mastergroups : " + jsonMasterGroups);

                JSONArray jsonBUs = receiversResponse.getJSONArray("businessunits");
                db.StoreBusinessUnitsIntoDB(jsonBUs);
                Log.d(TAG, "JSON Businessunits : " + jsonBUs);

                JSONArray jsonReceivers = receiversResponse.getJSONArray("receivers");
                db.StoreReceiversIntoDB(jsonReceivers);
                Log.d(TAG, "JSON Receivers : " + jsonReceivers);
            }
        } catch (JSONException e) {
            Log.e(TAG, "erreur " + e.toString());
            e.printStackTrace();
        }

        if (prefs.isRegistered()) {
            Request login = new Request().login(prefs.getUsername(), prefs.getPassword());
            JSONObject resp = login.executeSynchronous();

            try {
                if (resp.getString("response").equalsIgnoreCase("ok")) {
                    JSONObject jUser = resp.getJSONObject("user");
                    // All six fields are read before any preference is written, so a missing field
                    // aborts the block with no profile change at all; a successful login also
                    // marks the account as registered again.
                    String username = jUser.getString("username"),
                            firstname = jUser.getString("firstname"),
                            lastname = jUser.getString("lastname"),
                            email = jUser.getString("email"),
                            phone = jUser.getString("phone");
                    boolean phone_activated = jUser.getBoolean("phone_activated");

                    prefs.setUsername(username);
                    prefs.setFirstname(firstname);
                    prefs.setLastname(lastname);
                    prefs.setEmail(email);
                    prefs.setPhone(phone);
                    prefs.setPhoneActivated(phone_activated);
                    prefs.setRegistered(true);
                }
            } catch (JSONException e) {
                Log.e(TAG, "erreur " + e.toString());
                e.printStackTrace();
            }
        }

        return 0;
    }
}
