/*
 * Builds and posts the app's notifications through a NotificationManager, always under the same
 * notification id, so each new notify replaces the previous one and cancelNotification removes
 * whichever is showing. buildNotification posts a plain notification that opens the main activity.
 * showPlayingNotification builds a custom-layout player whose three buttons broadcast actions to
 * NotificationBroadcastReceiver, reads play state and track details from
 * MainActivity.musicService, and hands the layout to Glide, which fills in the artwork later. On
 * Android O and later, both methods register the channel before building.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.RemoteException;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.NotificationTarget;
import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.dorbeto.giri_music.receivers.NotificationBroadcastReceiver;

import java.io.File;

public class PlayerNotificationHelper {


    /**
     * Image key from the last showPlayingNotification call; starts empty.
     */
    public String currentArtworkUrl = "";
    public MusicPlayerServiceInterface playerController;
    /**
     * Both methods register under this id, each passing its own channel name string.
     */
    public String channelId = "notificationChannelId";
    public Context context;
    /**
     * Shared by both notifications, so posting either replaces the other.
     */
    public int notificationId = 6688;
    /**
     * Held in a field so the latest artwork target stays referenced after showPlayingNotification
     * returns.
     */
    public NotificationTarget imageTarget;
    public NotificationManager notificationManager;
    public File imageCacheDir;
    public BookmarkManager imageUrlBuilder;
    public AppUtils appUtils;

    public PlayerNotificationHelper(Context context) {
        this.context = context;
        imageUrlBuilder = new BookmarkManager(context);
        imageCacheDir = this.context.getExternalFilesDir(".system data/SO/android/secured/bookimages");
        notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        appUtils = new AppUtils();
    }

    public void cancelNotification() {

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    public Notification buildNotification(String title) {

        Intent intent = new Intent(context, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Request code 0 with MainActivity keeps this PendingIntent separate from the player one,
        // which uses the same code but targets MusicPlayerActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        final NotificationCompat.Builder builder;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, context.getResources().getString(R.string.notification_content_text), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, notificationChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        builder.setSmallIcon(appUtils.getNotificationIcon())
                .setContentTitle(title)
                .setContentText(context.getResources().getString(R.string.notification_content_text))
                .setColor(Color.parseColor("#54b016"))
                .setContentIntent(pendingIntent)
                .setAutoCancel(false);


        notificationManager.notify(notificationId, builder.build());
        return builder.build();
    }


    public void showPlayingNotification(String title, String image) {

        // Read from the static field on every call, so play state comes from whichever service is
        // current.
        playerController = MainActivity.musicService;
        RemoteViews remoteViews =
                new RemoteViews(context.getPackageName(), R.layout.musicplayer_notification_layout);
        // Launcher icon fills the image slot until artwork loads.
        remoteViews.setImageViewResource(R.id.image, R.mipmap.ic_launcher);

        final NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationChannel notificationChannel =
                    new NotificationChannel(channelId, context.getResources().getString(R.string.app_label), NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(notificationChannel);
            builder = new NotificationCompat.Builder(context, notificationChannel.getId());

        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // The same RemoteViews object is updated further below; those changes still appear because
        // the Notification is built only after them.
        builder.setTicker(title + " is playing now")
                .setSmallIcon(appUtils.getNotificationIcon())
                .setContent(remoteViews);

        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        remoteViews.setTextViewText(R.id.title, title);
        Intent playerIntent = new Intent(context, MusicPlayerActivity.class);
        try {
            // Without a loaded playlist, the button icon and extras are left unset, and the
            // notification opens MusicPlayerActivity with no track extras.
            if (playerController.isPlaylistLoaded()) {
                if (!playerController.isPlaying()) {
                    remoteViews.setImageViewResource(R.id.btn2, R.drawable.ic_notification_play);
                } else {
                    remoteViews.setImageViewResource(R.id.btn2, R.drawable.ic_notification_pause);
                }
                // Index 0 must be numeric: parseInt throws NumberFormatException otherwise, and
                // the catch below handles only RemoteException. Index 1 is not read.
                String[] values = playerController.getPlaybackInfo();
                if (values != null) {
                    playerIntent.putExtra(AppConstants.TRACK_KEYS.CHAPTER_NUMBER, Integer.parseInt(values[0]));
                    playerIntent.putExtra(AppConstants.TRACK_KEYS.BOOK_NAME, values[2]);
                    playerIntent.putExtra(AppConstants.TRACK_KEYS.START_POINT, values[3]);
                    playerIntent.putExtra(AppConstants.TRACK_KEYS.STOP_POINT, values[4]);
                    playerIntent.putExtra(AppConstants.TRACK_KEYS.CALLER, "SHORTCUT-MENU-ON-HOME-SCREEN");
                }
            } else {
                Toast.makeText(context, "No Track is opened", Toast.LENGTH_SHORT).show();
            }

        } catch (RemoteException e) {
            // A failed service call still posts the notification, with default content.
            e.printStackTrace();
        }

        // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so
        // tapping opens the track set in this call.
        builder.setContentIntent(PendingIntent.getActivity(context, 0, playerIntent, PendingIntent.FLAG_UPDATE_CURRENT));

        builder.setOngoing(true);

        Intent intentPlay = new Intent();
        intentPlay.setAction(AppConstants.NotificationActions.PLAY_PAUSE);
        intentPlay.setClass(context, NotificationBroadcastReceiver.class);
        // Request codes 1, 2 and 3, together with distinct actions, give each button its own
        // broadcast PendingIntent.
        remoteViews.setOnClickPendingIntent(R.id.btn2, PendingIntent.getBroadcast(context, 2, intentPlay, 0));

        Intent intentPrevious = new Intent(AppConstants.NotificationActions.PREVIOUS);
        intentPrevious.setClass(context, NotificationBroadcastReceiver.class);
        remoteViews.setOnClickPendingIntent(R.id.btn1, PendingIntent.getBroadcast(context, 1, intentPrevious, 0));

        Intent intentNext = new Intent(AppConstants.NotificationActions.NEXT);
        intentNext.setClass(context, NotificationBroadcastReceiver.class);
        remoteViews.setOnClickPendingIntent(R.id.btn3, PendingIntent.getBroadcast(context, 3, intentNext, 0));
        // Built after its content intent and ongoing flag are set, so the artwork target re-posts
        // the same notification when the image arrives.
        Notification notification = builder.build();

        if (!currentArtworkUrl.equals("") || !currentArtworkUrl.equals(image)) {

            currentArtworkUrl = image;
            Uri artUri = Uri.parse(imageUrlBuilder.getImageUrl(image));
            imageTarget = new NotificationTarget(context, R.id.image, remoteViews, notification, notificationId);
            // The placeholder and the error state both show ic_empty; the target sets the bitmap
            // into R.id.image of these RemoteViews.
            Glide.with(context).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).load(artUri).placeholder(R.drawable.ic_empty).error(R.drawable.ic_empty).into(imageTarget);
        }
        // Posted immediately, so the player shows without waiting for the image load.
        notificationManager.notify(notificationId, notification);

    }
}
