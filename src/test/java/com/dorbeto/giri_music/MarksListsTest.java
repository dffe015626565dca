/*
 * Exercises the bookmark and highlight list screens under Robolectric against a backend server
 * that TestSupport starts before each test and tearDown stops. setUp logs in through the shared
 * helper and stores two albums with save. It then inserts two chapters into the first album, keeps
 * their ids in alap and jor, and binds a player with nothing loaded. Each test adds marks through
 * BookmarkManager, opens a list with open, and drives it through tapChild or a row's delete button
 * from child. It then checks the intents, result codes, toasts and player state that follow.
 */
package com.dorbeto.giri_music;

import static com.dorbeto.giri_music.MyAlbumsActivityTest.bindPlayer;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.login;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;

import com.dorbeto.giri_music.loginModule.LoginActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;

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
import unnamed.AppConstants.ExtraKeys;
import unnamed.BookmarkManager;
import unnamed.MusicPlayerServiceInterface;

/**
 * The bookmark and highlight lists on albums stored from the backend stand-in: login first,
 * empty lists, a tap that plays the mark in the player (or hands it back to the player that
 * asked), and a delete that asks, stops the player holding the mark and closes when none is left.
 */
@RunWith(RobolectricTestRunner.class)
public class MarksListsTest {

	/**
	 * Started for each test rather than once per class as MyAlbumsActivityTest does, so tearDown
	 * must stop it every time.
	 */
	private BackendServer server;
	private Context app;
	/**
	 * Bookmark, highlight and chapter records are written through this before any list opens.
	 */
	private BookmarkManager store;
	/**
	 * The binder bindPlayer stores in MainActivity.musicService, where the screens read the player
	 * and which tearDown clears.
	 */
	private MusicPlayerServiceInterface player;
	/**
	 * Ids of the two chapters inserted in setUp; marks are attached to a chapter by this id.
	 */
	private int alap, jor;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		store = new BookmarkManager(app);
		// The lists check for a session when they open, so a user with one is saved before
		// anything else.
		login();
		save("Morning Ragas", false);
		save("River Songs", false);
		// Both chapters get the same track number and time text, so each is found again by its
		// name and album to learn its id.
		store.insertChapter("Alap", "Morning Ragas", "Hari Menon", "morning_ragas_01", 1, "00:00:01", 1);
		store.insertChapter("Jor", "Morning Ragas", "Hari Menon", "morning_ragas_02", 1, "00:00:01", 1);
		alap = store.getChapter("Alap", "Morning Ragas").getId();
		jor = store.getChapter("Jor", "Morning Ragas").getId();
		// Bound last, with nothing loaded, because the player's state is static and could
		// otherwise carry a playlist from an earlier test.
		player = bindPlayer();
	}

	@After
	public void tearDown() {
		server.stop();
		// The binder is static, so clearing it keeps the next test from reaching this test's
		// player.
		MainActivity.musicService = null;
	}

	@Test
	public void loggedOutOpensLoginAndEmptyListsClose() {
		// Ending session s1001, the one login saves, leaves the user logged out for both lists.
		store.endSession("s1001");
		for (Class<? extends Activity> list : new Class[]{ExpandableBookmarkListActivity.class, ExpandableHighlightListActivity.class}) {
			Activity a = open(list, "MyAlbumsActivity");
			assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
		// Logged in again but with no marks stored, each list finishes at once with its own toast.
		login();
		assertTrue(open(ExpandableBookmarkListActivity.class, "MyAlbumsActivity").isFinishing());
		assertEquals(app.getString(R.string.toast_bookmark_not_found), ShadowToast.getTextOfLatestToast());
		assertTrue(open(ExpandableHighlightListActivity.class, "MyAlbumsActivity").isFinishing());
		assertEquals(app.getString(R.string.toast_no_highlight), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookmarkTapPlaysItInThePlayerOrHandsItBackToThePlayer() throws Exception {
		// A bookmark at 65000 ms on Jor: 65000 ms is 65 s, which the list passes on as 01:05.
		store.addBookmark(jor, 65000, "Jor", "Morning Ragas");
		ExpandableBookmarkListActivity a = open(ExpandableBookmarkListActivity.class, "MyAlbumsActivity");
		assertEquals(1, a.groupNames.size()); // River Songs has no bookmark, so no group
		// Opened from My Albums, a tap loads the mark into the player and starts
		// MusicPlayerActivity.
		tapChild(a.bookmarkList);
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(ExtraKeys.fromBookmarkList, play.getStringExtra(ExtraKeys.calledFrom));
		assertEquals("Morning Ragas", play.getStringExtra(ExtraKeys.linkBookName));
		assertEquals("Jor", play.getStringExtra(ExtraKeys.linkBookmarkName));
		assertEquals("01:05", play.getStringExtra(ExtraKeys.linkTimeText));
		assertTrue(player.isPlaylistLoaded());
		assertEquals(a.selectedId, player.getBookmarkId()); // the player holds this bookmark
		assertEquals(65000, player.getBookmarkPosition());

		// With the main source as caller, the same tap instead returns result code 2 carrying the
		// bookmark's name and finishes the list.
		a = open(ExpandableBookmarkListActivity.class, ExtraKeys.SOURCE_MAIN);
		tapChild(a.bookmarkList);
		assertEquals(2, shadowOf(a).getResultCode());
		assertEquals("Jor", shadowOf(a).getResultIntent().getStringExtra(ExtraKeys.linkBookmarkName));
		assertTrue(a.isFinishing());
	}

	@Test
	public void bookmarkDeleteAsksStopsThePlayerHoldingItAndClosesWhenNoneIsLeft() throws Exception {
		// Two bookmarks in one album make one group with two children.
		store.addBookmark(alap, 5000, "Alap", "Morning Ragas");
		store.addBookmark(jor, 9000, "Jor", "Morning Ragas");
		int first = store.getAllBookmarks()[0].getId();
		// The last argument is the bookmark id and the one before it is -1; the highlight test
		// passes them the other way round.
		player.loadPlaylist("Morning Ragas", "Alap", 5000, 0, -1, first);
		ExpandableBookmarkListActivity a = open(ExpandableBookmarkListActivity.class, "MyAlbumsActivity");
		// The same delete view is clicked twice, first to cancel and then to confirm.
		View delete = child(a.bookmarkList, 0).findViewById(R.id.bookmark_delete);
		delete.performClick();
		// The negative button cancels, so both bookmarks stay.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
		assertEquals(2, store.getBookmarkCount());
		delete.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(1, store.getBookmarkCount());
		// The deleted bookmark is the one the player held, so its playlist is unloaded; with one
		// bookmark left the list stays open.
		assertFalse(player.isPlaylistLoaded());
		assertFalse(a.isFinishing());
		// A row is built again for the remaining child; deleting it empties the list, which toasts
		// and finishes.
		child(a.bookmarkList, 0).findViewById(R.id.bookmark_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(0, store.getBookmarkCount());
		assertEquals(app.getString(R.string.toast_bookmark_list_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	@Test
	public void highlightTapPlaysTheRangeOrHandsItBackToThePlayer() throws Exception {
		// A range from 2000 to 7000 ms on Alap.
		store.saveHighlightRange(alap, "Morning Ragas", 2000, 7000);
		player.cycleRepeatMode(); // the player's repeat button: repeat all, looping
		player.setLooping(true);
		// Any caller other than the player's key takes the play path; this one passes the chapter
		// list's name.
		ExpandableHighlightListActivity a = open(ExpandableHighlightListActivity.class, "ChapterListTabActivity");
		tapChild(a.highlightListView);
		assertFalse(player.isLooping()); // the range plays once: no looping, no repeat
		assertEquals(0, player.getRepeatMode());
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(MusicPlayerActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("HighlightListActivity", play.getStringExtra(ExtraKeys.calledFrom));
		assertEquals("Morning Ragas", play.getStringExtra(ExtraKeys.bookName));
		assertEquals(2000, play.getLongExtra(ExtraKeys.startPoint, 0));
		assertEquals(7000, play.getLongExtra(ExtraKeys.stopPoint, 0));
		assertEquals(a.selectedHighlightId, player.getHighlightId()); // the player holds this highlight
		// The player keeps the range's end, 7000 ms, as its highlight position.
		assertEquals(7000, player.getHighlightPosition());

		// With the player as caller, the tap returns result code 3 and finishes, as the bookmark
		// list does with code 2.
		a = open(ExpandableHighlightListActivity.class, ExtraKeys.CALLER_PLAYER);
		tapChild(a.highlightListView);
		assertEquals(3, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	@Test
	public void highlightDeleteAsksStopsThePlayerHoldingItAndClosesWhenNoneIsLeft() throws Exception {
		// Two highlights, one for each chapter, in the same album group.
		store.saveHighlightRange(alap, "Morning Ragas", 2000, 7000);
		store.saveHighlightRange(jor, "Morning Ragas", 1000, 3000);
		int first = store.getHighlights()[0].getId();
		// The fifth argument is the highlight id and the bookmark slot is -1.
		player.loadPlaylist("Morning Ragas", "Alap", 2000, 7000, first, -1);
		ExpandableHighlightListActivity a = open(ExpandableHighlightListActivity.class, "MyAlbumsActivity");
		// Each delete is confirmed at once here, with no cancel step.
		child(a.highlightListView, 0).findViewById(R.id.highlight_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(1, store.getHighlightCount());
		assertFalse(player.isPlaylistLoaded());
		child(a.highlightListView, 0).findViewById(R.id.highlight_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(0, store.getHighlightCount());
		assertEquals(app.getString(R.string.txt_highlight_list_empty), ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
	}

	/** Opens a list as its callers do, with their name under the caller key. */
	private <T extends Activity> T open(Class<T> list, String caller) {
		// setup() runs the lifecycle until the screen is visible, so checks on what it started, or
		// on whether it is finishing, can follow at once.
		return Robolectric.buildActivity(list, new Intent(app, list).putExtra(ExtraKeys.CALLER, caller)).setup().get();
	}

	/** The row of the first group's child, as the list builds it. */
	private static View child(ExpandableListView list, int child) {
		// The third argument tells the adapter whether this is the last child, computed from group
		// 0's child count; no view is passed in for reuse.
		return list.getExpandableListAdapter().getChildView(0, child, child == list.getExpandableListAdapter().getChildrenCount(0) - 1, null, list);
	}

	/** Opens the first group and taps its first child. */
	private static void tapChild(ExpandableListView list) {
		// The group is expanded first so that flat position 1, right after the group row at 0, is
		// its first child; performItemClick then treats the click as one on that child.
		list.expandGroup(0);
		list.performItemClick(child(list, 0), 1, 0);
	}
}
