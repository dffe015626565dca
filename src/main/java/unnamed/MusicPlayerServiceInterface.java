package unnamed;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The player service's binder interface, in the style of an AIDL interface. The service runs in
 * the app's own process, so its stub is handed to clients as is; every call may throw
 * RemoteException, as a binder call does.
 */
public interface MusicPlayerServiceInterface extends IInterface {

    /** Plays the previous chapter. */
    void playPrevious() throws RemoteException;

    /** Resumes the paused track or starts the current chapter; true when playing. */
    boolean resume() throws RemoteException;

    /** Index of the current chapter, or -1 with no playlist. */
    int getChapterIndex() throws RemoteException;

    /** Id of the current track, or -1 when nothing plays. */
    int getTrackId() throws RemoteException;

    /** The timed image that holds the play position. */
    ImageItem getCurrentImage() throws RemoteException;

    /** Resets the player and stops the service. */
    void destroy() throws RemoteException;

    /** True while the media player is playing. */
    boolean isPlaying() throws RemoteException;

    /** Id of the bookmark being played. */
    int getBookmarkId() throws RemoteException;

    /** Name of the current chapter. */
    String getChapterName() throws RemoteException;

    /** Path of the current chapter's audio file. */
    String getChapterFilePath() throws RemoteException;

    /** Turns looping of the bookmark or highlight range on or off. */
    void setLooping(boolean isLooping) throws RemoteException;

    /** Switches between no repeat and repeating one chapter. */
    void toggleRepeatOne() throws RemoteException;

    /** Shows the player notification. */
    void showNotification() throws RemoteException;

    /** Caption of the image at the play position. */
    String getImageCaption() throws RemoteException;

    /** Plays a chapter of a book from a position in milliseconds. */
    boolean playBookmark(String bookName, String chapterName, int pos) throws RemoteException;

    /** Saves a bookmark at a position of a chapter. */
    boolean addBookmark(int bookmarkPos, int chapterIndex) throws RemoteException;

    /** {index, chapter, book, bookmark position, stop point, null}. */
    String[] getPlaybackInfo() throws RemoteException;

    /** Id of the highlight being played. */
    int getHighlightId() throws RemoteException;

    /** Name of the current book. */
    String getBookName() throws RemoteException;

    /** Builds the playlist of a book (or of one chapter from a start to a stop point). */
    boolean loadPlaylist(String bookName, String chapterName, long bookMarkPos, long highlightPosition, int highlightId, int bookmarkId) throws RemoteException;

    /** Moves the play position back 30 seconds. */
    void rewind() throws RemoteException;

    /** Pauses playback. */
    void pause() throws RemoteException;

    /** Plays the next chapter. */
    void playNext() throws RemoteException;

    /** True when a playlist is loaded. */
    boolean isPlaylistLoaded() throws RemoteException;

    /** Seeks to a position in milliseconds. */
    void seekTo(int position) throws RemoteException;

    /** Stops playback and removes the notification. */
    void stop() throws RemoteException;

    /** Applies the stream volume. */
    void applyVolume() throws RemoteException;

    /** Details of the current chapter. */
    String getChapterDetails() throws RemoteException;

    /** Name of the current chapter. */
    String getChapterNameOrEmpty() throws RemoteException;

    /** Cycles the repeat mode: off, all, one. */
    void cycleRepeatMode() throws RemoteException;

    /** The repeat mode. */
    int getRepeatMode() throws RemoteException;

    /** Saves a highlight from one position to another. */
    boolean addHighlight(long from, long to, int index) throws RemoteException;

    /** Duration of the current chapter in milliseconds. */
    int getDuration() throws RemoteException;

    /** Stop point of the highlight being played. */
    long getHighlightPosition() throws RemoteException;

    /** Current play position in milliseconds. */
    int getCurrentPosition() throws RemoteException;

    /** Position of the bookmark being played. */
    long getBookmarkPosition() throws RemoteException;

    /** Plays chapter number position of the playlist. */
    void playChapterAt(int position) throws RemoteException;

    /** Moves the play position forward 30 seconds. */
    void fastForward() throws RemoteException;

    /** True while a track is playing. */
    boolean isTrackPlaying() throws RemoteException;

    /** True when looping is on. */
    boolean isLooping() throws RemoteException;

    /**
     * The service side: a Binder that carries the interface, so a client in the same process gets
     * the service's own object back from asInterface.
     */
    abstract class MusicPlayerServiceStub extends Binder implements MusicPlayerServiceInterface {

        public static final String DESCRIPTOR = "unnamed.MusicPlayerServiceInterface";

        /**
         * Registers this object as the binder's local interface.
         */
        public MusicPlayerServiceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * The interface behind a binder handed over by bindService, or null for a null binder.
         */
        public static MusicPlayerServiceInterface asInterface(IBinder binder) {
            if (binder == null)
                return null;
            return (MusicPlayerServiceInterface) binder.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
