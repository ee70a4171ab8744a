/*
 * Shows the home action screen for an optional phone number. It resolves the number to a stored
 * contact, gathers the receivers the user may message, and offers call, message and appointment
 * actions. init runs once the view exists and fills the shared contact field and receivers list,
 * either straight from the local database or, when the contact's master group, business unit or
 * receiver row is missing, after a server fetch that stores the returned rows and reads them back
 * through the set methods. The click handlers use that state later, and navigation happens by
 * posting menu-change events on the default EventBus.
 */
package com.ixtatia.dialcoapp.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.BaseFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.bdd.BusinessUnit;
import com.ixtatia.dialcoapp.bdd.Contact;
import com.ixtatia.dialcoapp.bdd.MasterGroup;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.bdd.Receiver;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IndexActionFragment extends BaseFragment {

    private static final String TAG = "IndexActionFragment";

    /**
     * Preference access, used for the login state and the stored username and password sent with
     * each request.
     */
    private PrefsHelper pref;
    /**
     * Local database holding contacts, master groups, business units and receivers.
     */
    private MySQLiteHelper db;
    private String phone_number;
    /**
     * Contact matched to the phone number, or null when there is none; onCallClick chooses between
     * a direct call and the plain dialer on this.
     */
    private Contact contact;

    /**
     * Receivers offered by the message action; onMessageClick acts on how many it holds.
     */
    private ArrayList<Receiver> receivers;

    /**
     * This and the following view fields are filled by the generated view binder and set back to
     * null on unbind.
     */
    Button btnAppointment;

    Button btnMessage;

    LinearLayout btnCall;

    TextView txtContactName;

    TextView txtCallName;

    LinearLayout viewMessage;

    TextView txtMessage;

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // init is called only after the superclass has built the view, since it writes straight
        // into the bound view fields.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        init();
        return view;
    }

    /**
     * With a phone_number argument, looks up the contact and, for registered users, loads its
     * receivers. If the contact's record is not in the local database, it is fetched from the
     * server first. Without a number, or with one that no stored contact has, every stored
     * receiver is offered. The global message request
     * is sent in both cases.
     */
    private void init () {
        Bundle bundle = getArguments();
        pref = PrefsHelper.init(getActivity());
        db = new MySQLiteHelper(getActivity());
        // A fresh list on each init, because the set methods append to it and would otherwise keep
        // receivers from an earlier view.
        receivers = new ArrayList<>();

        // Reset first so a recreated view never keeps a number from a previous call.
        phone_number = null;
        if (bundle != null) {
            if (bundle.containsKey(MainActivity.EXTRA_PHONE_NUMBER)) {
                phone_number = bundle.getString(MainActivity.EXTRA_PHONE_NUMBER);
            }
        }

        // The assignment inside the condition stores the looked-up contact in the field. If the
        // number is absent, the lookup is skipped and the else branch runs.
        if (phone_number != null && (contact = db.getContactByNumber(phone_number)) != null) {

            txtContactName.setText(contact.getName());
            // With a contact named Dupont this reads as the call_receiver text, a space, then
            // Dupont.
            txtCallName.setText(getActivity().getString(R.string.call_receiver) + " "+contact.getName());

            if (!pref.isRegistered()) {

                // Unregistered users get a yes/no prompt: yes opens the login screen, no places
                // the call at once. In this branch receivers stays empty.
                DialogHelper.displayConfirmMessage(getActivity(), String.format(getString(R.string.would_you_use_app), contact.getName()), getString(R.string.approval_yes), getString(R.string.approval_no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialogInterface, int i) {
                                ((MainActivity) getActivity()).showLogin();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick (DialogInterface dialog, int which) {
                                onCallClick();
                            }
                        });
                }
                else {
                // Dispatches on the contact's type, ignoring case. A type other than mastergroup,
                // businessunit or receiver loads no receivers.
                if (contact.getType().equalsIgnoreCase("mastergroup")) {

                    // Only when the master group row is missing locally is the server asked for
                    // it; otherwise the stored rows are used directly.
                    MasterGroup masterGroup = db.getMasterGroupById(contact.getId());
                    if (masterGroup == null) {

                        if (pref.isRegistered()) {

                            // The progress dialog stays up until the request's callback dismisses
                            // it.
                            DialogHelper.displayProgressDialog(getActivity(), getString(R.string.loading));
                            Request request = new Request();
                            // The fetch runs asynchronously. Until its callback runs, receivers is
                            // still empty, so a message tap in that window finds no receivers.
                            request.getUncalledReceiver(pref.getUsername(), pref.getPassword(), contact)
                                    .execute(new Request.ApiCallback() {
                                        @Override public void onSuccess (JSONObject jsonObject) {
                                            try {
                                                JSONArray mastergroups = jsonObject.getJSONArray("mastergroups");
                                                // Master groups, business units and receivers are
                                                // stored in that order. A missing key throws and
                                                // skips the remaining stores.
                                                db.StoreMasterGroupsIntoDB(mastergroups);
                                                Log.d(TAG, "JSON Mastergroups : " + mastergroups);

                                                JSONArray businessunits = jsonObject.getJSONArray("businessunits");
                                                db.StoreBusinessUnitsIntoDB(businessunits);
                                                Log.d(TAG, "JSON Businessunits : " + businessunits);

                                                JSONArray receivers = jsonObject.getJSONArray("receivers");
                                                db.StoreReceiversIntoDB(receivers);
                                                Log.d(TAG, "JSON Receivers : " + receivers);

                                                DialogHelper.dismissProgressDialog();
                                            }
                                            catch (JSONException e) {
                                                DialogHelper.dismissProgressDialog();
                                                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                            }
                                            // Runs after the try as well as after a JSON error, so
                                            // any rows stored before the error are still read back
                                            // into receivers.
                                            setMasterGroup(contact);
                                        }

                                        // On a failed request nothing is stored or read back, and
                                        // receivers stays empty.
                                        @Override public void onFailure (JSONObject jsonObject) {
                                            DialogHelper.dismissProgressDialog();
                                            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                        }
                                    });
                        }
                    }
                    else {
                        setMasterGroup(contact);
                    }
                }
                else if (contact.getType().equalsIgnoreCase("businessunit")) {

                    // Same pattern as the master group branch, keyed on the business unit row.
                    BusinessUnit businessUnit = db.getBusinessUnitById(contact.getId());

                    if (businessUnit == null) {

                        if (pref.isRegistered()) {

                            DialogHelper.displayProgressDialog(getActivity(), getString(R.string.loading));
                            Request request = new Request();
                            request.getUncalledReceiver(pref.getUsername(), pref.getPassword(), contact)
                                    .execute(new Request.ApiCallback() {
                                        @Override public void onSuccess (JSONObject jsonObject) {
                                            try {
                                                JSONArray mastergroups = jsonObject.getJSONArray("mastergroups");
                                                db.StoreMasterGroupsIntoDB(mastergroups);
                                                Log.d(TAG, "JSON Mastergroups : " + mastergroups);

                                                JSONArray businessunits = jsonObject.getJSONArray("businessunits");
                                                db.StoreBusinessUnitsIntoDB(businessunits);
                                                Log.d(TAG, "JSON Businessunits : " + businessunits);

                                                JSONArray receivers = jsonObject.getJSONArray("receivers");
                                                db.StoreReceiversIntoDB(receivers);
                                                Log.d(TAG, "JSON Receivers : " + receivers);

                                                DialogHelper.dismissProgressDialog();
                                            }
                                            catch (JSONException e) {
                                                DialogHelper.dismissProgressDialog();
                                                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                            }
                                            // Reads the business unit's receivers from whatever
                                            // the callback managed to store.
                                            setBusinessUnit(contact);
                                        }

                                        @Override public void onFailure (JSONObject jsonObject) {
                                            DialogHelper.dismissProgressDialog();
                                            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                        }
                                    });
                        }
                    }
                    else {
                        setBusinessUnit(contact);
                    }
                }
                else if (contact.getType().equalsIgnoreCase("receiver")) {

                    // Same pattern again for a contact that is itself a single receiver.
                    Receiver receiver = db.getReceiverById(contact.getId());
                    if (receiver == null) {

                        if (pref.isRegistered()) {

                            DialogHelper.displayProgressDialog(getActivity(), getString(R.string.loading));
                            Request request = new Request();
                            request.getUncalledReceiver(pref.getUsername(), pref.getPassword(), contact)
                                    .execute(new Request.ApiCallback() {
                                        @Override public void onSuccess (JSONObject jsonObject) {
                                            try {
                                                JSONArray mastergroups = jsonObject.getJSONArray("mastergroups");
                                                db.StoreMasterGroupsIntoDB(mastergroups);
                                                Log.d(TAG, "JSON Mastergroups : " + mastergroups);

                                                JSONArray businessunits = jsonObject.getJSONArray("businessunits");
                                                db.StoreBusinessUnitsIntoDB(businessunits);
                                                Log.d(TAG, "JSON Businessunits : " + businessunits);

                                                JSONArray receivers = jsonObject.getJSONArray("receivers");
                                                db.StoreReceiversIntoDB(receivers);
                                                Log.d(TAG, "JSON Receivers : " + receivers);

                                                DialogHelper.dismissProgressDialog();
                                            }
                                            catch (JSONException e) {
                                                DialogHelper.dismissProgressDialog();
                                                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                            }

                                            // Adds at most this one receiver, and only if the
                                            // fetch stored its row.
                                            setReceiver(contact);
                                        }

                                        @Override public void onFailure (JSONObject jsonObject) {
                                            DialogHelper.dismissProgressDialog();
                                            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                                        }
                                    });
                        }
                    }
                    else {
                        setReceiver(contact);
                    }
                }
            }
        }
        else {
            // INVISIBLE rather than GONE keeps the name's space in the layout while hiding it.
            txtContactName.setVisibility(View.INVISIBLE);
            txtCallName.setText(getActivity().getString(R.string.call));
            // No number given, or an unknown one: every stored receiver is offered, and contact is
            // cleared so no single contact applies.
            receivers = new ArrayList<Receiver>(db.getAllReceivers());
            // Clearing contact makes onCallClick open the plain dialer instead of calling a
            // number.
            contact = null;

        }
        // Hidden before the request, so the banner only appears when the server returns a
        // non-empty message.
        viewMessage.setVisibility(View.GONE);
        new Request().getGlobalMessage(pref.getUsername(), pref.getPassword())
                .execute(new Request.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        try {
                            String message = jsonObject.getString("message");
                            // An empty message keeps the banner hidden.
                            if (!message.equals("")) {
                                viewMessage.setVisibility(View.VISIBLE);
                                // From Android N on, the one-argument fromHtml is deprecated, so
                                // the mode-taking overload is used there.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    txtMessage.setText(Html.fromHtml(message, Html.FROM_HTML_MODE_LEGACY));
                                }
                                else {
                                    txtMessage.setText(Html.fromHtml(message));
                                }
                            }
                        }
                        catch (JSONException e) {
                        }
                    }

                    // A failed request, like a malformed response above, leaves the banner hidden.
                    @Override
                    public void onFailure(JSONObject jsonObject) {
                    }
                });
    }


    /*
        Setter
     */
    private void setMasterGroup (Contact contact) {
        // Walks master group to its business units to each unit's receivers and appends every one.
        // For example, two units with three and two receivers add five entries.
        MasterGroup masterGroup = db.getMasterGroupById(contact.getId());
        if (masterGroup != null) {
            List<BusinessUnit> businessUnits = db.getBusinessUnitByMasterGroupId(masterGroup.getId());
            for (BusinessUnit businessUnit : businessUnits) {
                List<Receiver> receivers = db.getReceiverByBusinessUnitId(businessUnit.getId());
                for (Receiver receiver : receivers) {
                    this.receivers.add(receiver);
                }
            }
        }
    }

    /**
     * Appends the business unit's receivers; nothing is added when the unit row is missing.
     */
    private void setBusinessUnit (Contact contact) {
        BusinessUnit businessUnit = db.getBusinessUnitById(contact.getId());
        if (businessUnit != null) {
            List<Receiver> receivers = db.getReceiverByBusinessUnitId(businessUnit.getId());
            for (Receiver receiver : receivers) {
                this.receivers.add(receiver);
            }
        }
    }

    /**
     * Appends the single receiver row when it exists.
     */
    private void setReceiver (Contact contact) {
        Receiver receiver = db.getReceiverById(contact.getId());
        if (receiver != null) {
            this.receivers.add(receiver);
        }
    }



    /*
        onClick
     */
    void onCallClick () {
        // Without a contact, ACTION_CALL_BUTTON opens the dialer with no
        // number filled in. The approval prefix lets the app's own call pass the call interception.
        if (contact != null) {
            // ACTION_CALL dials immediately without showing the dialer first.
            Intent intent = new Intent(Intent.ACTION_CALL);
            // For a contact with phone 123, the URI is tel: followed by the approval prefix and
            // then 123.
            intent.setData(Uri.parse("tel:" + MainActivity.APPROVAL + contact.getPhone()));
            startActivity(intent);
        }
        else {
            Intent intent = new Intent(Intent.ACTION_CALL_BUTTON);
            startActivity(intent);
        }
    }


    /**
     * Unregistered users are told they must log in; dismissing the alert switches to the new-event
     * screen with no arguments.
     */
    void onMessageClick () {
        if (!pref.isRegistered()) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_login_to_message), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.MENU_CHANGE, NewEventFragment.class.getName(), null));
                }
            });
        }
        else {

            // With several receivers the user picks one from a spinner dialog, with exactly one it
            // is used directly, and with none an alert is shown.
            if (receivers.size() > 1) {

                // No parent is given to the inflater because the view goes into the dialog through
                // setView.
                View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_select_receiver, null);


                /* Build the dialog */

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                alertDialogBuilder.setView(view);

                final Spinner spinReceiver = (Spinner) view.findViewById(R.id.select_receiver_list);
                // ArrayAdapter fills the simple_item_text view with each Receiver's toString().
                ArrayAdapter<Receiver> listContactAdapter = new ArrayAdapter<Receiver>(
                        getActivity(), R.layout.simple_item, R.id.simple_item_text , receivers);

                spinReceiver.setAdapter(listContactAdapter);

                alertDialogBuilder.setTitle(R.string.select_medic);
                // Not cancelable, so only OK or Cancel can close the dialog.
                alertDialogBuilder.setCancelable(false)
                        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.dismiss();
                                Bundle b = new Bundle();
                                // The spinner starts on its first item, so OK always has a
                                // receiver to send.
                                Receiver receiver = (Receiver) spinReceiver.getSelectedItem();
                                b.putInt(MainActivity.EXTRA_RECEIVER_ID, receiver.getId());
                                // The chosen receiver's id travels in the bundle for the messages
                                // screen to open that conversation.
                                EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.MENU_CHANGE, MessagesFragment.class.getName(), b));

                            }
                        })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,int id) {
                                dialog.cancel();
                            }
                        });

                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();

            }
            else if (receivers.size() == 1) {
                // The only receiver is used without asking.
                Bundle b = new Bundle();
                b.putInt(MainActivity.EXTRA_RECEIVER_ID, receivers.get(0).getId());
                EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.MENU_CHANGE, MessagesFragment.class.getName(), b));
            }
            else if (receivers.size() == 0) {
                // Reached when receivers is empty, for example while a fetch is still running or
                // after one failed.
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.no_receivers));
            }
        }
    }


    /**
     * Registered users go straight to the new-event screen; others are first told to log in.
     */
    void onAppointmentClick () {
        if (pref.isRegistered()) {
            // The fragment's own arguments, including any phone number, are passed on unchanged.
            Bundle b = getArguments();
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.MENU_CHANGE, NewEventFragment.class.getName(), b));
        }
        else {

            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_login_to_appointment),
                    new DialogInterface.OnClickListener() {
                        @Override public void onClick (DialogInterface dialog, int which) {
                            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.MENU_CHANGE, NewEventFragment.class.getName(), null));
                        }
                    });
        }

    }


    /**
     * Layout that the base fragment inflates for this screen.
     */
    @Override protected int getLayout () {
        return R.layout.fragment_index_action;
    }
}
