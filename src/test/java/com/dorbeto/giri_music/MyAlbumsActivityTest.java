/*
 * Drives MyAlbumsActivity under Robolectric against one backend server for the whole class,
 * started in startServer and stopped in stopServer. After each test the progress dialog is
 * dismissed and the static player binder is cleared. Tests that need a user call login first.
 * Albums reach the device through download, which calls save to fetch the album record and record
 * a purchase, then calls fetch to run DownloadManager until it finishes. MarksListsTest imports
 * login, save and bindPlayer from here; bindPlayer installs a player with nothing loaded in
 * MainActivity.musicService, and fetchChapter copies a chapter's audio into the folder that folder
 * returns.
 */
package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dorbeto.giri_music.loginModule.LoginActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerService;
import com.dorbeto.giri_music.purchase.PurchaseActivityNew;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;
import com.dorbeto.giri_music.tab.OnlineLibraryActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AlbumInfo;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.LibraryTypes;
import unnamed.AppUtils;
import unnamed.BookmarkManager;
import unnamed.EventUpdater;
import unnamed.MusicPlayerServiceInterface;

/**
 * My Albums against albums downloaded from the backend stand-in: the login gate, the list without
 * demo copies and its empty view, a row's details, the demo and full buttons, the delete panel and
 * the menu. Its static helpers store albums and bind the player for the chapter list tests too.
 */
@RunWith(RobolectricTestRunner.class)
public class MyAlbumsActivityTest {

	/**
	 * Static because the server runs once for the whole class.
	 */
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@After
	public void stop() {
		// Dismisses any progress dialog AppUtils still holds and clears the static binder, so
		// neither carries into the next test.
		AppUtils.dismissProgressDialog();
		MainActivity.musicService = null;
	}

	@Test
	public void loggedOutOpensLoginAndCloses() {
		// No login has run, so the screen sees no session and hands over to LoginActivity.
		MyAlbumsActivity a = Robolectric.buildActivity(MyAlbumsActivity.class).setup().get();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void listsStoredAlbumsWithoutDemoCopiesOrItsEmptyView() throws Exception {
		login();
		MyAlbumsActivity a = Robolectric.buildActivity(MyAlbumsActivity.class).setup().get();
		// Before any download the empty view shows, and the loading bar is invisible rather than
		// gone.
		assertEquals(View.VISIBLE, a.emptyLayout.getVisibility());
		assertEquals(View.INVISIBLE, a.loadingBar.getVisibility());

		// One full and one demo album; both list under the plain album name, and the demo copy
		// gets no row of its own.
		download("Evening Bhajans", false);
		download("Temple Bells", true);
		// refreshAlbumList reads the stored albums again and hides the empty view once any are
		// found.
		a.refreshAlbumList();
		assertEquals(View.GONE, a.emptyLayout.getVisibility());
		assertEquals(2, a.albumListView.getAdapter().getCount());
		assertEquals("Evening Bhajans", a.albumList.get(0).getAlbumName());
		assertEquals("Temple Bells", a.albumList.get(1).getAlbumName());

		// Position 1 is Temple Bells, so its details screen opens with that name.
		shadowOf(a.albumListView).performItemClick(1);
		Intent details = shadowOf(a).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals("Temple Bells", details.getStringExtra(ExtraKeys.ALBUM_NAME));
		assertEquals("3", details.getStringArrayExtra(ExtraKeys.ALBUM_DETAILS)[0]);
	}

	@Test
	public void demoButtonOpensTheDemoChaptersAndThePaidButtonThePurchase() throws Exception {
		login();
		download("Temple Bells", true);
		MyAlbumsActivity a = Robolectric.buildActivity(MyAlbumsActivity.class).setup().get();
		// A row built straight from the adapter, carrying the button listeners the adapter sets.
		View row = a.albumListView.getAdapter().getView(0, null, a.albumListView);

		row.findViewById(R.id.btn_album_row_demo).performClick();
		Intent demo = shadowOf(a).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), demo.getComponent().getClassName());
		// The demo opens under the album name plus the demo suffix, with content from the album's
		// demo folder.
		assertEquals("Temple Bells" + LibraryTypes.DEMO_SUFFIX, demo.getStringExtra(ExtraKeys.ALBUM_NAME));
		assertTrue(demo.getStringExtra(ExtraKeys.CONTENT).endsWith("Bells/demo"));

		row.findViewById(R.id.btn_album_row_paid).performClick();
		// The paid button starts the purchase for result with request code 111; clearing the queue
		// afterwards means the later null check sees only what the result itself starts.
		IntentForResult buy = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).clearNextStartedActivities();
		assertEquals(PurchaseActivityNew.class.getName(), buy.intent.getComponent().getClassName());
		assertEquals(111, buy.requestCode);
		assertEquals("album_temple_bells", buy.intent.getStringExtra(ExtraKeys.PRODUCT_ID));
		// Billing answers unpaid: the user leaves the purchase screen and nothing opens.
		PurchaseActivityNew unpaid = Robolectric.buildActivity(PurchaseActivityNew.class, buy.intent).setup().get();
		// The cancel button's result code and intent are fed back to My Albums as this request's
		// result, and nothing opens on them.
		unpaid.cancelButton.performClick();
		shadowOf(a).receiveResult(buy.intent, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
		assertNull(shadowOf(a).getNextStartedActivity());
		// A purchase that went through opens the full chapters.
		shadowOf(a).receiveResult(buy.intent, Activity.RESULT_OK, null);
		Intent full = shadowOf(a).getNextStartedActivity();
		assertEquals("Temple Bells", full.getStringExtra(ExtraKeys.ALBUM_NAME));
		assertTrue(full.getStringExtra(ExtraKeys.CONTENT).endsWith("Bells/full"));
	}

	@Test
	public void confirmedDeleteRemovesTheAlbumItsDemoAndTheirFilesAndStopsThePlayer() throws Exception {
		login();
		download("Temple Bells", true);
		download("Evening Bhajans", false);
		MusicPlayerServiceInterface player = bindPlayer();
		// The player holds the demo copy, so deleting the album must stop it as well.
		assertTrue(player.loadPlaylist("Temple Bells" + LibraryTypes.DEMO_SUFFIX, "Dawn Bells", 0, 0, 0, 0));
		MyAlbumsActivity a = Robolectric.buildActivity(MyAlbumsActivity.class).setup().get();
		BookmarkManager store = new BookmarkManager(a);

		// Position 0 is Temple Bells, downloaded first; a long press swaps the row to its delete
		// panel.
		View row = longPress(a, 0);
		assertEquals(View.VISIBLE, row.findViewById(R.id.layout_delete_album).getVisibility());
		// Closing the panel brings back the row's top layout.
		row.findViewById(R.id.btn_close_dialog).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.top_layout).getVisibility());

		row = longPress(a, 0);
		row.findViewById(R.id.btn_delete_album).performClick();
		// Refusing the confirmation keeps both albums and restores the top layout.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_nutral).performClick(); // No
		assertEquals(View.VISIBLE, row.findViewById(R.id.top_layout).getVisibility());
		assertEquals(2, a.albumList.size());

		// A new long press is needed because the refusal put the row back to its top layout.
		longPress(a, 0).findViewById(R.id.btn_delete_album).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick(); // Yes
		assertEquals(a.getString(R.string.toast_data_clean_suceess), ShadowToast.getTextOfLatestToast());
		assertFalse(player.isPlaylistLoaded());
		// The album record, the demo's chapters and the demo's folder are all gone after the
		// confirmed delete.
		assertNull(store.getAlbumInfo("Temple Bells", false));
		assertNull(store.getChapters("Temple Bells" + LibraryTypes.DEMO_SUFFIX));
		assertFalse(folder(a, "Temple Bells" + LibraryTypes.DEMO_SUFFIX).exists());
		assertEquals(1, a.albumList.size());
		assertEquals("Evening Bhajans", a.albumList.get(0).getAlbumName());
	}

	@Test
	public void menuOpensNowPlayingBookmarksHighlightsHomeAndTheLibrary() throws Exception {
		login();
		MusicPlayerServiceInterface player = bindPlayer();
		MyAlbumsActivity a = Robolectric.buildActivity(MyAlbumsActivity.class).setup().get();
		// With nothing loaded, Now Playing only shows a toast.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_currently_playing));
		assertEquals(a.getString(R.string.toast_no_chapter_open), ShadowToast.getTextOfLatestToast());

		download("Evening Bhajans", false);
		// Once a playlist is loaded, Now Playing opens the player with the chapter's id and the
		// album's name.
		player.loadPlaylist("Evening Bhajans", "Sandhya", 0, 0, 0, 0);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_currently_playing));
		Intent playing = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), playing.getComponent().getClassName());
		assertEquals(1, playing.getIntExtra(ExtraKeys.CHAPTER_ID, -1));
		assertEquals("Evening Bhajans", playing.getStringExtra(ExtraKeys.ALBUM_NAME));

		// Items and screens are paired by index; after all four items the activity is finishing.
		int[] items = {R.id.menu_bookmarks, R.id.menu_highlights, R.id.menu_online_library, R.id.menu_home};
		Class<?>[] screens = {ExpandableBookmarkListActivity.class, ExpandableHighlightListActivity.class,
				OnlineLibraryActivity.class, MainActivity.class};
		for (int i = 0; i < items.length; i++) {
			a.onOptionsItemSelected(new RoboMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		assertTrue(a.isFinishing());
	}

	private static View longPress(MyAlbumsActivity a, int position) {
		// getChildAt counts only the rows on screen, so position matches the adapter's only while
		// the list is at its top.
		View row = a.albumListView.getChildAt(position);
		// The listener is called directly, with the row's position also used as its id.
		a.albumListView.getOnItemLongClickListener().onItemLongClick(a.albumListView, row, position, position);
		return row;
	}

	/** The hidden folder a download fills. */
	static File folder(Context c, String book) {
		// Each book, demo or full, gets its own folder named after it under the app's external
		// files directory.
		return new File(c.getExternalFilesDir(".system data/SO/android/secured"), book);
	}

	/** Saves the server's user Asha with an open session, as a login does. */
	static void login() {
		// Session s1001 is the one MarksListsTest ends in order to log out; the last argument
		// repeats the user id 1001.
		new BookmarkManager(RuntimeEnvironment.getApplication()).saveUserInfo("1001", "Asha", "Rao",
				"asha@example.com", "password", "user", "s1001", 1, "1", "", "", "1001");
	}

	/**
	 * Stores an album as the details screen does before its download: the server's record saved and
	 * its purchase recorded. Returns the DownloadManager intent the details screen starts then.
	 */
	static Intent save(String name, boolean demo) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		HashMap<String, String> params = new HashMap<>();
		// The server finds the album by name and answers with a list; only its first entry is
		// used.
		params.put("album_name", name);
		JSONObject j = new ApiClient().makeHttpRequest(AppConstants.ALBUM_DETAILS_URL, params)
				.getJSONArray(AppConstants.AlbumListKeys.B_ALBUM_LIST).getJSONObject(0);
		// Most fields come straight from the server record; three slots are passed as empty
		// strings.
		AlbumInfo album = new AlbumInfo(j.getInt("id"), name, j.getString("authorName"), j.getString("releaseDate"),
				j.getString("category"), j.getString("smallImageUrl"), j.getString("largeImageUrl"),
				j.getString("information"), j.getString("type"), j.getString("fullTracksDownloadUrl"),
				j.getString("sampleTracksDownloadUrl"), j.getString("googleInAppSKU"), j.getString("buyCDLink"),
				j.getInt("imagesAvailable"), j.getString("imagesUrl"), j.getString("imagesXmlVersion"),
				j.getString("fullXmlVersion"), j.getString("demoXmlVersion"), "", "", "", j.getString("adUnitId"),
				j.getString("narratorName"), j.getString("keywords"), j.getString("albumDisplayName"),
				j.getString("mrpAndroid"), j.getString("mrpIos"));
		new EventUpdater(c).saveBook(c, album);
		// The version stored with the purchase record marks a demo save as holding only the demo.
		int version = demo ? LibraryTypes.DEMO_VERSION : LibraryTypes.FULL_VERSION;
		new BookmarkManager(c).updateChapterRecord(name, "1001", 0, "GIFT-1001-" + album.getId(), "", 0, 1, version);
		// A demo downloads under the name plus the demo suffix from the sample URL, and a full
		// album under the plain name from the full URL.
		return new Intent(c, DownloadManager.class).putExtra(ExtraKeys.BOOK_NAME, demo ? name + LibraryTypes.DEMO_SUFFIX : name)
				.putExtra(ExtraKeys.BOOK_ID, demo ? album.getSampleTracksDownloadUrl() : album.getFullTracksDownloadUrl())
				.putExtra(ExtraKeys.DOWNLOAD_MODE, "normal");
	}

	/**
	 * Stores an album and runs its download from the stand-in as the details screen does; returns
	 * its folder name (with the demo suffix for a demo).
	 */
	static String download(String name, boolean demo) throws Exception {
		Intent intent = save(name, demo);
		// Any result other than RESULT_OK fails the calling test at once.
		assertEquals(Activity.RESULT_OK, fetch(intent));
		return intent.getStringExtra(ExtraKeys.BOOK_NAME);
	}

	/** Runs DownloadManager with the intent a screen started it with, and returns its result code. */
	static int fetch(Intent intent) {
		DownloadManager d = Robolectric.buildActivity(DownloadManager.class, intent).setup().get();
		// The download ends by finishing its activity, so the result code is read only after
		// isFinishing turns true.
		TestSupport.waitFor(d::isFinishing);
		return shadowOf(d).getResultCode();
	}

	/** Puts a chapter's audio into the album's folder and marks it downloaded, as the chapter download does. */
	static void fetchChapter(String book, String chapter, String file) throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		// A book name ending in the demo suffix reads from the album's demo subfolder with the
		// suffix stripped; any other name reads from full.
		String sub = book.endsWith(LibraryTypes.DEMO_SUFFIX) ? "demo" : "full";
		String album = book.replace(LibraryTypes.DEMO_SUFFIX, "");
		// Files.copy throws if the target folder does not exist yet or the file is already there,
		// so the book must be downloaded first and each chapter fetched only once.
		Files.copy(new File("stubs/server/data/files/albums/" + album + "/" + sub + "/" + file + ".sof").toPath(),
				new File(folder(c, book), file + ".sof").toPath());
		new BookmarkManager(c).markTrackDownloaded(chapter, book);
	}

	/** Starts the player service and hands its binder to the screens, as MainActivity's binding does. */
	static MusicPlayerServiceInterface bindPlayer() {
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		// onBind(null) returns the service's binder, and asInterface wraps it for the screens,
		// which read it from the static field.
		MainActivity.musicService = MusicPlayerServiceInterface.MusicPlayerServiceStub.asInterface(service.onBind(null));
		try {
			MainActivity.musicService.destroy(); // the player's state is static: start from none loaded
		} catch (RemoteException e) {
			// Turns the checked exception into a test failure so callers need not declare it.
			throw new AssertionError(e);
		}
		return MainActivity.musicService;
	}
}
