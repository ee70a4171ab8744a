/*
 * Shows the signed-in user's profile from stored preferences and offers three actions.
 * onCreateView checks the registered flag. Unregistered users trigger a SHOW_LOGIN event and the
 * fields stay unfilled. Registered users get init, which copies the stored names, email and phone
 * into the text boxes and sets the banner's visibility from the email activation flag. The
 * handlers are called from ProfileFragment$$ViewBinder. Update opens UpdateProfileFragment through
 * a MENU_CHANGE event. Change user clears the registered flag and asks for login. The validation
 * request uses the stored username and password.
 */
package com.ixtatia.dialcoapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ProfileFragment extends ConnectedFragment {

    public ProfileFragment() {
        // Required empty public constructor
    }

    PrefsHelper prefs;

    EditText txtFirstname;
    EditText txtLastname;
    EditText txtEmail;
    EditText txtPhone;

    /**
     * Shown only while the stored email is not activated. It is hidden with GONE so it takes no
     * layout space.
     */
    LinearLayout viewEmailNotValidated;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // --- CHECK USER PREFS --- //
        prefs = PrefsHelper.init(getActivity());
        if (!prefs.isRegistered()) {
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, NewEventFragment.class.getName(), null));
        } else {
            // init fills the bound text boxes, so it runs only after super.onCreateView has
            // created the view.
            init();
        }
        return view;
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_profile;
    }

    public void init() {
        // Display user profile
        txtFirstname.setText(prefs.getFirstname());
        txtLastname.setText(prefs.getLastname());
        txtEmail.setText(prefs.getEmail());
        txtPhone.setText(prefs.getPhone());

        if (prefs.isEmailActivated()) {
            viewEmailNotValidated.setVisibility(View.GONE);
        } else {
            viewEmailNotValidated.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Invoked from ProfileFragment$$ViewBinder on a debounced click, which is why no direct caller
     * appears here.
     */
    @SuppressWarnings("unused")
    public void onUpdateUserClick(View view) {
        EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.MENU_CHANGE, UpdateProfileFragment.class.getName(), null));
    }


    @SuppressWarnings("unused")
    public void onChangeUserClick(View view) {
        // The flag is cleared before the login request is posted. The next onCreateView of this or
        // any other registered-only screen then also sends the user to login.
        prefs.setRegistered(false);
        EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, NewEventFragment.class.getName(), null));
    }


    @SuppressWarnings("unused")
    public void onSendValidationEmailClick(View view) {

        DialogHelper.displayProgressDialog(getActivity(), getString(R.string.request_email));

        String username = prefs.getUsername();
        String password = prefs.getPassword();

        Request request = new Request();
        // On success the confirmation is shown without reading the response body.
        request.sendActivationEmail(username, password).setCallback(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                DialogHelper.displayMessage(getActivity(), getString(R.string.request_email_send));
            }

            @Override
            public void onFailure(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                try {
                    // getString throws when the key is missing, which leads to the generic server
                    // error alert. A present message is shown prefixed with "Erreur :".
                    if (response.getString("message") != null) {
                        DialogHelper.displayMessage(getActivity(), "Erreur :"+response.getString("message"));
                    } else {
                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                    }
                } catch (JSONException e) {
                    DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                }

            }
        }).execute();
    }
    
}
