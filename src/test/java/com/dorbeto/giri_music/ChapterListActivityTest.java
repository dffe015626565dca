/*
 * Drives ChapterListActivity under Robolectric against a BackendServer that is started once for
 * the whole class. Each test first stores an album through the MyAlbumsActivityTest helpers (save,
 * download, fetchChapter) and opens the screen with open(), as My Albums would. It then taps rows,
 * dialog buttons or menu items and checks the intents that were started, the toasts, the
 * BookmarkManager records and the audio files in the album folder. start() and stop() rebuild or
 * reset state that outlives a single activity, so one test cannot see another's.
 * ChapterListTabActivityTest reuses deleteChecked and noMediaScan.
 */
package com.dorbeto.giri_music;

import static com.dorbeto.giri_music.MyAlbumsActivityTest.bindPlayer;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.download;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.fetch;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.fetchChapter;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.folder;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AlbumInfo;
import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.LibraryTypes;
import unnamed.AppUtils;
import unnamed.BookmarkManager;
import unnamed.EventUpdater;
import unnamed.MusicPlayerServiceInterface;

/**
 * The chapter list of an album without pictures, on albums downloaded from the backend stand-in:
 * the list and its downloaded marks, fetching the album's information first, playing, offering a
 * download, multi-select delete, the update notice and the menu.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterListActivityTest {

	/**
	 * The full album most tests use; the menu test's demo album comes from download("Temple
	 * Bells", true) instead.
	 */
	private static final String BOOK = "Evening Bhajans";
	private static BackendServer server;
	/**
	 * Rebuilt before each test; the tests read chapters and their download statuses through it to
	 * see what the screen wrote.
	 */
	private BookmarkManager store;

	@BeforeClass
	public static void startServer() throws Exception {
		server = TestSupport.startServer();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void start() {
		// Registered before the activity is built, so any MediaStore query the screen makes gets
		// the empty answer from noMediaScan.
		noMediaScan();
		store = new BookmarkManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		// These are statics that outlive each activity. The update test sets activeDownloads, so
		// resetting it here keeps a later test from being refused a download.
		AppUtils.dismissProgressDialog();
		MainActivity.musicService = null;
		DownloadManagerNewActivity.activeDownloads = 0;
	}

	@Test
	public void albumWithoutChaptersFetchesItsInformationThenListsThem() throws Exception {
		// save only records the album, so opening finds no chapters. That is the case where the
		// screen must fetch the album's information first.
		save(BOOK, false);
		// No download has made the folder, so it is created here before fetchChapter puts Aarti's
		// audio (evening_bhajans_01) into it.
		folder(RuntimeEnvironment.getApplication(), BOOK).mkdirs();
		fetchChapter(BOOK, "Aarti", "evening_bhajans_01");
		ChapterListActivity a = open(BOOK);

		IntentForResult info = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DownloadManager.class.getName(), info.intent.getComponent().getClassName());
		// 333 is the request code the screen uses for its information fetch; assertDownload
		// expects the same code for updates and replaces.
		assertEquals(333, info.requestCode);
		assertEquals(BOOK, info.intent.getStringExtra(ExtraKeys.BOOK_NAME));
		assertEquals("normal", info.intent.getStringExtra(ExtraKeys.DOWNLOAD_MODE));
		// fetch runs the requested download against the server, and its return value is passed on
		// as the result code. The screen then reloads its list from what that download stored.
		shadowOf(a).receiveResult(info.intent, fetch(info.intent), null);

		// The import marks a chapter downloaded when its audio is in the folder.
		assertEquals(3, a.listView.getAdapter().getCount());
		// Row 0 is Aarti, whose audio was fetched, so it is marked; row 1 has no audio, so its
		// mark is hidden.
		assertEquals(View.VISIBLE, mark(a, 0));
		assertEquals(View.INVISIBLE, mark(a, 1));
	}

	@Test
	public void downloadedChapterPlaysAndAMissingOneOffersOnlyThisOrAll() throws Exception {
		download(BOOK, false);
		fetchChapter(BOOK, "Aarti", "evening_bhajans_01");
		bindPlayer();
		ChapterListActivity a = open(BOOK);
		// download stores the chapters directly, so the list is filled on open with no information
		// fetch, and row 0 is already marked.
		assertEquals(View.VISIBLE, mark(a, 0));

		shadowOf(a.listView).performItemClick(0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra(ExtraKeys.CHAPTER_POSITION, -1));
		assertEquals(BOOK, play.getStringExtra(ExtraKeys.BOOK_NAME));

		shadowOf(a.listView).performItemClick(1);
		// Row 1 has no audio, so tapping it opens the download prompt instead of the player; the
		// positive button asks for this chapter only.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick(); // only this
		Intent single = shadowOf(a).getNextStartedActivity();
		assertEquals(DownloadManagerNewActivity.class.getName(), single.getComponent().getClassName());
		assertTrue(single.getBooleanExtra(ExtraKeys.DOWNLOAD_SINGLE, false));
		// The "only this" choice records the tapped row, position 1, as the current chapter, which
		// is Sandhya.
		assertEquals("Sandhya", a.getCurrentChapter().getName());

		shadowOf(a.listView).performItemClick(2);
		// The neutral button asks for the whole album: DOWNLOAD_SINGLE is false and BOOK_ID ends
		// with the full version's path, not the demo's.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_nutral).performClick(); // all
		Intent all = shadowOf(a).getNextStartedActivity();
		assertFalse(all.getBooleanExtra(ExtraKeys.DOWNLOAD_SINGLE, true));
		assertEquals(BOOK, all.getStringExtra(ExtraKeys.BOOK_NAME));
		assertTrue(all.getStringExtra(ExtraKeys.BOOK_ID).endsWith("Bhajans/full"));
	}

	@Test
	public void cancelledDeleteLeavesItsPicksOutOfTheNextDelete() throws Exception {
		download(BOOK, false);
		fetchChapter(BOOK, "Aarti", "evening_bhajans_01");
		fetchChapter(BOOK, "Shanti", "evening_bhajans_03");
		ChapterListActivity a = open(BOOK);

		// If the No left row 0 among the picks, the Yes below would also delete Aarti, and the
		// checks on evening_bhajans_01 would fail.
		deleteChecked(a, 0).findViewById(R.id.btn_negative).performClick(); // No
		deleteChecked(a, 2).findViewById(R.id.btn_positive).performClick(); // Yes

		assertEquals(a.getString(R.string.toast_data_clean_suceess), ShadowToast.getTextOfLatestToast());
		assertFalse(new File(folder(a, BOOK), "evening_bhajans_03.sof").exists());
		// The delete removes the .sof file and sets the chapter's status to 0. Aarti, still
		// downloaded, keeps status 1.
		assertEquals(0, store.getChapterStatus(store.getChapter("Shanti", BOOK).getId()));
		assertTrue(new File(folder(a, BOOK), "evening_bhajans_01.sof").exists());
		assertEquals(1, store.getChapterStatus(store.getChapter("Aarti", BOOK).getId()));
		// The row count stays at 3 because a delete clears a chapter's audio, not the chapter
		// itself.
		assertEquals(3, a.listView.getAdapter().getCount());
	}

	@Test
	public void updateNoticeOffersUpdateAndReplaceRefusedWhileDownloadsRun() throws Exception {
		download(BOOK, false);
		// With the stored record at 1.1, opening shows the update notice, and its positive button
		// starts an update-mode download.
		serverVersion("1.1");
		ChapterListActivity a = open(BOOK);
		assertEquals(View.VISIBLE, a.updateNotice.getVisibility());
		a.positiveButton.performClick(); // Update
		assertDownload(a, LibraryTypes.UPDATE_MODE);
		// Starting the update hides the notice.
		assertEquals(View.GONE, a.updateNotice.getVisibility());

		// With 2.0 the same button becomes a Replace. A Replace is refused while activeDownloads
		// is non-zero and otherwise asks for confirmation.
		serverVersion("2.0");
		a = open(BOOK);
		DownloadManagerNewActivity.activeDownloads = 1;
		a.positiveButton.performClick(); // Replace
		assertEquals(a.getString(R.string.toast_download_already_in_progress), ShadowToast.getTextOfLatestToast());
		DownloadManagerNewActivity.activeDownloads = 0;
		// With the counter back at 0, the tap opens the confirmation dialog instead of the refusal
		// toast.
		a.positiveButton.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick(); // Yes
		assertDownload(a, LibraryTypes.CREATE_MODE);
		// A confirmed Replace drops the stored chapters before the create-mode download refills
		// them, yet the album stays recorded as having its full version.
		assertNull(store.getChapters(BOOK));
		assertTrue(store.isTrackAvailable(BOOK, LibraryTypes.FULL_VERSION));
	}

	@Test
	public void menuOpensBookmarksHighlightsNowPlayingHomeAndDeletesTheAlbum() throws Exception {
		download(BOOK, false);
		fetchChapter(BOOK, "Aarti", "evening_bhajans_01");
		MusicPlayerServiceInterface player = bindPlayer();
		ChapterListActivity a = open(BOOK);
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_currently_playing));
		// Nothing is loaded in the player yet, so Currently Playing only shows a toast.
		assertEquals(a.getString(R.string.toast_no_chapter_playing), ShadowToast.getTextOfLatestToast());
		// Loads Aarti from BOOK so that Currently Playing has a chapter to open.
		player.loadPlaylist(BOOK, "Aarti", 0, 0, 0, 0);
		int[] items = {R.id.menu_currently_playing, R.id.menu_bookmarks, R.id.menu_highlights, R.id.menu_home};
		Class<?>[] screens = {MusicPlayerActivity.class, ExpandableBookmarkListActivity.class,
				ExpandableHighlightListActivity.class, MainActivity.class};
		// items and screens pair up by index; each menu item must start the activity at the same
		// position in screens.
		for (int i = 0; i < items.length; i++) {
			a.onOptionsItemSelected(new RoboMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}

		// Deleting the demo says so and leaves the full album.
		String demo = download("Temple Bells", true);
		a = open(demo);
		// The demo album holds a single chapter, against the full album's three.
		assertEquals(1, a.listView.getAdapter().getCount());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.txt_delete_sample_track_message),
				((TextView) confirm.findViewById(R.id.download_dialog_msg)).getText().toString());
		confirm.findViewById(R.id.btn_positive).performClick();
		assertNull(store.getChapters(demo));
		assertEquals(0, folder(a, demo).list().length);
		// After a confirmed album delete the stored chapters are gone, the folder is empty and the
		// screen finishes.
		assertTrue(a.isFinishing());
		// The full album's three chapters must survive the demo's delete.
		assertEquals(3, store.getChapters(BOOK).length);
	}

	private static int mark(ChapterListActivity a, int row) {
		// Builds a fresh row view through the adapter, passing a null convertView, and reads the
		// visibility of its downloaded mark. This does not depend on the list having laid out any
		// child views.
		return a.listView.getAdapter().getView(row, null, a.listView).findViewById(R.id.chapter_downloaded).getVisibility();
	}

	/** Opens the chapter list as My Albums' demo or full button does. */
	static ChapterListActivity open(String book) {
		// The album must already be stored by save or download, because the URL put under CONTENT
		// comes from its stored record.
		AlbumInfo album = new BookmarkManager(RuntimeEnvironment.getApplication()).getAlbumInfo(book, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListActivity.class)
				.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity").putExtra(ExtraKeys.ALBUM_NAME, book)
				.putExtra(ExtraKeys.CONTENT, book.endsWith(LibraryTypes.DEMO_SUFFIX)
						? album.getSampleTracksDownloadUrl() : album.getFullTracksDownloadUrl());
		// setup() takes the activity through create, start and resume, so the list and any dialog
		// shown on open exist when this returns.
		return Robolectric.buildActivity(ChapterListActivity.class, intent).setup().get();
	}

	/** The library's newer record of the album, as a refreshed list saves it. */
	private void serverVersion(String version) {
		// Only fullXmlVersion changes. Saving through EventUpdater.saveBook makes the next open()
		// see a newer version than the one its chapters came from.
		AlbumInfo album = store.getAlbumInfo(BOOK, false);
		album.fullXmlVersion = version;
		new EventUpdater(RuntimeEnvironment.getApplication()).saveBook(RuntimeEnvironment.getApplication(), album);
	}

	private static void assertDownload(Activity a, String mode) {
		// Updates and replaces go through the same DownloadManager request as the information
		// fetch, with request code 333; only DOWNLOAD_MODE tells them apart.
		IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DownloadManager.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(333, started.requestCode);
		assertEquals(BOOK, started.intent.getStringExtra(ExtraKeys.BOOK_NAME));
		assertEquals(mode, started.intent.getStringExtra(ExtraKeys.DOWNLOAD_MODE));
	}

	/** The host's media provider has no scanner status; this one answers that no scan runs. */
	static void noMediaScan() {
		// Registers under MediaStore.AUTHORITY a provider whose query returns an empty cursor with
		// the requested columns, so no scan shows as running. insert returns null, and delete and
		// update change 0 rows.
		ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, new ContentProvider() {
			@Override public boolean onCreate() { return true; }
			@Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return new MatrixCursor(p); }
			@Override public String getType(Uri u) { return null; }
			@Override public Uri insert(Uri u, ContentValues v) { return null; }
			@Override public int delete(Uri u, String s, String[] a) { return 0; }
			@Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
		});
	}

	/**
	 * Checks one row by a long press and taps the contextual delete, returning its confirmation.
	 */
	static Dialog deleteChecked(Activity a, int position) throws Exception {
		AbsListView list = (AbsListView) a.findViewById(R.id.list);
		// In the list's modal multi-choice mode, checking an item starts the contextual action
		// mode.
		list.setItemChecked(position, true);
		// The list holds the framework's wrapper around the screen's MultiChoiceModeListener; the
		// wrapper's mWrapped field is the screen's own listener.
		Field wrapper = AbsListView.class.getDeclaredField("mMultiChoiceModeCallback");
		wrapper.setAccessible(true);
		Object callback = wrapper.get(list);
		Field wrapped = callback.getClass().getDeclaredField("mWrapped");
		wrapped.setAccessible(true);
		// mChoiceActionMode is the mode that setItemChecked started; it is passed on as the
		// ActionMode argument of the delete click.
		Field mode = AbsListView.class.getDeclaredField("mChoiceActionMode");
		mode.setAccessible(true);
		((AbsListView.MultiChoiceModeListener) wrapped.get(callback)).onActionItemClicked(
				(android.view.ActionMode) mode.get(list), new RoboMenuItem(R.id.menu_delete));
		// The delete click opens its confirmation dialog, so the latest dialog is the one the
		// caller answers with Yes or No.
		return ShadowDialog.getLatestDialog();
	}
}
