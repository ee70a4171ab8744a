/*
 * Lets a registered user edit first name, last name, email and phone, pre-filled from preferences,
 * and sends them with the stored credentials. On success the returned user is written back to
 * preferences, and two verification flags decide what happens next: both verified shows a
 * confirmation and returns to the profile, phone verified only asks the user to check their email,
 * and any other case opens LoginActivity and finishes this activity. An unregistered user gets a
 * SHOW_LOGIN event, and the fields stay empty.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateProfileFragment extends ConnectedFragment {

    EditText txtFirstname;

    EditText txtLastname;

    EditText txtEmail;

    EditText txtPhone;

    PrefsHelper prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        prefs = PrefsHelper.init(getActivity());
        // When not registered, init is skipped, so the fields are not pre-filled.
        if (!prefs.isRegistered()) {
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, NewEventFragment.class.getName(), null));
        }
        else
        {
            init();
        }
        return view;
    }


    @Override
    protected int getLayout() {
        return R.layout.fragment_profile_update;
    }

    private void init()
    {

        txtFirstname.setText(prefs.getFirstname());
        txtLastname.setText(prefs.getLastname());
        txtEmail.setText(prefs.getEmail());
        txtPhone.setText(prefs.getPhone());
    }


    public void onClick(View view) {
        // The progress dialog opens before the fields are read, and both callbacks dismiss it
        // first.
        DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.loading));
        String username = prefs.getUsername();
        String password = prefs.getPassword();

        // Values are sent as typed, with no checks, so empty strings go to the server as they are.
        String firstname = txtFirstname.getText().toString();
        String lastname = txtLastname.getText().toString();
        String email = txtEmail.getText().toString();
        String phone = txtPhone.getText().toString();

        new Request()
                .update(username, password, firstname, lastname, email, phone)
                .setCallback(
                        new Request.ApiCallback() {

                            @Override
                            public void onSuccess(JSONObject json) {
                                DialogHelper.dismissProgressDialog();
                                try {
                                    JSONObject user = json.getJSONObject("user");
                                    // This local PrefsHelper shadows the field; both write to the
                                    // same preferences.
                                    PrefsHelper prefs = PrefsHelper.init(getActivity());
                                    prefs.setFirstname(user.getString("firstname"));
                                    prefs.setLastname(user.getString("lastname"));
                                    // The stored email comes from "new_email", while the username
                                    // is set from "email", so the two can differ until the address
                                    // is verified.
                                    prefs.setEmail(user.getString("new_email"));
                                    prefs.setPhone(user.getString("phone"));
                                    // Any missing key throws before the branch, which keeps the
                                    // values already written and shows no message.
                                    prefs.setPhoneActivated(user.getBoolean("phoneVerified"));
                                    prefs.setUsername(user.getString("email"));
                                    // Example: phoneVerified true with emailVerified false takes
                                    // the second branch, while phoneVerified false with either
                                    // email value takes the third branch.
                                    if (user.getBoolean("phoneVerified") == true && user.getBoolean("emailVerified") == true) {
                                        // Both message branches run on the UI thread and cast the
                                        // host to MainActivity to call showProfile, so the host
                                        // must be a MainActivity.
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogHelper.displayMessage(getActivity(), getString(R.string.update_ok));
                                                ((MainActivity) getActivity()).showProfile();
                                            }
                                        });
                                    } else if (user.getBoolean("phoneVerified") == true && user.getBoolean("emailVerified") == false) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                DialogHelper.displayMessage(getActivity(), getString(R.string.update_email));
                                                ((MainActivity) getActivity()).showProfile();
                                            }
                                        });

                                    } else {
                                        // The activity is finished after the login screen starts,
                                        // so going back does not return to this screen.
                                        startActivity(new Intent(getActivity(), LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                                        getActivity().finish();
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void onFailure(JSONObject json) {
                                DialogHelper.dismissProgressDialog();
                                try {
                                    // getString throws when "message" is missing, so in that case
                                    // the catch shows serveur_error.
                                    if (json.getString("message") != null) {
                                        DialogHelper.displayMessage(getActivity(), "Erreur :" + json.getString("message"));
                                    } else {
                                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                    }
                                } catch (JSONException e) {
                                    DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                }

                            }
                        }
                ).execute();
    }


}
