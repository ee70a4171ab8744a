/*
 * Checks an SMS code typed by the user against the phone number kept in preferences, as a step
 * before a password reset. onCodeSend validates the input locally and calls the phone-code
 * endpoint. On success it stores the returned reset token and asks the login activity over
 * EventBus to show ResetPasswordFragment. No registration check is made here, and init does
 * nothing.
 */
package com.ixtatia.dialcoapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.BaseFragment;
import com.ixtatia.dialcoapp.activity.events.LoginActivityEvent;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class EnterCodeFragment extends BaseFragment {

    PrefsHelper prefs;

    EditText txtCode;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        prefs = PrefsHelper.init(getActivity());

        init();

        return view;
    }

    private void init() {

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_enter_code;
    }

    void onCodeSend() {
        try {
            // The code is sent as the original string, not the parsed number, so "0042" keeps its
            // leading zeros; the parse also rejects values beyond the long range.
            String phone = prefs.getPhone();
            String code  = txtCode.getText().toString();
            // An empty or non-numeric code goes to the prompt below
            Long.parseLong(code);

            DialogHelper.displayProgressDialog(getActivity(), getString(R.string.please_wait));
            new Request().checkPhoneCode(phone, code).setCallback(new Request.ApiCallback() {
                @Override
                public void onSuccess(JSONObject response) {
                    DialogHelper.dismissProgressDialog();
                    try {
                        // If the response lacks "token", the exception is only logged: the dialog
                        // is already gone, and the user stays on this screen with no message.
                        String token = response.getString("token");
                        prefs.setTokenReset(token);

                        EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, ResetPasswordFragment.class.getName(), null));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(JSONObject response) {
                    DialogHelper.dismissProgressDialog();
                    try {
                        String message = response.getString("message");
                        DialogHelper.displayAlertMessage(getActivity(), message);
                    } catch (JSONException e) {
                        // A failure body without "message" falls back to the bad-code alert.
                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.bad_code));
                    }
                }
            }).execute();
        } catch(NumberFormatException e) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_provide_code));
        }
    }
}
