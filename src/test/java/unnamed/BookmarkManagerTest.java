/*
 * Checks BookmarkManager's local store, used directly with the Robolectric application context. It
 * covers inserting an album and its chapters, marking one chapter downloaded, reading a demo
 * copy's entry and purchase records by name and version. It also covers ending a session while
 * keeping the saved user, and the null every reader returns on an empty store. Each test builds
 * its own store and closes it afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The store's rules: albums and their chapters' download state, purchase records by name and
 * version, the session ended by endSession with the user kept, and null for nothing stored.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkManagerTest {

    /**
     * JUnit makes a new test instance for each test, so each test opens its own store.
     */
    private final BookmarkManager store = new BookmarkManager(RuntimeEnvironment.getApplication());

    @After
    public void closeStore() {
        // Closes the store after each test.
        store.close();
    }

    @Test
    public void storesAnAlbumAndMarksItsChaptersDownloaded() {
        // A paid album named River Songs with SKU river_sku and its version fields set to 1.0.
        store.insertAlbum("River Songs", 4, "full", "small.png", "River Songs", "Asha", "Kavya Nair", "Folk",
                "info", "demo", "large.png", "", "river_sku", 1, "1.0", "1.0", "1.0", "river", "2024",
                AppConstants.LibraryTypes.PAID, "", "images", "99", false, false, false);
        store.insertChapter("Boatman", "River Songs", "Kavya Nair", "river_songs_01", 0, "00:01", 1);
        store.insertChapter("Harvest", "River Songs", "Kavya Nair", "river_songs_02", 0, "00:01", 1);
        // Found by chapter name, the value 1 and album name.
        assertTrue(store.hasChapter("Harvest", 1, "River Songs"));

        // Only Harvest is marked; Boatman keeps status 0.
        store.markTrackDownloaded("Harvest", "River Songs");
        DownloadItem[] chapters = store.getChapters("River Songs");
        // Chapters come back in insertion order, Boatman first.
        assertEquals("Boatman", chapters[0].getName());
        assertEquals(0, store.getChapterStatus(chapters[0].getId()));
        assertEquals(1, store.getChapterStatus(chapters[1].getId()));
        // One chapter updated, the one just marked.
        assertEquals(Integer.valueOf(1), store.countUpdatedTracks("River Songs"));

        // The demo copy reads its album's entry under its own name until it has one.
        AlbumInfo demo = store.getAlbumInfo("River Songs" + AppConstants.LibraryTypes.DEMO_SUFFIX, true);
        // The demo copy keeps its own suffixed name, but the SKU comes from the album's entry.
        assertEquals("River Songs" + AppConstants.LibraryTypes.DEMO_SUFFIX, demo.getAlbumName());
        assertEquals("river_sku", demo.getGoogleInAppSku());
        // Reading the demo copy added no album; the store still holds one.
        assertEquals(1, store.getAllAlbums().length);
    }

    @Test
    public void findsAPurchaseRecordByNameAndVersion() {
        // Records the demo version of River Songs for user-1.
        store.updateChapterRecord("River Songs", "user-1", 0, "", "", 0, 1, AppConstants.LibraryTypes.DEMO_VERSION);

        assertTrue(store.isTrackAvailable("River Songs", AppConstants.LibraryTypes.DEMO_VERSION));
        // The lookup matches on version too, so the full version is not found.
        assertFalse(store.isTrackAvailable("River Songs", AppConstants.LibraryTypes.FULL_VERSION));
        assertEquals("user-1", store.getDownloadRecord("River Songs").getProductId());
    }

    @Test
    public void endSessionKeepsTheUser() {
        // Saving a user with the login session key makes the store report a session.
        store.saveUserInfo("7", "Asha", "Rao", "asha@example.com", "password", "user",
                AppConstants.Login.SESSION_KEY, 1, "1", "", "", "7");
        assertTrue(store.isLoggedIn());

        // Ends the session and keeps the user's record.
        store.endSession(AppConstants.SessionKeys.SESSION_KEY);

        assertFalse(store.isLoggedIn());
        // The user's details can still be read after the session ends.
        assertEquals("asha@example.com", store.getSavedUserInfo().getEmail());
    }

    @Test
    public void nothingStoredGivesNull() {
        // An empty store gives null, not empty arrays, for every reader listed here.
        assertNull(store.getSavedUserInfo());
        assertFalse(store.isLoggedIn());
        assertNull(store.getAllAlbums());
        assertNull(store.getAlbumInfo("River Songs", false));
        assertNull(store.getChapters("River Songs"));
        assertNull(store.getDownloadRecord("River Songs"));
        assertNull(store.getAllBookmarks());
        assertNull(store.getHighlights());
        assertNull(store.getImagesForBook("River Songs"));
        assertNull(store.getEvents());
    }
}
