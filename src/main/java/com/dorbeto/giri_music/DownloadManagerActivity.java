/*
 * Downloads an album's information file and its tracks into app-private external storage, and
 * drives the popups and notifications that report that work. onCreate reads the caller tag from
 * the launch intent and picks a mode through the shared AppConstants flags: information only, a
 * single track, or the whole album in turn. AlbumInfoDownloadTask fetches and imports the album
 * file, then starts a chapter-list activity or DownloadManagerNewActivity. TrackDownloadTask
 * fetches one track, and in album mode its onPostExecute calls downloadChapter for the next index
 * until the last. Progress, the current album, counters and both tasks live in static fields, so a
 * later instance reached through onNewIntent or a new launch can show or stop a running download,
 * and many popup buttons reset that state before finishing.
 */
package com.dorbeto.giri_music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

import unnamed.AppConstants;
import unnamed.BookmarkManager;
import unnamed.EventUpdater;
import unnamed.FileDeleter;
import unnamed.NotificationHelper;
import unnamed.AlbumInfo;
import unnamed.DownloadItem;
import unnamed.MusicPlayerServiceInterface;
import unnamed.ActivityHelper;

public class DownloadManagerActivity extends Activity {

    /**
     * Album and chapter records are read and written through this one instance: getAlbumInfo,
     * saveAlbumInfo, getChapters, markTrackDownloaded and countUpdatedTracks. It is built with
     * this activity as context before onCreate runs.
     */
    public BookmarkManager database = new BookmarkManager(this);
    /**
     * Imports the downloaded album file in AlbumInfoDownloadTask.onPostExecute, after its
     * extension has been switched.
     */
    public EventUpdater xmlImporter = new EventUpdater(this);
    /**
     * Renames files in the album folder between the encoded and XML extensions, on both sides of
     * that import.
     */
    public ActivityHelper extensionConverter = new ActivityHelper();

    /**
     * Static so that a later instance of this activity can tell whether an album-information
     * download is registered. The in-progress popup checks it before trackDownloadTask, and it is
     * set to null when the task finishes, is cancelled, or is stopped from a popup.
     */
    public static AlbumInfoDownloadTask albumInfoTask;
    /**
     * Same role for the track download. In album mode it is replaced by a fresh task for each
     * chapter, because an AsyncTask instance can execute only once.
     */
    public static TrackDownloadTask trackDownloadTask;

    /**
     * Read from MainActivity when this instance is constructed, so later changes there are not
     * seen here. It may be null, and every use in this class checks for null first.
     */
    public MusicPlayerServiceInterface musicService = MainActivity.musicService;
    /**
     * Album folder under the app's external files directory. The information task sets it, and
     * downloadTrack derives it from selectedBook if it is still null.
     */
    public File downloadDirectory;
    /**
     * Chapter records of selectedBook, indexed by position. TrackDownloadTask or downloadChapter
     * fills it, and the code reads names, file names and the total count from it.
     */
    public DownloadItem chapters[];

    /**
     * Action passed by the caller. overwriteAction makes the information task clear the album
     * folder first, and updateAction switches the summary texts to up-to-date counts.
     */
    public static String downloadAction;
    public AlbumInfo album;
    public String callingActivity;
    /**
     * Set true by AlbumInfoDownloadTask.doInBackground only when the album file is already current
     * or has just been written. onPostExecute imports only when it is true.
     */
    public boolean albumInfoReady;
    /**
     * True while this instance is in the foreground: set in onCreate and onNewIntent, cleared in
     * onStop. When it is false, follow-up intents carry keepVisibleKey false and a track success
     * does not swap the popup.
     */
    public boolean isActivityVisible = false;
    public boolean isDialogShown = false;

    /**
     * Result of the latest downloadTrack call, kept alongside its return value.
     */
    public boolean trackSaved;
    /**
     * Outcome of the latest TrackDownloadTask. onPreExecute clears it, and onPostExecute reads it
     * to choose the success or failure message.
     */
    public boolean albumDownloadOk;
    /**
     * Shared notification helper, recreated in each onCreate. The third argument of each
     * showMessage call in this class is one of the titles that presentDialog recognises.
     */
    public static NotificationHelper notifier;

    /**
     * Album id of the current download, which is also the folder name and the stem of the album
     * file name. Popup buttons clear it when the user closes out.
     */
    public static String selectedBook;
    public static String albumTitle, albumCoverUrl, albumDescription;
    /**
     * Server folder for album and track files. resolveBaseUrl chooses it, and after an
     * information-only download it is replaced by the serverUrl extra.
     */
    public static String baseUrl;
    public static String serverUrl;
    /**
     * Display name of the chapter being downloaded. It appears in notifications and the failure
     * popup, and it is the key passed to markTrackDownloaded.
     */
    public static String currentChapterName;
    /**
     * File-name stem of that chapter; downloadTrack appends the track or XML extension.
     */
    public String currentChapterFile;
    /**
     * One-based number of the current chapter, so index 2 shows as 3 in progress text such as
     * (3/10).
     */
    public static Integer currentChapterNumber;
    public static Integer totalChapters;
    /**
     * Zero-based index of the chapter being downloaded. Album mode advances it by one for each
     * finished task.
     */
    public static Integer currentDownloadIndex = 0;
    /**
     * Number of tracks actually fetched in album mode. Tracks found up to date are not counted.
     */
    public static Integer downloadedTrackCount = 0;
    public String downloadStatus;
    public Dialog currentDialog;
    /**
     * Name shown in the success toast and notification. downloadTrack sets it only after a fresh
     * download, not when the track was already current.
     */
    public String lastDownloadedTrack = "";
    /**
     * Detail text for the failure popups, read from trackNameKey when the activity is opened to
     * show a popup.
     */
    public String trackName = "";
    public boolean lastDownloadResult = false;
    /**
     * Index of the chapter chosen in single-track mode, read from the chapterPosition extra with 0
     * as the default.
     */
    public static int chapterPosition;

    /**
     * These static accessors let the inner task classes reach instance members through an explicit
     * activity reference; this one delegates to isConnected.
     */
    public static boolean isNetworkAvailable(DownloadManagerActivity downloadManagerActivity) {
        return downloadManagerActivity.isConnected();
    }

    public static String getLastDownloadedTrack(DownloadManagerActivity downloadManagerActivity) {
        return downloadManagerActivity.lastDownloadedTrack;
    }

    /**
     * Stores the name and returns it unchanged, so the call can also be used as a value.
     */
    public static String setLastDownloadedTrack(DownloadManagerActivity downloadManagerActivity, String lastDownloadedTrack) {
        downloadManagerActivity.lastDownloadedTrack = lastDownloadedTrack;
        return lastDownloadedTrack;
    }

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("DownloadManagerActivity", "ON CREATE-DOWNLOAD MANAGER");
        setContentView(R.layout.download_result_layout);
        // The demo button would close the activity, but it is set to GONE at once, and a GONE view
        // receives no taps.
        Button demoButton = findViewById(R.id.buttonDemo);
        demoButton.setVisibility(View.GONE);
        demoButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        isActivityVisible = true;
        try {
            // Each new instance replaces the shared static helper, so tasks started by an older
            // instance report through the new one as well.
            notifier = new NotificationHelper(this);
            final Intent launchIntent = getIntent();
            // The TAG extra selects the path: full album, information only, one track, reopening a
            // running download, or, for any other value, showing a popup by type.
            callingActivity = launchIntent.getStringExtra("TAG");
            Log.d("DownloadManagerActivity", "****** called from - " + callingActivity);

            if (callingActivity != null) {

                // Full album mode leaves both flags false. The album record is read and saved back
                // before the information download starts, and the tasks then run in album mode.
                if (callingActivity.equalsIgnoreCase("AllAlbumsActivity")) {
                    selectedBook = launchIntent.getStringExtra(AppConstants.ExtraKeys.bookIdKey);
                    downloadAction = launchIntent.getStringExtra(AppConstants.ExtraKeys.downloadActionKey);
                    resolveBaseUrl(selectedBook);
                    // Ids containing the marker are loaded through getAlbumInfo, and others
                    // through getAlbumInfo, with different flags. The same marker chooses the
                    // base URL in resolveBaseUrl.
                    if (selectedBook.contains(AppConstants.LibraryTypes.bookTypeMarker)) {
                        album = database.getAlbumInfo(selectedBook, true);
                    } else {
                        album = database.getAlbumInfo(selectedBook, false);
                    }

                    albumTitle = album.getAlbumName();
                    albumCoverUrl = album.getSmallImageUrl();
                    albumDescription = album.getInformation();
                    database.saveAlbumInfo(albumTitle, album.getAuthorName(), albumCoverUrl, selectedBook);
                    AppConstants.isInfoOnly = false;
                    AppConstants.isTrackDownload = false;
                    // Playback of this album is stopped before its files may be
                    // deleted or rewritten. getPlaybackInfo()[2] is compared with the album id.
                    if (musicService != null && musicService.isPlaying() && musicService.getPlaybackInfo()[2].equals(selectedBook)) {
                        musicService.stop();
                        musicService.destroy();
                    }
                    // A new task object is made each time because an AsyncTask runs once. The
                    // progress popup is shown while it works in the background.
                    albumInfoTask = new AlbumInfoDownloadTask();
                    albumInfoTask.execute();
                    if (albumInfoTask == null) {
                        if (trackDownloadTask == null) {
                            return;
                        } else {
                            presentDialog("AllAlbumsActivity-DownloadInProgress");
                        }
                    } else {
                        presentDialog("AllAlbumsActivity-DownloadInProgress");
                    }
                } else if (callingActivity.equalsIgnoreCase(AppConstants.ExtraKeys.albumInfoOrigin)) {
                    selectedBook = launchIntent.getStringExtra(AppConstants.ExtraKeys.bookIdKey);
                    downloadAction = launchIntent.getStringExtra(AppConstants.ExtraKeys.downloadActionKey);
                    serverUrl = launchIntent.getStringExtra(AppConstants.ExtraKeys.serverUrlKey);
                    resolveBaseUrl(selectedBook);
                    if (musicService != null && musicService.isPlaying() && musicService.getPlaybackInfo()[2].equals(selectedBook)) {
                        musicService.stop();
                        musicService.destroy();
                    }
                    AppConstants.isInfoOnly = true;
                    AppConstants.isTrackDownload = false;
                    albumInfoTask = new AlbumInfoDownloadTask();
                    albumInfoTask.execute();
                    if (albumInfoTask == null) {
                        if (trackDownloadTask == null) {
                            return;
                        } else {
                            presentDialog("AllAlbumsActivity-DownloadInProgress");
                        }
                    } else {
                        presentDialog("AllAlbumsActivity-DownloadInProgress");
                    }
                } else if (callingActivity.equalsIgnoreCase("ChapterListActivity")) {
                    selectedBook = launchIntent.getStringExtra(AppConstants.ExtraKeys.bookIdKey);
                    downloadAction = launchIntent.getStringExtra(AppConstants.ExtraKeys.downloadActionKey);
                    serverUrl = launchIntent.getStringExtra(AppConstants.ExtraKeys.serverUrlKey);
                    resolveBaseUrl(selectedBook);
                    AppConstants.isInfoOnly = false;
                    AppConstants.isTrackDownload = true;
                    chapterPosition = launchIntent.getIntExtra("chapterPosition", 0);
                    // Dropping this static reference makes later in-progress popups report the
                    // track download instead.
                    if (albumInfoTask != null) {
                        albumInfoTask = null;
                    }

                    if (musicService != null && musicService.isPlaying() && musicService.getPlaybackInfo()[2].equals(selectedBook)) {
                        musicService.stop();
                        musicService.destroy();
                    }
                    trackDownloadTask = new TrackDownloadTask();
                    trackDownloadTask.execute(selectedBook);
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_downloading_started), Toast.LENGTH_LONG).show();
                    finish();
                } else if (callingActivity.equalsIgnoreCase("AllAlbumsActivity-DownloadInProgress")) {
                    if (albumInfoTask == null) {
                        if (trackDownloadTask == null) {
                            return;
                        } else {
                            presentDialog("AllAlbumsActivity-DownloadInProgress");
                        }
                    } else {
                        presentDialog("AllAlbumsActivity-DownloadInProgress");
                    }
                } else {
                    String dialogTypeToShow = launchIntent.getStringExtra(AppConstants.ExtraKeys.dialogTypeKey);
                    trackName = launchIntent.getStringExtra(AppConstants.ExtraKeys.trackNameKey);
                    presentDialog(dialogTypeToShow);
                }
            } else {
                // A launch without TAG only shows a toast, and the activity stays open.
                Toast.makeText(getApplicationContext(), "\nOops... \n\nSomething went wrong.\nContact developer!", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            // Any exception during setup ends with a generic toast and closes the activity.
            Log.e("DownloadManagerActivity", "EXCEPTION : " + e.getMessage());
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_unexpected_error), Toast.LENGTH_LONG).show();
            finish();
        }
    }

    /**
     * Returns true only when file lies strictly below base after both paths are made canonical, so
     * '..' segments and links are resolved before the test. With base /data/a, /data/a/x is
     * inside, but /data/a itself and /data/ab/x are not, because a separator is appended before
     * the prefix test. Null arguments or an I/O error while resolving give false.
     */
    private static boolean isInside(File base, File file) {
        if (base == null || file == null) {
            return false;
        }
        try {
            return file.getCanonicalPath().startsWith(base.getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Chooses the server folder from the album record: ids containing bookTypeMarker use the
     * sample-tracks URL, and all others use the full-tracks URL. The record is read here with the
     * false flag for every id. This must run before either task builds a URL from baseUrl.
     */
    public void resolveBaseUrl(String bookId) {
        AlbumInfo albumInfo = database.getAlbumInfo(bookId, false);
        baseUrl = bookId.contains(AppConstants.LibraryTypes.bookTypeMarker) ? albumInfo.getSampleTracksDownloadUrl() : albumInfo.getFullTracksDownloadUrl();
    }

    /**
     * Showing Dialog
     */
    public void presentDialog(final String titleToDisplay) {
        // Builds a popup from layout_popup and fills its title, message and three buttons by
        // comparing titleToDisplay, ignoring case, against a fixed set of titles. The tasks pass
        // the same strings to notifier.showMessage, and onCreate and onNewIntent take a type from
        // the intent. An unrecognised title still shows the popup with the formatted title and the
        // layout's defaults.
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_popup);
        // Not cancelable, so Back and outside taps do not close it; it closes through its buttons
        // or through dismiss calls elsewhere in this class.
        dialog.setCancelable(false);
        TextView downloadDialogTitle = dialog.findViewById(R.id.download_dialog_title);
        TextView downlaodDialogMsg = dialog.findViewById(R.id.download_dialog_msg);
        Button positiveButton = dialog.findViewById(R.id.btn_positive);
        Button neutralButton = dialog.findViewById(R.id.btn_nutral);
        Button negativeButton = dialog.findViewById(R.id.btn_negative);
        String dialogMsg = "";
        // formatTitle turns, for example, 'DOWNLOADING TRACK' into 'Downloading Track'.
        downloadDialogTitle.setText(formatTitle(titleToDisplay));
        // Shown while the album file downloads. Minimise closes the popup and the activity but
        // leaves the task running, and Stop cancels the task.
        if (titleToDisplay.equalsIgnoreCase("DOWNLOADING ALBUM-INFORMATION")) {
            downlaodDialogMsg.setText(dialogMsg);
            positiveButton.setVisibility(View.GONE);
            neutralButton.setText(getResources().getString(R.string.button_minimise));
            negativeButton.setText(getResources().getString(R.string.button_Stop));
            neutralButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (albumInfoTask != null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_downlaoding_cancel), Toast.LENGTH_SHORT).show();
                        // After cancel(true) the task gets onCancelled instead of onPostExecute,
                        // and that callback also clears the notification and albumInfoTask.
                        albumInfoTask.cancel(true);
                        albumInfoReady = false;
                        albumInfoTask = null;
                        notifier.dismissNotification();
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_download_cancel), Toast.LENGTH_SHORT).show();
                        dialog.dismiss();
                        finish();
                    }
                }
            });
        } else if (titleToDisplay.equalsIgnoreCase("ALBUM-INFORMATION DOWNLOAD FAILED")) {
            // The detail text comes from trackName. Retry starts a fresh task with the current
            // static album id and baseUrl.
            dialogMsg = "Error while downloading Album Info.\n\nDetails:\n" + trackName;
            positiveButton.setText(getResources().getString(R.string.button_Retry));
            neutralButton.setVisibility(View.GONE);
            negativeButton.setText(getResources().getString(R.string.button_Stop));
            downlaodDialogMsg.setText(dialogMsg);

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    albumInfoTask = new AlbumInfoDownloadTask();
                    albumInfoTask.execute();
                    Toast.makeText(getApplicationContext(), "\nRetrying... \n\nCheck progress in Notification area!\n", Toast.LENGTH_LONG).show();
                    dialog.dismiss();
                    finish();
                }
            });
            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String totalSelectedTracks = "";
                    // totalChapters stays null until a track task or a reset has set it, and in
                    // that case no count toast is shown.
                    if (totalChapters != null) {
                        if (downloadAction.equalsIgnoreCase(AppConstants.LibraryTypes.updateAction)) {
                            // With updateAction, an index of 3 and a total of 10 read '3 of 10
                            // Tracks are Up-to-date !'. Otherwise downloadedTrackCount is reported
                            // as the downloaded count.
                            totalSelectedTracks = "Download Aborted by user\n\n" + currentDownloadIndex + " of " + totalChapters + " " + "Track" + "s are Up-to-date !";
                            Toast.makeText(getApplicationContext(), totalSelectedTracks, Toast.LENGTH_LONG).show();
                        } else {
                            totalSelectedTracks = "Download Aborted by user\n\n" + downloadedTrackCount + " of " + totalChapters + " " + "Track" + "s Downloaded !";
                            Toast.makeText(getApplicationContext(), totalSelectedTracks, Toast.LENGTH_LONG).show();
                        }
                    }

                    albumInfoReady = false;
                    albumInfoTask = null;
                    finish();
                }
            });

        } else if (titleToDisplay.equalsIgnoreCase("DOWNLOADING TRACK")) {
            // Single-track mode shows fixed text. Album mode counts only the chapters before the
            // current one: currentChapterNumber 4 of 10 gives (3/10), because the fourth is still
            // running.
            String totalselectedTracks = "";
            if (AppConstants.isTrackDownload) {
                totalselectedTracks = "Download is in progress...";
            } else if (!AppConstants.isInfoOnly && !AppConstants.isTrackDownload) {
                totalselectedTracks = "'" + selectedBook + "'\n\n" + "(" + (currentChapterNumber - 1) + "/" + totalChapters + ") Tracks Downloaded.";
            }

            positiveButton.setText(getResources().getString(R.string.button_minimise));
            neutralButton.setVisibility(View.GONE);
            negativeButton.setText(getResources().getString(R.string.button_Stop));

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });

            // The play button appears once this run has fetched at least one track and the mode is
            // not information only.
            if (downloadedTrackCount > 0 && !AppConstants.isInfoOnly) {
                totalselectedTracks += "\n\nClick on play to listen to Last downloaded Track.";
                neutralButton.setVisibility(View.VISIBLE);
                neutralButton.setText("play");
                neutralButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Plays the chapter before currentDownloadIndex, which is the last one
                        // finished; index 3 plays chapter 2, and index 0 plays the first chapter.
                        if (currentDownloadIndex < 1) {
                            playChapter(0);
                        } else {
                            playChapter(currentDownloadIndex - 1);
                        }
                    }
                });
            }

            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String stopMessage = getResources().getString(R.string.toast_downlaoding_cancel);

                    if (trackDownloadTask != null) {
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_downlaoding_cancel), Toast.LENGTH_SHORT).show();
                        trackDownloadTask.cancel(true);
                        notifier.dismissNotification();
                        // Read before the reset below, while selectedBook still names the album.
                        Integer result = database.countUpdatedTracks(selectedBook);
                        String stopResult = "";

                        if (AppConstants.isTrackDownload) {
                            stopResult = "" + "";
                        } else if (!AppConstants.isInfoOnly && !AppConstants.isTrackDownload) {
                            if (downloadAction.equalsIgnoreCase(AppConstants.LibraryTypes.updateAction)) {
                                stopResult = "";
                                if (downloadedTrackCount > 0) {
                                    stopResult += "Total Tracks" + " updated" + " : " + downloadedTrackCount + "\n\n";
                                }
                                // For example, 2 updated tracks with 7 of 10 current give 'Total
                                // Tracks updated : 2' followed by '7 of 10 Tracks are now
                                // Up-to-date !'.
                                stopResult += result + " of " + totalChapters + " " + "Track" + "s are now Up-to-date !";
                            } else {
                                stopResult = "" + downloadedTrackCount + " of " + totalChapters + " " + "Track" + "s downloaded!";
                            }
                        }

                        // Resets the shared static state so the next launch starts at chapter 0
                        // with no task registered.
                        albumInfoReady = false;
                        albumInfoTask = null;
                        trackDownloadTask = null;
                        albumDownloadOk = false;
                        currentDownloadIndex = 0;
                        currentChapterNumber = 0;
                        totalChapters = 0;
                        downloadedTrackCount = 0;
                        selectedBook = "";
                        downloadAction = null;

                        Toast.makeText(getApplicationContext(), stopMessage + "\n\n" + stopResult, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                    finish();
                }
            });
            downlaodDialogMsg.setText(totalselectedTracks);
        } else if (titleToDisplay.equalsIgnoreCase("TRACK DOWNLOAD FAILED")) {
            // Track failure. Retry re-runs a single-track task at the same chapterPosition; in
            // album mode it calls downloadChapter for the failed index, and the chain continues
            // from there.
            dialogMsg = "Error while downloading Track '" + currentChapterName + "'.";
            positiveButton.setText(getResources().getString(R.string.button_Retry));
            neutralButton.setVisibility(View.GONE);
            negativeButton.setText(getResources().getString(R.string.button_cancel));
            downlaodDialogMsg.setText(dialogMsg + "\n\n" + "Details:\n" + trackName);

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppConstants.isTrackDownload && !AppConstants.isInfoOnly) {
                        trackDownloadTask = new TrackDownloadTask();
                        trackDownloadTask.execute(selectedBook);
                    } else if (!AppConstants.isInfoOnly && !AppConstants.isTrackDownload) {
                        downloadChapter(currentDownloadIndex);
                    }
                    dialog.dismiss();
                    finish();
                }
            });
            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String totalselectedTracks = "";
                    if (!AppConstants.isInfoOnly && AppConstants.isTrackDownload) {
                        totalselectedTracks = "Download Aborted!\n\n";
                        Toast.makeText(getApplicationContext(), totalselectedTracks, Toast.LENGTH_LONG).show();
                    } else if (!AppConstants.isInfoOnly && !AppConstants.isTrackDownload) {
                        // As above, no counts are shown while totalChapters has never been set.
                        if (totalChapters != null) {
                            if (downloadAction.equalsIgnoreCase(AppConstants.LibraryTypes.updateAction)) {
                                totalselectedTracks = "Download Aborted!\n\n" + currentDownloadIndex + " of " + totalChapters + " " + "Track" + "s are Up-to-date !";
                                Toast.makeText(getApplicationContext(), totalselectedTracks, Toast.LENGTH_LONG).show();
                            } else {
                                totalselectedTracks = "Download Aborted!\n\n" + currentDownloadIndex + " of " + totalChapters + " " + "Track" + "s Downloaded !";
                                Toast.makeText(getApplicationContext(), totalselectedTracks, Toast.LENGTH_LONG).show();
                            }
                        }
                    }

                    albumInfoReady = false;
                    albumInfoTask = null;
                    trackDownloadTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    selectedBook = null;
                    downloadAction = null;
                    dialog.dismiss();
                    finish();
                }
            });
        } else if (titleToDisplay.equalsIgnoreCase("ALBUM DOWNLOAD FINISHED")) {
            // Album finished. Update mode reports fresh downloads plus countUpdatedTracks over
            // totalChapters; the other actions report only the download count.
            String result = "";
            Integer updateCount = database.countUpdatedTracks(selectedBook);
            if (downloadAction.equalsIgnoreCase(AppConstants.LibraryTypes.updateAction)) {
                if (downloadedTrackCount > 0) {
                    result += "Total Tracks" + " downloaded" + " : " + downloadedTrackCount + "\n\n";
                }
                result += updateCount + " of " + totalChapters + " " + "Track" + "s are now Up-to-date !";
            } else {
                result = "" + downloadedTrackCount + " of " + totalChapters + " " + "Track" + "s downloaded!";
            }
            // After the last chapter, currentChapterNumber equals the chapter count, so a
            // 5-chapter album shows Play(5); playback still starts at chapter 0.
            positiveButton.setText("Play" + "(" + currentChapterNumber + ")");
            neutralButton.setVisibility(View.GONE);
            negativeButton.setText("Close");
            downlaodDialogMsg.setText(result);

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    // playChapter finishes the activity itself, so only the state reset follows it
                    // here.
                    playChapter(0);
                    albumInfoReady = false;
                    albumInfoTask = null;
                    trackDownloadTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    selectedBook = "";
                    downloadAction = null;
                }
            });

            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    albumInfoReady = false;
                    albumInfoTask = null;
                    trackDownloadTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    selectedBook = "";
                    downloadAction = null;
                    finish();
                }
            });

        } else if (titleToDisplay.equalsIgnoreCase("TRACK DOWNLOADED")) {
            // Single track done. Play opens the chapter just fetched: chapterPosition 2 gives
            // currentChapterNumber 3 and plays index 2. Download Other returns to the chapter list
            // of the same album.
            dialogMsg = "Track '" + trackName + "' downloaded successfully!";
            positiveButton.setText("Play Now");
            neutralButton.setText("Download Other");
            negativeButton.setText("Close");
            downlaodDialogMsg.setText(dialogMsg);

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    playChapter(currentChapterNumber - 1);
                    albumInfoReady = false;
                    albumInfoTask = null;
                    trackDownloadTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    selectedBook = "";
                    downloadAction = null;
                }
            });

            neutralButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // selectedBook and downloadAction are not cleared here, because the album id
                    // goes into the chapter-list intent.
                    dialog.dismiss();
                    albumInfoReady = false;
                    albumInfoTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    Intent downloadListIntent = new Intent(getApplicationContext(), ChapterListActivity.class);
                    downloadListIntent.putExtra(AppConstants.ExtraKeys.callerKey, "DownloadManagerActivity");
                    downloadListIntent.putExtra(AppConstants.ExtraKeys.bookIdKey, selectedBook);
                    DownloadManagerActivity.this.startActivity(downloadListIntent);
                    finish();
                }
            });

            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    albumInfoReady = false;
                    albumInfoTask = null;
                    trackDownloadTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    selectedBook = "";
                    downloadAction = null;
                    finish();
                }
            });
        } else if (titleToDisplay.equalsIgnoreCase("ALBUM-INFORMATION DOWNLOADED")) {
            // Shown after an information-only download. Continue opens the chapter list for the
            // album, and the other button resets everything and closes.
            dialogMsg = "Now you can download any of Tracks from Track-list.\n\nClick \'Continue\' to View & Download selected Tracks";
            positiveButton.setText("Continue");
            neutralButton.setVisibility(View.GONE);
            negativeButton.setText("Let's do it Later");
            downlaodDialogMsg.setText(dialogMsg);

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    albumInfoReady = false;
                    albumInfoTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    Intent intent = new Intent(getApplicationContext(), ChapterListActivity.class);
                    intent.putExtra(AppConstants.ExtraKeys.callerKey, "DownloadManagerActivity");
                    intent.putExtra(AppConstants.ExtraKeys.bookIdKey, selectedBook);
                    startActivity(intent);
                    finish();
                    Toast.makeText(getApplicationContext(), "Click on a Track to download it...", Toast.LENGTH_SHORT).show();
                }
            });

            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    albumInfoReady = false;
                    albumInfoTask = null;
                    trackDownloadTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    selectedBook = "";
                    downloadAction = null;
                    finish();
                }
            });
        } else if (titleToDisplay.equalsIgnoreCase("AllAlbumsActivity-DownloadInProgress")) {
            // Opened while a download runs. The title and message follow the registered task, and
            // the album-information task is checked first.
            String message = "";
            if (albumInfoTask != null) {
                message = "'" + selectedBook + "'\n\n" + "Downloading Album-Information";
                downloadDialogTitle.setText(formatTitle("DOWNLOADING ALBUM-INFORMATION"));
            } else {
                downloadDialogTitle.setText(formatTitle("DOWNLOADING TRACK"));
                if (AppConstants.isTrackDownload) {
                    message = "Download is in progress...";
                } else if (!AppConstants.isInfoOnly && !AppConstants.isTrackDownload) {
                    message = "'" + selectedBook + "'\n\n" + "(" + (currentChapterNumber - 1) + "/" + totalChapters + ") Tracks Downloaded.";
                }
            }

            positiveButton.setText(getResources().getString(R.string.txt_minimize));
            neutralButton.setVisibility(View.GONE);
            negativeButton.setText(getResources().getString(R.string.button_Stop));
            downlaodDialogMsg.setText(message);

            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    finish();
                }
            });
            negativeButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getApplicationContext(), "Cancelling Current Download........", Toast.LENGTH_SHORT).show();
                    // Only one task is cancelled, with the track task taking precedence, but both
                    // references are dropped below either way.
                    if (trackDownloadTask != null) {
                        trackDownloadTask.cancel(true);
                    } else if (albumInfoTask != null) {
                        albumInfoTask.cancel(true);
                    }

                    notifier.dismissNotification();
                    albumInfoReady = false;
                    albumInfoTask = null;
                    trackDownloadTask = null;
                    albumDownloadOk = false;
                    currentDownloadIndex = 0;
                    currentChapterNumber = 0;
                    totalChapters = 0;
                    downloadedTrackCount = 0;
                    selectedBook = "";
                    downloadAction = null;
                    dialog.dismiss();
                    finish();
                }
            });
        }

        // currentDialog lets onStop, onNewIntent and onProgressUpdate dismiss this popup before
        // another one is shown.
        dialog.show();
        currentDialog = dialog;
        isDialogShown = true;
    }

    /**
     * Fetches the album file for selectedBook into its own folder and imports it. Results travel
     * through the outer fields downloadStatus and albumInfoReady; the String result is null on
     * every path.
     */
    public class AlbumInfoDownloadTask extends AsyncTask<String, String, String> {

        @Override
        public String doInBackground(String... args) {
            // Runs on a background thread. Without a network it only sets the no-connection
            // message and reports not ready.
            if (isNetworkAvailable(DownloadManagerActivity.this)) {
                // One folder per album id under the secured root. The containment check rejects an
                // id such as '../x' that would resolve outside that root.
                downloadDirectory = DownloadManagerActivity.this.getExternalFilesDir(".system data/SO/android/secured/" + selectedBook);
                if (!isInside(DownloadManagerActivity.this.getExternalFilesDir(".system data/SO/android/secured"), downloadDirectory)) {
                    downloadStatus = "Cannot download : " + selectedBook;
                    albumInfoReady = false;
                    return null;
                }
                // With the overwrite action, an existing folder goes to FileDeleter before
                // anything is fetched, and mkdir recreates it below.
                if (downloadAction.equals(AppConstants.LibraryTypes.overwriteAction) && downloadDirectory.exists()) {
                    new FileDeleter().deleteRecursively(downloadDirectory);
                }
                if (!downloadDirectory.exists()) {
                    downloadDirectory.mkdir();
                }
                try {
                    int count;
                    // The URL is baseUrl, a slash, the album id and the encoded extension. Spaces
                    // are then escaped, so an id such as 'my album' is requested as my%20album.
                    URL url = new URL(baseUrl + "/" + selectedBook + AppConstants.FileTypes.encodedExtension);
                    url = new URL(url.toString().replaceAll(" ", "%20"));
                    URLConnection connection = url.openConnection();
                    connection.connect();
                    // this will be useful so that you can show a typical 0-100% progress bar
                    int lenghtOfFile = connection.getContentLength();
                    // The local path is built the same way, and the check confirms the file lands
                    // inside the album folder; a failure is reported as a missing file.
                    File albumFile = new File(downloadDirectory.getAbsolutePath() + "/" + selectedBook + AppConstants.FileTypes.encodedExtension);
                    if (!isInside(downloadDirectory, albumFile)) {
                        throw new FileNotFoundException(albumFile.getName());
                    }
                    // An existing file with the server's byte count is taken as current and is not
                    // fetched again. Only the length is compared, and an unknown length of -1
                    // never matches.
                    if (albumFile.exists() && albumFile.length() == connection.getContentLength()) {
                        downloadStatus = "Album-information is up-to-date";
                        albumInfoReady = true;
                        return null;

                    } else {
                        // A directory occupying the file name is removed so the stream can be
                        // opened; File.delete removes only an empty directory.
                        if (albumFile.isDirectory()) {
                            albumFile.delete();
                        }
                    }

                    // download the file
                    InputStream input = new BufferedInputStream(url.openStream(), 100000);

                    OutputStream output = new FileOutputStream(downloadDirectory.getAbsolutePath() + "/" + selectedBook + AppConstants.FileTypes.encodedExtension);
                    // Reads in 2048-byte chunks through a 100000-byte buffer and publishes a
                    // percentage after each chunk; 51200 of 204800 bytes gives 25.
                    byte data[] = new byte[2048];
                    long total = 0;
                    while ((count = input.read(data)) != -1) {
                        // Checked after every read, so a cancel stops within one chunk; the partly
                        // written file stays on disk.
                        if (isCancelled()) {
                            output.flush();
                            output.close();
                            input.close();
                            return null;
                        }

                        total += count;
                        // publishing the progress....
                        publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();

                    // closing streams
                    output.close();
                    input.close();

                    downloadStatus = "Album Information Downloaded";
                    albumInfoReady = true;
                    return null;
                } catch (Exception e) {
                    // FileNotFoundException covers both a missing server file and the containment
                    // failure above, and a message containing 'unresolve' is reported as a
                    // timeout. Those two fall through to the not-ready exit below; any other error
                    // returns directly with its message as the status.
                    Log.d("DownloadManagerActivity", "ERROR...." + e.getMessage() + "--->" + e.toString());
                    if (e instanceof FileNotFoundException) {
                        downloadStatus = "This Album is temporarily unavailable on server.\nPlease try again later!";
                    } else if (String.valueOf(e.getMessage()).contains("unresolve")) {
                        downloadStatus = "Connection timed out!";
                    } else {
                        downloadStatus = "" + e.getMessage();
                        albumInfoReady = false;
                        return null;
                    }
                }
            } else {
                downloadStatus = getResources().getString(R.string.toast_event_list_no_interNet_connection);
            }
            albumInfoReady = false;
            return null;
        }

        @Override
        public void onPostExecute(String file_url) {
            super.onPostExecute(file_url);
            if (albumInfoReady) {
                boolean result = false;

                File directory = DownloadManagerActivity.this.getExternalFilesDir(".system data/SO/android/secured/" + selectedBook);
                Log.d("DownloadManagerActivity", "Converting SOX File Inside : " + directory.getAbsolutePath());
                if (extensionConverter.replaceExtension(directory, AppConstants.FileTypes.encodedExtension, AppConstants.FileTypes.xmlExtension)) {
                    Log.d("DownloadManagerActivity", "Extensions Changed Successfully !");
                    Boolean importSuccessful = xmlImporter.importBooks(getApplicationContext(), selectedBook);
                    if (importSuccessful) {
                        result = true;
                        Log.d("DownloadManagerActivity", "All Data Inserted Successfully!");
                    } else {
                        Log.d("DownloadManagerActivity", "XML-Data Import Faild");
                        downloadStatus = "Error occured while reading Album Info\nPlease Try Again!";
                    }
                } else {
                    Log.d("DownloadManagerActivity", "SOX to XML Extension change Faild");
                    downloadStatus = "Error occured while reading Album info\nPlease Try Again!";
                }

                extensionConverter.replaceExtension(directory, AppConstants.FileTypes.xmlExtension, AppConstants.FileTypes.encodedExtension);
                if (result) {
                    if (AppConstants.isInfoOnly) {
                        notifier.showNotification();
                        notifier.showMessage(downloadStatus, "Now download Tracks from TrackList!", "ALBUM-INFORMATION DOWNLOADED");
                        albumInfoTask = null;
                        Intent intent;
                        // A stored chapter list selects ChapterListTabActivity, and otherwise
                        // ChapterListActivity opens. Either way the serverUrl extra becomes
                        // baseUrl and goes along in the intent.
                        Boolean chaptersStored = database.getChapters(selectedBook) != null;
                        if (chaptersStored) {
                            baseUrl = getIntent().getStringExtra(AppConstants.ExtraKeys.serverUrlKey);
                            intent = new Intent(getApplicationContext(), ChapterListTabActivity.class);
                            intent.putExtra(AppConstants.ExtraKeys.callerKey, "DownloadManagerActivity");
                            intent.putExtra(AppConstants.ExtraKeys.bookIdKey, selectedBook);
                            intent.putExtra(AppConstants.ExtraKeys.serverUrlKey, baseUrl);
                            // When this activity is no longer in the foreground, the next screen
                            // gets keepVisibleKey set to false.
                            if (!isActivityVisible) {
                                intent.putExtra(AppConstants.ExtraKeys.keepVisibleKey, false);
                            }
                        } else {
                            baseUrl = getIntent().getStringExtra(AppConstants.ExtraKeys.serverUrlKey);
                            intent = new Intent(getApplicationContext(), ChapterListActivity.class);
                            intent.putExtra(AppConstants.ExtraKeys.callerKey, "DownloadManagerActivity");
                            intent.putExtra(AppConstants.ExtraKeys.bookIdKey, selectedBook);
                            intent.putExtra(AppConstants.ExtraKeys.serverUrlKey, baseUrl);
                            if (!isActivityVisible) {
                                intent.putExtra(AppConstants.ExtraKeys.keepVisibleKey, false);
                            }
                        }
                        DownloadManagerActivity.this.startActivity(intent);
                    } else {
                        // Full album mode passes the id to DownloadManagerNewActivity with
                        // multiSelect off, and this activity closes.
                        albumInfoTask = null;
                        Intent queueIntent = new Intent(getApplicationContext(), DownloadManagerNewActivity.class);
                        queueIntent.putExtra(AppConstants.ExtraKeys.multiSelectKey, false);
                        queueIntent.putExtra(AppConstants.ExtraKeys.bookIdKey, selectedBook);
                        if (!isActivityVisible) {
                            queueIntent.putExtra(AppConstants.ExtraKeys.keepVisibleKey, false);
                        }
                        DownloadManagerActivity.this.startActivity(queueIntent);
                        finish();
                    }
                } else {
                    notifier.dismissNotification();
                    notifier.showMessage(getResources().getString(R.string.txt_donwload_fail), downloadStatus, "ALBUM-INFORMATION DOWNLOAD FAILED");
                }
            } else {
                notifier.dismissNotification();
                notifier.showMessage(getResources().getString(R.string.txt_donwload_fail), downloadStatus, "ALBUM-INFORMATION DOWNLOAD FAILED");
            }

            // Cleared on every outcome, so an in-progress popup opened afterwards reports the
            // track task instead.
            albumInfoTask = null;
        }

        /**
         * Updating the progress notification
         */
        @Override
        public void onProgressUpdate(String... progress) {
            // setting progress percentage
            Log.d("DownloadManagerActivity", "PROGRESS = " + progress[0]);
            // Each published percentage becomes a notification update that carries the album id in
            // its text.
            notifier.updateProgress("" + progress[0], "Downloading " + selectedBook, " of Album-Information downloaded", "DOWNLOADING ALBUM-INFORMATION");
        }

        @Override
        public void onCancelled() {
            // Called instead of onPostExecute after cancel(true). The notification is removed and
            // the static reference dropped.
            super.onCancelled();
            downloadStatus = "Download Cancelled";
            notifier.dismissNotification();
            albumInfoTask = null;
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the notification exists before the
            // first progress update.
            super.onPreExecute();
            notifier.showMessage(getResources().getString(R.string.notification_message), selectedBook, "DOWNLOADING ALBUM-INFORMATION");
        }
    }

    /**
     * Downloads one chapter's track file. Single-track mode resolves the chapter from
     * chapterPosition, while album mode expects downloadChapter to have set the current chapter
     * fields before execute. The outcome goes into albumDownloadOk and downloadStatus, which
     * onPostExecute reads.
     */
    public class TrackDownloadTask extends AsyncTask<String, String, String> {
        @Override
        public String doInBackground(String... args) {
            try {
                // Single-track mode reloads the chapters on each run; album mode reuses the array
                // that downloadChapter filled.
                if (AppConstants.isTrackDownload && !AppConstants.isInfoOnly) {
                    chapters = database.getChapters(selectedBook);
                }
                if (chapters != null) {
                    if (AppConstants.isTrackDownload && !AppConstants.isInfoOnly) {
                        // Position 0 of 12 chapters sets number 1, index 0 and total 12. An index
                        // outside the array ends in the generic catch below.
                        currentChapterName = chapters[chapterPosition].getName();
                        currentChapterFile = chapters[chapterPosition].getFileName();
                        currentChapterNumber = chapterPosition + 1;
                        currentDownloadIndex = chapterPosition;
                        totalChapters = chapters.length;
                        lastDownloadResult = downloadTrack(currentChapterFile);
                        Log.d("DownloadManagerActivity", "#*#*#*#*#*# Download Result" + lastDownloadResult);
                        Log.d("DownloadManagerActivity", "#*#*#*#*#*# Download Status" + downloadStatus);
                    } else if (!AppConstants.isInfoOnly && !AppConstants.isTrackDownload) {
                        lastDownloadResult = downloadTrack(currentChapterFile);
                        // Only a fresh download counts. A track found up to date also returns true
                        // but with a different status, so neither the counter nor the success
                        // progress changes.
                        if (lastDownloadResult && downloadStatus.equalsIgnoreCase("Track downloaded successfully")) {
                            publishProgress("SUCCESS");
                            downloadedTrackCount++;
                        }
                    }

                    // Clears the notifier's message text before the result is reported.
                    notifier.setMessage("");

                    if (AppConstants.isTrackDownload && !AppConstants.isInfoOnly) {
                        if (lastDownloadResult) {
                            albumDownloadOk = true;
                        } else {
                            albumDownloadOk = false;
                        }
                        return null;
                    } else if (!AppConstants.isTrackDownload && !AppConstants.isInfoOnly) {
                        if (lastDownloadResult) {
                            albumDownloadOk = true;
                            return null;
                        } else {
                            albumDownloadOk = false;
                        }
                    }
                }
            } catch (Exception ex) {
                // Any unexpected failure, such as an index outside the chapter array, marks the
                // run failed with a generic status.
                albumDownloadOk = false;
                downloadStatus = "Unexpected error while downloadingTracks...";
            }
            return null;
        }

        /**
         * Fetches chapterFile plus the track extension from baseUrl into the album folder and
         * returns whether the track is now present. downloadStatus carries the reason for either
         * outcome. markTrackDownloaded records the chapter both after a fresh download and when
         * the copy was already current.
         */
        public final boolean downloadTrack(String chapterFile) {
            boolean result = false;
            try {
                if (isNetworkAvailable(DownloadManagerActivity.this)) {
                    try {
                        int count;
                        // A single-track run may start without the information task having run in
                        // this instance, so the folder is derived from selectedBook here.
                        if (downloadDirectory == null) {
                            downloadDirectory = DownloadManagerActivity.this.getExternalFilesDir(".system data/SO/android/secured/" + selectedBook);
                        }
                        File trackFile = new File(downloadDirectory.getAbsolutePath() + "/" + chapterFile + AppConstants.FileTypes.trackExtension);
                        File xmlFile = new File(downloadDirectory.getAbsolutePath() + "/" + chapterFile + AppConstants.FileTypes.xmlExtension);
                        // Rejects a folder outside the secured root, or a chapter name that would
                        // resolve outside the album folder. It is reported like a file missing on
                        // the server.
                        if (!isInside(DownloadManagerActivity.this.getExternalFilesDir(".system data/SO/android/secured"), downloadDirectory)
                                || !isInside(downloadDirectory, trackFile) || !isInside(downloadDirectory, xmlFile)) {
                            throw new FileNotFoundException(String.valueOf(chapterFile));
                        }
                        URL url = new URL(baseUrl + "/" + chapterFile + AppConstants.FileTypes.trackExtension);
                        url = new URL(url.toString().replaceAll(" ", "%20"));

                        URLConnection connection = url.openConnection();
                        connection.connect();
                        // this will be useful so that you can show a typical 0-100% progress bar
                        int lenghtOfFile = connection.getContentLength();

                        // Check file is already present or not.
                        if ((trackFile.exists() && trackFile.length() == connection.getContentLength()) || (xmlFile.exists() && xmlFile.length() == connection.getContentLength())) {
                            downloadStatus = "Track is Up-to-date";
                            result = true;
                            database.markTrackDownloaded(currentChapterName, selectedBook);
                        } else {
                            if (trackFile.isDirectory()) {
                                trackFile.delete();
                            }
                            if (xmlFile.isDirectory()) {
                                xmlFile.delete();
                            }

                            notifier.setMessage("");
                            notifier.showMessage("Downloading \"" + currentChapterName + "\"", "", "DOWNLOADING TRACK");
                            // download the file
                            InputStream input = new BufferedInputStream(url.openStream(), 100000);
                            OutputStream output = new FileOutputStream(downloadDirectory.getAbsolutePath() + "/" + chapterFile + AppConstants.FileTypes.trackExtension);
                            byte data[] = new byte[2048];
                            long total = 0;

                            while ((count = input.read(data)) != -1) {
                                if (isCancelled()) {
                                    output.flush();
                                    output.close();
                                    input.close();
                                    // On cancel, a file under either name whose length differs
                                    // from the server's is a partial one and is deleted. A
                                    // directory under those names is removed too.
                                    if (trackFile.exists() && trackFile.length() != connection.getContentLength()) {
                                        trackFile.delete();
                                    }

                                    if (xmlFile.exists() && xmlFile.length() != connection.getContentLength()) {
                                        xmlFile.delete();
                                    }

                                    if (trackFile.isDirectory()) {
                                        trackFile.delete();
                                    }

                                    if (xmlFile.isDirectory()) {
                                        xmlFile.delete();
                                    }
                                    downloadStatus = "Download Cancelled";
                                    return false;
                                }

                                total += count;
                                // publishing the progress....
                                int percent = (int) ((total * 100) / lenghtOfFile);
                                // A negative percent, such as one computed from an unknown length
                                // of -1, is shown as 0.
                                if (percent < 0) {
                                    total = 0;
                                    percent = 0;
                                }
                                // Updated per chunk, with a title such as (3/10) built from the
                                // one-based number and the total.
                                notifier.updateProgress("" + percent + "", "Downloading Track" + " (" + currentChapterNumber + "/" + totalChapters + ")", currentChapterName, "DOWNLOADING TRACK");
                                output.write(data, 0, count);
                            }

                            // flushing output
                            output.flush();

                            // closing streams
                            output.close();
                            input.close();
                            // Recorded only after both streams close, so an exception during the
                            // copy leaves the chapter unmarked.
                            database.markTrackDownloaded(currentChapterName, selectedBook);
                            downloadStatus = "Track downloaded successfully";
                            result = true;

                            setLastDownloadedTrack(DownloadManagerActivity.this, currentChapterName);
                        }
                    } catch (Exception e) {
                        result = false;
                        Log.d("DownloadManagerActivity", "ERROR...." + e.getMessage() + "--->" + e.toString());
                        // Errors map to user messages: a missing file, including the containment
                        // failure, means unavailable; SocketException means a connection problem;
                        // a message containing 'unresolve' means a timeout; anything else gets a
                        // generic network message.
                        if (e instanceof FileNotFoundException) {
                            downloadStatus = "'" + currentChapterName + "' \n\nThis Track is temporarily unavailable. Please try again later!";
                        } else if (e instanceof SocketException) {
                            downloadStatus = "Please check your internet connection!";
                        } else if (String.valueOf(e.getMessage()).contains("unresolve")) {
                            downloadStatus = "Connection timed out!";
                        } else {
                            downloadStatus = "Error in Network Connection";
                        }

                    }
                } else {
                    downloadStatus = "No internet connection";
                }
            } catch (Exception ex) {
                // A failure outside the inner handler, such as in the network check, reports the
                // file name instead.
                downloadStatus = "Cannot download : " + chapterFile;
            }
            trackSaved = result;
            return trackSaved;
        }

        @Override
        public void onPostExecute(String file_url) {
            // Single-track mode posts the success or failure notification, then falls through to
            // clear the task and counters. Album mode stops on failure, keeping the index so Retry
            // can resume, or else moves on. Information-only mode does nothing.
            super.onPostExecute(file_url);
            if (!AppConstants.isInfoOnly && AppConstants.isTrackDownload) {
                Log.d("DownloadManagerActivity", "#*#*#*#*#*# Download Status" + downloadStatus);
                if (albumDownloadOk) {
                    notifier.showNotification();
                    notifier.showMessage("Track downloaded!", getLastDownloadedTrack(DownloadManagerActivity.this), "TRACK DOWNLOADED");
                } else {
                    notifier.dismissNotification();
                    notifier.showMessage(getResources().getString(R.string.txt_donwload_fail), downloadStatus, "TRACK DOWNLOAD FAILED");
                }
            } else if (!AppConstants.isInfoOnly && !AppConstants.isTrackDownload) {
                if (!albumDownloadOk) {
                    notifier.dismissNotification();
                    notifier.showMessage(getResources().getString(R.string.txt_donwload_fail), downloadStatus, "TRACK DOWNLOAD FAILED");
                    return;
                } else {
                    // In album mode, the last index ends the chain, reports the album finished and
                    // resets the counters. For example, with 5 chapters, index 4 stops, and any
                    // lower index starts downloadChapter(index + 1) as a new task.
                    if ((currentDownloadIndex + 1) == chapters.length) {
                        notifier.showNotification();
                        notifier.showMessage(getResources().getString(R.string.txt_download_successfull), selectedBook, "ALBUM DOWNLOAD FINISHED");
                        trackDownloadTask = null;
                        currentDownloadIndex = 0;
                        downloadedTrackCount = 0;
                    } else {
                        downloadChapter(currentDownloadIndex + 1);
                    }
                    return;
                }
            } else {
                return;
            }
            // Reached only from single-track mode, because every other branch has returned above.
            trackDownloadTask = null;
            currentDownloadIndex = 0;
            downloadedTrackCount = 0;
        }

        @Override
        public void onProgressUpdate(String... progress) {
            if (progress[0].equals(AppConstants.LibraryTypes.successMessage)) {
                Toast.makeText(getApplicationContext(), "Track '" + getLastDownloadedTrack(DownloadManagerActivity.this) + "' downloaded successfully!", Toast.LENGTH_SHORT).show();
                notifier.setMessage("");
                if (isActivityVisible && currentDialog != null) {
                    currentDialog.dismiss();
                    presentDialog("TRACK DOWNLOADED");
                }
            } else if (progress[0].equals(AppConstants.LibraryTypes.abortMessage)) {
                Toast.makeText(getApplicationContext(), "Download aborted by user!", Toast.LENGTH_SHORT).show();
                notifier.dismissNotification();
            }
        }

        @Override
        public void onCancelled() {
            // Called instead of onPostExecute after cancel(true); the counters are left to
            // whichever code cancelled.
            super.onCancelled();
            downloadStatus = "Download Cancelled";
            notifier.dismissNotification();
            trackDownloadTask = null;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            notifier.showNotification();
            notifier.showMessage("Downloading Tracks...", selectedBook, "DOWNLOADING TRACK");
            // Cleared before every run so that a previous run's success cannot be reported for
            // this one.
            albumDownloadOk = false;
        }
    }

    /**
     * Starts playback of selectedBook at chapter chapterIndx and opens MusicPlayerActivity. If the
     * service's current playlist already belongs to this album, that playlist is reused unchanged;
     * otherwise one is loaded from the stored chapters. The activity finishes whatever the
     * outcome, after a toast on failure.
     */
    public void playChapter(int chapterIndx) {
        boolean startSuccess = false;
        try {
            // Without a bound player service nothing can play, so startSuccess stays false.
            String[] queue = musicService == null ? null : musicService.getPlaybackInfo();
            // Index 2 of the playback info holds the album id, the same value the checks in
            // onCreate compare.
            if (queue != null && selectedBook.equalsIgnoreCase(queue[2])) {
                startSuccess = true;
            }
            if (!startSuccess && musicService != null) {
                DownloadItem chapters[] = database.getChapters(selectedBook);
                if (chapters != null) {
                    // The name of chapter chapterIndx selects the starting track of the new
                    // playlist.
                    startSuccess = musicService.loadPlaylist(selectedBook, chapters[chapterIndx].getName(), 0, 0, 0, 0);
                    if (!startSuccess) {
                        Toast.makeText(this.getApplicationContext(), "Sorry! Error occurred while building playlist", Toast
                                .LENGTH_SHORT).show();
                    }
                } else {
                    startSuccess = false;
                    Toast.makeText(getApplicationContext(), "Sorry! This Album is not downloaded completely. \n\nPlease try again later...", Toast
                            .LENGTH_LONG).show();
                }
            }
        } catch (RemoteException ex) {
            ex.printStackTrace();
            startSuccess = false;
        }

        if (startSuccess) {
            Intent musicplayer = new Intent(this.getApplicationContext(), MusicPlayerActivity.class);
            musicplayer.putExtra(AppConstants.ExtraKeys.chapterIndexKey, chapterIndx);
            musicplayer.putExtra(AppConstants.ExtraKeys.bookIdKey, selectedBook);
            musicplayer.putExtra(AppConstants.ExtraKeys.callerKey, "DownloadManagerActivity");
            // CLEAR_TOP reuses an existing player activity in the task instead of stacking another
            // one.
            musicplayer.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.startActivity(musicplayer);
        } else {
            Toast.makeText(getApplicationContext(), this.getResources().getString(R.string.toast_unable_to_play), Toast.LENGTH_SHORT).show();
        }
        finish();
    }


    /**
     * Starts the album-mode download of chapter chapterIndx and does nothing in the other modes.
     * It sets the current name, file, number, index and total for TrackDownloadTask to read. For
     * example, index 4 of 5 sets number 5, and that task's onPostExecute then ends the chain.
     */
    public void downloadChapter(int chapterIndx) {

        if (chapters == null) {
            chapters = database.getChapters(selectedBook);
        }
        if (!AppConstants.isInfoOnly && !AppConstants.isTrackDownload) {

            Log.d("DownloadManagerActivity", "currentDownloadIndex : " + currentDownloadIndex);
            currentChapterName = chapters[chapterIndx].getName();
            currentChapterFile = chapters[chapterIndx].getFileName();
            currentChapterNumber = chapterIndx + 1;
            currentDownloadIndex = chapterIndx;
            totalChapters = chapters.length;
            Log.d("DownloadManagerActivity", "currentChapterName : " + currentChapterName);
            Log.d("DownloadManagerActivity", "currentChapterFile : " + currentChapterFile);
            Log.d("DownloadManagerActivity", "currentChapterNumber : " + currentChapterNumber);
            Log.d("DownloadManagerActivity", "currentDownloadIndex : " + currentDownloadIndex);
            Log.d("DownloadManagerActivity", "totalNumberOfChapters : " + totalChapters);
            // When this is called from onPostExecute, the registered task has already finished,
            // and cancelling it has no effect before it is replaced.
            if (trackDownloadTask != null) {
                trackDownloadTask.cancel(true);
                trackDownloadTask = null;
            }
            trackDownloadTask = new TrackDownloadTask();
            trackDownloadTask.execute(selectedBook);
        }
    }

    @SuppressLint("DefaultLocale")
    public final String toTitleCase(String title) {
        StringBuilder sb = new StringBuilder();
        String words[] = title.split(" ");
        if (words.length > 0) {
            for (String s : words) {
                sb.append(Character.toUpperCase(s.charAt(0)) + s.subSequence(1, s.length()).toString().toLowerCase() + " ");
            }
        } else {
            sb.append("");
        }
        title = sb.toString().trim();
        return title;
    }

    /**
     * Produces the popup heading from a type string through toTitleCase.
     */
    public final String formatTitle(String titleToDisplay) {
        // The replacement results are discarded, so the title is only title-cased.
        "".replaceAll("CHAPTER", "Track");
        "".replaceAll("BOOK", "Album");
        titleToDisplay = toTitleCase(titleToDisplay);
        return titleToDisplay;
    }


    /**
     * Returns true only when an active network exists and reports itself connected; with no active
     * network it returns false.
     */
    public final boolean isConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        Log.d("DownloadManagerActivity", "ON STOP-DOWNLOAD MANAGER");
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
        isActivityVisible = false;
        finish();
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.d("DownloadManagerActivity", "ON START-DOWNLOAD MANAGER");
    }

    @Override
    public void onRestart() {
        super.onRestart();
        Log.d("DownloadManagerActivity", "ON RESTART-DOWNLOAD MANAGER");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d("DownloadManagerActivity", "ON RESUME-DOWNLOAD MANAGER");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("DownloadManagerActivity", "ON PAUSE-DOWNLOAD MANAGER");
    }

    @Override
    public void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
        Log.d("DownloadManagerActivity", " onPrepareDialog-  DOWNLOAD MANAGER");
    }

    @Override
    public void onPrepareDialog(int id, final Dialog dialog, final Bundle args) {
        super.onPrepareDialog(id, dialog, args);
        Log.d("DownloadManagerActivity", " onPrepareDialog-  DOWNLOAD MANAGER");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DownloadManagerActivity", "ON DESTROY-  DOWNLOAD MANAGER");

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        isActivityVisible = true;
        if (currentDialog != null) {
            currentDialog.dismiss();
        }
        String titleToDisplay = intent.getStringExtra(AppConstants.ExtraKeys.dialogTypeKey);
        presentDialog(titleToDisplay);

        Log.d("DownloadManagerActivity", "ON NEW INTENT - DOWNLOAD MANAGER");
    }
}
