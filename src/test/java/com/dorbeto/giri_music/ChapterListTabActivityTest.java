/*
 * Drives ChapterListTabActivity, the tabbed chapter list for albums with pictures, against a
 * BackendServer shared by the class. The tests follow the ChapterListActivityTest pattern: store
 * an album through the MyAlbumsActivityTest helpers, open the screen, act on its chapters tab,
 * dialogs or menu, then check intents, toasts, files and BookmarkManager records. open() here
 * returns the ActivityController, so one test can cycle pause and resume. Another feeds a download
 * result back to check it reaches the tab's list.
 */
package com.dorbeto.giri_music;

import static com.dorbeto.giri_music.ChapterListActivityTest.deleteChecked;
import static com.dorbeto.giri_music.ChapterListActivityTest.noMediaScan;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.bindPlayer;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.download;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.fetch;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.fetchChapter;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.folder;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbeto.giri_music.images.ImageXmlDownloaderActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AlbumInfo;
import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.LibraryTypes;
import unnamed.AppUtils;
import unnamed.BookmarkManager;
import unnamed.ChapterListFragment;
import unnamed.DownloadItem;
import unnamed.EventUpdater;

/**
 * The tabbed chapter list of an album with pictures, on albums downloaded from the backend
 * stand-in: its chapters tab (the fragment's jobs), the pictures prompt, the update notice whose
 * download result reaches the tab, the menu and the delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ChapterListTabActivityTest {

	/**
	 * The full album most tests use; River Songs is stored as the demo in the menu test.
	 */
	private static final String BOOK = "Morning Ragas";
	private static BackendServer server;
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
		noMediaScan();
		store = new BookmarkManager(RuntimeEnvironment.getApplication());
	}

	@After
	public void stop() {
		AppUtils.dismissProgressDialog();
		MainActivity.musicService = null;
		DownloadManagerNewActivity.activeDownloads = 0;
		// The menu test fills tasks with one DownloadTask; clearing it stops that task from being
		// seen by later tests.
		DownloadManagerNewActivity.tasks = null;
	}

	@Test
	public void chaptersTabListsPlaysOffersDownloadsAndAsksForThePictures() throws Exception {
		download(BOOK, false);
		fetchChapter(BOOK, "Alap", "morning_ragas_01");
		bindPlayer();
		ChapterListTabActivity a = open(BOOK).get();
		// Two tabs in the tab layout; the list the tests tap is the chapters tab's list, found as
		// R.id.list.
		assertEquals(2, ((TabLayout) a.findViewById(R.id.tab_layout)).getTabCount());
		// No pictures stored yet: the screen offers to fetch them.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		Intent pictures = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageXmlDownloaderActivity.class.getName(), pictures.getComponent().getClassName());
		assertEquals("updateImages", pictures.getStringExtra("intentAction"));
		assertEquals(BOOK, pictures.getStringExtra("selectedBookName"));

		ListView list = list(a);
		assertEquals(3, list.getAdapter().getCount());
		shadowOf(list).performItemClick(0);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(0, play.getIntExtra(ExtraKeys.CHAPTER_POSITION, -1));
		// Here the album name travels under TRACK_NAME, where ChapterListActivity puts it under
		// BOOK_NAME.
		assertEquals(BOOK, play.getStringExtra(ExtraKeys.TRACK_NAME));

		shadowOf(list).performItemClick(1);
		// Row 1, Jor, has no audio, so the tap opens the download prompt; the positive button
		// downloads only this chapter from the full version.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick(); // only this
		Intent single = shadowOf(a).getNextStartedActivity();
		assertEquals(DownloadManagerNewActivity.class.getName(), single.getComponent().getClassName());
		assertTrue(single.getBooleanExtra(ExtraKeys.DOWNLOAD_SINGLE, false));
		assertTrue(single.getStringExtra(ExtraKeys.BOOK_ID).endsWith("Ragas/full"));
		// A newly made fragment still reports Jor, so the picked chapter is not kept in the
		// instance the screen shows.
		assertEquals("Jor", new ChapterListFragment().getCurrentChapter().getName());
	}

	@Test
	public void cancelledDeleteLeavesItsPicksOutOfTheNextDeleteAndResumesKeepTwoReceivers() throws Exception {
		download(BOOK, false);
		fetchChapter(BOOK, "Alap", "morning_ragas_01");
		fetchChapter(BOOK, "Gat", "morning_ragas_03");
		ActivityController<ChapterListTabActivity> c = open(BOOK);
		// Two pause/resume cycles. If a resume registered a receiver that the pause did not
		// remove, the count below would be higher than 2.
		c.pause().resume().pause().resume();
		assertEquals(2, shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent("com.dorbeto.giri_music.updateui")).size());

		// Same check as in ChapterListActivityTest: the cancelled pick of row 0 must not join the
		// confirmed delete of row 2.
		deleteChecked(c.get(), 0).findViewById(R.id.btn_negative).performClick(); // No
		deleteChecked(c.get(), 2).findViewById(R.id.btn_positive).performClick(); // Yes
		assertFalse(new File(folder(c.get(), BOOK), "morning_ragas_03.sof").exists());
		assertEquals(0, store.getChapterStatus(store.getChapter("Gat", BOOK).getId()));
		assertTrue(new File(folder(c.get(), BOOK), "morning_ragas_01.sof").exists());
		assertEquals(1, store.getChapterStatus(store.getChapter("Alap", BOOK).getId()));
	}

	@Test
	public void albumWithoutChaptersFetchesItsInformationAndAReplaceResultReachesTheTab() throws Exception {
		save(BOOK, false);
		// Only the album record is stored, so the screen asks DownloadManager for the album
		// information and shows a "No Tracks found." toast, then finishes.
		ChapterListTabActivity a = open(BOOK).get();
		IntentForResult info = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DownloadManager.class.getName(), info.intent.getComponent().getClassName());
		assertEquals(BOOK, info.intent.getStringExtra(ExtraKeys.BOOK_NAME));
		assertEquals("normal", info.intent.getStringExtra(ExtraKeys.DOWNLOAD_MODE));
		assertTrue(info.intent.getStringExtra(ExtraKeys.BOOK_ID).endsWith("Ragas/full"));
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("No Tracks found."));
		assertTrue(a.isFinishing());
		// The finished screen gets no result; fetch only fills the store so that the reopen below
		// finds chapters.
		fetch(info.intent);

		AlbumInfo album = store.getAlbumInfo(BOOK, false);
		// Raising the stored version to 2.0 makes the next open offer Replace.
		album.fullXmlVersion = "2.0"; // the library's newer record of the album
		new EventUpdater(a).saveBook(a, album);
		a = open(BOOK).get();
		// Row 0's item is kept so its id can be compared with the one the list shows after the
		// replace.
		DownloadItem before = (DownloadItem) list(a).getAdapter().getItem(0);
		a.findViewById(R.id.btn_positive_update).performClick(); // Replace
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick(); // Yes
		IntentForResult replace = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(LibraryTypes.CREATE_MODE, replace.intent.getStringExtra(ExtraKeys.DOWNLOAD_MODE));
		// The replace download runs and its result is delivered to the tab screen, which must
		// reload the chapters tab from the store.
		shadowOf(a).receiveResult(replace.intent, fetch(replace.intent), null);
		DownloadItem after = (DownloadItem) list(a).getAdapter().getItem(0);
		// The replace stores the chapters anew with new ids. The tab must show the stored first
		// chapter, not the item it had before.
		assertNotEquals(before.getId(), after.getId());
		assertEquals(store.getChapters(BOOK)[0].getId(), after.getId());
	}

	@Test
	public void menuOpensTheListsClearsPicturesAndDeletesOnlyThisAlbumsDownloads() throws Exception {
		String demo = download("River Songs", true);
		download(BOOK, false);
		fetchChapter(BOOK, "Alap", "morning_ragas_01");
		bindPlayer();
		ChapterListTabActivity a = open(demo).get();
		int[] items = {R.id.menu_bookmarks, R.id.menu_highlights, R.id.menu_home};
		Class<?>[] screens = {ExpandableBookmarkListActivity.class, ExpandableHighlightListActivity.class, MainActivity.class};
		for (int i = 0; i < items.length; i++) {
			a.onOptionsItemSelected(new RoboMenuItem(items[i]));
			assertEquals(screens[i].getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// Nothing is open in the player, so this screen toasts toast_no_chapter_open
		// (ChapterListActivity uses toast_no_chapter_playing).
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_currently_playing));
		assertEquals(a.getString(R.string.toast_no_chapter_open), ShadowToast.getTextOfLatestToast());
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete_images));
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals("clearImages", shadowOf(a).getNextStartedActivity().getStringExtra("intentAction"));
		// A demo album's delete confirmation shows the sample-track message.
		assertEquals(a.getString(R.string.txt_delete_sample_track_message), deleteMessage(a));

		// The full album's delete, while the demo's chapters are downloading.
		DownloadManagerNewActivity downloads = new DownloadManagerNewActivity();
		// DownloadTask is an inner class, so it needs an enclosing DownloadManagerNewActivity; it
		// is only built here, never run.
		DownloadManagerNewActivity.DownloadTask task = downloads.new DownloadTask();
		DownloadManagerNewActivity.tasks = new ArrayList<>();
		DownloadManagerNewActivity.tasks.add(task);
		DownloadManagerNewActivity.activeDownloads = 1;
		// Marks the demo as the album being downloaded, so deleting the full album must leave that
		// task uncancelled.
		DownloadManagerNewActivity.currentFolder = demo;
		a = open(BOOK).get();
		assertEquals(a.getString(R.string.txt_delete_full_track_message), deleteMessage(a));
		Dialog confirm = ShadowDialog.getLatestDialog();
		((CheckBox) confirm.findViewById(R.id.checkbox_deleteimage)).setChecked(true);
		confirm.findViewById(R.id.btn_positive).performClick();
		assertFalse(task.isCancelled());
		assertNull(store.getChapters(BOOK));
		assertEquals(0, folder(a, BOOK).list().length);
		Intent clear = shadowOf(a).getNextStartedActivity();
		assertEquals("clearImages", clear.getStringExtra("intentAction"));
		assertEquals(BOOK, clear.getStringExtra("selectedBookName"));
		assertTrue(a.isFinishing());
		// The demo's single chapter survives the full album's delete.
		assertEquals(1, store.getChapters(demo).length);
	}

	/** Opens the tabbed list as My Albums' demo or full button does. */
	private static ActivityController<ChapterListTabActivity> open(String book) {
		AlbumInfo album = new BookmarkManager(RuntimeEnvironment.getApplication()).getAlbumInfo(book, false);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChapterListTabActivity.class)
				.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity").putExtra(ExtraKeys.ALBUM_NAME, book)
				.putExtra(ExtraKeys.CONTENT, book.endsWith(LibraryTypes.DEMO_SUFFIX)
						? album.getSampleTracksDownloadUrl() : album.getFullTracksDownloadUrl());
		// Returns the controller after setup() so callers can either take the activity with get()
		// or drive further lifecycle steps.
		return Robolectric.buildActivity(ChapterListTabActivity.class, intent).setup();
	}

	private static ListView list(ChapterListTabActivity a) {
		return (ListView) a.findViewById(R.id.list);
	}

	private static String deleteMessage(ChapterListTabActivity a) {
		// Opens the delete confirmation through the menu and returns its message; the dialog stays
		// the latest one, so the menu test can answer it.
		a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_delete));
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.download_dialog_msg)).getText().toString();
	}
}
