/*
 * Accepts a broadcast and takes no action; onReceive has an empty body, so delivery has no effect.
 */
package com.i.am.karnevale.subify.subscription.manager.notifications;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Notification_Boot_Receiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

}
