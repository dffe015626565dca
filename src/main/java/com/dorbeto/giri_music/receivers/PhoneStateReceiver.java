/*
 * Turns phone call state broadcasts into a call flag for MusicPlayerService. Ringing and off-hook
 * set the flag to true, and idle sets it to false. The flag and a source tag are then sent to the
 * service as extras. A missing or unknown state starts nothing, and any exception is logged rather
 * than thrown.
 */
package com.dorbeto.giri_music.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorbeto.giri_music.musicplayer.MusicPlayerService;

import unnamed.AppConstants;

public class PhoneStateReceiver extends BroadcastReceiver {
    /**
     * Logging tag
     */
    public static String logTag = "PhoneStateReceiver";
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            boolean inCall = false;
            boolean phoneEvent = false;

            // The state is null when the extra is absent; comparing from the constant side avoids
            // a NullPointerException, and null matches no branch.
            String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);

            if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
                phoneEvent = true;
                inCall = true;
            } else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
                phoneEvent = true;
                inCall = true;
            } else if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
                phoneEvent = true;
                inCall = false;
            }

            // Without phoneEvent, an unrecognised state would still send inCall=false and could
            // wrongly report that a call had ended.
            if (phoneEvent) {
                Intent newIntent = new Intent(context, MusicPlayerService.class);
                newIntent.putExtra(AppConstants.ExtraKeys.EXTRA_IN_CALL, inCall);
                newIntent.putExtra(AppConstants.ExtraKeys.EXTRA_SOURCE, logTag);

                context.startService(newIntent);
            }
        } catch (Exception e) {
            // Prepending "" still gives a string when getMessage() returns null.
            Log.d(logTag, "" + e.getMessage());
        }
    }
}
