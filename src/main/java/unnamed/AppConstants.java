package unnamed;

/**
 * The app's constants: backend URLs, intent extra keys, preference keys, request parameter names,
 * reply keys and marker values, plus a few static flags shared between screens. Where the screens
 * name one extra, preference or parameter under several constants, those constants hold one value
 * (an alias names the constant it equals), so that sender and reader meet.
 */
public class AppConstants {

    /** The backend's base URL; every server URL below is this plus a path. */
    public static final String BASE_URL = "http://localhost:8765/";
    public static final String SERVER_URL = BASE_URL + "api/library"; // library home: banners, categories, album rows
    public static final String sliderUrl = SERVER_URL; // the splash screen's prefetch of the same reply
    public static final String DATA_URL = SERVER_URL; // the JSON timing test screen
    public static final String TAB_DATA_URL = BASE_URL + "api/tabs";
    public static final String SEARCH_URL = BASE_URL + "api/search";
    public static final String ALBUMS_URL = BASE_URL + "api/albums"; // next page of a tab
    public static final String ALBUM_DETAILS_URL = BASE_URL + "api/album"; // one album by name
    public static final String CATEGORY_IMAGE_URL = BASE_URL + "files/categories/"; // + name + ".png"
    public static final String LOGIN_URL = BASE_URL + "api/login";
    public static final String PROFILE_URL = BASE_URL + "api/profile";
    public static final String apiUrl = BASE_URL + "api/account"; // sign-up, forgot password, resend link
    public static final String changePasswordUrl = BASE_URL + "api/password";
    public static final String PURCHASE_VALIDATE_URL = BASE_URL + "api/purchase";
    public static final String publisherLoginUrl = BASE_URL + "publisher/";
    public static final String publisherUrl = publisherLoginUrl;
    public static final String dynamicLinkPrefix = "https://"; // scheme of the shared album links

    /** True until the splash screen has opened the main screen; the splash prompt and fetch run only while it is. */
    public static boolean splashPending = true;
    /** Set when the main screen stops playback and downloads on exit. */
    public static boolean stopRequested = false;
    /** The old download manager's job: album information only. */
    public static boolean isInfoOnly = false;
    /** The old download manager's job: one track. */
    public static boolean isTrackDownload = false;
    /** Days (by day of month) after which the cached library is fetched again. */
    public static final int refreshDays = 1;
    /** Days (by day of month) after which the event list is fetched again. */
    public static final int eventUpdateInterval = 1;

    /** Intent extra keys, bundle keys, preference keys and request parameter names. */
    public static final class ExtraKeys {
        // Who started a screen (all one key; the purchase screen and the old download manager use the literal).
        public static final String ORIGIN = "callingActivity";
        public static final String CALLER = ORIGIN;
        public static final String CALLING_ACTIVITY = ORIGIN;
        public static final String SOURCE = ORIGIN;
        public static final String SOURCE_ACTIVITY = ORIGIN;
        public static final String SOURCE_TAG = ORIGIN;
        public static final String EXTRA_SOURCE_TAG = ORIGIN;
        public static final String EXTRA_ORIGIN = ORIGIN;
        public static final String EXTRA_SOURCE = ORIGIN; // also the service's operation (which receiver sent it)
        public static final String EXTRA_OPERATION = ORIGIN;
        public static final String source = ORIGIN;
        public static final String calledFrom = ORIGIN;
        public static final String callerKey = ORIGIN;
        public static final String sourceNameExtra = ORIGIN;
        public static final String intentCaller = ORIGIN;
        public static final String callerActivityKey = ORIGIN;
        // Caller values the screens compare with.
        public static final String SOURCE_MAIN = "MusicPlayerActivity-Menu"; // the player opened the bookmark list for result
        public static final String CALLER_PLAYER = SOURCE_MAIN; // the player opened the highlight list for result
        public static final String RESULT_CALLER = SOURCE_MAIN; // the player opened the chapter list for result
        public static final String PLAYER_MENU = SOURCE_MAIN;
        public static final String fromBookmarkList = "BookmarkListActivity-Menu"; // a bookmark opened the player
        public static final String albumInfoOrigin = "AlbumInfoDownload"; // "TAG" of the info-only download job

        // The album (book) name, which is also its folder name.
        public static final String BOOK_NAME = "selectedBook";
        public static final String ALBUM_NAME = BOOK_NAME;
        public static final String EXTRA_ALBUM_NAME = BOOK_NAME;
        public static final String EXTRA_ALBUM_TITLE = BOOK_NAME;
        public static final String BANNER_ALBUM = BOOK_NAME;
        public static final String EXTRA_ALBUM_ID = BOOK_NAME;
        public static final String EXTRA_TITLE = BOOK_NAME;
        public static final String TRACK_NAME = BOOK_NAME;
        public static final String IMAGE_NAME = BOOK_NAME;
        public static final String FILE_PATH = BOOK_NAME;
        public static final String albumId = BOOK_NAME;
        public static final String bookName = BOOK_NAME;
        public static final String bookIdKey = BOOK_NAME;
        public static final String folderExtra = BOOK_NAME;
        public static final String folderNameKey = BOOK_NAME;

        // The base URL of the album's tracks.
        public static final String BOOK_ID = "serverUrl";
        public static final String EXTRA_BASE_URL = BOOK_ID;
        public static final String CONTENT = BOOK_ID;
        public static final String bookId = BOOK_ID;
        public static final String serverUrlKey = BOOK_ID;

        // The download mode: "normal", LibraryTypes.CREATE_MODE or LibraryTypes.UPDATE_MODE.
        public static final String DOWNLOAD_MODE = "downloadAction";
        public static final String EXTRA_SOURCE_TYPE = DOWNLOAD_MODE;
        public static final String UPDATE_SEVERITY = DOWNLOAD_MODE;
        public static final String downloadActionKey = DOWNLOAD_MODE;

        // Download queue hand-over.
        public static final String DOWNLOAD_SINGLE = "singleChapter"; // true: one chapter, false: the whole album
        public static final String fromRequest = DOWNLOAD_SINGLE;
        public static final String multiSelectKey = DOWNLOAD_SINGLE;
        public static final String SOURCE_TYPE = "sourceType"; // int
        public static final String sourceTypeExtra = SOURCE_TYPE;
        public static final String keepVisibleKey = "keepVisible";
        public static final String finishWhenDoneExtra = keepVisibleKey;
        public static final String dialogTypeKey = "dialogType";
        public static final String trackNameKey = "trackName";

        // Into the player: chapter index, start and stop points, start index, skip flag.
        public static final String chapterNumber = "chapterNumber"; // int
        public static final String CHAPTER_POSITION = chapterNumber;
        public static final String CHAPTER_ID = chapterNumber;
        public static final String ALBUM_ID = chapterNumber; // the chapter index from the library's now-playing button; the cover URL into the purchase screen
        public static final String EXTRA_POSITION = chapterNumber;
        public static final String chapterIndexKey = chapterNumber;
        public static final String startPoint = "startPoint"; // long from the highlight list, String from the now-playing buttons
        public static final String START_POINT = startPoint;
        public static final String CHAPTER_TITLE = startPoint;
        public static final String TRACK_TITLE = startPoint;
        public static final String EXTRA_SUBTITLE = startPoint;
        public static final String stopPoint = "stopPoint";
        public static final String STOP_POINT = stopPoint;
        public static final String CHAPTER_PATH = stopPoint;
        public static final String AUDIO_URL = stopPoint;
        public static final String TRACK_PATH = stopPoint;
        public static final String EXTRA_TYPE = stopPoint; // also sent by the splash prefetch as a parameter
        public static final String trackIndex = "trackIndex"; // int
        public static final String TRACK_INDEX = trackIndex;
        public static final String PENDING_POSITION = trackIndex;
        public static final String skipPlayback = "skipPlayback"; // boolean
        public static final String SAME_TRACK = skipPlayback;
        public static final String linkBookName = "bookmarkBook"; // bookmark into the player
        public static final String BOOKMARK_TITLE = linkBookName;
        public static final String linkBookmarkName = "bookmarkChapter";
        public static final String CHAPTER_NAME = linkBookmarkName;
        public static final String linkTimeText = "bookmarkTime";
        public static final String BOOKMARK_POINT = linkTimeText;
        public static final String HIGHLIGHT_DETAIL = "highlightDetail";
        public static final String fullscreenFlag = "hideNavigation"; // boolean, into the full-screen viewer
        public static final String hideNavigationKey = fullscreenFlag;
        public static final String TRACK_TYPE = "trackType";
        public static final String CURRENT_BOOK = "currentBook";

        // Album details and purchase.
        public static final String ALBUM = "albumDetails"; // String[27] of the album's fields
        public static final String ALBUM_DETAILS = ALBUM;
        public static final String EXTRA_ALBUM_DETAILS = ALBUM;
        public static final String albumDetails = ALBUM;
        public static final String EXTRA_ALBUM_IMAGE = "albumImage"; // PNG bytes of the row image
        public static final String ALBUM_IMAGE = EXTRA_ALBUM_IMAGE;
        public static final String BOOK_DISPLAY_NAME = ALBUM_ID; // the cover URL into the purchase screen, read there as ALBUM_ID
        public static final String SKU = "sku";
        public static final String PAY_MODE = SKU;
        public static final String PRODUCT_ID = SKU;
        public static final String PURCHASED = "purchased"; // boolean result of the purchase screen
        public static final String LICENSE_RESPONSE = PURCHASED;
        public static final String purchaseValidated = PURCHASED;
        public static final String PURCHASE_TOKEN = "INAPP_PURCHASE_DATA"; // the purchase JSON
        public static final String GOOGLE_JASON = PURCHASE_TOKEN;
        public static final String PLAY_MUSIC = "playMusic";
        public static final String XML_FAIL_MSG = "errorMessage";
        public static final String intentErrormsg = XML_FAIL_MSG;

        // Result message of the login, sign-up, password and change-password screens.
        public static final String resultMessage = "resultMessage";
        public static final String loginMessage = resultMessage;
        public static final String EXTRA_MESSAGE = resultMessage;
        public static final String LOGIN_ACCOUNT = resultMessage;

        // Library and tabs.
        public static final String CATEGORY = "category"; // also the heading of the category row
        public static final String EXTRA_SELECTED_TAB = CATEGORY;
        public static final String ALBUM_TYPE = "album_type";
        public static final String EXTRA_LIBRARY_TYPE = ALBUM_TYPE;
        public static final String CATEGORY_LIST = "category_list";
        public static final String EXTRA_TAB_NAMES = CATEGORY_LIST;
        public static final String IS_SEARCH = "focusSearch";
        public static final String EXTRA_FOCUS_SEARCH = IS_SEARCH;
        public static final String TAB_TYPE = "tabType";
        public static final String SLIDER_ACTION = "sliderAction";

        // Launch, notification and service commands.
        public static final String EXTRA_FLAG = "fromNotification"; // boolean, the main screen then opens the event list
        public static final String EXTRA_NOTIFICATION = EXTRA_FLAG;
        public static final String EXTRA_ACTION = "notificationAction"; // which notification button
        public static final String EXTRA_NOTIFICATION_KEY = EXTRA_ACTION;
        public static final String EXTRA_IN_CALL = "inCall"; // boolean
        public static final String EXTRA_FROM_NOTIFICATION = EXTRA_IN_CALL;

        // Preference keys.
        public static final String PREF_LAST_FETCH = "lastFetchDate"; // date of the cached library
        public static final String LAST_UPDATED = PREF_LAST_FETCH;

        // Request parameter names.
        public static final String EXTRA_TAG = "page";
        public static final String PARAM_SEARCH = "search";
        public static final String PARAM_PAGE = "page";
        public static final String PARAM_PLATFORM = "platform";
        public static final String PARAM_MY_ALBUMS = "my_albums";
        public static final String PARAM_QUERY = "query";
        public static final String PARAM_KEYWORDS_FLAG = "keywords_flag";
        public static final String PARAM_ACTIVE = "active";
        public static final String PARAM_TAG_NAMES = "tag_names";
        public static final String PARAM_LIBRARY_TYPE = "library_type";
        public static final String LAST_ALBUM_ID = "last_album_id";
        public static final String LOAD_MORE = "load_more";
        public static final String ALL_CATEGORIES = "all_categories";
        public static final String REQUEST_TYPE = "type";
        public static final String PAGE_NUMBER = "page_number";
        public static final String ROW_LIMIT = "row_limit";
        public static final String MOBILE = "mobile"; // the "1" flag of every app request
        public static final String requestType = MOBILE;
        public static final String signUpFlag = MOBILE;
        public static final String NOTLOGGED_IN = "not_logged_in";
        public static final String BOOK_NAME_PARAM = "book_name";
        public static final String GOOGLE_PURCHASE_ID = "user_id";
        public static final String PAYMENT_TYPE = "payment_type"; // the version code
        public static final String GOOGLE_STATUS = "google_status";
        public static final String GOOGLE_SIGNATURE = "google_signature";
        public static final String BOUGHT_PRICE = "bought_price";
        public static final String TRACK_ID = "track_id";
    }

    /** Extra keys of the notification's now-playing tap, the same keys the player reads. */
    public static final class TRACK_KEYS {
        public static final String CHAPTER_NUMBER = ExtraKeys.chapterNumber;
        public static final String BOOK_NAME = ExtraKeys.bookName;
        public static final String START_POINT = ExtraKeys.startPoint;
        public static final String STOP_POINT = ExtraKeys.stopPoint;
        public static final String CALLER = ExtraKeys.calledFrom;
    }

    /** Caller values that select the player's start branch. */
    public static final class CallerTypes {
        public static final String chapterList = "DownloadManagerActivity";
        public static final String highlightList = "HighlightListActivity";
        public static final String nowPlayingShortcut = "SHORTCUT-MENU"; // contained in every now-playing caller
    }

    /** Album types and versions, markers, download modes, reply codes and bundle keys. */
    public static final class LibraryTypes {
        public static final String ALL = "All";
        public static final String FREE = "Free"; // the album "type" values
        public static final String PAID = "Paid";
        public static final String paidType = PAID;
        public static final int FULL_VERSION = 1;
        public static final int DEMO_VERSION = 2;
        // Marker of a demo album's name and folder.
        public static final String DEMO_SUFFIX = " - Demo";
        public static final String SAMPLE_DOWNLOAD_URL = DEMO_SUFFIX;
        public static final String ONLINE_ALBUM_MARKER = DEMO_SUFFIX;
        public static final String FOLDER_SUFFIX = DEMO_SUFFIX;
        public static final String SUFFIX = DEMO_SUFFIX;
        public static final String demoSuffix = DEMO_SUFFIX;
        public static final String bookTypeMarker = DEMO_SUFFIX;
        public static final String demoFolderMarker = DEMO_SUFFIX;
        public static final String PINNED_KEY_SUFFIX = DEMO_SUFFIX; // a paid album is also stored as its demo
        public static final String PINNED_CATEGORY = PAID;
        public static final String IMAGES = " - Images";
        public static final String PRELOADED = "Preloaded"; // album keys whose chapters ship with the app
        public static final String ALL_ALBUMS = ALL;
        public static final String ALL_BOOKS = ALL;
        public static final String NULL = "null"; // empty narrator or keywords
        // Download modes and the update severities that choose them.
        public static final String CREATE_MODE = "Replace"; // the album folder is wiped first
        public static final String DEFAULT_SOURCE = CREATE_MODE;
        public static final String overwriteAction = CREATE_MODE;
        public static final String SEVERITY_REPLACE = CREATE_MODE;
        public static final String majorUpdateMessage = CREATE_MODE;
        public static final String UPDATE_MODE = "Update";
        public static final String updateAction = UPDATE_MODE;
        public static final String SEVERITY_UPDATE = UPDATE_MODE;
        public static final String minorUpdateMessage = UPDATE_MODE;
        public static final String versionMismatchMessage = UPDATE_MODE;
        public static final String successMessage = "SUCCESS";
        public static final String abortMessage = "ABORTED";
        // Deep-link paths and notification tags.
        public static final String ALBUM_TYPE = "album";
        public static final String categoryPath = ALBUM_TYPE;
        public static final String LIBRARY_TYPE = "library";
        // Purchase validation.
        public static final String PURCHASE_TYPE = "purchase_type";
        public static final String GIFT_CARD = "gift_card";
        public static final String PLAYSTORE = "playstore";
        public static final String NO_ERROR = "NO_ERROR";
        public static final String STORE_NO_ERROR = "STORE_NO_ERROR";
        // Request parameter names.
        public static final String requestTypeKey = "request_type";
        public static final String typeKey = "type";
        // Saved-state keys.
        public static final String SAVED_STATE_KEY = "restoredFromState";
        public static final String wasRestored = "wasRestored";
        public static final String isHighlighting = "isHighlighting";
        public static final String highlightStart = "highlightStart";
    }

    /** Key of the album array in the album-by-name reply. */
    public static final class AlbumListKeys {
        public static final String B_ALBUM_LIST = "albums";
    }

    /** Reply keys of the purchase validation and the change-password request, and the change-password action. */
    public static final class ResponseKeys {
        public static final String SUCCESS = "success";
        public static final String MESSAGE = "message";
        public static final String SUCCESS_MESSAGE = "success_message";
        public static final String DETAIL_MESSAGE = "detail_message";
        public static final String QUANTITY = "quantity";
        public static final String PURCHASE_ORDER_ID = "purchase_order_id";
        public static final String PRODUCT_ID = "product_id";
        public static final String PURCHASE_STATUS = "purchase_status";
        public static final String PURCHASE_TIME = "purchase_time";
        public static final String ORDER_ID = "orderId"; // in the store's purchase JSON
        public static final String actionValue = "change_password";
        public static final String userIdKey = "user_id";
        public static final String passwordKey = "password";
        public static final String confirmKey = "new_password";
        public static final String statusKey = "status";
        public static final String messageKey = "message";
        public static final String codeKey = "code";
    }

    /** Success values of the account replies; compared as ints. */
    public static final class ResponseCodes {
        public static final int SUCCESS_CODE = 200;
        public static final int SUCCESS_STATUS = 1;
        public static final int successStatus = SUCCESS_STATUS;
        public static final int successSubStatus = 1;
        public static final int successCode = SUCCESS_CODE;
        public static final int successType = SUCCESS_STATUS;
    }

    /** Login request parameters, login types and reply keys. */
    public static final class Login {
        public static final String EMAIL = "email";
        public static final String PASSWORD = "password";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String PROVIDER_ID = "provider_id";
        public static final String PROVIDER_UID = "provider_uid";
        public static final String EMAIL_LOGIN_TYPE = "email";
        public static final String PROFILE_REQUEST_TYPE = "profile";
        public static final String STATUS = "status";
        public static final String MESSAGE = "message";
        public static final String RESPONSE_CODE = "code";
        public static final String EXTRA_EMAIL = "email"; // extra into the login-problem screen
        public static final String SESSION_KEY = "userSession";
    }

    /** Social login values. */
    public static final class Social {
        public static final String LOGIN_TYPE = "social";
        public static final String DEFAULT_PROVIDER = "email"; // the provider sent with an email login
        public static final String FACEBOOK_PROVIDER = "facebook.com"; // Firebase's provider id
        public static final int DEFAULT_ROLE = 1;
    }

    /** Provider ids. */
    public static final class Providers {
        public static final String FACEBOOK_PROVIDER_ID = Social.FACEBOOK_PROVIDER;
    }

    /** Session keys. */
    public static final class SessionKeys {
        public static final String SESSION_KEY = Login.SESSION_KEY;
    }

    /** Keys of the login reply's user details and album list. */
    public static final class UserKeys {
        public static final String DETAILS = "details";
        public static final String ALBUMS = "albums";
        public static final String UID = "uid";
        public static final String FIRST_NAME = "first_name";
        public static final String LAST_NAME = "last_name";
        public static final String EMAIL = "email";
        public static final String SOURCE = "source";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String ROLE = "role";
        public static final String STATUS = "status";
        public static final String AVATAR_URL = "avatar_url";
        public static final String SECRET = "secret";
        public static final String PROVIDER_ID = "provider_id";
    }

    /** The request type parameter of the login and profile requests. */
    public static final class Request {
        public static final String TYPE = "type";
    }

    /** The "1" flag parameter and the result message extra. */
    public static final class Keys {
        public static final String FLAG = ExtraKeys.MOBILE;
        public static final String MESSAGE = ExtraKeys.resultMessage;
    }

    /** Keys of the sign-up and password requests and replies. */
    public static final class ApiKeys {
        public static final String emailExtra = Login.EXTRA_EMAIL;
        public static final String emailKey = "email";
        public static final String passwordKey = "password";
        public static final String firstNameKey = "first_name";
        public static final String lastNameKey = "last_name";
        public static final String signUpType = "signup";
        public static final String forgotPasswordType = "forgot_password";
        public static final String resendLinkType = "resend_link";
        public static final String statusKey = "status";
        public static final String subStatusKey = "sub_status";
        public static final String messageKey = "message";
    }

    /** Default-preference keys of the rating prompt. */
    public static final class PrefKeys {
        public static final String LAUNCH_COUNT_KEY = "launchCount";
        public static final String RATE_KEY = "rated";
    }

    /** The rating banner: the same preference keys, and the launch count at which it shows. */
    public static final class RatingSettings {
        public static final String LAUNCH_COUNT = PrefKeys.LAUNCH_COUNT_KEY;
        public static final String RATED = PrefKeys.RATE_KEY;
        public static final int SHOW_AFTER = 5;
    }

    /** Push topics. */
    public static final class TopicNames {
        public static final String ALL_TOPIC = "all";
        public static final String UPDATE_TOPIC = "update";
    }

    /** Actions of the player notification's buttons. */
    public static final class NotificationActions {
        public static final String PLAY_PAUSE = "com.dorbeto.giri_music.action.PLAY_PAUSE";
        public static final String PREVIOUS = "com.dorbeto.giri_music.action.PREVIOUS";
        public static final String NEXT = "com.dorbeto.giri_music.action.NEXT";
    }

    /** The same button actions, as the notification receiver names them. */
    public static final class Actions {
        public static final String PAUSE = NotificationActions.PLAY_PAUSE;
        public static final String PREVIOUS = NotificationActions.PREVIOUS;
        public static final String NEXT = NotificationActions.NEXT;
    }

    /** Operations of the player service's start intent: which receiver sent it. */
    public static final class RequestTypes {
        public static final String PAUSE = "HeadsetReceiver";
        public static final String INTERRUPT = "PhoneStateReceiver";
        public static final String NOTIFICATION = "NotificationBroadcastReceiver";
    }

    /** File extensions of the album XML (stored disguised) and the chapter audio. */
    public static final class FileExtensions {
        public static final String soxExtension = ".sox";
        public static final String xmlExtension = ".xml";
    }

    /** The same extensions, as the download screens name them. */
    public static final class FileTypes {
        public static final String encodedExtension = FileExtensions.soxExtension;
        public static final String xmlExtension = FileExtensions.xmlExtension;
        public static final String extension = ".sof";
        public static final String trackExtension = extension;
    }

    /** Extension of the album XML while it is imported. */
    public static final class PathConfig {
        public static final String XML_EXTENSION = FileExtensions.xmlExtension;
    }

    /** Extension of a chapter's audio file. */
    public static final class FileSuffixes {
        public static final String FILE_EXTENSION = FileTypes.extension;
    }
}
