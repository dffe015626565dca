package unnamed;

/**
 * The chapter list's view of an album's download record (BookmarkManager.getChapterInfo): the
 * same eight values as ChapterRecord, in the order the record is written back, under the names
 * the chapter list reads them by.
 */
public class ChapterInfo {
    public String title;
    public String path;
    public Integer order;
    public String albumName;
    public String bookName;
    public Integer size;
    public Integer downloadStatus;
    public Integer serverVersion;

    /**
     * Takes the record's values in its write order: book name, product id, purchase state, order
     * id, purchase JSON, total size, downloaded size and version.
     */
    public ChapterInfo(String title, String path, Integer order, String albumName, String bookName,
            Integer size, Integer downloadStatus, Integer serverVersion) {
        this.title = title;
        this.path = path;
        this.order = order;
        this.albumName = albumName;
        this.bookName = bookName;
        this.size = size;
        this.downloadStatus = downloadStatus;
        this.serverVersion = serverVersion;
    }

    /** Returns the record's book name. */
    public String getTitle() {
        return title;
    }

    /** Returns the record's product id. */
    public String getPath() {
        return path;
    }

    /** Returns the record's purchase state. */
    public Integer getOrder() {
        return order;
    }

    /** Returns the record's order id. */
    public String getAlbumName() {
        return albumName;
    }

    /** Returns the record's purchase JSON. */
    public String getBookName() {
        return bookName;
    }

    /** Returns the record's total size. */
    public Integer getSize() {
        return size;
    }

    /** Returns the record's downloaded size. */
    public Integer getDownloadStatus() {
        return downloadStatus;
    }

    /** Returns the record's version, full or demo. */
    public Integer getServerVersion() {
        return serverVersion;
    }
}
