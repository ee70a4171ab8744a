/*
 * Password reset screen. The user types a username and btnSendClick asks the server for a reset.
 * The response's code chooses where the login flow goes next. Navigation is done by posting
 * LoginActivityEvent CHANGE_FRAGMENT events on the default EventBus that name LoginFragment or
 * EnterCodeFragment by class name. onCreateView calls init after the parent inflates the view, so
 * prefs exists before any click handler uses it.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.activity.events.LoginActivityEvent;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class PasswordForgottenFragment extends ConnectedFragment {

    public PasswordForgottenFragment() {
        // Required empty public constructor
    }

    /**
     * Bound by PasswordForgottenFragment$$ViewBinder. Its text is read both when sending and again
     * on an SMS success.
     */
    EditText txtUsername;

    MySQLiteHelper db;
    PrefsHelper prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);
        init();
        return view;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_password_forgotten;
    }

    public void init() {
        // Both helpers take the host activity as context, so init must run while the fragment is
        // attached.
        db = new MySQLiteHelper(getActivity());
        prefs = PrefsHelper.init(getActivity());
    }


    public void btnSendClick(View view) {
        DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.please_wait));
        // The registered flag is cleared before the request is sent, so it stays cleared whether
        // the reset succeeds or fails.
        prefs.setRegistered(false);
        Request request = new Request();
        // The callback is attached with setCallback before execute, so it is in place when the
        // request runs.
        request.resetPassword(txtUsername.getText().toString())
                .setCallback(new Request.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        DialogHelper.dismissProgressDialog();
                        try {
                            // Both keys are required. If either is missing a JSONException jumps
                            // to the catch, which only prints the trace, so the user sees nothing
                            // after the progress dialog closes.
                            String message = response.getString("message");
                            String code    = response.getString("code");

                            // Matching ignores case, so "SMS" selects the SMS branch. A code other
                            // than "email" or "sms" shows no message and changes no screen.
                            if (code.equalsIgnoreCase("email"))
                                DialogHelper.displayMessage(getActivity(), message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, LoginFragment.class.getName(), null));
                                    }
                                });
                            else if (code.equalsIgnoreCase("sms")) {
                                // --- STORE ENTERED USERNAME AS PHONE IN PREFS --- //
                                prefs.setPhone(txtUsername.getText().toString());
                                DialogHelper.displayMessage(getActivity(), message, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, EnterCodeFragment.class.getName(), null));
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        DialogHelper.dismissProgressDialog();
                        try {
                            // The server's message is shown when present. A response without a
                            // "message" key falls back to the login_impossible string.
                            String message = response.getString("message");
                            DialogHelper.displayMessage(getActivity(), message);
                        } catch (JSONException e) {
                            DialogHelper.displayMessage(getActivity(), getString(R.string.login_impossible));
                            e.printStackTrace();
                        }
                    }
                }).execute();
    }


    /**
     * Goes to code entry without sending any reset request or touching the registered flag.
     */
    public void btnGoCodeClick(View view) {
        // Get to the next step : enter sms code
        EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, EnterCodeFragment.class.getName(), null));
    }

}
