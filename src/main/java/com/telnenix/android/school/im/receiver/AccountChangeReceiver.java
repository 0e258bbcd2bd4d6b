/*
 * Reacts to any broadcast it receives by asking the application's account manager to sync, passing
 * true, whatever the intent holds.
 */
package com.telnenix.android.school.im.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.telnenix.android.school.SchoolApp;

public class AccountChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        SchoolApp.getInstance().getAccountManager().sync(true);
    }
}
