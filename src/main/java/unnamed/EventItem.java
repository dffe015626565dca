package unnamed;

/**
 * One news event of the events list, with the seven values of an event of the events XML, in its
 * order. No value is null: a missing one is "".
 */
public class EventItem {
    public String title;
    public String description;
    /** The date, as "dd-MMM-yyyy". */
    public String date;
    public String location;
    /** A web page to open, or "". */
    public String link;
    /** The name of an album to show, or "". */
    public String albumId;
    public String time;

    /** Takes the seven values in the order of the events XML; a null becomes "". */
    public EventItem(String title, String description, String date, String location, String link,
            String albumId, String time) {
        this.title = title == null ? "" : title;
        this.description = description == null ? "" : description;
        this.date = date == null ? "" : date;
        this.location = location == null ? "" : location;
        this.link = link == null ? "" : link;
        this.albumId = albumId == null ? "" : albumId;
        this.time = time == null ? "" : time;
    }
}
