/*
 * Feeds XML files to EventUpdater under Robolectric and checks what lands in the store. The XML
 * files are copied from test resources into the app's external-files folders, where the import
 * methods read them. The stored result is then read back through a new BookmarkManager. Most tests
 * import twice and expect the same row count, so a repeated import must replace the earlier rows
 * instead of adding to them. The last test checks that a malformed album file makes the import
 * return false.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.dorbeto.giri_music.R;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The three XML imports into the store: the events list, an album's pictures and an album's chapters.
 */
@RunWith(RobolectricTestRunner.class)
public class EventUpdaterTest {

    /**
     * JUnit builds a new instance for every test method, so each test gets its own updater over
     * the shared application context.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private final EventUpdater updater = new EventUpdater(context);

    /**
     * Puts a test file where the downloads leave it.
     */
    private void copy(String resource, File target) throws Exception {
        // Creates the parent folder first so the copy below has a directory to write into.
        target.getParentFile().mkdirs();
        try (InputStream in = getClass().getResourceAsStream("/imports/" + resource)) {
            // REPLACE_EXISTING lets a test copy the same resource to the same path twice without a
            // FileAlreadyExistsException.
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
    }

    @Test
    public void importsTheEventListInPlaceOfTheOldEventsAndDeletesTheFile() throws Exception {
        File file = new File(context.getExternalFilesDir(".system data/SO/android/secured"),
                context.getString(R.string.cm_event_list_xml_file));
        copy("events.xml", file);
        // The import with false must succeed and remove the file. The copy is then put back so
        // that the import with true has input to read.
        assertTrue(updater.importEvents(context, false));
        assertFalse(file.exists());
        copy("events.xml", file);
        assertTrue(updater.importEvents(context, true));

        // Two events after two imports of the same two-event file means the second import replaced
        // the first one's rows.
        EventItem[] events = new BookmarkManager(context).getEvents();
        assertEquals(2, events.length);
        assertEquals("River Songs live", events[0].title);
        assertEquals("River Songs", events[0].albumId);
        // An event with no link is expected to come back as an empty string, not null.
        assertEquals("", events[0].link);
        assertEquals("http://localhost:8765/camp", events[1].link);
        assertEquals("20-May-2026", events[1].date);
    }

    @Test
    public void importsTheAlbumPicturesInPlaceOfTheOldOnes() throws Exception {
        copy("images.xml", new File(context.getExternalFilesDir(".system data/SO/android/secured/images"),
                context.getString(R.string.images_xml_file)));
        assertTrue(updater.importImages(context));
        // Importing the same pictures a second time must still succeed, and the count of 2 below
        // shows they were not doubled.
        assertTrue(updater.importImages(context));

        ArrayList<ImageItem> images = new BookmarkManager(context).getImagesForBook("Morning Ragas");
        assertEquals(2, images.size());
        assertEquals("picture_02.png", images.get(1).getImageName());
        assertEquals("00:45", images.get(1).getEndTime());
    }

    @Test
    public void importsTheChaptersOfADownloadedAlbumOnceWithTheirFileState() throws Exception {
        File dir = context.getExternalFilesDir(".system data/SO/android/secured/Morning Ragas");
        copy("album.xml", new File(dir, "Morning Ragas.xml"));
        // An empty file for the first chapter is enough to make it count as present: it gets
        // status 1, while the second chapter, which has no file, stays at 0.
        new File(dir, "morning_ragas_01" + AppConstants.FileTypes.extension).createNewFile();
        assertTrue(updater.importBooks(context, "Morning Ragas"));
        assertTrue(updater.importBooks(context, "Morning Ragas"));

        DownloadItem[] chapters = new BookmarkManager(context).getChapters("Morning Ragas");
        assertEquals(2, chapters.length);
        assertEquals("Alap", chapters[0].getName());
        assertEquals("morning_ragas_02", chapters[1].getFileName());
        assertEquals(1, chapters[0].getDownloadStatus());
        assertEquals(0, chapters[1].getDownloadStatus());
    }

    @Test
    public void anAlbumXmlWithASecondBookFails() throws Exception {
        File dir = context.getExternalFilesDir(".system data/SO/android/secured/Twin");
        // Two book elements in one album file are expected to make importBooks return false.
        Files.write(new File(dir, "Twin.xml").toPath(), ("<album><book><name>Twin</name></book><book><name>Other</name></book>"
                + "<chapter><name>One</name><d/><fileName>one</fileName><t/></chapter></album>").getBytes("UTF-8"));
        assertFalse(updater.importBooks(context, "Twin"));
    }
}
