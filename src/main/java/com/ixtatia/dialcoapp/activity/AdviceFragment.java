/*
 * Lets a registered user type a free-text advice message and send it to the server. onCreateView
 * redirects unregistered users through a MainActivityEvent and otherwise empties the input.
 * onSendClick posts the text with the stored username and password, and clears the input only
 * after the server accepts it.
 */
package com.ixtatia.dialcoapp.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixtatia.dialcoapp.R;
import com.ixtatia.dialcoapp.activity.base.ConnectedFragment;
import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.core.Request;
import com.ixtatia.dialcoapp.helper.DialogHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class AdviceFragment extends ConnectedFragment {

    EditText txtMessage;

    PrefsHelper prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        prefs = PrefsHelper.init(getActivity());

        if(!prefs.isRegistered()) {
            // The SHOW_LOGIN event carries NewEventFragment's class name as its payload, not this
            // fragment's.
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, NewEventFragment.class.getName(), null));
        } else {

            init();
        }

        return view;
    }

    public void init() {
        txtMessage.setText("");
    }

    @Override
    protected int getLayout() {
        return R.layout.fragment_advice;
    }

    public void onSendClick(View view) {
        Request request = new Request();
        DialogHelper.displayProgressDialog(getActivity(), getString(R.string.sending_message));
        // The text is sent as typed, including an empty string, since no local check stops an
        // empty message.
        request.newAdvice(prefs.getUsername(), prefs.getPassword(), txtMessage.getText().toString()).execute(new Request.ApiCallback() {
            @Override
            public void onSuccess(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                DialogHelper.displayMessage(getActivity(), getString(R.string.message_sent));

                // Clearing only on success keeps the typed text in place for another attempt after
                // a failure.
                txtMessage.setText("");
            }

            @Override
            public void onFailure(JSONObject response) {
                DialogHelper.dismissProgressDialog();
                // The failure body is not read, so every failure shows the same server-error
                // alert.
                DialogHelper.displayAlertMessage(getActivity(), getString(R.string.serveur_error));
            }
        });
    }
}
