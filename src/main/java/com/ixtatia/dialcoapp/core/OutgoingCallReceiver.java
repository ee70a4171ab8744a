package com.ixtatia.dialcoapp.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixtatia.dialcoapp.activity.MainActivity;
import com.ixtatia.dialcoapp.bdd.MySQLiteHelper;
import com.ixtatia.dialcoapp.helper.PrefsHelper;

/**
 * Catches outgoing calls. A call to a stored unit number is cancelled and MainActivity opens the
 * action screen for that number instead. A number that starts with MainActivity.APPROVAL was
 * dialled by the app itself: it is not intercepted, and is dialled without that prefix.
 */
public class OutgoingCallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
        if (number == null) {
            return;
        }
        if (number.startsWith(MainActivity.APPROVAL)) {
            setResultData(number.substring(MainActivity.APPROVAL.length()));
        } else if (!PrefsHelper.init(context).isDisabledCallInterception()
                && new MySQLiteHelper(context).getContactByNumber(number) != null) {
            setResultData(null);
            context.startActivity(new Intent(context, MainActivity.class)
                    .putExtra(MainActivity.EXTRA_PHONE_NUMBER, number)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
        }
    }
}
