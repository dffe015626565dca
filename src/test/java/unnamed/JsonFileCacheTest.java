/*
 * Round-trips a JSONObject through JsonFileCache under Robolectric. Before any write the file is
 * absent and readJson gives null. A second write replaces the first content instead of merging
 * with it. After deleteFile, both checks return to the empty state.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The library reply cached as a file in the secured folder: written, read back, deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonFileCacheTest {

    @Test
    public void writesReadsAndDeletesTheCachedReply() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        JsonFileCache cache = new JsonFileCache(context);
        assertFalse(cache.fileExists("SliderJson.txt"));
        assertNull(cache.readJson("SliderJson.txt"));

        assertTrue(cache.writeJson(new JSONObject("{\"CATEGORIES\":[{\"category\":\"Folk\"}]}"), "SliderJson.txt"));
        // Overwrites with an object that has no CATEGORIES key, so the read below can tell
        // replacement from merging.
        assertTrue(cache.writeJson(new JSONObject("{\"BANNER\":[]}"), "SliderJson.txt"));
        assertTrue(cache.fileExists("SliderJson.txt"));
        JSONObject read = cache.readJson("SliderJson.txt");
        assertEquals(0, read.getJSONArray("BANNER").length());
        assertFalse(read.has("CATEGORIES"));

        cache.deleteFile("SliderJson.txt");
        assertFalse(cache.fileExists("SliderJson.txt"));
        assertNull(cache.readJson("SliderJson.txt"));
    }
}
