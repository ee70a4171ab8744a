/*
 * Screen for sending a text message to one receiver, using credentials held in PrefsHelper.
 * onCreateView checks the registered flag. For an unregistered user it posts a SHOW_LOGIN event on
 * the default EventBus and skips init. Otherwise init reads the receiver id from the arguments and
 * empties the text box. onSendClick is called through MessagesFragment$$ViewBinder and sends the
 * typed text with the stored username and password. It reports the outcome in a dialog, but only
 * while the fragment is still added.
 */
package com.ixtatia.dialcoapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 *
 *
 * Fragment to send a message to another user
 */

// The receiver is given by the "receiver_id" argument

public class MessagesFragment extends ConnectedFragment {

    public MessagesFragment() {
        // Required empty public constructor
    }

    /**
     * Filled by MessagesFragment$$ViewBinder and set back to null by its unbind.
     */
    EditText txtMessage;
    Button btnSend;

    PrefsHelper prefs;
    /**
     * Stays 0 when init never runs. It becomes -1 when arguments exist but lack the receiver key,
     * and keeps its previous value when there are no arguments at all.
     */
    int receiverId;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // --- CHECK USER PREFS --- //
        prefs = PrefsHelper.init(getActivity());
        if (!prefs.isRegistered()) {
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, NewEventFragment.class.getName(), null));
        } else {
            // init writes to txtMessage, so the views must already be bound when
            // super.onCreateView returns.
            init();
        }
        return view;
    }

    public void init() {
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            receiverId = bundle.getInt(MainActivity.EXTRA_RECEIVER_ID, -1);
        }
        txtMessage.setText("");

    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_messages;
    }

    public void onSendClick(View view) {
        Request request = new Request();
        DialogHelper.displayProgressDialog(getActivity(), getString(R.string.sending_message));
        // The request takes username, password, message text and receiverId in that order, so an
        // unregistered user would send the values prefs holds at that moment.
        request.newMessage(prefs.getUsername(), prefs.getPassword(), txtMessage.getText().toString(), receiverId).execute(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                // A screen left meanwhile shows nothing
                if (!isAdded()) return;
                DialogHelper.displayMessage(getActivity(), getString(R.string.message_sent));
            }

            @Override
            public void onFailure(JSONObject response) {
                // Both callbacks dismiss the progress dialog before the isAdded check, so it
                // closes even when no result message can be shown.
                DialogHelper.dismissProgressDialog();
                if (!isAdded()) return;
                DialogHelper.displayMessage(getActivity(), getString(R.string.message_send_error));
            }
        });
    }
}
