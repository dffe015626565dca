package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The update prompts' rules: which version parts make an update major or minor, and when the
 * pictures' version asks for an update; the counter kept in the preferences.
 */
@RunWith(RobolectricTestRunner.class)
public class AppUtilsTest {

    private final AppUtils utils = new AppUtils();

    /**
     * A full album with the given latest and held versions of its XML and of its pictures' XML.
     */
    private static AlbumInfo album(String latest, String held, String imagesLatest, String imagesHeld) {
        return new AlbumInfo(1, "Morning Ragas", "Hari Menon", "2024", "Classical", "", "", "", "Free", "", "",
                "", "", 1, "", imagesLatest, latest, "", imagesHeld, held, "", "", "", "", "", "", "");
    }

    @Test
    public void updateSeverityIsMajorForTheFirstPartAndMinorForTheSecond() {
        assertEquals(AppConstants.LibraryTypes.majorUpdateMessage, utils.getUpdateSeverity(album("2.0", "1.2", "", "")));
        assertEquals(AppConstants.LibraryTypes.minorUpdateMessage, utils.getUpdateSeverity(album("1.5", "1.2", "", "")));
        assertNull(utils.getUpdateSeverity(album("1.2.9", "1.2.1", "", "")));
        // A missing version counts as 1.0 on both sides.
        assertNull(utils.getUpdateSeverity(album("3.1", "", "", "")));
        // A version without a dot is its major part: "2" is "2.0".
        assertEquals(AppConstants.LibraryTypes.minorUpdateMessage, utils.getUpdateSeverity(album("2.1", "2", "", "")));
    }

    @Test
    public void versionMessageOnlyWhenThePicturesFirstTwoPartsDiffer() {
        assertEquals(AppConstants.LibraryTypes.versionMismatchMessage, utils.getVersionMessage(album("", "", "2.4", "2.3")));
        assertNull(utils.getVersionMessage(album("", "", "2.3.9", "2.3.1")));
        assertNull(utils.getVersionMessage(album("", "", "3", "3")));
    }

    @Test
    public void incrementCountsOnFromTheStoredValue() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(1, utils.incrementPrefInt(context, "opens", 0));
        assertEquals(2, utils.incrementPrefInt(context, "opens", 0));
        assertEquals(2, utils.getPrefInt(context, "opens", 0));
    }
}
