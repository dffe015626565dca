/*
 * Tests the album details screen against a local backend server that is started once for the whole
 * class. Each test stores a signed-in user through BookmarkManager when it needs one, then opens
 * the screen either with the 27 fields of the server's album record or by name alone. It clicks a
 * button, idles the main looper so that inline AsyncTask results are delivered, and then checks
 * the activity started for result and what the store now holds. Results from the login, image,
 * purchase and download screens are fed back with receiveResult, so the screen's result handling
 * runs without those screens actually running.
 */
package com.dorbeto.giri_music.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import org.robolectric.RuntimeEnvironment;

import com.dorbeto.giri_music.ChapterListActivity;
import com.dorbeto.giri_music.DownloadManager;
import com.dorbeto.giri_music.DownloadManagerNewActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.TestSupport;
import com.dorbeto.giri_music.images.ImageXmlDownloaderActivity;
import com.dorbeto.giri_music.loginModule.LoginActivity;
import com.dorbeto.giri_music.purchase.PurchaseActivityNew;

import java.util.HashMap;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.LibraryTypes;
import unnamed.AppUtils;
import unnamed.BillingHelper;
import unnamed.BillingPurchase;
import unnamed.BookmarkManager;

/**
 * The album details jobs against the backend stand-in: details from a list and by name, sign in,
 * the full and demo buttons for free and paid albums (validation, the purchase screen with billing
 * unpaid or set paid by the test, the download started), a stored album's panel, and a failed
 * validation.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumDetailsActivityTest {

    /**
     * Static so a single server serves every test; it is started in startServer and stopped in
     * stopServer.
     */
    private static BackendServer server;
    /**
     * A fresh store opened in setUp and closed in tearDown; the tests use it both to seed users
     * and records and to check what the screen stored.
     */
    private BookmarkManager store;

    @BeforeClass
    public static void startServer() throws Exception {
        server = TestSupport.startServer();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        store = new BookmarkManager(RuntimeEnvironment.getApplication());
        // AsyncTask work runs inside execute(); its result arrives when the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Dismisses any progress dialog a test left showing, so that none carries over into the
        // next test.
        AppUtils.dismissProgressDialog();
        store.close();
    }

    @Test
    public void detailsFromAListShowTheAlbumAndSignInRevealsThePurchaseButtons() throws Exception {
        AlbumDetailsActivity a = open("Temple Bells");

        assertEquals("Temple Bells", a.titleText.getText().toString());
        assertEquals("Gopal Rao", a.authorName.getText().toString());
        assertEquals("Anand Rao", a.narratorName.getText().toString());
        assertEquals("PAID", a.typeText.getText().toString());
        assertEquals(View.VISIBLE, a.mrpNameText.getVisibility());
        assertEquals(View.VISIBLE, a.demoButton.getVisibility());
        // Not logged in: sign-in is offered and the purchase buttons stay hidden.
        assertEquals(View.VISIBLE, a.emailButtonsLayout.getVisibility());
        assertEquals(View.GONE, a.versionButtonsLayout.getVisibility());

        // Sign-in starts LoginActivity for result under request code 555.
        a.signInButton.performClick();
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(555, started.requestCode);

        // The user is saved before the result is delivered, so the screen finds an open session
        // when it handles the result; the account extra is the text the toast then shows.
        login("1002");
        shadowOf(a).receiveResult(started.intent, Activity.RESULT_OK,
                new Intent().putExtra(ExtraKeys.LOGIN_ACCOUNT, "ravi@example.com"));
        assertEquals("ravi@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.emailButtonsLayout.getVisibility());
        assertEquals(View.VISIBLE, a.versionButtonsLayout.getVisibility());
    }

    @Test
    public void detailsByNameAreFetchedOrComingSoon() {
        // openByName idles the looper, so the fetched details are already applied here.
        AlbumDetailsActivity a = openByName("Morning Ragas");
        assertEquals("Morning Ragas", a.titleText.getText().toString());
        assertEquals("Three short morning ragas played on the sitar.\nRecorded live.", a.albumInfoText.getText().toString());
        // A free album: no demo, the paid button offers the full track.
        assertEquals(View.GONE, a.demoButton.getVisibility());
        assertEquals(a.getString(R.string.button_full_track), a.paidButton.getText().toString());

        // For a name the server does not know, the info text becomes the coming-soon message and
        // the title stays empty.
        AlbumDetailsActivity unknown = openByName("No Such Album");
        assertEquals(unknown.getString(R.string.txt_comming_soon_message), unknown.albumInfoText.getText().toString());
        assertEquals("", unknown.titleText.getText().toString());
    }

    @Test
    public void freeAlbumIsValidatedStoredAndDownloadedImagesFirst() {
        login("1002");
        AlbumDetailsActivity a = openByName("Morning Ragas");

        a.paidButton.performClick();
        // Idling runs the validation task's result, which stores the book and starts the next
        // screen.
        idle();

        // The full version is stored before any download, as soon as validation succeeds.
        assertTrue(store.isTrackAvailable("Morning Ragas", LibraryTypes.FULL_VERSION));
        // For this album the image list downloader comes first, under request code 222, with the
        // album as selectedBookName.
        IntentForResult images = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(ImageXmlDownloaderActivity.class.getName(), images.intent.getComponent().getClassName());
        assertEquals(222, images.requestCode);
        assertEquals("Morning Ragas", images.intent.getStringExtra("selectedBookName"));

        shadowOf(a).receiveResult(images.intent, Activity.RESULT_OK, new Intent());
        // Only after the images come back OK does the track download start, with the full-tracks
        // URL and the normal mode.
        assertDownload(a, "Morning Ragas", a.album.getFullTracksDownloadUrl(), "normal");

        // The image downloader closed without a result: the book is dropped, nothing breaks.
        shadowOf(a).receiveResult(images.intent, Activity.RESULT_CANCELED, null);
        // A cancelled image result with a null intent removes the stored full version again.
        assertFalse(store.isTrackAvailable("Morning Ragas", LibraryTypes.FULL_VERSION));
    }

    @Test
    public void demoOfAPaidAlbumDownloadsUnderTheDemoName() throws Exception {
        login("1001"); // the server's records grant this user the demo
        AlbumDetailsActivity a = open("Temple Bells");

        a.demoButton.performClick();
        idle();

        // Only the demo version is recorded; the full version stays unowned.
        assertTrue(store.isTrackAvailable("Temple Bells", LibraryTypes.DEMO_VERSION));
        assertFalse(store.isTrackAvailable("Temple Bells", LibraryTypes.FULL_VERSION));
        // The demo is downloaded under the book name plus the demo suffix, from the sample-tracks
        // URL.
        assertDownload(a, "Temple Bells" + LibraryTypes.DEMO_SUFFIX, a.album.getSampleTracksDownloadUrl(), "normal");
    }

    @Test
    public void paidFullVersionOpensThePurchaseScreenUnpaidStoresNothingPaidDownloads() throws Exception {
        login("1002");
        AlbumDetailsActivity a = open("Temple Bells");

        a.paidButton.performClick();
        idle();
        // A paid full version goes to the purchase screen under request code 111 instead of going
        // straight to validation.
        IntentForResult purchase = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(PurchaseActivityNew.class.getName(), purchase.intent.getComponent().getClassName());
        assertEquals(111, purchase.requestCode);

        // Billing unpaid: the purchase ends without buying and the user leaves it.
        PurchaseActivityNew unpaid = Robolectric.buildActivity(PurchaseActivityNew.class, purchase.intent).setup().get();
        unpaid.cancelButton.performClick();
        // The purchase screen's own cancelled result is handed back, so the details screen handles
        // exactly what that screen returned.
        shadowOf(a).receiveResult(purchase.intent, shadowOf(unpaid).getResultCode(), shadowOf(unpaid).getResultIntent());
        assertTrue(a.paidButton.isEnabled());
        assertFalse(store.isTrackAvailable("Temple Bells", LibraryTypes.FULL_VERSION));
        // After the cancel the paid button is enabled again, nothing is stored and no further
        // screen is started.
        assertNull(shadowOf(a).getNextStartedActivityForResult());

        // Billing set paid by this test: the result stores the full version and the download starts.
        PurchaseActivityNew paid = Robolectric.buildActivity(PurchaseActivityNew.class, purchase.intent).setup().get();
        paid.billingHelper = new BillingHelper(paid, "test") {
            @Override
            protected BillingPurchase ownedPurchase(String sku) {
                return new BillingPurchase(sku, "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\"}");
            }
        };
        paid.billingHelper.queryInventoryAsync(paid.inventoryListener);
        // The paid screen's OK result carries the purchase JSON that the details screen stores.
        shadowOf(a).receiveResult(purchase.intent, shadowOf(paid).getResultCode(), shadowOf(paid).getResultIntent());
        idle();
        assertTrue(store.isTrackAvailable("Temple Bells", LibraryTypes.FULL_VERSION));
        // The order id stored in the download record is the orderId field of the purchase's JSON.
        assertEquals("GPA.1", store.getDownloadRecord("Temple Bells").getOrderId());
        assertDownload(a, "Temple Bells", a.album.getFullTracksDownloadUrl(), "normal");
    }

    @Test
    public void storedAlbumOffersPlayUpdateAndReplace() throws Exception {
        login("1002");
        // Seeds a full-version record and one chapter, so the album counts as already stored and
        // the paid button shows the stored-album text.
        store.updateChapterRecord("Evening Bhajans", "1002", 0, "GIFT-1002-2", "", 0, 1, LibraryTypes.FULL_VERSION);
        store.insertChapter("Lamp", "Evening Bhajans", "Meera Das", "evening_bhajans_01", 1, "00:01", 1);
        AlbumDetailsActivity a = open("Evening Bhajans");
        assertEquals(a.getString(R.string.popup_paid_btn_text), a.paidButton.getText().toString());

        a.paidButton.performClick();
        // For a stored album the click opens the options panel instead of starting a download.
        assertEquals(View.VISIBLE, a.downloadOptionLayout.getVisibility());
        a.playButton.performClick(); // Play
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("Evening Bhajans", play.getStringExtra(ExtraKeys.BOOK_NAME));

        a.updateButton.performClick(); // Update
        // Update starts the download in update mode over the stored album.
        assertDownload(a, "Evening Bhajans", a.album.getFullTracksDownloadUrl(), LibraryTypes.UPDATE_MODE);

        // The static download count is set only around this click and reset at once, so the next
        // click and later tests are not refused; the click reads it synchronously.
        DownloadManagerNewActivity.activeDownloads = 1;
        a.replaceButton.performClick(); // Replace, refused while a download runs
        DownloadManagerNewActivity.activeDownloads = 0;
        assertEquals(a.getString(R.string.toast_download_already_in_progress), ShadowToast.getTextOfLatestToast());

        a.replaceButton.performClick();
        // Confirming the replace dialog clears the stored chapters but keeps the full-version
        // record, then downloads in create mode.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick(); // Yes
        assertDownload(a, "Evening Bhajans", a.album.getFullTracksDownloadUrl(), LibraryTypes.CREATE_MODE);
        assertNull(store.getChapters("Evening Bhajans"));
        assertTrue(store.isTrackAvailable("Evening Bhajans", LibraryTypes.FULL_VERSION));
    }

    @Test
    public void failedValidationClosesItsDialog() throws Exception {
        login("1002");
        // An album the server no longer has: validation answers with an error code.
        AlbumDetailsActivity a = open("Evening Bhajans", "Withdrawn Album");

        // The album is sent under a name the server rejects, so validation answers with an error
        // code.
        a.paidButton.performClick();
        idle();

        // On failure the progress dialog is closed, the button is enabled again, and nothing is
        // stored or started.
        assertFalse(a.progressHelper.isProgressDialogShowing());
        assertTrue(a.paidButton.isEnabled());
        assertFalse(store.isTrackAvailable("Withdrawn Album", LibraryTypes.FULL_VERSION));
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }

    /** Opens the details as a list does: the album's 27 fields from the server's record. */
    private AlbumDetailsActivity open(String name) throws Exception {
        return open(name, name);
    }

    /** Opens the details of the server's album under another name. */
    private AlbumDetailsActivity open(String name, String asName) throws Exception {
        HashMap<String, String> params = new HashMap<>();
        params.put("album_name", name);
        JSONObject c = new ApiClient().makeHttpRequest(AppConstants.ALBUM_DETAILS_URL, params)
                .getJSONArray(AppConstants.AlbumListKeys.B_ALBUM_LIST).getJSONObject(0);
        // The order of the keys gives the field positions the screen reads; the three version keys
        // appear twice, so fields 18 to 20 repeat fields 15 to 17.
        String[] keys = {"id", "albumName", "authorName", "releaseDate", "category", "smallImageUrl", "largeImageUrl",
                "information", "type", "fullTracksDownloadUrl", "sampleTracksDownloadUrl", "googleInAppSKU", "buyCDLink",
                "imagesAvailable", "imagesUrl", "imagesXmlVersion", "fullXmlVersion", "demoXmlVersion", "imagesXmlVersion",
                "fullXmlVersion", "demoXmlVersion", "adUnitId", "narratorName", "keywords", "albumDisplayName",
                "mrpAndroid", "mrpIos"};
        String[] fields = new String[keys.length];
        for (int i = 0; i < keys.length; i++) fields[i] = c.getString(keys[i]);
        // Replacing the album name at index 1 makes the screen show and validate the server's
        // record under asName, which BOOK_NAME matches.
        fields[1] = asName;
        return launch(new Intent().putExtra(ExtraKeys.ORIGIN, AllAlbumsActivity.sourceTag)
                .putExtra(ExtraKeys.ALBUM, fields).putExtra(ExtraKeys.BOOK_NAME, asName));
    }

    /** Opens the details by name, as the events list, a notification or a link does. */
    private AlbumDetailsActivity openByName(String name) {
        // Only an origin and a name are passed, so the screen has to fetch the details; idling
        // delivers them.
        AlbumDetailsActivity a = launch(new Intent().putExtra(ExtraKeys.ORIGIN, "EventListActivity")
                .putExtra(ExtraKeys.ALBUM_NAME, name));
        idle();
        return a;
    }

    private AlbumDetailsActivity launch(Intent intent) {
        // The intents are built without a component, so the class is set here before the activity
        // is built.
        intent.setClass(RuntimeEnvironment.getApplication(), AlbumDetailsActivity.class);
        return Robolectric.buildActivity(AlbumDetailsActivity.class, intent).setup().get();
    }

    /** Saves a server user with an open session, as a login does. */
    private void login(String uid) {
        // Stores the user with a session token derived from the uid; the screens treat the user as
        // logged in once this record exists.
        store.saveUserInfo(uid, "Test", "User", uid + "@example.com", "password", "user", "session-" + uid, 1, "1",
                "", "", uid);
    }

    private void assertDownload(AlbumDetailsActivity a, String book, String url, String mode) {
        // Consumes the next activity started for result, so each call checks a newer start than
        // the previous call did.
        IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(DownloadManager.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(333, started.requestCode);
        assertEquals(book, started.intent.getStringExtra(ExtraKeys.BOOK_NAME));
        // The download URL travels in the BOOK_ID extra.
        assertEquals(url, started.intent.getStringExtra(ExtraKeys.BOOK_ID));
        assertEquals(mode, started.intent.getStringExtra(ExtraKeys.DOWNLOAD_MODE));
    }

    private static void idle() {
        // Runs the tasks that are due now without moving the looper's clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
