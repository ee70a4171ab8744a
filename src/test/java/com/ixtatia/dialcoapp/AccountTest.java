/*
 * Robolectric tests of the account flows, run against the server process that AppTestBase starts
 * for each test. Each test builds LoginActivity or MainActivity, types and clicks by view id, then
 * waits on what the app produces: a dialog containing some text, a fragment in the content frame,
 * a started activity, or a line the server prints. It ends by checking what the app kept in
 * PrefsHelper or MySQLiteHelper. Tests that must start signed in call signedIn() first. Codes and
 * links sent by SMS or e-mail are read back from the server's output.
 */
package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixtatia.dialcoapp.activity.ActivateFragment;
import com.ixtatia.dialcoapp.activity.EnterCodeFragment;
import com.ixtatia.dialcoapp.activity.EventsFragment;
import com.ixtatia.dialcoapp.activity.LoginActivity;
import com.ixtatia.dialcoapp.activity.LoginFragment;
import com.ixtatia.dialcoapp.activity.MainActivity;
import com.ixtatia.dialcoapp.activity.PasswordForgottenFragment;
import com.ixtatia.dialcoapp.activity.ProfileFragment;
import com.ixtatia.dialcoapp.activity.RegisterFragment;
import com.ixtatia.dialcoapp.activity.ResetPasswordFragment;
import com.ixtatia.dialcoapp.activity.UpdateProfileFragment;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The account jobs: sign in (J2), register (J3), activate (J4), forgotten password (J5), profile (J7, J8), expiry (J17). */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

    /**
     * Initialised afresh on every call against the Robolectric application, so each assertion
     * reads what the app has stored up to that moment.
     */
    private static PrefsHelper prefs() {
        return PrefsHelper.init(RuntimeEnvironment.getApplication());
    }

    /**
     * Returns only once LoginFragment has a view in the content frame, so the fields signIn types
     * into exist; this expects no stored account.
     */
    private static LoginActivity signInScreen() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fragment(login, LoginFragment.class);
        return login;
    }

    private static void signIn(LoginActivity login, String username, String password) {
        type(login, R.id.login_txtUsername, username);
        type(login, R.id.login_txtPassword, password);
        click(login, R.id.login_btnLogin);
    }

    /**
     * Besides the profile, a sign-in must fill the local database: from the server's seed the test
     * expects one master group, two receivers under business unit 1, and a contact whose number
     * resolves to the unit's name.
     */
    @Test
    public void signInStoresTheProfileAndTheUnitsThenOpensTheMainScreen() {
        signIn(signInScreen(), DEMO, DEMO_PASSWORD);
        answer("Bienvenue Marie", DialogInterface.BUTTON_POSITIVE);
        started(MainActivity.class);

        PrefsHelper prefs = prefs();
        assertTrue(prefs.isRegistered());
        assertEquals("Martin", prefs.getLastname());
        assertEquals("0612345678", prefs.getPhone());
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        assertEquals("Cardiologie", db.getContactByNumber("0140000010").getName());
        assertEquals(1, db.getAllMasterGroups().size());
        assertEquals(2, db.getReceiverByBusinessUnitId(1).size());
    }

    @Test
    public void aSignInAnsweredAfterTheScreenTurnedIsDroppedAndTheNewScreenSignsIn() throws Exception {
        ActivityController<LoginActivity> screen = Robolectric.buildActivity(LoginActivity.class).setup();
        fragment(screen.get(), LoginFragment.class);
        type(screen.get(), R.id.login_txtUsername, DEMO);
        type(screen.get(), R.id.login_txtPassword, DEMO_PASSWORD);
        // Suspending the server before the click keeps the sign-in request unanswered while the
        // activity is recreated; continuing the server then lets the answer arrive after the turn.
        holdServer(true);
        click(screen.get(), R.id.login_btnLogin);
        screen.recreate();
        holdServer(false);
        LoginActivity turned = screen.get();
        fragment(turned, LoginFragment.class);
        // Waits until the latest dialog, the first request's progress dialog, has closed, so that
        // answer has been handled before the second sign-in starts.
        progressDone("the first sign-in's answer");

        signIn(turned, DEMO, DEMO_PASSWORD);
        answer("Bienvenue Marie", DialogInterface.BUTTON_POSITIVE);
        started(MainActivity.class);
    }

    /**
     * The expected text is read from the password_not_match resource rather than written out; the
     * account must stay unregistered.
     */
    @Test
    public void aWrongPasswordIsRefused() {
        signIn(signInScreen(), DEMO, "wrong");
        dialogWith(RuntimeEnvironment.getApplication().getString(R.string.password_not_match));
        assertFalse(prefs().isRegistered());
    }

    /**
     * The first phone number is refused with a request for a valid mobile number; only that field
     * is then retyped, so the other values must survive the refusal.
     */
    @Test
    public void registerChecksTheFieldsThenCreatesTheAccount() {
        LoginActivity login = signInScreen();
        click(login, R.id.login_txtRegister);
        fragment(login, RegisterFragment.class);
        type(login, R.id.register_txtFirstname, "Luc");
        type(login, R.id.register_txtLastname, "Petit");
        type(login, R.id.register_txtEmail, "luc@example.org");
        type(login, R.id.register_txtPassword, "secret1");
        type(login, R.id.register_txtPasswordConfirm, "secret1");
        type(login, R.id.register_txtPhone, "0512345678");
        click(login, R.id.register_btnRegister);
        answer("numéro de mobile valide", DialogInterface.BUTTON_POSITIVE);

        type(login, R.id.register_txtPhone, "0698765432");
        click(login, R.id.register_btnRegister);
        answer("Bienvenue Luc", DialogInterface.BUTTON_POSITIVE);
        started(MainActivity.class);
        // The server's own output confirms the account was created, and the stored username is the
        // e-mail address that was typed.
        serverLine("ACCOUNT created luc@example.org");
        assertEquals("luc@example.org", prefs().getUsername());
    }

    /**
     * Back from the registration page returns to LoginFragment instead of closing; a second back
     * has nothing to return to and finishes the activity.
     */
    @Test
    public void backReturnsToSignInThenLeavesIt() {
        LoginActivity login = signInScreen();
        click(login, R.id.login_txtRegister);
        fragment(login, RegisterFragment.class);
        login.onBackPressed();
        fragment(login, LoginFragment.class);
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    /**
     * DEMO is an account the server already holds, so registering its address is refused and
     * nothing is stored.
     */
    @Test
    public void registerRefusesATakenAddress() {
        LoginActivity login = signInScreen();
        click(login, R.id.login_txtRegister);
        fragment(login, RegisterFragment.class);
        type(login, R.id.register_txtFirstname, "Marie");
        type(login, R.id.register_txtLastname, "Martin");
        type(login, R.id.register_txtEmail, DEMO);
        type(login, R.id.register_txtPassword, "x");
        type(login, R.id.register_txtPasswordConfirm, "x");
        type(login, R.id.register_txtPhone, "0612345678");
        click(login, R.id.register_btnRegister);
        dialogWith("déjà utilisée");
        assertFalse(prefs().isRegistered());
    }

    /**
     * The activation page, shown while the phone is not activated, names the stored phone; the
     * activate button first demands a code, then a wrong code and the one the server printed as
     * sent by SMS are tried in turn.
     */
    @Test
    public void activationTakesTheCodeTheServerSent() {
        signedIn().setPhoneActivated(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fragment(login, ActivateFragment.class);
        assertTrue(textOf(login.findViewById(R.id.activate_txt_info)).contains("0612345678"));

        click(login, R.id.activate_btn_activate);
        answer("Veuillez saisir le code", DialogInterface.BUTTON_POSITIVE);

        click(login, R.id.activate_btn_send_code);
        answer("envoyé par SMS", DialogInterface.BUTTON_POSITIVE);
        String code = serverLine("SMS to 0612345678: activation code (\\d+)").group(1);

        // Picks a code sure to differ from the real one: if the server sent 123456 the test types
        // 654321, otherwise 123456.
        type(login, R.id.activate_txtCode, code.equals("123456") ? "654321" : "123456");
        click(login, R.id.activate_btn_activate);
        answer("Code incorrect", DialogInterface.BUTTON_POSITIVE);

        type(login, R.id.activate_txtCode, code);
        click(login, R.id.activate_btn_activate);
        started(MainActivity.class);
        assertTrue(prefs().isPhoneActivated());
    }

    /**
     * A second LoginActivity is built because the first has moved on to UpdateProfileFragment;
     * changing user from the activation page returns to sign-in and clears the registered flag.
     */
    @Test
    public void activationScreenLeadsToProfileUpdateAndToAnotherUser() {
        signedIn().setPhoneActivated(false);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fragment(login, ActivateFragment.class);
        click(login, R.id.activate_btn_user_update);
        fragment(login, UpdateProfileFragment.class);

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fragment(login, ActivateFragment.class);
        click(login, R.id.activate_btn_change_user);
        fragment(login, LoginFragment.class);
        assertFalse(prefs().isRegistered());
    }

    /**
     * With the phone number as username the server sends a reset code by SMS; the code is read
     * from the server's output and, once accepted, leads to ResetPasswordFragment.
     */
    @Test
    public void forgottenPasswordBySmsCodeThenSignsIn() {
        LoginActivity login = signInScreen();
        click(login, R.id.login_txtForgotPassword);
        fragment(login, PasswordForgottenFragment.class);
        type(login, R.id.forgotten_passord_txtUsername, "0612345678");
        click(login, R.id.forgotten_btn_send);
        answer("envoyé par SMS", DialogInterface.BUTTON_POSITIVE);
        fragment(login, EnterCodeFragment.class);

        type(login, R.id.enter_code_txtCode, serverLine("SMS to 0612345678: reset code (\\d+)").group(1));
        click(login, R.id.enter_code_btn_send);
        fragment(login, ResetPasswordFragment.class);
        setNewPassword(login, "nouveau1");
    }

    /**
     * With the e-mail address as username the reset goes by e-mail instead, and the page returns
     * to LoginFragment until the link is opened.
     */
    @Test
    public void forgottenPasswordByEmailLinkThenSignsIn() {
        LoginActivity login = signInScreen();
        click(login, R.id.login_txtForgotPassword);
        fragment(login, PasswordForgottenFragment.class);
        type(login, R.id.forgotten_passord_txtUsername, DEMO);
        click(login, R.id.forgotten_btn_send);
        answer("par e-mail", DialogInterface.BUTTON_POSITIVE);
        fragment(login, LoginFragment.class);

        // The link, opened from the e-mail, starts MainActivity, which hands it to sign-in.
        Uri link = Uri.parse(serverLine("reset link (\\S+)").group(1));
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, link)).setup();
        LoginActivity reset = follow(LoginActivity.class);
        fragment(reset, ResetPasswordFragment.class);
        setNewPassword(reset, "nouveau2");
    }

    /**
     * Checks both halves of the reset form: a confirmation differing by one letter, such as
     * "nouveau1" against "nouveau1x", is refused; the matching pair signs in and becomes the
     * stored password.
     */
    private void setNewPassword(LoginActivity login, String password) {
        type(login, R.id.reset_password_txtPassword, password);
        type(login, R.id.reset_password_txtPasswordConfirm, password + "x");
        click(login, R.id.reset_password_btnResetPassword);
        answer("diffèrent", DialogInterface.BUTTON_POSITIVE);

        type(login, R.id.reset_password_txtPasswordConfirm, password);
        click(login, R.id.reset_password_btnResetPassword);
        answer("Bienvenue Marie", DialogInterface.BUTTON_POSITIVE);
        started(MainActivity.class);
        assertEquals(password, prefs().getPassword());
        assertTrue(prefs().isRegistered());
    }

    @Test
    public void profileShowsTheUserAndSendsTheValidationEmail() {
        signedIn();
        // Run synchronously on the test thread, so the server holds the e-mail address before the
        // profile page asks for it; the validation e-mail is later expected at that address.
        new Request().update(DEMO, DEMO_PASSWORD, "Marie", "Martin", "marie@example.org", "0612345678").executeSynchronous();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, R.id.menu_profile);
        ProfileFragment profile = fragment(main, ProfileFragment.class);
        waitUntil("the profile", () -> textOf(profile.getView()).contains("Marie"));
        assertTrue(textOf(profile.getView()).contains("0612345678"));

        click(main, R.id.profile_btnSendValidationEmail);
        answer("e-mail de validation vous a été envoyé", DialogInterface.BUTTON_POSITIVE);
        serverLine("EMAIL to marie@example.org: validation link");

        // The change-user button can sit below the visible part of the page, so it is scrolled
        // whole on screen before the click, as a user would have to.
        dragIntoView(main, profile.getView(), main.findViewById(R.id.profile_btnChangeUser));
        click(main, R.id.profile_btnChangeUser);
        started(LoginActivity.class);
        assertFalse(prefs().isRegistered());
    }

    /**
     * Only the first name is changed; the new name must reach the profile page, the stored prefs
     * and the server's output.
     */
    @Test
    public void updateProfileSavesTheNames() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, R.id.menu_profile);
        fragment(main, ProfileFragment.class);
        click(main, R.id.profile_btnUpdateUser);
        fragment(main, UpdateProfileFragment.class);
        type(main, R.id.update_txtFirstname, "Marion");
        click(main, R.id.update_btnUpdate);
        answer("Profil mis à jour", DialogInterface.BUTTON_POSITIVE);
        ProfileFragment profile = fragment(main, ProfileFragment.class);
        assertTrue(textOf(profile.getView()).contains("Marion"));
        assertEquals("Marion", prefs().getFirstname());
        serverLine("PROFILE updated demo@example.org");
    }

    /**
     * A new phone number takes the user out of the main screen to the activation page and clears
     * the phone-activated flag.
     */
    @Test
    public void aChangedPhoneMustBeActivatedAgain() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, R.id.menu_profile);
        click(main, R.id.profile_btnUpdateUser);
        fragment(main, UpdateProfileFragment.class);
        type(main, R.id.update_txtPhone, "0711223344");
        click(main, R.id.update_btnUpdate);
        fragment(follow(LoginActivity.class), ActivateFragment.class);
        assertFalse(prefs().isPhoneActivated());
    }

    @Test
    public void anExpiredAccountIsSentToSignIn() {
        signedIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitUntil("the main screen", () -> main.findViewById(R.id.menu_events).getVisibility() == View.VISIBLE && prefs().isRegistered());
        // A stored password that no longer matches the server's makes the account look expired;
        // opening the events page must then send the user to sign-in and clear the registered
        // flag.
        prefs().setPassword("changed elsewhere");
        menu(main, R.id.menu_events);
        fragment(main, EventsFragment.class);
        started(LoginActivity.class);
        assertFalse(prefs().isRegistered());
    }
}
