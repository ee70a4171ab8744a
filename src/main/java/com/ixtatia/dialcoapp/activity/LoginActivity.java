/*
 * Hosts the login flow's screens in a single content frame. On creation it starts an asynchronous
 * app-version check and, in parallel, picks the first screen from the stored login state. Screens
 * switch through changeFragment, either directly from the show methods or from CHANGE_FRAGMENT
 * events received while the activity is started. The last screen's class name is saved in
 * preferences so that back returns to the login screen before leaving the activity.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.BaseActivity;
import com.ixtatia.dialcoapp.activity.events.LoginActivityEvent;
import com.ixtatia.dialcoapp.core.Config;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    PrefsHelper prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Response code 1 does nothing, 2 shows the server's message, and 3 shows it with a button
        // opening the given URL; any other code is ignored.
        new Request().checkVersion().setCallback(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                try {
                    int code = jsonObject.getInt("code");
                    String message = jsonObject.getString("message");
                    switch (code) {
                        case 1:
                            break;
                        case 2:
                            DialogHelper.displayMessage(LoginActivity.this, message);
                            break;
                        case 3:
                            final String url = jsonObject.getString("url");
                            DialogHelper.displayMessage(LoginActivity.this, message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setData(Uri.parse(url));
                                    startActivity(intent);
                                }
                            });
                            break;
                    }
                } catch (JSONException e) {
                    // A response missing a field shows a generic error instead.
                    DialogHelper.displayMessage(LoginActivity.this, getString(R.string.unexpected_error));
                }

            }

            // A failed version check is ignored, and the flow continues.
            @Override
            public void onFailure(JSONObject jsonObject) {

            }
        })
        .execute();

        // prefs must be set before any show method runs, because changeFragment writes to it.
        prefs = PrefsHelper.init(this);
        // Registered users whose phone is not yet activated go to activation; everyone else starts
        // at login.
        if (prefs.isRegistered()) {
            if (!prefs.isPhoneActivated()) {
                showActivate();
            } else {
                showLogin();
            }
        } else {
            showLogin();
        }
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_login;
    }

    public void showLogin() {
        Uri data = getIntent().getData();
        // When the activity was opened by a link whose host matches the configured server, the
        // password-reset screen is shown instead of the login screen.
        if (data != null && data.getHost().equalsIgnoreCase(Config.getHost())) {
            changeFragment(new ResetPasswordFragment());
        } else {
            changeFragment(new LoginFragment());
        }
    }

    public void showRegister() {
        changeFragment(new RegisterFragment());
    }

    public void showActivate () {
        changeFragment(new ActivateFragment());
    }

    public void showUpdateProfile () {
        changeFragment(new UpdateProfileFragment());
    }

    public void showResettingPassword () { changeFragment(new ResetPasswordFragment());}

    private void changeFragment (Fragment fragment) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.content_frame, fragment).commit();

        // REMEMBER THE SCREEN, FOR onBackPressed
        prefs.setLastFragment(fragment.getClass().getName());
    }

    /**
     * Maps a fragment class name to a new instance; any name not listed, including the login
     * fragment's own, falls back to the login screen.
     */
    private void openFragment (String mFragment, Bundle b) {
        Fragment fragment;
        if (mFragment.equals(RegisterFragment.class.getName())) {
            fragment = new RegisterFragment();
        } else if (mFragment.equals(ActivateFragment.class.getName())) {
            fragment = new ActivateFragment();
        } else if (mFragment.equals(PasswordForgottenFragment.class.getName())) {
            fragment = new PasswordForgottenFragment();
        } else if (mFragment.equals(EnterCodeFragment.class.getName())) {
            fragment = new EnterCodeFragment();
        } else if (mFragment.equals(UpdateProfileFragment.class.getName())) {
            fragment = new UpdateProfileFragment();
        } else if (mFragment.equals(ResetPasswordFragment.class.getName())) {
            fragment = new ResetPasswordFragment();
        }
        else {
            fragment = new LoginFragment();
        }

        // The event's bundle, possibly null, becomes the new fragment's arguments.
        fragment.setArguments(b);
        changeFragment(fragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registering only between onStart and onStop means screen-change events arrive only while
        // the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe
    public void onMessageEvent (LoginActivityEvent event) {
        // Only CHANGE_FRAGMENT is acted on. Other types are ignored.
        switch (event.type) {
            case LoginActivityEvent.CHANGE_FRAGMENT:
                openFragment(event.fragmentClass, event.b);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        String lastFragmentClass = prefs.getLastFragment();
        // On any screen other than login, back returns to login; on the login screen it uses the
        // default behavior and leaves the activity.
        if (!lastFragmentClass.equalsIgnoreCase(LoginFragment.class.getName())) {
            showLogin();
        } else {
            super.onBackPressed();
        }
    }
}
