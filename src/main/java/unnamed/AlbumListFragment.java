/*
 * Shows a paged list of albums for one category tab and opens a details screen for the album the
 * user taps. onCreateView fills the list from the shared AllAlbumsActivity.albumsByTab map. The
 * scroll listener records the visible window in onScroll, and when the last row is on screen
 * onScrollStateChanged starts a FetchAlbumsTask, using the last album's id as the paging key. The
 * task builds the request parameters on a worker thread. On the UI thread it turns the returned
 * "albums" array into Album objects, filters them by tabType, appends them to the adapter and the
 * shared map, and rewrites a per-tab JSON cache file. lastAlbumId and loadTask are shared by the
 * listener, the task and the lifecycle callbacks to keep one page from being requested twice.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;

import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;
import com.dorbeto.giri_music.tab.AllAlbumsActivity;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumListFragment extends Fragment {
    public String albumCategory;
    public ArrayList<Album> albums;

    public ListView listView;
    public AlbumListAdapter albumAdapter;
    public ProgressBar progressBar;

    /**
     * Set by the scroll listener just before execute, and read by doInBackground to decide how to
     * read its arguments, so it must be assigned before the task starts.
     */
    public boolean useCategoryQuery = false;
    public Album selectedAlbum;
    /**
     * Refreshed on every onScroll call; onScrollStateChanged tests first + visible == total to
     * tell that the last row is showing.
     */
    public int firstVisibleItem,visibleItemCount, totalItemCount;
    public JsonFileCache fileCache;
    public String tabType;
    /**
     * Id of the last album whose following page was requested; 0 means no request is outstanding,
     * so the next end-of-list scroll may start one.
     */
    public int lastAlbumId=0;
    /**
     * The fetch in flight, kept so that onPause and onDetach can cancel it; onPostExecute sets it
     * to null after a normal finish.
     */
    public FetchAlbumsTask loadTask;
    /**
     * This instance's view, so no view outlives the activity it was inflated in.
     */
    public View rootView;

    /**
     * Category and tab type travel in the arguments Bundle, which onCreateView reads back, so they
     * survive the framework recreating the fragment.
     */
    public static final AlbumListFragment newInstance(String category, String tabType) {
        AlbumListFragment f = new AlbumListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(AppConstants.ExtraKeys.CATEGORY, category);
        bundle.putString(AppConstants.ExtraKeys.TAB_TYPE, tabType);
        f.setArguments(bundle);
        return f;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With a retained instance, fields such as albums and albumAdapter outlive a configuration
        // change, which is why the block below may find an old adapter when the view is built
        // again.
        setRetainInstance(true);
        // Reset so that the first end-of-list scroll in a new view always starts a fetch.
        lastAlbumId =0;
        albumCategory = getArguments().getString(AppConstants.ExtraKeys.CATEGORY);
        tabType = getArguments().getString(AppConstants.ExtraKeys.TAB_TYPE);

        fileCache = new JsonFileCache(getActivity());

        rootView = inflater.inflate(R.layout.layout_tab_contain_list_fragment, container, false);
        listView = rootView.findViewById(android.R.id.list);
        progressBar = rootView.findViewById(R.id.progressBar1);
        // The list stays hidden until showAlbumList makes it visible.
        listView.setVisibility(View.GONE);

        // An adapter left from an earlier view of the retained instance is emptied and dropped, so
        // the new ListView gets a fresh adapter built from the shared map.
        if(albumAdapter!=null)
        {
                albums.clear();
                albumAdapter.notifyDataSetChanged();
                listView.setAdapter(null);
                albumAdapter=null;
                albums=null;
        }

        // The map's list is copied, so albums and the map's list are separate objects, and new
        // albums reach the map only through addToCategory. If the category has no entry, albums
        // stays null and nothing is shown.
        if(AllAlbumsActivity.albumsByTab.size()>0)
        {
            ArrayList<Album> albumsForCategory = AllAlbumsActivity.albumsByTab.get(albumCategory);
            if(albumsForCategory!=null) {
                albums = new ArrayList<Album>(albumsForCategory);
                showAlbumList();
            }
        }


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                // position indexes albums, the list that backs the adapter.
                selectedAlbum = albums.get(position);

                // The details screen receives the album as a positional String array, so the order
                // of the entries is what the reader of ALBUM_DETAILS relies on. Inserting or
                // moving a field shifts every later index. Numeric fields become strings through
                // concatenation with "".
                String paramArray[] = new String[]{""+selectedAlbum.getId(), selectedAlbum.getAlbumName(), selectedAlbum.getAuthorName(),
                    selectedAlbum.getReleaseDate(), selectedAlbum.getCategory(), selectedAlbum.getSmallImageUrl(), selectedAlbum.getLargeImageUrl(), selectedAlbum.getInformation(),
                    selectedAlbum.getType(), selectedAlbum.getFullTracksDownloadUrl(), selectedAlbum.getSampleTracksDownloadUrl() , selectedAlbum.getGoogleInAppSku(),

                        selectedAlbum.getBuyCdLink(), ""+selectedAlbum.getImagesAvailable(), selectedAlbum.getImagesUrl(), selectedAlbum.getImagesXmlVersion(),
                        selectedAlbum.getFullXmlVersion(), selectedAlbum.getDemoXmlVersion(), selectedAlbum.getSavedImagesXmlVersion(), selectedAlbum.getSavedFullXmlVersion(),
                        selectedAlbum.getSavedDemoXmlVersion(), selectedAlbum.getAdUnitId(), selectedAlbum.getNarratorName(), selectedAlbum.getKeywords() , selectedAlbum.getAlbumDisplayName(), selectedAlbum.getMrpAndroid(), selectedAlbum.getMrpAndroid()
                };
                // The row's current image is reused rather than loaded again; the cast throws
                // ClassCastException if the ImageView holds a drawable other than a
                // BitmapDrawable.
                Drawable drawable = ((ImageView) view.findViewById(R.id.imageViewAlbum)).getDrawable();     // find ImageView by its id
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();


                // PNG is lossless, so the quality value 100 has no effect; the encoded bytes are
                // passed to the next screen as an Intent extra.
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                final byte[] byteArray = stream.toByteArray();


                Intent intent = new Intent(getActivity(), AlbumDetailsActivity.class);
                intent.putExtra(AppConstants.ExtraKeys.ALBUM_DETAILS, paramArray);
                intent.putExtra(AppConstants.ExtraKeys.SOURCE_TAG, AllAlbumsActivity.sourceTag);


                intent.putExtra(AppConstants.ExtraKeys.ALBUM_IMAGE,byteArray);

                intent.putExtra(AppConstants.ExtraKeys.ALBUM_NAME, selectedAlbum.getAlbumName());
                startActivity(intent);

            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                android.util.Log.d("AlbumsListFragment", "list is scroll");

                // load the next page once the end of the list is reached
                if((firstVisibleItem + visibleItemCount == totalItemCount))
                {
                    // The ALL category pages with a single id argument, and other categories send
                    // the category and then the id. The argument order matches what doInBackground
                    // reads for each value of useCategoryQuery; for example, category "X" with
                    // last id 57 executes ("X", "57", url). totalItemCount - 1 indexes albums, so
                    // this relies on the adapter's count equalling the size of albums.
                    if(albumCategory.equals(AppConstants.LibraryTypes.ALL))
                    {
                        useCategoryQuery = false;
                        // Skips a repeat request for the same last id. lastAlbumId is set here, as
                        // the fetch starts, and reset to 0 on failure or cancel, which allows a
                        // retry.
                        if(lastAlbumId != albums.get(totalItemCount-1).getId())
                        {
                            lastAlbumId = albums.get(totalItemCount-1).getId();
                            loadTask = new FetchAlbumsTask();
                            loadTask.execute(albums.get(totalItemCount-1).getId()+"", AppConstants.ALBUMS_URL);
                        }
                    }else {
                        useCategoryQuery = true;
                        if(lastAlbumId != albums.get(totalItemCount-1).getId())
                        {
                            lastAlbumId = albums.get(totalItemCount-1).getId();
                            loadTask = new FetchAlbumsTask();
                            loadTask.execute(albumCategory,albums.get(totalItemCount-1).getId()+"", AppConstants.ALBUMS_URL);
                        }
                    }
                }

            }

            // Stores the window for onScrollStateChanged, which is called only when the scroll
            // state changes, for example when a fling stops.
            @Override
            public void onScroll(AbsListView view, int first,
                                 int visible, int total) {
                firstVisibleItem = first;
                visibleItemCount = visible;
                totalItemCount = total;
            }
        });

        return rootView;
    }


    /**
     * Builds a new adapter over albums each time it is called, replacing any earlier one. The
     * progress bar is hidden only when the list is non-empty, so an empty result leaves the
     * spinner showing.
     */
    public void showAlbumList() {
        albumAdapter = new AlbumListAdapter(getActivity(), R.layout.album_list_row_layout, albums);
        listView.setAdapter(albumAdapter);
        albumAdapter.notifyDataSetChanged();

        listView.setVisibility(View.VISIBLE);

        if (albums.size() > 0) {
            progressBar.setVisibility(View.GONE);
        }
    }

    /**
     * As an inner class, the task reads and writes the fragment's fields directly. doInBackground
     * runs on a worker thread; onPreExecute and onPostExecute run on the UI thread.
     */
    public class FetchAlbumsTask extends AsyncTask<String, String, JSONObject> {

        @Override
        public JSONObject doInBackground(String... args) {
            ApiClient apiClient = new ApiClient();

            // Base index into args: with useCategoryQuery the arguments are [category, lastId,
            // url], otherwise [lastId, url].
            int start = 1;
            String url;
            HashMap<String, String> paramMap = new HashMap<String, String>();
            if(useCategoryQuery)
            {

                paramMap.put(AppConstants.ExtraKeys.CATEGORY, args[start-1]);
                paramMap.put(AppConstants.ExtraKeys.LAST_ALBUM_ID, args[start]);
                paramMap.put(AppConstants.ExtraKeys.LOAD_MORE, "1");
                // This writes again the lastAlbumId that the scroll listener set when it started
                // the fetch; parseInt throws on an id that is not numeric.
                lastAlbumId = Integer.parseInt(args[start]);
                url = args[start+1];
            }else{

                paramMap.put(AppConstants.ExtraKeys.LAST_ALBUM_ID, args[start-1]);
                String categoryList = "";
                // Joins the tab names from index 1 onward as quoted, comma-separated values; for
                // example, ["A", "B", "C"] gives "'B','C'".
                for(int i = 1; i < AllAlbumsActivity.tabNames.size(); i++) {
                    if(categoryList.equalsIgnoreCase(""))
                    {
                        categoryList = "'"+AllAlbumsActivity.tabNames.get(i)+"'";
                    }
                    else{
                        categoryList = categoryList+",'"+AllAlbumsActivity.tabNames.get(i)+"'";
                    }
                }
                lastAlbumId = Integer.parseInt(args[start-1]);

                paramMap.put(AppConstants.ExtraKeys.CATEGORY_LIST,categoryList);
                // ALBUM_TYPE is sent only for a tab type other than ALL; ALL_CATEGORIES and
                // LOAD_MORE are always sent on this path.
                if(!tabType.equals(AppConstants.LibraryTypes.ALL))
                {
                    paramMap.put(AppConstants.ExtraKeys.ALBUM_TYPE, tabType);
                }
                paramMap.put(AppConstants.ExtraKeys.ALL_CATEGORIES, "1");
                paramMap.put(AppConstants.ExtraKeys.LOAD_MORE, "1");
                url = args[start];
            }



            // The result becomes onPostExecute's argument, where null is treated as a failed
            // request.
            return apiClient.makeHttpRequest(url, paramMap);

        }

        @Override
        public void onPostExecute(JSONObject response) {
            try {
                // Starts empty and is replaced by this tab type's cache file when one exists. Each
                // returned album object is appended to its category array, and the whole object is
                // written back after the loop. getJSONArray throws when that key is absent, which
                // sends control to the catch block.
                JSONObject tempResponse = new JSONObject();
                if (response != null) {

                    if(tabType.equals(AppConstants.LibraryTypes.FREE)) {
                        if (fileCache.fileExists("TabDataFree.txt")) {
                            tempResponse = fileCache.readJson("TabDataFree.txt");
                        }
                    }
                    else if(tabType.equals(AppConstants.LibraryTypes.PAID))
                    {
                        if(fileCache.fileExists("TabDataPaid.txt")) {
                            tempResponse = fileCache.readJson("TabDataPaid.txt");
                        }
                    }
                    else if(tabType.equals(AppConstants.LibraryTypes.ALL))
                    {
                        if(fileCache.fileExists("TabData.txt")) {
                            tempResponse = fileCache.readJson("TabData.txt");
                        }
                    }


                    progressBar.setVisibility(View.GONE);

                    // getJSONArray throws when "albums" is missing rather than returning null, so
                    // the null check below never turns false.
                    JSONArray albumArray = response.getJSONArray("albums");
                    if (albumArray != null) {
                        int len = albumArray.length();
                        Album album = null;
                        for (int i = 0; i < len; i++) {
                            JSONObject obj = albumArray.getJSONObject(i);
                            // id and imagesAvailable arrive as strings and are parsed, and a
                            // non-numeric value throws NumberFormatException into the catch. The
                            // image, full and demo version keys are each read twice, filling both
                            // the current and the saved version fields.
                            album = new Album(Integer.parseInt(obj.getString("id")), obj.getString("albumName"),
                                    obj.getString("authorName"),
                                    obj.getString("releaseDate"),
                                    obj.getString("category"),
                                    obj.getString("smallImageUrl"),
                                    obj.getString("largeImageUrl"),
                                    obj.getString("information"),
                                    obj.getString("type"),
                                    obj.getString("fullTracksDownloadUrl"),
                                    obj.getString("sampleTracksDownloadUrl"),
                                    obj.getString("googleInAppSKU"),
                                    obj.getString("buyCDLink"),
                                    Integer.parseInt(obj.getString("imagesAvailable")),
                                    obj.getString("imagesUrl"),
                                    obj.getString("imagesXmlVersion"),
                                    obj.getString("fullXmlVersion"),
                                    obj.getString("demoXmlVersion"),
                                    obj.getString("imagesXmlVersion"),
                                    obj.getString("fullXmlVersion"),
                                    obj.getString("demoXmlVersion"),
                                    obj.getString("adUnitId"),
                                    obj.getString("narratorName"),
                                    obj.getString("keywords"),
                                    obj.getString("albumDisplayName"),
                                    obj.getString("mrpAndroid"),
                                    obj.getString("mrpIos")
                            );

                            // Every returned object goes into the cache array. Only albums whose
                            // type matches a FREE or PAID tab are shown, and an ALL tab shows them
                            // all. Before an adapter exists, albums are collected in the list
                            // directly; after that, they go through the adapter and also into the
                            // shared map.
                            if(albumCategory.equals("All"))
                            {
                                tempResponse.getJSONArray("All").put(obj);
                                if (tabType.equals(AppConstants.LibraryTypes.FREE)) {
                                    if (album.getType().equals(AppConstants.LibraryTypes.FREE)) {
                                        if (albumAdapter == null) {
                                            albums.add(album);
                                        } else {
                                            albumAdapter.add(album);
                                            addToCategory(album, "All");
                                        }
                                    }
                                }
                                else if(tabType.equals(AppConstants.LibraryTypes.PAID))
                                {
                                    if (album.getType().equals(AppConstants.LibraryTypes.PAID)) {
                                        if (albumAdapter == null) {
                                            albums.add(album);
                                        } else {
                                            albumAdapter.add(album);
                                            addToCategory(album, "All");
                                        }
                                    }
                                }
                                else if(tabType.equals(AppConstants.LibraryTypes.ALL))
                                {
                                    if (albumAdapter == null) {
                                        albums.add(album);
                                    } else {
                                        albumAdapter.add(album);
                                        addToCategory(album, "All");
                                    }
                                }
                            }
                            else
                            {
                                // Same filtering as the "All" branch, but keyed by this fragment's
                                // own category in both the cache and the shared map.
                                tempResponse.getJSONArray(albumCategory).put(obj);
                                if (tabType.equals(AppConstants.LibraryTypes.FREE)) {
                                    if (album.getType().equals(AppConstants.LibraryTypes.FREE)) {
                                        if (albumAdapter == null) {
                                            albums.add(album);
                                        } else {
                                            albumAdapter.add(album);
                                            addToCategory(album, albumCategory);
                                        }
                                    }
                                }
                                else if(tabType.equals(AppConstants.LibraryTypes.PAID))
                                {
                                    if (album.getType().equals(AppConstants.LibraryTypes.PAID)) {
                                        if (albumAdapter == null) {
                                            albums.add(album);
                                        } else {
                                            albumAdapter.add(album);
                                            addToCategory(album, albumCategory);
                                        }
                                    }
                                }
                                else if(tabType.equals(AppConstants.LibraryTypes.ALL))
                                {
                                    if (albumAdapter == null) {
                                        albums.add(album);
                                    } else {
                                        albumAdapter.add(album);
                                        addToCategory(album, albumCategory);
                                    }
                                }
                            }
                        }
                        // In both branches a non-empty adapter only needs a refresh; otherwise
                        // showAlbumList builds one over the collected list.
                        if(albumCategory.equals("All"))
                        {
                            if(albumAdapter!=null&&albumAdapter.getCount()>0)
                            {
                                albumAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                            }else{
                                showAlbumList();
                            }
                        }
                        else {
                            if (albumAdapter != null && albumAdapter.getCount() > 0) {
                                albumAdapter.notifyDataSetChanged();
                                progressBar.setVisibility(View.GONE);
                            } else {
                                showAlbumList();
                            }
                        }
                    }
                    // The cache file is deleted and written again whole, so after a successful
                    // write it holds exactly the merged tempResponse.
                    if(tabType.equals(AppConstants.LibraryTypes.FREE)) {
                        if(fileCache.fileExists("TabDataFree.txt")) {
                            fileCache.deleteFile("TabDataFree.txt");
                        }
                        fileCache.writeJson(tempResponse,"TabDataFree.txt");
                    }
                    else if(tabType.equals(AppConstants.LibraryTypes.PAID))
                    {
                        if(fileCache.fileExists("TabDataPaid.txt")) {
                            fileCache.deleteFile("TabDataPaid.txt");
                        }
                        fileCache.writeJson(tempResponse,"TabDataPaid.txt");
                    }
                    else if(tabType.equals(AppConstants.LibraryTypes.ALL))
                    {
                        if(fileCache.fileExists("TabData.txt")) {
                            fileCache.deleteFile("TabData.txt");
                        }
                        fileCache.writeJson(tempResponse,"TabData.txt");
                    }
                }
                else {
                    // A null response means the request failed; clearing lastAlbumId lets the next
                    // end-of-list scroll ask for the same page again.
                    lastAlbumId = 0;
                }
                // Reached only on a normal finish; after an exception, loadTask still refers to
                // this task.
                loadTask = null;
            } catch (Exception e) {
                e.printStackTrace();
                lastAlbumId = 0;
            }
            super.onPostExecute(response);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // Raised above the list, which may already be visible while a further page loads.
            progressBar.bringToFront();
            progressBar.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Appends to the shared list for the category; throws NullPointerException if the map has no
     * entry for categoryName.
     */
    public void addToCategory(Album album, String categoryName)
    {
        AllAlbumsActivity.albumsByTab.get(categoryName).add(album);
    }

    @Override
    public void onPause(){
        super.onPause();
        // Cancelling a pending load means onPostExecute will not run, so lastAlbumId is reset
        // here and the next end-of-list scroll asks for that page again.
        if(loadTask!=null)
        {
            loadTask.cancel(true);
            loadTask = null;
            lastAlbumId = 0;
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    /**
     * lastAlbumId is not reset here, because onCreateView sets it to 0 when a view is made again.
     */
    @Override
    public void onDetach()
    {
        super.onDetach();
        if(loadTask!=null)
        {
            loadTask.cancel(true);
            loadTask = null;
        }
    }
}
