/*
 * Screen where a registered user confirms their phone number with an SMS code. onCreateView loads
 * the preferences helper, then either sends the user back to LoginFragment through an EventBus
 * LoginActivityEvent or fills the info text. The button handlers read the stored username and
 * password from that helper to call the activation and SMS endpoints. Each shows a progress dialog
 * that its callback dismisses before reporting the result. A successful activation marks the phone
 * activated and opens MainActivity in place of this flow.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.BaseFragment;
import com.ixtatia.dialcoapp.activity.events.LoginActivityEvent;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ActivateFragment extends BaseFragment {

    EditText txtCode;
    TextView txtInfo;

    PrefsHelper prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // prefs is assigned before anything else because both branches below and every click
        // handler read from it.
        prefs = PrefsHelper.init(getActivity());
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // An unregistered user never sees this screen's text: the fragment asks its host to swap
        // in LoginFragment, and init, which needs the stored phone, is skipped.
        if(!prefs.isRegistered()) {
            EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, LoginFragment.class.getName(), null));
        } else {

            init();
        }

        return view;
    }

    private void init() {
        // The string resource holds a ten-X placeholder that is replaced with the stored phone
        // number, so the prompt shows that number.
        String info = this.getString(R.string.enter_sms_code).replace("XXXXXXXXXX", prefs.getPhone());
        txtInfo.setText(info);
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_activate;
    }

    void onActivate() {
        try {
            // Empty, non-numeric or out-of-int-range input, such as "12a" or "9999999999", throws
            // here before any dialog or request starts, and ends in the must-provide-code alert.
            int code = Integer.parseInt(txtCode.getText().toString());
            DialogHelper.displayProgressDialog(getActivity(), getString(R.string.loading));
            new Request()
                .activatePhone(prefs.getUsername(), prefs.getPassword(), code)
                    .setCallback(new Request.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            DialogHelper.dismissProgressDialog();
                            prefs.setPhoneActivated(true);
                            // The hosting activity is finished right after MainActivity starts, so
                            // it is removed from the back stack.
                            startActivity(new Intent(getActivity(), MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                            getActivity().finish();
                        }

                        @Override
                        public void onFailure(JSONObject response) {
                            DialogHelper.dismissProgressDialog();
                            try {
                                // The server's "message" text is shown when present; a failure
                                // body without it falls back to the generic bad-code string.
                                String message = response.getString("message");
                                DialogHelper.displayAlertMessage(getActivity(), message);
                            } catch (JSONException e) {
                                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.bad_code));
                            }
                        }
                    }).execute();
        } catch(NumberFormatException e) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_provide_code));
        }
    }

    void onSendCode() {
        DialogHelper.displayProgressDialog(getActivity(), getString(R.string.loading));
        new Request()
                .sendActivationSMS(prefs.getUsername(), prefs.getPassword())
                .setCallback(new Request.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        DialogHelper.dismissProgressDialog();
                        DialogHelper.displayMessage(getActivity(), getString(R.string.sms_send));
                    }

                    @Override
                    public void onFailure(JSONObject response) {
                        DialogHelper.dismissProgressDialog();
                        try {
                            String message = response.getString("message");
                            DialogHelper.displayAlertMessage(getActivity(), message);
                        } catch (JSONException e) {
                            // Unlike activation, a missing message here is reported as a server
                            // error in a plain message dialog.
                            DialogHelper.displayMessage(getActivity(), getString(R.string.serveur_error));
                        }
                    }
                }).execute();
    }

    void onUpdateUser() {
        EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, UpdateProfileFragment.class.getName(), null));
    }

    void onChangeUser() {
        // The registered flag is cleared first, so a later recreation of this fragment also
        // redirects to login.
        prefs.setRegistered(false);
        EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, LoginFragment.class.getName(), null));
    }
}
