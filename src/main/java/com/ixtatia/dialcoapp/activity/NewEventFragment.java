/*
 * Drives the screen where a user books an appointment by choosing, level by level, a master group,
 * a business unit, a receiver, a purpose, one or more patients, and then a time slot from a
 * three-day grid. Each spinner's selection listener resets the levels below it and loads the next
 * level from the local database or the server, and a contact found from a phone-number argument
 * can preselect each level in turn. The chosen objects, the window start date mDate and the chosen
 * slot are shared fields that updateTxtSummary reads to rebuild the summary text, and
 * onClickBtnSave sends them to the server. Setup needs a registered user, and EventBus delivery
 * runs only between onStart and onStop.
 */
package com.ixtatia.dialcoapp.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.BackgroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.adapter.AvailabilityAdapter;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.activity.events.NewEventMessageEvent;
import com.ixtatia.dialcoapp.bdd.Availability;
import com.ixtatia.dialcoapp.bdd.BusinessUnit;
import com.ixtatia.dialcoapp.bdd.Contact;
import com.ixtatia.dialcoapp.bdd.MasterGroup;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.bdd.Patient;
import com.ixtatia.dialcoapp.bdd.Purpose;
import com.ixtatia.dialcoapp.bdd.Receiver;
import com.ixtatia.dialcoapp.bdd.Relative;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.JSONHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;
import com.ixtatia.dialcoapp.view.MultiSpinner;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Views are package-visible so the generated ViewBinder can assign them; they are null until bound
 * and after unbind.
 */
public class NewEventFragment extends ConnectedFragment {

    Spinner mSpinMasterGroup;
    Spinner mSpinBusinessUnit;
    Spinner mSpinReceiver;
    Spinner mSpinPurpose;
    MultiSpinner mSpinPatient;

    View mViewMasterGroup;
    View mViewBusinessUnit;
    View mViewReceiver;
    View mViewPurpose;

    Button mBtnSave;

    RecyclerView mListDate;

    TextView mTxtDate;

    TextView mTxtDate1;
    TextView mTxtDate2;
    TextView mTxtDate3;

    TextView mTxtReceiver;

    RelativeLayout footer;

    RelativeLayout backgroundDay1;
    RelativeLayout backgroundDay2;
    RelativeLayout backgroundDay3;

    TextView mTxtNoAvail0;
    TextView mTxtNoAvail1;
    TextView mTxtNoAvail2;

    TextView mTxtDayClosed0;
    TextView mTxtDayClosed1;
    TextView mTxtDayClosed2;
    ScrollView mScrollView;

    /**
     * Number dialled by the footer handlers; setPhone picks it from the receiver, business unit or
     * master group, and it stays null until setPhone first runs.
     */
    String telReceiver;

    /**
     * Array adapters are rebuilt whenever their level reloads; listeners read the field, so they
     * always see the latest adapter.
     */
    ArrayAdapter<MasterGroup> adapterMasterGroups;
    ArrayAdapter<BusinessUnit> adapterBusinessUnits;
    ArrayAdapter<Receiver> adapterReceivers;
    ArrayAdapter<Purpose> adapterPurposes;
    AvailabilityAdapter adapterDate;

    private MasterGroup mMg;
    private BusinessUnit mBu;
    private Receiver mReceiver;
    private Purpose mPurpose;
    /**
     * Patients chosen in the multi-select spinner. It starts empty in init and is replaced by the
     * spinner listener, and an empty list blocks availability loading and saving.
     */
    private ArrayList<Patient> mPatientSelected;
    /**
     * First day of the three-day window. Several methods change this Date object in place with
     * setTime or setHours instead of replacing it.
     */
    private Date mDate;
    private PrefsHelper prefs;
    /**
     * Local store that supplies master groups, business units, receivers and contacts.
     */
    private MySQLiteHelper db;
    LinearLayout mLayoutDate;

    TextView mTxtSummarize;
    /**
     * Replacement state, filled from the chosen slot's type when the user taps a slot and sent
     * with the appointment. remplacant_name replaces the receiver's name in the summary.
     */
    boolean remplacant;
    String remplacant_id;
    String remplacant_name;
    boolean interne;
    /**
     * Slot the user picked; it is reset to null whenever the grid is reloaded, so a stale slot
     * cannot be saved.
     */
    private Availability sAvailability;
    TextView mTxtRemplacant0;
    TextView mTxtRemplacant1;
    TextView mTxtRemplacant2;

    TextView mTxtSansRDV;
    TextView mTxtMessage;
    LinearLayout viewMessage;

    final String TAG = "NewEventFragment";


    @Override
    protected int getLayout() {
        return R.layout.fragment_new_event;
    }

    /**
     * When the user is not registered, only SHOW_LOGIN is posted and init is
     * skipped. None of the selection state or listeners are then set up.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Prefs must be set before init, because init and every later request take the username
        // and password from it.
        prefs = PrefsHelper.init(getActivity());

        if (!prefs.isRegistered()) {
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, NewEventFragment.class.getName(), null));
        } else {
            init();
        }

        return view;

    }

    /**
     * Runs once per view creation, for registered users only. loadPatient and the global-message
     * request run asynchronously, and the master-group cascade starts synchronously from the local
     * database.
     */
    private void init() {

        viewMessage.setVisibility(View.GONE);

        // Created before loadPatient because fetchPatientsToSpinner passes this list to the
        // spinner as its current selection.
        mPatientSelected = new ArrayList<>();
        String phone = null;
        Bundle args = getArguments();
        if (args != null) {
            // An optional phone number in the arguments selects a stored contact, which then
            // preselects the master group, business unit and receiver it belongs to.
            phone = args.getString(MainActivity.EXTRA_PHONE_NUMBER);
        }

        db = new MySQLiteHelper(getActivity());
        mDate = new Date();

        remplacant = false;
        interne = false;

        mTxtNoAvail0.setVisibility(View.INVISIBLE);
        mTxtNoAvail1.setVisibility(View.INVISIBLE);
        mTxtNoAvail2.setVisibility(View.INVISIBLE);

        mTxtDayClosed0.setVisibility(View.INVISIBLE);
        mTxtDayClosed1.setVisibility(View.INVISIBLE);
        mTxtDayClosed2.setVisibility(View.INVISIBLE);

        mViewMasterGroup.setVisibility(View.VISIBLE);
        // Only the master-group level is visible at start; lower levels appear as their parent is
        // chosen.
        mViewBusinessUnit.setVisibility(View.GONE);
        mViewReceiver.setVisibility(View.GONE);

        loadPatient();

        String sansRdv = getString(R.string.info_heure_sans_rdv);

        Spannable spi = new SpannableString(sansRdv);

        // The three spans mark only the first character of the legend, drawing it as a small
        // coloured superscript like the marks on slots that need no appointment.
        spi.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bck_sans_rdv)), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spi.setSpan(new SuperscriptSpan(), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spi.setSpan(new RelativeSizeSpan(0.75f), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        mTxtSansRDV.setText(spi, TextView.BufferType.SPANNABLE);

        if (phone != null) {
            loadMasterGroups(db.getContactByNumber(phone));
        } else {
            loadMasterGroups(null);
        }

        // Scroll to the top so the first spinner is in view.
        mScrollView.smoothScrollTo(0, 0);

        // The red border marks a required choice still missing; fetchPatientsToSpinner's listener
        // removes it once a patient is selected.
        mSpinPatient.setBackgroundResource(R.drawable.border_red);

        new Request()
                .getGlobalMessage(prefs.getUsername(), prefs.getPassword())
                .execute(new Request.ApiCallback() {

                    @Override
                    public void onSuccess(JSONObject json) {

                        try {
                            String message = json.getString("message");

                            // An empty message shows nothing. A response without a message field
                            // throws a JSONException, which is ignored, as are request failures.
                            if (!message.equals("")) {
                                DialogHelper.displayHTMLMessage(getActivity(), message);
                            }

                        } catch (JSONException e) {
                        }

                    }

                    @Override
                    public void onFailure(JSONObject error) {

                    }
                });

    }

    /**
     * Fills the master-group level. With several groups it shows a spinner led by a placeholder;
     * with exactly one it uses it directly; with none it tells the user and sends them to the
     * index screen.
     */
    private void loadMasterGroups(Contact contact) {
        viewMessage.setVisibility(View.GONE);

        List<MasterGroup> masterGroups = db.getAllMasterGroups();


        if (masterGroups.size() > 1) {

            // The placeholder at index 0 is why the listener treats position 0 as "nothing
            // chosen".
            MasterGroup masterGroup = new MasterGroup();
            masterGroup.setName(getString(R.string.select_mastergroup));
            masterGroups.add(0, masterGroup);

            int masterGroupId = -1;
            int defaultItem = -1;

            // Walks a contact up to its master group: a business unit contact through its unit, a
            // receiver contact through its receiver's unit. Any other type leaves masterGroupId at
            // -1, so no item matches.
            if (contact != null) {
                if (contact.getType().equalsIgnoreCase("mastergroup")) {
                    masterGroupId = contact.getId();
                } else if (contact.getType().equalsIgnoreCase("businessunit")) {
                    BusinessUnit businessUnit = db.getBusinessUnitById(contact.getId());
                    masterGroupId = businessUnit.getMastergroup_id();
                } else if (contact.getType().equalsIgnoreCase("receiver")) {
                    Receiver receiver = db.getReceiverById(contact.getId());
                    BusinessUnit businessUnit = db.getBusinessUnitById(receiver.getBusinessunit_id());
                    masterGroupId = businessUnit.getMastergroup_id();
                }

                // The loop does not stop at the first match, so with duplicate ids the last
                // matching index wins; -1 means no preselection.
                for (int i = 0; i < masterGroups.size(); i++) {
                    if (masterGroups.get(i).getId() == masterGroupId) {
                        defaultItem = i;
                    }
                }

            }

            adapterMasterGroups = new ArrayAdapter<>(getActivity(), R.layout.simple_item, R.id.simple_item_text, masterGroups);

            mSpinMasterGroup.setAdapter(adapterMasterGroups);
            mViewBusinessUnit.setVisibility(View.GONE);

            mSpinMasterGroup.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Changing the group invalidates everything below it: the slot grid, the
                    // chosen unit and receiver, and the lower spinners.
                    mListDate.setAdapter(null);
                    mViewBusinessUnit.setVisibility(View.GONE);
                    mViewReceiver.setVisibility(View.GONE);
                    mReceiver = null;
                    mBu = null;
                    mViewPurpose.setVisibility(View.GONE);

                    mTxtNoAvail0.setVisibility(View.INVISIBLE);
                    mTxtNoAvail1.setVisibility(View.INVISIBLE);
                    mTxtNoAvail2.setVisibility(View.INVISIBLE);

                    mTxtDayClosed0.setVisibility(View.INVISIBLE);
                    mTxtDayClosed1.setVisibility(View.INVISIBLE);
                    mTxtDayClosed2.setVisibility(View.INVISIBLE);

                    // Only positions above 0 are real groups; selecting the placeholder just
                    // restores the red border.
                    if (position > 0) {
                        mSpinMasterGroup.setBackground(null);

                        MasterGroup mg = adapterMasterGroups.getItem(position);
                        mMg = mg;
                        setPhone();
                        loadBusinessUnits(mg.getId(), contact);

                    } else {
                        mSpinMasterGroup.setBackgroundResource(R.drawable.border_red);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mSpinMasterGroup.setBackgroundResource(R.drawable.border_red);
                }
            });

            mSpinMasterGroup.setBackgroundResource(R.drawable.border_red);

            // The contact-driven path is run directly here, and the listener, which also runs once
            // the spinner is laid out, hands the contact down too. This lets the preselection
            // continue into the business unit and receiver levels.
            if (defaultItem >= 0) {
                mSpinMasterGroup.setSelection(defaultItem);
                MasterGroup mg = adapterMasterGroups.getItem(defaultItem);
                mMg = mg;
                mSpinMasterGroup.setBackground(null);
                setPhone();
                loadBusinessUnits(masterGroupId, contact);
            }

        } else if (masterGroups.size() == 1) {
            // A single group needs no spinner choice, so it is stored at once and the cascade goes
            // on to its units.
            MasterGroup mg = masterGroups.get(0);
            mMg = mg;
            setPhone();
            loadBusinessUnits(mg.getId(), contact);

        } else {
            // The message shows the user's own phone number; confirming it returns to the index
            // screen through the hosting MainActivity.
            DialogHelper.
                    displayAlertMessage(getActivity(), String.format(getString(R.string.no_call_yet), prefs.getPhone()), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            ((MainActivity) getActivity()).showIndexAction(new Bundle());
                        }
                    });

        }
    }

    /**
     * Same pattern as loadMasterGroups one level down. A contact of type businessunit or receiver
     * picks the unit to preselect; a master-group contact picks none.
     */
    private void loadBusinessUnits(int masterGroupId, Contact contact) {

        viewMessage.setVisibility(View.GONE);

        final List<BusinessUnit> businessUnits = db.getBusinessUnitByMasterGroupId(masterGroupId);

        if (businessUnits.size() > 1) {

            BusinessUnit businessUnit = new BusinessUnit();
            // Placeholder at index 0, so position 0 in the listener means nothing is chosen.
            businessUnit.setName("Selectionnez un service");
            businessUnits.add(0, businessUnit);

            int businessUnitId = -1;
            int defaultItem = -1;

            if (contact != null) {
                if (contact.getType().equalsIgnoreCase("businessunit")) {
                    businessUnitId = contact.getId();
                } else if (contact.getType().equalsIgnoreCase("receiver")) {
                    Receiver receiver = db.getReceiverById(contact.getId());
                    // This local variable shadows the field mBu, so resolving a receiver contact
                    // does not change the selected unit.
                    BusinessUnit mBu = db.getBusinessUnitById(receiver.getBusinessunit_id());
                    businessUnitId = mBu.getId();
                }

                for (int i = 0; i < businessUnits.size(); i++) {
                    if (businessUnits.get(i).getId() == businessUnitId) {
                        defaultItem = i;
                    }

                }

            }

            adapterBusinessUnits = new ArrayAdapter<>(getActivity(), R.layout.simple_item, R.id.simple_item_text, businessUnits);

            mSpinBusinessUnit.setAdapter(adapterBusinessUnits);
            mViewBusinessUnit.setVisibility(View.VISIBLE);

            mSpinBusinessUnit.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A new unit clears the receiver, the slot grid and the purpose level, which
                    // depend on it.
                    mListDate.setAdapter(null);
                    mReceiver = null;
                    mViewReceiver.setVisibility(View.GONE);
                    mViewPurpose.setVisibility(View.GONE);

                    mTxtNoAvail0.setVisibility(View.INVISIBLE);
                    mTxtNoAvail1.setVisibility(View.INVISIBLE);
                    mTxtNoAvail2.setVisibility(View.INVISIBLE);

                    mTxtDayClosed0.setVisibility(View.INVISIBLE);
                    mTxtDayClosed1.setVisibility(View.INVISIBLE);
                    mTxtDayClosed2.setVisibility(View.INVISIBLE);

                    if (position > 0) {
                        mSpinBusinessUnit.setBackground(null);

                        BusinessUnit selectedUnit = adapterBusinessUnits.getItem(position);
                        mBu = selectedUnit;
                        setPhone();
                        loadReceivers(selectedUnit.getId(), contact);

                    } else {
                        mSpinBusinessUnit.setBackgroundResource(R.drawable.border_red);

                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mSpinBusinessUnit.setBackgroundResource(R.drawable.border_red);
                }
            });

            mSpinBusinessUnit.setBackgroundResource(R.drawable.border_red);

            // As for master groups, the contact is passed on directly and by the listener.
            if (defaultItem >= 0) {
                mSpinBusinessUnit.setSelection(defaultItem);
                BusinessUnit selectedUnit = adapterBusinessUnits.getItem(defaultItem);
                mBu = selectedUnit;
                mSpinBusinessUnit.setBackground(null);
                setPhone();
                loadReceivers(businessUnitId, contact);
            }

        } else {

            // With one unit its spinner stays hidden and its receivers load directly; mBu is not
            // assigned on this path.
            mViewBusinessUnit.setVisibility(View.GONE);

            BusinessUnit selectedUnit = businessUnits.get(0);
            loadReceivers(selectedUnit.getId(), contact);

        }
    }

    /**
     * Asks the server whether this patient may book in the unit before showing its receivers. The
     * progress dialog opened here is dismissed in both callbacks.
     */
    private void loadReceivers(final int buId, final Contact ct) {

        viewMessage.setVisibility(View.GONE);

        DialogHelper.displayProgressDialog(getActivity(), getString(R.string.loading));

        new Request().checkPatient(prefs.getUsername(), prefs.getPassword(), buId).execute(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {

                DialogHelper.dismissProgressDialog();

                boolean redirectToSec = false;

                // A missing or malformed redirectToSec field leaves the flag false, so the
                // receivers still load; when true, the server's message is shown and the cascade
                // stops here.
                try {
                    redirectToSec = json.getBoolean("redirectToSec");
                    if (redirectToSec) {
                        DialogHelper.displayAlertMessage(getActivity(), json.getString("message"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (!redirectToSec) {
                    fetchReceivers(buId, ct);
                }

            }

            // On a failed request the alert is shown and SHOW_INDEX is posted with
            // the index screen's class name.
            @Override
            public void onFailure(JSONObject error) {

                DialogHelper.dismissProgressDialog();
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_INDEX, IndexActionFragment.class.getName(), null));
            }
        });

    }

    /**
     * Fills the receiver level from the local database. A receiver contact preselects its entry,
     * and with one receiver it is chosen at once.
     */
    private void fetchReceivers(int businessUnitId, Contact contact) {
        viewMessage.setVisibility(View.GONE);
        List<Receiver> receivers = db.getReceiverByBusinessUnitId(businessUnitId);

        if (receivers.size() > 1) {

            // Placeholder at index 0, labelled with the select-receiver text and an empty last
            // name.
            Receiver receiver = new Receiver();
            receiver.setFirst_name(getString(R.string.select_medic));
            receiver.setLast_name("");

            receivers.add(0, receiver);

            int defaultItem = -1;
            int receiverId = -1;

            if (contact != null) {
                if (contact.getType().equalsIgnoreCase("receiver")) {
                    receiverId = contact.getId();
                }

                for (int i = 0; i < receivers.size(); i++) {
                    if (receivers.get(i).getId() == receiverId) {
                        defaultItem = i;
                    }
                }

            }

            adapterReceivers = new ArrayAdapter<>(getActivity(), R.layout.simple_item, R.id.simple_item_text, receivers);

            mSpinReceiver.setAdapter(adapterReceivers);
            mViewReceiver.setVisibility(View.VISIBLE);

            mSpinReceiver.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // The count check covers the single-item adapter that the else branch below
                    // installs on the same spinner without replacing this listener: there,
                    // position 0 is a real receiver, not the placeholder.
                    if (position > 0 || adapterReceivers.getCount() == 1) {
                        Receiver selectedReceiver = adapterReceivers.getItem(position);
                        mSpinReceiver.setBackground(null);
                        mReceiver = selectedReceiver;
                        // setPhone, called next, rewrites this text when a phone number is found.
                        mTxtReceiver.setText(getActivity().getString(R.string.call_receiver) + " " + selectedReceiver.getTitre() + " " + selectedReceiver.getLast_name());
                        setPhone();
                        loadPurposes(selectedReceiver.getId());
                        updateTxtSummary();
                    } else {
                        mSpinReceiver.setBackgroundResource(R.drawable.border_red);
                        mReceiver = null;
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                    mSpinReceiver.setBackgroundResource(R.drawable.border_red);
                }
            });

            mSpinReceiver.setBackgroundResource(R.drawable.border_red);

            if (defaultItem >= 0) {
                mSpinReceiver.setSelection(defaultItem);
                // The preselected receiver is read from the database by id, not taken from the
                // adapter.
                Receiver selectedReceiver = db.getReceiverById(receiverId);
                mReceiver = selectedReceiver;
                mSpinReceiver.setBackground(null);
                setPhone();
                updateTxtSummary();
                loadPurposes(receiverId);
            }

        } else {
            // With exactly one receiver no placeholder is added: it is shown, stored and its
            // purposes are loaded without waiting for a selection event.
            Receiver receiver = receivers.get(0);

            adapterReceivers = new ArrayAdapter<>(getActivity(), R.layout.simple_item, R.id.simple_item_text, receivers);

            mSpinReceiver.setAdapter(adapterReceivers);
            mViewReceiver.setVisibility(View.VISIBLE);
            mReceiver = receiver;
            setPhone();
            updateTxtSummary();
            loadPurposes(receiver.getId());
        }
    }

    /**
     * Chooses the number to call, in this order: receiver phone, business unit phone, master group
     * patient line, master group phone. A value stored as the text "null" counts as missing, just
     * like null. If neither the receiver nor the unit supplies one, mMg must already be set.
     */
    private void setPhone() {
        if(mReceiver != null && mReceiver.getPhone() != null && !mReceiver.getPhone().equalsIgnoreCase("null")){
            telReceiver = mReceiver.getPhone();
            mTxtReceiver.setText(getActivity().getString(R.string.call_receiver) + " " + mReceiver.getTitre() + " " + mReceiver.getLast_name()+"\n"+ telReceiver);
        }else{
            if(mBu != null && mBu.getPhone() != null && !mBu.getPhone().equalsIgnoreCase("null")){
                telReceiver = mBu.getPhone();

                mTxtReceiver.setText(mBu.getName()+" " + telReceiver);
            }else{
                if(mMg.getLignePatient()!= null && !mMg.getLignePatient().equalsIgnoreCase("null")){
                    telReceiver = mMg.getLignePatient();
                    mTxtReceiver.setText(mMg.getName()+" " + telReceiver);
                }else {
                    telReceiver = mMg.getPhone();
                    mTxtReceiver.setText(mMg.getName()+" " + telReceiver);
                }
            }
        }
    }

    /**
     * Loads the receiver's purposes from the server, shows an optional HTML notice for the
     * receiver, selects the first purpose and starts loading availabilities.
     */
    private void loadPurposes(int receiverId) {

        mViewPurpose.setVisibility(View.VISIBLE);

        DialogHelper.displayProgressDialog(getActivity(), getActivity().getString(R.string.loading));

        new Request().getPurposes(prefs.getUsername(), prefs.getPassword(), receiverId).execute(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                DialogHelper.dismissProgressDialog();

                List<Purpose> purposes = new ArrayList<>();

                try {
                    String message_html = json.getString("message_html");

                    // An empty message_html hides the notice; a missing field throws and also
                    // hides it.
                    if(message_html.equals("")){
                        viewMessage.setVisibility(View.GONE);
                    }else {
                        viewMessage.setVisibility(View.VISIBLE);

                        // From API 24 the flagged fromHtml overload is used; the one-argument form
                        // is the older API.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            mTxtMessage.setText(Html.fromHtml(message_html, Html.FROM_HTML_MODE_LEGACY));
                        } else {
                            mTxtMessage.setText(Html.fromHtml(message_html));
                        }
                    }

                } catch (JSONException e1) {
                    viewMessage.setVisibility(View.GONE);
                }

                try {
                    JSONArray jsonArray = json.getJSONArray("purposes");
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            purposes.add(new Purpose(jsonArray.getJSONObject(i)));
                        }

                        // Skips all view work if the fragment was detached while the request ran.
                        if (getActivity() != null) {
                            adapterPurposes = new ArrayAdapter<>(getActivity(), R.layout.simple_item, R.id.simple_item_text, purposes);
                            // The first purpose is set before the listener is attached, so
                            // availabilities load at once for it.
                            mPurpose = adapterPurposes.getItem(0);
                            mSpinPurpose.setAdapter(adapterPurposes);
                            loadAvailabilities(false, "forward");

                            mSpinPurpose.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                                @Override
                                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                                    Purpose purpose = adapterPurposes.getItem(position);
                                    mPurpose = purpose;

                                    // A purpose that must be handled by phone clears the grid
                                    // instead of loading slots, and onClickBtnSave refuses it as
                                    // well.
                                    if (purpose.mustCall()) {
                                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_call));

                                        mListDate.setAdapter(null);
                                        mTxtNoAvail0.setVisibility(View.INVISIBLE);
                                        mTxtNoAvail1.setVisibility(View.INVISIBLE);
                                        mTxtNoAvail2.setVisibility(View.INVISIBLE);

                                        mTxtDayClosed0.setVisibility(View.INVISIBLE);
                                        mTxtDayClosed1.setVisibility(View.INVISIBLE);
                                        mTxtDayClosed2.setVisibility(View.INVISIBLE);
                                        updateTxtSummary();
                                    } else {
                                        loadAvailabilities(false, "forward");
                                        updateTxtSummary();
                                    }
                                }

                                @Override
                                public void onNothingSelected(AdapterView<?> parent) {

                                }
                            });
                        }
                    } else {
                        // An empty purposes array leaves the spinner as it was and only alerts the
                        // user.
                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.no_purpose_error));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(JSONObject error) {
                DialogHelper.dismissProgressDialog();
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
            }
        });

    }

    /**
     * Fetches three days of slots starting at mDate and rebuilds the grid. alertNoAvail asks to
     * warn when a backward request finds nothing before mDate; direction is passed to the server
     * as "forward" or "backward".
     */
    private void loadAvailabilities(final boolean alertNoAvail, final String direction) {
        sAvailability = null;
        mTxtDate.setText("");
        // A must-call purpose never reaches the server; the grid is cleared and the alert
        // repeated.
        if (mPurpose != null && mPurpose.mustCall()) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_call));

            mListDate.setAdapter(null);
            mTxtNoAvail0.setVisibility(View.INVISIBLE);
            mTxtNoAvail1.setVisibility(View.INVISIBLE);
            mTxtNoAvail2.setVisibility(View.INVISIBLE);

            mTxtDayClosed0.setVisibility(View.INVISIBLE);
            mTxtDayClosed1.setVisibility(View.INVISIBLE);
            mTxtDayClosed2.setVisibility(View.INVISIBLE);
            updateTxtSummary();
        } else {
            // Needs a receiver and at least one patient; otherwise the grid is emptied without a
            // request.
            if (mReceiver != null && mPatientSelected.size() > 0) {

                DialogHelper.displayProgressDialog(getActivity(), getString(R.string.loading_availabilities));
                // Requests 3 days for the receiver, purpose and number of selected patients.
                new Request().getAvailability(prefs.getUsername(), prefs.getPassword(), 3, mReceiver.getId(), mDate, mPurpose.getId(), mPatientSelected.size(), direction).execute(new Request.ApiCallback() {
                    @Override
                    public void onSuccess(JSONObject json) {
                        DialogHelper.dismissProgressDialog();
                        try {
                            // The date of day "0" is the first day the server returned.
                            String d = json.getJSONObject("0").getString("date");
                            Date date = mDate;
                            // Both dates are truncated to 00:00:00 so the after() test compares
                            // days; if parsing fails, date is mDate itself.
                            mDate.setHours(0);
                            mDate.setMinutes(0);
                            mDate.setSeconds(0);
                            try {
                                date = JSONHelper.eventDateFormat.parse(d);
                                date.setHours(0);
                                date.setMinutes(0);
                                date.setSeconds(0);
                            } catch (ParseException e) {
                            }
                            // Example: a backward request from the 10th that returns a window
                            // starting on the 12th means nothing was found before, and the alert
                            // names the first available date.
                            if (alertNoAvail && date.after(mDate) && direction.equalsIgnoreCase("backward")) {
                                try {
                                    DialogHelper.displayAlertMessage(getActivity(), getActivity().getString(R.string.no_availability_before) + " " + JSONHelper.longDateFormat.format(JSONHelper.eventDateFormat.parse(d)));
                                } catch (ParseException e) {
                                    DialogHelper.displayAlertMessage(getActivity(), getActivity().getString(R.string.no_availability_before) + " " + d);
                                }
                            }
                            // When the server's first day differs from mDate, mDate moves to it so
                            // later arrow clicks step from the shown window.
                            if (!d.equalsIgnoreCase(JSONHelper.eventDateFormat.format(mDate))) {
                                mDate = date;
                            }

                            fetchAvailabilityOnDay(json);
                            updateTxtSummary();
                            // The grid was rebuilt, so any earlier slot choice is dropped.
                            sAvailability = null;
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(JSONObject error) {
                        DialogHelper.dismissProgressDialog();
                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                    }
                });
            } else {
                mListDate.setAdapter(null);
                mTxtNoAvail0.setVisibility(View.INVISIBLE);
                mTxtNoAvail1.setVisibility(View.INVISIBLE);
                mTxtNoAvail2.setVisibility(View.INVISIBLE);

                mTxtDayClosed0.setVisibility(View.INVISIBLE);
                mTxtDayClosed1.setVisibility(View.INVISIBLE);
                mTxtDayClosed2.setVisibility(View.INVISIBLE);
                updateTxtSummary();
            }
        }
        updateTxtSummary();
    }

    /**
     * Converts minutes since midnight to HH:MM. Example: 545 gives remainder 5 and (545 - 5) / 60
     * = 9, so "09:05"; values of 1440 or more yield hours of 24 and above.
     */
    public String int2hour(int avail) {

        int i = avail % 60;

        return String.format("%02d:%02d", (avail - i) / 60, i);
    }

    /**
     * Parses one slot string of the form "HH:MM - type" into ints[i] (minutes since midnight) and
     * strings[i] (type). Example: "09:30 - interne" gives 570 and "interne". Tokens split on every
     * dash, so only the text between the first and second dash becomes the type.
     */
    private void parseAvail(String s, String[] strings, int[] ints, int i, int remplacant_id, JSONObject remplacants) {
        StringTokenizer tokenizer = new StringTokenizer(s, "-");

        String hour = tokenizer.nextToken().trim();
        if (tokenizer.hasMoreTokens()) {
            strings[i] = tokenizer.nextToken().trim();
        } else {
            strings[i] = "";
        }

        // For a replacement day the type gets " remplacant|id|ref|name" appended; the slot click
        // handler later splits this on "|" and reads the id from the second token and the name
        // from the fourth.
        if (remplacant_id > 0) {
            try {
                strings[i] = strings[i] + " remplacant|" + remplacant_id + "|" + remplacants.getJSONObject(Integer.toString(remplacant_id)).getString("ref") + "|" + remplacants.getJSONObject(Integer.toString(remplacant_id)).getString("name");
            } catch (JSONException e) {
                // If the id is not among the remplacants entries, fixed fallback values are
                // appended in the same four-part shape so the click handler can still split it.
                strings[i] = strings[i] + " remplacant|" + "1001|" + "1|" + "remplacant";
            }
        }


        tokenizer = new StringTokenizer(hour, ":");
        try {
            // Example: "14:05" gives 14 * 60 + 5 = 845. A non-numeric part sets 0 and marks the
            // type "error".
            ints[i] = Integer.parseInt(tokenizer.nextToken()) * 60 + Integer.parseInt(tokenizer.nextToken());
        } catch (NumberFormatException e) {
            ints[i] = 0;
            strings[i] = "error";
        }

    }

    /**
     * Upper-cases the first character. Strings of length 0 and null both return null.
     */
    public String capitalize(String str) {
        if (str != null && str.length() > 1)
            return str.substring(0, 1).toUpperCase()
                    + str.substring(1);

        if (str != null && str.length() == 1)
            return str.toUpperCase();

        return null;
    }

    /**
     * Builds the three-column slot grid and the day headers from a response whose keys "0", "1"
     * and "2" each describe one day, plus the optional remplacants and showsansrdvlegend entries.
     * A day object without its date, is_remplacant or is_opened fields throws JSONException to the
     * caller.
     */
    public void fetchAvailabilityOnDay(JSONObject json) throws JSONException {

        ArrayList<Availability> availabilities = new ArrayList<>();

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);

        JSONObject remplacants = json.has("remplacants") ? json.getJSONObject("remplacants") : new JSONObject();

        // The legend for slots without appointment shows only when showsansrdvlegend is a number
        // above 0.
        boolean showsansrdvlegend = json.has("showsansrdvlegend") ? json.getInt("showsansrdvlegend") > 0 : false;

        if (showsansrdvlegend) {
            mTxtSansRDV.setVisibility(View.VISIBLE);
        } else {
            mTxtSansRDV.setVisibility(View.GONE);
        }

        // Up to three replacement legends are filled in the JSONObject's key order; entries beyond
        // the third are not shown, and unused legend views are hidden.
        Iterator<String> iterator = remplacants.keys();

        if (iterator.hasNext()) {
            String remplacant = iterator.next();
            String remplacant_text = "R" + remplacants.getJSONObject(remplacant).getString("ref") + " : RDV assuré par " + remplacants.getJSONObject(remplacant).getString("name") + ".";
            Spannable spi = new SpannableString(remplacant_text);

            // The spans cover the first two characters, e.g. "R1" for ref 1, matching the small
            // "R" mark added to day headers.
            spi.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bck_remplacant)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spi.setSpan(new SuperscriptSpan(), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spi.setSpan(new RelativeSizeSpan(0.75f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTxtRemplacant0.setText(spi, TextView.BufferType.SPANNABLE);
            mTxtRemplacant0.setVisibility(View.VISIBLE);
        } else {
            mTxtRemplacant0.setVisibility(View.GONE);
        }

        if (iterator.hasNext()) {
            String remplacant = iterator.next();
            String remplacant_text = "R" + remplacants.getJSONObject(remplacant).getString("ref") + " : RDV assuré par " + remplacants.getJSONObject(remplacant).getString("name") + ".";
            Spannable spi = new SpannableString(remplacant_text);

            spi.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bck_remplacant)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spi.setSpan(new SuperscriptSpan(), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spi.setSpan(new RelativeSizeSpan(0.75f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTxtRemplacant1.setText(spi, TextView.BufferType.SPANNABLE);
            mTxtRemplacant1.setVisibility(View.VISIBLE);
        } else {
            mTxtRemplacant1.setVisibility(View.GONE);
        }

        if (iterator.hasNext()) {
            String remplacant = iterator.next();
            String remplacant_text = "R" + remplacants.getJSONObject(remplacant).getString("ref") + " : RDV assuré par " + remplacants.getJSONObject(remplacant).getString("name") + ".";
            Spannable spi = new SpannableString(remplacant_text);

            spi.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bck_remplacant)), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spi.setSpan(new SuperscriptSpan(), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spi.setSpan(new RelativeSizeSpan(0.75f), 0, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            mTxtRemplacant2.setText(spi, TextView.BufferType.SPANNABLE);
            mTxtRemplacant2.setVisibility(View.VISIBLE);
        } else {
            mTxtRemplacant2.setVisibility(View.GONE);
        }


        JSONObject object0 = json.getJSONObject("0");
        final String date1 = object0.getString("date");
        final boolean remplacant1 = object0.getInt("is_remplacant") > 0;
        final int remplacant_id1 = object0.has("remplacant_id") ? object0.getInt("remplacant_id") : 0;

        int length1 = 0;
        int[] hours1 = null;
        String[] types1 = null;

        // A closed day shows the closed label and keeps length 0, so its grid column is padded
        // with empty cells.
        if (object0.getBoolean("is_opened")) {
            mTxtDayClosed0.setVisibility(View.INVISIBLE);

            JSONArray array1 = object0.getJSONArray("list_avail");

            length1 = array1.length();
            hours1 = new int[array1.length()];
            types1 = new String[array1.length()];

            // An open day with an empty list shows the no-availability label instead.
            if (length1 == 0) {
                mTxtNoAvail0.setVisibility(View.VISIBLE);
            } else {
                mTxtNoAvail0.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < array1.length(); i++) {
                parseAvail(array1.getString(i), types1, hours1, i, remplacant_id1, remplacants);
            }

        } else {
            mTxtNoAvail0.setVisibility(View.INVISIBLE);
            mTxtDayClosed0.setVisibility(View.VISIBLE);
        }

        final JSONObject object1 = json.getJSONObject("1");
        final String date2 = object1.getString("date");
        final boolean remplacant2 = object1.getInt("is_remplacant") > 0;
        final int remplacant_id2 = object1.has("remplacant_id") ? object1.getInt("remplacant_id") : 0;

        int length2 = 0;
        int[] hours2 = null;
        String[] types2 = null;

        if (object1.getBoolean("is_opened")) {
            mTxtDayClosed1.setVisibility(View.INVISIBLE);
            JSONArray array2 = object1.getJSONArray("list_avail");

            length2 = array2.length();
            hours2 = new int[array2.length()];
            types2 = new String[array2.length()];

            if (length2 == 0) {
                mTxtNoAvail1.setVisibility(View.VISIBLE);
            } else {
                mTxtNoAvail1.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < array2.length(); i++) {
                parseAvail(array2.getString(i), types2, hours2, i, remplacant_id2, remplacants);
            }

        } else {
            mTxtNoAvail1.setVisibility(View.INVISIBLE);
            mTxtDayClosed1.setVisibility(View.VISIBLE);
        }

        final JSONObject object2 = json.getJSONObject("2");
        final String date3 = object2.getString("date");
        final boolean remplacant3 = object2.getInt("is_remplacant") > 0;
        final int remplacant_id3 = object2.has("remplacant_id") ? object2.getInt("remplacant_id") : 0;

        int length3 = 0;
        int[] hours3 = null;
        String[] types3 = null;

        if (object2.getBoolean("is_opened")) {
            mTxtDayClosed2.setVisibility(View.INVISIBLE);
            JSONArray array3 = object2.getJSONArray("list_avail");

            length3 = array3.length();
            hours3 = new int[array3.length()];
            types3 = new String[array3.length()];

            if (length3 == 0) {
                mTxtNoAvail2.setVisibility(View.VISIBLE);
            } else {
                mTxtNoAvail2.setVisibility(View.INVISIBLE);
            }

            for (int i = 0; i < array3.length(); i++) {
                parseAvail(array3.getString(i), types3, hours3, i, remplacant_id3, remplacants);
            }

        } else {
            mTxtNoAvail2.setVisibility(View.INVISIBLE);
            mTxtDayClosed2.setVisibility(View.VISIBLE);
        }

        // Interleaves the three days row by row so that the 3-column grid shows one day per
        // column. A day that has run out adds an empty cell to keep the columns aligned. Example:
        // lengths 2, 0 and 1 give rows [d1, empty, d3] and [d1, empty, empty], 6 items. The loop
        // ends when every day is exhausted.
        int t[] = {0, 0, 0};
        while (t[0] < length1 || t[1] < length2 || t[2] < length3) {
            if (t[0] < length1) {
                availabilities.add(new Availability(int2hour(hours1[t[0]]), date1, types1[t[0]]));
                t[0]++;
            } else {
                availabilities.add(new Availability("", date1, ""));
            }
            if (t[1] < length2) {
                availabilities.add(new Availability(int2hour(hours2[t[1]]), date2, types2[t[1]]));
                t[1]++;
            } else {
                availabilities.add(new Availability("", date2, ""));
            }
            if (t[2] < length3) {
                availabilities.add(new Availability(int2hour(hours3[t[2]]), date3, types3[t[2]]));
                t[2]++;
            } else {
                availabilities.add(new Availability("", date3, ""));
            }
        }

        mListDate.setLayoutManager(layoutManager);

        adapterDate = new AvailabilityAdapter(getActivity(), mListDate);
        adapterDate.setItems(availabilities);
        mListDate.setAdapter(adapterDate);

        try {
            // Headers use the smart date format, capitalized; if parsing fails the raw date string
            // is shown without the replacement mark.
            Date d1 = JSONHelper.eventDateFormat.parse(date1);
            String s = JSONHelper.smartDateFormat.format(d1);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(capitalize(s));

            // A replacement day gets a small superscript "R" appended; both branches set the same
            // background.
            if (remplacant1) {
                spannableString.append("R");
                spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bck_remplacant)), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new SuperscriptSpan(), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.75f), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                backgroundDay1.setBackground(getResources().getDrawable(R.drawable.bg_day));
            } else {
                backgroundDay1.setBackground(getResources().getDrawable(R.drawable.bg_day));
            }

            mTxtDate1.setText(spannableString, TextView.BufferType.SPANNABLE);
        } catch (ParseException e) {
            mTxtDate1.setText(date1);
        }

        try {
            Date d2 = JSONHelper.eventDateFormat.parse(date2);
            String s = JSONHelper.smartDateFormat.format(d2);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(capitalize(s));

            if (remplacant2) {
                spannableString.append("R");
                spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bck_remplacant)), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new SuperscriptSpan(), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.75f), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                backgroundDay2.setBackground(getResources().getDrawable(R.drawable.bg_day));
            } else {
                backgroundDay2.setBackground(getResources().getDrawable(R.drawable.bg_day));
            }

            mTxtDate2.setText(spannableString, TextView.BufferType.SPANNABLE);

        } catch (ParseException e) {
            mTxtDate2.setText(date2);
        }

        try {
            Date d3 = JSONHelper.eventDateFormat.parse(date3);
            String s = JSONHelper.smartDateFormat.format(d3);
            SpannableStringBuilder spannableString = new SpannableStringBuilder(capitalize(s));

            if (remplacant3) {
                spannableString.append("R");
                spannableString.setSpan(new BackgroundColorSpan(getResources().getColor(R.color.bck_remplacant)), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new SuperscriptSpan(), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spannableString.setSpan(new RelativeSizeSpan(0.75f), spannableString.length() - 1, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                backgroundDay3.setBackground(getResources().getDrawable(R.drawable.bg_day));
            } else {
                backgroundDay3.setBackground(getResources().getDrawable(R.drawable.bg_day));
            }

            mTxtDate3.setText(spannableString, TextView.BufferType.SPANNABLE);

        } catch (ParseException e) {
            mTxtDate3.setText(date3);
        }

        adapterDate.setItemClickListener(new AvailabilityAdapter.ItemClickListener() {
            @Override
            public void onItemClick(Availability availability, int viewId) {
                // Slots whose type contains "sans rdv" cannot be booked and only show an
                // explanation. Empty padding cells have time "" and are ignored.
                if (availability.getType().toLowerCase().contains("sans rdv")) {
                    DialogHelper.displayMessage(getActivity(), getString(R.string.message_sans_rdv));
                } else {
                    if (!availability.getTime().equalsIgnoreCase("")) {
                        mTxtDate.setText(availability.toString());
                        sAvailability = availability;

                        // The replacement id and name come from the type that parseAvail built;
                        // other types reset the replacement state so a previous slot's replacement
                        // is not sent.
                        if (availability.getType().toLowerCase().contains("remplacant")) {
                            StringTokenizer tokenizer = new StringTokenizer(availability.getType(), "|");

                            tokenizer.nextToken();
                            remplacant_id = tokenizer.nextToken();
                            tokenizer.nextToken();
                            remplacant_name = tokenizer.nextToken();
                            remplacant = true;
                            interne = false;
                        } else if (availability.getType().toLowerCase().contains("interne")) {
                            remplacant = false;
                            interne = true;
                        } else {
                            remplacant = false;
                            interne = false;
                            remplacant_id = "";
                            remplacant_name = "";
                        }
                        updateTxtSummary();
                        // Scrolls down to the save button once a slot is chosen.
                        mScrollView.smoothScrollTo(0, mBtnSave.getBottom());
                    }
                }

            }
        });

    }

    /**
     * Loads the user's relatives and fills the patient spinner. On failure, and only while the
     * fragment is still attached, it alerts and returns to the index screen.
     */
    public void loadPatient() {
        new Request()
                .getRelatives(prefs.getUsername(), prefs.getPassword()).execute(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject json) {

                try {


                    JSONArray jsonArray = json.getJSONArray("relatives");


                    fetchPatientsToSpinner(jsonArray, 0);


                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

            @Override
            public void onFailure(JSONObject error) {

                FragmentActivity activity = getActivity();

                if (activity != null && isAdded()) {
                    DialogHelper.displayAlertMessage(activity, getString(R.string.serveur_error));
                    EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_INDEX, IndexActionFragment.class.getName(), null));
                }
            }
        });
    }

    /**
     * Asks the server for the window before mDate; the server decides which days are returned, and
     * mDate follows its answer.
     */
    public void onClickBtnLeft() {
        if (mReceiver != null) {
            loadAvailabilities(false, "backward");
        }
    }

    public void onClickBtnRight() {
        if (mReceiver != null) {
            // 86,400,000 ms per day times 3 is 259,200,000, which fits in an int. Example: with a
            // maximum of 2 days and mDate today, the jump is 3 days away, 3 > 2, so the user is
            // told the last bookable date instead.
            long time = mDate.getTime() + ((1000 * 60 * 60 * 24) * 3);
            if ((time - System.currentTimeMillis()) / 1000 / 60 / 60 / 24 > mPurpose.getMaxDaysToAppt()) {
                Date date = new Date();
                date.setTime(System.currentTimeMillis() + (mPurpose.getMaxDaysToAppt() * 1000L * 60L * 60L * 24L));
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.call_receiver_to_max_days_appt) + " " + JSONHelper.shortDateFormat.format(date));
            } else {
                // The new window start is truncated to 00:00:00 before the request.
                mDate.setTime(time);
                mDate.setHours(0);
                mDate.setMinutes(0);
                mDate.setSeconds(0);
                loadAvailabilities(false, "forward");
            }
        }
    }

    /**
     * Only received between onStart and onStop. EDIT_RELATIVES opens the relative editor. After a
     * successful edit the relatives are fetched again and the new relative's id is passed along.
     */
    @Subscribe
    public void onMessageEvent(NewEventMessageEvent event) {
        if (event.type == NewEventMessageEvent.EDIT_RELATIVES)
            Relative.editRelative(getActivity(), new Relative(), new Relative.EditRelativeListener() {
                @Override
                public void onEditSuccess(JSONObject json) {
                    // The relative is built from the edit response so its id can be handed on once
                    // the list is reloaded.
                    final Relative relative = new Relative(json);
                    new Request()
                            .getRelatives(prefs.getUsername(), prefs.getPassword()).execute(new Request.ApiCallback() {
                        @Override
                        public void onSuccess(JSONObject json) {

                            try {


                                JSONArray jsonArray = json.getJSONArray("relatives");


                                fetchPatientsToSpinner(jsonArray, relative.getId());


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                        }

                        @Override
                        public void onFailure(JSONObject error) {
                            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
                        }
                    });

                }
            });
    }

    /**
     * Builds the patient list as the user first, then each relative, then an entry for adding a
     * relative. The spinner receives mPatientSelected as the current selection, and its listener
     * reloads availabilities because the server is given the patient count.
     */
    private void fetchPatientsToSpinner(JSONArray jsonArray, int relative_id) {

        ArrayList<Patient> patients = new ArrayList<>();

        Patient patient = new Patient(Patient.PatientType.USER);
        patient.setName(prefs.getFirstname() + " " + prefs.getLastname());
        patients.add(patient);

        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject jsonObject = JSONHelper.getObj(jsonArray, i);

            Patient p = new Patient(Patient.PatientType.RELATIVE);
            p.setRelative(new Relative(jsonObject));
            patients.add(p);
        }

        Relative add_relative = new Relative();
        add_relative.setFirstname(getString(R.string.add_relative));

        Patient p_add_relative = new Patient(Patient.PatientType.ADD_RELATIVE);
        p_add_relative.setRelative(add_relative);
        patients.add(p_add_relative);

        if (getActivity() != null) {
            mSpinPatient.setItems(patients, mPatientSelected, new MultiSpinner.MultiSpinnerListener() {
                @Override
                public void onItemsSelected(ArrayList<Patient> patients) {

                    mPatientSelected = patients;


                    // An empty selection restores the red border, and loadAvailabilities then
                    // clears the grid because no patient is chosen.
                    if (patients.size() == 0) {
                        mSpinPatient.setBackgroundResource(R.drawable.border_red);
                    } else {
                        mSpinPatient.setBackground(null);
                    }
                    updateTxtSummary();
                    loadAvailabilities(false, "forward");

                }
            });
        }

    }


    /**
     * Rebuilds the four-line summary for receiver, purpose, date and patients from the shared
     * fields. Example: "Medecin : <name>\nMotif : <purpose>\nDate : \nPatient : <a> <b>\n" before
     * a slot is picked. It also resets mTxtDate to mDate's date, replacing any text set on it just
     * before.
     */
    void updateTxtSummary() {
        String txtSummarize = "";

        //Receiver
        txtSummarize = txtSummarize + "Medecin : ";
        if (mReceiver != null) {
            // When the chosen slot is a replacement slot, the replacement's name replaces the
            // receiver's.
            if (remplacant) {
                txtSummarize = txtSummarize + remplacant_name + " (remplacant)";
            } else {
                txtSummarize = txtSummarize + mReceiver.getName();
            }
            txtSummarize = txtSummarize + "\n";
        } else {
            txtSummarize = txtSummarize  + "\n";
        }
        //Purpose
        txtSummarize = txtSummarize + "Motif : ";
        if (mPurpose != null) {
            txtSummarize = txtSummarize + mPurpose.getName() + "\n";
        } else {
            txtSummarize = txtSummarize + "\n";
        }

        txtSummarize = txtSummarize + "Date : ";
        if (sAvailability != null) {
            try {
                // The slot's text is reformatted into a readable date; if it does not match
                // dateTimeFormat the raw text is used.
                txtSummarize = txtSummarize + capitalize(JSONHelper.readableDateFormat.format(JSONHelper.dateTimeFormat.parse(sAvailability.toString()))) + "\n";
            } catch (ParseException e) {
                txtSummarize = txtSummarize + sAvailability.toString() + "\n";
            }
        } else {
            txtSummarize = txtSummarize + "\n";
        }

        txtSummarize = txtSummarize + "Patient :";
        if (mPatientSelected.size() > 0) {

            for (Patient p : mPatientSelected) {
                txtSummarize = txtSummarize + " " + p.getName();
            }
        }
        txtSummarize = txtSummarize + "\n";
        mTxtSummarize.setText(txtSummarize);
        mTxtDate.setText(JSONHelper.frenchDateFormat.format(mDate));
    }

    /**
     * ACTION_CALL dials at once instead of opening the dialer, which Android allows only with the
     * CALL_PHONE permission. The number is prefixed with MainActivity.APPROVAL, and nothing
     * happens before setPhone has chosen a number.
     */
    public void onClickFootertxt() {
        if(telReceiver != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);

            intent.setData(Uri.parse("tel:" + MainActivity.APPROVAL + telReceiver));
            startActivity(intent);
        }
    }

    /**
     * Same call as onClickFootertxt, for the footer phone icon.
     */
    public void onClickFooter() {
        if(telReceiver != null) {
            Intent intent = new Intent(Intent.ACTION_CALL);

            intent.setData(Uri.parse("tel:" + MainActivity.APPROVAL + telReceiver));
            startActivity(intent);
        }
    }


    /**
     * Checks the choices in order (master group, receiver, patient, must-call purpose, slot) and
     * reports the first missing one; only then is the appointment sent.
     */
    public void onClickBtnSave() {

        if (mMg == null) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.please_select_mastergroup));
        } else if (mReceiver == null) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.please_select_receiver));
        } else if (mPatientSelected.size() == 0) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.please_select_patient));
        } else if (mPurpose.mustCall()) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.must_call));
        } else if (sAvailability == null) {
            DialogHelper.displayAlertMessage(getActivity(), getString(R.string.you_must_select_date));
        } else {

            try {
                DialogHelper.displayProgressDialog(getActivity(), getString(R.string.loading));
                // The slot's date and time are joined with a space and parsed as one timestamp.
                // The progress dialog is already open, which is why the parse-failure branch
                // dismisses it.
                final Date date = JSONHelper.dateTimeEventFormat.parse(sAvailability.getDate() + " " + sAvailability.getTime());
                new Request()
                        .setAppointment(prefs.getUsername(), prefs.getPassword(), mReceiver.getId(), date, mPurpose.getId(), mPatientSelected, remplacant, remplacant_id)
                        .execute(new Request.ApiCallback() {
                            @Override
                            public void onSuccess(JSONObject json) {
                                DialogHelper.dismissProgressDialog();
                                try {
                                    // The final long factor keeps 30 days (2,592,000,000 ms) from
                                    // overflowing int. The rating dialog follows confirmation when
                                    // the server sends show_rate_app "true", when no rate date is
                                    // stored, or when the stored date is at least 30 days after
                                    // now.
                                    long thirtyDays = new Date().getTime() + (1000 * 60 * 60 * 24 * 30l);
                                    if (json.getString("show_rate_app").equalsIgnoreCase("true") || prefs.getAppRateDate() == null || thirtyDays <= prefs.getAppRateDate().getTime()) {
                                        final Context context = getActivity();
                                        DialogHelper.displayAlertMessage(context, getString(R.string.appointment_set), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int id) {
                                                showLikeIt(context);
                                            }
                                        });
                                        ((MainActivity) getActivity()).showEvents();
                                    }else {
                                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.appointment_set));
                                        ((MainActivity) getActivity()).showEvents();
                                    }

                                } catch (JSONException e) {
                                    DialogHelper.displayAlertMessage(getActivity(), getString(R.string.appointment_set));
                                    ((MainActivity) getActivity()).showEvents();

                                }


                            }

                            @Override
                            public void onFailure(JSONObject error) {
                                DialogHelper.dismissProgressDialog();

                                try {
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                        // The server message is HTML; it is flattened to plain
                                        // text for the alert. Fetching again from mDate also
                                        // clears the chosen slot.
                                        DialogHelper.displayAlertMessage(getActivity(), Html.fromHtml(error.getString("message"), Html.FROM_HTML_MODE_COMPACT).toString());
                                    } else {
                                        DialogHelper.displayAlertMessage(getActivity(), Html.fromHtml(error.getString("message")).toString());
                                    }
                                    loadAvailabilities(false, "forward");
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    DialogHelper.displayAlertMessage(getActivity(), getString(R.string.error_create_event));
                                }

                            }
                        });
            } catch (ParseException e) {
                DialogHelper.dismissProgressDialog();
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.bad_date_format));
            }
        }

    }

    /**
     * Opens a date picker limited to the range from now to the purpose's maximum horizon; before
     * that, it reports the first missing choice.
     */
    public void onClickTxtDate() {
        if (mPurpose == null || mPatientSelected.size() == 0 || mReceiver == null) {
            if (mMg == null) {
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.please_select_mastergroup));
            } else if (mReceiver == null) {
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.please_select_receiver));
            } else if (mPurpose == null) {
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.please_select_purpose));
            } else if (mPatientSelected.size() == 0) {
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.please_select_patient));
            }
        } else {
            Date date;
            if (mDate == null) {
                date = new Date();
            } else {
                date = mDate;
            }
            Calendar c = Calendar.getInstance();
            c.setTime(date);
            // Launch Date Picker Dialog
            DatePickerDialog dpd = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // The picked day at 00:00 local time. Example: picking today gives midnight,
                    // which is before now, so the window restarts at the current time with the
                    // no-availability alert enabled.
                    Date date = new GregorianCalendar(year, monthOfYear, dayOfMonth).getTime();
                    long time = date.getTime();
                    if ((time - System.currentTimeMillis()) / 1000 / 60 / 60 / 24 > mPurpose.getMaxDaysToAppt()) {
                        Date d = new Date();
                        d.setTime(System.currentTimeMillis() + (mPurpose.getMaxDaysToAppt() * 1000L * 60L * 60L * 24L));
                        DialogHelper.displayAlertMessage(getActivity(), getString(R.string.call_receiver_to_max_days_appt) + " " + JSONHelper.shortDateFormat.format(d));
                    } else {
                        if (time >= System.currentTimeMillis()) {
                            mDate.setTime(time);
                            loadAvailabilities(false, "forward");
                        } else {
                            mDate.setTime(System.currentTimeMillis());
                            loadAvailabilities(true, "forward");
                        }
                    }
                    loadAvailabilities(true, "forward");

                }
            }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

            // The picker's bounds use the same day limit as the onDateSet check and
            // onClickBtnRight.
            dpd.getDatePicker().setMaxDate(System.currentTimeMillis() + (mPurpose.getMaxDaysToAppt() * 1000L * 60L * 60L * 24L));
            dpd.getDatePicker().setMinDate(System.currentTimeMillis());
            dpd.show();
        }
    }

    @Override
    public void onStart() {
        // Register and unregister are paired in start and stop, so the fragment receives
        // NewEventMessageEvent only while started and is never registered twice.
        super.onStart();
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }


    /**
     * First rating dialog. "Dislike" records the setting and posts SHOW_ADVICE.
     * "Rate" records the setting and opens the second dialog.
     */
    public void showLikeIt(final Context context) {

        // Reads the credentials through the given context for the settings requests below.
        final PrefsHelper prefs = PrefsHelper.init(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.dialog_like_app, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);


        Button dislike = (Button) promptView.findViewById(R.id.dialog_like_btn_dislike);
        Button rate = (Button) promptView.findViewById(R.id.dialog_like_btn_rate);

        alertDialogBuilder.setView(promptView);

        // show() returns the dialog, which the buttons need in order to dismiss it.
        final AlertDialog ad = alertDialogBuilder.show();

        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();

                // The choice is sent to the server without a callback, so its result is not
                // checked.
                new Request().setUserSetting(prefs.getUsername(), prefs.getPassword(), "rate_app", "dislike").execute();

                EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_ADVICE, NewEventFragment.class.getName(), null));

            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();

                new Request().setUserSetting(prefs.getUsername(), prefs.getPassword(), "rate_app", "like").execute();


                showRateIt(context);

            }
        });

    }

    /**
     * Second rating dialog. "No thanks" only closes it; "Later" stores today as the rate date;
     * "Rate" opens this app's store page through a market URI.
     */
    public void showRateIt(final Context context) {

        final PrefsHelper prefs = PrefsHelper.init(context);

        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View promptView = layoutInflater.inflate(R.layout.dialog_rate_app, null);
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);


        Button later = (Button) promptView.findViewById(R.id.dialog_rate_btn_later);
        Button rate = (Button) promptView.findViewById(R.id.dialog_rate_btn_rate);
        Button no_thanks = (Button) promptView.findViewById(R.id.dialog_rate_btn_nothanks);

        alertDialogBuilder.setView(promptView);

        final AlertDialog ad = alertDialogBuilder.show();

        no_thanks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A rate date of today is never 30 days ahead, so after "Later" onClickBtnSave
                // offers rating again only when the server sends show_rate_app "true".
                prefs.setAppRateDate(new Date());
                ad.dismiss();
            }
        });

        rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ad.dismiss();

                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.ixtatia.dialcoapp")));

            }
        });

    }

}
