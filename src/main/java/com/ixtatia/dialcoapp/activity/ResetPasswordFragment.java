/*
 * Lets a user set a new password with a reset token and then hands the username and the new
 * password to the login screen. init takes the token from the opening intent's data URI when there
 * is one, otherwise from preferences. btnSendClick checks the two fields and sends resetPassword
 * with that token. On success a CHANGE_FRAGMENT event for LoginFragment carries the username from
 * the response and the typed password; on failure the server's message, or a generic text, is
 * shown.
 */
package com.ixtatia.dialcoapp.activity;

import android.net.Uri;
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

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordFragment extends BaseFragment {
    EditText txtPassword;
    EditText txtPasswordConfirm;

    PrefsHelper prefs;
    /**
     * Set once in init and sent with the new password by btnSendClick.
     */
    String token;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        init();
        return view;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_reset_password;
    }

    public  void init() {
        this.prefs = PrefsHelper.init(getActivity());
        Uri data = getActivity().getIntent().getData();
        // The reset token is the last path segment of the opening link, otherwise the stored one
        if (data != null) {
            List<String> params = data.getPathSegments();
            // For a link whose path is /reset/abc the segments are [reset, abc], and abc is taken
            // as the token.
            this.token = params.get(params.size() - 1);
            // Clearing the intent data means a later init on the same intent uses the stored token
            // instead of reading the link again.
            getActivity().getIntent().setData(null);
        } else {
            this.token = prefs.getTokenReset();
        }
    }


    public  void btnSendClick(View view) {
        final String newPassword = txtPassword.getText().toString();
        String newPasswordConfirm = txtPasswordConfirm.getText().toString();

        // The checks run in order (empty password, empty confirmation, mismatch), and only the
        // first failure is shown; the comparison is exact, with no trimming.
        if (newPassword.equals("")) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_enter_password));
        } else if (newPasswordConfirm.equals("")) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_enter_password_confirmation));
        } else if (!newPassword.equals(newPasswordConfirm)) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_password_equal_confirmation));
        } else {
            DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.please_wait));
            new Request()
                    .resetPassword(newPassword, this.token)
                    .setCallback(new Request.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {
                            DialogHelper.dismissProgressDialog();
                            try {
                                // If "username" is missing, the exception is only printed: the
                                // progress dialog is already gone, and there is no navigation and
                                // no message.
                                String username = json.getString("username");
                                Bundle args = new Bundle();
                                args.putString("username", username);
                                // newPassword is final so this callback can put the typed password
                                // into the bundle for the login screen.
                                args.putString("password", newPassword);
                                EventBus.getDefault().post(new LoginActivityEvent(LoginActivityEvent.CHANGE_FRAGMENT, LoginFragment.class.getName(), args));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(JSONObject json) {
                            DialogHelper.dismissProgressDialog();
                            try {
                                // When the failure response has no "message", the catch shows
                                // login_impossible instead.
                                String message = json.getString("message");
                                DialogHelper.displayMessage(getActivity(), message);
                            } catch (JSONException e) {
                                DialogHelper.displayMessage(getActivity(), getString(R.string.login_impossible));
                                e.printStackTrace();
                            }
                        }
                    })
                    .execute();
        }
    }
}
