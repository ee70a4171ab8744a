/*
 * Hosts the signed-in part of the app: a drawer menu plus a content frame that shows one fragment
 * at a time. On each resume it checks the stored credentials again with a login request and
 * refreshes the profile prefs. init then picks the screen: the index-action screen for a dialled
 * number passed as an extra, the last remembered fragment for a registered user with an activated
 * phone, or the login activity otherwise. onCreate asks for the call permissions one after
 * another, and onRequestPermissionsResult continues that chain and runs init after each answer.
 * Other screens steer the activity through MainActivityEvent on EventBus, which it listens to
 * between onStart and onStop.
 */
package com.ixtatia.dialcoapp.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.BaseActivity;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.core.Config;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.core.Util;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.Logger;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    /**
     * The request codes are distinct so that onRequestPermissionsResult can tell which question
     * was answered.
     */
    public static final int REQUEST_PROCESS_OUTGOING_CALLS = 1;
    public static final int REQUEST_READ_EXTERNAL_STORAGE = 2;
    public static final int REQUEST_CALL_PHONE = 3;

    public static final String TAG = MainActivity.class.getSimpleName();

    public static final String APPROVAL = "584995488998820";

    /**
     * The intent extra holding a dialled number. When it is present, init routes to
     * IndexActionFragment, and a successful check in onResume removes it so later passes open the
     * last fragment instead.
     */
    public static final String EXTRA_PHONE_NUMBER = "phone_number";
    public static final String EXTRA_RECEIVER_ID = "receiver_id";

    DrawerLayout mDrawerLayout;

    ViewGroup mMenuProfile;

    ViewGroup mMenuEvents;

    ViewGroup mMenuRelatives;

    ImageView mMenu;

    TextView txtLastUpdate;

    TextView txtAppVersion;

    PrefsHelper prefs;

    @Override
    protected int getLayout() {
        return R.layout.main;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // CHECK JOB SERVICE
        if (!Util.isJobServiceOn(this)) {
            Util.scheduleJob(this);
        }

        // ASK FOR THE CALL PERMISSIONS, ONE AT A TIME (a screen rebuilt after a turn gets the answer
        // to the question already asked)
        if (savedInstanceState == null && !askPermission(Manifest.permission.PROCESS_OUTGOING_CALLS, REQUEST_PROCESS_OUTGOING_CALLS)) {
            askPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE);
        }
    }

    /**
     * Returns true only when it has started a request. It returns false when the permission is
     * already held, and then no dialog appears.
     */
    private boolean askPermission(String permission, int requestCode) {
        if (ActivityCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            return false;
        }
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        return true;
    }

    @Override
    public void onStart() {
        super.onStart();

        // prefs is created here because onResume reads it, and onStart always comes before
        // onResume.
        prefs = PrefsHelper.init(this);

        // BUS EVENT
        EventBus.getDefault().register(this);

        // CHECK PERMISSION FOR DEBUG
        if (Config.isDebugFileExists()) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_READ_EXTERNAL_STORAGE);
            }else {
                init();
            }
        }else {
            init();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        // The dialog stays up until one of the two callbacks dismisses it.
        DialogHelper.displayProgressDialog(this, getString(R.string.login));

        // DO LOGIN (the stored state stands until the answer, so that a screen opened meanwhile
        // sees the user as signed in)
        String username =  prefs.getUsername();
        String password = prefs.getPassword();

        // A dialled number's screen shown to an unsigned user stays up with its question, to sign in
        // or call, whatever the answer; any other screen is opened again with the new state
        final boolean asked = !prefs.isRegistered() && getIntent().getStringExtra(EXTRA_PHONE_NUMBER) != null;

        new Request().login(username, password).setCallback(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject data) {
                DialogHelper.dismissProgressDialog();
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
                    prefs.setFirstname(firstname);
                    prefs.setLastname(lastname);
                    prefs.setEmail(email);
                    prefs.setEmailActivated(emailActivated);
                    prefs.setPhone(phone);
                    prefs.setPhoneActivated(phoneActivated);
                    prefs.setRegistered(true);

                    // init reads the phone extra before it is removed, so this pass still shows
                    // the index screen, while any later init opens the last fragment.
                    if (!asked) {
                        init();
                        getIntent().removeExtra(EXTRA_PHONE_NUMBER);
                    }
                } catch (JSONException e) {
                    DialogHelper.displayMessage(MainActivity.this, getString(R.string.unexpected_error));
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(JSONObject error) {
                DialogHelper.dismissProgressDialog();
                // A screen opened as signed in is opened again unsigned: sign-in, or for a dialled
                // number its screen, which asks to sign in or call
                prefs.setRegistered(false);
                if (!asked) {
                    init();
                }
            }
        }).execute();

    }

    /**
     * init needs the bound views and prefs. It can run several times in one start (from onStart,
     * the login callbacks and permission answers), and each call replaces the fragment again.
     */
    public void init() {
        // FIND PHONE NUMBER
        String phone = getIntent().getStringExtra(EXTRA_PHONE_NUMBER);

        txtAppVersion.setText(getString(R.string.settings_version_name) + " " + "1.7.4");
        String update = prefs.getLastUpdateTime();
        if (update.equalsIgnoreCase("")) {
            txtLastUpdate.setText(getString(R.string.not_updated_yet));
        } else {
            txtLastUpdate.setText(getString(R.string.last_update_time) + " " + prefs.getLastUpdateTime());
        }

        // CHECK PHONE NUMBER
        if (phone != null) {
            Bundle b = new Bundle();
            b.putString(EXTRA_PHONE_NUMBER, phone);

            showIndexAction(b);
        } else {

            // Both flags are needed. A registered user whose phone is not activated is sent to the
            // login activity.
            if (prefs.isRegistered() && prefs.isPhoneActivated()) {
                openLastFragment();
            } else {
                showLogin();
            }
        }
    }

    @Override
    public void onStop() {
        // Unregistering matches the register call in onStart, so events arrive only while the
        // activity is started.
        EventBus.getDefault().unregister(this);

        super.onStop();
    }

    /**
     * The intent's data URI is passed on to LoginActivity. This activity finishes so that Back
     * does not return to a signed-out main screen.
     */
    public void showLogin() {
        Uri data = getIntent().getData();
        Intent i = new Intent(this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (data != null) {
            i.setData(data);
        }
        startActivity(i);
        finish();
    }

    public void showRegister() {
        RegisterFragment fragment = new RegisterFragment();

        changeFragment(fragment);
    }

    public void showProfile() {
        ProfileFragment fragment = new ProfileFragment();

        changeFragment(fragment);
    }

    public void showRelatives() {
        RelativesFragment fragment = new RelativesFragment();

        changeFragment(fragment);
    }

    public void showAdvice() {
        AdviceFragment fragment = new AdviceFragment();

        changeFragment(fragment);
    }

    public void showEvents() {
        EventsFragment fragment = new EventsFragment();

        changeFragment(fragment);
    }

    public void showSettings() {
        SettingsFragment fragment = new SettingsFragment();

        changeFragment(fragment);
    }

    /**
     * Only the registered flag is cleared. The stored credentials and profile fields stay in
     * prefs.
     */
    public void disconnect() {
        prefs.setRegistered(false);
        showLogin();
    }

    public void showUpdateProfile() {
        UpdateProfileFragment fragment = new UpdateProfileFragment();

        changeFragment(fragment);
    }

    public void showNewEvent() {
        NewEventFragment fragment = new NewEventFragment();

        changeFragment(fragment);
    }

    /**
     * Same as showNewEvent() but passes the bundle to the fragment as its arguments.
     */
    public void showNewEvent(Bundle bundle) {
        NewEventFragment fragment = new NewEventFragment();
        fragment.setArguments(bundle);

        changeFragment(fragment);
    }

    public void showIndexAction(Bundle bundle) {
        IndexActionFragment fragment = new IndexActionFragment();
        fragment.setArguments(bundle);

        changeFragment(fragment);
    }

    public void menuPress() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            openDrawer();
        }
    }

    // PRIVATE FUNCTIONS

    private void changeFragment(Fragment fragment) {

        // CLOSE DRAWER
        closeDrawer();

        // OPEN FRAGMENT
        FragmentManager fragmentManager = getSupportFragmentManager();
        // Every swap closes the drawer, replaces whatever is in content_frame without adding to
        // the back stack, and records the class name. openFragment matches that recorded name on
        // the next start.
        fragmentManager.beginTransaction()
                .replace(R.id.content_frame, fragment)
                // an answer that comes once the screen is left still changes it
                .commitAllowingStateLoss();

        // REMEMBER TAB
        prefs.setLastFragment(fragment.getClass().getName());
    }

    private void openLastFragment() {

        // The bundle is null, so a restored fragment gets no arguments.
        openFragment(prefs.getLastFragment(), null);
    }

    /**
     * Turns a class name into a new fragment. Any name not in the list falls through to
     * IndexActionFragment, and MessagesFragment can only be reached through this method.
     */
    private void openFragment(String className, Bundle bundle) {

        Fragment fragment = null;
        if (className.equals(RegisterFragment.class.getName())) {
            fragment = new RegisterFragment();
        } else if (className.equals(NewEventFragment.class.getName())) {
            fragment = new NewEventFragment();
        } else if (className.equals(ProfileFragment.class.getName())) {
            fragment = new ProfileFragment();
        } else if (className.equals(RelativesFragment.class.getName())) {
            fragment = new RelativesFragment();
        } else if (className.equals(SettingsFragment.class.getName())) {
            fragment = new SettingsFragment();
        } else if (className.equals(UpdateProfileFragment.class.getName())) {
            fragment = new UpdateProfileFragment();
        } else if (className.equals(MessagesFragment.class.getName())) {
            fragment = new MessagesFragment();
        } else if (className.equals(EventsFragment.class.getName())) {
            fragment = new EventsFragment();
        } else if (className.equals(AdviceFragment.class.getName())) {
            fragment = new AdviceFragment();
        } else {
            fragment = new IndexActionFragment();
        }
        fragment.setArguments(bundle);

        changeFragment(fragment);
    }

    /**
     * No back stack is kept, so Back closes the drawer if it is open and otherwise finishes the
     * activity.
     */
    @Override
    public void onBackPressed() {
        if (isDrawerOpen()) {
            closeDrawer();
        } else {
            finish();
        }
    }

    // DRAWER
    private boolean isDrawerOpen() {
        // Only the left drawer is checked, while closeDrawer closes every drawer.
        if (mDrawerLayout != null && mDrawerLayout.isDrawerOpen(Gravity.LEFT)) {
            return true;
        }
        return false;
    }

    private void openDrawer() {
        if (mDrawerLayout != null) {
            hideKeyboard();
            mDrawerLayout.openDrawer(Gravity.LEFT);
        }
    }

    private void closeDrawer() {
        if (mDrawerLayout != null) {
            mDrawerLayout.closeDrawers();
        }
    }

    /**
     * When no view has focus, the drawer layout supplies the window token; all views in the window
     * share it.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();

        if (view == null) {
            view = mDrawerLayout;
        }

        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * MENU_CHANGE carries a class name and bundle for openFragment, and SHOW_INDEX opens the index
     * screen with empty arguments. Any other event type is ignored.
     */
    @Subscribe
    public void onMessageEvent(MainActivityEvent event) {
        if (event.type == MainActivityEvent.MENU_CHANGE) {
            openFragment(event.fragmentClass, event.b);
        } else if (event.type == MainActivityEvent.SHOW_LOGIN) {
            showLogin();
        } else if (event.type == MainActivityEvent.SHOW_ADVICE) {
            showAdvice();
        } else if (event.type == MainActivityEvent.SHOW_INDEX) {
            showIndexAction(new Bundle());
        }
    }

    /**
     * Each denial shows an alert and the flow continues anyway. The outgoing-calls answer asks for
     * CALL_PHONE next, and the storage answer calls Config.getInstance. init runs after every
     * answer, so a screen is chosen whether or not the permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_PROCESS_OUTGOING_CALLS:
                // An empty result array, which Android returns when the request is interrupted,
                // counts as a denial.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    DialogHelper.displayAlertMessage(this, getString(R.string.need_process_outgoing_call));
                }
                askPermission(Manifest.permission.CALL_PHONE, REQUEST_CALL_PHONE);
                break;

            case REQUEST_READ_EXTERNAL_STORAGE:
                Config.getInstance();
                break;

            case REQUEST_CALL_PHONE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                } else {
                    DialogHelper.displayAlertMessage(this, getString(R.string.need_call_phone));
                }
                break;
        }

        init();
    }

    /**
     * The new intent is not stored with setIntent, so init and onResume keep reading the extras of
     * the intent that started the activity.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(TAG, "Pouet");

    }
}
