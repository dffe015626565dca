/*
 * Runs the album-information activity, DownloadManager, against a local backend that is started
 * before each test and stopped after it, then checks what the activity left in BookmarkManager and
 * in the album's folder. Three static helpers, storeAlbum, fetchAlbumInfo and albumDir, set up an
 * album the way the album screen does, and DownloadManagerNewActivityTest reuses them.
 * fetchAlbumInfo starts the activity with the name, tracks URL and mode extras, polls until it
 * finishes, and returns its result code. storeAlbum must run first, because the job expects the
 * album record to exist already.
 */
package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppConstants;
import unnamed.AppConstants.ExtraKeys;
import unnamed.BookmarkManager;

/**
 * The album-information job (request 333): the album XML fetched once, its chapters imported and
 * the album saved; a missing album or no network cancelled with its message.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {

    static final String ALBUM = "Evening Bhajans";
    /**
     * The album's tracks URL on the backend; the job also receives it as the BOOK_ID extra.
     */
    static final String TRACKS = AppConstants.BASE_URL + "files/albums/" + ALBUM + "/full";

    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Stores the album as the album screen does before it asks for the album's information. */
    static void storeAlbum(String name, String tracksUrl) {
        // The arguments are positional, so their order must match insertAlbum; the tracks URL is
        // stored in two places.
        new BookmarkManager(RuntimeEnvironment.getApplication()).insertAlbum(name, 5, tracksUrl, "small.png", name,
                "", "Meera Das", "Devotional", "info", tracksUrl, "large.png", "", "", 0, "1", "1", "1", "", "2024",
                AppConstants.LibraryTypes.FREE, "", "", "0", false, false, false);
    }

    /** Runs the job as the album screen starts it for result, and returns the result code. */
    static int fetchAlbumInfo(String name, String tracksUrl, String mode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DownloadManager.class)
                .putExtra(ExtraKeys.BOOK_NAME, name).putExtra(ExtraKeys.BOOK_ID, tracksUrl)
                .putExtra(ExtraKeys.DOWNLOAD_MODE, mode);
        DownloadManager screen = Robolectric.buildActivity(DownloadManager.class, intent).setup().get();
        // The activity does its work in the background and finishes itself, so the helper polls
        // for that before reading the result.
        TestSupport.waitFor(screen::isFinishing);
        return shadowOf(screen).getResultCode();
    }

    /** The album's folder in the app's hidden content folder. */
    static File albumDir(String name) {
        // Both test classes read and write chapter files and the album XML directly in this
        // folder.
        return RuntimeEnvironment.getApplication().getExternalFilesDir(".system data/SO/android/secured/" + name);
    }

    @Test
    public void theAlbumXmlIsImportedOnceAndTheCreateModeFetchesItAfresh() throws Exception {
        storeAlbum(ALBUM, TRACKS);
        assertEquals(Activity.RESULT_OK, fetchAlbumInfo(ALBUM, TRACKS, "normal"));
        BookmarkManager store = new BookmarkManager(app);
        // Index 1 is the second imported chapter.
        assertEquals("Sandhya", store.getChapters(ALBUM)[1].getName());
        assertTrue(store.getAlbumInfo(ALBUM, false).downloaded);
        // The album XML is saved under the album name plus the .sox extension.
        File xml = new File(albumDir(ALBUM), ALBUM + AppConstants.FileExtensions.soxExtension);
        assertTrue(xml.isFile());

        // A complete copy is kept, also when the chapter list sends no mode.
        xml.setLastModified(1000);
        // A null mode is handled like "normal": the existing file keeps its modification time of
        // 1000, and the chapter count staying at 3 shows nothing was imported twice.
        assertEquals(Activity.RESULT_OK, fetchAlbumInfo(ALBUM, TRACKS, null));
        assertEquals(1000, xml.lastModified());
        assertEquals(3, store.getChapters(ALBUM).length);

        // A stray file in the folder; create mode empties the folder and downloads the XML again,
        // so the file disappears and the XML gets a new modification time.
        File old = new File(albumDir(ALBUM), "old.sof");
        assertTrue(old.createNewFile());
        assertEquals(Activity.RESULT_OK, fetchAlbumInfo(ALBUM, TRACKS, AppConstants.LibraryTypes.CREATE_MODE));
        assertFalse(old.exists());
        assertNotEquals(1000, xml.lastModified());
    }

    @Test
    public void aMissingAlbumOrNoNetworkIsCancelledWithItsMessage() {
        String lost = "Lost Album";
        // The backend has no album under this name, so the job cancels with the unavailable
        // message.
        assertEquals(Activity.RESULT_CANCELED,
                fetchAlbumInfo(lost, AppConstants.BASE_URL + "files/albums/" + lost + "/full", "normal"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("This Album is temporarily unavailable"));

        // A null active network makes the device look offline, so the job cancels even for an
        // album that exists.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals(Activity.RESULT_CANCELED, fetchAlbumInfo(ALBUM, TRACKS, "normal"));
        assertEquals(app.getString(R.string.toast_event_list_no_interNet_connection),
                ShadowToast.getTextOfLatestToast());
    }
}
