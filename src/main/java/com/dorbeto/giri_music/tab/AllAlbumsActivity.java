/*
 * Shows a music album library as swipeable tabs, one for each tag name passed in the launching
 * intent plus a leading All tab, and swaps them for a search result list while a query is typed.
 * onCreate reads the intent, builds the tabs and pager, and wires up search and the header.
 * loadAlbums then starts TabDataTask, which fetches albums for every tab, writes the raw JSON to a
 * file per library type, fills the static albumsByTab map and rebuilds the tab pager. SearchTask
 * sends the query, keyword flag and tag list to the search endpoint and appends results to albums,
 * shown through albumListAdapter in albumList. TabHost and ViewPager are kept on the same index in
 * both directions, and tapping a search result opens AlbumDetailsActivity with the album's fields
 * packed into a string array.
 */
package com.dorbeto.giri_music.tab;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SearchView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.dorbeto.giri_music.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AlbumListAdapter;
import unnamed.AlbumListFragment;
import unnamed.AlbumPageTransformer;
import unnamed.AlbumTabContentFactory;
import unnamed.ApiClient;
import unnamed.Album;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.TabbedBaseActivity;
import unnamed.JsonFileCache;
import unnamed.TabPagerAdapter;

/**
 * Activity hosting the tab strip, the pager and the search list; it listens to both tab changes
 * and page changes so either control can drive the other.
 */
public class AllAlbumsActivity extends TabbedBaseActivity implements
        TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {

    /**
     * Sent to AlbumDetailsActivity as EXTRA_SOURCE_TAG with each opened album.
     */
    public static String sourceTag = "AllAlbumsActivity";

    public JsonFileCache localStorage;
    public ViewPager viewPager;
    public TabPagerAdapter pagerAdapter;
    /**
     * Search results backing the list; onItemClick reads it by row position, so it must hold the
     * rows in displayed order. SearchTask appends here directly only while no adapter exists.
     */
    public ArrayList<Album> albums = new ArrayList<>();
    public AlbumListAdapter albumListAdapter;
    /**
     * Tab name to filtered album list, filled by TabDataTask. It is static, so it is shared by
     * every instance of the activity, and each onCreate replaces it with an empty map. Its size
     * decides whether the tabs are shown or the progress bar keeps spinning.
     */
    public static HashMap<String, ArrayList<Album>> albumsByTab;
    public TabDataTask tabDataTask;

    public RelativeLayout emptyView;
    public ImageView emptyViewImage;
    public TextView emptyViewText;
    public TextView emptyViewMessage;

    public List<Fragment> fragments;
    public TabHost tabHost;
    public ListView albumList;
    public SearchView searchView;
    public SearchTask searchTask;
    public ProgressBar progressBar;
    public HorizontalScrollView tabScrollView;
    /**
     * Tab titles in display order; index 0 is the All entry and the rest come from the intent. It
     * is static and rebuilt by initTabNames, and tab index, page index and fragment index all
     * refer to the same entry.
     */
    public static ArrayList<String> tabNames = new ArrayList<>();
    public String selectedTab;
    /**
     * One of the LibraryTypes values; it drives the request parameter, cache file name, album type
     * filter and window title.
     */
    public String libraryType = "All";

    public AppUtils connectionHelper;

    public TextView noResultsText;

    // Keywords
    // Keywords checkboxes
    public CheckBox keywordsCheckBox;
    public ImageButton searchFilterButton;
    public LinearLayout keywordLayout;
    public TextView keywordsText;
    /**
     * Tracks whether the keyword panel is shown; searchFilterButton toggles it.
     */
    public boolean keywordLayoutVisible = false;
    /**
     * Either empty or "keywords", sent with every search as PARAM_KEYWORDS_FLAG.
     */
    public String keywordsFilter = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // setContentView must come before all the findViewById calls below, or they would find
        // nothing.
        setContentView(R.layout.layout_online_albums_library);

        localStorage = new JsonFileCache(this);
        // A fresh map each time, so tabs are not shown until TabDataTask refills it for this
        // activity.
        albumsByTab = new HashMap<>();

        viewPager = findViewById(R.id.viewpager);
        tabScrollView = findViewById(R.id.tabScrollView);
        connectionHelper = new AppUtils();

        albumList = findViewById(R.id.list);
        progressBar = findViewById(R.id.progressBar1);
        noResultsText = findViewById(R.id.result_not_found);
        keywordsCheckBox = findViewById(R.id.checkBox_keywords_availiable);
        keywordsText = findViewById(R.id.txt_Keywords);
        keywordLayout = findViewById(R.id.layout_textview_keyword);
        searchFilterButton = findViewById(R.id.search_filter);

        // Empty view
        emptyView = findViewById(R.id.empty);
        emptyViewImage = findViewById(R.id.image_view_empty);
        emptyViewText = findViewById(R.id.txt_empty);
        emptyViewMessage = findViewById(R.id.txt_message);

        // Tab names must exist before setupTabPager, which creates one tab and one fragment per
        // name.
        initTabNames();

        selectedTab = getIntent().getStringExtra(AppConstants.ExtraKeys.EXTRA_SELECTED_TAB);
        libraryType = getIntent().getStringExtra(AppConstants.ExtraKeys.EXTRA_LIBRARY_TYPE);
        // A missing extra falls back to All, so the later equals calls on libraryType never run on
        // null.
        if (libraryType == null) {
            libraryType = "All";
        }

        // Order matters: tabs and pager are built first and stay hidden while albumsByTab is
        // empty, then search and header are wired, and loadAlbums comes last to fetch data and
        // rebuild the pager.
        setupTabPager();
        setupSearch();
        setupHeader();
        loadAlbums();

        // Open details screen for item
        albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {

                // position indexes albums directly, the search results shown in albumList.
                Album album = albums.get(position);
                ImageView img = view.findViewById(R.id.imageViewAlbum);

                // Fields are packed by position, not by key, so AlbumDetailsActivity must read
                // each index in this same order; "" + turns the id and the images count into
                // strings.
                String[] albumDetails = new String[]{
                        "" + album.getId(),
                        album.getAlbumName(),
                        album.getAuthorName(),
                        album.getReleaseDate(),
                        album.getCategory(),
                        album.getSmallImageUrl(),
                        album.getLargeImageUrl(),
                        album.getInformation(),
                        album.getType(),
                        album.getFullTracksDownloadUrl(),
                        album.getSampleTracksDownloadUrl(),
                        album.getGoogleInAppSku(),
                        album.getBuyCdLink(),
                        "" + album.getImagesAvailable(),
                        album.getImagesUrl(),
                        album.getImagesXmlVersion(),
                        album.getFullXmlVersion(),
                        album.getDemoXmlVersion(),
                        album.getSavedImagesXmlVersion(),
                        album.getSavedFullXmlVersion(),
                        album.getSavedDemoXmlVersion(),
                        album.getAdUnitId(),
                        album.getNarratorName(),
                        album.getKeywords(),
                        album.getAlbumDisplayName(),
                        album.getMrpAndroid(),
                        album.getMrpIos()};

                // The album name is also sent on its own as the screen title.
                Intent i = new Intent(getApplicationContext(), AlbumDetailsActivity.class);
                i.putExtra(AppConstants.ExtraKeys.EXTRA_ALBUM_DETAILS, albumDetails);
                i.putExtra(AppConstants.ExtraKeys.EXTRA_SOURCE_TAG, sourceTag);
                i.putExtra(AppConstants.ExtraKeys.EXTRA_ALBUM_TITLE, album.getAlbumName());
                startActivity(i);
            }
        });

        searchFilterButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each press flips the keyword panel between VISIBLE and GONE and keeps
                // keywordLayoutVisible in step.
                if (!keywordLayoutVisible) {
                    keywordLayout.setVisibility(View.VISIBLE);
                    keywordLayoutVisible = true;
                } else {
                    keywordLayout.setVisibility(View.GONE);
                    keywordLayoutVisible = false;
                }
            }
        });

        keywordsCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                // Changing the checkbox reruns the current query at once, even an empty one. The
                // previous search is cancelled and the list emptied first, so old and new results
                // don't mix.
                keywordsFilter = isChecked ? "keywords" : "";
                // to update the listview of Keyword with checkbox Changing.
                cancelSearch();
                clearAlbums(); // clear the old albums
                searchTask = new SearchTask();
                // The thread pool executor lets this task start without waiting behind other
                // AsyncTasks on the default serial executor.
                searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{searchView.getQuery().toString()});
            }
        });

    }

    public void loadAlbums() {
        // When offline no task starts; the empty view shows a retry message, and each click on it
        // calls loadAlbums again, repeating the check.
        if (connectionHelper.isNetworkConnected(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            // A running tab task is cancelled before a new one starts; a cancelled AsyncTask skips
            // onPostExecute, so only the newest response rebuilds the tabs.
            if (tabDataTask != null) {
                tabDataTask.cancel(true);
            }

            tabDataTask = new TabDataTask();
            tabDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            progressBar.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyViewImage.setImageResource(R.drawable.btn_tap_to_download);
            emptyViewText.setText(R.string.toast_event_list_no_interNet_connection);
            emptyViewMessage.setText(R.string.btn_retry);
            emptyViewMessage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    loadAlbums();
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // Both tasks are cancelled so their onPostExecute never runs against the views of this
        // destroyed activity.
        cancelSearch();
        if (tabDataTask != null)
            tabDataTask.cancel(true);
        super.onDestroy();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {
        // Called repeatedly during a swipe; it mirrors the pager's current item onto the tab strip
        // and recenters it, the reverse of onTabChanged.
        int selectedItem = viewPager.getCurrentItem();
        tabHost.setCurrentTab(selectedItem);

        selectAndCenterTab(selectedItem);
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * Acts only when an adapter exists. Emptying albums and detaching and nulling the adapter
     * makes the next SearchTask result build a new one through setupAdapter.
     */
    public void clearAlbums() {
        if (albumListAdapter != null) {
            albums.clear();
            albumListAdapter.notifyDataSetChanged();
            albumList.setAdapter(null);
            albumListAdapter = null;
        }
    }

    // Selects the tab and scrolls it to the middle of the screen
    public void selectAndCenterTab(int position) {
        tabHost.setCurrentTab(position);

        TabWidget tabWidget = tabHost.getTabWidget();
        // Window width in pixels, used to place the tab's middle at the screen's middle.
        int width = getWindowManager().getDefaultDisplay().getWidth();

        // Example: on a 1080-wide screen, a tab with left 900 and width 200 gives 900 + 100 - 540
        // = 460. A tab with left 300 gives -140, which is clamped to 0 below because the scroll
        // view can't scroll left of its start.
        int scrollPos = tabWidget.getChildAt(position).getLeft()
                + (tabWidget.getChildAt(position).getWidth() / 2) - (width / 2);

        if (scrollPos < 0) scrollPos = 0;

        tabScrollView.scrollTo(scrollPos, 0);
    }

    // starting task for searching
    public class SearchTask extends AsyncTask<String, String, JSONObject> {

        /* Before starting background thread
         * show the progress bar
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Hides the no-results text from the previous search while the new one loads.
            noResultsText.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);

        }

        /**
         * Runs off the UI thread and builds the search request from the query, the keyword flag,
         * page 1, the active flag and the quoted tag list.
         */
        @Override
        public JSONObject doInBackground(String... args) {
            ApiClient apiClient = new ApiClient();
            HashMap<String, String> params = new HashMap<>();
            // args[0] is the query text; every caller passes exactly one string.
            params.put(AppConstants.ExtraKeys.PARAM_QUERY, args[0]);
            params.put(AppConstants.ExtraKeys.PARAM_KEYWORDS_FLAG, keywordsFilter);
            params.put(AppConstants.ExtraKeys.PARAM_PAGE, "1");
            params.put(AppConstants.ExtraKeys.PARAM_ACTIVE, "1");
            // Tag list
            String tagList = "";
            // Starts at 1 to skip the All entry. For tab names All, Rock, Jazz the list becomes
            // 'Rock','Jazz': each name is quoted and the names are comma separated.
            for (int i = 1; i < tabNames.size(); i++) {
                if (tagList.equalsIgnoreCase("")) {
                    tagList = "'" + tabNames.get(i) + "'";
                } else {
                    tagList = tagList + ",'" + tabNames.get(i) + "'";
                }
            }

            params.put(AppConstants.ExtraKeys.PARAM_TAG_NAMES, tagList);
            params.put(AppConstants.ExtraKeys.PARAM_PAGE, "1");

            // makeHttpRequest runs here on the background thread; its result, possibly null, is
            // handed to onPostExecute.
            return apiClient.makeHttpRequest(AppConstants.SEARCH_URL, params);
        }

        /* After completing background task
         * After that called on UI thread, note that this method
         * is not called if task is cancelled.
         */
        @Override
        public void onPostExecute(JSONObject response) {
            // Runs on the UI thread only when the task was not cancelled, so a search replaced by
            // a later keystroke never adds its results.
            try {
                // org.json getJSONArray throws when "albums" is missing or not an array; that
                // lands in the catch below, which shows an error toast.
                if (response != null) {
                    // Searched albums
                    JSONArray jsonArray = response.getJSONArray("albums");
                    if (jsonArray != null) {
                        JSONObject jsonObj;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObj = jsonArray.getJSONObject(i);

                            // Integer.parseInt throws NumberFormatException for a non-numeric id
                            // or imagesAvailable, which is also caught below. The saved-version
                            // arguments are filled from the same keys as the current ones.
                            Album album = new Album(

                                    Integer.parseInt(jsonObj.getString("id")),
                                    jsonObj.getString("albumName"),
                                    jsonObj.getString("authorName"),
                                    jsonObj.getString("releaseDate"),
                                    jsonObj.getString("category"),
                                    jsonObj.getString("smallImageUrl"),
                                    jsonObj.getString("largeImageUrl"),
                                    jsonObj.getString("information"),
                                    jsonObj.getString("type"),
                                    jsonObj.getString("fullTracksDownloadUrl"),
                                    jsonObj.getString("sampleTracksDownloadUrl"),
                                    jsonObj.getString("googleInAppSKU"),
                                    jsonObj.getString("buyCDLink"),
                                    Integer.parseInt(jsonObj.getString("imagesAvailable")),
                                    jsonObj.getString("imagesUrl"),
                                    jsonObj.getString("imagesXmlVersion"),
                                    jsonObj.getString("fullXmlVersion"),
                                    jsonObj.getString("demoXmlVersion"),
                                    jsonObj.getString("imagesXmlVersion"),
                                    jsonObj.getString("fullXmlVersion"),
                                    jsonObj.getString("demoXmlVersion"),
                                    jsonObj.getString("adUnitId"),
                                    jsonObj.getString("narratorName"),
                                    jsonObj.getString("keywords"),
                                    jsonObj.getString("albumDisplayName"),
                                    jsonObj.getString("mrpAndroid"),
                                    jsonObj.getString("mrpIos"));

                            // Before an adapter exists, albums are collected in the list and shown
                            // together by setupAdapter; once one exists, they are added through
                            // the adapter.
                            if (albumListAdapter == null) {
                                albums.add(album);
                            } else {
                                albumListAdapter.add(album);
                            }
                        } // for loop
                        // Refresh view
                        if (albumListAdapter == null) {
                            setupAdapter();
                        } else {
                            albumListAdapter.notifyDataSetChanged();
                        }
                    } // if jsonArray is not null
                } else {
                    // JSON null response
                    emptyViewText.setText(R.string.error_json_null);
                    // A null response means the request gave no JSON; the toast tells the user,
                    // and the no-results check below also shows its text.
                    Toast.makeText(getApplicationContext(), R.string.toast_cant_fetch_data, Toast.LENGTH_SHORT).show();
                }
                // An empty albums array still builds an adapter, but with count 0, so the
                // no-results text appears in that case too, as well as when no adapter was made.
                if (albumListAdapter == null || albumListAdapter.getCount() == 0) {
                    noResultsText.setVisibility(View.VISIBLE);
                }
                progressBar.setVisibility(View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
                connectionHelper.showErrorToast(e, getApplicationContext());
            }
            super.onPostExecute(response);
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
            progressBar.setVisibility(View.GONE);
        }
    }

    // Starting task for populating tab views
    public class TabDataTask extends AsyncTask<String, String, JSONObject> {

        /**
         * When false, doInBackground requests from the network and onPostExecute writes the
         * response to the cache file for the library type.
         */
        public boolean usedCache;

        /* Before starting background thread
         * show the progress bar
         */
        @Override
        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public JSONObject doInBackground(String... args) {

            if (!usedCache) {

                // Requests every tab's albums in one call, with an empty tag and the quoted tag
                // list built as in SearchTask.
                ApiClient apiClient = new ApiClient();

                // Building parameters
                HashMap<String, String> params = new HashMap<>();
                params.put("tag", "");

                // Tag list
                String tagList = "";
                for (int i = 1; i < tabNames.size(); i++) {
                    if (tagList.equalsIgnoreCase("")) {
                        tagList = "'" + tabNames.get(i) + "'";
                    } else {
                        tagList = tagList + ",'" + tabNames.get(i) + "'";
                    }
                }

                params.put(AppConstants.ExtraKeys.PARAM_TAG_NAMES, tagList);
                params.put(AppConstants.ExtraKeys.PARAM_PAGE, "1");
                params.put(AppConstants.ExtraKeys.PARAM_ACTIVE, "1");

                // All sends no library type, so the server applies no type filter; Free and Paid
                // send their type.
                if (!libraryType.equals(AppConstants.LibraryTypes.ALL)) {
                    params.put(AppConstants.ExtraKeys.PARAM_LIBRARY_TYPE, libraryType);
                }

                return apiClient.makeHttpRequest(
                        AppConstants.TAB_DATA_URL, params);
            } else {
                if (libraryType.equals(AppConstants.LibraryTypes.FREE) && (usedCache = localStorage.fileExists("TabDataFree.txt"))) {
                    return localStorage.readJson("TabDataFree.txt");
                } else if (libraryType.equals(AppConstants.LibraryTypes.PAID) && (usedCache = localStorage.fileExists("TabDataPaid.txt"))) {
                    return localStorage.readJson("TabDataPaid.txt");
                } else if (libraryType.equals(AppConstants.LibraryTypes.ALL) && (usedCache = localStorage.fileExists("TabData.txt"))) {
                    return localStorage.readJson("TabData.txt");
                }
                return null;
            }
        }

        /* After completing background task
         * After that called on UI thread, note that this method
         * is not called if task is cancelled.
         */
        @Override
        public void onPostExecute(JSONObject response) {
            Log.d("OnPost Execute", "post execute is call");
            try {
                if (response != null) {
                    Log.e("JSON RESPONSE", "\n\n\n" + response.toString() + "\n\n\n");
                    // The raw response is saved to a file per library type, TabDataFree.txt,
                    // TabDataPaid.txt or TabData.txt, only when it came from the network.
                    if (libraryType.equals(AppConstants.LibraryTypes.FREE)) {
                        if (!usedCache)
                            localStorage.writeJson(response, "TabDataFree.txt");
                    } else if (libraryType.equals(AppConstants.LibraryTypes.PAID)) {
                        if (!usedCache)
                            localStorage.writeJson(response, "TabDataPaid.txt");
                    } else if (libraryType.equals(AppConstants.LibraryTypes.ALL)) {
                        if (!usedCache)
                            localStorage.writeJson(response, "TabData.txt");
                    }
                    String tabName;
                    ArrayList<Album> tabAlbums;
                    // Loops over every tab name, including All, so the response must hold an array
                    // keyed by each name. A missing key makes getJSONArray throw, and the catch
                    // then shows an error toast without calling setupTabPager.
                    for (int i = 0; i < tabNames.size(); i++) {
                        // Each tab gets its own list, so no two tabs share one.
                        tabAlbums = new ArrayList<>();
                        tabName = tabNames.get(i);
                        JSONArray jsonArray = response.getJSONArray(tabName);
                        if (jsonArray != null) {
                            tabAlbums.clear();
                            JSONObject jsonObj;
                            for (int j = 0; j < jsonArray.length(); j++) {
                                jsonObj = jsonArray.getJSONObject(j);
                                Album album = new Album(
                                        Integer.parseInt(jsonObj.getString("id")),
                                        jsonObj.getString("albumName"),
                                        jsonObj.getString("authorName"),
                                        jsonObj.getString("releaseDate"),
                                        jsonObj.getString("category"),
                                        jsonObj.getString("smallImageUrl"),
                                        jsonObj.getString("largeImageUrl"),
                                        jsonObj.getString("information"),
                                        jsonObj.getString("type"),
                                        jsonObj.getString("fullTracksDownloadUrl"),
                                        jsonObj.getString("sampleTracksDownloadUrl"),
                                        jsonObj.getString("googleInAppSKU"),
                                        jsonObj.getString("buyCDLink"),
                                        Integer.parseInt(jsonObj.getString("imagesAvailable")),
                                        jsonObj.getString("imagesUrl"),
                                        jsonObj.getString("imagesXmlVersion"),
                                        jsonObj.getString("fullXmlVersion"),
                                        jsonObj.getString("demoXmlVersion"),
                                        jsonObj.getString("imagesXmlVersion"),
                                        jsonObj.getString("fullXmlVersion"),
                                        jsonObj.getString("demoXmlVersion"),
                                        jsonObj.getString("adUnitId"),
                                        jsonObj.getString("narratorName"),
                                        jsonObj.getString("keywords"),
                                        jsonObj.getString("albumDisplayName"),
                                        jsonObj.getString("mrpAndroid"),
                                        jsonObj.getString("mrpIos"));

                                // Free and Paid keep only albums whose type equals the library
                                // type; any other library type keeps them all. A tab enters
                                // albumsByTab only once one of its albums passes, so a tab with
                                // none gets no entry, and later puts store the same list again.
                                if (libraryType.equals(AppConstants.LibraryTypes.FREE)) {
                                    if (album.getType().equals(AppConstants.LibraryTypes.FREE)) {
                                        tabAlbums.add(album);
                                        // add albums to tab
                                        albumsByTab.put(tabName, tabAlbums);
                                    }
                                } else if (libraryType.equals(AppConstants.LibraryTypes.PAID)) {
                                    if (album.getType().equals(AppConstants.LibraryTypes.PAID)) {
                                        tabAlbums.add(album);
                                        // add albums to tab
                                        albumsByTab.put(tabName, tabAlbums);
                                    }
                                } else {
                                    tabAlbums.add(album);
                                    // add albums to tab
                                    albumsByTab.put(tabName, tabAlbums);
                                }
                            } /* /second for loop */
                        } /* /if jsonArray is not null */
                    } /* / first for loop */

                    // Refresh view
                    setupTabPager();
                } else {
                    // JSON null response: the spinner stops and the empty view shows why.
                    progressBar.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                    emptyViewText.setText(R.string.toast_cant_fetch_data);
                }
                super.onPostExecute(response);

            } catch (Exception e) {
                e.printStackTrace();
                connectionHelper.showErrorToast(e, getApplicationContext());
            }
        }
    }

    /**
     * Static helper that gives each tab an AlbumTabContentFactory bound to the activity before
     * adding it.
     */
    public static void addTabWithContent(AllAlbumsActivity allAlbumsActivity, TabHost tabHost, TabHost.TabSpec tabSpec) {
        tabSpec.setContent(new AlbumTabContentFactory(allAlbumsActivity));
        tabHost.addTab(tabSpec);
    }

    // Dynamically create content views for fragments
    public final List<Fragment> createFragments() {
        // One fragment per tab name, in the same order as the tabs, so pager page i matches tab i;
        // each fragment receives the tab name and the library type.
        List<Fragment> fList = new ArrayList<>();
        for (int i = 0; i < tabNames.size(); i++) {
            fList.add(AlbumListFragment.newInstance(tabNames.get(i), libraryType));
        }
        return fList;
    }

    public void setupAdapter() {
        // The adapter is built over albums itself, which onItemClick reads by position.
        albumListAdapter = new AlbumListAdapter(this,
                R.layout.album_list_row_layout, albums);
        albumList.setAdapter(albumListAdapter);
        albumListAdapter.notifyDataSetChanged();
    }

    // initializing tab names
    public void initTabNames() {
        // tabNames is static, so entries from an earlier launch are dropped before filling.
        if (tabNames.size() > 0) {
            tabNames.clear();
        }

        tabNames.add(AppConstants.LibraryTypes.ALL);

        // The intent must carry EXTRA_TAB_NAMES: a missing extra gives null, and
        // ArrayList.addAll(null) throws NullPointerException.
        tabNames.addAll(getIntent().getStringArrayListExtra(AppConstants.ExtraKeys.EXTRA_TAB_NAMES));
    }

    @Override
    public void onTabChanged(String tabId) {

        // A tab tap moves the pager to the same index; together with onPageScrolled this keeps
        // both controls on one position.
        int selectedItem = tabHost.getCurrentTab();
        viewPager.setCurrentItem(selectedItem);
    }

    // set selected tab
    public void selectTab(String tabName) {

        // The position is the name's index in tabNames, the same index used for tabs and pages.
        final int position = tabNames.indexOf(tabName);
        tabHost.setCurrentTab(position);

        viewPager.setCurrentItem(position, true);

        // Centering is posted so it runs after the scroll view's pending layout, since tab widths
        // and left edges are known only after layout.
        tabScrollView.post(new Runnable() {
            public void run() {
                selectAndCenterTab(position);
            }
        });
    }

    /**
     * Static accessor the search listeners use to reach the tab host.
     */
    public static TabHost getTabHost(AllAlbumsActivity allAlbumsActivity) {
        return allAlbumsActivity.tabHost;
    }

    public void setupSearch() {
        searchView = findViewById(R.id.searchView1);
        searchView.setQueryHint("Search Album");

        searchView.requestFocus();

        // Open search directly if requested
        if (getIntent().getBooleanExtra(AppConstants.ExtraKeys.EXTRA_FOCUS_SEARCH, false)) {
            // EXTRA_FOCUS_SEARCH opens the search field expanded instead of showing only the icon.
            searchView.setIconified(false);
        }

        // customizing the search view
        int id = searchView.getContext().getResources()
                .getIdentifier("android:id/search_src_text", null, null);
        // The SearchView's internal parts are found by their platform id names at runtime; the
        // query text is white and the hint is translucent white.
        TextView textView = searchView.findViewById(id);
        textView.setTextColor(Color.WHITE);
        textView.setHintTextColor(Color.parseColor("#50ffffff"));

        // for search view icon (search button)
        int searchIconId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_button", null, null);
        ImageView searchIcon = searchView.findViewById(searchIconId);
        searchIcon.setImageResource(R.drawable.icon_search);

        // for search view icon (close button)
        int closeIconId = this.getResources()
                .getIdentifier("android:id/search_close_btn", null, null);
        ImageView closeIcon = searchView.findViewById(closeIconId);
        closeIcon.setImageResource(R.drawable.icon_action_cancel);

        // remove the underline
        int searchPlateId = searchView.getContext().getResources()
                .getIdentifier("android:id/search_plate", null, null);
        // The plate is made transparent to hide the underline under the query text.
        View searchPlate = searchView.findViewById(searchPlateId);
        if (searchPlate != null) {
            searchPlate.setBackgroundColor(Color.TRANSPARENT);
        }

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting shows the result list in place of the tabs, then starts a new search
                // on the default serial executor when online.
                albumList.setVisibility(View.VISIBLE);
                getTabHost(AllAlbumsActivity.this).setVisibility(View.GONE);
                clearAlbums();
                cancelSearch();

                if (connectionHelper.isNetworkConnected(getApplicationContext())) {
                    searchTask = new SearchTask();
                    searchTask.execute(query);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.internet_connnection_not_avalibale, Toast.LENGTH_SHORT).show();
                }

                // Returning false leaves SearchView's default submit handling in place.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Empty text returns to the tabs and hides the search spinner and the no-results
                // text.
                if (newText.equals("")) {
                    albumList.setVisibility(View.GONE);
                    getTabHost(AllAlbumsActivity.this).setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    noResultsText.setVisibility(View.GONE);
                } else {
                    albumList.setVisibility(View.VISIBLE);
                    getTabHost(AllAlbumsActivity.this).setVisibility(View.GONE);
                    clearAlbums(); // clear the old albums
                    cancelSearch(); // search stops after every key press.
                    searchTask = new SearchTask();
                    // Each keystroke cancels the previous search and starts a new one on the
                    // thread pool, so the new task doesn't wait behind the cancelled one.
                    searchTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, newText);
                }

                return false;
            }
        });
        // if search view close
        searchView.setOnCloseListener(new SearchView.OnCloseListener() {

            @Override
            public boolean onClose() {
                // Closing cancels the search and returns to the tabs; the result list keeps its
                // contents until the next clearAlbums.
                cancelSearch();
                albumList.setVisibility(View.GONE);
                getTabHost(AllAlbumsActivity.this).setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                return false;
            }
        });
    }

    /**
     * cancel(true) may interrupt the running request, and the task then gets onCancelled instead
     * of onPostExecute.
     */
    public void cancelSearch() {
        if (searchTask != null) {
            searchTask.cancel(true);
        }
    }

    /**
     * Rebuilds the tab strip, the fragments and the pager adapter from tabNames; it runs in
     * onCreate and again after TabDataTask fills albumsByTab.
     */
    public void setupTabPager() {
        setupTabs();
        fragments = createFragments();
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);

        // Initial tab page
        selectedTab = getIntent().getStringExtra(AppConstants.ExtraKeys.EXTRA_SELECTED_TAB);
        viewPager.setOnPageChangeListener(this);
        // Custom animation for tab change
        viewPager.setPageTransformer(true, new AlbumPageTransformer());

        if (selectedTab != null) {
            selectTab(selectedTab);
        }

        // The spinner stays up until albumsByTab has at least one tab.
        if (albumsByTab.size() > 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    public void setupHeader() {
        ImageButton back = findViewById(R.id.title_back_button);
        TextView windowTitle = findViewById(R.id.window_title);


        // Any library type other than Free or Paid gets the general library title.
        if (libraryType.equals(AppConstants.LibraryTypes.FREE))
            windowTitle.setText(getResources().getString(R.string.txt_Library_Free));
        else if (libraryType.equals(AppConstants.LibraryTypes.PAID))
            windowTitle.setText(getResources().getString(R.string.txt_Library_Paid));
        else
            windowTitle.setText(getResources().getString(R.string.help_library_title));

        back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public final void setupTabs() {

        if (tabHost != null) {
            // On a rebuild the old tabs are removed first, so tabs are not added twice.
            tabHost.clearAllTabs();
        }

        tabHost = findViewById(android.R.id.tabhost);
        // setup must run before tabs are added to a TabHost taken from the layout.
        tabHost.setup(); // initiate TabHost

        // Tab ids run Tab1, Tab2 and so on; each indicator shows the tab name in white text on the
        // themed background.
        for (int i = 0; i < tabNames.size(); i++) {
            addTabWithContent(this, tabHost, tabHost
                    .newTabSpec("Tab" + (i + 1))
                    .setIndicator(tabNames.get(i)));
            TextView title = tabHost.getTabWidget().getChildAt(i)
                    .findViewById(android.R.id.title);

            title.setTextColor(Color.parseColor("#ffffff"));
            tabHost.getTabWidget().getChildAt(i)
                    .setBackgroundResource(R.drawable.tabtheme_tab_indicator_holo);
        }
        // listen for tab changes
        tabHost.setOnTabChangedListener(this);

        // Tabs stay hidden until albumsByTab has entries, which is the case when this runs from
        // onCreate, since the map was just replaced.
        if (albumsByTab.size() > 0) {
            tabHost.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            tabHost.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        try {
            progressBar.setVisibility(View.GONE);
            noResultsText.setVisibility(View.GONE);
            // Read before the search view is collapsed on the next line.
            boolean resultsShown = albumList.getVisibility() == View.VISIBLE;
            searchView.setIconified(true);
            // Back first leaves the search results for the tabs; only when no results are shown
            // does it leave the activity.
            if (resultsShown) {
                albumList.setVisibility(View.GONE);
                getTabHost(AllAlbumsActivity.this).setVisibility(View.VISIBLE);
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            // If anything above throws, the default back behaviour still runs.
            super.onBackPressed();
        }
    }

}
