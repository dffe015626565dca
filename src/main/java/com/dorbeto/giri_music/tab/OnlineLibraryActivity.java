package com.dorbeto.giri_music.tab;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.MyAlbumsActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.potyvideo.slider.library.SliderLayout;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AdLoader;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BannerItem;
import unnamed.BannerSlideAnimation;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import unnamed.DateHelper;
import unnamed.ApiClient;
import unnamed.JsonFileCache;
import unnamed.UrlSliderView;
import unnamed.Album;
import com.bumptech.glide.Glide;
import unnamed.NetworkUtils;
import unnamed.AlertDialogBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.SliderView;
import unnamed.PermissionHelper;
import com.bumptech.glide.Priority;

/**
 * Online library screen showing banners, categories and album sections
 */

public class OnlineLibraryActivity extends BaseActivity implements SliderView.OnSliderClickListener {
    public static String serverUrl = AppConstants.SERVER_URL;// server url
    public JsonFileCache jsonCache;// local cache
    public Toolbar toolbar;
    public RelativeLayout emptyView;
    public BookmarkManager dbHelper;
    public ProgressBar progressBar;
    public ImageView emptyImage;
    public ArrayList<String> myAlbumIds;
    public TextView emptyTitle;
    public TextView emptyMessage;
    public Context appContext;
    public LinearLayout mainLayout;
    public String currentAlbumId;
    public ArrayList<Album> albums = new ArrayList<>();
    public ArrayList<String> categories = new ArrayList<>();
    public static int sectionIndex = 0;
    public String sectionTitle = "";
    public HorizontalScrollView albumScroll;
    public LinearLayout albumBody;
    public int index = 0;
    public SliderLoadTask sliderCreate;
    public ImageButton myBooksButton;
    public ImageButton nowPlayingButton;
    public ImageView searchIcon;
    public ImageButton refreshButton;
    public ImageButton homeButton;
    public SliderLayout bannerSlider;
    public ArrayList<BannerItem> banners;
    public Intent intentToOpenActivity;
    public AppUtils appUtils;
    public AdLoader adHelper;

    public FullScreenContentCallback adCallback;
    public AdManagerInterstitialAd interstitialAd;
    public String imageBaseUrl = AppConstants.CATEGORY_IMAGE_URL;

    /**
     * Capitalises the first character and lower-cases the rest. For example, "TOP FREE" becomes
     * "Top free". An empty string throws at charAt(0).
     */
    public final String toTitleCase(String s) {
        return String.valueOf(s.charAt(0)).toUpperCase()
                + s.substring(1).toLowerCase();
    }

    /**
     * Request code 2 must match the case handled in onRequestPermissionsResult.
     */
    public void requestPhoneStatePermission() {
        String permission = Manifest.permission.READ_PHONE_STATE;
        PermissionHelper.requestPermissions(this, new String[] { permission }, 2);
    }

    /**
     * Confirms a refresh. When online, it clears the cached responses and the library state, then
     * restarts this screen. When offline, it offers a retry and closes the dialog.
     */
    public final void showRefreshDialog() {
        final AlertDialogBuilder alert = new AlertDialogBuilder(this);
        final Dialog dialog = new Dialog(this);
        final String strMsg = getResources().getString(
                R.string.txt_refresh_library);

        alert.showDialog(null, strMsg,
                getResources().getString(R.string.button_positive), null,
                getResources().getString(R.string.button_negative),

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (appUtils.isNetworkConnected(appContext)) {
                            // The static section counter must start from 0 again for the restarted
                            // screen.
                            sectionIndex = 0;
                            if (jsonCache.fileExists("SliderJson.txt")) {
                                jsonCache.deleteFile("SliderJson.txt");
                            }
                            if (jsonCache.fileExists("TabData.txt")) {
                                jsonCache.deleteFile("TabData.txt");
                            }
                            appUtils.clearImageCache(appContext);
                            // Relaunching with the same intent rebuilds the screen from scratch,
                            // and because the cache files are gone the data comes from the server.
                            startActivity(getIntent());
                            finish();
                        } else {
                            appUtils.showSnackbar(
                                    OnlineLibraryActivity.this,
                                    getResources().getString(
                                            R.string.toast_event_list_no_interNet_connection),
                                    getResources().getString(
                                            R.string.btn_retry),
                                    new View.OnClickListener() {

                                        @Override
                                        public void onClick(View view) {
                                            // retry loading the library
                                            loadLibrary();
                                        }
                                    }, 0, R.id.linear_slider_main_screen);

                            dialog.dismiss();
                        }
                    }
                }, null,

                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, dialog);
    }

    /**
     * Starts the background load when a network is available. Otherwise it shows the empty view
     * and a retry snackbar.
     */
    public final void loadLibrary() {
        if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
            progressBar.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
            sliderCreate = new SliderLoadTask();
            // Runs on the thread pool, so it is not queued behind other AsyncTasks using the
            // serial executor.
            sliderCreate.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            // Offline, tapping the empty view opens the user's own albums instead of the online
            // library.
            emptyImage.setImageResource(R.drawable.btn_home_my_albums_xml);
            emptyTitle
                    .setText(R.string.toast_event_list_no_interNet_connection);
            emptyMessage.setText(R.string.txt_tap_to_open);

            emptyView.setVisibility(View.VISIBLE);
            emptyView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intenthome = new Intent(getApplicationContext(),
                            MyAlbumsActivity.class);
                    startActivity(intenthome);
                }
            });

            progressBar.setVisibility(View.GONE);

            appUtils.showSnackbar(this,
                    getResources().getString(
                            R.string.toast_event_list_no_interNet_connection),
                    getResources().getString(R.string.btn_retry),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View view) {
                            // retry loading the library
                            loadLibrary();
                        }
                    }, -2, R.id.linear_slider_main_screen);
        }

    }

    /**
     * Adding album sections (latest, featured etc) to the linear layout
     * dynamically
     */

    public final void addAlbumSections() {
        LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainLayout = findViewById(R.id.main_layout);
        View albumSlider = inflater.inflate(R.layout.layout_album_slider,
                mainLayout, false);

        int size = 0;
        // The category row is sized by the category list, and every other row by the albums of the
        // current pass.
        if (sectionIndex == 0) {
            size = categories.size();
        } else {
            size = albums.size();
        }

        // Every item of one section goes into the same inflated row. The lookups inside the loop
        // return the same views on each iteration.
        for (int j = 0; j < size; j++) {
            albumScroll = albumSlider
                    .findViewById(R.id.scrollview_album_slider);
            albumBody = albumSlider.findViewById(R.id.layout_album_slider_body);

            TextView title = albumSlider
                    .findViewById(R.id.textview_album_slider_title);
            TextView viewAllLibrary = albumSlider
                    .findViewById(R.id.textview_album_view_all);

            // Sections 1 and 2 show a title only and keep no "view all" link. Sections 0, 3 and 4
            // open the full list filtered as ALL, FREE or PAID.
            switch (sectionIndex) {
                case 0:
                    title.setText(toTitleCase(sectionTitle));
                    title.setAllCaps(false);

                    viewAllLibrary.setVisibility(View.VISIBLE);
                    viewAllLibrary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentHome = new Intent(getApplicationContext(),
                                    AllAlbumsActivity.class);
                            intentHome.putExtra(AppConstants.ExtraKeys.CATEGORY, AppConstants.LibraryTypes.ALL);
                            intentHome.putExtra(AppConstants.ExtraKeys.ALBUM_TYPE, AppConstants.LibraryTypes.ALL);
                            intentHome.putExtra(AppConstants.ExtraKeys.CATEGORY_LIST, categories);
                            startActivity(intentHome);
                        }
                    });

                    break;
                case 1:
                case 2:
                    title.setText(toTitleCase(sectionTitle));
                    break;

                case 3:
                    title.setText(getResources().getString(
                            R.string.txt_header_free));
                    viewAllLibrary.setVisibility(View.VISIBLE);
                    viewAllLibrary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentHome = new Intent(getApplicationContext(),
                                    AllAlbumsActivity.class);
                            intentHome.putExtra(AppConstants.ExtraKeys.CATEGORY, AppConstants.LibraryTypes.ALL);
                            intentHome.putExtra(AppConstants.ExtraKeys.ALBUM_TYPE, AppConstants.LibraryTypes.FREE);
                            intentHome.putExtra(AppConstants.ExtraKeys.CATEGORY_LIST, categories);
                            startActivity(intentHome);
                        }
                    });

                    break;

                case 4:
                    title.setText(getResources().getString(
                            R.string.txt_header_paid));
                    viewAllLibrary.setVisibility(View.VISIBLE);
                    viewAllLibrary.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intentHome = new Intent(getApplicationContext(),
                                    AllAlbumsActivity.class);
                            intentHome.putExtra(AppConstants.ExtraKeys.CATEGORY, AppConstants.LibraryTypes.ALL);
                            intentHome.putExtra(AppConstants.ExtraKeys.ALBUM_TYPE, AppConstants.LibraryTypes.PAID);
                            intentHome.putExtra(AppConstants.ExtraKeys.CATEGORY_LIST, categories);
                            startActivity(intentHome);
                        }
                    });
                    break;

            }

            View albumSliderItem;
            // The category row uses a separate item layout from album rows.
            if (sectionIndex == 0) {
                albumSliderItem = inflater.inflate(
                        R.layout.layout_album_slider_item2, albumBody, false);
            } else {
                albumSliderItem = inflater.inflate(
                        R.layout.layout_album_slider_item, albumBody, false);
            }

            TextView albumTitle = albumSliderItem
                    .findViewById(R.id.textview_album_title);
            ImageView albumImage = albumSliderItem
                    .findViewById(R.id.imageview_album_picture);

            if (sectionIndex == 0) {
                albumTitle.setText(categories.get(j));

                // The tag carries the category name to the click handler, so each item opens its
                // own category even though this field is overwritten on every iteration.
                currentAlbumId = categories.get(j);
                albumSliderItem.setTag(currentAlbumId);
                albumImage.setContentDescription(currentAlbumId);
                albumSliderItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String albumId = (String) v.getTag();
                        intentToOpenActivity = new Intent(
                                getApplicationContext(),
                                AllAlbumsActivity.class);
                        intentToOpenActivity.putExtra(
                                AppConstants.ExtraKeys.CATEGORY, albumId);
                        intentToOpenActivity.putExtra(
                                AppConstants.ExtraKeys.CATEGORY_LIST, categories);
                        // When an ad is loaded, navigation waits until the ad is dismissed, where
                        // the stored intent is started. Without an ad the intent is started right
                        // away.
                        if (interstitialAd != null) {
                            interstitialAd.show(OnlineLibraryActivity.this);
                        } else {
                            startActivity(intentToOpenActivity);
                        }
                    }
                });

            } else {
                albumTitle.setText(albums.get(j).getAlbumName());


                final String albumName = albums.get(j).getAlbumName();

                // The whole Album is the tag, and OnTextClick casts it back, so only album rows
                // may use that handler.
                albumSliderItem.setTag(albums.get(j));
                albumImage.setContentDescription(albumName);

                albumSliderItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        OnTextClick(v);
                    }
                });
            }

            String url = "";
            if (sectionIndex == 0) {
                // Spaces are percent-encoded and ".png" is appended. For example, the category
                // "Pop Rock" becomes the image base URL followed by "Pop%20Rock.png".
                url = (imageBaseUrl
                        + categories.get(j)).replaceAll(
                        " ", "%20") + ".png";
            } else {
                url = albums.get(j).getSmallImageUrl()
                        .replaceAll(" ", "%20");
            }

            Glide.with(this).load(url)
                    .placeholder(R.drawable.ic_empty)
                    .error(R.drawable.ic_empty)
                    .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                    .priority(Priority.IMMEDIATE).into(albumImage);

            albumBody.addView(albumSliderItem);
        }


        // Inserts the row at child position sectionIndex + 1 (at most the end, as a skipped empty
        // section adds no row), so the rows follow pass order after the child at position 0.
        mainLayout.addView(albumSlider, Math.min(sectionIndex + 1, mainLayout.getChildCount()));
    }

    /**
     * Background loader for the whole screen. It reads the cached response if there is one,
     * otherwise it fetches from the server, then builds the banners and every section row on the
     * UI thread.
     */
    public class SliderLoadTask extends AsyncTask<String, String, JSONObject> {

        public boolean isFromCache;

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            Log.d("onPreExecute", "onPreExecute is call");

        }

        @Override
        public JSONObject doInBackground(String... args) {
            Log.d("doInBackground", "doInBackground is call");
            // The cache file decides the source. While SliderJson.txt exists the server is never
            // contacted, so the refresh dialog deletes it to force a new fetch.
            isFromCache = jsonCache.fileExists("SliderJson.txt");
            if (isFromCache) {
                return jsonCache.readJson("SliderJson.txt");
            } else {
                ApiClient apiClient = new ApiClient();
                HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put(AppConstants.ExtraKeys.PARAM_SEARCH, "");
                parameters.put(AppConstants.ExtraKeys.PARAM_PAGE, "1");
                parameters.put(AppConstants.ExtraKeys.PARAM_PLATFORM, "1");

                myAlbumIds = dbHelper.getMyAlbumIds();
                String myBooksAlbumString = "";
                // Builds a quoted, comma-separated id list. For example, ids 12 and 40 give
                // "'12','40'", and no saved albums give an empty string.
                for (int i = 0; i < myAlbumIds.size(); i++) {
                    if (myBooksAlbumString.equalsIgnoreCase("")) {
                        myBooksAlbumString = "'" + myAlbumIds.get(i) + "'";
                    } else {
                        myBooksAlbumString = myBooksAlbumString + ",'"
                                + myAlbumIds.get(i) + "'";
                    }

                }
                parameters.put(AppConstants.ExtraKeys.PARAM_MY_ALBUMS, myBooksAlbumString);

                JSONObject json = apiClient.makeHttpRequest(serverUrl, parameters);
                return json;
            }

        }

        @Override
        public void onPostExecute(JSONObject json) {
            Log.d("OnPost Execute", "post execute is call");
            try {
                if (json != null) {
                    Log.e("JSON RESPONSE", "\n\n\n" + json.toString()
                            + "\n\n\n");
                    // Only a fresh network response is written to the cache and stamps the
                    // last-updated date. A response read from the cache leaves both untouched.
                    if (!isFromCache) {
                        DateHelper dateHelper = new DateHelper();
                        jsonCache.writeJson(json, "SliderJson.txt");
                        SharedPreferences.Editor editor = PreferenceManager
                                .getDefaultSharedPreferences(
                                        getApplicationContext()).edit();
                        editor.putString(
                                AppConstants.ExtraKeys.LAST_UPDATED,
                                dateHelper.getCurrentDate());
                        editor.commit();
                    }
                    // With org.json a missing key throws JSONException rather than returning null.
                    // The exception lands in the catch below and stops all remaining sections.
                    final JSONArray bannerArray = json.getJSONArray("BANNER");
                    if (bannerArray != null) {

                        for (int i = 0; i < bannerArray.length(); i++) {
                            JSONObject jsonObj = bannerArray.getJSONObject(i);
                            BannerItem banner = new BannerItem(
                                    jsonObj.getString("bannerName"),
                                    jsonObj.getString("bannerImageUrl"),
                                    jsonObj.getString("bannerAction"),
                                    jsonObj.getString("bannerTitle"));
                            banners.add(banner);
                        }
                        setupBannerSlider();
                    }

                    // Six fixed passes. Pass 0 builds the category row, and passes 1 to 5 take the
                    // album arrays named by sectionTitle. The static sectionIndex is set on each
                    // pass because addAlbumSections reads it to choose layout, title and data
                    // list.
                    for (int i = 0; i < 6; i++) {

                        sectionIndex = i;
                        if (i > 0) {
                            switch (i) {
                                case 1:
                                    sectionTitle = "LATEST";
                                    break;
                                case 2:
                                    sectionTitle = "FEATURED";
                                    break;
                                case 3:
                                    sectionTitle = "TOP FREE";
                                    break;
                                case 4:
                                    sectionTitle = "TOP PAID";
                                    break;
                                case 5:
                                    sectionTitle = "MY ALBUMS";
                                    break;

                            }
                            final JSONArray albumArray = json
                                    .getJSONArray(sectionTitle);

                            // A missing or empty album array adds no row for that section.
                            if (albumArray == null) {
                                continue;
                            }

                            if (albumArray.length() == 0) {
                                continue;
                            }

                            // The shared album list is refilled for each section. Rows already
                            // built keep their own Album objects through the view tags, so
                            // clearing the list does not change them.
                            albums.clear();

                            for (int j = 0; j < albumArray.length(); j++) {
                                JSONObject jsonObj = albumArray.getJSONObject(j);

                                Album album = new Album(
                                        Integer.parseInt(jsonObj
                                                .getString("id")),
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
                                albums.add(album);
                            }

                            // my albums are stored locally instead of shown as a section
                            if (sectionTitle.equalsIgnoreCase("MY ALBUMS")) {
                                dbHelper.saveMyAlbums(albums);
                                continue;
                            }

                        } else {
                            // The category row uses the CATEGORY key as its title, and that title
                            // is then shown in title case.
                            sectionTitle = AppConstants.ExtraKeys.CATEGORY;
                            final JSONArray categoryArray = json
                                    .getJSONArray("CATEGORIES");

                            if (categoryArray == null) {
                                continue;
                            }

                            categories.clear();

                            for (int p = 0; p < categoryArray.length(); p++) {
                                JSONObject jsonObj = categoryArray
                                        .getJSONObject(p);
                                categories.add(jsonObj.getString("category"));
                            }
                        }
                        // Runs once per non-skipped pass, using the sectionIndex and list filled
                        // just above.
                        addAlbumSections();

                    }
                    // Hidden only after all six passes, so it stays visible while the rows are
                    // being built.
                    progressBar.setVisibility(View.GONE);
                } else {
                    // A null response, which includes a cache read that returns null, shows a
                    // snackbar whose retry runs the whole load again.
                    appUtils.showSnackbar(
                            OnlineLibraryActivity.this,
                            getResources().getString(R.string.error_json_null),
                            getResources().getString(R.string.btn_retry),
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View view) {
                                    // retry loading the library
                                    loadLibrary();
                                }
                            }, 0, R.id.linear_slider_main_screen);
                }

                super.onPostExecute(json);

            } catch (Exception e) {
                e.printStackTrace();
                appUtils.showErrorToast(e, getApplicationContext());
                progressBar.setVisibility(View.GONE);


            }
        }
    }

    /**
     * Loads one interstitial ad. Dismissal, a failure to show and a load failure go on to any
     * pending navigation stored in intentToOpenActivity.
     */
    public final void loadInterstitialAd() {
        adCallback = new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
                // Called when fullscreen content is dismissed.
                // Make sure to set your reference to null so you don't
                // show it a second time.
                interstitialAd = null;
                if (intentToOpenActivity != null) {
                    startActivity(intentToOpenActivity);
                }
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // An ad that cannot show (e.g. it expired) is dropped like a dismissed one, and
                // the waiting navigation goes on.
                onAdDismissedFullScreenContent();
            }

        };


        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        AdManagerInterstitialAd.load(this, getResources().getString(R.string.admob_id_interstitial), adRequest,
                new AdManagerInterstitialAdLoadCallback() {
                    @Override
                    public void onAdLoaded(AdManagerInterstitialAd ad) {
                        interstitialAd = ad;
                        interstitialAd.setFullScreenContentCallback(adCallback);
                        Log
                                .i("OnlineLibraryActivity", "onAdLoaded");
                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        Log.i("OnlineLibraryActivity", loadAdError.getMessage());
                        // If a tap is already waiting for the ad, a failed load still completes
                        // that navigation.
                        interstitialAd = null;
                        if (intentToOpenActivity != null) {
                            startActivity(intentToOpenActivity);
                        }
                    }
                });

    }

    /**
     * When the launch count equals SHOW_AFTER exactly and the app is not yet rated, a single
     * rating banner replaces the server banners and the count goes back to 0. Otherwise one slide
     * is added per server banner.
     */
    public void setupBannerSlider() {
        int coutRatingDialog = appUtils.getPrefInt(appContext,
                AppConstants.RatingSettings.LAUNCH_COUNT, 0);
        if (!appUtils.getPrefBoolean(getApplicationContext(),
                AppConstants.RatingSettings.RATED)
                && coutRatingDialog == AppConstants.RatingSettings.SHOW_AFTER) {
            final UrlSliderView sliderView = new UrlSliderView(this);
            sliderView.imageRes(R.drawable.ic_rating_banner)
                    .scaleType(SliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new SliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(SliderView slider) {
                            appUtils.setPrefBoolean(getApplicationContext(),
                                    AppConstants.RatingSettings.RATED, true);
                            appContext.startActivity(new Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse("market://details?id=com.dorbeto.giri_music")));

                        }

                    });
            // Resetting here means the rating banner shows only on the launch where the count
            // matches.
            appUtils.setPrefInt(appContext, AppConstants.RatingSettings.LAUNCH_COUNT, 0);


            sliderView.setBundle(new Bundle());
            sliderView.getBundle().putString(
                    AppConstants.ExtraKeys.SLIDER_ACTION, "Test");

            bannerSlider.removeAllSliders();
            bannerSlider.addSlider(sliderView);
        } else {

            for (int i = 0; i < banners.size(); i++) {
                final UrlSliderView sliderView = new UrlSliderView(this);
                // Spaces in banner image URLs are percent-encoded, in the same way as for the
                // album images.
                sliderView.imageUrl(banners.get(i).getImageUrl().replaceAll(
                        " ", "%20")).scaleType(SliderView.ScaleType.Fit).setOnSliderClickListener(this);
                sliderView.setBundle(new Bundle());
                // The action stored in the bundle is what onSliderClick later reads to decide
                // where the slide leads.
                sliderView.getBundle().putString(
                        AppConstants.ExtraKeys.SLIDER_ACTION,
                        banners.get(i).getAction());
                Log.d("OnlineLibraryActivity",
                        "Image url: " + banners.get(i).getAction());
                bannerSlider.addSlider(sliderView);
            }
        }

        bannerSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        bannerSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        bannerSlider.setCustomAnimation(new BannerSlideAnimation());
        bannerSlider.setDuration(4000);

    }

    /**
     * Creating the tool bar and setting the functionality of different items
     */

    public void setupToolbar() {
        toolbar = appUtils.setupToolbar(this, R.id.toolbar_library);

        ImageButton backButton = findViewById(R.id.title_back_button);

        TextView title = toolbar.findViewById(R.id.window_title_toolbar);

        searchIcon = toolbar.findViewById(R.id.searchView1_toolbar);
        // Focus goes to the search icon when the toolbar is set up.
        searchIcon.requestFocus();

        homeButton = toolbar.findViewById(R.id.Button_Home_toolbar);

        refreshButton = toolbar.findViewById(R.id.Button_refresh_toolbar);
        title.setText(getResources().getString(R.string.txt_name_library));

        myBooksButton = toolbar.findViewById(R.id.button_myBooks_toolbar);

        nowPlayingButton = toolbar.findViewById(R.id.Button_Current_playing);

        searchIcon.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intentHome = new Intent(getApplicationContext(),
                        AllAlbumsActivity.class);
                intentHome.putExtra(AppConstants.ExtraKeys.IS_SEARCH, true);
                intentHome.putExtra(AppConstants.ExtraKeys.CATEGORY_LIST, categories);
                startActivity(intentHome);

            }
        });

        refreshButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRefreshDialog();
            }
        });

        homeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        myBooksButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                intentToOpenActivity = new Intent(getApplicationContext(),
                        MyAlbumsActivity.class);
                // This uses the same pending-intent handshake as the category items: the ad shows
                // first, and its dismissal opens the screen.
                if (interstitialAd != null) {
                    interstitialAd.show(OnlineLibraryActivity.this);
                } else {
                    startActivity(intentToOpenActivity);
                }
            }
        });

        nowPlayingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The player screen opens only while something is playing and the service
                    // returns track data. A RemoteException is logged and nothing opens.
                    if (MainActivity.musicService.isPlaying()) {

                        String[] playerData = MainActivity.musicService
                                .getQueue();

                        if (playerData != null) {
                            Intent trackIntent = new Intent(
                                    getApplicationContext(),
                                    MusicPlayerActivity.class);
                            // Fields are read by position. Index 0 must be a numeric album id, and
                            // indices 2, 3 and 4 are the album name, track title and path.
                            trackIntent.putExtra(
                                    AppConstants.ExtraKeys.ALBUM_ID,
                                    Integer.parseInt(playerData[0]));
                            trackIntent.putExtra(
                                    AppConstants.ExtraKeys.ALBUM_NAME,
                                    playerData[2]);
                            trackIntent.putExtra(
                                    AppConstants.ExtraKeys.TRACK_TITLE,
                                    playerData[3]);
                            trackIntent.putExtra(
                                    AppConstants.ExtraKeys.TRACK_PATH,
                                    playerData[4]);

                            trackIntent
                                    .putExtra(
                                            AppConstants.ExtraKeys.CALLER,
                                            "SHORTCUT-MENU-ON-HOME-SCREEN");
                            startActivity(trackIntent);
                        }
                    } else {
                        Toast.makeText(
                                getApplicationContext(),
                                getResources().getString(
                                        R.string.No_track_is_playing),
                                Toast.LENGTH_SHORT).show();

                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Opens the details screen for the album stored in the view tag. The values array is
     * positional, so its order must match what the details screen expects.
     */
    public void OnTextClick(View v) {
        final Album album = (Album) v.getTag();

        ImageView albumImage = v
                .findViewById(R.id.imageview_album_picture);

        String name = album.getAlbumName();

        String[] values = {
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
                "" + album.getImagesAvailable(), album.getImagesUrl(),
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
                album.getMrpIos()

        };

        Intent intentDetails = new Intent(getApplicationContext(), AlbumDetailsActivity.class);

        intentDetails.putExtra(AppConstants.ExtraKeys.ALBUM_DETAILS, values);

        intentDetails.putExtra(AppConstants.ExtraKeys.CALLER,
                "OnlineLibraryActivity");

        intentDetails
                .putExtra(AppConstants.ExtraKeys.ALBUM_NAME, name);

        startActivity(intentDetails);
        // Leaving for the details screen cancels any load still running so it stops adding rows to
        // this screen.
        if (sliderCreate != null) {
            sliderCreate.cancel(true);
            sliderCreate = null;
        }

    }

    /**
     * The stored action is a plain value. "NONE" does nothing, any value containing ".com" opens
     * as a web URI, and anything else is passed to the details screen as a banner album.
     */
    @Override
    public void onSliderClick(SliderView slider) {
        // Concatenating with "" turns a missing action into the text "null", so this value is
        // never null.
        final String actionUrl = ""
                + slider.getBundle().get(AppConstants.ExtraKeys.SLIDER_ACTION);
        if (!actionUrl.equals("NONE")) {
            Intent intentInstruction;
            if (actionUrl.contains(".com")) {
                intentInstruction = new Intent(Intent.ACTION_VIEW);
                intentInstruction.setData(Uri.parse(actionUrl));
            } else {
                intentInstruction = new Intent(getApplicationContext(),
                        AlbumDetailsActivity.class);
                intentInstruction.putExtra(
                        AppConstants.ExtraKeys.BANNER_ALBUM, actionUrl);
                intentInstruction.putExtra(
                        AppConstants.ExtraKeys.CALLER, "EventListActivity");
            }

            startActivity(intentInstruction);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // sectionIndex is static and outlives an instance, so each new screen starts it at 0.
        sectionIndex = 0;
        jsonCache = new JsonFileCache(this);
        appUtils = new AppUtils();
        setContentView(R.layout.layout_slider_main_screen);

        // The ad is requested before any tap can need it, so it is usually ready by the time a
        // category is opened.
        loadInterstitialAd();
        adHelper = new AdLoader(this, R.id.linear_slider_main_screen);

        progressBar = findViewById(R.id.progressBar1);
        progressBar.setVisibility(View.VISIBLE);
        emptyView = findViewById(R.id.empty);

        emptyImage = findViewById(R.id.image_view_empty);
        emptyTitle = findViewById(R.id.txt_empty);
        emptyMessage = findViewById(R.id.txt_message);
        dbHelper = new BookmarkManager(getApplicationContext());
        bannerSlider = findViewById(R.id.slider);
        banners = new ArrayList<>();

        // The load result is handled later on the UI thread. By then the toolbar and appContext
        // below are set, and setupBannerSlider relies on appContext.
        loadLibrary();
        setupToolbar();
        appContext = this;
        requestPhoneStatePermission();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The static counter is reset and a running load is cancelled so a later instance starts
        // clean.
        sectionIndex = 0;
        if (sliderCreate != null) {
            sliderCreate.cancel(true);
            sliderCreate = null;
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 2:
                // A grant needs no action. On denial, a false rationale result after the request
                // means the user chose not to be asked again, so only the app settings screen can
                // change it.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                } else {
                    if (!PermissionHelper.shouldShowRationale(
                            this,
                            Manifest.permission.READ_PHONE_STATE)) {
                        // means we are here because we clicked on "Never ask
                        // again"
                        appUtils.showSnackbar(
                                this,
                                "To auto-pause music during phone call need permission to read phone state.",
                                "SETTINGS", new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        Intent i = new Intent(
                                                android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                                Uri.fromParts("package",
                                                        getPackageName(), null));
                                        // The settings screen is started as a new task.
                                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(i);
                                    }
                                }, 0, R.id.linear_slider_main_screen);
                    }
                }
        }
    }
}
