/*
 * Robolectric tests of outgoing-call interception, the call button and messages sent from the
 * action screen. loadUnits signs in, syncs and grants both call permissions before each test. dial
 * imitates the phone app with an ordered broadcast whose result is the number finally dialled. A
 * null result means the app took the call and started MainActivity with the number, while a number
 * coming back means the call went through. actionScreenFor chains these steps up to the action
 * fragment, which the message tests then drive.
 */
package com.ixtatia.dialcoapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Spinner;

import com.ixtatia.dialcoapp.activity.IndexActionFragment;
import com.ixtatia.dialcoapp.activity.LoginActivity;
import com.ixtatia.dialcoapp.activity.MainActivity;
import com.ixtatia.dialcoapp.activity.MessagesFragment;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.core.SyncTask;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** J13 dialled numbers and the call button, J12 messages to a receiver. */
@RunWith(RobolectricTestRunner.class)
public class CallTest extends AppTestBase {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void loadUnits() {
        // Without these grants, the call broadcast and the ACTION_CALL started by the call button
        // could not be tested.
        shadowOf(app).grantPermissions(Manifest.permission.PROCESS_OUTGOING_CALLS, Manifest.permission.CALL_PHONE);
        signedIn();
        new SyncTask(app).synchronisation();
        // Activities started during sign-in and sync are dropped, so the later started(...) checks
        // only see those started by the test.
        shadowOf(app).clearNextStartedActivities();
    }

    /** Dials a number as the phone app would: an ordered broadcast whose result is the number dialled. */
    private String dial(String number) {
        // "unset" marks that the final receiver has not run yet, which keeps it apart from a
        // legitimate null result.
        String[] result = {"unset"};
        Intent call = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number);
        // The number is also the initial result data, and any receiver in the app may replace it
        // or set it to null. The final receiver here runs after all of them and reads what is
        // left.
        app.sendOrderedBroadcast(call, null, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                result[0] = getResultData();
            }
        }, null, Activity.RESULT_OK, number, null);
        waitUntil("the call broadcast", () -> !"unset".equals(result[0]));
        return result[0];
    }

    private MainActivity actionScreenFor(String number) {
        // A null result means the app cancelled the call, and the MainActivity it started must
        // carry the dialled number as an extra.
        assertNull(dial(number));
        Intent opened = started(MainActivity.class);
        assertEquals(number, opened.getStringExtra(MainActivity.EXTRA_PHONE_NUMBER));
        // The activity is built from the intent the app actually started, so the extras are the
        // app's own.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, opened).setup().get();
        fragment(main, IndexActionFragment.class);
        return main;
    }

    @Test
    public void aDialledUnitNumberOpensItsActionScreen() {
        MainActivity main = actionScreenFor("0140000010");
        // Both the unit's name and a server banner load asynchronously, so the test polls until
        // both appear in the content frame.
        waitUntil("the unit's name and the server's banner", () ->
                textOf(main.findViewById(R.id.content_frame)).contains("Appeler Cardiologie")
                        && textOf(main.findViewById(R.id.content_frame)).contains("centre de vaccination"));
        assertEquals("Cardiologie", textOf(main.findViewById(R.id.index_txt_contact_name)).trim());

        // a number that the units no longer hold (a sync removed it) opens the screen without a unit
        MainActivity other = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra(MainActivity.EXTRA_PHONE_NUMBER, "0160000000")).setup().get();
        fragment(other, IndexActionFragment.class);
        assertFalse(other.findViewById(R.id.index_txt_contact_name).isShown());
    }

    @Test
    public void otherCallsPass() {
        // Three calls pass: an unknown number comes back unchanged, a number with the APPROVAL
        // prefix comes back without the prefix, and with interception disabled a unit number comes
        // back unchanged. None of them starts an activity.
        assertEquals("0699999999", dial("0699999999"));
        assertEquals("0140000010", dial(MainActivity.APPROVAL + "0140000010"));
        PrefsHelper.init(app).setDisabledCallInterception(true);
        assertEquals("0140000010", dial("0140000010"));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void theCallButtonCallsTheUnitPastTheInterception() {
        MainActivity main = actionScreenFor("0140000010");
        click(main, R.id.index_layout_call);
        // The button dials the prefixed number, and sending that same number through dial returns
        // the bare number, so the app does not catch its own call.
        Intent call = startedAction(Intent.ACTION_CALL);
        assertEquals(Uri.parse("tel:" + MainActivity.APPROVAL + "0140000010"), call.getData());
        assertEquals("0140000010", dial(call.getData().getSchemeSpecificPart()));
    }

    /** Signs out from the drawer of the main screen, once it is up, then dials the unit. */
    private void signOutThenDial(String number) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The drawer is only used once the main screen's progress has finished.
        progressDone("the main screen");
        menu(main, R.id.menu_disconnect);
        started(LoginActivity.class);
        actionScreenFor(number);
        // the account stays stored: the app signs in again behind the question
        waitUntil("the sign-in on resume", () -> PrefsHelper.init(app).isRegistered());
    }

    @Test
    public void anUnsignedUserIsAskedToSignInOrCall() {
        // Answering the question negatively places the call; on the second pass, answering
        // positively opens LoginActivity instead.
        signOutThenDial("0140000010");
        answer("Vous appelez Cardiologie", DialogInterface.BUTTON_NEGATIVE);
        Intent call = startedAction(Intent.ACTION_CALL);
        assertEquals(Uri.parse("tel:" + MainActivity.APPROVAL + "0140000010"), call.getData());
        assertEquals("0140000010", dial(call.getData().getSchemeSpecificPart()));

        signOutThenDial("0140000010");
        answer("Vous appelez Cardiologie", DialogInterface.BUTTON_POSITIVE);
        started(LoginActivity.class);

        // With the stored password changed, the dialled unit still brings up the question, and
        // answering negatively still starts a call.
        PrefsHelper.init(app).setPassword("not any more");
        actionScreenFor("0140000010");
        answer("Vous appelez Cardiologie", DialogInterface.BUTTON_NEGATIVE);
        startedAction(Intent.ACTION_CALL);
    }

    @Test
    public void messageWithOneReceiverOpensTheForm() {
        // This number leads to a single receiver, so the message form opens without a picker and
        // the server logs receiver 4.
        MainActivity main = actionScreenFor("0150000044");
        progressDone("the receiver to be fetched");
        // The receivers stored for business unit 1 by the earlier sync must still be there after
        // this number's receiver is fetched.
        assertEquals("the units called before stay stored", 2, new MySQLiteHelper(app).getReceiverByBusinessUnitId(1).size());
        click(main, R.id.index_btn_message);
        fragment(main, MessagesFragment.class);
        type(main, R.id.messages_new_text, "Bonjour docteur");
        click(main, R.id.messages_send_new);
        answer("Message envoyé", DialogInterface.BUTTON_POSITIVE);
        serverLine("MESSAGE from demo@example.org to receiver 4: Bonjour docteur");
    }

    @Test
    public void aMessageAnsweredOnceThePhoneTurnedChangesNothingThere() throws Exception {
        assertNull(dial("0150000044"));
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class, started(MainActivity.class)).setup();
        fragment(screen.get(), IndexActionFragment.class);
        progressDone("the receiver to be fetched");
        click(screen.get(), R.id.index_btn_message);
        fragment(screen.get(), MessagesFragment.class);
        type(screen.get(), R.id.messages_new_text, "Bonjour");
        // The server is held while the send is in flight and the activity is recreated. It is
        // released afterwards, so the answer arrives at a screen that has been rebuilt, and the
        // message must still reach the server.
        holdServer(true);
        click(screen.get(), R.id.messages_send_new);
        screen.recreate();
        holdServer(false);
        serverLine("MESSAGE from demo@example.org to receiver 4: Bonjour");
        progressDone("the answer");
    }

    @Test
    public void messageWithSeveralReceiversOffersAPicker() {
        MainActivity main = actionScreenFor("0140000010");
        click(main, R.id.index_btn_message);
        android.app.Dialog picker = dialogWith("Sélectionnez un médecin");
        Spinner list = picker.findViewById(R.id.select_receiver_list);
        // Unit 0140000010 has two receivers. The second is chosen, and the server line must name
        // that receiver's id.
        assertEquals(2, list.getCount());
        list.setSelection(1);
        press(picker, DialogInterface.BUTTON_POSITIVE);
        fragment(main, MessagesFragment.class);
        type(main, R.id.messages_new_text, "Question");
        click(main, R.id.messages_send_new);
        answer("Message envoyé", DialogInterface.BUTTON_POSITIVE);
        assertTrue(serverPrinted("MESSAGE from demo@example.org to receiver " + ((com.ixtatia.dialcoapp.bdd.Receiver) list.getItemAtPosition(1)).getId()));
    }

    @Test
    public void messageWithNoReceiverIsRefused() {
        // This unit has no receiver, so the message button only brings up the "Aucun destinataire"
        // dialog.
        MainActivity main = actionScreenFor("0150000040");
        progressDone("the unit to be fetched");
        click(main, R.id.index_btn_message);
        dialogWith("Aucun destinataire");
    }
}
