/*
 * Robolectric tests for the appointment list and cancelling, relatives, advice and the scheduled
 * sync job. Most tests start from mainScreen, which signs in, syncs and opens MainActivity before
 * navigating through the drawer. Server-side state is set with bookFirstSlot or Request and
 * checked through serverLine or a fresh getRelatives call. Two tests hold the server while the
 * activity is recreated, so that an answer arriving after a rotation is exercised.
 */
package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.ixtatia.dialcoapp.activity.AdviceFragment;
import com.ixtatia.dialcoapp.activity.EventsFragment;
import com.ixtatia.dialcoapp.activity.MainActivity;
import com.ixtatia.dialcoapp.activity.RelativesFragment;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.core.SyncService;
import com.ixtatia.dialcoapp.core.SyncTask;
import com.ixtatia.dialcoapp.helper.PrefsHelper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Appointments (J9), relatives (J10), advice (J11), background sync (J16). */
@RunWith(RobolectricTestRunner.class)
public class CareTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * The sync runs before the activity is built, so the drawer screens start from the server's
     * data.
     */
    private MainActivity mainScreen() {
        signedIn();
        new SyncTask(app).synchronisation();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void appointmentsAreListedAndCancelled() throws Exception {
        MainActivity main = mainScreen();
        // Books a slot on the server before the list opens. The first 16 characters of the
        // returned slot must appear in the row.
        String slot = bookFirstSlot(1, 1);

        menu(main, R.id.menu_events);
        EventsFragment events = fragment(main, EventsFragment.class);
        View row = rowWith(main.findViewById(R.id.events_list), "Jean Dupont");
        assertTrue(textOf(row).contains("Consultation"));
        assertTrue(textOf(row).contains("Marie Martin"));
        assertTrue(textOf(row).contains(slot.substring(0, 16)));

        // Tapping the row asks for confirmation, then reports the cancellation. After the server
        // logs it, the list falls back to its empty state.
        row.performClick();
        answer("annuler ce rendez-vous", DialogInterface.BUTTON_POSITIVE);
        answer("Le rendez-vous est annulé", DialogInterface.BUTTON_POSITIVE);
        serverLine("CANCELLED");
        waitUntil("the empty state", () -> events.getView().findViewById(R.id.no_event).isShown());
    }

    @Test
    public void aCancelAnsweredOnceThePhoneTurnedChangesNothingThere() throws Exception {
        // Permissions and the sign-in progress are handled here because this test builds the
        // activity itself, keeping the controller so it can recreate it.
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE);
        signedIn();
        new SyncTask(app).synchronisation();
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        progressDone("the sign-in on resume");
        bookFirstSlot(1, 1);
        menu(screen.get(), R.id.menu_events);
        rowWith(screen.get().findViewById(R.id.events_list), "Jean Dupont").performClick();
        Dialog confirm = dialogWith("annuler ce rendez-vous");
        // The server is held so the cancel is still pending when the activity is recreated. Once
        // it is released, the answer must be handled by the rebuilt screen.
        holdServer(true);
        press(confirm, DialogInterface.BUTTON_POSITIVE);
        screen.recreate();
        holdServer(false);
        serverLine("CANCELLED");
        progressDone("the answer");
    }

    @Test
    public void relativesAreAddedModifiedAndDeleted() {
        MainActivity main = mainScreen();
        menu(main, R.id.menu_relative);
        fragment(main, RelativesFragment.class);
        View list = main.findViewById(R.id.relatives_list);
        rowWith(list, "Léa Martin");

        click(main, R.id.relatives_add_relative);
        // A last name alone is refused with a request for the first name. The edit dialog comes
        // back and only the first name is set, yet the row is then expected as "Tom Martin".
        Dialog edit = dialogWith("Ajouter un proche");
        ((TextView) edit.findViewById(R.id.dialog_relative_lastname)).setText("Martin");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        answer("Veuillez saisir le prénom", DialogInterface.BUTTON_POSITIVE);
        edit = dialogWith("Ajouter un proche");
        ((TextView) edit.findViewById(R.id.dialog_relative_firstname)).setText("Tom");
        press(edit, DialogInterface.BUTTON_POSITIVE);

        rowWith(list, "Tom Martin").findViewById(R.id.relative_btn_update).performClick();
        edit = dialogWith("Modifier le proche");
        ((TextView) edit.findViewById(R.id.dialog_relative_firstname)).setText("Thomas");
        press(edit, DialogInterface.BUTTON_POSITIVE);

        rowWith(list, "Thomas Martin").findViewById(R.id.relative_btn_delete).performClick();
        answer("supprimer ce proche", DialogInterface.BUTTON_POSITIVE);
        waitUntil("the relative to go", () -> !textOf(list).contains("Thomas"));
        assertTrue(textOf(list).contains("Léa Martin"));
        // The local list is not enough, so the server's own list is fetched: the deleted relative
        // must be gone and the existing one kept.
        String onServer = new Request().getRelatives(DEMO, DEMO_PASSWORD).executeSynchronous().toString();
        assertFalse(onServer.contains("Thomas"));
        assertTrue(onServer.contains("Léa"));
    }

    @Test
    public void adviceIsSent() {
        MainActivity main = mainScreen();
        menu(main, R.id.menu_advice);
        fragment(main, AdviceFragment.class);
        type(main, R.id.advice_new_text, "Très pratique");
        click(main, R.id.advice_send_message);
        answer("Message envoyé", DialogInterface.BUTTON_POSITIVE);
        serverLine("ADVICE from demo@example.org: Très pratique");
        // A sent message clears the input field.
        assertEquals("", textOf(main.findViewById(R.id.advice_new_text)).trim());
    }

    @Test
    public void theScheduledJobReloadsUnitsReceiversAndProfile() {
        PrefsHelper prefs = signedIn();
        // The old first name makes the reload visible, since the job must replace it with "Marie"
        // from the server.
        prefs.setFirstname("Ancien");
        SyncService job = Robolectric.buildService(SyncService.class).create().get();
        // The job is started with null parameters, and the sync then runs asynchronously.
        job.onStartJob(null);
        MySQLiteHelper db = new MySQLiteHelper(app);
        waitUntil("the sync", () -> "Marie".equals(PrefsHelper.init(app).getFirstname()));
        waitUntil("the job to be released", () -> shadowOf(job).getIsJobFinished());
        // The job must finish without asking to be rescheduled. It leaves 6 contacts, 2 receivers
        // for business unit 1 and a non-empty last update time.
        assertFalse(shadowOf(job).getIsRescheduleNeeded());
        assertEquals(6, db.getAllContacts().size());
        assertEquals(2, db.getReceiverByBusinessUnitId(1).size());
        assertFalse(PrefsHelper.init(app).getLastUpdateTime().isEmpty());
    }
}
