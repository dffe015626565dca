/*
 * Covers an album's pictures against a local backend. setUp starts the server, stores BOOK through
 * MyAlbumsActivityTest.save and binds a player; tearDown stops the server and clears the static
 * musicService. The tests open ChapterListTabActivity or ImageGridActivity, take the intents those
 * screens start through started, and run ImageXmlDownloaderActivity through download until it
 * finishes. They then check the images in BookmarkManager, the grid's views and
 * FullScreenViewActivity's pager. started pops intents from the screen's queue, so tests must ask
 * for them in the order the screens start them.
 */
package com.dorbeto.giri_music;

import static com.dorbeto.giri_music.MyAlbumsActivityTest.bindPlayer;
import static com.dorbeto.giri_music.MyAlbumsActivityTest.save;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.dorbeto.giri_music.images.FullScreenViewActivity;
import com.dorbeto.giri_music.images.ImageGridActivity;
import com.dorbeto.giri_music.images.ImageXmlDownloaderActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppConstants.ExtraKeys;
import unnamed.BookmarkManager;
import unnamed.ImageGridFragment;

/**
 * An album's pictures from the backend stand-in: the images tab and the grid screen offer the
 * download, the downloader imports the images XML (or reports its failure to the album screen),
 * clears them again, the tab shows the update notice for a newer set, and a picture opens full
 * screen where the pages swipe.
 */
@RunWith(RobolectricTestRunner.class)
public class ImagesTest {

	private static final String BOOK = "Morning Ragas";
	/**
	 * A fresh server per test, so a test that edits its data or album list does not affect the
	 * next one.
	 */
	private BackendServer server;
	private Context app;
	private BookmarkManager store;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		store = new BookmarkManager(app);
		save(BOOK, false);
		bindPlayer();
	}

	@After
	public void tearDown() {
		server.stop();
		// musicService is static, and bindPlayer in setUp sets it, so it is cleared for the tests
		// that follow.
		MainActivity.musicService = null;
	}

	@Test
	public void imagesTabOffersTheDownloadAndShowsThePicturesFullScreen() {
		ActivityController<ChapterListTabActivity> tab = openTab();
		ImageGridFragment grid = pictures(tab.get());
		// With no pictures stored, the tab shows its empty layout; tapping it opens a dialog whose
		// positive button starts the downloader.
		assertEquals(View.VISIBLE, grid.emptyLayout.getVisibility());
		grid.emptyLayout.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		ImageXmlDownloaderActivity update = download(started(tab.get(), ImageXmlDownloaderActivity.class));
		assertEquals(Activity.RESULT_OK, shadowOf(update).getResultCode());
		assertEquals(app.getString(R.string.toast_images_updated), ShadowToast.getTextOfLatestToast());
		// The images XML on the server lists three pictures.
		assertEquals(3, store.getImagesForBook(BOOK).size());

		// Pausing and resuming makes the tab reload its grid; idling the main looper for 100 ms
		// lets the grid lay out before it is measured.
		tab.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertEquals(3, grid.gridView.getAdapter().getCount());
		// The tab's grid uses three columns, while ImageGridActivity uses two.
		assertEquals(3, grid.gridView.getNumColumns());
		assertEquals(View.GONE, grid.updateNotification.getVisibility());
		// Tapping position 1 opens the full-screen pager on that picture.
		grid.gridView.performItemClick(null, 1, 1);
		FullScreenViewActivity full = Robolectric.buildActivity(FullScreenViewActivity.class,
				started(tab.get(), FullScreenViewActivity.class)).setup().get();
		assertEquals(3, full.viewPager.getAdapter().getCount());
		assertEquals(1, full.viewPager.getCurrentItem());
		assertEquals(View.GONE, full.findViewById(R.id.layout_musiccontrol).getVisibility());
		// Moving to page 2 updates the description to the third picture's text.
		full.viewPager.setCurrentItem(2, true);
		assertEquals("Gat, picture 3", full.descriptionText.getText().toString());
	}

	@Test
	public void tabShowsTheUpdateNoticeForANewerSetAndClearRemovesThePictures() throws Exception {
		// First download, at the version the server starts with.
		download(downloader("updateImages", "ChapterListTabActivity"));
		for (Object album : server.albums) { // the server gets a newer set, and the app its record
			if (BOOK.equals(((Map<?, ?>) album).get("albumName"))) ((Map<String, Object>) album).put("imagesXmlVersion", "1.1");
		}
		save(BOOK, false);
		ActivityController<ChapterListTabActivity> tab = openTab();
		ImageGridFragment grid = pictures(tab.get());
		assertEquals(View.VISIBLE, grid.updateNotification.getVisibility());
		assertEquals(app.getString(R.string.txt_image_update), grid.updateMessage.getText().toString());
		// The positive button hides the notice and starts the downloader, which records the newer
		// version.
		grid.positiveButton.performClick();
		assertEquals(View.GONE, grid.updateNotification.getVisibility());
		download(started(tab.get(), ImageXmlDownloaderActivity.class));
		// The saved version now equals the server's, so a fresh tab shows no notice.
		assertEquals("1.1", store.getAlbumInfo(BOOK, false).getSavedImagesXmlVersion());
		assertEquals(View.GONE, pictures(openTab().get()).updateNotification.getVisibility());

		ImageXmlDownloaderActivity clear = download(downloader("clearImages", "ChapterListTabActivity"));
		assertEquals(app.getString(R.string.toast_images_deleted), ShadowToast.getTextOfLatestToast());
		// After clearing, getImagesForBook returns null rather than an empty list.
		assertNull(store.getImagesForBook(BOOK));
		assertTrue(clear.isFinishing());
	}

	@Test
	public void failedDownloadOrImportIsReportedToTheAlbumScreen() throws Exception {
		File xml = new File(server.dataDir, "files/albums/" + BOOK + "/images/images.xml");
		// A truncated XML makes the import fail; with the album screen as caller, the failure
		// comes back as RESULT_CANCELED with the message in the intentErrormsg extra.
		Files.write(xml.toPath(), "<images><bookName>".getBytes());
		ImageXmlDownloaderActivity d = download(downloader("updateImages", "AlbumDetailsActivity"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		assertEquals(app.getString(R.string.toast_error_fetching_image), shadowOf(d).getResultIntent().getStringExtra(ExtraKeys.intentErrormsg));

		// With the file gone, the server has no images XML, so a different message is reported and
		// nothing is stored.
		xml.delete();
		d = download(downloader("updateImages", "AlbumDetailsActivity"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
		assertEquals(app.getString(R.string.toast_image_xml_not_found), shadowOf(d).getResultIntent().getStringExtra(ExtraKeys.intentErrormsg));
		assertNull(store.getImagesForBook(BOOK));
	}

	@Test
	public void gridScreenOffersTheDownloadAndShowsTwoColumns() {
		ActivityController<ImageGridActivity> c = Robolectric.buildActivity(ImageGridActivity.class,
				new Intent(app, ImageGridActivity.class).putExtra(ExtraKeys.folderNameKey, BOOK)).setup();
		// The grid screen has no pictures yet, so it offers the download dialog as soon as it is
		// set up.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
		download(started(c.get(), ImageXmlDownloaderActivity.class));
		c.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the grid's layout
		assertEquals(3, c.get().imageGrid.getAdapter().getCount());
		assertEquals(2, c.get().imageGrid.getNumColumns());
		// The started intent carries the tapped position and asks the full-screen view to load
		// every image.
		c.get().imageGrid.performItemClick(null, 2, 2);
		Intent full = started(c.get(), FullScreenViewActivity.class);
		assertEquals(2, full.getIntExtra("itemPosition", -1));
		assertTrue(full.getBooleanExtra("loadAllImages", false));
	}

	/** Opens the album's tabbed chapter list as My Albums does. */
	private ActivityController<ChapterListTabActivity> openTab() {
		return Robolectric.buildActivity(ChapterListTabActivity.class, new Intent(app, ChapterListTabActivity.class)
				.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity").putExtra(ExtraKeys.ALBUM_NAME, BOOK)).setup();
	}

	/** Selects the images tab and returns its fragment. */
	private static ImageGridFragment pictures(ChapterListTabActivity tab) {
		((ViewPager) tab.findViewById(R.id.pager)).setCurrentItem(1);
		// Page 1 of the pager was selected above so the images tab is created; its fragment is
		// then found by type among the manager's fragments.
		for (Object f : tab.getSupportFragmentManager().getFragments()) {
			if (f instanceof ImageGridFragment) return (ImageGridFragment) f;
		}
		throw new AssertionError("no images tab");
	}

	/** The downloader's intent as the chapter screens build it. */
	private Intent downloader(String action, String caller) {
		return new Intent(app, ImageXmlDownloaderActivity.class).putExtra("intentAction", action)
				.putExtra("selectedBookName", BOOK).putExtra(ExtraKeys.intentCaller, caller);
	}

	/** Runs the downloader with the intent until it finishes. */
	private static ImageXmlDownloaderActivity download(Intent intent) {
		ImageXmlDownloaderActivity d = Robolectric.buildActivity(ImageXmlDownloaderActivity.class, intent).setup().get();
		TestSupport.waitFor(d::isFinishing);
		return d;
	}

	/** The last activity of that class the screen started. */
	private static Intent started(Activity a, Class<?> target) {
		// Each call pops one intent, so intents for other classes before the match are discarded
		// and later calls cannot see them.
		for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
			if (target.getName().equals(i.getComponent().getClassName())) return i;
		}
		throw new AssertionError("not started: " + target.getSimpleName());
	}
}
