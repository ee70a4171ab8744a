/*
 * Base for activities that locks the screen to portrait, inflates the layout id a subclass returns
 * from getLayout, and binds ButterKnife fields only after the content view exists, so the bound
 * views can be found.
 */
package com.ixtatia.dialcoapp.activity.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import butterknife.ButterKnife;

public abstract class BaseActivity extends AppCompatActivity {
    private static final String TAG = "BaseActivity";

    public static final int REQUEST_CODE_RETRY = 1337;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(getLayout());
        ButterKnife.bind(this);
    }

    protected abstract int getLayout();
}
