/*
 * Groups small app helpers around a single static progress dialog, album version checks, Glide
 * image caching, default SharedPreferences values, toolbar setup, network status and user
 * messages. The dialog lives in one static field that createProgressDialog fills,
 * showProgressDialog shows and dismissProgressDialog clears, so these calls must happen in that
 * order. The two version methods read saved and latest version strings from an AlbumInfo and
 * compare only their first two dot-separated parts. Cache clearing goes through an inner AsyncTask
 * that reads the instance's context field, which clearImageCache sets before starting the task.
 */
package unnamed;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.dorbeto.giri_music.R;
import com.google.android.material.snackbar.Snackbar;

import java.io.FileNotFoundException;

/**
 * Utils helpful for various purposes
 */
public class AppUtils {

    /**
     * Set by clearImageCache and read by ClearCacheTask in place of its own parameter, so it must
     * be assigned before the task runs.
     */
    public Context context;
    /**
     * Shared by every caller in the process, so only one dialog is tracked at a time; creating
     * another replaces the reference without dismissing the earlier one.
     */
    public static ProgressDialog progressDialog;

    /**
     * Builds and stores the dialog but does not show it; call showProgressDialog next. The dialog
     * is not cancelable, so the back key does not close it.
     */
    public static ProgressDialog createProgressDialog(Context context, String message) {
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        return progressDialog;
    }

    /**
     * Clearing the field makes a second call a no-op and keeps showProgressDialog from reopening a
     * dismissed dialog.
     */
    public static void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Does nothing if no dialog was created or it was already dismissed.
     */
    public static void showProgressDialog() {
        if (progressDialog != null)
            progressDialog.show();
    }

    /**
     * True as soon as a dialog is created, even before it is shown, and false once it is
     * dismissed.
     */
    public boolean isProgressDialogShowing() {
        if (progressDialog == null)
            return false;
        else
            return true;
    }

    /**
     * Returns the mismatch message when the major or minor part differs, otherwise null. Both
     * version strings must be non-null, or the empty-string check throws.
     */
    public String getVersionMessage(AlbumInfo albumInfo) {

        String versionMsg = null;

        String appCurrentVersion = albumInfo.getSavedImagesXmlVersion();
        String appLatestVersion = albumInfo.getImagesXmlVersion();

        // If either version is missing, treat both as "1.0"
        if (appLatestVersion.equals("") || appCurrentVersion.equals("")) {
            appLatestVersion = "1.0";
            appCurrentVersion = "1.0";
        }

        // A ".0" is appended before splitting, so a version with no dot, such as "2", reads as
        // "2.0" and always has a second part.
        String[] currentVersion = (appCurrentVersion + ".0").split("\\.");
        String[] latestVersion = (appLatestVersion + ".0").split("\\.");
        // The match is textual and ignores case, so "01" and "1" differ. Parts after the second
        // are ignored: "1.2.3" gives [1,2,3,0] and "1.2" gives [1,2,0], so they match and null is
        // returned.
        if (currentVersion[0].equalsIgnoreCase(latestVersion[0]) && currentVersion[1].equalsIgnoreCase(latestVersion[1])) {
            versionMsg = null;
        } else {
            versionMsg = AppConstants.LibraryTypes.versionMismatchMessage;
            return versionMsg;
        }
        return versionMsg;
    }

    /**
     * Returns the major message when the first parts differ, the minor message when only the
     * second parts differ, and null otherwise. For example, "2.1" against "3.0" is major, "2.1"
     * against "2.4" is minor, and "2.1.5" against "2.1" gives null.
     */
    public String getUpdateSeverity(AlbumInfo albumInfo) {
        String versionMsg = null;
        String appCurrentVersion;
        String appLatestVersion;
        // Versions come from the demo pair only when the album's name contains the type key,
        // otherwise from the full pair.
        if (albumInfo.getAlbumName().contains(AppConstants.LibraryTypes.typeKey)) {
            appCurrentVersion = albumInfo.getSavedDemoXmlVersion();
            appLatestVersion = albumInfo.getDemoXmlVersion();
        } else {
            appCurrentVersion = albumInfo.getSavedFullXmlVersion();
            appLatestVersion = albumInfo.getFullXmlVersion();
        }

        // If either version is missing, treat both as "1.0"
        if (appLatestVersion.equals("") || appCurrentVersion.equals("")) {
            appLatestVersion = "1.0";
            appCurrentVersion = "1.0";
        }

        // As in getVersionMessage, "2" reads as "2.0".
        String[] currentVersion = (appCurrentVersion + ".0").split("\\.");
        String[] latestVersion = (appLatestVersion + ".0").split("\\.");

        if (!currentVersion[0].equalsIgnoreCase(latestVersion[0])) {
            versionMsg = AppConstants.LibraryTypes.majorUpdateMessage;
            return versionMsg;
        } else if (!currentVersion[1].equalsIgnoreCase(latestVersion[1])) {
            versionMsg = AppConstants.LibraryTypes.minorUpdateMessage;
            return versionMsg;
        } else {
            versionMsg = null;
            return versionMsg;
        }
    }

    /************************************************************************************************/
    /**********************************IMAGE CACHE TASKS*********************************************/
    /************************************************************************************************/
    public void clearImageCache(Context context) {
        // The task reads this field rather than its execute argument, so it has to be set first.
        this.context = context;
        new ClearCacheTask().execute(context);
    }

    /**
     * Memory is cleared in onPreExecute on the main thread and the disk cache in doInBackground on
     * a worker thread, because Glide requires those threads for each call. The inner class needs
     * an enclosing AppUtils instance for its context.
     */
    public class ClearCacheTask extends AsyncTask<Context, Context, Context> {

        @Override
        public Context doInBackground(Context... params) {
            Log.d("ClearImageCacheAsync", "doInBackground");
            // clearDiskCache blocks and must not run on the main thread.
            Glide.get(context.getApplicationContext()).clearDiskCache();
            return null;
        }

        @Override
        public void onPostExecute(Context context) {
            super.onPostExecute(context);
            Log.d("ClearImageCacheAsync", "onPostExecute");
            super.onPostExecute(context);
        }

        @Override
        public void onPreExecute() {
            Log.d("ClearImageCacheAsync", "onPreExecute");
            super.onPreExecute();
            // clearMemory must run on the main thread, which is why it sits here and not in
            // doInBackground.
            Glide.get(context.getApplicationContext()).clearMemory();
        }

    }

    /**
     * Fetches the URL into Glide's caches without a target, so nothing is displayed.
     */
    public void preloadImage(Context context, String imageUrl) {
        Glide.with(context).load(imageUrl).diskCacheStrategy(DiskCacheStrategy.ALL)
                .preload();
    }

    /**
     * Both listener methods return false, so Glide still does its default handling: the loaded
     * image goes into the view, and ic_empty is shown while loading and after a failure.
     */
    public void loadImage(Context context, ImageView imageView, Uri imageUri) {

        Glide.with(context).load(imageUri)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }
                })
                .placeholder(R.drawable.ic_empty)
                .error(R.drawable.ic_empty)
                .priority(Priority.IMMEDIATE)
                .into(imageView);
    }
    /************************************************************************************************/
    /**********************************IMAGE CACHE TASKS END*****************************************/
    /************************************************************************************************/

    public int incrementPrefInt(Context context, String key, int defVal) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // The stored value is incremented; defVal counts only while the key holds none.
        int value = sharedPreferences.getInt(key, defVal) + 1;
        editor.putInt(key, value);
        // commit writes synchronously, so the new value is saved before it is returned.
        editor.commit();
        return value;
    }

    /**
     * API 21 and later use the notification drawable, and older versions use the launcher icon.
     */
    public int getNotificationIcon() {
        int resId;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            resId = R.drawable.notification_icon;
        else
            resId = R.mipmap.ic_launcher;
        return resId;
    }

    /**
     * Returns defVal when the key is absent.
     */
    public int getPrefInt(Context context, String key, int defVal) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getInt(key, defVal);
    }

    public void setPrefInt(Context context, String key, int val) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putInt(key, val);
        editor.commit();
    }

    public void setPrefBoolean(Context context, String key, boolean val) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        SharedPreferences.Editor editor = sharedPreferences.edit();

        editor.putBoolean(key, val);
        editor.commit();
    }

    /**
     * Returns false when the key is absent.
     */
    public boolean getPrefBoolean(Context context, String key) {

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        return sharedPreferences.getBoolean(key, false);
    }


    public Toolbar setupToolbar(final BaseActivity activity, int toolbarId) {
        // The lookup throws ClassCastException if the id does not refer to a Toolbar, and a
        // missing id gives null and a crash on the calls below.
        Toolbar toolbar = activity.findViewById(toolbarId);
        // The activity must be an AppCompat activity. Once the toolbar is installed,
        // getSupportActionBar below returns it.
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        activity.getSupportActionBar().setHomeButtonEnabled(true);
        // The up/home button closes the current activity instead of navigating to a parent.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });
        toolbar.setVisibility(View.VISIBLE);
        return toolbar;
    }

    /**
     * Returns true only when an active network exists and reports itself as connected. Reading the
     * active network requires the network-state permission.
     */
    public boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni == null) {
            // There are no active networks.
            return false;
        } else
            return ni.isConnected();
    }

    public void showSnackbar(Activity activity, String message, String buttonText, View.OnClickListener onClickListener, int duration, int layoutId) {

        // layoutId must name a LinearLayout in the activity, or the cast throws
        // ClassCastException.
        final Snackbar snackbar = Snackbar.make((LinearLayout) activity.findViewById(layoutId), message, duration);
        snackbar.setAction(buttonText, onClickListener);
        snackbar.setActionTextColor(activity.getResources().getColor(R.color.theme_color_primary));
        snackbar.show();
    }

    /**
     * The message comes from the first matching check: FileNotFoundException first, then the text
     * of toString. e must not be null, because a null e fails the instanceof check and then throws
     * on toString.
     */
    public void showErrorToast(Exception e, Context context) {

        String error;
        if (e instanceof FileNotFoundException)
            error = "This Album is temporarily unavailable on server.\nPlease try again later!";
        else if (e.toString().contains("unresolve"))
            error = "Connection timed out!";
        else if (e.toString().contains("java.lang.NullPointerException"))
            error = context.getResources().getString(R.string.toast_cant_fetch_data);
        else
            error = context.getResources().getString(R.string.error_xml_read_failed);
        Toast.makeText(context, error, Toast.LENGTH_LONG).show();
    }

}
