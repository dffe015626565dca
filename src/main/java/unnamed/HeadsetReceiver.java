package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorbeto.giri_music.musicplayer.MusicPlayerService;

/**
 * Pauses playback when headphones are unplugged: on a headset broadcast whose state is 0 it sends
 * MusicPlayerService a pause request, the way PhoneStateReceiver sends its call state.
 */
public class HeadsetReceiver extends BroadcastReceiver {

    /**
     * Sends the pause request when the headset was unplugged.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())
                && intent.getIntExtra("state", -1) == 0) {
            Intent pauseIntent = new Intent(context, MusicPlayerService.class);
            pauseIntent.putExtra(AppConstants.ExtraKeys.EXTRA_OPERATION, AppConstants.RequestTypes.PAUSE);
            context.startService(pauseIntent);
        }
    }
}
