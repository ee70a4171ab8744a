/*
 * Immutable message holding an action type (CHANGE_FRAGMENT or DO_LOGIN), an optional fragment
 * class name and an optional Bundle of arguments.
 */
package com.ixtatia.dialcoapp.activity.events;

import android.os.Bundle;

public class LoginActivityEvent {

    public static final int CHANGE_FRAGMENT = 0;

    public static final int DO_LOGIN = 10;

    public final int type;
    public final String fragmentClass;
    public final Bundle b;


    public LoginActivityEvent(int type, String fragmentClass, Bundle b) {
        this.type = type;
        this.fragmentClass = fragmentClass;
        this.b = b;
    }
}
