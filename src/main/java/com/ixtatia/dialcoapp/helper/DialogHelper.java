/*
 * Static helpers that build and show Android dialogs: one tracked progress dialog, information and
 * alert messages with an OK button, HTML messages, confirmations and a date picker. Only the
 * progress dialog is kept in a static field. Every other dialog is created, shown and left to the
 * platform; its buttons either dismiss it or call the listener the caller supplies.
 */
package com.ixtatia.dialcoapp.helper;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.ixtatia.dialcoapp.R;

import java.util.Calendar;
import java.util.Date;

public class DialogHelper {
    /**
     * Holds at most one progress dialog for the whole app; displayProgressDialog and
     * dismissProgressDialog both work on this reference.
     */
    private static ProgressDialog sDialog;


    public static void displayProgressDialog(Activity context, String msg) {
        // Closing any earlier dialog first means a second call cannot leave an older dialog on
        // screen with no reference left to close it.
        dismissProgressDialog();

        sDialog = ProgressDialog.show(context, "", msg);
        // Not cancelable, so the back button does not close it; only dismissProgressDialog does.
        sDialog.setCancelable(false);
    }

    public static void dismissProgressDialog() {
        if (sDialog != null && sDialog.isShowing()) {
            // dismiss can throw, for example when the owning Activity is already gone. The error
            // is swallowed and the reference is cleared either way, so the next call starts fresh.
            try {
                sDialog.dismiss();
            } catch (Exception e) {
                sDialog = null;
            }
        }
        sDialog = null;
    }

    public static void displayMessage(Activity context, String str) {
        new AlertDialog.Builder(context)
                .setMessage(str)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .show();
    }

    public static void displayHTMLMessage(Activity context, String str) {
        TextView msg = new TextView(context);
        // Html.fromHtml(String, int) exists only from API 24 (N); older versions fall back to the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            msg.setText(Html.fromHtml(str, Html.FROM_HTML_MODE_LEGACY));
        } else {
            msg.setText(Html.fromHtml(str));
        }

        new AlertDialog.Builder(context)
                .setView(msg)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .show();
    }

    public static void displayMessage(Activity context, String str, DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(context)
                .setMessage(str)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    public static void displayAlertMessage(Activity context, String str) {
        new AlertDialog.Builder(context)
                .setMessage(str)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }

                })
                .show();
    }

    /**
     * Takes a plain Context rather than an Activity, unlike the overload without a listener; the
     * caller's listener handles the OK button.
     */
    public static void displayAlertMessage(Context context, String str, DialogInterface.OnClickListener listener) {

        new AlertDialog.Builder(context)
                .setMessage(str)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, listener)
                .show();
    }

    /**
     * Shows a cancelable, OK-only dialog holding the picker layout and returns its DatePicker, so
     * the caller's listener can read the chosen day. If the dialog is cancelled, the listener does
     * not run.
     */
    public static DatePicker displayDatePicker(Context context, Date currentDate, DialogInterface.OnClickListener listener) {
        View view = LayoutInflater.from(context).inflate(R.layout.datepicker_layout, null);
        AlertDialog alert = new AlertDialog.Builder(context).setView(view).setPositiveButton(R.string.ok, listener).setCancelable(true).show();
        // The picker is looked up through the shown dialog, because it lives in the inflated
        // layout attached to that dialog.
        DatePicker dp = (DatePicker) alert.findViewById(R.id.dp_date);

        Calendar c = Calendar.getInstance();
        int year;
        // Without currentDate the calendar keeps the current time, so the picker opens on today.
        if (currentDate != null) {
            c.setTime(currentDate);
            year = c.get(Calendar.YEAR);
        } else {
            year = c.get(Calendar.YEAR);
        }

        int sMonth = c.get(Calendar.MONTH);
        int sDay = c.get(Calendar.DAY_OF_MONTH);

        // Days before the current moment cannot be picked.
        dp.setMinDate(System.currentTimeMillis());
        dp.updateDate(year, sMonth, sDay);

        return dp;
    }

    public static void displayConfirmMessage(Activity context, String str, DialogInterface.OnClickListener positiveFunc, DialogInterface.OnClickListener negativeFunc) {
        new AlertDialog.Builder(context)
                .setMessage(str)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.ok, positiveFunc)
                .setNegativeButton(android.R.string.no, negativeFunc)
                .show();
    }

    public static void displayConfirmMessage(Activity context, String str, String positiveText, String negativeText, DialogInterface.OnClickListener positiveFunc, DialogInterface.OnClickListener negativeFunc) {
        new AlertDialog.Builder(context)
                .setMessage(str)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(positiveText, positiveFunc)
                .setNegativeButton(negativeText, negativeFunc)
                .show();
    }

}
