/*
 * Drives OnlineLibraryActivity through Robolectric against a BackendServer started before each
 * test. It checks the library home's rows and their order, the banners and the rating banner
 * counted by launches, the cached library, the offline view and its retry, the refresh, and now
 * playing. It also checks the intents its taps start, read one at a time from Robolectric's
 * started-activity queue. The static helpers openLibrary, row and nextStarted are reused by
 * AllAlbumsActivityTest to reach the tab screen the way the app does. MainActivity.musicService is
 * static, so it is reset after each test along with stopping the server.
 */
package com.dorbeto.giri_music.tab;

import static com.dorbeto.giri_music.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.MyAlbumsActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.TestSupport;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppConstants.ExtraKeys;
import unnamed.JsonFileCache;
import unnamed.MusicPlayerServiceInterface;

/**
 * The library home against the backend stand-in: its rows, banners, rating banner, offline view, refresh, now
 * playing, and the screens its taps open.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineLibraryActivityTest {

    /**
     * Set anew for each test and stopped after it.
     */
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // The server is stopped first, then the static service is cleared.
        server.stop();
        // Static, so a proxy set by the now-playing test would otherwise stay in place for the
        // tests that follow.
        MainActivity.musicService = null;
    }

    static OnlineLibraryActivity openLibrary() {
        OnlineLibraryActivity a = Robolectric.buildActivity(OnlineLibraryActivity.class).setup().get();
        // The spinner goes away once the library data has been laid out into rows.
        waitFor(() -> a.progressBar.getVisibility() == View.GONE);
        // Drains every intent queued while opening, so the next nextStarted call returns only what
        // a later tap starts.
        while (nextStarted() != null) {
            // the phone-state permission request
        }
        return a;
    }

    /** The row titles under the banner slider. */
    static List<String> rowTitles(OnlineLibraryActivity a) {
        List<String> titles = new ArrayList<>();
        // Starts at 1 because child 0 is the banner slider, which has no title.
        for (int i = 1; i < a.mainLayout.getChildCount(); i++) {
            titles.add(((TextView) a.mainLayout.getChildAt(i).findViewById(R.id.textview_album_slider_title)).getText().toString());
        }
        return titles;
    }

    /** The items of the row with this title. */
    static ViewGroup row(OnlineLibraryActivity a, String title) {
        // The +1 skips the slider, matching rowTitles; the title has to be one of the row titles.
        return a.mainLayout.getChildAt(1 + rowTitles(a).indexOf(title)).findViewById(R.id.layout_album_slider_body);
    }

    static List<String> names(ViewGroup row) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            // Reads the item views in the row, so only inflated items are listed.
            names.add(((TextView) row.getChildAt(i).findViewById(R.id.textview_album_title)).getText().toString());
        }
        return names;
    }

    static Intent nextStarted() {
        // Takes the oldest started intent not yet read off the queue, or null when none is left.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheServersRowsAndAnAlbumOpensItsDetails() throws Exception {
        OnlineLibraryActivity a = openLibrary();
        String free = a.getString(R.string.txt_header_free), paid = a.getString(R.string.txt_header_paid);
        // Five rows: the three named by the server's sections, then the free and paid headers from
        // the app's strings.
        assertEquals(Arrays.asList("Category", "Latest", "Featured", free, paid), rowTitles(a));
        assertEquals(Arrays.asList("Classical", "Devotional", "Folk"), names(row(a, "Category")));
        assertEquals(Arrays.asList("Evening Bhajans", "Morning Ragas", "Village Tales"), names(row(a, free)));
        assertEquals(Arrays.asList("River Songs", "Temple Bells", "Monsoon Symphony"), names(row(a, paid)));
        // The slider's first child is its ViewPager, with one page for each of the server's three
        // banners.
        assertEquals(3, ((ViewPager) ((ViewGroup) a.bannerSlider).getChildAt(0)).getAdapter().getCount());
        // A fetched library is written to this cache file, and the next open reads it from there.
        assertTrue(a.jsonCache.fileExists("SliderJson.txt"));
        // LAST_UPDATED is set only by a fetch; the cache test checks that it stays unset.
        assertNotNull(PreferenceManager.getDefaultSharedPreferences(a).getString(ExtraKeys.LAST_UPDATED, null));

        // The free row reads Evening Bhajans, Morning Ragas, Village Tales, so child 1 is Morning
        // Ragas.
        row(a, free).getChildAt(1).performClick();
        Intent details = nextStarted();
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("OnlineLibraryActivity", details.getStringExtra(ExtraKeys.ORIGIN));
        assertEquals("Morning Ragas", details.getStringExtra(ExtraKeys.BOOK_NAME));
        String[] fields = details.getStringArrayExtra(ExtraKeys.ALBUM);
        // The album goes to the details screen as 27 strings: the id at index 0, the name at 1 and
        // the library type at 8.
        assertEquals(27, fields.length);
        assertArrayEquals(new String[]{"1", "Morning Ragas"}, Arrays.copyOf(fields, 2));
        assertEquals(AppConstants.LibraryTypes.FREE, fields[8]);
    }

    @Test
    public void cachedLibraryWithAnEmptySectionKeepsTheRowsAfterIt() throws Exception {
        // Fetches page 1 straight from the server so that the cache holds real data.
        HashMap<String, String> params = new HashMap<>();
        params.put(ExtraKeys.PARAM_PAGE, "1");
        JSONObject library = new ApiClient().makeHttpRequest(AppConstants.SERVER_URL, params);
        // Empties the Featured section before the library is cached.
        library.put("FEATURED", new JSONArray());
        // Written before the activity opens, so it loads from this file rather than from the
        // server.
        new JsonFileCache(RuntimeEnvironment.getApplication()).writeJson(library, "SliderJson.txt");

        OnlineLibraryActivity a = openLibrary();
        // Only the empty Featured row is gone; the free and paid rows after it still show.
        assertEquals(Arrays.asList("Category", "Latest", a.getString(R.string.txt_header_free),
                a.getString(R.string.txt_header_paid)), rowTitles(a));
        // read from the cache: no fetch stamps the date
        assertNull(PreferenceManager.getDefaultSharedPreferences(a).getString(ExtraKeys.LAST_UPDATED, null));
    }

    @Test
    public void bannersOpenTheirAlbumAndTheRatingBannerShowsAtTheSetLaunch() throws Exception {
        OnlineLibraryActivity a = openLibrary();
        // The slider's ViewPager holds the banner pages.
        ViewPager pager = (ViewPager) ((ViewGroup) a.bannerSlider).getChildAt(0);
        pager.setCurrentItem(0, false); // pages 0 and 1 are laid out
        // Clicks every laid-out page; only the page whose action opens an album starts an
        // activity.
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick(); // the welcome banner's action is NONE
        }
        // That banner opens River Songs with origin "EventListActivity", and the null after it
        // shows that no other intent was started.
        Intent details = nextStarted();
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("River Songs", details.getStringExtra(ExtraKeys.BOOK_NAME));
        assertEquals("EventListActivity", details.getStringExtra(ExtraKeys.ORIGIN));
        assertNull(nextStarted());

        Context app = RuntimeEnvironment.getApplication();
        // With LAUNCH_COUNT at SHOW_AFTER, the next open shows the rating banner.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(AppConstants.RatingSettings.LAUNCH_COUNT, AppConstants.RatingSettings.SHOW_AFTER).commit();
        a = openLibrary();
        pager = (ViewPager) ((ViewGroup) a.bannerSlider).getChildAt(0);
        // A single page: the rating banner takes the place of the server's three banners.
        assertEquals(1, pager.getAdapter().getCount());
        // Showing the rating banner resets the launch count to 0.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt(AppConstants.RatingSettings.LAUNCH_COUNT, -1));
        pager.getChildAt(0).performClick();
        // Tapping the banner opens the app's store page and records RATED.
        assertEquals("market://details?id=com.dorbeto.giri_music", nextStarted().getDataString());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(AppConstants.RatingSettings.RATED, false));
        // The count is set again, but RATED is now true.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt(AppConstants.RatingSettings.LAUNCH_COUNT, AppConstants.RatingSettings.SHOW_AFTER).commit();
        a = openLibrary(); // rated: the server's banners again
        assertEquals(3, ((ViewPager) ((ViewGroup) a.bannerSlider).getChildAt(0)).getAdapter().getCount());
    }

    @Test
    public void categoryViewAllAndSearchOpenTheTabs() throws Exception {
        OnlineLibraryActivity a = openLibrary();
        row(a, "Category").getChildAt(2).performClick(); // the interstitial shows first, its dismissal opens
        Intent tabs = nextStarted();
        assertEquals(AllAlbumsActivity.class.getName(), tabs.getComponent().getClassName());
        // The category tapped becomes the selected tab, and the three category names are passed
        // along as the tab names.
        assertEquals("Folk", tabs.getStringExtra(ExtraKeys.EXTRA_SELECTED_TAB));
        assertEquals(Arrays.asList("Classical", "Devotional", "Folk"), tabs.getStringArrayListExtra(ExtraKeys.EXTRA_TAB_NAMES));

        // Child 5 is the paid row; its view-all asks for the PAID library with the ALL tab
        // selected.
        a.mainLayout.getChildAt(5).findViewById(R.id.textview_album_view_all).performClick();
        tabs = nextStarted();
        assertEquals(AppConstants.LibraryTypes.PAID, tabs.getStringExtra(ExtraKeys.EXTRA_LIBRARY_TYPE));
        assertEquals(AppConstants.LibraryTypes.ALL, tabs.getStringExtra(ExtraKeys.EXTRA_SELECTED_TAB));

        a.searchIcon.performClick();
        // The search icon opens the same screen with search focus asked for.
        assertTrue(nextStarted().getBooleanExtra(ExtraKeys.EXTRA_FOCUS_SEARCH, false));
    }

    @Test
    public void offlineEmptyViewOpensMyAlbumsAndRetryLoads() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Saved so the network can be brought back later for the retry.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the activity shows its offline empty view in place of the rows.
        shadowOf(cm).setActiveNetworkInfo(null);
        OnlineLibraryActivity a = Robolectric.buildActivity(OnlineLibraryActivity.class).setup().get();
        // Runs the work posted to the main looper during startup, so the empty view's state is
        // settled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, a.emptyView.getVisibility());
        // The offline empty view leads to the albums already on the device.
        a.emptyView.performClick();
        assertEquals(MyAlbumsActivity.class.getName(), nextStarted().getComponent().getClassName());

        shadowOf(cm).setActiveNetworkInfo(online);
        // The snackbar's action is the retry; with the network back it loads the library.
        a.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        waitFor(() -> a.progressBar.getVisibility() == View.GONE);
        assertEquals(View.GONE, a.emptyView.getVisibility());
        // The same five rows as a normal open.
        assertEquals(5, rowTitles(a).size());
    }

    @Test
    public void refreshAsksThenFetchesAnew() throws Exception {
        OnlineLibraryActivity a = openLibrary();
        a.refreshButton.performClick();
        // The confirm dialog's positive button removes the cached library.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(a.jsonCache.fileExists("SliderJson.txt"));
        // It then restarts the home screen and finishes this one, so the new instance fetches
        // afresh.
        assertEquals(OnlineLibraryActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void nowPlayingOpensThePlayerOrToasts() throws Exception {
        OnlineLibraryActivity a = openLibrary();
        // A one-element array lets the handler below see the flag change between the two clicks.
        final boolean[] playing = {false};
        // A dynamic proxy stands in for the service: isPlaylistLoaded returns the flag,
        // getPlaybackInfo returns a fixed array, and every other call returns null.
        MainActivity.musicService = (MusicPlayerServiceInterface) Proxy.newProxyInstance(
                MusicPlayerServiceInterface.class.getClassLoader(), new Class<?>[]{MusicPlayerServiceInterface.class},
                (proxy, method, args) -> method.getName().equals("isPlaylistLoaded") ? playing[0]
                        : method.getName().equals("getPlaybackInfo") ? new String[]{"2", "", "Morning Ragas", "Dawn", "/a/dawn.sof"} : null);
        // Nothing is playing, so the button only toasts and starts nothing.
        a.nowPlayingButton.performClick();
        assertEquals(a.getString(R.string.No_track_is_playing), ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // Playing: the button opens the player.
        playing[0] = true;
        a.nowPlayingButton.performClick();
        Intent player = nextStarted();
        assertEquals(MusicPlayerActivity.class.getName(), player.getComponent().getClassName());
        // The chapter number 2 comes from the first entry of the playback info, parsed as an int.
        assertEquals(2, player.getIntExtra(ExtraKeys.chapterNumber, -1));
        // The book name is the third entry of the playback info.
        assertEquals("Morning Ragas", player.getStringExtra(ExtraKeys.bookName));
        assertEquals("SHORTCUT-MENU-ON-HOME-SCREEN", player.getStringExtra(ExtraKeys.calledFrom));
    }
}
