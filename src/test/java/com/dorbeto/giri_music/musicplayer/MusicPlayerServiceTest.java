package com.dorbeto.giri_music.musicplayer;

import static com.dorbeto.giri_music.musicplayer.PlayerFixture.app;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.play;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.run;
import static com.dorbeto.giri_music.musicplayer.PlayerFixture.seconds;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.TestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import backend.BackendServer;

/**
 * The player service on chapters downloaded from the backend stand-in: started and bound by home,
 * playing a chapter list, completion by repeat mode, a missing chapter file, a bookmark, the
 * notification's buttons, a call and unplugged headphones.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerServiceTest {

	private static final String BOOK = "Evening Bhajans";
	private BackendServer server;

	@After
	public void tearDown() {
		MainActivity.musicService = null;
		if (server != null) {
			server.stop();
		}
	}

	/**
	 * Hands the next service start the app made to the service, as the system does. (The host also
	 * hands an explicit broadcast to the service's receiver registered for no action, which starts
	 * the same command twice: the second is dropped.)
	 */
	private static void deliverStart(MusicPlayerService service) {
		Intent start = shadowOf(app()).getNextStartedService();
		assertEquals(MusicPlayerService.class.getName(), start.getComponent().getClassName());
		shadowOf(app()).clearStartedServices();
		service.onStartCommand(start, 0, 2);
	}

	@Test
	public void homeStartsTheServiceInTheForegroundAndBindsIt() throws Exception {
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = Robolectric.buildService(MusicPlayerService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), MusicPlayerService.class),
				service.binder);
		PackageInfo info = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		info.signatures = new Signature[]{new Signature("0102")};
		Robolectric.buildActivity(MainActivity.class).setup();

		deliverStart(service);
		assertNotNull(shadowOf(service).getLastForegroundNotification());
		assertSame(service.binder, MainActivity.musicService);
	}

	@Test
	public void chapterPlaysFromTheHiddenFolderAndTheBarFollows() throws Exception {
		File folder = PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, BOOK, "Sandhya", 1);

		assertTrue(service.mediaPlayer.isPlaying());
		assertEquals(new File(folder, "evening_bhajans_02.sof").getAbsolutePath(), service.binder.getChapterFilePath());
		run(30);
		assertEquals("00:30", ((TextView) player.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
		assertEquals("01:00", ((TextView) player.findViewById(R.id.songTotalDurationLabel)).getText().toString());
		assertEquals(50, ((android.widget.SeekBar) player.findViewById(R.id.progressBar)).getProgress());
	}

	@Test
	public void completionPlaysOnByTheRepeatMode() throws Exception {
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		MusicPlayerActivity player = play(service, BOOK, "Sandhya", 1);
		View repeat = player.findViewById(R.id.RepeatBtn);

		run(61); // off: the next chapter
		assertEquals(2, (int) MusicPlayerService.currentIndex);
		assertEquals("Shanti ", ((TextView) player.findViewById(R.id.window_title_toolbar)).getText().toString());
		repeat.performClick(); // all: the last chapter wraps round to the first
		run(61);
		assertEquals(0, (int) MusicPlayerService.currentIndex);
		repeat.performClick(); // one: the chapter again
		run(61);
		assertEquals(0, (int) MusicPlayerService.currentIndex);
		assertTrue(service.mediaPlayer.isPlaying());
		repeat.performClick(); // off again: the last chapter ends the book
		service.binder.playChapterAt(2);
		run(61);
		assertEquals(2, (int) MusicPlayerService.currentIndex);
		assertFalse(service.mediaPlayer.isPlaying());
	}

	@Test
	public void aMissingChapterFileIsSkipped() throws Exception {
		File folder = PlayerFixture.download(BOOK, false);
		assertTrue(new File(folder, "evening_bhajans_02.sof").delete());
		MusicPlayerService service = PlayerFixture.startService();
		play(service, BOOK, "Shanti", 2);
		service.binder.playPrevious(); // back over it to the first chapter
		assertEquals(0, (int) MusicPlayerService.currentIndex);

		run(61); // on over it when the first chapter ends
		assertEquals(2, (int) MusicPlayerService.currentIndex);
		assertTrue(service.mediaPlayer.isPlaying());

		// Repeating all, a playlist with no chapter file left stops after one round.
		for (File f : folder.listFiles((dir, name) -> name.endsWith(".sof"))) {
			assertTrue(f.delete());
		}
		service.binder.cycleRepeatMode();
		service.binder.playChapterAt(0);
		assertFalse(service.mediaPlayer.isPlaying());
	}

	@Test
	public void aBookmarkPlaysInItsOwnBookAndChapter() throws Exception {
		PlayerFixture.download(BOOK, false);
		PlayerFixture.download("Morning Ragas", false);
		MusicPlayerService service = PlayerFixture.startService();
		play(service, BOOK, "Sandhya", 1);

		assertTrue(service.binder.playBookmark(BOOK, "Sandhya", 20000)); // in the chapter that plays
		run(0);
		assertEquals(1, (int) MusicPlayerService.currentIndex);
		assertEquals(20, seconds(service));
		assertTrue(service.binder.playBookmark("Morning Ragas", "Jor", 10000)); // in another book
		run(0);
		assertEquals("Morning Ragas", service.binder.getBookName());
		assertEquals("Jor", service.binder.getChapterName());
		assertEquals(10, seconds(service));
	}

	@Test
	public void notificationButtonsReachTheService() throws Exception {
		server = TestSupport.startServer(); // serves the album's artwork
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		play(service, BOOK, "Sandhya", 1);
		// Once its artwork has arrived, the notification still opens the player and stays put.
		TestSupport.waitFor(() -> service.notificationHelper.imageTarget.getRequest().isComplete());
		NotificationManager manager = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = shadowOf(manager).getNotification(service.notificationHelper.notificationId);
		assertNotNull(notification.contentIntent);
		assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		View buttons = notification.contentView.apply(app(), new FrameLayout(app()));

		buttons.findViewById(R.id.btn2).performClick();
		run(0);
		deliverStart(service);
		assertFalse(service.mediaPlayer.isPlaying());
		buttons.findViewById(R.id.btn2).performClick();
		run(0);
		deliverStart(service);
		assertTrue(service.mediaPlayer.isPlaying());
		buttons.findViewById(R.id.btn3).performClick();
		run(0);
		deliverStart(service);
		assertEquals(2, (int) MusicPlayerService.currentIndex);
		buttons.findViewById(R.id.btn1).performClick();
		run(0);
		deliverStart(service);
		assertEquals(1, (int) MusicPlayerService.currentIndex);

		// Tapping the notification opens the player on what plays, without restarting it.
		notification = shadowOf(manager).getNotification(service.notificationHelper.notificationId);
		run(5);
		MusicPlayerActivity player = PlayerFixture.open(shadowOf(notification.contentIntent).getSavedIntent());
		assertEquals("Sandhya ", ((TextView) player.findViewById(R.id.window_title_toolbar)).getText().toString());
		assertEquals(5, seconds(service));
	}

	@Test
	public void aCallAndUnpluggedHeadphonesPause() throws Exception {
		PlayerFixture.download(BOOK, false);
		MusicPlayerService service = PlayerFixture.startService();
		play(service, BOOK, "Sandhya", 1);

		app().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, TelephonyManager.EXTRA_STATE_RINGING));
		run(0);
		deliverStart(service);
		assertFalse(service.mediaPlayer.isPlaying());

		service.binder.resume();
		run(5);
		app().sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
		run(0);
		deliverStart(service);
		assertFalse(service.mediaPlayer.isPlaying());
		assertEquals(5, seconds(service));
	}
}
