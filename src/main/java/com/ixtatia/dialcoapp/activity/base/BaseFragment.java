/*
 * Base fragment that inflates the subclass layout from getLayout without attaching it to the
 * container, binds ButterKnife fields against that inflated view and returns it as the fragment's
 * view.
 */
package com.ixtatia.dialcoapp.activity.base;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

public abstract class BaseFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(getLayout(), container, false);
        ButterKnife.bind(this, view);
        return view;
    }

    protected abstract int getLayout();
}
