package com.dorbeto.giri_music.musicplayer;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.util.Log;
import android.widget.Toast;

import com.dorbeto.giri_music.ChapterListActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.images.FullScreenViewActivity;
import com.dorbeto.giri_music.receivers.NotificationBroadcastReceiver;
import com.dorbeto.giri_music.receivers.PhoneStateReceiver;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import unnamed.AppConstants;
import unnamed.BookmarkManager;
import unnamed.PlayerNotificationHelper;
import unnamed.DownloadItem;
import unnamed.FileDeleter;
import unnamed.HeadsetReceiver;
import unnamed.ImageItem;
import unnamed.MusicPlayerServiceInterface;
import unnamed.PlaylistItem;
import unnamed.TimeFormatter;

/**
 * Registered in onCreate as both the completion and the seek-complete listener of its own
 * mediaPlayer, so advancing between chapters and the muted seek toward a bookmark both run through
 * this instance.
 */
public class MusicPlayerService extends Service implements MediaPlayer.OnCompletionListener,
                                                           MediaPlayer.OnSeekCompleteListener {

    /**
     * Set true only in playChapter after start succeeds, and cleared on stop, missing files,
     * storage failure and destroy; pause leaves it true, so it means a track has been started, and
     * callers that need the real state ask mediaPlayer.isPlaying().
     */
    public boolean playing = false;
    /**
     * One player is reused for every chapter; playChapter calls reset before setDataSource so the
     * player returns to the idle state that a new data source requires.
     */
    public MediaPlayer mediaPlayer = new MediaPlayer();
    /**
     * Rows returned by database.getChapters for a whole-book load; each row is wrapped in a
     * PlaylistItem in chapters, and the array is kept until the next whole-book load.
     */
    public DownloadItem[] tracks;
    public PlayerNotificationHelper notificationHelper;
    public BookmarkManager database = new BookmarkManager(this);
    /**
     * bookmarkPosition is in milliseconds: playChapter seeks to it whenever it is above 0, and
     * onSeekComplete keeps seeking until the player is within 200 ms of it. It stays in effect for
     * every later playChapter until loadPlaylist sets it again. highlightPosition only picks the "
     * - HighLight" or " - Bookmark" notification label.
     */
    public long bookmarkPosition = 0, highlightPosition = 0;
    public FileDeleter storageChecker = new FileDeleter();
    /**
     * Refreshed from storageChecker at the start of onCompletion and of playChapter; when false,
     * both paths clear the playlist and stop the service.
     */
    public boolean storageAvailable;
    public MusicPlayerActivity playerActivity = new MusicPlayerActivity();
    public String bookName;
    /**
     * True after a chapter has been prepared and started; getDuration uses it to report a duration
     * while playing is false.
     */
    public boolean trackLoaded = false;
    public int highlightId, bookmarkId;
    public DownloadItem currentTrack;
    /**
     * Static, so the playlist survives across service instances in the same process; every getter
     * indexes it with currentIndex and is gated by playlistLoaded.
     */
    public static PlaylistItem[] chapters;
    /**
     * playChapter writes the index before checking the file, so during a walk over missing files
     * it names the chapter being tried, not the last one that played.
     */
    public static Integer currentIndex = 0;
    public boolean repeatEnabled = false;
    /**
     * 0 plays on and stops after the last chapter, 1 wraps to the first chapter, 2 replays the
     * current chapter; onCompletion, playNext, playPrevious and the missing-file walks in
     * playChapter all branch on it.
     */
    public int repeatMode = 0;
    /**
     * Filled by playChapter from database.getChapterImages for the chapter being loaded;
     * updateCurrentHighlight and getImageCaption scan it for the item whose time range holds the
     * player position.
     */
    public static ArrayList<ImageItem> currentBookmarks = new ArrayList<ImageItem>();
    /**
     * Recomputed on every query: the first bookmark item covering the position, or a placeholder
     * ImageItem with id 0 for the current chapter.
     */
    public ImageItem currentHighlight;
    // Start of Receiver
    public BroadcastReceiver headsetReceiver = new HeadsetReceiver();
    /**
     * Registered in onCreate under two filters, outgoing call and phone state; the single
     * unregisterReceiver in onDestroy removes both registrations.
     */
    public BroadcastReceiver phoneStateReceiver = new PhoneStateReceiver();
    public BroadcastReceiver notificationReceiver = new NotificationBroadcastReceiver();
    // End of Receiver
    public static boolean playlistLoaded;
    // Intent to Update Activity UI
    public Intent updateIntent = new Intent("com.dorbeto.giri_music.updateui");
    // Is the Track Play Request from Notification Bar ?
    public boolean fromNotification = false, pausedByUser = false;
    /**
     * Converts the start and end times of each ImageItem to milliseconds so they can be compared
     * with getCurrentPosition().
     */
    public TimeFormatter timeConverter = new TimeFormatter();
    /**
     * True only while playPrevious runs, telling playChapter to walk backwards, rather than
     * forwards, past chapters whose files are missing.
     */
    public boolean manualSkip = false;
    // Set by the first wrap of a walk over missing chapter files; a second wrap ends the walk.
    public boolean wrapped = false;

    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.d("Music Player Service", "TRACK COMPLETED");
        // Check if external storage is accessible before proceeding
        storageAvailable = storageChecker.isStorageReadable();
        // Storage is checked again on every completion because the next chapter is read from
        // external storage.
        if(storageAvailable) {
            if(repeatMode == 0) {
                // In mode 0 nothing happens after the last chapter: the finished chapter stays
                // loaded and playing stays true, which is the state resume's "Last Track" check
                // looks for.
                if(currentIndex < chapters.length - 1) {
                    // Play next chapter after complete current chapter
                    playChapter(currentIndex + 1);
                    // After Track Completion update UI
                    playerActivity.updateTitle();
                    // The UI broadcast goes out only on this branch; modes 1 and 2 refresh the
                    // chapter list adapter instead.
                    sendBroadcast(updateIntent);
                    Log.d("Music Player Service", "Playing next chapter... Index no : " + currentIndex);
                }
            }
            else if(repeatMode == 1){
                // Repeat the whole playlist
                currentIndex = currentIndex < chapters.length-1 ? currentIndex+1 : 0;
                // Example: with 5 chapters, index 4 becomes 0 and index 2 becomes 3; playChapter
                // then stores the same index again.
                playChapter(currentIndex);
                playerActivity.updateTitle();
                // Refresh Chapter List And Mark The Track Playing
                if (ChapterListActivity.chapterAdapter != null)
                    ChapterListActivity.chapterAdapter.notifyDataSetChanged();
            }
            else {
                // Repeat current chapter after complete
                playChapter(currentIndex);
                // The replay starts from 0 unless bookmarkPosition is above 0, in which case
                // playChapter seeks back to the bookmark again.
                playerActivity.updateTitle();
                // Refresh Chapter List And Mark The Track Playing
                if (ChapterListActivity.chapterAdapter != null)
                    ChapterListActivity.chapterAdapter.notifyDataSetChanged();
            }
        }
        else {

            // Stop Player If External Storage Not Available
            Toast.makeText(getApplicationContext(), "Cannot Read From External Storage, " +
                            "Stopping Audiobook Player!",
                           Toast.LENGTH_SHORT).show();

            Log.d("Music Player Service", "Exiting Media Player :" +
                                          " Problem with External Storage");

            if (mp.isPlaying()) {
                mp.stop();
                playing = false;
                Log.d("Music Player Service", "Music Player Stopped");
            }

            // Clearing the static fields means every binder getter sees playlistLoaded false and
            // returns its empty value (-1, "" or null) until loadPlaylist runs again.
            chapters = null;
            playing = false;
            currentTrack = null;
            bookName = null;
            // currentIndex is a boxed static Integer. After this point any comparison or
            // arithmetic on it unboxes null and throws NullPointerException, until loadPlaylist or
            // playChapter sets it again.
            currentIndex = null;
            playlistLoaded = false;

            // stopSelf leads to onDestroy, which drops the foreground notification and unregisters
            // the three receivers.
            MusicPlayerService.this.stopSelf();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Continue with the next track when one completes
        mediaPlayer.setOnCompletionListener(this);
        // The seek listener is needed for the bookmark start: each seekTo ends in onSeekComplete,
        // which either seeks again while muted or restores the volume.
        mediaPlayer.setOnSeekCompleteListener(this);
        // Headset Connect and Disconnect Receiver
        registerReceiver(headsetReceiver, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
        // Incoming And Outgoing Call Receiver
        registerReceiver(phoneStateReceiver, new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL));
        // The phone receiver is registered twice with different filters; both registrations
        // deliver to the same instance.
        registerReceiver(phoneStateReceiver, new IntentFilter("android.intent.action.PHONE_STATE"));
        // Notifications (Play and Pause) Receivers
        registerReceiver(notificationReceiver, new IntentFilter());
        // Notification Helper Initialised
        notificationHelper = new PlayerNotificationHelper(this);
    }

    // Binder Operations
    public final MusicPlayerServiceInterface.MusicPlayerServiceStub binder =
            new MusicPlayerServiceInterface.MusicPlayerServiceStub() {

        // Plays the previous chapter, wrapping around when repeating all
        @Override
        public void playPrevious() {
            // If the previous chapter's file is missing, playChapter sees this flag and keeps
            // stepping backwards instead of forwards.
            manualSkip = true;
            // Example: at index 3 this plays index 2; at index 0 it plays the last chapter only in
            // repeat mode 1, and otherwise shows "First Track".
            if (currentIndex > 0) {
                playChapter(currentIndex-1);
                Log.d("Success", "Playing previous Chapter... Index no : " + currentIndex);
            }
            else {
                if (repeatMode == 1){
                    // With 6 chapters this is index 5; if that file is missing the backward walk
                    // continues from there.
                    playChapter(chapters.length-1);
                }
                else {
                    Toast.makeText(getApplicationContext(),
                            "First Track", Toast.LENGTH_SHORT).show();
                }
            }
            // Only this skip walks backwards over missing chapter files; later walks go forward.
            manualSkip = false;
        }

        // Resumes the paused track, or starts the current chapter again
        @Override
        public boolean resume() {
            boolean result = false;
            try {
                if (!mediaPlayer.isPlaying()) {
                    // Three cases: a started but paused track is continued in place; a loaded
                    // playlist with nothing started plays the current chapter from the beginning
                    // or from the bookmark; without a playlist the method returns false.
                    if (playlistLoaded && playing) {
                        int currentPosition = mediaPlayer.getCurrentPosition();
                        // Only the last chapter, finished in repeat mode 0, stops here, because
                        // only then does the position equal the duration.
                        if (currentIndex == chapters.length - 1
                                && currentPosition == mediaPlayer.getDuration()) {
                            Toast.makeText(getApplicationContext(), "Last Track", Toast.LENGTH_SHORT)
                                    .show();
                        } else {
                            // This seek also ends in onSeekComplete: with bookmarkPosition 60000
                            // and a pause at 10000, 59800 > 10000, so the player is muted and sent
                            // on to 60000.
                            mediaPlayer.seekTo(currentPosition);
                            mediaPlayer.start();
                            pausedByUser = false;
                            result = true;
                        }
                    } else if (playlistLoaded) {
                        playChapter(currentIndex);
                        pausedByUser = false;
                        result = true;
                    }
                }
            } catch (Exception exception) {
                // Any player or array error is only logged, and the method returns false.
                Log.d("Music Player Service", "1 Unexpected Error : " + exception.getMessage());
            }
            return result;
        }

        @Override
        public int getChapterIndex() {
            // -1 means no playlist; otherwise the index is unboxed from the static Integer.
            if(playlistLoaded)
                return currentIndex;
            return -1;
        }

        @Override
        public int getTrackId() {
            // -1 unless a chapter has been started, because currentTrack is only set by
            // playChapter.
            if (playlistLoaded && playing)
                return currentTrack.getId();
            return -1;
        }

        @Override
        public ImageItem getCurrentImage() {
            // The image is recomputed from the live player position on each call, so repeated
            // calls follow playback through the highlight ranges.
            updateCurrentHighlight();
            return currentHighlight;
        }

        @Override
        public void destroy() {
            chapters = null;
            playing = false;
            currentTrack = null;
            bookName = null;
            currentIndex = null;
            playlistLoaded = false;
            // Stop notification and Service
            MusicPlayerService.this.stopForeground(true);
            MusicPlayerService.this.stopSelf();
        }

        @Override
        public boolean isPlaying() {
            boolean result = false;
            try {
                // Reports the player's real state, unlike isTrackPlaying, which returns the
                // playing flag and stays true while paused.
                if (mediaPlayer.isPlaying()) {
                    result = true;
                }
            } catch (Exception e) {
                Log.d("Music Player Service", "EXCEPTION: " + e.getMessage());
            }
            return result;
        }

        @Override
        public int getBookmarkId() {
            return bookmarkId;
        }

        @Override
        public String getChapterName() {
            String songName = null;
            try {
                // If currentIndex is null or outside chapters, the exception is logged and null is
                // returned.
                if (playlistLoaded)
                    songName = chapters[currentIndex].track.getName();
            } catch (Exception e) {
                Log.d("Music Player Service", "EXCEPTION : " + e);
            }
            return songName;
        }

        @Override
        public String getChapterFilePath() {
            // Builds the same path as playChapter, the book folder plus the chapter file name with
            // ".sof" appended, so both agree on which file belongs to currentTrack.
            File songFile = getExternalFilesDir(".system data/SO/android/secured/" + bookName + "/" +
                    currentTrack.getFileName() + ".sof");
            // Null is returned both when the file is absent and when a directory stands at that
            // path.
            if(songFile.exists()){
                // If File not a Directory : good track
                // Else it is a Buggy CD2 and CD3 Directory
                if(!songFile.isDirectory()){
                    return songFile.getAbsolutePath();
                }
                else {
                    Toast.makeText(getApplicationContext(),
                            R.string.toast_track_file_missing, Toast.LENGTH_LONG).show();
                    Log.d("Music Player Service", "Buggy File(Directory) Found And Cleaned: " +
                            songFile.getAbsolutePath());
                    // File.delete removes a directory only when it is empty; playing and
                    // trackLoaded are cleared either way.
                    songFile.delete();
                    playing = false;
                    trackLoaded = false;
                }
            }
            return null;
        }

        @Override
        public void setLooping(boolean isLooping) {
            repeatEnabled = isLooping;
        }

        @Override
        public void toggleRepeatOne() {
            // Example: 0 becomes 2, while both 1 and 2 become 0, so from repeat-all this call
            // switches repetition off rather than to repeat-one.
            if(repeatMode == 0){
                repeatMode = 2;
            }
            else if(repeatMode == 2 || repeatMode == 1){
                repeatMode = 0;
            }
        }

        @Override
        public void showNotification() {

            // Reads currentTrack, so a chapter must have been played before this is called.
            notificationHelper.showPlayingNotification(currentTrack.getName(), bookName);
        }

        @Override
        public String getImageCaption() {
            // Same search as updateCurrentHighlight, but it also returns the matched caption, or
            // null when no item covers the position.
            String imageCaption = null;
            currentHighlight = null;
            // Check if current bookmark available else draw normally
            if (currentBookmarks != null) {
                for (ImageItem i : currentBookmarks) {
                    // Highlight If In Defined Margin At Start And End
                    if (mediaPlayer.getCurrentPosition() >= timeConverter.toMillis(
                            i.getStartTime())
                            && mediaPlayer.getCurrentPosition() <= timeConverter.toMillis(
                            i.getEndTime())) {
                        imageCaption = i.getCaption();
                        currentHighlight = i;
                        break;
                    }
                }
            }
            // If HighLight Not Found Simply Use Next Empty Highlight For Current Chapter
            if(currentHighlight == null){
                // Set Current Chapter Image
                currentHighlight = new ImageItem(0,
                        bookName, chapters[currentIndex].track.getName(),
                        "", "",
                        "", "");
            }
            return imageCaption;
        }

        // The parameter bookName hides the field, which is reached through
        // MusicPlayerService.this; the three paths are another chapter of the loaded book, the
        // chapter already loaded, and a different book.
        @Override
        public boolean playBookmark(String bookName, String chapterName, int pos) {
        // Check if any track is already loaded
        if (playlistLoaded) {
            // Check If Bookmark of Specific book : Start In Book
            if (bookName.equalsIgnoreCase(MusicPlayerService.this.bookName)) {
                // Bookmark of Loaded book
                // Check if Audio is not playing already for touched bookmark position
                if (currentTrack == null || !chapterName.equals(currentTrack.getName().toString())) {
                    // If Not Equal, Search For Chapter And Its Index
                    for (int i = 0; i < chapters.length; i++) {
                        // Find Index of clicked chapter
                        if (chapterName.equals(chapters[i].track.getName())) {
                            // Play Chapter And Start From Bookmark Position
                            playChapter(i);
                            // playing is checked because playChapter leaves it false when the file
                            // is missing or storage fails. This path starts the chapter where
                            // playChapter puts it, at bookmarkPosition if set, otherwise at 0.
                            if (playing) {
                                Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_playing_bookmark) + chapters[i].track.getName(), Toast.LENGTH_SHORT).show();
                                return true;
                            }
                            // Only the first chapter whose name matches exactly is tried; if it
                            // did not start, the loop ends and false is returned.
                            break;
                        }
                    }
                    // Also reached when no chapter has that name.
                    return false;
                }
                // Set Bookmark Position here
                else {
                    // The same chapter is restarted at its own index, then moved to pos.
                    playChapter(currentIndex);
                    // playChapter has normally started the player already; start is repeated only
                    // if it did not.
                    if (!mediaPlayer.isPlaying())
                        mediaPlayer.start();
                    // The seek ends in onSeekComplete, which compares against bookmarkPosition,
                    // not pos: with bookmarkPosition 0, -200 > pos never holds, so the volume is
                    // simply restored.
                    mediaPlayer.seekTo(pos);

                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.txt_playing_bookmark) + currentTrack.getName(),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
            } else {
                // New book is selected: its chapter is loaded as a bookmark playlist, as the
                // bookmark list loads it, and started from the bookmark position
                loadPlaylist(bookName, chapterName, pos, 0, 0, 0);
                playChapter(currentIndex);
                // If loadPlaylist failed, playChapter shows the playlist-not-ready toast and
                // clears playing, so false is returned.
                if (playing) {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.txt_playing_bookmark) + chapters[currentIndex].track.getName(),
                            Toast.LENGTH_SHORT).show();
                    return true;
                }
                return false;
            }

        }
        else {
            // playlist Not Available
            playChapter(0);
            if (playing) {
                return true;
            }
        }
            return false;
    }

        @Override
        public boolean addBookmark(int bookmarkPos, int chapterIndex) {

            // Bookmarks are added only while a playlist is loaded and a chapter has been started;
            // chapterIndex must be a valid index into chapters, because nothing here catches a bad
            // one.
            if(playlistLoaded && playing){
                // A duplicate is detected by track id plus position; example: a second bookmark at
                // 42000 ms on the same track gets the exists toast and false.
                if(database.isBookmarked(chapters[chapterIndex].track.getId(),bookmarkPos)){
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.txt_bookmark_exits), Toast.LENGTH_SHORT)
                            .show();
                    return false;
                }else
                    return database.addBookmark(chapters[chapterIndex].track.getId(),
                            bookmarkPos, chapters[chapterIndex].track.getName(),
                            chapters[chapterIndex].track.getAlbumId());
            }

            return false;
        }

        @Override
        public String[] getPlaybackInfo() {
            try {
                if (playlistLoaded) {
                    // Layout is index, chapter name, book name, bookmark position, highlight
                    // position and a final null slot, all as strings.
                    return new String[]{currentIndex + "",
                            chapters[currentIndex].track.getName(), bookName,
                            bookmarkPosition + "", highlightPosition + "", null};
                }
            } catch (Exception e) {
                Log.d("Music Player Service", "EXCEPTION : " + e);
            }
            return null;
        }

        @Override
        public int getHighlightId() {
            return highlightId;
        }

        @Override
        public String getBookName() {
            // An empty string, rather than null, signals that no playlist is loaded.
            try {
                if (playlistLoaded)
                    return bookName;
                else
                    return "";
            } catch (Exception e) {
                Log.d("Music Player Service", "EXCEPTION : " + e);
            }
            return null;
        }


        // Mode is chosen by the positions: example, bookMarkPos 120000 loads one chapter at index
        // 0, while both positions at 0 load the whole book and search it for chapterName.
        @Override
        public boolean loadPlaylist(String bookName, String chapterName, long bookMarkPos, long highlightPosition, int highlightId, int bookmarkId) {
            try {

                MusicPlayerService.this.bookName = bookName;

                if ((bookMarkPos > 0 || highlightPosition > 0)) {
                    // Bookmark Playing/Highlight Playing
                    DownloadItem chapter = database.getChapter(chapterName, bookName);
                    // The chapter is looked up by its name within the named book; only one
                    // PlaylistItem is created, so skips and repeat modes stay on this chapter.
                    if (chapter != null) {
                        // Initialise
                        chapters = new PlaylistItem[1];
                        chapters[0] = new PlaylistItem(chapter);
                        currentIndex = 0;
                        Log.d("Music Player Service", "Got playlist:" + chapters[0].track.getName() + "...." + chapters[chapters.length - 1].track.getName());
                        playlistLoaded = true;
                        // The two ids are stored only on this path and are returned by
                        // getHighlightId and getBookmarkId.
                        MusicPlayerService.this.highlightId = highlightId;
                        MusicPlayerService.this.bookmarkId = bookmarkId;

                    }
                    else {
                        // An unknown chapter leaves playlistLoaded false, and loadPlaylist returns
                        // false.
                        playlistLoaded = false;
                    }
                } else {
                    bookName.replace(AppConstants.LibraryTypes.SUFFIX, "");
                    // A null or empty result leaves playlistLoaded false, and loadPlaylist returns
                    // false.
                    tracks = database.getChapters(bookName);
                    // A whole-book playlist starts without bookmark or highlight position
                    bookMarkPos = 0;
                    highlightPosition = 0;
                    if (tracks != null && tracks.length > 0) {

                        chapters = new PlaylistItem[tracks.length];

                        for (int i = 0; i < tracks.length; i++) {
                            chapters[i] = new PlaylistItem(tracks[i]);

                            // Case-insensitive: with chapters A, B, C and chapterName "b",
                            // currentIndex becomes 1. If no name matches, currentIndex keeps its
                            // previous value; if several match, the last one wins.
                            if (chapterName.equalsIgnoreCase(tracks[i].getName())) {
                                // Starting Play Position For New Chapter Selected
                                currentIndex = Integer.valueOf(i);
                            }
                        }
                        Log.d("Music Player Service", "Got playlist:" + chapters[0].track.getName() + "...." + chapters[chapters.length - 1].track.getName());
                        playlistLoaded = true;
                    } else {
                        playlistLoaded = false;
                    }
                }
            } catch (Exception e) {
                // Any exception, for example a null chapterName in the comparison, marks the
                // playlist as not loaded.
                Log.d("Music Player Service", "Error : " + e.getMessage());
                playlistLoaded = false;
            }
            // The positions are stored even when loading fails; on the whole-book path both have
            // already been reset to 0.
            MusicPlayerService.this.bookmarkPosition = bookMarkPos;
            MusicPlayerService.this.highlightPosition = highlightPosition;
            return playlistLoaded;
        }

        // Skips back 30000 ms only when at least that much has played: at 20000 ms nothing
        // happens. The seek ends in onSeekComplete, which may jump forward to bookmarkPosition if
        // the new position is more than 200 ms before it.
        @Override
        public void rewind() {
            // Rewind player to 30 seconds (in milliseconds)
            if (playing && mediaPlayer.getCurrentPosition() - 30000 >= 0)
                mediaPlayer.seekTo(mediaPlayer.getCurrentPosition() - 30000);
        }

        // Pause Playing Song
        @Override
        public void pause() {
            // playing stays true, so getCurrentPosition and getDuration keep reporting the paused
            // track.
            mediaPlayer.pause();
            pausedByUser = true;
        }

        // Plays the next chapter, wrapping around when repeating all
        @Override
        public void playNext() {
            // Cleared so that a missing next file makes playChapter keep walking forwards.
            manualSkip = false;
            // Example: with 4 chapters, index 2 plays 3; at index 3, repeat mode 1 plays 0 and the
            // other modes show "Last Track".
            if (currentIndex < chapters.length-1) {
                playChapter(currentIndex+1);
                Log.d("Success", "Playing next Chapter... Index no : " + currentIndex);
            }
            else {
                if (repeatMode == 1){
                    playChapter(0);
                }
                else {
                Toast.makeText(getApplicationContext(),
                        "Last Track", Toast.LENGTH_SHORT).show();
                }
            }
        }

        @Override
        public boolean isPlaylistLoaded() {
            if (playlistLoaded)
                return true;
            return false;
        }

        // Set Player Position At A Given Position
        @Override
        public void seekTo(int position) {
            // Ignored until a chapter has been started; the seek then ends in onSeekComplete,
            // which applies the bookmark rule.
            if(playing)
                mediaPlayer.seekTo(position);
        }

        @Override
        public void stop() {

            // The notification is cancelled in every case; the player and the playing flag change
            // only if it is actually playing.
            notificationHelper.cancelNotification();
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
                playing = false;
                Log.d("Music Player Service", "Music Player Stopped");
            }
        }

        // Apply the current device volume to the player
        @Override
        public void applyVolume() {
            // The same device value from getVolume goes to the left and right channels.
            mediaPlayer.setVolume(getVolume(), getVolume());
        }

        @Override
        public String getChapterDetails() {
            String songName = null;
            try {
                // Same lookup as getChapterName, returning the track details instead of its name.
                if (playlistLoaded)
                    songName = chapters[currentIndex].track.getDetails();
            } catch (Exception e) {
                Log.d("Music Player Service", "EXCEPTION : " + e);
            }
            return songName;
        }

        @Override
        public String getChapterNameOrEmpty() {
            try {
                // Unlike getChapterName, this returns "" when no playlist is loaded.
                if (playlistLoaded)
                    return chapters[currentIndex].track.getName();
                else
                    return "";
            } catch (Exception e) {
                Log.d("Music Player Service", "EXCEPTION : " + e);
            }
            return null;
        }

        // Cycles the repeat mode 0 -> 1 -> 2 -> 0
        @Override
        public void cycleRepeatMode() {
            // Example: 0 becomes 1, 1 becomes 2, 2 becomes 0; any other value is left unchanged.
            if(repeatMode == 0){
                repeatMode = 1;
            }
            else if(repeatMode == 1){
                repeatMode = 2;
            }
            else if(repeatMode == 2){
                repeatMode = 0;
            }
        }

        @Override
        public int getRepeatMode() {
            return repeatMode;
        }

        @Override
        public boolean addHighlight(long from, long to, int index) {
            try {
                // Saved only while a chapter has been started; a bad index is caught and logged,
                // and false is returned.
                if (playlistLoaded && playing) {
                    return database.saveHighlightRange(chapters[index].track.getId(),
                            chapters[index].track.getAlbumId(), from, to);
                }
            } catch (Exception e) {
                Log.d("Music Player Service", "EXCEPTION : " + e.getMessage());
            }
            return false;
        }

        @Override
        public int getDuration() {
            // Returns 0 when no chapter has been loaded or when the player throws.
            int duration = 0;
            try {
                if (playing)
                    return mediaPlayer.getDuration();
                else if (playlistLoaded && trackLoaded)
                    return mediaPlayer.getDuration();
            } catch (Exception e) {
                Log.d("Music Player Service", "*** Unexpected Error : " + e.getMessage());
            }
            return duration;
        }

        @Override
        public long getHighlightPosition() {
            return highlightPosition;
        }

        // Returns Current Position Of Playing Data
        @Override
        public int getCurrentPosition() {
            // Because pause leaves playing true, this still reports the paused position; it is 0
            // only before a chapter has started or after a stop.
            if (playing)
                return mediaPlayer.getCurrentPosition();
            return 0;
        }

        @Override
        public long getBookmarkPosition() {
            return bookmarkPosition;
        }

        @Override
        public void playChapterAt(int position) {
            // Without a playlist only a toast is shown; playChapter itself also guards on
            // playlistLoaded.
            if(playlistLoaded)
                playChapter(position);
            else {
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.toast_error_building_playlist), Toast.LENGTH_SHORT).show();
            }
        }

        // Example: at 100000 ms of a 120000 ms track, 130000 would pass the end, so nothing
        // happens; at 80000 ms the player jumps to 110000. The seek then goes through
        // onSeekComplete.
        @Override
        public void fastForward() {
            // If Player is paused or playing, shift 30 seconds forward
            // But without crossing its duration
            if (playing)
                if(mediaPlayer.getCurrentPosition()+30000 <=
                        mediaPlayer.getDuration())
                    mediaPlayer.seekTo(mediaPlayer.getCurrentPosition()+30000);
        }

        @Override
        public boolean isTrackPlaying() {
            // Returns the flag, which stays true while paused; isPlaying reports the player's real
            // state.
            return playing;
        }

        @Override
        public boolean isLooping() {
            return repeatEnabled;
        }
    };

    // Retrieves Current Device Volume
    public final float getVolume() {
        // If the audio service call throws, the volume stays 0 and the player is muted by whoever
        // applies it.
        float vol = 0;
        try {
            AudioManager mgr = (AudioManager) getSystemService(AUDIO_SERVICE);
            // The raw stream index is used directly as the player volume.
            vol = mgr.getStreamVolume(AudioManager.STREAM_MUSIC);
            Log.d("Music Player Service", "Current volume---" + vol);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return vol;
    }

    /**
     * Shares currentHighlight with getImageCaption; the fallback reads chapters[currentIndex], so
     * a playlist must be loaded.
     */
    public void updateCurrentHighlight() {
        currentHighlight = null;
            if(currentBookmarks != null) {
                for (ImageItem i : currentBookmarks) {
                    if (mediaPlayer.getCurrentPosition() >= timeConverter.toMillis(
                                    i.getStartTime())
                            && mediaPlayer.getCurrentPosition() <= timeConverter.toMillis(
                                    i.getEndTime())) {
                        currentHighlight = i;
                        break;
                    }
                }
            }
            if(currentHighlight == null){
                // Set Current Chapter Image
                currentHighlight = new ImageItem(0,
                        bookName, chapters[currentIndex].track.getName(),"","","","");
            }

    }

    @Override
    public IBinder onBind(Intent intent) {
        // Every client receives the same binder instance, so all bound clients share one player
        // and playlist.
        return binder;
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {

        Log.d("Music Player Service", "Trying to Seek at-->"+bookmarkPosition + "  Current position-->"+mp.getCurrentPosition());
        // Keep seeking muted until the bookmark position is reached
        // (200 milliseconds of tolerance), then restore the volume
        if(bookmarkPosition- 200 > mp.getCurrentPosition()) {
            // Example with bookmarkPosition 60000: a seek landing at 59000 gives 59800 > 59000, so
            // it is muted and seeks again; landing at 59900 fails the test and the volume returns.
            // With bookmarkPosition 0 this branch is never taken.
            mp.setVolume(0, 0);
            mp.seekTo((int) bookmarkPosition);
            Log.d("Music Player Service", "Seeked. current pos : " + mp.getCurrentPosition());
        }
        else {
            mp.setVolume(getVolume(), getVolume());
        }
    }

    // Play The Prepared Audiobook
    // Special Operation for Playing Bookmark and Highlights
    public void playChapter(int chapterIndex) {
        try {
            // Check if external storage is accessible before proceeding
            storageAvailable = storageChecker.isStorageReadable();
            // The storage check comes first because every later step reads from external storage.
            if (storageAvailable) {
                // If Audiobook is playing Stop Playing And Prepare For new Book Track
                if (mediaPlayer.isPlaying()) {
                    // Stop Playing Current Audiobook
                    Log.d("Music Player Service", "PLAYING");
                    // Stopping first keeps the old chapter from playing on while the new one is
                    // set up; reset follows once the file checks pass.
                    mediaPlayer.stop();
                }
                // Without a loaded playlist only the not-ready toast is shown and playing is
                // cleared.
                if(playlistLoaded) {
                    // Store Current Played Book Index for global access
                    currentIndex = chapterIndex;
                    Log.d("Music Player Service - platAudio()", "playing chapter index : " + chapterIndex);
                    // currentTrack is set before the file checks, so getChapterFilePath and
                    // showNotification refer to this chapter even if its file turns out to be
                    // missing.
                    currentTrack = chapters[chapterIndex].track;
                    // Get the track file of the current chapter
                    File songFile = getExternalFilesDir(".system data/SO/android/secured/" + bookName + "/" +
                            currentTrack.getFileName() + ".sof");
                    // Set BookMarks of current Playing Book for Image Display on FullScreen Image View
                    currentBookmarks = database.getChapterImages(bookName, currentTrack.getName());
                    // The chapter's image items are loaded even when its file is missing, so
                    // currentBookmarks follows currentIndex during a walk.
                    Log.d("Music Player Service", "Current bookname with image" + currentBookmarks);
                    // Check if external file exist before reading
                    if (songFile.exists()) {
                        // If File not a Directory : good track
                        // Else it is a Buggy CD2 and CD3 Directory
                        if(!songFile.isDirectory()){

                            Log.d("Music Player Service", "Found valid file : " + songFile.getAbsolutePath());
                            // reset returns the player to idle so setDataSource can be called;
                            // prepare is synchronous and may throw IOException, which the catches
                            // below log.
                            mediaPlayer.reset();
                            mediaPlayer.setDataSource(songFile.getAbsolutePath());
                            Log.d("Music Player Service", "Success : Set data source");
                            mediaPlayer.prepare();
                            playerActivity.updateTitle();
                            Log.d("Music Player Service", "Music Player Prepared");
                            // Start from the bookmark or highlight position if one is set
                            if (bookmarkPosition > 0) {
                                // Label choice: a bookmarkPosition with a highlightPosition gets "
                                // - HighLight", one without gets " - Bookmark".
                                if (highlightPosition > 0) {
                                    notificationHelper.showPlayingNotification(currentTrack.getName() + " - HighLight", bookName);
                                } else {
                                    notificationHelper.showPlayingNotification(currentTrack.getName() + " - Bookmark", bookName);
                                }
                                // Seeking before start makes onSeekComplete keep seeking, muted,
                                // until within 200 ms of the bookmark.
                                mediaPlayer.seekTo((int) bookmarkPosition);
                                Log.d("Music Player Service", "Bokmark mode --> Starting Chapter from position : " + bookmarkPosition);
                            } else {
                                notificationHelper.showPlayingNotification(currentTrack.getName(), bookName);
                            }

                            mediaPlayer.start();
                            Log.d("Music Player Service", "Music Player Started");
                            playing = true;
                            trackLoaded = true;
                            // A successful start clears wrapped, so a later walk over missing
                            // files may wrap around once again.
                            wrapped = false;
                            mediaPlayer.setVolume(getVolume(), getVolume());

                        } else {
                            Log.d("Music Player Service", "Buggy File(Directory) Found And Cleaned: " +
                                    songFile.getAbsolutePath());
                            // Only an empty directory is removed; the walk below then continues as
                            // if the file were missing.
                            songFile.delete();
                            playing = false;
                            trackLoaded = false;
                            // For Forward Play On Completion
                            if(!manualSkip) {
                                // Forward walk: each missing chapter moves to the next index,
                                // recursing once per missing chapter.
                                if (currentIndex < chapters.length - 1) {
                                    // Play next chapter after complete current chapter
                                    currentIndex = currentIndex+1;
                                    playChapter(currentIndex);

                                } else {
                                    // Wrapping in repeat mode 1 happens once per walk, so a
                                    // playlist with no readable chapter file ends with the toast.
                                    if (repeatMode == 1 && (wrapped = !wrapped)) {
                                        playChapter(0);
                                    }
                                    else
                                    {
                                        Toast.makeText(getApplicationContext(),
                                            R.string.toast_track_file_missing, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                            // For Manual Backward Skip Track
                            else {
                                // Backward walk, used only while playPrevious has set manualSkip;
                                // it steps down one index per missing chapter.
                                if (currentIndex > 0) {
                                    playChapter(currentIndex-1);
                                    Log.d("Success", "Playing previous Chapter... Index no : " + currentIndex);
                                }
                                else {
                                    if (repeatMode == 1 && (wrapped = !wrapped)){
                                        playChapter(chapters.length-1);
                                    }
                                    else {
                                        Toast.makeText(getApplicationContext(),
                                            R.string.toast_track_file_missing, Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } else {
                        // Same walk as the directory case, but without deleting anything; the
                        // forward walk ends with a longer inline message.
                        Log.d("Music Player Service", "File Not Found : " + songFile.getAbsolutePath());
                        playing = false;
                        trackLoaded = false;
                        // For Forward Play On Completion
                        if(!manualSkip) {
                            if (currentIndex < chapters.length - 1) {
                                // Play next chapter after complete current chapter
                                currentIndex = currentIndex+1;
                                playChapter(currentIndex);

                            } else {
                                // Example with 3 chapters, mode 1 and index 0 the only file: from
                                // 1, the walk goes to 2, then wrapped becomes true and plays 0. If
                                // 0 is missing too, the walk goes 0, 1, 2, wrapped flips back to
                                // false, and the toast ends it.
                                if (repeatMode == 1 && (wrapped = !wrapped)) {
                                    playChapter(0);
                                }
                                else
                                {
                                    Toast.makeText(getApplicationContext(),
                                            "Track file missing. Please use 'UPDATE' option in 'DOWNLOAD' Menu to download it."
                                            , Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        // For Manual Backward Skip Track
                        else {
                            if (currentIndex > 0) {
                                playChapter(currentIndex-1);
                                Log.d("Success", "Playing previous Chapter... Index no : " + currentIndex);
                            }
                            else {
                                // Backward example with 3 chapters in mode 1: index 0 missing
                                // wraps to 2 and sets wrapped; if 2 and 1 are also missing, the
                                // walk reaches 0 again, wrapped flips to false and the toast ends
                                // it.
                                if (repeatMode == 1 && (wrapped = !wrapped)){
                                    playChapter(chapters.length-1);
                                }
                                else {
                                    Toast.makeText(getApplicationContext(),
                                            R.string.toast_track_file_missing, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
                else {
                    // playBookmark and the binder methods check playing after this to detect that
                    // nothing started.
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.toast_playlist_not_ready),
                                                                  Toast.LENGTH_SHORT).show();
                    playing = false;
                }
            }
            else {
                // External Storage Problem
                // Stop Player If External Storage Not Available
                Toast.makeText(getApplicationContext(),
                               getResources().getString(R.string.toast_cannot_read_from_external),
                               Toast.LENGTH_SHORT).show();

                Log.d("Music Player Service", "Exiting Media Player : Problem with External Storage");

                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.stop();
                    playing = false;
                    Log.d("Music Player Service", "Music Player Stopped");
                }

                chapters = null;
                playing = false;
                currentTrack = null;
                bookName = null;
                // Same reset as the storage failure path in onCompletion; the index stays null
                // until the next loadPlaylist or playChapter.
                currentIndex = null;
                playlistLoaded = false;

                // The static playlist is cleared as well, so a new service instance starts with
                // playlistLoaded false.
                MusicPlayerService.this.stopSelf();
            }

        } catch(IllegalArgumentException e) {
            // Errors from setDataSource, prepare or start are only logged; playing and trackLoaded
            // keep the values they had before this call.
            e.printStackTrace();
            Log.d("Error 1", "" + e.getMessage());
        } catch(IllegalStateException e) {
            Log.d("Error 2", "" + e.getMessage());
            e.printStackTrace();
        } catch(IOException e) {
            Log.d("Error 3", "" + e.getMessage());
            e.printStackTrace();
        } catch (Exception  e) {
            Log.d("Error ", "" + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public boolean bindService(Intent service, ServiceConnection conn, int flags) {
        return super.bindService(service, conn, flags);
    }

    // Handles pause requests and notification buttons, otherwise starts the foreground service
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The whole handler is wrapped in one try, so a null intent or a missing extra ends up in
        // the catch below.
        try {
            // Check if Service Is Started From Notification(Pause, Refresh and Next) or Default
            fromNotification = intent.getBooleanExtra(AppConstants.ExtraKeys.EXTRA_FROM_NOTIFICATION, false);
            // Get Operation
            String operation = intent.getStringExtra(AppConstants.ExtraKeys.EXTRA_OPERATION);
            // Notification button that was pressed
            String notificationKey = intent.getStringExtra(AppConstants.ExtraKeys.EXTRA_NOTIFICATION_KEY);
            // Check if Playing Is True For Pause Operation
            if (AppConstants.RequestTypes.PAUSE.equalsIgnoreCase(operation)
                    || AppConstants.RequestTypes.INTERRUPT.equalsIgnoreCase(operation)) {
                // Pause and interrupt requests act only after a chapter has been started with a
                // playlist loaded.
                if (playlistLoaded && playing) {
                    if (fromNotification) {
                        // Immediately Pause Play
                        mediaPlayer.pause();

                        // Update UI: PAUSED
                        if (AppConstants.RequestTypes.INTERRUPT.equalsIgnoreCase(operation) ||
                            AppConstants.RequestTypes.PAUSE.equalsIgnoreCase(operation)) {
                            // The activity's static play button is switched to the play image
                            // directly from the service.
                            MusicPlayerActivity.playButton.setImageResource(R.drawable.btn_play_xml);
                            // Show Resume Notification
                            notificationHelper.showPlayingNotification(currentTrack.getName(), bookName);
                        }

                        if (!pausedByUser) {
                            pausedByUser = false;
                        }
                    } else if (!mediaPlayer.isPlaying()) {
                        // Refresh Notification
                        if (!pausedByUser) {
                            // The notification is refreshed only when the player was not paused
                            // through the binder's pause.
                            notificationHelper.showPlayingNotification(currentTrack.getName(), bookName);
                        }
                    } else {
                        // Immediately Pause Play
                        mediaPlayer.pause();
                        if (!pausedByUser) {
                            pausedByUser = false;
                        }
                    }
                }
            } else if (AppConstants.RequestTypes.NOTIFICATION.equals(operation)) {
                // Event From Notification Panel
                notificationHelper.showPlayingNotification(currentTrack.getName(), bookName);
                // Handle All Button Actions Of Notification Bar
                if (notificationKey.equalsIgnoreCase(AppConstants.NotificationActions.PREVIOUS)) {
                    // Play Previous Chapter
                    binder.playPrevious();
                } else if (notificationKey.equalsIgnoreCase(AppConstants.NotificationActions.PLAY_PAUSE)) {
                    // The toggle follows the player's real state, and the static buttons of both
                    // activities are updated to match.
                    if (mediaPlayer.isPlaying()){
                        // Trigger Pause Operation
                        binder.pause();
                        // Show Resume Button
                        MusicPlayerActivity.playButton.setImageResource(R.drawable.btn_play_xml);
                        FullScreenViewActivity.playButton.setImageResource(R.drawable.btn_play_xml);
                    }
                    else {
                        // Trigger Resume Operation
                        binder.resume();
                        // Show Pause Button
                        MusicPlayerActivity.playButton.setImageResource(R.drawable.btn_pause_xml);
                        FullScreenViewActivity.playButton.setImageResource(R.drawable.btn_pause_xml);
                    }
                } else if (notificationKey.equalsIgnoreCase(AppConstants.NotificationActions.NEXT)) {
                    // Play Next Chapter
                    binder.playNext();
                }
            } else {
                // Run Music Player Foreground Service With Its Notification
                startForeground(notificationHelper.notificationId,
                        notificationHelper.buildNotification(getResources().getString(R.string.app_label)));
            }

        } catch (Exception e) {
            // Any failure, including a missing notification key for a notification request, is
            // only printed.
            e.printStackTrace();
        }
        // The start mode returned is whatever the Service base class gives.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {

        // Drops the foreground notification and unregisters the three receivers that onCreate
        // registered.
        MusicPlayerService.this.stopForeground(true);
        unregisterReceiver(headsetReceiver);
        unregisterReceiver(phoneStateReceiver);
        unregisterReceiver(notificationReceiver);
        super.onDestroy();
        // Only asks the runtime for a collection; it does not force one.
        System.gc();
    }
}
