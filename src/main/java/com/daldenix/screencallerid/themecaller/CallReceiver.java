package com.daldenix.screencallerid.themecaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;

/**
 * Starts the caller screen when the phone rings with a number and the caller screen is on.
 * MyService closes itself on OFFHOOK and IDLE.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(intent.getStringExtra(TelephonyManager.EXTRA_STATE))
                && number != null && new SharedPre(context).getCallerScreen()) {
            MyService.number = number;
            ContextCompat.startForegroundService(context, new Intent(context, MyService.class));
        }
    }
}
