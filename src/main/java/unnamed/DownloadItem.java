package unnamed;

/**
 * One chapter (track) of an album as the album's XML listed it, with its download status. The
 * store (BookmarkManager) keeps them in the album's XML order.
 */
public class DownloadItem {
    public Integer id;
    public String name;
    public String albumId;
    public String details;
    public String fileName;
    public int downloadStatus;
    public String duration;
    public int type;

    /**
     * Takes the stored id, the chapter's name, its album's name (folder), its details, its file
     * name without the track extension, its download status (1 downloaded, 0 not), its duration
     * and its type (1 downloaded, 0 preloaded with the app).
     */
    public DownloadItem(Integer id, String name, String albumId, String details, String fileName,
            int downloadStatus, String duration, int type) {
        this.id = id;
        this.name = name;
        this.albumId = albumId;
        this.details = details;
        this.fileName = fileName;
        this.downloadStatus = downloadStatus;
        this.duration = duration;
        this.type = type;
    }

    /** Returns the stored id. */
    public Integer getId() {
        return id;
    }

    /** Returns the chapter's name. */
    public String getName() {
        return name;
    }

    /** Returns the name (folder) of the chapter's album. */
    public String getAlbumId() {
        return albumId;
    }

    /** Returns the chapter's details. */
    public String getDetails() {
        return details;
    }

    /** Returns the file name, without the track extension. */
    public String getFileName() {
        return fileName;
    }

    /** Returns 1 when the chapter's file is downloaded, 0 when not. */
    public int getDownloadStatus() {
        return downloadStatus;
    }
}
