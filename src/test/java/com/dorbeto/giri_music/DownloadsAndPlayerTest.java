package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerService;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import backend.BackendServer;
import unnamed.AppConstants;
import unnamed.BookmarkManager;
import unnamed.DownloadItem;
import unnamed.HeadsetReceiver;

/**
 * The download queue, the player's controls, the headset and the bookmark list, through the app's
 * screens with the backend stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsAndPlayerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final BookmarkManager store = new BookmarkManager(app);

	@After
	public void closeStore() {
		store.close();
	}

	/** Stores the album River Songs with its two chapters, the first one downloaded as given. */
	private DownloadItem[] storeAlbum(int firstStatus) {
		store.insertAlbum("River Songs", 4, "http://localhost:8765/files/albums/River Songs/full", "small.png",
				"River Songs", "Asha", "Kavya Nair", "Folk", "info", "demo", "large.png", "", "river_sku", 0,
				"1.0", "1.0", "1.0", "river", "2024", AppConstants.LibraryTypes.PAID, "", "images", "99",
				false, false, false);
		store.insertChapter("Boatman", "River Songs", "Kavya Nair", "river_songs_01", firstStatus, "00:01", 1);
		store.insertChapter("Harvest", "River Songs", "Kavya Nair", "river_songs_02", 0, "00:01", 1);
		return store.getChapters("River Songs");
	}

	private File albumDir() {
		return app.getExternalFilesDir(".system data/SO/android/secured/River Songs");
	}

	/** A started player service whose two chapters' files play for a minute each. */
	private MusicPlayerService startPlayer() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		albumDir().mkdirs();
		new File(albumDir(), "river_songs_01.sof").createNewFile();
		new File(albumDir(), "river_songs_02.sof").createNewFile();
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		MainActivity.musicService = service.binder;
		return service;
	}

	/** Opens the player on a chapter of River Songs, as the chapter list does after playTrack. */
	private Activity openPlayer(MusicPlayerService service, String chapter, int number) throws Exception {
		assertTrue(service.binder.playTrack("River Songs", chapter, 0, 0, 0, 0));
		return Robolectric.buildActivity(MusicPlayerActivity.class, new Intent()
				.putExtra(AppConstants.ExtraKeys.calledFrom, "ChapterListActivity")
				.putExtra(AppConstants.ExtraKeys.bookName, "River Songs")
				.putExtra(AppConstants.ExtraKeys.chapterNumber, number)).setup().get();
	}

	@Test
	public void theQueueDownloadsTheAlbumsMissingTracksAndMarksThemDownloaded() throws Exception {
		BackendServer server = TestSupport.startServer();
		try {
			DownloadItem[] chapters = storeAlbum(0);
			Activity queue = Robolectric.buildActivity(DownloadManagerNewActivity.class, new Intent()
					.putExtra(AppConstants.ExtraKeys.folderExtra, "River Songs")).setup().get();
			TestSupport.waitFor(() -> store.getChapterStatus(chapters[1].getId()) == 1
					&& store.getChapterStatus(chapters[0].getId()) == 1);
			assertTrue(new File(albumDir(), "river_songs_02.sof").length() > 0);
			ViewGroup rows = queue.findViewById(R.id.parent);
			assertEquals(2, rows.getChildCount());
			TestSupport.waitFor(() -> rows.getChildAt(1).findViewById(R.id.download_row_done).getVisibility() == View.VISIBLE);
		} finally {
			server.stop();
		}
	}

	@Test
	public void playPausesThePlayingChapterAndPreviousPlaysTheChapterBefore() throws Exception {
		storeAlbum(1);
		MusicPlayerService service = startPlayer();
		Activity player = openPlayer(service, "Harvest", 1);
		assertTrue(service.mediaPlayer.isPlaying());

		player.findViewById(R.id.playBtn).performClick();
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(1, (int) MusicPlayerService.currentIndex);

		player.findViewById(R.id.prevBtn).performClick();
		assertEquals(0, (int) MusicPlayerService.currentIndex);
	}

	@Test
	public void unpluggingTheHeadphonesPausesPlayback() throws Exception {
		storeAlbum(1);
		MusicPlayerService service = startPlayer();
		openPlayer(service, "Boatman", 0);
		assertTrue(service.mediaPlayer.isPlaying());

		new HeadsetReceiver().onReceive(app, new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		assertFalse(service.mediaPlayer.isPlaying());
	}

	@Test
	public void theBookmarkListDeletesTheBookmarkWhoseDeleteButtonWasTapped() throws Exception {
		DownloadItem[] chapters = storeAlbum(1);
		store.saveUserInfo("u1", "Asha", "Rao", "asha@example.com", "email", "free", "session", 0, "ok", "", "", "");
		store.addBookmark(chapters[0].getId(), 61000, "Boatman", "River Songs");
		startPlayer();
		Activity list = Robolectric.buildActivity(ExpandableBookmarkListActivity.class, new Intent()
				.putExtra(AppConstants.ExtraKeys.SOURCE, "MainActivity")).setup().get();
		ExpandableListView groups = list.findViewById(R.id.lvExp);
		groups.expandGroup(0);
		groups.measure(0, 0);
		groups.layout(0, 0, 1080, 1920);

		groups.getChildAt(1).findViewById(R.id.bookmark_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		assertEquals(0, store.getBookmarkCount());
		assertTrue(list.isFinishing());
	}
}
