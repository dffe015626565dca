package unnamed;

/**
 * One picture of an album, shown while its chapter plays between a start and an end time (time
 * text such as "00:01:30"), as the album's images XML lists it.
 */
public class ImageItem {
    public int id;
    public String book;
    public String chapter;
    public String imageName;
    public String startTime;
    public String endTime;
    public String caption;

    /**
     * Takes the stored id (0 for a placeholder that is not stored), the album, the chapter, the
     * picture's file name, the start and end times and the caption.
     */
    public ImageItem(int id, String book, String chapter, String imageName, String startTime,
            String endTime, String caption) {
        this.id = id;
        this.book = book;
        this.chapter = chapter;
        this.imageName = imageName;
        this.startTime = startTime;
        this.endTime = endTime;
        this.caption = caption;
    }

    /** Takes the values of a picture not yet stored, in the order of the images XML. */
    public ImageItem(String book, String chapter, String imageName, String startTime,
            String endTime, String caption) {
        this(0, book, chapter, imageName, startTime, endTime, caption);
    }

    /** Returns the stored id; 0 for a placeholder. */
    public int getId() {
        return id;
    }

    /** Returns the picture's file name, relative to the album's images URL. */
    public String getImageName() {
        return imageName;
    }

    /** Returns the start time text. */
    public String getStartTime() {
        return startTime;
    }

    /** Returns the end time text. */
    public String getEndTime() {
        return endTime;
    }

    /** Returns the caption. */
    public String getCaption() {
        return caption;
    }
}
