/*
 * Immutable message whose type is one of the MENU_CHANGE, SHOW_LOGIN, SHOW_ADVICE or SHOW_INDEX
 * codes, plus an optional fragment class name and Bundle; ConnectedFragment posts a SHOW_LOGIN one
 * with both left null.
 */
package com.ixtatia.dialcoapp.activity.events;

import android.os.Bundle;

public class MainActivityEvent {

    public static final int MENU_CHANGE = 1;

    /**
     * <h1>SHOW_LOGIN</h1>
     * <p>Show login screen</p>
     */
    public static final int SHOW_LOGIN = 2;

    public static final int SHOW_ADVICE = 3;

    public static final int SHOW_INDEX = 4;


    public final int type;
    public final String fragmentClass;
    public final Bundle b;

    public MainActivityEvent(int type, String fragmentClass, Bundle b) {
        this.type = type;
        this.fragmentClass = fragmentClass;
        this.b = b;
    }
}
