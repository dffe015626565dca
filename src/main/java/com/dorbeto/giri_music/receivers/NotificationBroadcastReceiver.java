/*
 * Forwards notification control broadcasts to MusicPlayerService. Only the previous, pause and
 * next actions start the service, and each one carries the action string and a source tag as
 * extras; any other action is just logged.
 */
package com.dorbeto.giri_music.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.dorbeto.giri_music.musicplayer.MusicPlayerService;

import unnamed.AppConstants;

public class NotificationBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {

        final String action=intent.getAction();
        System.out.println("intent action = "+action);
        // A broadcast with no action does nothing.
        if(action!=null) {
            System.out.println("intent action = "+action);
            Intent serviceIntent = null;

            // The match ignores case, so an action that differs only in case from a constant still
            // counts.
            if (action.equalsIgnoreCase(AppConstants.Actions.PREVIOUS)) {
                Log.d("NotificationBroadcastReceiver","prev");
                serviceIntent = new Intent(context, MusicPlayerService.class);

            } else if (action.equalsIgnoreCase(AppConstants.Actions.PAUSE)) {
                Log.d("NotificationBroadcastReceiver","pause");
                serviceIntent = new Intent(context, MusicPlayerService.class);

            } else if (action.equalsIgnoreCase(AppConstants.Actions.NEXT)) {
                Log.d("NotificationBroadcastReceiver","next");
                serviceIntent = new Intent(context, MusicPlayerService.class);

            } else {
                // serviceIntent stays null here, so no service is started.
                Log.d("NotificationBroadcastReceiver","not receiver");
            }
            if(serviceIntent!=null) {
                // All three branches build the same intent, so this extra is the only thing that
                // tells the service which button was pressed.
                serviceIntent.putExtra(AppConstants.ExtraKeys.EXTRA_ACTION, action);
                serviceIntent.putExtra(AppConstants.ExtraKeys.EXTRA_SOURCE, "NotificationBroadcastReceiver");

                context.startService(serviceIntent);

            }
        }
    }
}
