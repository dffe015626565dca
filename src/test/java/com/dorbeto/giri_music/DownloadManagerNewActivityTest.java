/*
 * Drives the download queue screen under Robolectric and checks the static queue state it leaves
 * behind. Each test stores an album through BookmarkManager, opens DownloadManagerNewActivity with
 * the extras a caller sends, then waits on or inspects the static items, tasks, activeDownloads
 * and completedCount fields, the visible rows and the posted notification. That state outlives a
 * screen, so emptyQueue clears it before every test and stopTracks clears it again after releasing
 * the held requests. slowAlbum's local HTTP server can hold every request on a latch, which keeps
 * downloads running while a test reopens the screen, cancels rows or re-queues them.
 */
package com.dorbeto.giri_music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;
import unnamed.AppConfig;
import unnamed.AppConstants;
import unnamed.AppConstants.ExtraKeys;
import unnamed.BookmarkManager;
import unnamed.ChapterListFragment;
import unnamed.DownloadItem;

/**
 * The download queue: a whole album or one chapter queued as the chapter lists ask, three at a
 * time, rows that cancel and queue again, Cancel all, and the running queue shown again.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerNewActivityTest {

    /**
     * Album served by slowAlbum's server; it differs from DownloadManagerTest.ALBUM so
     * isCurrentFolder can be checked against both names.
     */
    private static final String SLOW = "Slow Album";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Held request handlers wait on this latch; it is counted down only in stopTracks, so in hold
     * mode no download gets its response during a test.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Counts every request the slow server receives, HEAD and GET alike; the tests read it to tell
     * how many downloads have started.
     */
    private final AtomicInteger requests = new AtomicInteger();
    /**
     * Stays null in tests that never call slowAlbum, and stopTracks then skips the task cleanup.
     */
    private HttpServer tracks;

    /** Starts each test with no queue (the queue is static). */
    @Before
    public void emptyQueue() {
        // These fields are static, so a queue left by an earlier test would otherwise be reused or
        // shown again.
        DownloadManagerNewActivity.items = null;
        DownloadManagerNewActivity.tasks = null;
        DownloadManagerNewActivity.activeDownloads = 0;
        DownloadManagerNewActivity.nextIndex = 0;
        DownloadManagerNewActivity.completedCount = 0;
    }

    /** Ends the held downloads and leaves no queue behind for other tests. */
    @After
    public void stopTracks() {
        if (tracks != null) {
            // Every task is cancelled before the latch opens, so the answers the held handlers
            // send next cannot complete a download.
            for (DownloadManagerNewActivity.DownloadTask task : DownloadManagerNewActivity.tasks) {
                task.cancel(true);
            }
            release.countDown();
            // Polls until no task is RUNNING, so the server is not stopped and the static queue is
            // not cleared while a task still works.
            TestSupport.waitFor(() -> DownloadManagerNewActivity.tasks.stream()
                    .noneMatch(task -> task.getStatus() == AsyncTask.Status.RUNNING));
            // A delay of zero closes the server at once.
            tracks.stop(0);
        }
        emptyQueue();
    }

    /**
     * Serves SLOW's tracks announcing 10 bytes and sending 5; with hold, every request waits
     * until the test ends. Stores SLOW with the given number of chapters, none downloaded.
     */
    private DownloadItem[] slowAlbum(int chapters, final boolean hold) throws Exception {
        // Port 0 lets the system choose a free port; the port actually bound is read back when the
        // album's URL is built.
        tracks = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each held request its own thread; the default executor runs handlers
        // on the server's single dispatcher thread, so one held request would block all the rest.
        tracks.setExecutor(Executors.newCachedThreadPool());
        tracks.createContext("/", exchange -> {
            requests.incrementAndGet();
            try {
                if (hold) {
                    release.await();
                }
            } catch (InterruptedException e) {
                // The interrupt flag is set again and the request is still answered.
                Thread.currentThread().interrupt();
            }
            // HEAD announces 10 bytes with no body (length -1), while GET sends only 5, so the
            // size a download checks against never matches what it receives.
            if (exchange.getRequestMethod().equals("HEAD")) {
                exchange.getResponseHeaders().set("Content-Length", "10");
                exchange.sendResponseHeaders(200, -1);
            } else {
                exchange.sendResponseHeaders(200, 5);
                exchange.getResponseBody().write(new byte[5]);
            }
            exchange.close();
        });
        tracks.start();
        // The context "/" answers every path, so the "/slow" tracks URL and any chapter path under
        // it all reach the handler above.
        DownloadManagerTest.storeAlbum(SLOW, "http://127.0.0.1:" + tracks.getAddress().getPort() + "/slow");
        BookmarkManager store = new BookmarkManager(app);
        for (int i = 1; i <= chapters; i++) {
            // Chapter i is stored as "Part i" with file name "part_i", the name the mismatch test
            // looks for as "part_1.sof".
            store.insertChapter("Part " + i, SLOW, "", "part_" + i, 0, "00:01", 1);
        }
        return store.getChapters(SLOW);
    }

    /** Opens the queue screen with the extras its caller sends. */
    private DownloadManagerNewActivity open(Intent extras) {
        Intent intent = new Intent(app, DownloadManagerNewActivity.class).putExtras(extras);
        // setup() runs create, start and resume, so the screen queues its downloads before this
        // returns.
        return Robolectric.buildActivity(DownloadManagerNewActivity.class, intent).setup().get();
    }

    /** The whole album, as the chapter list asks for it. */
    private static Intent wholeAlbum(String album) {
        // SINGLE_CHAPTER false asks for every chapter of the named album.
        return new Intent().putExtra(AppConfig.ExtraKeys.SINGLE_CHAPTER, false)
                .putExtra(AppConfig.ExtraKeys.BOOK_NAME, album);
    }

    private static ViewGroup rows(Activity screen) {
        // One child view per queued item; the tests count these and click the action button inside
        // a row.
        return screen.findViewById(R.id.parent);
    }

    private static CharSequence notificationText(String key) {
        // Reads the first notification posted through the screen's notifier; the tests check its
        // "Completed: x  Queued: y" text and its title.
        Notification n = shadowOf(DownloadManagerNewActivity.notifier.notificationManager).getAllNotifications().get(0);
        return n.extras.getCharSequence(key);
    }

    @Test
    public void anAlbumDownloadsEachChapterOnceAndMarksItDone() throws Exception {
        BackendServer server = TestSupport.startServer();
        try {
            String album = DownloadManagerTest.ALBUM;
            // The first chapter is copied into the album folder beforehand and its modification
            // time set to 1000; the unchanged time checked afterwards shows it was not downloaded
            // again.
            File first = new File(DownloadManagerTest.albumDir(album), "evening_bhajans_01.sof");
            Files.copy(Paths.get("stubs/server/data/files/albums", album, "full", first.getName()), first.toPath());
            first.setLastModified(1000);
            DownloadManagerTest.storeAlbum(album, DownloadManagerTest.TRACKS);
            // Imports the album's three chapters from the backend so the queue has rows to
            // download.
            assertEquals(Activity.RESULT_OK, DownloadManagerTest.fetchAlbumInfo(album, DownloadManagerTest.TRACKS, "normal"));

            DownloadManagerNewActivity screen = open(wholeAlbum(album));
            // activeDownloads falling back to 0 marks the end of every download.
            TestSupport.waitFor(() -> DownloadManagerNewActivity.activeDownloads == 0);

            for (DownloadItem chapter : new BookmarkManager(app).getChapters(album)) {
                assertEquals(1, chapter.getDownloadStatus());
            }
            assertEquals(1000, first.lastModified());
            // The third chapter, fetched from the server, must match the copied first chapter's
            // length.
            assertEquals(first.length(), new File(first.getParentFile(), "evening_bhajans_03.sof").length());
            // Child 2 is the third chapter's row, which shows its done mark.
            assertEquals(View.VISIBLE, rows(screen).getChildAt(2).findViewById(R.id.download_row_done).getVisibility());
            assertEquals("Completed: 3  Queued: 0", notificationText(Notification.EXTRA_TEXT).toString());
            // Every chapter is done, and the screen has also sent the UI-update broadcast.
            assertTrue(shadowOf(app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.dorbeto.giri_music.updateui".equals(i.getAction())));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aChapterWhoseLengthDiffersFromTheServersIsDeletedNotMarked() throws Exception {
        // One chapter with no hold: HEAD reports 10 bytes but GET delivers 5.
        DownloadItem[] chapters = slowAlbum(1, false);
        ChapterListFragment.setCurrentChapter(chapters[0]);
        // This single-chapter path reads DOWNLOAD_SINGLE and CALLER and takes the chapter from
        // ChapterListFragment; the ChapterListActivity path further down uses SINGLE_CHAPTER and
        // SOURCE_ACTIVITY instead.
        open(new Intent().putExtra(ExtraKeys.DOWNLOAD_SINGLE, true).putExtra(ExtraKeys.CALLER, "ChapterListFragment"));
        TestSupport.waitFor(() -> DownloadManagerNewActivity.activeDownloads == 0);

        // Exactly two requests, one HEAD and one GET, so the failed chapter is not retried.
        assertEquals(2, requests.get());
        assertFalse(new File(DownloadManagerTest.albumDir(SLOW), "part_1.sof").exists());
        // Status 0 means the chapter is still not downloaded, and the notification counts it as
        // queued, not completed.
        assertEquals(0, new BookmarkManager(app).getChapterStatus(chapters[0].getId()));
        assertEquals("Completed: 0  Queued: 1", notificationText(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void threeRunAtATimeAndTheRunningQueueReopensAndRefusesAQueuedChapter() throws Exception {
        // Five held chapters: three should start and two should wait.
        DownloadItem[] chapters = slowAlbum(5, true);
        open(wholeAlbum(SLOW));
        TestSupport.waitFor(() -> requests.get() == 3);
        // The short sleep gives a fourth request time to arrive; the count still being 3 shows the
        // limit of three at a time.
        Thread.sleep(200);
        assertEquals(3, requests.get());
        assertEquals(3, DownloadManagerNewActivity.activeDownloads);
        // Task 3, the fourth chapter, exists but has not been executed yet.
        assertEquals(AsyncTask.Status.PENDING, DownloadManagerNewActivity.tasks.get(3).getStatus());

        // From home (only its TAG) or the notification: the running queue, its folder kept.
        DownloadManagerNewActivity again = open(new Intent().putExtra("TAG", "AllAlbumsActivity-SHOW_ALERT"));
        assertEquals(5, rows(again).getChildCount());
        assertTrue(DownloadManagerNewActivity.isCurrentFolder(SLOW));
        assertFalse(DownloadManagerNewActivity.isCurrentFolder(DownloadManagerTest.ALBUM));

        // The first chapter is already in the running queue, so asking for it alone must be
        // refused with a toast.
        ChapterListActivity.currentChapter = chapters[0];
        open(new Intent().putExtra(AppConfig.ExtraKeys.SINGLE_CHAPTER, true)
                .putExtra(AppConfig.ExtraKeys.SOURCE_ACTIVITY, "ChapterListActivity"));
        assertEquals(app.getString(R.string.toast_file_already_queue), ShadowToast.getTextOfLatestToast());
        // The refused chapter adds no item.
        assertEquals(5, DownloadManagerNewActivity.items.size());
    }

    @Test
    public void theRunningAlbumOpenedAgainStartsNothingMoreAndRequeuesACancelledChapter() throws Exception {
        // Three chapters, all within the limit, so every one starts at once.
        slowAlbum(3, true);
        open(wholeAlbum(SLOW));
        // All three chapters run, so the album opened again has nothing left to start.
        DownloadManagerNewActivity again = open(wholeAlbum(SLOW));
        // Still three rows after reopening: a chapter already in the queue is not added twice.
        assertEquals(3, rows(again).getChildCount());

        // A chapter cancelled before it downloaded is queued and fetched again when the album opens.
        rows(again).getChildAt(0).findViewById(R.id.download_row_action).performClick();
        open(wholeAlbum(SLOW));
        // The cancelled chapter is added as a fifth... rather, as a fourth item at the end of the
        // queue, and its new task sends the fourth request.
        assertEquals(4, DownloadManagerNewActivity.items.size());
        TestSupport.waitFor(() -> requests.get() == 4);
    }

    @Test
    public void aRowCancelsAndQueuesAgainAndCancelAllStopsTheRest() throws Exception {
        // Four chapters: three run and the fourth waits.
        slowAlbum(4, true);
        DownloadManagerNewActivity screen = open(wholeAlbum(SLOW));
        View rowButton = rows(screen).getChildAt(0).findViewById(R.id.download_row_action);

        // The first click cancels task 0, which frees a slot, so the waiting task 3 starts
        // running.
        rowButton.performClick();
        assertTrue(DownloadManagerNewActivity.tasks.get(0).isCancelled());
        assertEquals(AsyncTask.Status.RUNNING, DownloadManagerNewActivity.tasks.get(3).getStatus());
        // A second click on the same row queues the chapter again: a toast, plus a fifth row
        // appended at the end.
        rowButton.performClick();
        assertEquals(app.getString(R.string.toast_file_add_to_queue), ShadowToast.getTextOfLatestToast());
        assertEquals(5, rows(screen).getChildCount());

        // Cancel all cancels every task, the re-queued one included, and the notification title
        // switches to the cancel text.
        screen.findViewById(R.id.button_cancel_all).performClick();
        for (DownloadManagerNewActivity.DownloadTask task : DownloadManagerNewActivity.tasks) {
            assertTrue(task.isCancelled());
        }
        assertEquals(app.getString(R.string.notification_downloading_cancel),
                notificationText(Notification.EXTRA_TITLE).toString());
        // Minimise only finishes the screen.
        screen.findViewById(R.id.button_minimise).performClick();
        assertTrue(screen.isFinishing());
    }
}
