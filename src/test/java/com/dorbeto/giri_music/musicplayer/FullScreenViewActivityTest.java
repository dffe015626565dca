/*
 * Checks, under Robolectric, the full-screen picture screen that the player opens when its album
 * cover is tapped. The screen must show the picture for the current position and drive the shared
 * MusicPlayerService through its own play, next and previous buttons. Its time labels must follow
 * a chapter started after the screen opened, and stop changing once the screen is destroyed. Both
 * tests rely on static state, MainActivity.musicService and MusicPlayerService.currentIndex, that
 * outlives each test.
 */
package com.dorbeto.giri_music.musicplayer;

import static com.dorbeto.giri_music.musicplayer.PlayerFixture.app;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.play;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.images.FullScreenViewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppConstants;

/**
 * The full-screen pictures of an album with pictures, opened from the player, with its play/pause,
 * previous and next controls and its progress bar.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenViewActivityTest {

	@After
	public void tearDown() {
		// MainActivity.musicService is static, so without this reset a service from one test would
		// still be set when the next test starts.
		MainActivity.musicService = null;
	}

	@Test
	public void picturesOfThePlayingChapterWithTheirControls() throws Exception {
		PlayerFixture.download("Morning Ragas", false);
		PlayerFixture.pictures("Morning Ragas");
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, "Morning Ragas", "Jor", 1);

		// The seek is finished with onStopTrackingTouch, and run(0) follows before the cover is
		// tapped, as it does after each seek in these tests.
		SeekBar bar = player.findViewById(R.id.progressBar); // back to the chapter's first picture
		bar.setProgress(0);
		player.onStopTrackingTouch(bar);
		run(0);
		player.findViewById(R.id.audio_thumb_image).performClick(); // the cover of an album with pictures
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(FullScreenViewActivity.class.getName(), intent.getComponent().getClassName());
		// The viewer is built from the exact intent the player started, so it receives the same
		// extras the player put on it.
		FullScreenViewActivity pictures = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
		assertEquals("Jor, picture 2", ((TextView) pictures.findViewById(R.id.image_description)).getText().toString());
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.layout_musiccontrol).getVisibility());

		// Two taps on the same button check that play and pause toggle the service's player.
		pictures.findViewById(R.id.playBtn).performClick();
		assertFalse(service.mediaPlayer.isPlaying());
		pictures.findViewById(R.id.playBtn).performClick();
		assertTrue(service.mediaPlayer.isPlaying());
		// The chapter was started at index 1, so next gives 2 and the two previous taps give 1 and
		// then 0.
		pictures.findViewById(R.id.nextBtn).performClick();
		assertEquals(2, (int) MusicPlayerService.currentIndex);
		pictures.findViewById(R.id.prevBtn).performClick();
		pictures.findViewById(R.id.prevBtn).performClick();
		assertEquals(0, (int) MusicPlayerService.currentIndex);
	}

	@Test
	public void barsFollowAChapterStartedLaterAndStopWithTheirScreens() throws Exception {
		PlayerFixture.download("Morning Ragas", false);
		PlayerFixture.pictures("Morning Ragas");
		MusicPlayerService service = PlayerFixture.startService();
		// The playlist is only loaded here, and the skipPlayback extra below opens the player
		// screen without starting a chapter.
		service.binder.loadPlaylist("Morning Ragas", "Jor", 0L, 0L, 0, 0); // listed, not started yet
		ActivityController<MusicPlayerActivity> player = Robolectric.buildActivity(MusicPlayerActivity.class,
				new Intent(app(), MusicPlayerActivity.class).putExtra(AppConstants.ExtraKeys.chapterNumber, 1)
						.putExtra(AppConstants.ExtraKeys.bookName, "Morning Ragas")
						.putExtra(AppConstants.ExtraKeys.calledFrom, "ChapterListActivity")
						.putExtra(AppConstants.ExtraKeys.skipPlayback, true)).setup();
		player.get().findViewById(R.id.audio_thumb_image).performClick();
		// The player is paused and stopped before the viewer is built, as when the viewer opens on
		// top of it.
		player.pause().stop();
		ActivityController<FullScreenViewActivity> pictures = Robolectric.buildActivity(FullScreenViewActivity.class,
				shadowOf(player.get()).getNextStartedActivity()).setup();
		// The chapter starts only after the viewer is resumed, so the "01:00" total proves the
		// viewer picked up a chapter it did not open with.
		run(1);
		service.binder.playChapterAt(1);
		run(5);
		assertEquals("01:00", label(pictures.get(), R.id.songTotalDurationLabel));

		// Back to the player and out of it: neither screen polls on.
		pictures.pause().stop().destroy();
		player.restart().start().resume().pause().stop().destroy();
		// Each label is read after both screens are destroyed, and five more seconds must leave it
		// unchanged.
		String viewerAt = label(pictures.get(), R.id.songCurrentDurationLabel);
		String playerAt = label(player.get(), R.id.songCurrentDurationLabel);
		run(5);
		assertEquals(viewerAt, label(pictures.get(), R.id.songCurrentDurationLabel));
		assertEquals(playerAt, label(player.get(), R.id.songCurrentDurationLabel));
	}

	/**
	 * Fails with a ClassCastException if the view is not a TextView, and with a
	 * NullPointerException if the id is not found on the screen.
	 */
	private static String label(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
