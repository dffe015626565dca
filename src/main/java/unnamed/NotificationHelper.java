package unnamed;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.bumptech.glide.Glide;
import com.dorbeto.giri_music.DownloadManagerActivity;
import com.dorbeto.giri_music.DownloadManagerNewActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.SplashScreenActivity;

/**
 * Posts the download notifications and the push notifications. The download screens keep one
 * notification per helper, which they update while a download runs, also from background threads.
 */
public class NotificationHelper {

    public Context context;
    public NotificationManager notificationManager;
    public String channelId = "downloadChannelId";
    public int notificationId = 7788;
    public NotificationCompat.Builder builder;
    /**
     * Text the notification shows now; progress with the same text is not posted again.
     */
    public String message = "";

    public NotificationHelper(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationManager.createNotificationChannel(new NotificationChannel(channelId,
                    context.getResources().getString(R.string.app_label), NotificationManager.IMPORTANCE_DEFAULT));
        }
        builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(new AppUtils().getNotificationIcon())
                .setOnlyAlertOnce(true);
    }

    /**
     * Posts the download notification as it stands.
     */
    public void showNotification() {
        notificationManager.notify(notificationId, builder.build());
    }

    /**
     * Posts a download message; a tap reopens the old download manager with the dialog of the
     * given type about the given text.
     */
    public void showMessage(String title, String text, String dialogType) {
        message = text;
        builder.setContentTitle(title)
                .setContentText(text)
                .setProgress(0, 0, false)
                .setContentIntent(downloadManagerIntent(text, dialogType));
        showNotification();
    }

    /**
     * Posts a download's progress in percent, unless the same progress is already shown.
     */
    public void updateProgress(String percent, String title, String text, String dialogType) {
        String progressText = percent + "% " + text.trim();
        if (progressText.equals(message))
            return;
        message = progressText;
        builder.setContentTitle(title)
                .setContentText(progressText)
                .setProgress(100, Integer.parseInt(percent), false)
                .setContentIntent(downloadManagerIntent(text, dialogType));
        showNotification();
    }

    /**
     * Sets the text the download notification shows at its next post.
     */
    public void setMessage(String text) {
        message = text;
        builder.setContentText(text);
    }

    /**
     * Posts the download queue's state; a tap reopens the download queue screen.
     */
    public void update(String title, String text, String dialogType) {
        message = text;
        Intent intent = new Intent(context, DownloadManagerNewActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        builder.setContentTitle(title)
                .setContentText(text)
                .setProgress(0, 0, false)
                .setContentIntent(PendingIntent.getActivity(context, 1, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        showNotification();
    }

    /**
     * Removes the download notification.
     */
    public void dismissNotification() {
        message = "";
        notificationManager.cancel(notificationId);
    }

    /**
     * Removes every notification of the app.
     */
    public void dismissAll() {
        notificationManager.cancelAll();
    }

    /**
     * Posts a push notification whose tap opens the app at its splash screen with the push's
     * action and album name; an image URL is shown as the big picture when it loads.
     */
    public void showNotification(String ticker, String action, String albumName, Bitmap largeIcon, String title,
                                 String text, String imageUrl, boolean autoCancel, int pushId) {
        Intent intent = new Intent(context, SplashScreenActivity.class);
        intent.putExtra("action", action);
        intent.putExtra("albumName", albumName);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        NotificationCompat.Builder pushBuilder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(new AppUtils().getNotificationIcon())
                .setTicker(ticker)
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(largeIcon)
                .setAutoCancel(autoCancel)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(PendingIntent.getActivity(context, pushId, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        if (imageUrl != null && !imageUrl.equals("")) {
            try {
                // A push arrives on a background thread, where the picture can be waited for.
                Bitmap picture = Glide.with(context).asBitmap().load(imageUrl).submit().get();
                pushBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(picture).setSummaryText(text));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        notificationManager.notify(pushId, pushBuilder.build());
    }

    /**
     * A tap on a download notification: the old download manager shows the dialog of this type.
     */
    public PendingIntent downloadManagerIntent(String text, String dialogType) {
        Intent intent = new Intent(context, DownloadManagerActivity.class);
        intent.putExtra("TAG", "NotificationHelper");
        intent.putExtra(AppConstants.ExtraKeys.dialogTypeKey, dialogType);
        intent.putExtra(AppConstants.ExtraKeys.trackNameKey, text);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
