package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.dorbeto.giri_music.tab.OnlineLibraryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

import unnamed.AppConstants;
import unnamed.DateHelper;
import unnamed.JsonFileCache;

/**
 * The splash screen's jobs: the terms panel on the first start, the later start, the cached
 * library's freshness and its fetch from the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {

    private backend.BackendServer server;
    private SharedPreferences prefs;
    private JsonFileCache cache;

    @Before
    public void setUp() {
        AppConstants.splashPending = true;
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        cache = new JsonFileCache(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        if (server != null) server.stop();
    }

    private void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    /** Starts the splash as the launcher does and plays its logo animation to the end. */
    static SplashScreenActivity launch(Intent intent) {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    @Test
    public void firstStartFetchesShowsTermsAndAgreeOpensHomeThenLibrary() throws Exception {
        startServer();
        final SplashScreenActivity splash = launch(null);
        TestSupport.waitFor(() -> splash.agreementLayout.getVisibility() == View.VISIBLE);
        assertTrue(cache.readJson("SliderJson.txt").has("BANNER"));
        assertEquals(new DateHelper().getCurrentDate(), prefs.getString(AppConstants.ExtraKeys.PREF_LAST_FETCH, null));
        assertNull(shadowOf(splash).getNextStartedActivity());

        splash.findViewById(R.id.btn_agree).performClick();
        assertTrue(prefs.getBoolean("prefFirstLaunch", false));
        assertTrue(splash.isFinishing());
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());

        // The home screen opened from the splash goes on to the library.
        MainActivity home = MainActivityTest.launchMain(main);
        assertEquals(OnlineLibraryActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void denyClosesWithoutHome() throws Exception {
        startServer();
        final SplashScreenActivity splash = launch(null);
        TestSupport.waitFor(() -> splash.agreementLayout.getVisibility() == View.VISIBLE);
        splash.findViewById(R.id.btn_deny).performClick();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertFalse(prefs.getBoolean("prefFirstLaunch", false));
    }

    @Test
    public void laterStartWithFreshCacheOpensHomeWithoutPanelOrFetch() throws Exception {
        // No server runs: a fresh cache needs none.
        prefs.edit().putBoolean("prefFirstLaunch", true)
                .putString(AppConstants.ExtraKeys.PREF_LAST_FETCH, new DateHelper().getCurrentDate()).commit();
        cache.writeJson(new JSONObject().put("cached", true), "SliderJson.txt");
        final SplashScreenActivity splash = launch(null);
        TestSupport.waitFor(splash::isFinishing);
        assertNotEquals(View.VISIBLE, splash.agreementLayout.getVisibility());
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(cache.readJson("SliderJson.txt").has("cached"));
    }

    @Test
    public void staleCacheIsDeletedAndFetchedAgain() throws Exception {
        startServer();
        prefs.edit().putBoolean("prefFirstLaunch", true)
                .putString(AppConstants.ExtraKeys.PREF_LAST_FETCH, "31/05/2024").commit();
        cache.writeJson(new JSONObject().put("cached", true), "SliderJson.txt");
        cache.writeJson(new JSONObject().put("cached", true), "TabData.txt");
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Today is the 1st of the next month for this start: one day after the last fetch reaches refreshDays.
        splash.dateHelper = new DateHelper() {
            @Override
            public String getCurrentDate() {
                return "01/06/2024";
            }
        };
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TestSupport.waitFor(splash::isFinishing);
        assertFalse(cache.fileExists("TabData.txt"));
        JSONObject library = cache.readJson("SliderJson.txt");
        assertFalse(library.has("cached"));
        assertTrue(library.has("BANNER"));
        assertEquals("01/06/2024", prefs.getString(AppConstants.ExtraKeys.PREF_LAST_FETCH, null));
    }

    @Test
    public void fetchWithNoReplyStillMovesOn() throws Exception {
        // The backend drops the connection: the fetch gets no reply and the splash still moves on.
        ServerSocket dropping = null;
        while (dropping == null) {
            try {
                dropping = new ServerSocket(8765, 50, InetAddress.getByName("127.0.0.1"));
            } catch (BindException e) {
                Thread.sleep(500); // another run holds the port for a while
            }
        }
        final ServerSocket port = dropping;
        new Thread(() -> {
            try {
                while (true) port.accept().close();
            } catch (IOException e) {
                // closed at the end of the test
            }
        }).start();
        prefs.edit().putBoolean("prefFirstLaunch", true).commit();
        final SplashScreenActivity splash = launch(null);
        try {
            TestSupport.waitFor(splash::isFinishing);
        } finally {
            port.close();
        }
        assertFalse(cache.fileExists("SliderJson.txt"));
        assertEquals(MainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void replyThatCannotBeKeptShowsToastAndSplashStays() throws Exception {
        startServer();
        prefs.edit().putBoolean("prefFirstLaunch", true).commit();
        final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // One task at a time to the logo animation's end, which starts the fetch; its reply waits on the main
        // looper (stepping to the next task's time would run a quick reply too).
        while (splash.fetchTask == null) shadowOf(Looper.getMainLooper()).runOneTask();
        splash.fetchTask.get(10, TimeUnit.SECONDS);
        // The storage goes away before the reply is written: the app has no files folder then.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNKNOWN);
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals(splash.getString(R.string.toast_cant_fetch_data), ShadowToast.getTextOfLatestToast());
        assertFalse(splash.isFinishing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }
}
