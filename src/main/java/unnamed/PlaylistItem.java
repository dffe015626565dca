package unnamed;

/**
 * One entry of the player's playlist: the chapter it plays.
 */
public class PlaylistItem {
    public DownloadItem track;

    /** Wraps the given chapter. */
    public PlaylistItem(DownloadItem track) {
        this.track = track;
    }
}
