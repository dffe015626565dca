package unnamed;

/**
 * One bookmark: a position (in milliseconds) in a chapter of an album.
 */
public class BookmarkItem {
    public int id;
    public int chapterId;
    public int position;
    public String chapterName;
    public String title;
    public String fileName;

    /**
     * Takes the stored id, the chapter's id, the position, the chapter's name, the album's name
     * and the chapter's file path ("album/file name").
     */
    public BookmarkItem(int id, int chapterId, int position, String chapterName, String title,
            String fileName) {
        this.id = id;
        this.chapterId = chapterId;
        this.position = position;
        this.chapterName = chapterName;
        this.title = title;
        this.fileName = fileName;
    }

    /** Returns the stored id. */
    public int getId() {
        return id;
    }

    /** Returns the name of the bookmarked album. */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the chapter's file as "album/file name"; BookmarkManager.getFilePath gives back its
     * album.
     */
    public String getFileName() {
        return fileName;
    }
}
