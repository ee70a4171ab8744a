/*
 * Robolectric tests that drive the booking screen against the test server, using helpers inherited
 * from AppTestBase. Each test signs in, can log calls to units through Request, syncs, opens
 * MainActivity and goes to NewEventFragment. It then selects spinner entries by label, ticks
 * patients in the picker dialog, finds grid cells by their text, and checks the summary, the
 * dialogs and the lines the server prints. The `main` field is set by bookingScreen or reassigned
 * inside a test, and every lookup helper reads it. So one of those must run before choose,
 * pickPatients, slot or summary.
 */
package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtatia.dialcoapp.activity.EventsFragment;
import com.ixtatia.dialcoapp.activity.IndexActionFragment;
import com.ixtatia.dialcoapp.activity.MainActivity;
import com.ixtatia.dialcoapp.activity.NewEventFragment;
import com.ixtatia.dialcoapp.bdd.Contact;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.core.SyncTask;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** J14: booking an appointment. */
@RunWith(RobolectricTestRunner.class)
public class BookingTest extends AppTestBase {

    /**
     * Robolectric application, used for resource strings, SyncTask and PrefsHelper.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Current activity under test. It is null until bookingScreen runs, and the second test
     * replaces it with an activity started from a dialled number.
     */
    private MainActivity main;

    /** The demo user, who has also called the given units, on the booking screen. */
    private View bookingScreen(String... calledUnits) {
        // The arguments are read in pairs of type and id text. For ("mastergroup", "2",
        // "businessunit", "2"), Contact(2, "", "", "mastergroup", "") and then Contact(2, "", "",
        // "businessunit", "") are each passed to getUncalledReceiver. An odd count makes
        // calledUnits[i + 1] throw ArrayIndexOutOfBoundsException.
        signedIn();
        for (int i = 0; i < calledUnits.length; i += 2) {
            new Request().getUncalledReceiver(DEMO, DEMO_PASSWORD, new Contact(Integer.parseInt(calledUnits[i + 1]), "", "", calledUnits[i], ""))
                    .executeSynchronous();
        }
        // The sync runs after the calls are logged and before the activity is built, so the screen
        // starts from what the server now holds.
        new SyncTask(app).synchronisation();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        menu(main, R.id.menu_new_event);
        return fragment(main, NewEventFragment.class).getView();
    }

    private void choose(int spinnerId, String label) {
        // The spinner options load after the screen opens, so the test polls until the spinner is
        // shown and its adapter holds the label, instead of selecting at once.
        waitUntil(label + " to be offered", () -> {
            Spinner s = main.findViewById(spinnerId);
            return s.isShown() && position(s, label) >= 0;
        });
        Spinner s = main.findViewById(spinnerId);
        // The position is looked up again because it was only known inside the lambda. idle() then
        // lets the selection listener reload the dependent spinners.
        s.setSelection(position(s, label));
        idle();
    }

    /**
     * Linear scan comparing each item's toString with the label. The first match wins, and the
     * scan returns -1 when the adapter is null or the label is absent.
     */
    private static int position(Spinner s, String label) {
        for (int i = 0; s.getAdapter() != null && i < s.getAdapter().getCount(); i++) {
            if (s.getAdapter().getItem(i).toString().equals(label)) {
                return i;
            }
        }
        return -1;
    }

    /** Ticks patients in the patient picker, then closes it with OK. */
    private void pickPatients(String... names) {
        // The picker stays open while each name is clicked in turn and only closes on OK. A name
        // that isn't listed makes textView return null, and the click then throws
        // NullPointerException.
        click(main, R.id.new_event_patient);
        Dialog picker = dialogWith(app.getString(R.string.select_patient));
        for (String name : names) {
            textView(picker.getWindow().getDecorView(), name).performClick();
            idle();
        }
        press(picker, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Depth-first search in child order for a TextView whose trimmed text equals the given text
     * exactly. It returns the first one found, or null when none matches.
     */
    private static TextView textView(View root, String text) {
        if (root instanceof TextView && ((TextView) root).getText().toString().trim().equals(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = textView(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first bookable cell of the grid ("HH:MM", no walk-in or replacement mark). */
    private TextView firstSlot() {
        // String.matches needs the whole text to fit, so "09:15" matches while a cell with any
        // extra mark around the time does not.
        return slot("\\d\\d:\\d\\d");
    }

    /** The first cell of the grid, as laid out, whose text matches. */
    private TextView slot(String text) {
        // Only children the RecyclerView has laid out are searched, so a cell below the visible
        // rows is never found until it has been scrolled into place. That is why the first test
        // sets a tall screen.
        RecyclerView grid = main.findViewById(R.id.new_event_list_date);
        // One-element array, so the polling lambda can store the cell it finds. Once it is set,
        // the loop condition skips every later pass.
        TextView[] slot = new TextView[1];
        waitUntil("a free slot " + text, () -> {
            for (int i = 0; i < grid.getChildCount() && slot[0] == null; i++) {
                TextView cell = grid.getChildAt(i).findViewById(R.id.list_item_availability_text);
                if (cell.getText().toString().matches(text)) {
                    slot[0] = cell;
                }
            }
            return slot[0] != null;
        });
        return slot[0];
    }

    private String summary() {
        return textOf(main.findViewById(R.id.new_event_txt_summarize));
    }

    /** On a 7-inch tablet, where the top of the slot grid shows without a scroll. */
    @Test
    @Config(qualifiers = "w600dp-h960dp")
    public void anAppointmentIsBookedThroughTheWholeChain() {
        // Logs calls to master group 2 and business unit 2 before the screen opens.
        bookingScreen("mastergroup", "2", "businessunit", "2");
        choose(R.id.new_event_mastergoup, "Clinique du Parc");
        choose(R.id.new_event_businessunit, "Cardiologie");
        // The footer shows the chosen unit's name followed by its number.
        assertEquals("Cardiologie 0140000010", textOf(main.findViewById(R.id.footer_txt_receiver)).trim());
        // another master group: the footer calls it, not the service chosen before
        choose(R.id.new_event_mastergoup, "Centre Médical Saint-Jean");
        assertEquals("Centre Médical Saint-Jean 0150000001", textOf(main.findViewById(R.id.footer_txt_receiver)).trim());
        // The same master group and service are chosen again, so the receiver spinner is filled
        // for them before a doctor is picked.
        choose(R.id.new_event_mastergoup, "Clinique du Parc");
        choose(R.id.new_event_businessunit, "Cardiologie");
        choose(R.id.new_event_receiver, "Jean Dupont");
        // Waits until the receiver's purposes have loaded with Consultation as the first,
        // preselected entry.
        waitUntil("the purposes", () -> position(main.findViewById(R.id.new_event_purpose), "Consultation") == 0);
        pickPatients("Marie Martin", "Léa Martin");
        assertTrue(summary().contains("Patient : Marie Martin Léa Martin"));

        // the day's last start for two 20-minute consultations, below the first screenful
        String time = "17:20";
        TextView last = slot(time);
        // The outer scroll view is dragged until the cell shows, so that the click lands on a
        // visible cell.
        dragIntoView(main, main.findViewById(R.id.new_event_scrollview), last);
        last.performClick();
        idle();
        assertTrue(summary(), summary().contains("Medecin : Jean Dupont\nMotif : Consultation\nDate : "));
        assertTrue(summary(), summary().contains(" à " + time));

        click(main, R.id.new_event_btn_save);
        // One appointment per patient, in the order they were ticked. The second starts 20 minutes
        // later, at 17:40 = 17:20 + 20 minutes.
        serverLine("APPOINTMENT \\d+ \\S+T" + time + ":00 receiver 1 Consultation for Marie Martin");
        serverLine("APPOINTMENT \\d+ \\S+T17:40:00 receiver 1 Consultation for Léa Martin");
        answer("Votre rendez-vous est enregistré", DialogInterface.BUTTON_POSITIVE);
        fragment(main, EventsFragment.class);

        // After the booking, the rating flow runs. Tapping "rate" sends rate_app=like to the
        // server, "later" closes the second dialog, and a rate date is then stored in the
        // preferences.
        Dialog like = dialogWith("Appréciez-vous");
        like.findViewById(R.id.dialog_like_btn_rate).performClick();
        serverLine("SETTING demo@example.org rate_app=like");
        dialogWith("Voulez-vous noter").findViewById(R.id.dialog_rate_btn_later).performClick();
        assertNotNull(PrefsHelper.init(app).getAppRateDate());
    }

    @Test
    public void aDialledContactIsPreselectedAndTheGridMovesWithinTheDayLimit() {
        bookingScreen("mastergroup", "2");
        // Replaces the activity from bookingScreen with one started as a dialled call to
        // 0150000044, so the booking screen opens with that contact preselected.
        main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_PHONE_NUMBER, "0150000044")).setup().get();
        fragment(main, IndexActionFragment.class);
        click(main, R.id.index_btn_appointment);
        fragment(main, NewEventFragment.class);

        // The purpose message is the last thing to load, so once it shows, all three spinners have
        // their preselected values.
        waitUntil("the purpose's message", () -> textOf(main.findViewById(R.id.new_event_layout_message)).contains("10 minutes"));
        assertEquals("Centre Médical Saint-Jean", ((Spinner) main.findViewById(R.id.new_event_mastergoup)).getSelectedItem().toString());
        assertEquals("Médecine générale", ((Spinner) main.findViewById(R.id.new_event_businessunit)).getSelectedItem().toString());
        assertEquals("Sophie Moreau", ((Spinner) main.findViewById(R.id.new_event_receiver)).getSelectedItem().toString());

        pickPatients("Marie Martin");
        // firstSlot is called only to wait for the grid to fill before the walk-in and replacement
        // notes are checked.
        firstSlot();
        assertTrue(main.findViewById(R.id.new_event_txt_sansRDV).isShown());
        assertTrue(textOf(main.findViewById(R.id.new_event_txt_remplacant0)).contains("R1 : RDV assuré par Dr Petit."));

        // Captured once so every expected label is computed from the same instant. Each right
        // arrow moves the window by three days (today → +3 → +6). A third press is refused with
        // the "Dernière date possible" dialog and leaves +6, and the left arrow goes back to +3.
        Date today = new Date();
        click(main, R.id.new_event_img_right);
        waitUntil("the next window", () -> textOf(main.findViewById(R.id.new_event_txt_date)).trim().equals(day(today, 3)));
        click(main, R.id.new_event_img_right);
        waitUntil("the window after", () -> textOf(main.findViewById(R.id.new_event_txt_date)).trim().equals(day(today, 6)));
        click(main, R.id.new_event_img_right);
        answer("Dernière date possible", DialogInterface.BUTTON_POSITIVE);
        assertEquals(day(today, 6), textOf(main.findViewById(R.id.new_event_txt_date)).trim());
        click(main, R.id.new_event_img_left);
        waitUntil("the window before", () -> textOf(main.findViewById(R.id.new_event_txt_date)).trim().equals(day(today, 3)));

        // The footer phone dials the APPROVAL prefix plus the master group's number, 0150000001,
        // not the dialled 0150000044.
        click(main, R.id.footer_img_phone);
        assertEquals(Uri.parse("tel:" + MainActivity.APPROVAL + "0150000001"), startedAction(Intent.ACTION_CALL).getData());
    }

    /**
     * The 24L makes the product a long, so large day counts cannot overflow int. For days = 3 this
     * adds 259200000 ms, formatted the same way as the screen's date label.
     */
    private static String day(Date from, int days) {
        return JSONHelper.frenchDateFormat.format(new Date(from.getTime() + days * 24L * 3600 * 1000));
    }

    @Test
    public void aMustCallPurposeATakenSlotAndANewPatientAreRefused() throws Exception {
        // Only business unit 2 is logged as called here.
        bookingScreen("businessunit", "2");
        choose(R.id.new_event_businessunit, "Radiologie");
        // Choosing Radiologie is refused at once with a dialog telling the user to call its
        // office.
        answer("appelez le secrétariat de radiologie", DialogInterface.BUTTON_POSITIVE);

        choose(R.id.new_event_businessunit, "Cardiologie");
        choose(R.id.new_event_receiver, "Claire Bernard");
        pickPatients("Marie Martin");
        firstSlot();
        // A purpose that must be handled by phone brings up the refusal, removes the grid's
        // adapter, and blocks saving with the same message.
        choose(R.id.new_event_purpose, "Urgence");
        answer("veuillez appeler le secrétariat", DialogInterface.BUTTON_POSITIVE);
        assertNull(((RecyclerView) main.findViewById(R.id.new_event_list_date)).getAdapter());
        click(main, R.id.new_event_btn_save);
        answer("veuillez appeler le secrétariat", DialogInterface.BUTTON_POSITIVE);

        choose(R.id.new_event_purpose, "Consultation");
        TextView slot = firstSlot();
        String time = slot.getText().toString();
        slot.performClick();
        idle();
        // The chosen slot is booked through bookFirstSlot first, and the returned value ends with
        // the same time. Saving from the screen is then refused as no longer available.
        assertTrue(bookFirstSlot(2, 1).endsWith(time + ":00"));

        click(main, R.id.new_event_btn_save);
        answer("n'est plus disponible", DialogInterface.BUTTON_POSITIVE);
        // The grid reloads after the refusal, so firstSlot is polled until its first free time
        // differs from the taken one.
        waitUntil("the grid without the taken slot", () -> !firstSlot().getText().toString().equals(time));
    }

    @Test
    public void aRelativeAddedFromThePickerBecomesAPatient() {
        // No units are logged as called; only the picker's add-relative entry is used.
        bookingScreen();
        click(main, R.id.new_event_patient);
        Dialog picker = dialogWith(app.getString(R.string.select_patient));
        textView(picker.getWindow().getDecorView(), app.getString(R.string.add_relative)).performClick();
        idle();
        Dialog edit = dialogWith("Ajouter un proche");
        ((TextView) edit.findViewById(R.id.dialog_relative_firstname)).setText("Tom");
        ((TextView) edit.findViewById(R.id.dialog_relative_lastname)).setText("Martin");
        press(edit, DialogInterface.BUTTON_POSITIVE);
        // The relative is saved asynchronously, so the test polls the server's list before
        // reopening the picker. pickPatients then only finds "Tom Martin" if the picker lists the
        // new relative.
        waitUntil("the new relative on the server", () ->
                new Request().getRelatives(DEMO, DEMO_PASSWORD).executeSynchronous().toString().contains("Tom"));
        idle();
        pickPatients("Tom Martin");
        assertTrue(summary().contains("Patient : Tom Martin"));
    }
}
