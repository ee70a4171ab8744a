/*
 * Exercises the signed-in main screen through its navigation menu and its settings. Each menu
 * entry must show its fragment, the last choice is remembered in preferences, and disconnect
 * starts sign-in and clears the registered flag. Another test holds the server while the activity
 * is paused and stopped, then checks that the late sign-in answer still opens its screen after
 * resume and after recreation. The settings test toggles call interception and checks that sending
 * the logs reaches the server.
 */
package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.CheckBox;

import com.ixtatia.dialcoapp.activity.AdviceFragment;
import com.ixtatia.dialcoapp.activity.EventsFragment;
import com.ixtatia.dialcoapp.activity.IndexActionFragment;
import com.ixtatia.dialcoapp.activity.LoginActivity;
import com.ixtatia.dialcoapp.activity.MainActivity;
import com.ixtatia.dialcoapp.activity.NewEventFragment;
import com.ixtatia.dialcoapp.activity.ProfileFragment;
import com.ixtatia.dialcoapp.activity.RelativesFragment;
import com.ixtatia.dialcoapp.activity.SettingsFragment;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The main screen's drawer (J6) and the settings (J15). */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppTestBase {

    /**
     * Shared by the assertions below to read what the screens wrote to preferences.
     */
    private static PrefsHelper prefs() {
        return PrefsHelper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theDrawerOpensEachScreenAndDisconnects() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // No sync has run yet, so the last-update label must say nothing has been updated.
        waitUntil("the labels", () -> textOf(main.findViewById(R.id.menu_settings_txt_version)).contains("Version 1.7.4")
                && textOf(main.findViewById(R.id.menu_settings_txt_last_update)).contains("Pas encore mis à jour"));

        menu(main, R.id.menu_events);
        fragment(main, EventsFragment.class);
        menu(main, R.id.menu_relative);
        fragment(main, RelativesFragment.class);
        menu(main, R.id.menu_advice);
        fragment(main, AdviceFragment.class);
        menu(main, R.id.menu_profile);
        fragment(main, ProfileFragment.class);
        menu(main, R.id.menu_new_event);
        fragment(main, NewEventFragment.class);
        menu(main, R.id.menu_settings);
        fragment(main, SettingsFragment.class);
        // Only the latest menu choice is stored, so after settings the saved name ends with
        // SettingsFragment.
        assertTrue(prefs().getLastFragment().endsWith("SettingsFragment"));

        menu(main, R.id.menu_disconnect);
        started(LoginActivity.class);
        // Disconnect must clear the registration; a stored account is otherwise signed in again at
        // the next launch.
        assertFalse(prefs().isRegistered());
    }

    /** Home pressed while the main screen signs in again: the answer still opens its screen; then the phone turned. */
    @Test
    public void theSignInOnResumeAnsweredOnceHomeWasPressedStillOpensTheScreen() throws Exception {
        signedIn();
        // Holding the server keeps the sign-in on resume pending while the activity goes to the
        // background.
        holdServer(true);
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        // Pause, save state, then stop is the order Android follows when Home is pressed, so the
        // answer only arrives once the activity is stopped.
        screen.pause().saveInstanceState(new Bundle()).stop();
        holdServer(false);
        progressDone("the sign-in on resume");
        // Back in the foreground, the screen chosen by the late answer must still be shown.
        screen.start().resume();
        fragment(screen.get(), IndexActionFragment.class);

        // the phone turned while Android asks for the call permissions
        screen.recreate();
        // The same fragment must be back after the activity is recreated.
        fragment(screen.get(), IndexActionFragment.class);
    }

    @Test
    public void settingsSwitchCallInterceptionAndSendTheLog() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, R.id.menu_settings);
        fragment(main, SettingsFragment.class);
        CheckBox box = main.findViewById(R.id.setting_chk_desactivate);
        assertFalse(box.isChecked());
        // Each click flips the stored preference at once, with no separate save step.
        box.performClick();
        assertTrue(prefs().isDisabledCallInterception());
        box.performClick();
        assertFalse(prefs().isDisabledCallInterception());

        click(main, R.id.settings_btn_send_logs);
        answer("Les journaux sont envoyés", DialogInterface.BUTTON_POSITIVE);
        // The line is matched as a regular expression: the user's address, then a logged request
        // to the login URL on the test port.
        serverLine("LOG from demo@example.org .*Request : Requesting http://127.0.0.1:" + port + "/api/user/login");
    }
}
