/*
 * Tests the player screen, under Robolectric, against albums the fixture has downloaded and a
 * MusicPlayerService it has started. Most tests call play to get a resumed MusicPlayerActivity,
 * tap its views, advance playback with run, and read back the service's player, toasts, dialogs
 * and the intents the screen started. Bookmark and highlight tests save an entry through the
 * dialog, then open it again from its list screen, which starts a new player screen. Chapter
 * position and playlist index are static in MusicPlayerService and MainActivity, so tearDown
 * clears the shared service reference.
 */
package com.dorbeto.giri_music.musicplayer;

import static com.dorbeto.giri_music.musicplayer.PlayerFixture.app;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.play;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.run;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.seconds;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorbeto.giri_music.ChapterListActivity;
import com.dorbeto.giri_music.ExpandableBookmarkListActivity;
import com.dorbeto.giri_music.ExpandableHighlightListActivity;
import com.dorbeto.giri_music.HelpActivity;
import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.BookmarkItem;
import unnamed.BookmarkManager;
import unnamed.Highlight;

/**
 * The player screen's jobs on chapters downloaded from the backend stand-in: its controls,
 * bookmarks and highlights saved and played back, the info dialogs, sharing, buying a demo and its
 * menu.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerActivityTest {

	/**
	 * The album most tests play, whose chapters run "Sandhya" then "Shanti" and, by the seek
	 * numbers below, last 60 s each.
	 */
	private static final String BOOK = "Evening Bhajans";

	@After
	public void tearDown() {
		MainActivity.musicService = null;
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** Taps Save in the dialog the screen opened last. */
	private static void save() {
		// ShadowDialog returns the dialog shown most recently, so this must follow the tap that
		// opened the save dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
	}

	private static String title(Activity a) {
		// The toolbar title carries a trailing space, which the assertions include.
		return ((TextView) a.findViewById(R.id.window_title_toolbar)).getText().toString();
	}

	/** Taps the first entry of a bookmark or highlight list opened from home, and opens the player it starts. */
	private static MusicPlayerActivity openFromList(Class<? extends Activity> list) throws Exception {
		// A user profile is stored before the list screen is built, so it is in place during that
		// screen's setup.
		new BookmarkManager(app()).saveUserInfo("u1", "Asha", "Rao", "asha@example.com", "email", "free", "s1", 0,
				"ok", "", "", "");
		Activity a = Robolectric.buildActivity(list, new Intent(app(), list)
				.putExtra(AppConstants.ExtraKeys.SOURCE, "AllAlbumsActivity")).setup().get();
		// The list view is measured and laid out so that it has child views; with group 0
		// expanded, flat position 1 is its first entry, because position 0 is the group header.
		ExpandableListView groups = a.findViewById(R.id.lvExp);
		groups.expandGroup(0);
		groups.measure(0, 0);
		groups.layout(0, 0, 1080, 1920);
		groups.performItemClick(groups.getChildAt(1), 1, 0);
		// A player screen still polling reads the one-chapter playlist before the new one starts it.
		assertEquals("Sandhya", MainActivity.musicService.getCurrentImage().chapter);
		// The intent is the one the list started for a result, and the fixture turns it into a
		// running player screen.
		return PlayerFixture.open(shadowOf(a).getNextStartedActivityForResult().intent);
	}

	@Test
	public void controlsPlayPauseSkipWindSeekAndVolume() throws Exception {
		PlayerFixture.download(BOOK, false);
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		// A nonzero stream volume is set first, so the player's volume can be checked above zero
		// before it is driven to zero.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, BOOK, "Sandhya", 1);

		click(player, R.id.playBtn);
		assertFalse(service.mediaPlayer.isPlaying());
		click(player, R.id.playBtn);
		assertTrue(service.mediaPlayer.isPlaying());
		click(player, R.id.nextBtn);
		assertEquals("Shanti ", title(player));
		click(player, R.id.prevBtn);
		assertEquals("Sandhya ", title(player));
		// The chapter list is started with request code 1, and its answer names position 0 with
		// SAME_TRACK_PLAYING false, so the player moves to index 0.
		click(player, R.id.playlistBtn); // the chapter list answers with the tapped chapter
		IntentForResult list = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(1, list.requestCode);
		shadowOf(player).receiveResult(list.intent, 1, new Intent().putExtra(AppConfig.ExtraKeys.POSITION, 0)
				.putExtra(AppConfig.ExtraKeys.BOOK_NAME, BOOK).putExtra(AppConfig.ExtraKeys.SAME_TRACK_PLAYING, false));
		assertEquals(0, (int) MusicPlayerService.currentIndex);

		// After 40 s, rewind lands at 10 s and forward returns to 40 s, a 30 s step each way.
		// Progress 75 then maps to 45 s, which is 75 % of a 60 s chapter.
		run(40);
		click(player, R.id.revindButton);
		run(0);
		assertEquals(10, seconds(service));
		click(player, R.id.forwardButton);
		run(0);
		assertEquals(40, seconds(service));
		SeekBar bar = player.findViewById(R.id.progressBar);
		player.onStartTrackingTouch(bar);
		bar.setProgress(75);
		player.onStopTrackingTouch(bar);
		run(0);
		assertEquals(45, seconds(service));

		assertTrue(shadowOf(service.mediaPlayer).getLeftVolume() > 0f);
		// The stream volume is set to zero before the key event, and the key must carry that zero
		// through to the service's player.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
		player.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0f, shadowOf(service.mediaPlayer).getLeftVolume(), 0f);
	}

	@Test
	public void bookmarkIsSavedOnceAndPlaysBackFromItsListToItsEnd() throws Exception {
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, BOOK, "Sandhya", 1);
		// Pausing at 20 s holds the position, so both bookmark attempts use the same spot.
		run(20);
		click(player, R.id.playBtn);

		click(player, R.id.bookmarkBtn);
		save();
		assertEquals(player.getString(R.string.toast_bookmark_save), ShadowToast.getTextOfLatestToast());
		// The second save at the same position shows the already-exists toast, and the store still
		// holds one bookmark. Its position is in milliseconds, so 20 000 / 1000 gives 20.
		click(player, R.id.bookmarkBtn);
		save();
		assertTrue(ShadowToast.showedToast(player.getString(R.string.txt_bookmark_exits)));
		BookmarkItem[] bookmarks = new BookmarkManager(app()).getBookmarksByAlbum(BOOK);
		assertEquals(1, bookmarks.length);
		assertEquals(20, bookmarks[0].position / 1000);

		// A bookmark opened from its list resumes playback at its saved 20 s and hides the next
		// button.
		MusicPlayerActivity fromList = openFromList(ExpandableBookmarkListActivity.class);
		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(20, seconds(service));
		assertEquals(View.GONE, fromList.findViewById(R.id.nextBtnView).getVisibility());

		// 20 s plus 41 s passes the 60 s end. The list opens with request code 2, the same code
		// the menu uses for bookmarks.
		run(41); // at 100 % the bookmark stops and its list opens for another
		assertFalse(service.mediaPlayer.isPlaying());
		IntentForResult next = shadowOf(fromList).getNextStartedActivityForResult();
		assertEquals(ExpandableBookmarkListActivity.class.getName(), next.intent.getComponent().getClassName());
		assertEquals(2, next.requestCode);
	}

	@Test
	public void highlightIsSavedFromStartToEndAndItsRangePlaysOrLoops() throws Exception {
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, BOOK, "Sandhya", 1);

		// The toggle marks the start at 10 s and the end at 20 s, and the save dialog stores that
		// range.
		run(10);
		click(player, R.id.highlightToggle);
		run(10);
		click(player, R.id.highlightToggle);
		save();
		assertEquals(player.getString(R.string.toast_highlight_saved), ShadowToast.getTextOfLatestToast());
		// Playback runs from 20 s to 40 s before the toggle starts a new range. Rewinding 30 s
		// puts its end at 10 s, before its start, so it is refused and the count stays at one.
		run(20);
		click(player, R.id.highlightToggle); // starts at 40 s, ends after winding back to 10 s
		click(player, R.id.revindButton);
		run(0);
		click(player, R.id.highlightToggle);
		assertEquals(player.getString(R.string.toast_highlight_save_error_invalid), ShadowToast.getTextOfLatestToast());
		Highlight[] highlights = new BookmarkManager(app()).getHighlightsForBook(BOOK);
		assertEquals(1, highlights.length);

		// The saved highlight opens at its 10 s start.
		MusicPlayerActivity range = openFromList(ExpandableHighlightListActivity.class);
		assertEquals(10, seconds(service));
		// With repeat on, 11 s passes the 20 s end and playback wraps back inside the range
		// without opening a list. With repeat off it stops and opens the highlight list with
		// request code 3.
		click(range, R.id.RepeatBtn); // loop the range
		run(11);
		assertTrue(service.mediaPlayer.isPlaying());
		assertTrue(seconds(service) < 20);
		assertNull(shadowOf(range).getNextStartedActivityForResult());
		click(range, R.id.RepeatBtn);
		run(11);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(3, shadowOf(range).getNextStartedActivityForResult().requestCode);
	}

	@Test
	public void anAlbumNotStoredClosesTheScreenWithAMessage() throws Exception {
		// Nothing is downloaded, so loading the album fails, the screen finishes and the error
		// toast shows.
		PlayerFixture.startService();
		MusicPlayerActivity player = PlayerFixture.open(new Intent(app(), MusicPlayerActivity.class)
				.putExtra(AppConstants.ExtraKeys.chapterNumber, 0)
				.putExtra(AppConstants.ExtraKeys.bookName, BOOK)
				.putExtra(AppConstants.ExtraKeys.calledFrom, "ChapterListActivity"));
		assertTrue(player.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Sorry! Unexpected error occurred while loading Album data!"));
	}

	@Test
	public void chapterAndAlbumInfoDialogs() throws Exception {
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, BOOK, "Sandhya", 1);

		// Context item id 0 opens the chapter info dialog and id 1 opens the album info dialog.
		player.onContextItemSelected(new RoboMenuItem(0));
		Dialog chapter = ShadowDialog.getLatestDialog();
		assertEquals("Sandhya", ((TextView) chapter.findViewById(R.id.TextViewChapterName)).getText().toString());
		assertEquals("Meera Das", ((TextView) chapter.findViewById(R.id.TextViewChapterInfo)).getText().toString());
		player.onContextItemSelected(new RoboMenuItem(1));
		Dialog album = ShadowDialog.getLatestDialog();
		assertEquals(BOOK, ((TextView) album.findViewById(R.id.TextViewBookName)).getText().toString());
		assertEquals("Meera Das", ((TextView) album.findViewById(R.id.TextViewAuthorName)).getText().toString());
	}

	@Test
	public void shareSendsTheAlbumLinkOnlineAndTheStoreLinkOffline() throws Exception {
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, BOOK, "Sandhya", 1);

		// While online, the shared text holds the chapter name, the URL-encoded album link and the
		// app package.
		click(player, R.id.imageButtonShare);
		run(0);
		String text = sharedText(player);
		assertTrue(text, text.contains("Sandhya"));
		assertTrue(text, text.contains("www.audio-albums.example%2Falbum%2FEvening_Bhajans"));
		assertTrue(text, text.contains("apn=com.dorbeto.giri_music"));
		// Opening the playlist after sharing must still pass the album under its own name.
		click(player, R.id.playlistBtn); // the screen still plays the album under its own name
		Intent list = shadowOf(player).getNextStartedActivity();
		assertEquals(ChapterListActivity.class.getName(), list.getComponent().getClassName());
		assertEquals(BOOK, list.getStringExtra(AppConstants.ExtraKeys.bookName));

		ConnectivityManager net = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the screen treat itself as offline, so the text ends with
		// the app store link.
		shadowOf(net).setActiveNetworkInfo(null);
		click(player, R.id.imageButtonShare);
		assertTrue(sharedText(player).endsWith("http://play.google.com/store/apps/details?id=com.dorbeto.giri_music"));
	}

	private static String sharedText(Activity player) {
		// Each call consumes the next started intent, and the text is read from the send intent
		// wrapped in the chooser.
		Intent chooser = shadowOf(player).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		return send.getStringExtra(Intent.EXTRA_TEXT);
	}

	/** Whether the screen asked for a banner (the stand-in answers every request with no ad). */
	private static boolean bannerRequested() {
		// A logged failed ad load under the screen's tag is taken as the sign that a banner was
		// requested.
		return ShadowLog.getLogsForTag("MusicPlayerActivity").stream().anyMatch(l -> l.msg.startsWith("ad loading fail"));
	}

	@Test
	public void buyOnAPaidDemoOpensItsAlbumDetailsAndTheFullAlbumShowsNoAd() throws Exception {
		// Both the full album and its demo are stored. The full album shows no buy link and
		// requests no banner.
		PlayerFixture.download("River Songs", false);
		PlayerFixture.download("River Songs", true);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity full = play(service, "River Songs", "Boatman", 0);
		assertEquals(View.GONE, full.findViewById(R.id.textview_buy).getVisibility());
		assertFalse(bannerRequested());

		// The demo requests a banner and shows a buy link. The link opens AlbumDetailsActivity
		// with a 27-entry array holding the demo name at index 1 and the album key at index 11,
		// and the player finishes.
		MusicPlayerActivity player = play(service, "River Songs - Demo", "Boatman", 0);
		assertTrue(bannerRequested());
		assertEquals(View.VISIBLE, player.findViewById(R.id.textview_buy).getVisibility());
		click(player, R.id.textview_buy);
		Intent details = shadowOf(player).getNextStartedActivity();
		assertEquals(AlbumDetailsActivity.class.getName(), details.getComponent().getClassName());
		String[] album = details.getStringArrayExtra(AppConstants.ExtraKeys.albumDetails);
		assertEquals(27, album.length);
		assertEquals("River Songs - Demo", album[1]);
		assertEquals("album_river_songs", album[11]);
		assertTrue(player.isFinishing());
	}

	@Test
	public void menuOpensHomeBookmarksHighlightsAndHelp() throws Exception {
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, BOOK, "Sandhya", 1);

		// Request codes 2 and 3 match those used when a bookmark or highlight ends, and SOURCE
		// marks the menu as the caller.
		shadowOf(player).clickMenuItem(R.id.menu_bookmarks);
		IntentForResult bookmarks = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(ExpandableBookmarkListActivity.class.getName(), bookmarks.intent.getComponent().getClassName());
		assertEquals(2, bookmarks.requestCode);
		assertEquals("MusicPlayerActivity-Menu", bookmarks.intent.getStringExtra(AppConstants.ExtraKeys.SOURCE));
		shadowOf(player).clickMenuItem(R.id.menu_highlights);
		IntentForResult highlights = shadowOf(player).getNextStartedActivityForResult();
		assertEquals(ExpandableHighlightListActivity.class.getName(), highlights.intent.getComponent().getClassName());
		assertEquals(3, highlights.requestCode);
		shadowOf(player).clickMenuItem(R.id.menu_help);
		assertEquals(HelpActivity.class.getName(), shadowOf(player).getNextStartedActivity().getComponent().getClassName());
		// Minimize must leave playback running.
		shadowOf(player).clickMenuItem(R.id.menu_minimize);
		assertTrue(service.mediaPlayer.isPlaying());
		// Home starts MainActivity with FLAG_ACTIVITY_CLEAR_TOP as its only flag and finishes the
		// player.
		shadowOf(player).clickMenuItem(R.id.menu_home);
		Intent home = shadowOf(player).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
		assertTrue(player.isFinishing());
	}
}
