/*
 * Drives the old DownloadManagerActivity, where the "TAG" extra picks the job: the album job, the
 * information-only job or the single-track job. Each test starts its own BackendServer and stores
 * the album through DownloadManagerTest.storeAlbum before open() builds the screen. The background
 * jobs end when their static task fields (albumInfoTask, trackDownloadTask) become null, which the
 * tests wait for. The tests then check the intents that were started, the store, the files, and
 * the notifications posted through the static notifier, whose content intents reopen the screen to
 * show their dialogs.
 */
package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppConstants.ExtraKeys;
import unnamed.BookmarkManager;
import unnamed.NotificationHelper;

/**
 * The old download manager: the album, information-only and single-track jobs its TAG selects,
 * and the dialogs its notifications open.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {

    /**
     * Shares the album name with DownloadManagerTest, whose storeAlbum and albumDir helpers are
     * used here.
     */
    private static final String ALBUM = DownloadManagerTest.ALBUM;

    private BackendServer server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception {
        // Storing the album again for each test gives every job the same starting record and track
        // URL.
        server = TestSupport.startServer();
        DownloadManagerTest.storeAlbum(ALBUM, DownloadManagerTest.TRACKS);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private DownloadManagerActivity open(String tag) {
        Intent intent = new Intent(app, DownloadManagerActivity.class).putExtra("TAG", tag)
                .putExtra(ExtraKeys.bookIdKey, ALBUM).putExtra(ExtraKeys.downloadActionKey, "normal")
                .putExtra(ExtraKeys.serverUrlKey, DownloadManagerTest.TRACKS).putExtra("chapterPosition", 1);
        return Robolectric.buildActivity(DownloadManagerActivity.class, intent).setup().get();
    }

    private static Notification lastNotification() {
        NotificationManager manager = DownloadManagerActivity.notifier.notificationManager;
        // Returns element 0 of the notifications the notifier's manager has posted; the tests read
        // its text and its content intent.
        return shadowOf(manager).getAllNotifications().get(0);
    }

    @Test
    public void theAlbumJobHandsItsChaptersToTheQueueAndTheTrackJobFetchesOne() {
        DownloadManagerActivity screen = open("AllAlbumsActivity");
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.download_dialog_title);
        // The album job shows its progress dialog with this title as soon as the screen opens.
        assertEquals("Downloading Album-information", title.getText().toString());
        TestSupport.waitFor(() -> DownloadManagerActivity.albumInfoTask == null);

        // When the album job ends, it hands the album's chapters to DownloadManagerNewActivity:
        // fromRequest is false and the folder is the album name.
        Intent queue = shadowOf(screen).getNextStartedActivity();
        assertEquals(DownloadManagerNewActivity.class.getName(), queue.getComponent().getClassName());
        assertFalse(queue.getBooleanExtra(ExtraKeys.fromRequest, true));
        assertEquals(ALBUM, queue.getStringExtra(ExtraKeys.folderExtra));
        BookmarkManager store = new BookmarkManager(app);
        assertEquals("Meera Das", store.getAlbumInfo(ALBUM, false).getAuthorName());

        open("ChapterListActivity");
        assertEquals(app.getString(R.string.toast_downloading_started), ShadowToast.getTextOfLatestToast());
        TestSupport.waitFor(() -> DownloadManagerActivity.trackDownloadTask == null);
        // Status 1 at index 1 marks the chapter picked by chapterPosition as downloaded.
        assertEquals(1, store.getChapters(ALBUM)[1].getDownloadStatus());
        assertTrue(new File(DownloadManagerTest.albumDir(ALBUM), "evening_bhajans_02.sof").isFile());
        assertEquals("Sandhya", lastNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void theInformationJobOpensTheChapterListAndItsNotificationsOpenTheirDialogs() throws Exception {
        DownloadManagerActivity screen = open(ExtraKeys.albumInfoOrigin);
        // The information-only job opens the tabbed chapter list instead of the download queue.
        TestSupport.waitFor(() -> DownloadManagerActivity.albumInfoTask == null);
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(ChapterListTabActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(ALBUM, list.getStringExtra(ExtraKeys.bookIdKey));

        // A tap on the notification opens its dialog; Continue opens the chapter list.
        Intent tap = shadowOf(lastNotification().contentIntent).getSavedIntent();
        DownloadManagerActivity dialogs = Robolectric.buildActivity(DownloadManagerActivity.class, tap).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(ALBUM, shadowOf(dialogs).getNextStartedActivity().getStringExtra(ExtraKeys.bookIdKey));

        // A downloaded track's dialog: Download Other opens the album's chapter list.
        tap.putExtra(ExtraKeys.dialogTypeKey, "TRACK DOWNLOADED").putExtra(ExtraKeys.trackNameKey, "Aarti");
        dialogs = Robolectric.buildActivity(DownloadManagerActivity.class, tap).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Track 'Aarti' downloaded successfully!",
                ((TextView) dialog.findViewById(R.id.download_dialog_msg)).getText().toString());
        dialog.findViewById(R.id.btn_nutral).performClick();
        Intent other = shadowOf(dialogs).getNextStartedActivity();
        assertEquals(ChapterListActivity.class.getName(), other.getComponent().getClassName());
        assertEquals(ALBUM, other.getStringExtra(ExtraKeys.bookIdKey));
    }

    @Test
    public void aRetriedAlbumReportsItsEndOnceAndPlayWithoutThePlayerSaysSo() {
        // With no player bound, the later Play tap can only toast toast_unable_to_play.
        MainActivity.musicService = null;
        open("AllAlbumsActivity");
        TestSupport.waitFor(() -> DownloadManagerActivity.albumInfoTask == null);

        // Retry on a failed track's dialog downloads the album's chapters one after another.
        Intent failed = shadowOf(DownloadManagerActivity.notifier.downloadManagerIntent("", "TRACK DOWNLOAD FAILED"))
                .getSavedIntent();
        Robolectric.buildActivity(DownloadManagerActivity.class, failed).setup();
        List<String> posted = new ArrayList<>();
        // Swapped in after the dialog is built but before Retry, so only messages from the retried
        // downloads are recorded. The super call still posts them, so lastNotification keeps
        // working.
        DownloadManagerActivity.notifier = new NotificationHelper(app) {
            @Override
            public void showMessage(String title, String text, String dialogType) {
                posted.add(dialogType);
                super.showMessage(title, text, dialogType);
            }
        };
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        TestSupport.waitFor(() -> DownloadManagerActivity.trackDownloadTask == null);
        // All three tracks were fetched one after another by the retry.
        assertEquals(3, new BookmarkManager(app).countUpdatedTracks(ALBUM).intValue());
        assertEquals(1, Collections.frequency(posted, "ALBUM DOWNLOAD FINISHED"));
        // The album's finish is reported exactly once, and after every per-track message.
        assertEquals("ALBUM DOWNLOAD FINISHED", posted.get(posted.size() - 1));

        // Play on the finished album's dialog, with the player service not bound, says so.
        Intent finished = shadowOf(lastNotification().contentIntent).getSavedIntent();
        Robolectric.buildActivity(DownloadManagerActivity.class, finished).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertEquals(app.getString(R.string.toast_unable_to_play), ShadowToast.getTextOfLatestToast());
    }
}
