/*
 * Drives AllAlbumsActivity through Robolectric with the intents that OnlineLibraryActivity starts
 * from its category items, view-all links and search icon, against a BackendServer started before
 * each test and stopped after it. The helpers share one pattern: open the screen, wait until the
 * server's data has made a view visible, then read album names from the list adapter. The paging
 * test swaps the AsyncTask executor so that it can count and run the page fetches by hand. The
 * other tests cover a server that gives no reply, the free and paid libraries, and search with its
 * keyword filter, the back button and a dropped network.
 */
package com.dorbeto.giri_music.tab;

import static com.dorbeto.giri_music.tab.OnlineLibraryActivityTest.nextStarted;
import static com.dorbeto.giri_music.tab.OnlineLibraryActivityTest.openLibrary;
import static com.dorbeto.giri_music.tab.OnlineLibraryActivityTest.row;
import static com.dorbeto.giri_music.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.TestSupport;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import backend.BackendServer;
import unnamed.Album;
import unnamed.AlbumListFragment;
import unnamed.AppConstants.ExtraKeys;

/**
 * The tabs and the search, opened from the library home as the app opens them, against the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AllAlbumsActivityTest.RealTabHost.class, AllAlbumsActivityTest.RealTabSpec.class})
public class AllAlbumsActivityTest {

    /** The host's TabHost: Robolectric's own shadow keeps tabs in a list and adds no indicator to the TabWidget. */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    /** The host's tab spec, to go with {@link RealTabHost}. */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    // Set anew for each test; a test may stop it early to take away the server's reply.
    BackendServer server;

    @Before
    public void startServer() throws Exception {
        // Starts the server on the port the app's URLs point at, so the screens under test reach
        // it with no other setup.
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Opens the tabs with the intent the library home started, once the tab data is in. */
    static AllAlbumsActivity openTabs(Intent started) {
        // setup() runs the activity through create, start and resume, but the tab data arrives
        // later from the server. Waiting for the TabHost to become visible is what marks that the
        // data is in.
        AllAlbumsActivity a = Robolectric.buildActivity(AllAlbumsActivity.class, started).setup().get();
        waitFor(() -> a.tabHost.getVisibility() == View.VISIBLE);
        return a;
    }

    /** The list of the tab shown, once it has rows. */
    static ListView shownList(AllAlbumsActivity a) {
        // The fragments list is indexed by pager position, so the current item picks the fragment
        // of the tab on screen.
        AlbumListFragment f = (AlbumListFragment) a.fragments.get(a.viewPager.getCurrentItem());
        // All three conditions are needed: the fragment creates its list lazily, shows it only
        // after its load, and has children only once layout has run.
        waitFor(() -> f.listView != null && f.listView.getVisibility() == View.VISIBLE && f.listView.getChildCount() > 0);
        return f.listView;
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((Album) list.getAdapter().getItem(i)).getAlbumName());
        }
        // Reads from the adapter, not from the children, so rows that are not laid out are counted
        // as well.
        return names;
    }

    /** Scrolls to the last row and ends the scroll, as a fling to the end does. */
    static void scrollToEnd(ListView list) {
        // The last row is count minus one; selecting it moves the list to its end, and the short
        // idle lets that layout run.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The listener is read from AbsListView's private mOnScrollListener field. Calling it with
        // SCROLL_STATE_IDLE delivers the end of scroll that a real fling would report.
        AbsListView.OnScrollListener listener = ReflectionHelpers.getField(list, "mOnScrollListener");
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void categoryTabListsItsAlbumsAndTheAllTabPagesToTheEnd() throws Exception {
        OnlineLibraryActivity home = openLibrary();
        // The Category row reads Classical, Devotional, Folk, so child 2 is Folk.
        row(home, "Category").getChildAt(2).performClick();
        // The controller is kept so that the test can pause and resume the activity further down.
        ActivityController<AllAlbumsActivity> tabs = Robolectric.buildActivity(AllAlbumsActivity.class, nextStarted()).setup();
        AllAlbumsActivity a = tabs.get();
        waitFor(() -> a.tabHost.getVisibility() == View.VISIBLE);
        // Folk is the third category but pager item 3, because the all-albums tab sits at item 0
        // ahead of the categories.
        assertEquals(3, a.viewPager.getCurrentItem());
        assertEquals(Arrays.asList("Village Tales", "River Songs"), names(shownList(a)));

        // Clicking the first tab indicator only works because the real TabHost code built the
        // indicators.
        a.tabHost.getTabWidget().getChildAt(0).performClick();
        // Kept so the test can read this fragment's loadTask after the later pages.
        AlbumListFragment all = (AlbumListFragment) a.fragments.get(0);
        ListView list = shownList(a);
        assertEquals(Arrays.asList("Monsoon Symphony", "Village Tales", "River Songs", "Temple Bells"), names(list));
        // Two ends reached before the next page's fetch runs ask for it once; a pause cancels that fetch,
        // and the next end asks again.
        List<Runnable> fetches = new ArrayList<>();
        // The paused AsyncTask shadow hands each fetch to this list instead of running it, so the
        // number of requests can be counted.
        ShadowPausedAsyncTask.overrideExecutor(fetches::add);
        scrollToEnd(list);
        scrollToEnd(list);
        assertEquals(1, fetches.size());
        tabs.pause().resume();
        scrollToEnd(list);
        assertEquals(2, fetches.size());
        // Restores the default executor so that the task run next, and any later ones, run
        // normally.
        ShadowPausedAsyncTask.overrideExecutor(null);
        // Runs only the second captured fetch, the one asked for after the resume; the first one,
        // cancelled by the pause, is left unrun.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(fetches.get(1));
        // The first page gave 4 rows and the second page adds 2, making 6.
        waitFor(() -> list.getAdapter().getCount() == 6);
        assertEquals(Arrays.asList("Evening Bhajans", "Morning Ragas"), names(list).subList(4, 6));
        scrollToEnd(list);
        // loadTask goes back to null when the third page's fetch ends; that page comes back empty.
        waitFor(() -> all.loadTask == null);
        scrollToEnd(list); // the empty page ended the paging: no further request
        assertNull(all.loadTask);
        assertEquals(6, list.getAdapter().getCount());

        // Row 0 of the all-albums tab is Monsoon Symphony, as the earlier name list shows.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent details = nextStarted();
        assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("AllAlbumsActivity", details.getStringExtra(ExtraKeys.ORIGIN));
        assertEquals("Monsoon Symphony", details.getStringExtra(ExtraKeys.BOOK_NAME));
        // The album's fields travel as a string array, with the name at index 1.
        assertEquals("Monsoon Symphony", details.getStringArrayExtra(ExtraKeys.ALBUM)[1]);
        assertNotNull(details.getByteArrayExtra(ExtraKeys.EXTRA_ALBUM_IMAGE));
    }

    @Test
    public void tabDataWithNoReplyShowsTheError() throws Exception {
        OnlineLibraryActivity home = openLibrary();
        row(home, "Category").getChildAt(2).performClick();
        Intent started = nextStarted();
        // Stopped after the home screen has given its intent but before the tab screen asks for
        // its data, so the tab data request finds no server.
        server.stop();
        AllAlbumsActivity a = Robolectric.buildActivity(AllAlbumsActivity.class, started).setup().get();
        waitFor(() -> a.emptyView.getVisibility() == View.VISIBLE);
        // On failure the spinner is hidden and the empty view shows the can't-fetch message.
        assertEquals(View.GONE, a.progressBar.getVisibility());
        assertEquals(a.getString(R.string.toast_cant_fetch_data), a.emptyViewText.getText().toString());
    }

    @Test
    public void freeAndPaidLibrariesListOnlyTheirType() throws Exception {
        OnlineLibraryActivity home = openLibrary();
        // Child 0 of mainLayout is the banner slider and the rows follow in the order Category,
        // Latest, Featured, free, paid, so child 4 is the free row.
        home.mainLayout.getChildAt(4).findViewById(R.id.textview_album_view_all).performClick();
        AllAlbumsActivity a = openTabs(nextStarted());
        assertEquals(a.getString(R.string.txt_Library_Free), ((android.widget.TextView) a.findViewById(R.id.window_title)).getText());
        // The free library's first tab lists only the free albums, in the order the server sends
        // them.
        assertEquals(Arrays.asList("Village Tales", "Evening Bhajans", "Morning Ragas"), names(shownList(a)));

        // Child 5 is the paid row; its view-all link opens a second tab screen.
        home.mainLayout.getChildAt(5).findViewById(R.id.textview_album_view_all).performClick();
        a = openTabs(nextStarted());
        a.tabHost.getTabWidget().getChildAt(1).performClick();
        // In the paid library the second tab holds the single paid album that tab lists.
        assertEquals(Arrays.asList("Monsoon Symphony"), names(shownList(a)));
    }

    @Test
    public void searchListsResultsOrNotFoundWidensByKeywordsAndClears() throws Exception {
        OnlineLibraryActivity home = openLibrary();
        // The search icon starts the tab screen with the extra that focuses the search field.
        home.searchIcon.performClick();
        AllAlbumsActivity a = openTabs(nextStarted());
        // submit is false, yet the query still runs a search; the wait ends when the spinner is
        // gone and the result adapter exists.
        a.searchView.setQuery("river", false);
        waitFor(() -> a.progressBar.getVisibility() == View.GONE && a.albumListAdapter != null);
        assertEquals(View.GONE, a.tabHost.getVisibility());
        assertEquals(Arrays.asList("River Songs"), names(a.albumList));
        // Lets the result rows lay out so that child 0 exists to be clicked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        a.albumList.performItemClick(a.albumList.getChildAt(0), 0, 0);
        Intent details = nextStarted();
        assertEquals("AllAlbumsActivity", details.getStringExtra(ExtraKeys.ORIGIN));
        assertEquals("River Songs", details.getStringExtra(ExtraKeys.BOOK_NAME));
        // Clearing the query swaps back at once, with no wait: the results are hidden and the tabs
        // shown.
        a.searchView.setQuery("", false);
        assertEquals(View.GONE, a.albumList.getVisibility());
        assertEquals(View.VISIBLE, a.tabHost.getVisibility());

        // No title matches "sitar", so the not-found text shows.
        a.searchView.setQuery("sitar", false);
        waitFor(() -> a.progressBar.getVisibility() == View.GONE && a.albumListAdapter != null);
        assertEquals(View.VISIBLE, a.noResultsText.getVisibility());
        // The filter button shows the keyword options.
        a.searchFilterButton.performClick();
        assertEquals(View.VISIBLE, a.keywordLayout.getVisibility());
        // Ticking keywords reruns the last query with keyword matching turned on, which finds an
        // album by its keywords.
        a.keywordsCheckBox.performClick();
        waitFor(() -> a.progressBar.getVisibility() == View.GONE && a.albumListAdapter != null);
        assertEquals(Arrays.asList("Morning Ragas"), names(a.albumList));
        assertEquals(View.GONE, a.noResultsText.getVisibility());

        a.onBackPressed(); // the first back leaves the results for the tabs, the second the screen
        assertFalse(a.isFinishing());
        assertEquals(View.GONE, a.albumList.getVisibility());
        assertEquals(View.VISIBLE, a.tabHost.getVisibility());
        a.onBackPressed();
        assertTrue(a.isFinishing());

        // With no active network info the app sees no connection, so a submitted search only shows
        // a toast.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        a.searchView.setQuery("bells", true);
        assertEquals(a.getString(R.string.internet_connnection_not_avalibale), ShadowToast.getTextOfLatestToast());
    }
}
