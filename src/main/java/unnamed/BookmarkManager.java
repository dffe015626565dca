package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.function.Function;
import java.util.function.IntFunction;

/**
 * The app's one store: an SQLite database of the albums, their chapters and download state, the
 * download and purchase records, bookmarks, highlights, pictures and news events, and the
 * preferences that hold the saved user and the session.
 * <p>
 * An album is stored under its name, which is also its folder name; a demo copy's name is the
 * album's name with the demo suffix (LibraryTypes.DEMO_SUFFIX). A demo copy without an entry of
 * its own reads its album's entry and pictures. Download and purchase records are kept per book
 * name (without the suffix) and version (LibraryTypes.FULL_VERSION or DEMO_VERSION).
 * <p>
 * The constructor only keeps the context, so screens may create one in a field initializer; the
 * database opens on first use. Lists come back as null when there is nothing stored.
 */
public class BookmarkManager extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "library.db";
    private static final int DATABASE_VERSION = 1;
    private static final String PREFERENCES_NAME = "savedUser";

    private static final String ID = "_id";

    private static final String ALBUMS = "albums";
    private static final String ALBUM_NAME = "album_name";
    private static final String SERVER_ID = "server_id";
    private static final String AUTHOR_NAME = "author_name";
    private static final String RELEASE_DATE = "release_date";
    private static final String CATEGORY = "category";
    private static final String SMALL_IMAGE_URL = "small_image_url";
    private static final String LARGE_IMAGE_URL = "large_image_url";
    private static final String INFORMATION = "information";
    private static final String TYPE = "type";
    private static final String FULL_TRACKS_URL = "full_tracks_url";
    private static final String SAMPLE_TRACKS_URL = "sample_tracks_url";
    private static final String IN_APP_SKU = "in_app_sku";
    private static final String BUY_CD_LINK = "buy_cd_link";
    private static final String IMAGES_AVAILABLE = "images_available";
    private static final String IMAGES_URL = "images_url";
    private static final String IMAGES_XML_VERSION = "images_xml_version";
    private static final String FULL_XML_VERSION = "full_xml_version";
    private static final String DEMO_XML_VERSION = "demo_xml_version";
    private static final String SAVED_IMAGES_XML_VERSION = "saved_images_xml_version";
    private static final String SAVED_FULL_XML_VERSION = "saved_full_xml_version";
    private static final String SAVED_DEMO_XML_VERSION = "saved_demo_xml_version";
    private static final String AD_UNIT_ID = "ad_unit_id";
    private static final String NARRATOR_NAME = "narrator_name";
    private static final String KEYWORDS = "keywords";
    private static final String DISPLAY_NAME = "display_name";
    private static final String MRP_ANDROID = "mrp_android";
    private static final String MRP_IOS = "mrp_ios";
    private static final String DOWNLOADED = "downloaded";
    private static final String IMPORTED = "imported";
    private static final String FAVORITE = "favorite";

    private static final String CHAPTERS = "chapters";
    private static final String NAME = "name";
    private static final String BOOK = "book";
    private static final String DETAILS = "details";
    private static final String FILE_NAME = "file_name";
    private static final String STATUS = "status";
    private static final String DURATION = "duration";

    private static final String RECORDS = "records";
    private static final String PRODUCT_ID = "product_id";
    private static final String PURCHASE_STATE = "purchase_state";
    private static final String ORDER_ID = "order_id";
    private static final String PURCHASE_JSON = "purchase_json";
    private static final String TOTAL_SIZE = "total_size";
    private static final String DOWNLOADED_SIZE = "downloaded_size";
    private static final String VERSION = "version";

    private static final String BOOKMARKS = "bookmarks";
    private static final String CHAPTER_ID = "chapter_id";
    private static final String POSITION = "position";
    private static final String CHAPTER_NAME = "chapter_name";

    private static final String HIGHLIGHTS = "highlights";
    private static final String START_TIME = "start_time";
    private static final String STOP_TIME = "stop_time";

    private static final String IMAGES = "images";
    private static final String CHAPTER = "chapter";
    private static final String IMAGE_NAME = "image_name";
    private static final String END_TIME = "end_time";
    private static final String CAPTION = "caption";

    private static final String EVENTS = "events";
    private static final String TITLE = "title";
    private static final String DESCRIPTION = "description";
    private static final String DATE = "date";
    private static final String LOCATION = "location";
    private static final String LINK = "link";
    private static final String EVENT_ALBUM = "album";
    private static final String TIME = "time";

    private static final String USER_ID = "user_id";
    private static final String FIRST_NAME = "first_name";
    private static final String LAST_NAME = "last_name";
    private static final String EMAIL = "email";
    private static final String SOURCE = "source";
    private static final String ACCOUNT_TYPE = "account_type";
    private static final String SESSION_KEY = "session_key";
    private static final String ROLE = "role";
    private static final String USER_STATUS = "status";
    private static final String AVATAR_URL = "avatar_url";
    private static final String SECRET = "secret";
    private static final String PROVIDER_ID = "provider_id";

    private final Context context;

    /**
     * Keeps the context; nothing is opened until the first call.
     */
    public BookmarkManager(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Creates the tables.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + ALBUMS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ALBUM_NAME + " TEXT UNIQUE, " + SERVER_ID + " INTEGER, " + AUTHOR_NAME + " TEXT, "
                + RELEASE_DATE + " TEXT, " + CATEGORY + " TEXT, " + SMALL_IMAGE_URL + " TEXT, "
                + LARGE_IMAGE_URL + " TEXT, " + INFORMATION + " TEXT, " + TYPE + " TEXT, "
                + FULL_TRACKS_URL + " TEXT, " + SAMPLE_TRACKS_URL + " TEXT, " + IN_APP_SKU + " TEXT, "
                + BUY_CD_LINK + " TEXT, " + IMAGES_AVAILABLE + " INTEGER, " + IMAGES_URL + " TEXT, "
                + IMAGES_XML_VERSION + " TEXT, " + FULL_XML_VERSION + " TEXT, " + DEMO_XML_VERSION + " TEXT, "
                + SAVED_IMAGES_XML_VERSION + " TEXT, " + SAVED_FULL_XML_VERSION + " TEXT, "
                + SAVED_DEMO_XML_VERSION + " TEXT, " + AD_UNIT_ID + " TEXT, " + NARRATOR_NAME + " TEXT, "
                + KEYWORDS + " TEXT, " + DISPLAY_NAME + " TEXT, " + MRP_ANDROID + " TEXT, "
                + MRP_IOS + " TEXT DEFAULT '', " + DOWNLOADED + " INTEGER, " + IMPORTED + " INTEGER, "
                + FAVORITE + " INTEGER)");
        db.execSQL("CREATE TABLE " + CHAPTERS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " + BOOK + " TEXT, " + DETAILS + " TEXT, " + FILE_NAME + " TEXT, "
                + STATUS + " INTEGER, " + DURATION + " TEXT, " + TYPE + " INTEGER)");
        db.execSQL("CREATE TABLE " + RECORDS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + NAME + " TEXT, " + PRODUCT_ID + " TEXT, " + PURCHASE_STATE + " INTEGER, "
                + ORDER_ID + " TEXT, " + PURCHASE_JSON + " TEXT, " + TOTAL_SIZE + " INTEGER, "
                + DOWNLOADED_SIZE + " INTEGER, " + VERSION + " INTEGER)");
        db.execSQL("CREATE TABLE " + BOOKMARKS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CHAPTER_ID + " INTEGER, " + POSITION + " INTEGER, " + CHAPTER_NAME + " TEXT, "
                + BOOK + " TEXT)");
        db.execSQL("CREATE TABLE " + HIGHLIGHTS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CHAPTER_ID + " INTEGER, " + BOOK + " TEXT, " + START_TIME + " INTEGER, "
                + STOP_TIME + " INTEGER)");
        db.execSQL("CREATE TABLE " + IMAGES + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BOOK + " TEXT, " + CHAPTER + " TEXT, " + IMAGE_NAME + " TEXT, " + START_TIME + " TEXT, "
                + END_TIME + " TEXT, " + CAPTION + " TEXT)");
        db.execSQL("CREATE TABLE " + EVENTS + " (" + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + TITLE + " TEXT, " + DESCRIPTION + " TEXT, " + DATE + " TEXT, " + LOCATION + " TEXT, "
                + LINK + " TEXT, " + EVENT_ALBUM + " TEXT, " + TIME + " TEXT)");
    }

    /**
     * Starts the tables afresh.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        for (String table : new String[]{ALBUMS, CHAPTERS, RECORDS, BOOKMARKS, HIGHLIGHTS, IMAGES, EVENTS}) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
        onCreate(db);
    }

    // =========================================================================================
    // The saved user and the session
    // =========================================================================================

    private SharedPreferences preferences() {
        return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Saves the signed-in user, in the order of UserInfo's fields, and starts the session: it is
     * kept under the user's session key.
     */
    public void saveUserInfo(String userId, String firstName, String lastName, String email, String source,
                             String accountType, String sessionKey, int role, String status, String avatarUrl,
                             String secret, String providerId) {
        preferences().edit()
                .putString(USER_ID, userId)
                .putString(FIRST_NAME, firstName)
                .putString(LAST_NAME, lastName)
                .putString(EMAIL, email)
                .putString(SOURCE, source)
                .putString(ACCOUNT_TYPE, accountType)
                .putString(SESSION_KEY, sessionKey)
                .putInt(ROLE, role)
                .putString(USER_STATUS, status)
                .putString(AVATAR_URL, avatarUrl)
                .putString(SECRET, secret)
                .putString(PROVIDER_ID, providerId)
                .putBoolean(sessionKey, true)
                .apply();
    }

    /**
     * Returns the saved user, whether or not the session is open, or null when none is saved.
     */
    public UserInfo getSavedUserInfo() {
        SharedPreferences p = preferences();
        if (!p.contains(USER_ID)) {
            return null;
        }
        return new UserInfo(p.getString(USER_ID, null), p.getString(FIRST_NAME, null),
                p.getString(LAST_NAME, null), p.getString(EMAIL, null), p.getString(SOURCE, null),
                p.getString(ACCOUNT_TYPE, null), p.getString(SESSION_KEY, null), p.getInt(ROLE, 0),
                p.getString(USER_STATUS, null), p.getString(AVATAR_URL, null), p.getString(SECRET, null),
                p.getString(PROVIDER_ID, null));
    }

    /**
     * Returns whether a user is saved and the session under the user's session key is open.
     */
    public boolean isLoggedIn() {
        UserInfo user = getSavedUserInfo();
        return user != null && user.getSessionKey() != null && preferences().getBoolean(user.getSessionKey(), false);
    }

    /**
     * Puts the session kept under the given key back to its state before any login: the session
     * ends and isLoggedIn() turns false. The saved user stays, so the next login can be compared
     * with it.
     */
    public void endSession(String key) {
        preferences().edit().remove(key).apply();
    }

    /**
     * Returns how the saved user signed in (the source the server gave back), or "" when no user
     * is saved.
     */
    public String getLoginType() {
        UserInfo user = getSavedUserInfo();
        return user == null || user.getSource() == null ? "" : user.getSource();
    }

    /**
     * Wipes the previous user's data before another account signs in: the saved user and session,
     * and the albums, chapters, records, bookmarks, highlights and pictures. The news events stay.
     */
    public void clearSavedData() {
        preferences().edit().clear().apply();
        SQLiteDatabase db = getWritableDatabase();
        for (String table : new String[]{ALBUMS, CHAPTERS, RECORDS, BOOKMARKS, HIGHLIGHTS, IMAGES}) {
            db.delete(table, null, null);
        }
    }

    // =========================================================================================
    // Albums
    // =========================================================================================

    private static String baseName(String name) {
        return name.replace(AppConstants.LibraryTypes.DEMO_SUFFIX, "");
    }

    /**
     * Stores an album under its name, in the order EventUpdater.saveBook gives its values, or
     * updates the stored entry of that name. A new entry counts its versions as held on the
     * device; a stored entry keeps the versions it holds (the download's import records those).
     */
    public void insertAlbum(String albumName, int id, String fullTracksDownloadUrl, String smallImageUrl,
                            String albumDisplayName, String narratorName, String authorName, String category,
                            String information, String sampleTracksDownloadUrl, String largeImageUrl,
                            String buyCdLink, String googleInAppSku, int imagesAvailable, String imagesXmlVersion,
                            String fullXmlVersion, String demoXmlVersion, String keywords, String releaseDate,
                            String type, String adUnitId, String imagesUrl, String mrpAndroid,
                            boolean downloaded, boolean imported, boolean favorite) {
        ContentValues values = new ContentValues();
        values.put(ALBUM_NAME, albumName);
        values.put(SERVER_ID, id);
        values.put(FULL_TRACKS_URL, fullTracksDownloadUrl);
        values.put(SMALL_IMAGE_URL, smallImageUrl);
        values.put(DISPLAY_NAME, albumDisplayName);
        values.put(NARRATOR_NAME, narratorName);
        values.put(AUTHOR_NAME, authorName);
        values.put(CATEGORY, category);
        values.put(INFORMATION, information);
        values.put(SAMPLE_TRACKS_URL, sampleTracksDownloadUrl);
        values.put(LARGE_IMAGE_URL, largeImageUrl);
        values.put(BUY_CD_LINK, buyCdLink);
        values.put(IN_APP_SKU, googleInAppSku);
        values.put(IMAGES_AVAILABLE, imagesAvailable);
        values.put(IMAGES_XML_VERSION, imagesXmlVersion);
        values.put(FULL_XML_VERSION, fullXmlVersion);
        values.put(DEMO_XML_VERSION, demoXmlVersion);
        values.put(KEYWORDS, keywords);
        values.put(RELEASE_DATE, releaseDate);
        values.put(TYPE, type);
        values.put(AD_UNIT_ID, adUnitId);
        values.put(IMAGES_URL, imagesUrl);
        values.put(MRP_ANDROID, mrpAndroid);
        values.put(DOWNLOADED, downloaded ? 1 : 0);
        values.put(IMPORTED, imported ? 1 : 0);
        values.put(FAVORITE, favorite ? 1 : 0);
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(ALBUMS, values, ALBUM_NAME + "=?", new String[]{albumName}) == 0) {
            values.put(SAVED_IMAGES_XML_VERSION, imagesXmlVersion);
            values.put(SAVED_FULL_XML_VERSION, fullXmlVersion);
            values.put(SAVED_DEMO_XML_VERSION, demoXmlVersion);
            db.insert(ALBUMS, null, values);
        }
    }

    private static ContentValues albumValues(AlbumInfo album) {
        ContentValues values = new ContentValues();
        values.put(ALBUM_NAME, album.getAlbumName());
        values.put(SERVER_ID, album.getId());
        values.put(AUTHOR_NAME, album.getAuthorName());
        values.put(RELEASE_DATE, album.getReleaseDate());
        values.put(CATEGORY, album.getCategory());
        values.put(SMALL_IMAGE_URL, album.getSmallImageUrl());
        values.put(LARGE_IMAGE_URL, album.getLargeImageUrl());
        values.put(INFORMATION, album.getInformation());
        values.put(TYPE, album.getType());
        values.put(FULL_TRACKS_URL, album.getFullTracksDownloadUrl());
        values.put(SAMPLE_TRACKS_URL, album.getSampleTracksDownloadUrl());
        values.put(IN_APP_SKU, album.getGoogleInAppSku());
        values.put(BUY_CD_LINK, album.getBuyCdLink());
        values.put(IMAGES_AVAILABLE, album.getImagesAvailable());
        values.put(IMAGES_URL, album.getImagesUrl());
        values.put(IMAGES_XML_VERSION, album.getImagesXmlVersion());
        values.put(FULL_XML_VERSION, album.getFullXmlVersion());
        values.put(DEMO_XML_VERSION, album.getDemoXmlVersion());
        values.put(SAVED_IMAGES_XML_VERSION, album.getSavedImagesXmlVersion());
        values.put(SAVED_FULL_XML_VERSION, album.getSavedFullXmlVersion());
        values.put(SAVED_DEMO_XML_VERSION, album.getSavedDemoXmlVersion());
        values.put(AD_UNIT_ID, album.getAdUnitId());
        values.put(NARRATOR_NAME, album.getNarratorName());
        values.put(KEYWORDS, album.getKeywords());
        values.put(DISPLAY_NAME, album.getAlbumDisplayName());
        values.put(MRP_ANDROID, album.getMrpAndroid());
        values.put(MRP_IOS, album.getMrpIos());
        values.put(DOWNLOADED, album.isDownloaded() ? 1 : 0);
        values.put(IMPORTED, album.isImported() ? 1 : 0);
        values.put(FAVORITE, album.isFavorite() ? 1 : 0);
        return values;
    }

    private static AlbumInfo readAlbum(Cursor c) {
        AlbumInfo album = new AlbumInfo(c.getInt(c.getColumnIndexOrThrow(SERVER_ID)),
                c.getString(c.getColumnIndexOrThrow(ALBUM_NAME)), c.getString(c.getColumnIndexOrThrow(AUTHOR_NAME)),
                c.getString(c.getColumnIndexOrThrow(RELEASE_DATE)), c.getString(c.getColumnIndexOrThrow(CATEGORY)),
                c.getString(c.getColumnIndexOrThrow(SMALL_IMAGE_URL)), c.getString(c.getColumnIndexOrThrow(LARGE_IMAGE_URL)),
                c.getString(c.getColumnIndexOrThrow(INFORMATION)), c.getString(c.getColumnIndexOrThrow(TYPE)),
                c.getString(c.getColumnIndexOrThrow(FULL_TRACKS_URL)), c.getString(c.getColumnIndexOrThrow(SAMPLE_TRACKS_URL)),
                c.getString(c.getColumnIndexOrThrow(IN_APP_SKU)), c.getString(c.getColumnIndexOrThrow(BUY_CD_LINK)),
                c.getInt(c.getColumnIndexOrThrow(IMAGES_AVAILABLE)), c.getString(c.getColumnIndexOrThrow(IMAGES_URL)),
                c.getString(c.getColumnIndexOrThrow(IMAGES_XML_VERSION)), c.getString(c.getColumnIndexOrThrow(FULL_XML_VERSION)),
                c.getString(c.getColumnIndexOrThrow(DEMO_XML_VERSION)), c.getString(c.getColumnIndexOrThrow(SAVED_IMAGES_XML_VERSION)),
                c.getString(c.getColumnIndexOrThrow(SAVED_FULL_XML_VERSION)), c.getString(c.getColumnIndexOrThrow(SAVED_DEMO_XML_VERSION)),
                c.getString(c.getColumnIndexOrThrow(AD_UNIT_ID)), c.getString(c.getColumnIndexOrThrow(NARRATOR_NAME)),
                c.getString(c.getColumnIndexOrThrow(KEYWORDS)), c.getString(c.getColumnIndexOrThrow(DISPLAY_NAME)),
                c.getString(c.getColumnIndexOrThrow(MRP_ANDROID)), c.getString(c.getColumnIndexOrThrow(MRP_IOS)));
        album.downloaded = c.getInt(c.getColumnIndexOrThrow(DOWNLOADED)) != 0;
        album.imported = c.getInt(c.getColumnIndexOrThrow(IMPORTED)) != 0;
        album.favorite = c.getInt(c.getColumnIndexOrThrow(FAVORITE)) != 0;
        return album;
    }

    private AlbumInfo[] readAlbums(Cursor c) {
        return readRows(c, AlbumInfo[]::new, BookmarkManager::readAlbum);
    }

    private AlbumInfo findAlbum(String albumName) {
        AlbumInfo[] albums = readAlbums(getReadableDatabase().query(ALBUMS, null, ALBUM_NAME + "=?",
                new String[]{albumName}, null, null, null));
        return albums == null ? null : albums[0];
    }

    /**
     * Returns the album stored under the name, or null. A demo copy (a name with the demo suffix)
     * that has no entry of its own reads its album's entry, under the demo copy's name.
     *
     * @param demo whether the caller opens the name as a demo copy; the suffix in the name is what
     *             decides, so both readings the callers use find the same album
     */
    public AlbumInfo getAlbumInfo(String albumName, boolean demo) {
        AlbumInfo album = findAlbum(albumName);
        if (album == null && albumName.contains(AppConstants.LibraryTypes.DEMO_SUFFIX)) {
            album = findAlbum(baseName(albumName));
            if (album != null) {
                album.albumName = albumName;
            }
        }
        return album;
    }

    /**
     * Returns every stored album, demo copies included, in the order they were stored, or null.
     */
    public AlbumInfo[] getAllAlbums() {
        return readAlbums(getReadableDatabase().query(ALBUMS, null, null, null, null, null, ID));
    }

    /**
     * Returns the album with the server's id, the album itself before its demo copy, or null.
     */
    public AlbumInfo getAlbumById(int id) {
        AlbumInfo[] albums = readAlbums(getReadableDatabase().rawQuery("SELECT * FROM " + ALBUMS + " WHERE "
                + SERVER_ID + "=? ORDER BY instr(" + ALBUM_NAME + ", ?) > 0, " + ID,
                new String[]{String.valueOf(id), AppConstants.LibraryTypes.DEMO_SUFFIX}));
        return albums == null ? null : albums[0];
    }

    /**
     * Removes the album's entry, with its chapters and its download record.
     */
    public void deleteAlbum(String albumName) {
        getWritableDatabase().delete(ALBUMS, ALBUM_NAME + "=?", new String[]{albumName});
        deleteBookData(albumName);
    }

    /**
     * Saves the album whose download (folder albumId) was imported, with the given artist and art,
     * and marks it downloaded with the versions it now holds. A demo copy without an entry gets a
     * copy of its album's entry (found from albumName without the demo suffix) under albumId.
     */
    public void saveAlbumInfo(String albumName, String albumArtist, String albumArt, String albumId) {
        SQLiteDatabase db = getWritableDatabase();
        if (findAlbum(albumId) == null) {
            AlbumInfo album = findAlbum(baseName(albumName));
            if (album != null) {
                album.albumName = albumId;
                db.insert(ALBUMS, null, albumValues(album));
            }
        }
        String savedVersion = albumId.contains(AppConstants.LibraryTypes.DEMO_SUFFIX)
                ? SAVED_DEMO_XML_VERSION + "=" + DEMO_XML_VERSION : SAVED_FULL_XML_VERSION + "=" + FULL_XML_VERSION;
        db.execSQL("UPDATE " + ALBUMS + " SET " + AUTHOR_NAME + "=?, " + SMALL_IMAGE_URL + "=?, " + DOWNLOADED
                + "=1, " + savedVersion + " WHERE " + ALBUM_NAME + "=?", new Object[]{albumArtist, albumArt, albumId});
    }

    /**
     * Returns the server ids of the stored albums, once each; empty when none is stored.
     */
    public ArrayList<String> getMyAlbumIds() {
        LinkedHashSet<String> ids = new LinkedHashSet<String>();
        Cursor c = getReadableDatabase().query(ALBUMS, new String[]{SERVER_ID}, null, null, null, null, ID);
        try {
            while (c.moveToNext()) {
                ids.add(String.valueOf(c.getInt(0)));
            }
        } finally {
            c.close();
        }
        return new ArrayList<String>(ids);
    }

    /**
     * Updates the stored albums (and their demo copies) with the server's latest data of the
     * user's albums, matched by server id. The versions held on the device stay, so a newer
     * version on the server shows as an update.
     */
    public void saveMyAlbums(ArrayList<Album> albums) {
        SQLiteDatabase db = getWritableDatabase();
        for (Album album : albums) {
            ContentValues values = new ContentValues();
            values.put(AUTHOR_NAME, album.getAuthorName());
            values.put(RELEASE_DATE, album.getReleaseDate());
            values.put(CATEGORY, album.getCategory());
            values.put(SMALL_IMAGE_URL, album.getSmallImageUrl());
            values.put(LARGE_IMAGE_URL, album.getLargeImageUrl());
            values.put(INFORMATION, album.getInformation());
            values.put(TYPE, album.getType());
            values.put(FULL_TRACKS_URL, album.getFullTracksDownloadUrl());
            values.put(SAMPLE_TRACKS_URL, album.getSampleTracksDownloadUrl());
            values.put(IN_APP_SKU, album.getGoogleInAppSku());
            values.put(BUY_CD_LINK, album.getBuyCdLink());
            values.put(IMAGES_AVAILABLE, album.getImagesAvailable());
            values.put(IMAGES_URL, album.getImagesUrl());
            values.put(IMAGES_XML_VERSION, album.getImagesXmlVersion());
            values.put(FULL_XML_VERSION, album.getFullXmlVersion());
            values.put(DEMO_XML_VERSION, album.getDemoXmlVersion());
            values.put(AD_UNIT_ID, album.getAdUnitId());
            values.put(NARRATOR_NAME, album.getNarratorName());
            values.put(KEYWORDS, album.getKeywords());
            values.put(DISPLAY_NAME, album.getAlbumDisplayName());
            values.put(MRP_ANDROID, album.getMrpAndroid());
            values.put(MRP_IOS, album.getMrpIos());
            db.update(ALBUMS, values, SERVER_ID + "=?", new String[]{String.valueOf(album.getId())});
        }
    }

    /**
     * Returns the cover image URL of the album (or of a demo copy's album), or "" when unknown.
     */
    public String getImageUrl(String bookName) {
        AlbumInfo album = getAlbumInfo(bookName, false);
        return album == null || album.getSmallImageUrl() == null ? "" : album.getSmallImageUrl();
    }

    /**
     * Saves the album's picture URLs after its pictures were updated, and records the pictures'
     * latest version as the one held on the device. A demo copy's album is updated with it.
     */
    public void updateImageUrls(String imagesUrl, String smallImageUrl, String largeImageUrl, String bookName) {
        getWritableDatabase().execSQL("UPDATE " + ALBUMS + " SET " + IMAGES_URL + "=?, " + SMALL_IMAGE_URL + "=?, "
                        + LARGE_IMAGE_URL + "=?, " + SAVED_IMAGES_XML_VERSION + "=" + IMAGES_XML_VERSION
                        + " WHERE " + ALBUM_NAME + " IN (?, ?)",
                new Object[]{imagesUrl, smallImageUrl, largeImageUrl, bookName, baseName(bookName)});
    }

    // =========================================================================================
    // Chapters and their download state
    // =========================================================================================

    /**
     * Returns whether the album already has a chapter of this name and type.
     */
    public boolean hasChapter(String chapterName, int type, String bookName) {
        return count(CHAPTERS, NAME + "=? AND " + TYPE + "=? AND " + BOOK + "=?",
                chapterName, String.valueOf(type), bookName) > 0;
    }

    /**
     * Stores a chapter of the album from the album's XML: name, album, details, file name
     * (without the track extension), download status (1 when its file is there), duration and
     * type (1 downloaded, 0 preloaded with the app).
     */
    public void insertChapter(String chapterName, String bookName, String details, String fileName,
                              int downloadStatus, String duration, int type) {
        ContentValues values = new ContentValues();
        values.put(NAME, chapterName);
        values.put(BOOK, bookName);
        values.put(DETAILS, details);
        values.put(FILE_NAME, fileName);
        values.put(STATUS, downloadStatus);
        values.put(DURATION, duration);
        values.put(TYPE, type);
        getWritableDatabase().insert(CHAPTERS, null, values);
    }

    private static DownloadItem[] readChapters(Cursor c) {
        return readRows(c, DownloadItem[]::new, row -> new DownloadItem(row.getInt(row.getColumnIndexOrThrow(ID)),
                row.getString(row.getColumnIndexOrThrow(NAME)), row.getString(row.getColumnIndexOrThrow(BOOK)),
                row.getString(row.getColumnIndexOrThrow(DETAILS)), row.getString(row.getColumnIndexOrThrow(FILE_NAME)),
                row.getInt(row.getColumnIndexOrThrow(STATUS)), row.getString(row.getColumnIndexOrThrow(DURATION)),
                row.getInt(row.getColumnIndexOrThrow(TYPE))));
    }

    /**
     * Returns the album's chapters in the order of its XML (the player's playlist order), or null.
     */
    public DownloadItem[] getChapters(String bookName) {
        return readChapters(getReadableDatabase().query(CHAPTERS, null, BOOK + "=?", new String[]{bookName},
                null, null, ID));
    }

    /**
     * Returns the album's chapter of that name, or null.
     */
    public DownloadItem getChapter(String chapterName, String bookName) {
        DownloadItem[] chapters = readChapters(getReadableDatabase().query(CHAPTERS, null,
                NAME + "=? AND " + BOOK + "=?", new String[]{chapterName, bookName}, null, null, ID));
        return chapters == null ? null : chapters[0];
    }

    /**
     * Returns the chapter's download status: 1 downloaded, 0 not (or no such chapter).
     */
    public int getChapterStatus(Integer chapterId) {
        Cursor c = getReadableDatabase().query(CHAPTERS, new String[]{STATUS}, ID + "=?",
                new String[]{String.valueOf(chapterId)}, null, null, null);
        try {
            return c.moveToFirst() ? c.getInt(0) : 0;
        } finally {
            c.close();
        }
    }

    /**
     * Marks the album's chapter of that name as downloaded.
     */
    public void markTrackDownloaded(String chapterName, String bookName) {
        setChapterStatus(1, NAME + "=? AND " + BOOK + "=?", chapterName, bookName);
    }

    /**
     * Marks the chapter as not downloaded after its file was deleted; the chapter stays listed.
     */
    public void markChapterDeleted(DownloadItem chapter, String bookName) {
        setChapterStatus(0, ID + "=? AND " + BOOK + "=?", String.valueOf(chapter.getId()), bookName);
    }

    private void setChapterStatus(int status, String where, String... args) {
        ContentValues values = new ContentValues();
        values.put(STATUS, status);
        getWritableDatabase().update(CHAPTERS, values, where, args);
    }

    /**
     * Returns how many of the album's chapters are downloaded.
     */
    public Integer countUpdatedTracks(String bookName) {
        return count(CHAPTERS, BOOK + "=? AND " + STATUS + "=1", bookName);
    }

    /**
     * Removes the album's downloaded data: its chapters and its download record (the demo copy's
     * record for a demo copy). The album's entry stays.
     */
    public void deleteBookData(String bookName) {
        SQLiteDatabase db = getWritableDatabase();
        db.delete(CHAPTERS, BOOK + "=?", new String[]{bookName});
        int version = bookName.contains(AppConstants.LibraryTypes.DEMO_SUFFIX)
                ? AppConstants.LibraryTypes.DEMO_VERSION : AppConstants.LibraryTypes.FULL_VERSION;
        db.delete(RECORDS, NAME + "=? AND " + VERSION + "=?", new String[]{baseName(bookName), String.valueOf(version)});
    }

    // =========================================================================================
    // Download and purchase records
    // =========================================================================================

    /**
     * Stores the download and purchase record of a book's version, replacing the one stored for
     * that book name and version.
     */
    public void updateChapterRecord(String bookName, String productId, Integer purchaseState, String orderId,
                                    String purchaseJson, Integer totalSize, Integer downloadedSize, Integer version) {
        ContentValues values = new ContentValues();
        values.put(NAME, bookName);
        values.put(PRODUCT_ID, productId);
        values.put(PURCHASE_STATE, purchaseState);
        values.put(ORDER_ID, orderId);
        values.put(PURCHASE_JSON, purchaseJson);
        values.put(TOTAL_SIZE, totalSize);
        values.put(DOWNLOADED_SIZE, downloadedSize);
        values.put(VERSION, version);
        SQLiteDatabase db = getWritableDatabase();
        String[] key = {bookName, String.valueOf(version)};
        if (db.update(RECORDS, values, NAME + "=? AND " + VERSION + "=?", key) == 0) {
            db.insert(RECORDS, null, values);
        }
    }

    /**
     * Returns whether a record of that book name and version (full or demo) is stored; a demo
     * record never answers for the full version.
     */
    public boolean isTrackAvailable(String bookName, int version) {
        return count(RECORDS, NAME + "=? AND " + VERSION + "=?", bookName, String.valueOf(version)) > 0;
    }

    private Cursor queryRecord(String bookName) {
        return getReadableDatabase().query(RECORDS, null, NAME + "=?", new String[]{bookName}, null, null, ID, "1");
    }

    /**
     * Returns the book's first stored record, or null.
     */
    public ChapterRecord getDownloadRecord(String bookName) {
        Cursor c = queryRecord(bookName);
        try {
            if (!c.moveToFirst()) {
                return null;
            }
            return new ChapterRecord(c.getString(c.getColumnIndexOrThrow(PRODUCT_ID)), c.getString(c.getColumnIndexOrThrow(NAME)),
                    intOrNull(c, PURCHASE_STATE), c.getString(c.getColumnIndexOrThrow(ORDER_ID)),
                    c.getString(c.getColumnIndexOrThrow(PURCHASE_JSON)), intOrNull(c, TOTAL_SIZE),
                    intOrNull(c, DOWNLOADED_SIZE), intOrNull(c, VERSION));
        } finally {
            c.close();
        }
    }

    /**
     * Returns the book's first stored record for the chapter list, or null.
     */
    public ChapterInfo getChapterInfo(String bookName) {
        ChapterRecord record = getDownloadRecord(bookName);
        return record == null ? null : new ChapterInfo(record.getBookName(), record.getProductId(),
                record.getPurchaseState(), record.getOrderId(), record.getPurchaseJson(), record.getTotalSize(),
                record.getDownloadedSize(), record.getVersion());
    }

    /**
     * Marks the book's stored full version as bought (purchase state 1) before it is opened again.
     */
    public void updateBook(String bookName) {
        ContentValues values = new ContentValues();
        values.put(PURCHASE_STATE, 1);
        getWritableDatabase().update(RECORDS, values, NAME + "=? AND " + VERSION + "=?",
                new String[]{bookName, String.valueOf(AppConstants.LibraryTypes.FULL_VERSION)});
    }

    private static Integer intOrNull(Cursor c, String column) {
        int index = c.getColumnIndexOrThrow(column);
        return c.isNull(index) ? null : c.getInt(index);
    }

    // =========================================================================================
    // Bookmarks
    // =========================================================================================

    /**
     * Returns whether the chapter already has a bookmark at that position.
     */
    public boolean isBookmarked(int chapterId, int position) {
        return count(BOOKMARKS, CHAPTER_ID + "=? AND " + POSITION + "=?",
                String.valueOf(chapterId), String.valueOf(position)) > 0;
    }

    /**
     * Adds a bookmark at the position (milliseconds) of the album's chapter; true when stored.
     */
    public boolean addBookmark(int chapterId, int position, String chapterName, String bookName) {
        ContentValues values = new ContentValues();
        values.put(CHAPTER_ID, chapterId);
        values.put(POSITION, position);
        values.put(CHAPTER_NAME, chapterName);
        values.put(BOOK, bookName);
        return getWritableDatabase().insert(BOOKMARKS, null, values) != -1;
    }

    private BookmarkItem[] queryBookmarks(String where, String... args) {
        Cursor c = getReadableDatabase().rawQuery("SELECT b." + ID + ", b." + CHAPTER_ID + ", b." + POSITION
                + ", b." + CHAPTER_NAME + ", b." + BOOK + ", c." + FILE_NAME + " FROM " + BOOKMARKS + " b LEFT JOIN "
                + CHAPTERS + " c ON c." + ID + " = b." + CHAPTER_ID + where + " ORDER BY b." + ID, args);
        return readRows(c, BookmarkItem[]::new, row -> new BookmarkItem(row.getInt(0), row.getInt(1), row.getInt(2),
                row.getString(3), row.getString(4), row.getString(4) + "/" + (row.isNull(5) ? "" : row.getString(5))));
    }

    /**
     * Returns every bookmark, or null.
     */
    public BookmarkItem[] getAllBookmarks() {
        return queryBookmarks("");
    }

    /**
     * Returns the album's bookmarks, or null.
     */
    public BookmarkItem[] getBookmarksByAlbum(String bookName) {
        return queryBookmarks(" WHERE b." + BOOK + "=?", bookName);
    }

    /**
     * Removes the bookmark.
     */
    public void deleteBookmark(int id) {
        getWritableDatabase().delete(BOOKMARKS, ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns how many bookmarks are stored.
     */
    public int getBookmarkCount() {
        return count(BOOKMARKS, null);
    }

    /**
     * Returns the album folder that holds a bookmark's chapter file ("album/file name", as
     * BookmarkItem.getFileName gives it): the album the player loads.
     */
    public String getFilePath(String fileName) {
        int slash = fileName.lastIndexOf('/');
        return slash < 0 ? fileName : fileName.substring(0, slash);
    }

    // =========================================================================================
    // Highlights
    // =========================================================================================

    /**
     * Saves a highlight of the album's chapter from one position to another (milliseconds); true
     * when stored.
     */
    public boolean saveHighlightRange(int chapterId, String bookName, long from, long to) {
        ContentValues values = new ContentValues();
        values.put(CHAPTER_ID, chapterId);
        values.put(BOOK, bookName);
        values.put(START_TIME, from);
        values.put(STOP_TIME, to);
        return getWritableDatabase().insert(HIGHLIGHTS, null, values) != -1;
    }

    private Highlight[] queryHighlights(String where, String... args) {
        Cursor c = getReadableDatabase().rawQuery("SELECT h." + ID + ", h." + CHAPTER_ID + ", h." + BOOK + ", c."
                + NAME + ", h." + START_TIME + ", h." + STOP_TIME + ", c." + DETAILS + " FROM " + HIGHLIGHTS
                + " h LEFT JOIN " + CHAPTERS + " c ON c." + ID + " = h." + CHAPTER_ID + where + " ORDER BY h." + ID, args);
        return readRows(c, Highlight[]::new, row -> new Highlight(row.getInt(0), row.getInt(1), row.getString(2),
                row.getString(3), row.getLong(4), row.getLong(5), row.getString(6)));
    }

    /**
     * Returns every highlight, or null.
     */
    public Highlight[] getHighlights() {
        return queryHighlights("");
    }

    /**
     * Returns the album's highlights, or null.
     */
    public Highlight[] getHighlightsForBook(String bookName) {
        return queryHighlights(" WHERE h." + BOOK + "=?", bookName);
    }

    /**
     * Removes the highlight.
     */
    public void removeHighlight(int id) {
        getWritableDatabase().delete(HIGHLIGHTS, ID + "=?", new String[]{String.valueOf(id)});
    }

    /**
     * Returns how many highlights are stored.
     */
    public int getHighlightCount() {
        return count(HIGHLIGHTS, null);
    }

    // =========================================================================================
    // Pictures (a demo copy shows its album's pictures)
    // =========================================================================================

    private static final String IMAGES_OF_BOOK = BOOK + " IN (?, ?)";

    /**
     * Returns whether pictures of the album are stored.
     */
    public boolean hasImages(String bookName) {
        return count(IMAGES, IMAGES_OF_BOOK, bookName, baseName(bookName)) > 0;
    }

    /**
     * Removes the album's pictures.
     */
    public void deleteImages(String bookName) {
        getWritableDatabase().delete(IMAGES, IMAGES_OF_BOOK, new String[]{bookName, baseName(bookName)});
    }

    /**
     * Stores the pictures, in their order.
     */
    public void insertImages(ArrayList<ImageItem> images) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (ImageItem image : images) {
                ContentValues values = new ContentValues();
                values.put(BOOK, image.book);
                values.put(CHAPTER, image.chapter);
                values.put(IMAGE_NAME, image.getImageName());
                values.put(START_TIME, image.getStartTime());
                values.put(END_TIME, image.getEndTime());
                values.put(CAPTION, image.getCaption());
                db.insert(IMAGES, null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private ArrayList<ImageItem> queryImages(String where, String... args) {
        Cursor c = getReadableDatabase().query(IMAGES, null, where, args, null, null, ID);
        try {
            if (c.getCount() == 0) {
                return null;
            }
            ArrayList<ImageItem> images = new ArrayList<ImageItem>();
            while (c.moveToNext()) {
                images.add(new ImageItem(c.getInt(c.getColumnIndexOrThrow(ID)), c.getString(c.getColumnIndexOrThrow(BOOK)),
                        c.getString(c.getColumnIndexOrThrow(CHAPTER)), c.getString(c.getColumnIndexOrThrow(IMAGE_NAME)),
                        c.getString(c.getColumnIndexOrThrow(START_TIME)), c.getString(c.getColumnIndexOrThrow(END_TIME)),
                        c.getString(c.getColumnIndexOrThrow(CAPTION))));
            }
            return images;
        } finally {
            c.close();
        }
    }

    /**
     * Returns the album's pictures, or null.
     */
    public ArrayList<ImageItem> getImagesForBook(String bookName) {
        return queryImages(IMAGES_OF_BOOK, bookName, baseName(bookName));
    }

    /**
     * Returns the pictures of the album's chapter, or null.
     */
    public ArrayList<ImageItem> getChapterImages(String bookName, String chapterName) {
        return queryImages(IMAGES_OF_BOOK + " AND " + CHAPTER + "=?", bookName, baseName(bookName), chapterName);
    }

    // =========================================================================================
    // News events
    // =========================================================================================

    /**
     * Removes every event.
     */
    public void clearEvents() {
        getWritableDatabase().delete(EVENTS, null, null);
    }

    /**
     * Stores an event with the seven values of the events XML, in its order.
     */
    public void insertEvent(String title, String description, String date, String location, String link,
                            String albumId, String time) {
        ContentValues values = new ContentValues();
        values.put(TITLE, title);
        values.put(DESCRIPTION, description);
        values.put(DATE, date);
        values.put(LOCATION, location);
        values.put(LINK, link);
        values.put(EVENT_ALBUM, albumId);
        values.put(TIME, time);
        getWritableDatabase().insert(EVENTS, null, values);
    }

    /**
     * Returns the events in the order they were stored, or null.
     */
    public EventItem[] getEvents() {
        Cursor c = getReadableDatabase().query(EVENTS, new String[]{TITLE, DESCRIPTION, DATE, LOCATION, LINK,
                EVENT_ALBUM, TIME}, null, null, null, null, ID);
        return readRows(c, EventItem[]::new, row -> new EventItem(row.getString(0), row.getString(1), row.getString(2),
                row.getString(3), row.getString(4), row.getString(5), row.getString(6)));
    }

    /**
     * Reads each row of the cursor with the reader, in order, and closes the cursor; null when it
     * has no rows.
     */
    private static <T> T[] readRows(Cursor c, IntFunction<T[]> newArray, Function<Cursor, T> reader) {
        try {
            if (c.getCount() == 0) {
                return null;
            }
            T[] rows = newArray.apply(c.getCount());
            for (int i = 0; c.moveToNext(); i++) {
                rows[i] = reader.apply(c);
            }
            return rows;
        } finally {
            c.close();
        }
    }

    private int count(String table, String where, String... args) {
        Cursor c = getReadableDatabase().query(table, new String[]{"COUNT(*)"}, where, args, null, null, null);
        try {
            c.moveToFirst();
            return c.getInt(0);
        } finally {
            c.close();
        }
    }
}
