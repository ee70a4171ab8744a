/*
 * Checks rules the app's flows depend on, against the local test server or a throwaway one. Config
 * takes its base URL from a settings file only while the app is debuggable and the file exists.
 * Request must sign the user out on refused credentials with a single SHOW_LOGIN event, and must
 * route refusals, empty bodies and network errors to the failure side in different shapes. The
 * registration form must reject its fields one at a time in a fixed order, and the booking
 * fragment must lay the server's days out as a slot grid with labels for replacement doctors.
 */
package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Spinner;

import com.ixtatia.dialcoapp.activity.LoginActivity;
import com.ixtatia.dialcoapp.activity.LoginFragment;
import com.ixtatia.dialcoapp.activity.MainActivity;
import com.ixtatia.dialcoapp.activity.NewEventFragment;
import com.ixtatia.dialcoapp.activity.RegisterFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.bdd.Patient;
import com.ixtatia.dialcoapp.bdd.Relative;
import com.ixtatia.dialcoapp.core.Config;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.core.SyncTask;
import com.ixtatia.dialcoapp.helper.PrefsHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the jobs rest on: settings file, server answers, field checks, the slot grid. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest extends AppTestBase {

    /**
     * Application shared by the tests; its flags and resources are changed and read directly.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void theSettingsFileIsReadOnlyInADebuggableBuild() {
        // While the settings file exists in a debuggable build, the base URL and host come from
        // that file, which points at the test port.
        assertEquals("http://127.0.0.1:" + port, Config.getBaseURL());
        assertEquals("127.0.0.1", Config.getHost());

        // Clearing the debuggable flag makes Config ignore the file and fall back to its fixed
        // URL; the flag is set again at once, so the later checks run in a debuggable app.
        app.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        assertEquals("https://server.example", Config.getBaseURL());
        app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;

        // Deleting the file gives the same fallback in a debuggable build: the file is only used
        // when both conditions hold.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "patient_app_config.txt").delete());
        assertFalse(Config.isDebugFileExists());
        assertEquals("https://server.example", Config.getBaseURL());
    }

    /**
     * Records the type of each MainActivityEvent posted on the default bus in arrival order, so a
     * repeated sign-out would show up as a second entry.
     */
    public static class Expiries {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void on(MainActivityEvent event) {
            types.add(event.type);
        }
    }

    @Test
    public void refusedCredentialsSignOutOnce() throws Exception {
        signedIn();
        Expiries expiries = new Expiries();
        EventBus.getDefault().register(expiries);
        // The blocking call still returns the server's KO answer, and the refusal also clears the
        // stored registration.
        JSONObject answer = new Request().getEvents(DEMO, "wrong").executeSynchronous();
        assertEquals("KO", answer.getString("response"));
        assertFalse(PrefsHelper.init(app).isRegistered());
        // A second refusal, once the account is already cleared, must post no further event, so
        // the list holds SHOW_LOGIN only once.
        new Request().getEvents(DEMO, "wrong").executeSynchronous();
        assertEquals(List.of(MainActivityEvent.SHOW_LOGIN), expiries.types);
    }

    @Test
    public void refusalsNetworkErrorsAndEmptyAnswersReachTheFailureSide() throws Exception {
        // One-element arrays let the anonymous callback store results that the test thread then
        // reads.
        JSONObject[] failure = {null};
        boolean[] failed = {false};
        Request.ApiCallback callback = new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject res) {
            }

            @Override
            public void onFailure(JSONObject reason) {
                failure[0] = reason;
                failed[0] = true;
            }
        };
        new Request().login(DEMO, "wrong").execute(callback);
        // execute runs asynchronously, so the test polls until the callback has run.
        waitUntil("the refusal", () -> failed[0]);
        // The refusal reaches onFailure carrying the server's body, with code 1.
        assertEquals(1, failure[0].getInt("code"));

        // Port 0 lets the system pick a free loopback port; a length of -1 makes every answer a
        // 200 with no body.
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        empty.start();
        try {
            // With the settings file pointing at the empty server, the blocking call reports
            // response "error", while the asynchronous call reaches onFailure with a null reason.
            writeConfig(empty.getAddress().getPort());
            assertEquals("error", new Request().login(DEMO, DEMO_PASSWORD).executeSynchronous().getString("response"));
            // Reset so that the wait below sees only the second call's failure.
            failed[0] = false;
            new Request().login(DEMO, DEMO_PASSWORD).execute(callback);
            waitUntil("the empty answer", () -> failed[0]);
            assertNull(failure[0]);
        } finally {
            // Stopped in finally, so a failing assertion does not leave the server running.
            empty.stop(0);
        }

        // The settings file still names the stopped server, so this call cannot connect and comes
        // back with code -1 and a Network Error message.
        JSONObject down = new Request().login(DEMO, DEMO_PASSWORD).executeSynchronous();
        assertEquals(-1, down.getInt("code"));
        assertTrue(down.getString("message").startsWith("Network Error"));
    }

    @Test
    public void accentedTextArrivesWhole() throws Exception {
        // A first name of "x" plus 200 accented letters, each two bytes in UTF-8 (400 bytes),
        // checks that multibyte text survives the round trip without being cut or garbled.
        Relative relative = new Relative();
        StringBuilder name = new StringBuilder();
        for (int i = 0; i < 200; i++) {
            name.append("é");
        }
        relative.setFirstname("x" + name);
        relative.setLastname("Hélène");
        new Request().addRelative(DEMO, DEMO_PASSWORD, relative).executeSynchronous();
        String answer = new Request().getRelatives(DEMO, DEMO_PASSWORD).executeSynchronous().toString();
        // The answer text is used as the assertion message, so a failure shows what came back.
        assertTrue(answer, answer.contains("x" + name));
    }

    @Test
    public void registrationFieldsAreCheckedInOrder() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        fragment(login, LoginFragment.class);
        click(login, R.id.login_txtRegister);
        fragment(login, RegisterFragment.class);
        // Each row holds the field to fill (by resource name, or none for the first click), its
        // value, and the message expected after pressing register. Fields stay filled from row to
        // row, so each message is the first check still failing: the mismatched confirmation "b"
        // is caught before the names, and phones of 9 and 11 digits are both refused.
        String[][] steps = {
                {null, null, "Veuillez saisir un mot de passe."},
                {"register_txtPassword", "a", "Veuillez confirmer le mot de passe."},
                {"register_txtPasswordConfirm", "b", "Le mot de passe et sa confirmation diffèrent."},
                {"register_txtPasswordConfirm", "a", "Veuillez saisir votre prénom."},
                {"register_txtFirstname", "Luc", "Veuillez saisir votre nom."},
                {"register_txtLastname", "Petit", "numéro de mobile valide"},
                {"register_txtPhone", "061234567", "numéro de mobile valide"},
                {"register_txtPhone", "06123456789", "numéro de mobile valide"},
        };
        for (String[] step : steps) {
            if (step[0] != null) {
                // getIdentifier turns the resource name from the table into the view id.
                type(login, app.getResources().getIdentifier(step[0], "id", app.getPackageName()), step[1]);
            }
            click(login, R.id.register_btnRegister);
            answer(step[2], DialogInterface.BUTTON_POSITIVE);
        }
        // None of the steps may have reached account creation on the server.
        assertFalse(serverPrinted("ACCOUNT created"));
    }

    @Test
    public void theSlotGridIsBuiltFromTheServersDays() throws Exception {
        signedIn();
        // Running the sync first fills the local data that the booking spinners read.
        new SyncTask(app).synchronisation();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, R.id.menu_new_event);
        NewEventFragment booking = fragment(main, NewEventFragment.class);
        // Three receivers are offered; choosing the second one loads its two purposes.
        waitUntil("the receivers", () -> ((Spinner) main.findViewById(R.id.new_event_receiver)).getCount() == 3);
        ((Spinner) main.findViewById(R.id.new_event_receiver)).setSelection(1);
        waitUntil("the purposes", () -> ((Spinner) main.findViewById(R.id.new_event_purpose)).getCount() == 2);
        // Three days: the 21st open with a "rdv" slot and a "sans rdv" slot, the 22nd closed, and
        // the 23rd open under replacement 7 with one slot.
        booking.fetchAvailabilityOnDay(new JSONObject("{'0': {date: '21-12-2026', is_opened: true, is_remplacant: 0,"
                + " list_avail: ['09:00 - rdv', '09:30 - sans rdv']},"
                + " '1': {date: '22-12-2026', is_opened: false, is_remplacant: 0},"
                + " '2': {date: '23-12-2026', is_opened: true, is_remplacant: 1, remplacant_id: 7, list_avail: ['10:15 - rdv']},"
                + " remplacants: {'7': {ref: '2', name: 'Dr Roux'}}, showsansrdvlegend: 1}"));
        idle();
        RecyclerView grid = main.findViewById(R.id.new_event_list_date);
        assertEquals(6, grid.getAdapter().getItemCount());
        // Cells run row by row across the three days, with as many rows as the busiest day has
        // slots, so 3 × 2 = 6. The first row is 09:00, an empty cell for the closed 22nd, then
        // 10:15R2; the second row is 09:30S and two empty cells. S marks the "sans rdv" slot and
        // R2 the replacement whose ref is 2.
        assertEquals("09:00\n\n10:15R2\n09:30S\n\n\n", textOf(grid));
        assertTrue(main.findViewById(R.id.new_event_day_closed1).isShown());
        assertTrue(main.findViewById(R.id.new_event_txt_sansRDV).isShown());
        assertEquals("R2 : RDV assuré par Dr Roux.\n", textOf(main.findViewById(R.id.new_event_txt_remplacant0)));
        assertEquals(View.GONE, main.findViewById(R.id.new_event_txt_remplacant1).getVisibility());

        // Cell 3 is 09:30S, the "sans rdv" slot, and choosing it brings up a dialog to answer.
        grid.getChildAt(3).findViewById(R.id.list_item_availability_text).performClick();
        answer("sans rendez-vous", DialogInterface.BUTTON_POSITIVE);
        idle();
        // Cell 2 is 10:15 on the 23rd, so the summary names the replacement doctor and that date.
        grid.getChildAt(2).findViewById(R.id.list_item_availability_text).performClick();
        idle();
        assertTrue(textOf(main.findViewById(R.id.new_event_txt_summarize)).contains("Medecin : Dr Roux (remplacant)"));
        assertTrue(textOf(main.findViewById(R.id.new_event_txt_summarize)).contains("Mercredi 23 décembre à 10:15"));

        // int2hour takes minutes since midnight: 545 = 9 × 60 + 5 gives 09:05, and 0 gives 00:00,
        // both zero-padded.
        assertEquals("09:05", booking.int2hour(545));
        assertEquals("00:00", booking.int2hour(0));
        Patient user = new Patient(Patient.PatientType.USER);
        Patient relative = new Patient(Patient.PatientType.RELATIVE);
        relative.setRelative(new Relative(new JSONObject("{id: 5, firstname: 'Léa', lastname: 'Martin'}")));
        // Each patient becomes its type and id joined by "_", and patients are separated by "|";
        // the user gives id 0 here and the relative its own id 5, while an empty list yields no
        // text.
        assertEquals("user_0|relative_5", Patient.ListToString(new ArrayList<>(List.of(user, relative))));
        assertEquals("", Patient.ListToString(new ArrayList<>()));
    }
}
