package com.ixtatia.dialcoapp.helper;

import android.util.Log;

import com.ixtatia.dialcoapp.Application;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;

/**
 * Utils Class to log info/error text
 */
public class Logger {

    static MySQLiteHelper db;

    /**
     * Always logs at debug level, with the category as the tag, and stores the line in the log
     * table that the settings screen sends.
     */
    public static synchronized void log(String category, String logString) {
        Log.d(category, logString);
        if (db == null && Application.getAppContext() != null) {
            db = new MySQLiteHelper(Application.getAppContext());
        }
        if (db != null) {
            db.addLog(category + " : " + logString);
        }
    }
}
