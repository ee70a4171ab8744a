package com.ixtatia.dialcoapp;

import android.content.Context;

/**
 * Keeps the application context for the classes that have no other way to reach it
 * (Config, NetworkConnection).
 */
public class Application extends android.app.Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getAppContext() {
        return context;
    }
}
