/*
 * Exercises MainActivity and the screens and services around it under Robolectric: the home
 * buttons, options menu, exit dialog, launch and deep-link routing, the banner ad, push messages,
 * and the help and about screens. setUp and tearDown reset static state shared between screens
 * (splashPending, musicService, activeDownloads, trackDownloadTask) so that no test inherits
 * another's player or downloads. controller sets up the host before building the activity, and
 * launchMain also runs setup. playingService supplies a proxy player that records each method name
 * in playerCalls, so tests can check which player calls a screen made. started pops one started
 * intent per call.
 */
package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.TextView;

import com.dorbeto.giri_music.event.EventListActivity;
import com.dorbeto.giri_music.helper.MyFirebaseMessagingService;
import com.dorbeto.giri_music.loginModule.ChangePasswordActivity;
import com.dorbeto.giri_music.loginModule.LoginActivity;
import com.dorbeto.giri_music.loginModule.PublisherLoginActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;
import com.dorbeto.giri_music.tab.OnlineLibraryActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.firebase.messaging.FirebaseMessagingService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppConstants;
import unnamed.BookmarkManager;
import unnamed.DateHelper;
import unnamed.JsonFileCache;
import unnamed.MusicPlayerServiceInterface;

/**
 * The home screen's jobs: its buttons, options menu, exit dialog, launch routing and banner ad, the
 * push messages that lead to it, and the help and about screens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Calls made on the player service stand-in of a test. */
    private final List<String> playerCalls = new ArrayList<>();

    @Before
    public void setUp() {
        // These values are static and carry over between tests, so every test starts from the same
        // values.
        AppConstants.splashPending = true;
        MainActivity.musicService = null;
        DownloadManagerNewActivity.activeDownloads = 0;
    }

    @After
    public void tearDown() {
        MainActivity.musicService = null;
        DownloadManagerNewActivity.activeDownloads = 0;
        // One test assigns a download task here, so it is cleared afterwards.
        DownloadManagerActivity.trackDownloadTask = null;
    }

    /** Starts the home screen with the host's part done: storage mounted, the app signed, no media scan. */
    static MainActivity launchMain(Intent intent) {
        return controller(intent).setup().get();
    }

    static ActivityController<MainActivity> controller(Intent intent) {
        // Storage is reported as mounted before the activity is built, because the home screen
        // reads it while it starts.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName());
        // Gives the package one signature, so code that reads the app's signatures finds one.
        info.signatures = new Signature[]{new Signature("0102")};
        ChapterListActivityTest.noMediaScan();
        // A null intent means a plain launch of the home screen.
        if (intent == null) intent = new Intent(context, MainActivity.class);
        return Robolectric.buildActivity(MainActivity.class, intent);
    }

    /** A player service that is playing chapter 2 of an album and records what it is told. */
    private MusicPlayerServiceInterface playingService() {
        // Every call is recorded by method name; isPlaylistLoaded answers true, and
        // getPlaybackInfo gives chapter "2", album, start "1000" and stop "5000" at indexes 0, 2,
        // 3 and 4, the values the player intent is checked against. Every other method gets null,
        // which suits only void and object return types.
        return (MusicPlayerServiceInterface) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{MusicPlayerServiceInterface.class}, (proxy, method, args) -> {
                    playerCalls.add(method.getName());
                    if (method.getName().equals("isPlaylistLoaded")) return true;
                    if (method.getName().equals("getPlaybackInfo"))
                        return new String[]{"2", "Chapter 2", "Morning Ragas", "1000", "5000", null};
                    return null;
                });
    }

    /** The screen the activity started last, or null. */
    private static String started(Activity activity) {
        // Pops one intent from the activity's queue, so a second call right after shows whether a
        // screen was started twice.
        Intent next = shadowOf(activity).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void homeButtonsOpenTheirScreens() {
        MainActivity home = launchMain(null);
        // A plain launch starts no other screen.
        assertNull(started(home));

        // Library and my albums wait for the interstitial; its dismissal opens the screen once.
        home.findViewById(R.id.button_library).performClick();
        assertEquals(OnlineLibraryActivity.class.getName(), started(home));
        // The null after the first start shows the interstitial's dismissal opened the screen only
        // once.
        assertNull(started(home));
        home.findViewById(R.id.button_my_albums).performClick();
        assertEquals(MyAlbumsActivity.class.getName(), started(home));
        assertNull(started(home));
        // An ad that cannot show (it expired) is dropped and the tap still opens its screen.
        home.interstitialAd = new AdManagerInterstitialAd() {
            private FullScreenContentCallback callback;

            @Override
            public void setFullScreenContentCallback(FullScreenContentCallback callback) {
                this.callback = callback;
            }

            @Override
            public void show(Activity activity) {
                callback.onAdFailedToShowFullScreenContent(new AdError(3, "The ad has expired", "com.google.android.gms.ads"));
            }
        };
        // The screen's own adCallback is attached, so the failure reaches MainActivity, which
        // opens the screen and drops the ad.
        home.interstitialAd.setFullScreenContentCallback(home.adCallback);
        home.findViewById(R.id.button_library).performClick();
        assertEquals(OnlineLibraryActivity.class.getName(), started(home));
        assertNull(home.interstitialAd);

        home.findViewById(R.id.button_bookmarks).performClick();
        Intent bookmarks = shadowOf(home).getNextStartedActivity();
        assertEquals(ExpandableBookmarkListActivity.class.getName(), bookmarks.getComponent().getClassName());
        // Bookmarks receives the home tag under SOURCE, while highlights receives it under CALLER.
        assertEquals("AllAlbumsActivity", bookmarks.getStringExtra(AppConstants.ExtraKeys.SOURCE));
        home.findViewById(R.id.button_highlights).performClick();
        Intent highlights = shadowOf(home).getNextStartedActivity();
        assertEquals(ExpandableHighlightListActivity.class.getName(), highlights.getComponent().getClassName());
        assertEquals("AllAlbumsActivity", highlights.getStringExtra(AppConstants.ExtraKeys.CALLER));
        home.findViewById(R.id.image_button_event).performClick();
        assertEquals(EventListActivity.class.getName(), started(home));
        home.findViewById(R.id.image_button_info).performClick();
        // Idling the main looper runs the posted work that opens the overflow menu.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.toolbar.isOverflowMenuShowing());

        // Nothing downloading, nothing playing: a toast each.
        home.findViewById(R.id.button_download).performClick();
        assertEquals(home.getString(R.string.txt_no_currently_donwload), ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.button_currently_playing).performClick();
        assertEquals(home.getString(R.string.toast_no_track_playing), ShadowToast.getTextOfLatestToast());
        assertNull(started(home));

        // With one active download, the button opens the queue with the TAG that
        // DownloadManagerNewActivity treats as a reopen of the running queue.
        DownloadManagerNewActivity.activeDownloads = 1;
        home.findViewById(R.id.button_download).performClick();
        Intent downloads = shadowOf(home).getNextStartedActivity();
        assertEquals(DownloadManagerNewActivity.class.getName(), downloads.getComponent().getClassName());
        assertEquals("AllAlbumsActivity-SHOW_ALERT", downloads.getStringExtra("TAG"));

        MainActivity.musicService = playingService();
        home.findViewById(R.id.button_currently_playing).performClick();
        Intent player = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra(AppConstants.ExtraKeys.calledFrom).contains(AppConstants.CallerTypes.nowPlayingShortcut));
        // The chapter number "2" from getPlaybackInfo arrives as the int 2.
        assertEquals(2, player.getIntExtra(AppConstants.ExtraKeys.chapterNumber, 0));
        assertEquals("Morning Ragas", player.getStringExtra(AppConstants.ExtraKeys.bookName));
        assertEquals("1000", player.getStringExtra(AppConstants.ExtraKeys.startPoint));
        assertEquals("5000", player.getStringExtra(AppConstants.ExtraKeys.stopPoint));
    }

    @Test
    public void optionsMenuWhenLoggedOut() {
        MainActivity home = launchMain(null);
        // While logged out, change password starts nothing.
        shadowOf(home).clickMenuItem(R.id.menuItemChangePassword);
        assertNull(started(home));

        shadowOf(home).clickMenuItem(R.id.action_userinfo);
        Intent login = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The login screen's message comes back under Keys.MESSAGE and is shown as a toast.
        shadowOf(home).receiveResult(login, Activity.RESULT_OK,
                new Intent().putExtra(AppConstants.Keys.MESSAGE, "Welcome back"));
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());

        shadowOf(home).clickMenuItem(R.id.privacy_policy);
        assertEquals("https://vendor.example/apps-policy/", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(home).clickMenuItem(R.id.termsAndConditions);
        assertEquals("https://vendor.example/apps-terms-conditions/", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(home).clickMenuItem(R.id.menu_help);
        assertEquals("http://www.vendormusic.example/support/", shadowOf(home).getNextStartedActivity().getDataString());
        shadowOf(home).clickMenuItem(R.id.publisherLogin);
        assertEquals(PublisherLoginActivity.class.getName(), started(home));
        shadowOf(home).clickMenuItem(R.id.shear_app);
        Intent share = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("id=com.dorbeto.giri_music"));
        shadowOf(home).clickMenuItem(R.id.menu_more_app);
        assertEquals("market", shadowOf(home).getNextStartedActivity().getData().getScheme());

        // Rating is remembered under the key the library's rating banner reads.
        shadowOf(home).clickMenuItem(R.id.rateUs);
        assertEquals("market://details?id=com.dorbeto.giri_music", shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home)
                .getBoolean(AppConstants.RatingSettings.RATED, false));
    }

    @Test
    public void userInfoLogoutEndsTheSessionAndChangePasswordReportsBack() {
        BookmarkManager store = new BookmarkManager(RuntimeEnvironment.getApplication());
        // Stores a user with the session key, so the screen starts logged in.
        store.saveUserInfo("7", "Asha", "Rao", "asha@example.com", "email", "free",
                AppConstants.Login.SESSION_KEY, 1, "active", null, null, null);
        MainActivity home = launchMain(null);
        MainActivity.musicService = playingService();
        // A task created only so the logout has a download to cancel and clear.
        DownloadManagerActivity.trackDownloadTask = new DownloadManagerActivity().new TrackDownloadTask();
        DownloadManagerActivity.TrackDownloadTask download = DownloadManagerActivity.trackDownloadTask;

        shadowOf(home).clickMenuItem(R.id.menuItemChangePassword);
        Intent change = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ChangePasswordActivity.class.getName(), change.getComponent().getClassName());
        shadowOf(home).receiveResult(change, Activity.RESULT_OK,
                new Intent().putExtra(AppConstants.ExtraKeys.resultMessage, "Password changed"));
        assertEquals("Password changed", ShadowToast.getTextOfLatestToast());

        shadowOf(home).clickMenuItem(R.id.action_userinfo);
        Dialog info = ShadowDialog.getLatestDialog();
        assertEquals("First name: Asha", ((TextView) info.findViewById(R.id.textViewFirstName)).getText().toString());
        assertEquals("Email: asha@example.com", ((TextView) info.findViewById(R.id.textViewEmail)).getText().toString());
        // The positive button logs out: the session ends, the dialog closes, the player is told to
        // stop, and the download task is cancelled and set to null.
        info.findViewById(R.id.btn_positive).performClick();
        assertFalse(store.isLoggedIn());
        assertFalse(info.isShowing());
        assertTrue(playerCalls.contains("stop"));
        assertTrue(download.isCancelled());
        assertNull(DownloadManagerActivity.trackDownloadTask);
        assertEquals(home.getString(R.string.toast_logout_success), ShadowToast.getTextOfLatestToast());

        // Logged out now: the user item asks for a login.
        shadowOf(home).clickMenuItem(R.id.action_userinfo);
        assertEquals(LoginActivity.class.getName(),
                shadowOf(home).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void backOffersCancelRateMinimiseAndQuit() {
        MainActivity home = launchMain(null);
        MainActivity.musicService = playingService();

        // Back opens the exit dialog each time; negative closes it and leaves the screen open.
        home.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        exit.findViewById(R.id.btn_negative).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.textviewRateUs).performClick();
        assertEquals("market://details?id=com.dorbeto.giri_music", shadowOf(home).getNextStartedActivity().getDataString());
        // Rating from the exit dialog is stored under PrefKeys.RATE_KEY, not under the menu's
        // RatingSettings.RATED.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(home).getBoolean(AppConstants.PrefKeys.RATE_KEY, false));

        home.onBackPressed();
        // The neutral button keeps the screen open without stopping the player.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_nutral).performClick();
        assertFalse(home.isFinishing());
        assertFalse(playerCalls.contains("stop"));

        home.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertTrue(home.isFinishing());
        // Quitting sets the static stop flag and tells the player to stop and then destroy itself.
        assertTrue(AppConstants.stopRequested);
        assertTrue(playerCalls.contains("stop") && playerCalls.contains("destroy"));
    }

    @Test
    public void launchRoutingAndDeepLinks() {
        Context context = RuntimeEnvironment.getApplication();
        // Marks the launch as coming from the splash; the "action" extra then chooses the screen
        // that opens.
        Intent fromSplash = new Intent(context, MainActivity.class)
                .putExtra(AppConstants.ExtraKeys.EXTRA_SOURCE, "SplashScreenActivity");

        MainActivity events = launchMain(new Intent(fromSplash).putExtra("action", "notification"));
        Intent eventList = shadowOf(events).getNextStartedActivity();
        assertEquals(EventListActivity.class.getName(), eventList.getComponent().getClassName());
        assertEquals("notification", eventList.getStringExtra("action"));

        MainActivity album = launchMain(new Intent(fromSplash).putExtra("action", AppConstants.LibraryTypes.ALBUM_TYPE)
                .putExtra("albumName", "Morning Ragas"));
        Intent details = shadowOf(album).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Morning Ragas", details.getStringExtra(AppConstants.ExtraKeys.ALBUM_NAME));
        // The album opened from a splash launch is given EventListActivity as its origin.
        assertEquals("EventListActivity", details.getStringExtra(AppConstants.ExtraKeys.ORIGIN));

        // A deep link opens its album once, also across a pause and resume.
        ActivityController<MainActivity> link = controller(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.audio-albums.example/album/Morning_Ragas"), context, MainActivity.class)).setup();
        // After the pause and resume, only one intent was started.
        link.pause().resume();
        Intent linked = shadowOf(link.get()).getNextStartedActivity();
        assertEquals("Morning Ragas", linked.getStringExtra(AppConstants.ExtraKeys.ALBUM_NAME));
        assertNull(started(link.get()));
        // Recreated, as on a rotation, it opens the album no more and lets the old instance's binding go.
        ServiceConnection binding = link.get().musicServiceConnection;
        link.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(link.get()));
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().contains(binding));

        // After a splash launch opened the library, a later "home" intent stays on home; a library link opens it once.
        ActivityController<MainActivity> main = controller(new Intent(fromSplash)).setup();
        // A splash launch with no action opens the library.
        assertEquals(OnlineLibraryActivity.class.getName(), started(main.get()));
        // A later plain intent with CLEAR_TOP leaves the screen on home.
        main.newIntent(new Intent(context, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(started(main.get()));
        // A library link opens the library exactly once.
        main.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.audio-albums.example/library"),
                context, MainActivity.class));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OnlineLibraryActivity.class.getName(), started(main.get()));
        assertNull(started(main.get()));
    }

    @Test
    public void bannerAdHiddenUntilLoadedAndItsLayoutOnlyWhenOnline() {
        MainActivity home = launchMain(null);
        View layout = home.findViewById(R.id.layout_ad_view);
        // The banner stays hidden until an ad loads, while its surrounding layout is visible.
        assertEquals(View.GONE, home.bannerAdView.getVisibility());
        assertEquals(View.VISIBLE, layout.getVisibility());

        ConnectivityManager connectivity = (ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is kept so it can be restored after the offline load.
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // With no active network the layout stays visible after a load; once the network is
        // restored, a load hides it.
        home.bannerAdView.loadAd(new AdRequest.Builder().build());
        assertEquals(View.VISIBLE, layout.getVisibility());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        home.bannerAdView.loadAd(new AdRequest.Builder().build());
        assertEquals(View.GONE, layout.getVisibility());
    }

    @Test
    public void pushMessageNotificationOpensItsAlbumAndNewTokenIsLogged() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent push = new Intent(context, MyFirebaseMessagingService.class)
                .putExtra("from", "/topics/all").putExtra("alertTitle", "New album")
                .putExtra("alertMessage", "Listen now").putExtra("action", AppConstants.LibraryTypes.ALBUM_TYPE)
                .putExtra("albumName", "Morning Ragas");
        // Delivering the push extras through startCommand makes the service post a single
        // notification whose text comes from alertMessage.
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
        android.app.Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Listen now", shadowOf(posted).getContentText().toString());

        // The tap opens the app on the splash (a later start with a fresh library), which forwards to the album.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("prefFirstLaunch", true)
                .putString(AppConstants.ExtraKeys.PREF_LAST_FETCH, new DateHelper().getCurrentDate()).commit();
        // Writes an empty slider cache so the splash does not need to fetch it.
        new JsonFileCache(context).writeJson(new JSONObject(), "SliderJson.txt");
        // The intent saved in the notification's PendingIntent is what a tap would launch.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        final SplashScreenActivity splash = SplashScreenActivityTest.launch(tap);
        TestSupport.waitFor(splash::isFinishing);
        // Home is launched with the intent the splash forwarded, and it goes on to the album
        // details.
        MainActivity home = launchMain(shadowOf(splash).getNextStartedActivity());
        Intent details = shadowOf(home).getNextStartedActivity();
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("Morning Ragas", details.getStringExtra(AppConstants.ExtraKeys.ALBUM_NAME));

        // A new-token action makes the service log the token under the NEW_TOKEN tag.
        Robolectric.buildService(MyFirebaseMessagingService.class,
                new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", "token-42"))
                .create().startCommand(0, 1);
        assertEquals("token-42", ShadowLog.getLogsForTag("NEW_TOKEN").get(0).msg);
    }

    @Test
    public void helpShowsLiveLinksAndAboutShowsNameAndVersion() {
        // Help is opened with the player menu as its caller.
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class, new Intent()
                .putExtra(AppConstants.ExtraKeys.calledFrom, "MusicPlayerActivity-Menu")).setup().get();
        TextView contact = help.findViewById(R.id.textContactMail);
        assertTrue(contact.getMovementMethod() instanceof LinkMovementMethod);
        // The contact text carries a URLSpan, and the movement method checked above is what makes
        // it tappable.
        URLSpan[] links = ((Spanned) contact.getText()).getSpans(0, contact.length(), URLSpan.class);
        assertEquals("http://www.vendormusic.example/support/", links[0].getURL());

        MainActivity home = launchMain(null);
        shadowOf(home).clickMenuItem(R.id.menu_about);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        // The version text includes "1.0", and the app name appears in at least one view of the
        // about screen.
        assertTrue(((TextView) about.findViewById(R.id.textAppVersion)).getText().toString().contains("1.0"));
        ArrayList<View> named = new ArrayList<>();
        about.getWindow().getDecorView().findViewsWithText(named, about.getString(R.string.app_name), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(named.isEmpty());
    }
}
