/*
 * Fragment base for screens that need a registered account with an activated phone. On view
 * creation it reads the stored preferences and, if either flag is false, posts a SHOW_LOGIN
 * MainActivityEvent on the default EventBus. It still inflates and binds the layout as
 * BaseFragment does, so a view is returned even when login is requested.
 */
package com.ixtatia.dialcoapp.activity.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import com.ixtatia.dialcoapp.activity.events.MainActivityEvent;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

import org.greenrobot.eventbus.EventBus;

public abstract class ConnectedFragment extends BaseFragment {

    public ConnectedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PrefsHelper prefs = PrefsHelper.init(getActivity());
        if(!prefs.isRegistered() || !prefs.isPhoneActivated()){
            EventBus.getDefault().post(new MainActivityEvent(MainActivityEvent.SHOW_LOGIN, null, null));
        }
        View view = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }
}
