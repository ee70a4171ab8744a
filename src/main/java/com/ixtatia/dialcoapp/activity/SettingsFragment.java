/*
 * Shows the app version, the last update time and a checkbox that turns off call interception, and
 * sends stored logs to the server. init loads preferences and the database helper, then fills the
 * views. onChecked writes the checkbox value back to preferences, and onClick reads every log from
 * the database and posts it with the stored credentials.
 */
package com.ixtatia.dialcoapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.bdd.Log;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class SettingsFragment extends ConnectedFragment
{
    TextView txtLastUpdate;

    TextView txtAppVersion;

    CheckBox chkDesactivate;

    PrefsHelper prefs;
    MySQLiteHelper db;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        init();

        return view;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_settings;
    }

    public void init()
    {
        this.prefs = PrefsHelper.init(getActivity());
        this.db = new MySQLiteHelper(getContext());

        this.txtAppVersion.setText(getString(R.string.settings_version_name) + " 1.7.4");

        // The checkbox mirrors the stored flag. If setChecked changes its state, the bound
        // listener calls onChecked, which writes the same value back.
        if(prefs.isDisabledCallInterception())
        {
            chkDesactivate.setChecked(true);
        }
        else
        {
            chkDesactivate.setChecked(false);
        }

        // An empty stored time means no update has happened yet; equalsIgnoreCase("") acts here as
        // an emptiness check.
        if(!this.prefs.getLastUpdateTime().equalsIgnoreCase(""))
        {
            txtLastUpdate.setText(getString(R.string.last_update_time) + " " + prefs.getLastUpdateTime());
        }
        else
        {
            txtLastUpdate.setText(getString(R.string.not_updated_yet));
        }
    }

    void onChecked(boolean checked)
    {
        prefs.setDisabledCallInterception(checked);
    }

    void onClick()
    {
        DialogHelper.displayProgressDialog(getActivity(), getString(R.string.sending_logs));
        // The whole log list is read before the request and sent in one call, authenticated with
        // the same stored credentials as the other requests.
        ArrayList<Log> logs = db.getLogs();
        new Request().sendLogs(prefs.getUsername(), prefs.getPassword(), logs).execute(
                new Request.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        DialogHelper.dismissProgressDialog();
                        DialogHelper.displayMessage(getActivity(), getString(R.string.logs_sent));
                    }

                    @Override
                    public void onFailure(JSONObject json) {
                        DialogHelper.dismissProgressDialog();
                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                    }
                }
        );
    }

}
