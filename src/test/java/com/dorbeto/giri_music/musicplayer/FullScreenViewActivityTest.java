package com.dorbeto.giri_music.musicplayer;

import static com.dorbeto.giri_music.musicplayer.PlayerFixture.play;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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

/**
 * The full-screen pictures of an album with pictures, opened from the player, with its play/pause,
 * previous and next controls.
 */
@RunWith(RobolectricTestRunner.class)
public class FullScreenViewActivityTest {

	@After
	public void tearDown() {
		MainActivity.musicService = null;
	}

	@Test
	public void picturesOfThePlayingChapterWithTheirControls() throws Exception {
		PlayerFixture.download("Morning Ragas", false);
		PlayerFixture.pictures("Morning Ragas");
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, "Morning Ragas", "Jor", 1);

		SeekBar bar = player.findViewById(R.id.progressBar); // back to the chapter's first picture
		bar.setProgress(0);
		player.onStopTrackingTouch(bar);
		run(0);
		player.findViewById(R.id.audio_thumb_image).performClick(); // the cover of an album with pictures
		Intent intent = shadowOf(player).getNextStartedActivity();
		assertEquals(FullScreenViewActivity.class.getName(), intent.getComponent().getClassName());
		FullScreenViewActivity pictures = Robolectric.buildActivity(FullScreenViewActivity.class, intent).setup().get();
		assertEquals("Jor, picture 2", ((TextView) pictures.findViewById(R.id.image_description)).getText().toString());
		assertEquals(View.VISIBLE, pictures.findViewById(R.id.layout_musiccontrol).getVisibility());

		pictures.findViewById(R.id.playBtn).performClick();
		assertFalse(service.mediaPlayer.isPlaying());
		pictures.findViewById(R.id.playBtn).performClick();
		assertTrue(service.mediaPlayer.isPlaying());
		pictures.findViewById(R.id.nextBtn).performClick();
		assertEquals(2, (int) MusicPlayerService.currentIndex);
		pictures.findViewById(R.id.prevBtn).performClick();
		pictures.findViewById(R.id.prevBtn).performClick();
		assertEquals(0, (int) MusicPlayerService.currentIndex);
	}
}
