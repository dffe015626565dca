package unnamed;

/**
 * One highlight: a range (in milliseconds) of a chapter of an album, played on its own.
 */
public class Highlight {
    public int id;
    public int chapterId;
    public String bookName;
    public String chapterName;
    public long startTime;
    public long stopTime;
    public String detail;

    /**
     * Takes the stored id, the chapter's id, the album's name, the chapter's name, the start and
     * stop positions and the chapter's details.
     */
    public Highlight(int id, int chapterId, String bookName, String chapterName, long startTime,
            long stopTime, String detail) {
        this.id = id;
        this.chapterId = chapterId;
        this.bookName = bookName;
        this.chapterName = chapterName;
        this.startTime = startTime;
        this.stopTime = stopTime;
        this.detail = detail;
    }

    /** Returns the stored id. */
    public int getId() {
        return id;
    }

    /** Returns the album's name. */
    public String getBookName() {
        return bookName;
    }

    /** Returns the highlighted chapter's details. */
    public String getDetail() {
        return detail;
    }
}
