package com.ixtatia.dialcoapp.helper;

import android.util.Log;

import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;

/**
 * Utils Class to log info/error text
 */
public class Logger {

    static MySQLiteHelper db;

    /**
     * Always logs at debug level, with the category as the tag.
     */
    public static void log(String category, String logString) {
        Log.d(category, logString);
    }
}
