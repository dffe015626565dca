/*
 * Each test starts a fresh server through TestSupport on a temporary copy of its data and stops it
 * afterwards, so downloads never change the shipped data. The activity is steered through the
 * default shared preference "EventLastUpdateDate", the event rows kept by BookmarkManager and the
 * shadowed network state. Results are then read from the activity's downloadTask, eventListView
 * and progressBar fields. Because a download posts its result to the main looper, waitFor keeps
 * running that looper until the field being watched changes.
 */
package com.dorbeto.giri_music.event;

import static com.dorbeto.giri_music.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.TestSupport;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;

import java.util.Calendar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppConstants.ExtraKeys;
import unnamed.BookmarkManager;
import unnamed.DateHelper;
import unnamed.EventItem;

/**
 * The news list against the backend stand-in's events XML: the first open downloads and lists the
 * events newest first, later opens refresh only a stale list (asking first when offline), the
 * refresh button starts and cancels, a tap opens the link or the album, a long press adds a dated
 * event to the calendar.
 */
@RunWith(RobolectricTestRunner.class)
public class EventListActivityTest {

	private BackendServer server;
	private Context app;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void firstOpenDownloadsListsNewestFirstAndOpensLinksAlbumsAndTheCalendar() {
		EventListActivity a = open();
		// The toast and the saved date below are read only after downloadTask has gone back to
		// null, so the download's posted result has already run.
		waitFor(() -> a.downloadTask == null);
		assertEquals(app.getString(R.string.toast_data_updated_success), ShadowToast.getTextOfLatestToast());
		assertEquals(new DateHelper().getCurrentDate(), prefs().getString("EventLastUpdateDate", null));
		ListView list = a.eventListView;
		assertEquals(3, list.getCount());
		// Rows are read by position, so getting "Music camp" at row 0 checks the sort order. Row 2
		// is the event whose tap opens an album instead of a web page.
		View camp = list.getChildAt(0), river = list.getChildAt(2);
		assertEquals("Music camp", ((TextView) camp.findViewById(R.id.event_title)).getText().toString());

		list.performItemClick(camp, 0, 0);
		Intent browser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/camp", browser.getDataString());
		// The position and id given are 2, so the activity looks up the third event. That event
		// carries an album name instead of a link.
		list.performItemClick(river, 2, 2);
		Intent album = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), album.getComponent().getClassName());
		assertEquals("River Songs", album.getStringExtra(ExtraKeys.EXTRA_ALBUM_NAME));

		// Long press on another row than the one tapped last: the calendar gets the pressed event.
		list.getChildAt(1).performLongClick();
		// Item 0 of the long-press dialog is the choice that sends the event to the calendar.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent calendar = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, calendar.getAction());
		assertEquals("vnd.android.cursor.item/event", calendar.getType());
		assertEquals("Temple Bells release day", calendar.getStringExtra("title"));
		// beginTime holds epoch milliseconds. It is turned back into a date in the default time
		// zone so the day of the month can be checked.
		Calendar begin = Calendar.getInstance();
		begin.setTimeInMillis(calendar.getLongExtra("beginTime", 0));
		assertEquals(2, begin.get(Calendar.DAY_OF_MONTH));
	}

	@Test
	public void laterOpensRefreshOnlyAStaleListAndAskFirstOffline() {
		// One stored row plus a last-update date of today makes the list fresh. The activity then
		// shows that row and starts no download.
		BookmarkManager store = new BookmarkManager(app);
		store.insertEvent("Old news", "", "", "", "", "", "");
		String today = new DateHelper().getCurrentDate();
		prefs().edit().putString("EventLastUpdateDate", today).commit();
		EventListActivity fresh = open();
		assertNull(fresh.downloadTask);
		assertEquals(1, fresh.eventListView.getCount());

		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		// Yesterday is formatted with DateHelper.DATE_FORMAT, the same pattern the activity
		// parses, so the stored date reads as one day old.
		prefs().edit().putString("EventLastUpdateDate", new java.text.SimpleDateFormat(DateHelper.DATE_FORMAT).format(yesterday.getTime())).commit();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// Setting the active network to null makes the stale list ask first instead of
		// downloading. The saved NetworkInfo is put back afterwards so the next open can download.
		shadowOf(cm).setActiveNetworkInfo(null);
		EventListActivity offline = open();
		assertNull(offline.downloadTask);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.txt_title_slow_internet),
				((TextView) ask.findViewById(R.id.download_dialog_title)).getText().toString());
		shadowOf(cm).setActiveNetworkInfo(network);

		// The network is back and the date is still yesterday, so this open downloads. The three
		// downloaded events replace the single old row, and the date moves to today.
		EventListActivity stale = open();
		waitFor(() -> stale.eventListView.getCount() == 3); // the old list is replaced
		assertEquals(today, prefs().getString("EventLastUpdateDate", null));

		// The refresh button starts a download, and a second tap cancels it.
		View refresh = stale.findViewById(R.id.Button_refresh_toolbar);
		refresh.performClick();
		assertNotNull(stale.downloadTask);
		// The second tap reaches the activity while its task is still running, and it clears
		// downloadTask straight away.
		refresh.performClick();
		assertNull(stale.downloadTask);
		// Waiting for the progress bar to hide lets the cancelled task finish on the main looper
		// before tearDown stops the server.
		waitFor(() -> stale.progressBar.getVisibility() == View.GONE); // the cancelled task ends
	}

	/** Opens the list as the home screen's news button does. */
	private EventListActivity open() {
		// setup() runs create, start and resume. The idle call then runs whatever those steps
		// posted to the main looper.
		EventListActivity a = Robolectric.buildActivity(EventListActivity.class, new Intent(app, EventListActivity.class)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private android.content.SharedPreferences prefs() {
		return PreferenceManager.getDefaultSharedPreferences(app);
	}
}
