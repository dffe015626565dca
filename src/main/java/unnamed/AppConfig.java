package unnamed;

/**
 * The chapter list's own constant names. They hold the values of the AppConstants keys its senders and
 * readers use.
 */
public class AppConfig {

    /** Intent extra keys of the chapter list. */
    public static final class ExtraKeys {
        public static final String BOOK_NAME = AppConstants.ExtraKeys.BOOK_NAME; // the album (book) name and folder
        public static final String SOURCE_ACTIVITY = AppConstants.ExtraKeys.ORIGIN;
        public static final String DOWNLOAD_SOURCE = AppConstants.ExtraKeys.BOOK_ID; // the tracks' base URL
        public static final String UPDATE_STATUS = AppConstants.ExtraKeys.DOWNLOAD_MODE;
        public static final String SINGLE_CHAPTER = AppConstants.ExtraKeys.DOWNLOAD_SINGLE;
        public static final String START_POSITION = AppConstants.ExtraKeys.trackIndex; // int, -1 for none
        public static final String POSITION = AppConstants.ExtraKeys.chapterNumber;
        public static final String SAME_TRACK_PLAYING = AppConstants.ExtraKeys.skipPlayback;
        public static final String START_POINT = AppConstants.ExtraKeys.startPoint;
        public static final String STOP_POINT = AppConstants.ExtraKeys.stopPoint;
        public static final String REFERENCE_KEY = "referenceKey";
        public static final String PLAYER_MENU = AppConstants.ExtraKeys.RESULT_CALLER; // the player opened the list for result
    }

    /** Update severities, the demo marker and the all-albums filter. */
    public static final class ConfigKeys {
        public static final String REPLACE = AppConstants.LibraryTypes.SEVERITY_REPLACE;
        public static final String UPDATE = AppConstants.LibraryTypes.SEVERITY_UPDATE;
        public static final String SAMPLE_MARKER = AppConstants.LibraryTypes.DEMO_SUFFIX;
        public static final String ALL_ALBUMS = AppConstants.LibraryTypes.ALL_ALBUMS;
    }

    /** Extension of a chapter's audio file. */
    public static final class PathConfig {
        public static final String FILE_EXTENSION = AppConstants.FileTypes.extension;
    }
}
