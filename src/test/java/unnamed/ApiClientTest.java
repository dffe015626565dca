/*
 * Calls ApiClient.makeHttpRequest against a BackendServer started in-process for each test. The
 * first test sends a login and a library request and checks the reply fields the app reads. The
 * second shows that both an unknown path and an unreachable server give null instead of an
 * exception.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import backend.BackendServer;
import com.dorbeto.giri_music.TestSupport;
import java.util.HashMap;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's ApiClient against the backend stand-in, started in-process on the port of AppConstants.BASE_URL.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {

    /**
     * Set to null by the failure test once it has stopped the server itself.
     */
    public BackendServer server;

    @Before
    public void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @After
    public void stopServer() {
        // Skips stopping when the test has already stopped the server and cleared this field.
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void loginAndLibraryRepliesComeFromTheServer() throws Exception {
        HashMap<String, String> login = new HashMap<>();
        // An email login: the type, credentials, provider and flag go as the request's parameters.
        login.put(AppConstants.Request.TYPE, AppConstants.Login.EMAIL_LOGIN_TYPE);
        login.put(AppConstants.Login.EMAIL, "asha@example.com");
        login.put(AppConstants.Login.PASSWORD, "asha12345");
        login.put(AppConstants.Login.PROVIDER_ID, AppConstants.Social.DEFAULT_PROVIDER);
        login.put(AppConstants.Keys.FLAG, "1");
        JSONObject reply = new ApiClient().makeHttpRequest(AppConstants.LOGIN_URL, login);
        // A successful login returns uid 1001 and that user's two albums.
        assertEquals(AppConstants.ResponseCodes.SUCCESS_CODE, reply.getInt(AppConstants.Login.RESPONSE_CODE));
        assertEquals("1001", reply.getJSONObject(AppConstants.UserKeys.DETAILS).getString(AppConstants.UserKeys.UID));
        assertEquals(2, reply.getJSONArray(AppConstants.UserKeys.ALBUMS).length());

        HashMap<String, String> library = new HashMap<>();
        library.put(AppConstants.ExtraKeys.PARAM_SEARCH, "");
        library.put(AppConstants.ExtraKeys.PARAM_PAGE, "1");
        library.put(AppConstants.ExtraKeys.PARAM_PLATFORM, "1");
        // The my-albums parameter carries the album id in single quotes.
        library.put(AppConstants.ExtraKeys.PARAM_MY_ALBUMS, "'4'");
        JSONObject home = new ApiClient().makeHttpRequest(AppConstants.SERVER_URL, library);
        // The MY ALBUMS section holds the album with that id, River Songs.
        assertEquals("River Songs", home.getJSONArray("MY ALBUMS").getJSONObject(0).getString("albumName"));
        assertTrue(home.getJSONArray("TOP PAID").length() > 0);
        assertEquals(3, home.getJSONArray("CATEGORIES").length());
    }

    @Test
    public void failedRequestGivesNull() {
        HashMap<String, String> none = new HashMap<>();
        // A path the server does not serve gives null.
        assertNull(new ApiClient().makeHttpRequest(AppConstants.BASE_URL + "api/unknown", none));
        server.stop();
        server = null;
        // With the server stopped the connection fails, and that also gives null.
        assertNull(new ApiClient().makeHttpRequest(AppConstants.LOGIN_URL, none));
    }
}
