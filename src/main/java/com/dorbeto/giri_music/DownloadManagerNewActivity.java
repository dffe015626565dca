/*
 * Downloads the tracks of album folders from a queue shown as rows on screen, running up to
 * maxDownloads transfers at once. The queue, its tasks and its counters live in static fields, so
 * downloads keep going after the screen closes and are shown again when it reopens. onCreate sets
 * the shared context, database helper and notifier, then initQueue either resets or redisplays the
 * queue and adds new work from the intent: one chapter through enqueue, or a whole folder through
 * loadItems. Each added item gets a row from showItem and a DownloadTask at the item's index.
 * startNextDownload moves nextIndex forward, skips ids in pendingIds, and starts tasks while slots
 * are free. Each finished task frees a slot, updates completedCount and the notification, and
 * starts the next item; cancelTask and cancelAllTasks stop tasks and adjust the same counters.
 */
package com.dorbeto.giri_music;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AppConstants;
import unnamed.AlbumInfo;
import unnamed.ActivityHelper;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import unnamed.ChapterListFragment;
import unnamed.DownloadItem;
import unnamed.DownloadRowView;
import unnamed.EventUpdater;
import unnamed.NotificationHelper;

/**
 * The activity only displays the queue. A new instance created by reopening the screen works on
 * the same static lists that the running tasks update.
 */
public class DownloadManagerNewActivity extends BaseActivity {
    public Toolbar toolbar;
    public AppUtils toolbarManager;
    public Intent updateIntent;
    /**
     * Static, so tasks that outlive this activity can still update the notification.
     */
    public static NotificationHelper notifier;
    public static Activity activity;
    public ChapterListActivity chapterList;
    public ActivityHelper activityHelper;
    public EventUpdater xmlImporter;
    /**
     * Set to the activity in onCreate and used by the tasks for string resources and the target
     * directory, so it refers to the most recently created instance.
     */
    public static Context appContext;
    public static BookmarkManager dbHelper;
    /**
     * Upper bound on tasks running at once; startNextDownload stops launching when activeDownloads
     * reaches it.
     */
    public static int maxDownloads = 3;
    /**
     * Index into items of the next item to start. It only moves forward until initQueue or
     * onDestroy resets it to 0 with no download active.
     */
    public static int nextIndex = 0;
    public Button cancelAllButton, minimiseButton;
    /**
     * Tasks started and not yet finished or cancelled; every decrement is guarded so the value
     * stays at zero or above.
     */
    public static int activeDownloads = 0;
    /**
     * True between onCreate and onDestroy; background progress is drawn on rows only while it is
     * true.
     */
    public static boolean isVisible = false;
    /**
     * Album name of the most recently started item, compared by isCurrentFolder.
     */
    public static String currentFolder = "";
    // row views keyed by item index
    public static HashMap<String, DownloadRowView> rowMap;
    // indexes of items that were cancelled by the user
    public static ArrayList<String> cancelledKeys;
    // ids of cancelled items that were not downloaded yet, removed again
    // when such an item is queued once more
    public static ArrayList<Integer> pendingIds;
    // download tasks, one per queued item index
    public static ArrayList<DownloadTask> tasks;

    /**
     * Queued items in the order they were added. An item's position is also its key in tasks,
     * rowMap and cancelledKeys.
     */
    public static ArrayList<DownloadItem> items;
    /**
     * Items counted as downloaded, either by a finished task or by showItem finding them already
     * stored. The notification shows items.size() minus this and minus pendingIds.size() as still
     * queued.
     */
    public static int completedCount = 0;
    /**
     * Read from the intent with a default of true; when false, showItem closes the activity after
     * each row it adds.
     */
    public boolean finishWhenDone;
    public int sourceType;
    public String sourceName = "";

    /**
     * Returns true if no download is running or the running queue belongs to
     * the given folder.
     */
    public static boolean isCurrentFolder(String sourceFolder) {
        // Example: with two tasks running for folder A, asking about folder B gives false and
        // asking about A gives true. With activeDownloads at 0, any folder gives true.
        if (tasks != null && activeDownloads != 0 && tasks.size() > 0) {
            if (currentFolder.equals(sourceFolder)) {
                return true;
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    public void cancelNotifications() {
        if (notifier != null) {
            notifier.dismissNotification();
        }
    }

    public DownloadManagerNewActivity() {
        chapterList = new ChapterListActivity();
        activityHelper = new ActivityHelper();
        xmlImporter = new EventUpdater(this);
        updateIntent = new Intent("com.dorbeto.giri_music.updateui");
    }

    /**
     * List.add(index, task) inserts at that position and shifts later tasks. The task lands at the
     * item's index only while tasks holds one entry per earlier item, and an index larger than
     * tasks.size() throws IndexOutOfBoundsException.
     */
    public void createTask(int index) {
        DownloadTask task = new DownloadTask();
        tasks.add(index, task);
        Log.d("DownloadManagerNewActivity", "createAsychPool " + index);
    }

    public boolean isQueued(DownloadItem item) {
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                // Items match by id using equals, so a different object for the same track still
                // counts as queued.
                if (item.getId().equals(items.get(i).getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isPendingId(Integer id) {
        if (pendingIds != null && pendingIds.size() > 0) {
            // pendingIds holds Integer objects, so contains compares by value, not by identity.
            if (pendingIds.contains(id)) {
                return true;
            }
        }

        return false;
    }

    public void queueItem(int index) {
        // Passes the item already stored at index to enqueue, which adds it again only when its id
        // is pending and otherwise shows the already-queued toast; the added-to-queue toast below
        // is shown either way.
        enqueue(items.get(index));
        Toast.makeText(
                getApplicationContext(),
                getResources().getString(R.string.toast_file_add_to_queue),
                Toast.LENGTH_LONG).show();
    }

    public void startNextDownload() {

        // A new helper is built on each call from the shared appContext.
        dbHelper = new BookmarkManager(appContext);

        // Album info is read for the item at nextIndex before the range check below, so callers
        // check nextIndex < items.size() before calling.
        AlbumInfo albumInfo = dbHelper.getAlbumInfo(items.get(nextIndex)
                .getAlbumId(), false);
        String folder = albumInfo.getAlbumName();
        String path = "";
        // Demo folders are saved under the sample tracks' path. Every other folder uses the full
        // tracks' path.
        if (folder.contains(AppConstants.LibraryTypes.demoFolderMarker)) {
            path = albumInfo.getSampleTracksDownloadUrl() + "/";
        } else {
            path = albumInfo.getFullTracksDownloadUrl() + "/";
        }

        currentFolder = albumInfo.getAlbumName();

        // Full download URL, passed as the task's first parameter; its spaces are encoded later in
        // doInBackground.
        final String metaPath = path
                + items.get(nextIndex).getFileName()
                + AppConstants.FileTypes.extension;

        // Items whose ids are in pendingIds were cancelled before finishing, so they are stepped
        // over without using a slot.
        if (!isPendingId(items.get(nextIndex).getId())) {
            // Example with maxDownloads 3 and five non-pending items from index 0: the recursion
            // starts tasks 0, 1 and 2. The call for index 3 then finds activeDownloads at 3 and
            // returns without moving nextIndex, and onPostExecute of a finished task later resumes
            // from index 3.
            if (activeDownloads < maxDownloads && nextIndex < items.size()) {

                // The parameters are the URL, the item index as text and the folder name, read
                // back by doInBackground as params[0] to params[2]. THREAD_POOL_EXECUTOR lets the
                // started tasks run in parallel instead of one after another on the default serial
                // executor.
                tasks.get(nextIndex).executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{metaPath, nextIndex + "", folder});
                nextIndex++;
                activeDownloads++;

                // Stopping here keeps the next call from reading past the end of items.
                if (nextIndex >= items.size()) {
                    return;
                }
                startNextDownload();

            }
        } else {
            nextIndex++;
            if (nextIndex >= items.size()) {
                return;
            }
            startNextDownload();
        }
    }

    /**
     * Called from onResume, so the listeners are set again each time the activity comes to the
     * front.
     */
    public void setupTitleBar() {
        ImageButton back_button = findViewById(R.id.title_back_button);
        ImageButton options_button = findViewById(R.id.title_menu_button);
        TextView text = findViewById(R.id.window_title);
        text.setText(getResources().getString(R.string.app_label));

        back_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        options_button.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openOptionsMenu();
            }
        });
    }

    /**
     * Must run after onCreate has set dbHelper, notifier and finishWhenDone, because showItem and
     * the notification code below use them.
     */
    public void initQueue() {

        // Any missing list means no queue carried over from an earlier instance, for example after
        // onDestroy set tasks to null, so all four lists start empty.
        if (items == null || tasks == null || pendingIds == null) {
            tasks = new ArrayList<DownloadTask>();
            items = new ArrayList<DownloadItem>();
            pendingIds = new ArrayList<Integer>();
            cancelledKeys = new ArrayList<String>();
        } else {
            // With nothing running, the previous queue is dropped. With downloads still active it
            // is kept, so the new instance can redisplay it.
            if (activeDownloads == 0) {
                Log.d("DownloadManagerNewActivityonCreate",
                        "onCreate pool counter got zero");

                items.clear();
                nextIndex = 0;
                completedCount = 0;
                pendingIds.clear();
                notifier.dismissNotification();
                cancelledKeys.clear();
            }

            // reload all items showing them to user, except those that are
            // already cancelled
            for (int i = 0; i < items.size(); i++) {
                // pending is true here, so the rows are rebuilt without creating new tasks; the
                // existing tasks stay in tasks.
                if (!cancelledKeys.contains("" + i)) {
                    if (!isPendingId(items.get(i).getId())) {
                        showItem(i, true);
                    }
                }
            }
        }

        // A request names the screen whose current chapter is queued. Without a request, a folder
        // extra queues every chapter of that folder.
        if (getIntent().getBooleanExtra(AppConstants.ExtraKeys.fromRequest, false) == true) {
            sourceName = getIntent().getStringExtra(
                    AppConstants.ExtraKeys.sourceNameExtra);
            if (sourceName != null) {
                DownloadItem item;
                if (sourceName.equalsIgnoreCase("ChapterListActivity")) {
                    item = chapterList.getCurrentChapter();
                    enqueue(item);
                } else {
                    if (sourceName.equalsIgnoreCase("ChapterListFragment")) {
                        // A fresh fragment instance is created only to read the current chapter
                        // from it.
                        item = new ChapterListFragment().getCurrentChapter();
                        enqueue(item);
                    }
                }
            }
        } else if (getIntent().hasExtra(AppConstants.ExtraKeys.folderExtra)) {
            currentFolder = getIntent().getStringExtra(
                    AppConstants.ExtraKeys.folderExtra);
            loadItems();
        }

        // notifications
        if (notifier != null) {
            // Example: 10 items, 4 completed and 2 cancelled before finishing leave 10 - (4 + 2) =
            // 4 shown as queued.
            int remaining = items.size()
                    - (completedCount + pendingIds.size());
            Log.d("DownloadManagerNewActivity", "Download remain  " + remaining);
            notifier.update(
                    getResources().getString(
                            R.string.notification_downloading_progress),
                    appContext.getResources().getString(
                            R.string.download_complted)
                            + completedCount
                            + "  "
                            + appContext.getResources().getString(
                            R.string.download_queue) + remaining,
                    "TRACK DOWNLOADED");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Log.d("OnBackPress", "OnBackPress");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_activity_main);

        // setup toolbar
        toolbarManager = new AppUtils();
        toolbar = toolbarManager.setupToolbar(this, R.id.toolbar_home);

        // The shared statics are set before initQueue below, which relies on them.
        appContext = this;

        cancelAllButton = findViewById(R.id.button_cancel_all);
        minimiseButton = findViewById(R.id.button_minimise);

        isVisible = true;
        activity = this;
        dbHelper = new BookmarkManager(appContext);
        notifier = new NotificationHelper(this);
        finishWhenDone = getIntent().getBooleanExtra(
                AppConstants.ExtraKeys.finishWhenDoneExtra, true);
        sourceType = getIntent().getIntExtra(
                AppConstants.ExtraKeys.sourceTypeExtra, 0);

        initQueue();

        // Same loop as cancelAllTasks, plus a cancel notification. activeDownloads is lowered once
        // per task in the list, whatever its state, and stops at zero; for example, 5 tasks with 3
        // active ends at 0.
        cancelAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tasks != null && tasks.size() > 0) {
                    Log.d("DownloadManagerNewActivityAsych cancel",
                            tasks.size() + "");

                    for (int i = 0; i < tasks.size(); i++) {

                        Log.d("Asych cancel", i + "cancel");
                        // Only running or pending tasks are cancelled. cancel(true) also
                        // interrupts the worker thread, and doInBackground checks isCancelled
                        // between chunks.
                        if (tasks.get(i).getStatus() == AsyncTask.Status.RUNNING
                                || tasks.get(i).getStatus() == AsyncTask.Status.PENDING) {
                            tasks.get(i).cancel(true);
                        }
                        if (activeDownloads != 0) {
                            activeDownloads--;
                        }
                    }
                    notifier.update(
                            getResources()
                                    .getString(
                                            R.string.notification_downloading_cancel),
                            "", "TRACK DOWNLOAD FAILED");
                }
            }
        });

        minimiseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen does not stop the tasks; onDestroy keeps the queue while
                // activeDownloads is above zero.
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        Log.d("DownloadManagerNewActivityonDestroy", "onDestroy");
        isVisible = false;
        // rowMap is cleared because its rows belong to this instance; updateProgress catches the
        // exception that the missing map then causes.
        rowMap = null;

        // With nothing running, the whole queue is reset, and tasks is set to null so the next
        // initQueue rebuilds every list.
        if (activeDownloads == 0) {
            Log.d("DownloadManagerNewActivityonDestroy",
                    "onDestroy pool counter got zero");

            items.clear();
            nextIndex = 0;
            tasks = null;
            completedCount = 0;
            pendingIds.clear();
            notifier.dismissNotification();
            cancelledKeys.clear();
            currentFolder = "";
        } else {
            // background download
            if (!(nextIndex < items.size()
                    && activeDownloads < maxDownloads)) {

            } else {
                notifier.update(
                        appContext.getResources().getString(
                                R.string.notification_downloading_progress),
                        appContext.getResources().getString(
                                R.string.download_complted)
                                + completedCount
                                + "  "
                                + appContext.getResources().getString(
                                R.string.download_queue)
                                + (items.size() - (completedCount + pendingIds
                                .size())), "TRACK DOWNLOADED");
            }
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        setupTitleBar();
    }

    /**
     * Runs one item's download. The item index arrives as text in params[1] and is kept in index
     * so the UI callbacks can find the row.
     */
    public class DownloadTask extends AsyncTask<String, String, Boolean> {
        public int index;
        public String folderName;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Returns true only when a new file was written in full. An existing complete file, a
         * cancel, a short file or any exception all return false, so onPostExecute counts only
         * fresh downloads.
         */
        public Boolean doInBackground(String... params) {
            this.index = Integer.parseInt(params[1]);

            this.folderName = params[2];

            // The "-1" first value marks a status message rather than a percentage;
            // onProgressUpdate branches on it.
            publishProgress("-1",
                    items.get(index).getName()
                            + " "
                            + appContext.getResources().getString(
                            R.string.is_started));

            Log.d("DownloadManagerNewActivitydownload ",
                    "path .system data/SO/android/secured");
            Log.d("DownloadManagerNewActivitydownload ", "progress "
                    + items.get(index).getAlbumId());

            // The target directory is a subfolder, named after the album folder, of the app's
            // external files directory.
            File file = appContext.getExternalFilesDir(".system data/SO/android/secured/"
                    + folderName);

            try {

                // Spaces are encoded as %20 so URLs built from names with spaces still work.
                URL url = new URL(params[0].replaceAll(" ", "%20"));

                HttpURLConnection urlConnection = (HttpURLConnection) url
                        .openConnection();
                // A HEAD request reads only the file size; the body is fetched later through a
                // separate openStream connection.
                urlConnection.setRequestMethod("HEAD");
                // An empty Accept-Encoding asks for the body without compression, so the reported
                // length can be compared with the byte count on disk.
                urlConnection.setRequestProperty("Accept-Encoding", "");
                urlConnection.setUseCaches(false);
                urlConnection.addRequestProperty("Cache-Control", "no-cache");
                urlConnection.setDefaultUseCaches(false);
                int fileLength = urlConnection.getContentLength();

                File localfile = new File(file.getAbsolutePath()
                        + "/"
                        + items.get(index).getFileName() + AppConstants.FileTypes.extension);
                // A file already on disk with the server's length is recorded as downloaded
                // without being fetched again. Returning false keeps it out of completedCount.
                if (localfile.exists()
                        && localfile.length() == urlConnection
                        .getContentLength()) {
                    Log.e("DownloadManagerNewActivityDownload Asynch",
                            "file is already downloaded");
                    publishProgress(
                            "-1",
                            items.get(index).getName()
                                    + " "
                                    + appContext
                                    .getResources()
                                    .getString(
                                            R.string.is_already_downloaded));
                    dbHelper.markTrackDownloaded(items.get(index).getName(),
                            folderName);
                    return false;
                }
                // A directory at the file path would block the FileOutputStream, so it is deleted
                // first; File.delete succeeds only on an empty directory.
                if (localfile.isDirectory()) {
                    localfile.delete();
                }
                InputStream input = new BufferedInputStream(url.openStream(),
                        100000);

                OutputStream output = new FileOutputStream(file.getAbsolutePath()
                        + "/"
                        + items.get(index).getFileName() + AppConstants.FileTypes.extension);

                // The copy runs in 2048-byte chunks read through a 100000-byte input buffer.
                byte data[] = new byte[2048];
                long total = 0;
                int count;

                while ((count = input.read(data)) != -1) {

                    // Cancellation is seen only between chunks. A partial file whose length
                    // differs from the server's is deleted.
                    if (isCancelled()) {
                        publishProgress(
                                "-1",
                                items.get(index).getName()
                                        + " "
                                        + appContext
                                        .getResources()
                                        .getString(R.string.is_cancel));
                        output.flush();
                        output.close();
                        input.close();
                        if (localfile.exists()) {
                            if (localfile.length() != urlConnection
                                    .getContentLength()) {
                                localfile.delete();
                            }
                        }
                        if (localfile.isDirectory()) {
                            localfile.delete();
                        }
                        return false;
                    }

                    total += count;
                    // Percent of the reported length: 125000 of 500000 bytes gives 25. A length of
                    // 0 makes the division throw ArithmeticException, which the catch below
                    // reports as a failed download.
                    int progress = (int) ((total * 100) / fileLength);
                    publishProgress("" + progress);
                    Log.d("DownloadManagerNewActivitydownload " + index,
                            "progress " + progress);
                    // Progress is published before the chunk is written, so the shown percent
                    // counts the chunk just read.
                    output.write(data, 0, count);
                }

                output.flush();
                output.close();
                input.close();
                // The download is marked as done only when the byte count matches. A short file is
                // deleted and the method returns false, so it is not counted as completed.
                if (localfile.length() == fileLength) {
                    Log.d("DownloadManagerNewActivitydownload activity", ""
                            + dbHelper);

                    dbHelper.markTrackDownloaded(items.get(index).getName(),
                            folderName);
                    publishProgress(
                            "-1",
                            items.get(index).getName()
                                    + " "
                                    + appContext
                                    .getResources()
                                    .getString(
                                            R.string.is_downloaded_successfully));
                } else {
                    Log.d("DownloadManagerNewActivitydownload activity",
                            "file not downloaded completely");

                    localfile.delete();
                    return false;
                }

                return true;

            } catch (Exception e) {
                // Any failure, such as a malformed URL or a lost connection, is reported on the
                // row as failed and ends in false.
                Log.d("DownloadManagerNewActivityDownload Asynch",
                        "ERROR...." + e.getMessage() + "--->" + e.toString());
                publishProgress(
                        "-1",
                        items.get(index).getName()
                                + " "
                                + appContext.getResources().getString(
                                R.string.is_fail_to_download));
            }
            return false;
        }

        /**
         * AsyncTask calls this only for tasks that were not cancelled, so the cancel paths lower
         * activeDownloads themselves.
         */
        public void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activeDownloads != 0) {
                activeDownloads--;
            }
            // Only a fresh, complete download raises completedCount and sends updateIntent.
            if (result == true) {
                completedCount++;
                int remaining = items.size()
                        - (completedCount + pendingIds.size());
                notifier.update(
                        appContext.getResources().getString(
                                R.string.notification_downloading_progress),
                        appContext.getResources().getString(
                                R.string.download_complted)
                                + completedCount
                                + "  "
                                + appContext.getResources().getString(
                                R.string.download_queue) + remaining,
                        "TRACK DOWNLOADED");
                sendBroadcast(updateIntent);
            }
            // Uses the freed slot for the next item; with a single item in the queue, nothing
            // further is started.
            if (nextIndex < items.size()
                    && activeDownloads < maxDownloads && items.size() > 1) {
                startNextDownload();
            }
        }

        public void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
            // index is the field set in doInBackground before its first publishProgress. Status
            // messages set the bar to 0 and replace the row text; numeric values keep the item
            // name and set the bar to that percent.
            if (progress[0].equals("-1")) {
                if (isVisible) {
                    updateProgress(progress[1], index, "0");
                }
            } else {
                if (isVisible) {
                    updateProgress(items.get(index).getName(), index,
                            progress[0]);
                }
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            updateProgress(
                    items.get(index).getName()
                            + " "
                            + appContext.getResources().getString(
                            R.string.is_cancel), index, "0");

        }
    }

    /**
     * Rows are looked up by the item index as text, the same key showItem used. Completion is
     * found by substring, so a row gets its finished look only from the success message in
     * doInBackground. A null rowMap or a missing row throws inside the try, and the exception is
     * only printed.
     */
    public void updateProgress(String title, int index, String progress) {
        try {
            DownloadRowView row = rowMap.get(index + "");
            row.setStatus(title);
            row.setProgress(Integer.parseInt(progress));

            if (title
                    .contains(appContext.getResources().getString(
                            R.string.is_downloaded_successfully))) {
                row.markCompleted();
                row.hideProgress();
                row.hideStatus();
                row.showCompleted();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // loads the items of the current folder into the queue, shows them and
    // starts downloading.
    public void loadItems() {
        // Chapters come from the database for currentFolder; a null or empty result starts
        // nothing.
        DownloadItem[] queued = dbHelper.getChapters(currentFolder);
        if (queued != null && queued.length > 0) {
            for (int i = 0; i < queued.length; i++) {
                // Same adding rules as enqueue, but startNextDownload runs once after the loop
                // instead of once per item.
                if (!isQueued(queued[i])) {
                    items.add(queued[i]);
                    showItem(items.size() - 1, false);
                } else {
                    if (isPendingId(queued[i].getId())) {
                        items.add(queued[i]);
                        showItem(items.size() - 1, false);
                        // The item is added again at a new index with its own task, as enqueue
                        // does. Its id is dropped from pendingIds so it is no longer skipped.
                        pendingIds.remove(queued[i].getId());
                    }
                }
            }
            // Nothing is left to start when every item of the folder is queued already.
            if (nextIndex < items.size()) {
                startNextDownload();
            }
        }
    }

    // shows one item to the user, if pending is false a download task is
    // created for it. Download status 0 means not downloaded, 1 downloaded.
    public boolean showItem(int index, boolean pending) {
        // The status is read from the database, not from the item. A value other than 0 or 1 adds
        // no row but still reaches the finishWhenDone check.
        if ((dbHelper.getChapterStatus(items.get(index).getId())) == 0) {
            if (rowMap == null) {
                rowMap = new HashMap<String, DownloadRowView>();
                Log.d("DownloadManagerNewActivityonProgressUpdate ",
                        "new hash Map created ");
            }

            // The queued count is refreshed here, after the item was added to items, so the count
            // already includes it.
            notifier.update(
                    getResources().getString(
                            R.string.notification_downloading_progress),
                    appContext.getResources().getString(
                            R.string.download_complted)
                            + completedCount
                            + "  "
                            + appContext.getResources().getString(
                            R.string.download_queue)
                            + (items.size() - (completedCount + pendingIds
                            .size())), "TRACK DOWNLOADED");
            DownloadRowView row = new DownloadRowView(appContext, R.id.parent);

            // Each call builds a new row view; a row already stored under the same index is
            // replaced in rowMap.
            rowMap.put(index + "", row);

            row.setTitle(items.get(index).getName()
                    + " "
                    + getResources().getString(R.string.is_pending));

            row.setKey(index + "");
            row.setProgress(0);

            row.show();
            row.showStatus();
            // pending is true only when existing items are redisplayed, and those already have
            // tasks.
            if (!pending) {
                createTask(index);
            }
        } else if ((dbHelper.getChapterStatus(items.get(index).getId())) == 1) {

            if (rowMap == null) {
                rowMap = new HashMap<String, DownloadRowView>();
                Log.d("DownloadManagerNewActivityonProgressUpdate ",
                        "new hash Map created ");
            }

            DownloadRowView row = new DownloadRowView(appContext, R.id.parent);
            rowMap.put(index + "", row);
            row.setTitle(items.get(index).getName());

            row.setKey(index + "");
            row.setProgress(0);

            // An already downloaded item is shown as finished. When newly added, it also counts
            // toward completedCount and still gets a task, which keeps tasks at one entry per item
            // added this way.
            row.markCompleted();
            row.hideProgress();
            if (!pending) {
                completedCount++;
                createTask(index);
            }

            notifier.update(
                    getResources().getString(
                            R.string.notification_downloading_progress),
                    appContext.getResources().getString(
                            R.string.download_complted)
                            + completedCount
                            + "  "
                            + appContext.getResources().getString(
                            R.string.download_queue)
                            + (items.size() - (completedCount + pendingIds
                            .size())), "TRACK DOWNLOADED");
        }
        if (!finishWhenDone) {
            finish();
        }

        return true;
    }

    public boolean enqueue(DownloadItem item) {

        // Returns false only when the item is already queued and not pending, after showing the
        // already-queued toast.
        if (!isQueued(item)) {
            items.add(item);
            showItem(items.size() - 1, false);
        } else {
            if (isPendingId(item.getId())) {
                items.add(item);
                showItem(items.size() - 1, false);
                // getId yields an Integer, so remove uses the by-value overload and drops the id,
                // not the element at that position.
                pendingIds.remove(item.getId());
            } else {
                Toast.makeText(
                        getApplicationContext(),
                        getResources().getString(
                                R.string.toast_file_already_queue),
                        Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // Starts from nextIndex, which is not the item just added while earlier items are still
        // waiting for a slot.
        startNextDownload();
        return true;
    }

    public void cancelAllTasks() {
        // Cancels every running or pending task, as the cancel-all button does, but without the
        // notification.
        if (tasks != null && tasks.size() > 0) {
            Log.d("Asych cancel", tasks.size() + "");
            for (int i = 0; i < tasks.size(); i++) {
                Log.d("Asych cancel", i + "cancel");
                if (tasks.get(i).getStatus() == AsyncTask.Status.RUNNING
                        || tasks.get(i).getStatus() == AsyncTask.Status.PENDING) {
                    tasks.get(i).cancel(true);
                }
                if (activeDownloads != 0) {
                    activeDownloads--;
                }
            }
        }
    }

    public void cancelTask(int key) {
        // key is an item index, the same number used for tasks, rows and cancelledKeys.
        if (tasks != null) {
            try {
                Log.d("DownloadManagerNewActivity",
                        "cancelAsych :" + key + " status is "
                                + tasks.get(key).getStatus());
                // Only a running task is cancelled here. A task that has not started is kept from
                // starting by the pending id added below, when the item's status is 0.
                if (tasks.get(key).getStatus() == AsyncTask.Status.RUNNING) {
                    tasks.get(key).cancel(true);
                    if (activeDownloads != 0) {
                        activeDownloads--;
                    }
                }
                // The item's own download status is checked here, while showItem reads the status
                // from the database.
                if (items.get(key).getDownloadStatus() == 0) {
                    pendingIds.add(items.get(key).getId());
                }
                // Recording the key keeps the row hidden when initQueue redisplays the queue.
                cancelledKeys.add(key + "");
                int remaining = items.size()
                        - (completedCount + pendingIds.size());

                notifier.update(appContext.getResources().getString(
                        R.string.notification_downloading_progress),
                        appContext.getResources().getString(
                                R.string.download_complted)
                                + completedCount
                                + "  "
                                + appContext.getResources().getString(
                                R.string.download_queue)
                                + remaining, "TRACK DOWNLOADED");
                // Uses the freed slot to start the next waiting item.
                if (nextIndex < items.size()
                        && activeDownloads < maxDownloads
                        && nextIndex < items.size()) {
                    startNextDownload();
                }
            } catch (Exception e) {
                if (e.getMessage().contains("IndexOutOfBoundsException")) {
                    items.remove(key);
                }
            }

        }
    }
}
