/*
 * Signs a user in from the login screen and then rebuilds the local copy of their units and
 * receivers before leaving. doLogin shows a progress dialog, clears the registered flag and chains
 * three requests (login, then units, then receivers). Each callback starts the next one, and the
 * later requests read the credentials the first step wrote to prefs. When the receivers are
 * stored, a welcome dialog sends the user either to MainActivity or to ActivateFragment, depending
 * on whether the phone is activated. The register and forgot-password taps, like the activation
 * step, only post a fragment-change event for the hosting activity to act on.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.BaseFragment;
import com.ixtatia.dialcoapp.activity.events.LoginActivityEvent;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends BaseFragment {

    private static final String TAG = LoginFragment.class.getSimpleName();

    /**
     * Set by LoginFragment$$ViewBinder and read only by btnLoginClick.
     */
    EditText txtUsername;

    EditText txtPassword;

    TextView txtVersion;

    /**
     * Created in init. doLogin writes to it straight away, so doLogin must not run before init.
     */
    PrefsHelper prefs;
    MySQLiteHelper db;

    @Override
    protected int getLayout() {
        return R.layout.fragment_login;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragment = super.onCreateView(inflater, container, savedInstanceState);

        // init runs after the view exists because it writes txtVersion and may start a login at
        // once.
        init();

        return fragment;
    }

    public void init() {
        Bundle arguments = getArguments();
        db = new MySQLiteHelper(getActivity());
        prefs = PrefsHelper.init(getActivity());

        // A username in the arguments starts a login straight away with the paired password, which
        // is passed on even if it is null. Without a username the screen waits for the button.
        if (arguments != null && arguments.getString("username") != null) {
            doLogin(arguments.getString("username"), arguments.getString("password"));
        }

        // The version label is a fixed string and is not read from the package.
        txtVersion.setText("v " + "1.7.4");
    }

    /**
     * The fragment does no navigation itself. The hosting activity swaps the fragment when it
     * receives the event, which names the target class.
     */
    public void btnRegisterClick(View v) {
        EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, RegisterFragment.class.getName(), null));
    }

    public void btnForgotPasswordClick(View v) {
        EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, PasswordForgottenFragment.class.getName(), null));
    }

    /**
     * Both fields are sent exactly as typed, with no trimming or check for empty input; an empty
     * field goes to the server as an empty string.
     */
    public void btnLoginClick(View v) {
        doLogin(txtUsername.getText().toString(), txtPassword.getText().toString());
    }

    /**
     * The registered flag is cleared before the request, so a failed, rejected or abandoned login
     * leaves the user signed out. It becomes true again only after the user object has parsed in
     * full.
     */
    public void doLogin(final String username, final String password) {
        DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.login));
        prefs.setRegistered(false);

        // The callback is attached before execute is called at the end of this statement, so no
        // answer can arrive before there is a handler.
        new Request().login(username, password).setCallback(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                // The dialog is dismissed before the isAdded check, so it is not left on screen
                // when the fragment has already gone.
                DialogHelper.dismissProgressDialog();
                // A screen left meanwhile (rotated or closed) goes no further
                if (!isAdded()) return;
                // SUCCESS
                try {
                    JSONObject user = data.getJSONObject("user");
                    String username = user.getString("username"),
                            firstname = user.getString("firstname"),
                            lastname = user.getString("lastname"),
                            email = user.getString("email");
                    boolean emailActivated = user.getBoolean("email_validated");

                    String phone = user.getString("phone");
                    boolean phoneActivated = user.getBoolean("phone_activated");

                    // SAVE IN PREFS
                    prefs.setUsername(username);
                    // The stored password is the one the user typed, since the response has none.
                    // getUnits and getReceivers read it back from prefs.
                    prefs.setPassword(password);
                    prefs.setFirstname(firstname);
                    prefs.setLastname(lastname);
                    prefs.setEmail(email);
                    prefs.setEmailActivated(emailActivated);
                    prefs.setPhone(phone);
                    prefs.setPhoneActivated(phoneActivated);
                    prefs.setRegistered(true);

                    // TRUNCATE LOCAL DBs
                    db.truncateContact();
                    db.truncateMasterGroup();
                    db.truncateBusinessUnit();
                    db.truncateReceiver();

                    // GET THE UNITS AND THE RELATIVES
                    new Request().getUnits(prefs.getUsername(), prefs.getPassword()).execute(new Request.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject data) {
                            if (!isAdded()) return;
                            // SUCCESS
                            try {
                                // A response other than "ok" (compared without case) skips storing
                                // the units and the update time, but the chain still goes on to
                                // request the receivers.
                                if (data.getString("response").equalsIgnoreCase("ok")) {

                                    // Parse Units
                                    JSONArray units = data.getJSONArray("units");
                                    db.StoreUnitsIntoDB(units);
                                    // The timestamp is saved only after the units are stored.
                                    // MainActivity.init shows it in the menu, or shows
                                    // not_updated_yet while it is empty.
                                    prefs.setLastUpdateTime(JSONHelper.dateTimeFormat.format(new Date()));
                                    Log.d(TAG, "JSON Units : " + units);
                                }
                                // This request is nested in the units callback so that the
                                // receivers are fetched only after the units step has finished.
                                new Request().getReceivers(prefs.getUsername(), prefs.getPassword()).execute(new Request.ApiCallback() {
                                    @Override
                                    public void onSuccess(JSONObject data) {
                                        if (!isAdded()) return;
                                        // SUCCESS
                                        try {
                                            // The three arrays are stored one after another. If a
                                            // later key is missing, the JSONException comes after
                                            // the earlier arrays were saved, which leaves the
                                            // tables partly filled.
                                            if (data.getString("response").equalsIgnoreCase("ok")) {

                                                // Parse Mastergroups
                                                JSONArray mastergroups = data.getJSONArray("mastergroups");

                                                // Store Mastergroups into DB
                                                db.StoreMasterGroupsIntoDB(mastergroups);
                                                Log.d(TAG, "JSON Mastergroups : " + mastergroups);

                                                // Parse Business units
                                                JSONArray businessunits = data.getJSONArray("businessunits");

                                                // Store Business Units into DB
                                                db.StoreBusinessUnitsIntoDB(businessunits);
                                                Log.d(TAG, "JSON Businessunits : " + businessunits);

                                                // Parse Receiver
                                                JSONArray receivers = data.getJSONArray("receivers");

                                                // Store Receivers into DB
                                                db.StoreReceiversIntoDB(receivers);
                                                Log.d(TAG, "JSON Receivers : " + receivers);


                                                // FINISHED, LOADING HOMEPAGE
                                                DialogHelper.dismissProgressDialog();

                                                // The welcome text uses firstname from the login
                                                // response. Navigation waits until the user presses
                                                // the dialog button.
                                                DialogHelper.displayMessage(
                                                        getActivity(),
                                                        getString(R.string.welcome) + " " + firstname,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {

                                                                dialog.dismiss();
                                                                // This reads the phone_activated value saved above.
                                                                // MainActivity starts in a new task and the hosting
                                                                // activity finishes, so Back does not return to the
                                                                // login screen.
                                                                if (prefs.isPhoneActivated()) {
                                                                    // DO LOGIN
                                                                    startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                                                    getActivity().finish();

                                                                } else {
                                                                    // ACTIVATION NEEDED
                                                                    EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, ActivateFragment.class.getName(), null));
                                                                }

                                                            }
                                                        });
                                            } else {
                                                DialogHelper.displayMessage(getActivity(), getString(R.string.serveur_error));
                                            }
                                        } catch (JSONException e) {
                                            DialogHelper.displayMessage(getActivity(), getString(R.string.unexpected_error));
                                            e.printStackTrace();
                                        }

                                    }

                                    // As in the login failure path, the dialog is dismissed before
                                    // the isAdded check.
                                    @Override
                                    public void onFailure(JSONObject data) {
                                        // FAILED
                                        DialogHelper.dismissProgressDialog();
                                        if (!isAdded()) return;
                                        DialogHelper.displayMessage(getActivity(), getString(R.string.serveur_error));
                                    }
                                });
                            } catch (JSONException e) {
                                DialogHelper.displayMessage(getActivity(), getString(R.string.unexpected_error));
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onFailure(JSONObject data) {
                            if (!isAdded()) return;
                            // FAILED
                            DialogHelper.displayMessage(getActivity(), getString(R.string.serveur_error));
                        }
                    });
                } catch (JSONException e) {
                    DialogHelper.displayMessage(getActivity(), getString(R.string.unexpected_error));
                    e.printStackTrace();
                }
            }

            // The error object carries a numeric code. Code 1 shows password_not_match, and any
            // other code or a missing code shows login_impossible.
            @Override
            public void onFailure(JSONObject error) {
                DialogHelper.dismissProgressDialog();
                if (!isAdded()) return;
                try {
                    int code = error.getInt("code");
                    if (code == 1) {
                        DialogHelper.displayMessage(getActivity(), getString(R.string.password_not_match));
                    } else {
                        DialogHelper.displayMessage(getActivity(), getString(R.string.login_impossible));
                    }
                } catch (JSONException e) {
                    DialogHelper.displayMessage(getActivity(), getString(R.string.login_impossible));
                    e.printStackTrace();
                }

            }
        }).execute();

    }
}
