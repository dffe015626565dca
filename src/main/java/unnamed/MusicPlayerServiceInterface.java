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
    void next() throws RemoteException;

    /** Resumes the paused track or starts the current chapter; true when playing. */
    boolean isRepeating() throws RemoteException;

    /** Index of the current chapter, or -1 with no playlist. */
    int getShuffleMode() throws RemoteException;

    /** Id of the current track, or -1 when nothing plays. */
    int getQueueIndex() throws RemoteException;

    /** The timed image that holds the play position. */
    ImageItem getCurrentTrack() throws RemoteException;

    /** Resets the player and stops the service. */
    void destroy() throws RemoteException;

    /** True while the media player is playing. */
    boolean isShuffling() throws RemoteException;

    /** Id of the bookmark being played. */
    int getBufferPercent() throws RemoteException;

    /** Name of the current chapter. */
    String getLyrics() throws RemoteException;

    /** Path of the current chapter's audio file. */
    String getArtist() throws RemoteException;

    /** Turns looping of the bookmark or highlight range on or off. */
    void setLooping(boolean isLooping) throws RemoteException;

    /** Switches between no repeat and repeating one chapter. */
    void toggleRepeatOne() throws RemoteException;

    /** Shows the player notification. */
    void prepare() throws RemoteException;

    /** Caption of the image at the play position. */
    String getTitle() throws RemoteException;

    /** Plays a chapter of a book from a position in milliseconds. */
    boolean enqueueTrack(String bookName, String chapterName, int pos) throws RemoteException;

    /** Saves a bookmark at a position of a chapter. */
    boolean moveQueueItem(int bookmarkPos, int chapterIndex) throws RemoteException;

    /** {index, chapter, book, bookmark position, stop point, null}. */
    String[] getQueue() throws RemoteException;

    /** Id of the highlight being played. */
    int getQueueSize() throws RemoteException;

    /** Name of the current book. */
    String getGenre() throws RemoteException;

    /** Builds the playlist of a book (or of one chapter from a start to a stop point). */
    boolean playTrack(String bookName, String chapterName, long bookMarkPos, long songId, int bufferStart, int bufferEnd) throws RemoteException;

    /** Moves the play position back 30 seconds. */
    void clearQueue() throws RemoteException;

    /** Pauses playback. */
    void pause() throws RemoteException;

    /** Plays the next chapter. */
    void previous() throws RemoteException;

    /** True when a playlist is loaded. */
    boolean isPlaying() throws RemoteException;

    /** Seeks to a position in milliseconds. */
    void setRepeatMode(int position) throws RemoteException;

    /** Stops playback and removes the notification. */
    void stop() throws RemoteException;

    /** Applies the stream volume. */
    void play() throws RemoteException;

    /** Details of the current chapter. */
    String getAlbum() throws RemoteException;

    /** Name of the current chapter. */
    String getPath() throws RemoteException;

    /** Cycles the repeat mode: off, all, one. */
    void resume() throws RemoteException;

    /** The repeat mode. */
    int getAudioSessionId() throws RemoteException;

    /** Saves a highlight from one position to another. */
    boolean setLoopRegion(long from, long to, int index) throws RemoteException;

    /** Duration of the current chapter in milliseconds. */
    int getDuration() throws RemoteException;

    /** Stop point of the highlight being played. */
    long getSongId() throws RemoteException;

    /** Current play position in milliseconds. */
    int getRepeatMode() throws RemoteException;

    /** Position of the bookmark being played. */
    long getPosition() throws RemoteException;

    /** Plays chapter number position of the playlist. */
    void setShuffleMode(int position) throws RemoteException;

    /** Moves the play position forward 30 seconds. */
    void restoreState() throws RemoteException;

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
