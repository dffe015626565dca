/*
 * Shows the user's bookmarks grouped by album in an expandable list. A tap loads a bookmark into
 * the music player service, and a confirm dialog can delete one. onCreate reads the caller's
 * extras and builds the title bar and ad banner, and it wires the list listeners only when
 * BookmarkManager reports a login and returns bookmarks. onResume then fills the list through
 * refreshList, which calls loadBookmarks to rebuild the group names and the album-to-bookmarks
 * map. The player service reference, selectedId, filePath and the open dialog are fields shared
 * between these callbacks, and the activity finishes whenever no bookmarks remain.
 */
package com.dorbeto.giri_music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorbeto.giri_music.loginModule.LoginActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import unnamed.AlbumInfo;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ActivityHelper;
import unnamed.BaseActivity;
import unnamed.BookmarkExpandableAdapter;
import unnamed.BookmarkItem;
import unnamed.BookmarkManager;
import unnamed.MusicPlayerServiceInterface;
import unnamed.NetworkUtils;
import unnamed.TimeFormatter;
import unnamed.AlertDialogBuilder;

public class ExpandableBookmarkListActivity extends BaseActivity {

    public ExpandableListView bookmarkList;
    public ImageButton backButton, menuButton;
    public TextView windowTitle;
    /**
     * loadBookmarks declares a local list with this same name, so that method never fills this
     * field.
     */
    public ArrayList<BookmarkItem> bookmarkItems = new ArrayList<>();
    public BookmarkManager bookmarkManager;
    /**
     * Snapshot taken once in onCreate; only its null check decides whether the list is set up,
     * while the displayed data comes from loadBookmarks.
     */
    public BookmarkItem[] bookmarks;
    public Context context;
    /**
     * Id of the bookmark last tapped or chosen for deletion; it is passed to loadPlaylist and
     * compared with the service's current bookmark id before a delete.
     */
    public int selectedId ;
    public Toolbar toolbar;
    public AppUtils toolbarHelper;
    public String filePath,dataDir;
    public ActivityHelper fileNameHelper;
    /**
     * Read from MainActivity's static field when this activity object is created, so a service
     * assigned there later is not seen here; it may be null, which only the delete path checks.
     */
    public MusicPlayerServiceInterface playerServiceRef = MainActivity.musicService;
    public String source ;
    public Intent intent;
    public boolean loggedIn;
    public BookmarkExpandableAdapter adapter;
    /**
     * Group headers in album order, plus each album's bookmarks keyed by album name; loadBookmarks
     * replaces both and they are handed to the adapter.
     */
    public List<String> groupNames;
    public HashMap<String, List<BookmarkItem>> childrenByGroup;
    /**
     * -1 until a group is expanded; onGroupExpand then keeps the last expanded position.
     */
    public int expandedGroup=-1;
    /**
     * Dialog currently offered for deletion, kept so onDestroy can dismiss it if it is still
     * showing.
     */
    public Dialog dialog;
    public AdView adView;

    /**
     * Static accessor used by the anonymous listeners; returns the reference as captured at
     * construction.
     */
    public static MusicPlayerServiceInterface getPlayerService(ExpandableBookmarkListActivity obj)
    {
        return obj.playerServiceRef;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BookmarkListActivity", "ACTIVITY STARTED");
        setContentView(R.layout.expandable_list_layout);
        toolbarHelper = new AppUtils();
        toolbar = toolbarHelper.setupToolbar(this, R.id.toolbar_home);
        setupAdView();

        //Get the Intent request
        intent = getIntent();
        // Either extra may be absent; source is later compared with SOURCE_MAIN to choose between
        // returning a result and starting the player.
        filePath = intent.getStringExtra(AppConstants.ExtraKeys.FILE_PATH);
        source = intent.getStringExtra(AppConstants.ExtraKeys.SOURCE);//To differentiate the requesting activity
        fileNameHelper = new ActivityHelper();

        dataDir = getExternalFilesDir(".system data/SO/android/secured").getAbsolutePath();
        context = this;

        setupTitleBar();

        //Retrieve all bookmarks
        bookmarkManager = new BookmarkManager(this);
        bookmarks = bookmarkManager.getAllBookmarks();
        // Without a login, only LoginActivity is started here; loggedIn stays false, so onResume
        // finishes this activity.
        loggedIn=bookmarkManager.isLoggedIn();
        if (loggedIn){
        // A null bookmark array ends the activity at once; after finish() inside onCreate Android
        // skips onResume, so refreshList never runs against an unset bookmarkList.
        if (bookmarks != null) {
            bookmarkList =  findViewById(R.id.lvExp);

            Log.d("Success : ", "Bookmark ListView created");

            //When bookmark is Clicked
            bookmarkList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView exlistView, View itemView, int groupPosition, int childPosition, long id) {
                    //Get Access of Android MediaPlayer Service
                    try {
                        try {
                            // Pauses any loaded playlist before loading the bookmark; a
                            // RemoteException here is only printed, and loading continues.
                            if (getPlayerService(ExpandableBookmarkListActivity.this).isPlaylistLoaded()) {
                                //Stop the current player
                                getPlayerService(ExpandableBookmarkListActivity.this).pause();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                        // Each child row's tag holds its BookmarkItem, while the chapter name and
                        // bookmark point are read back from the row's own text views.
                        BookmarkItem bookmarkItem = (BookmarkItem) itemView.getTag();
                        selectedId = bookmarkItem.getId();
                        String bkTitle = bookmarkItem.getTitle(),
                                bkChapterName = ((TextView) itemView.findViewById(R.id.TextViewChapterName)).getText().toString(),
                                bookmarkPointStr = ((TextView) itemView.findViewById(R.id.TextViewBookmarkPt)).getText().toString();
                        filePath = bookmarkManager.getFilePath(bookmarkItem.getFileName());
                        // The displayed bookmark point is parsed back to milliseconds so
                        // loadPlaylist can start from it.
                        long bookmarkedTime = new TimeFormatter().toMillis(bookmarkPointStr);
                        // A null service or any other failure in this block falls into the outer
                        // catch, which logs and shows the unexpected-error toast.
                        boolean success = getPlayerService(ExpandableBookmarkListActivity.this).loadPlaylist(filePath,
                                bkChapterName, bookmarkedTime, 0, -1, selectedId);
                        if (success) {
                            //Start playback for this bookmark
                            Intent playerIntent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
                            // Opened from the main screen: the extras go back as result code 2 and
                            // this activity finishes, leaving the caller to show the player.
                            if (source.equals(AppConstants.ExtraKeys.SOURCE_MAIN)) {
                                playerIntent.putExtra(AppConstants.ExtraKeys.SOURCE, "BookmarkListActivity");
                                //We have to send the bookmark's title, 'chapter and it's bookmark info
                                playerIntent.putExtra(AppConstants.ExtraKeys.BOOKMARK_TITLE, bkTitle);
                                playerIntent.putExtra(AppConstants.ExtraKeys.CHAPTER_NAME, bkChapterName);
                                playerIntent.putExtra(AppConstants.ExtraKeys.BOOKMARK_POINT, bookmarkPointStr);
                                setResult(2, playerIntent);
                                finish();
                            } else {
                                // Opened from elsewhere: the player screen is started directly
                                // with a source tag ending in -Menu, and this list is not
                                // finished.
                                playerIntent.putExtra(AppConstants.ExtraKeys.SOURCE, "BookmarkListActivity-Menu");
                                //We have to send the bookmark's title, 'chapter and it's bookmark info
                                playerIntent.putExtra(AppConstants.ExtraKeys.BOOKMARK_TITLE, bkTitle);
                                playerIntent.putExtra(AppConstants.ExtraKeys.CHAPTER_NAME, bkChapterName);
                                playerIntent.putExtra(AppConstants.ExtraKeys.BOOKMARK_POINT, bookmarkPointStr);
                                startActivity(playerIntent);
                            }

                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_error_building_playlist), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        Log.d("BookmarkListActivity", "EXCEPTION : " + e.getMessage());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
                    }
                    // Returning false leaves the click unconsumed for the list view.
                    return false;
                }

            });

            bookmarkList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                public void onGroupExpand(int groupPosition) {
                    if(expandedGroup!=groupPosition) {
                        expandedGroup=groupPosition;
                    }
                }
            });

        } else {
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_bookmark_not_found), Toast.LENGTH_SHORT).show();
            System.gc();
            finish();
        }
    }else {
            startActivity(new Intent(context, LoginActivity.class));
        }
    }

    /**
     * Takes the row view whose tag is the BookmarkItem to delete; shows a confirm dialog through
     * AlertDialogBuilder and does the work only in the delete listener.
     */
    public void deleteBookmarksFromExpanded(final View anchor){
        AlertDialogBuilder alertDialogHandler = new AlertDialogBuilder(this);
        // The local stays final for the listeners, while the field copy lets onDestroy reach it.
        final Dialog dialog = new Dialog(this);
        this.dialog = dialog;
        // Passes the delete and cancel labels and listeners, with null in the slots between them,
        // plus the dialog to show.
        alertDialogHandler.showDialog(getResources().
                        getString(R.string.txt_delete_title),
                getResources().getString(R.string.txt_delete_bookmark_message),
                getResources().getString(R.string.txt_delete),
                null,
                getResources().getString(R.string.button_cancel),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        BookmarkItem bookmarkItem = (BookmarkItem) anchor.getTag();
                        selectedId = bookmarkItem.getId();
                        // Playback is stopped and the service destroyed only when a playlist is
                        // loaded and its bookmark id, -1 meaning none, equals the one being
                        // deleted; a null service skips the check and the delete still runs.
                        if (getPlayerService(ExpandableBookmarkListActivity.this) != null) {
                            try {
                                if (getPlayerService(ExpandableBookmarkListActivity.this).isPlaylistLoaded()) {
                                    //Check if its current loaded file
                                    if (getPlayerService(ExpandableBookmarkListActivity.this).getBookmarkId() != -1) {
                                        if (getPlayerService(ExpandableBookmarkListActivity.this).getBookmarkId()==(selectedId)) {
                                            //Stop playback
                                            getPlayerService(ExpandableBookmarkListActivity.this).stop();
                                            getPlayerService(ExpandableBookmarkListActivity.this).destroy();
                                            Log.d("**Bookmarks**", "Bookmarks stopped");
                                        }
                                    }
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        // Deletes by id, then counts what remains to choose between refreshing the
                        // list and leaving.
                        bookmarkManager.deleteBookmark(bookmarkItem.getId());
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_bookmark_deleted), Toast.LENGTH_SHORT).show();

                        //Update the list
                        if (bookmarkManager.getBookmarkCount() > 0) {
                            // Clearing empties the collections the old adapter still holds;
                            // refreshList then assigns fresh ones and binds a new adapter.
                            groupNames.clear();
                            childrenByGroup.clear();
                            refreshList();
                        adapter.notifyDataSetChanged();
                        } else {
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_bookmark_list_empty), Toast.LENGTH_SHORT).show();
                            //Execute system GC and return to previous Activity
                            System.gc();
                            finish();
                        }

                        // The field holds this dialog too, so onDestroy can dismiss it.
                        dialog.dismiss();
                    }
                },
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                }, dialog);
    }

    /**
     * Builds the same confirmation by hand from layout_popup instead of AlertDialogBuilder, with
     * the same delete logic behind its positive button.
     */
    @Deprecated
    public void deleteBookmarksfromExpandedtest(final View anchor) {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_popup);
        dialog.setCancelable(true);

        TextView dialog_title = dialog.findViewById(R.id.download_dialog_title);
        TextView dialog_msg = dialog.findViewById(R.id.download_dialog_msg);
        dialog_title.setText(getResources().getString(R.string.txt_delete_title));
        dialog_msg.setText(getResources().getString(R.string.txt_delete_bookmark_message));
        Button positiveBtn = dialog.findViewById(R.id.btn_positive),
                nutralBtn = dialog.findViewById(R.id.btn_nutral),
                negativeBtn = dialog.findViewById(R.id.btn_negative);
        positiveBtn.setText(getResources().getString(R.string.txt_delete));
        // Only delete and cancel are offered, so the middle button is hidden.
        nutralBtn.setVisibility(View.GONE);
        negativeBtn.setText(getResources().getString(R.string.button_cancel));
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkItem bookmarkItem = (BookmarkItem) anchor.getTag();
                selectedId = bookmarkItem.getId();
                if (getPlayerService(ExpandableBookmarkListActivity.this) != null) {
                    try {
                        if (getPlayerService(ExpandableBookmarkListActivity.this).isPlaylistLoaded()) {
                            //Check if its current loaded file
                            if (getPlayerService(ExpandableBookmarkListActivity.this).getBookmarkId() != -1) {
                                if (getPlayerService(ExpandableBookmarkListActivity.this).getBookmarkId()==(selectedId)) {
                                    //Stop playback
                                    getPlayerService(ExpandableBookmarkListActivity.this).stop();
                                    getPlayerService(ExpandableBookmarkListActivity.this).destroy();
                                    Log.d("**Bookmarks**", "Bookmarks stopped");
                                }
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                bookmarkManager.deleteBookmark(bookmarkItem.getId());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_bookmark_deleted), Toast.LENGTH_SHORT).show();

                //Update the list
                if (bookmarkManager.getBookmarkCount() > 0) {
                    groupNames.clear();
                    childrenByGroup.clear();
                    refreshList();
                    adapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_bookmark_list_empty), Toast.LENGTH_SHORT).show();
                    //Execute system GC and return to previous Activity
                    System.gc();
                    finish();
                }

                dialog.dismiss();
            }
        });
        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });
        dialog.show();
        // Stored after show() so onDestroy can dismiss it if the activity ends while it is open.
        this.dialog = dialog;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismissing a still-showing dialog here keeps its window from outliving the activity.
        if(dialog!=null && dialog.isShowing()){
            dialog.dismiss();
        }
        Log.d("DESTROYED", "Bookmark list Destroyed");
        System.gc();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on first show and on each return, so bookmarks changed elsewhere are reloaded; a
        // logged-out visit finishes instead.
        if (loggedIn) {
            refreshList();
        }else finish();
    }

    /**
     * Example: albums A with two bookmarks, B returning null and C returning an empty array give
     * groupNames [A] and a map holding A with two items and C with an empty list.
     */
    public final void loadBookmarks() {
        groupNames =new ArrayList<String>();
        childrenByGroup= new HashMap<String,List<BookmarkItem>>();
        AlbumInfo[] albums = bookmarkManager.getAllAlbums();
        // Groups follow getAllAlbums order; only albums with at least one bookmark get a header,
        // though a non-null empty result still adds a map entry.
        for(int i=0;i<albums.length;i++){
            BookmarkItem[] bookmarks = bookmarkManager.getBookmarksByAlbum(albums[i].getAlbumName());
            if(bookmarks!=null) {
                List<BookmarkItem> bookmarkItems = new ArrayList<BookmarkItem>();
                for (int j = 0; j < bookmarks.length; j++) {
                    bookmarkItems.add(bookmarks[j]);
                }
                childrenByGroup.put(albums[i].getAlbumName(), bookmarkItems);
                if (bookmarkItems.size() > 0)
                    groupNames.add(albums[i].getAlbumName());
            }
        }
    }

    //Refresh List With new Data
    public void refreshList() {
        //Get all alBumInfo
        loadBookmarks();
        // The emptiness test is on the map, so it passes when any album returned a non-null array,
        // even an empty one.
        if (!childrenByGroup.isEmpty()) {
            // A new adapter is built on every refresh rather than updating the old one.
            adapter = new BookmarkExpandableAdapter(this, groupNames, childrenByGroup);
            bookmarkList.setAdapter(adapter);
            if (source.contains("-Menu")) {
            }
        } else {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.toast_bookmark_not_found), Toast.LENGTH_SHORT).show();
            System.gc();
            finish();
        }
    }

    /**
     * Binds the custom title bar: back acts like the system back key, and the menu button is made
     * invisible while keeping its layout space.
     */
    public void setupTitleBar()
    {
        //Initialize the Buttons
        backButton = findViewById(R.id.title_back_button);
        menuButton = findViewById(R.id.title_menu_button);
        windowTitle = findViewById(R.id.window_title);
        windowTitle.setText(getResources().getString(R.string.btn_home_screen_bookmark));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        menuButton.setVisibility(View.INVISIBLE);
    }

    public final void setupAdView(){
        LinearLayout adLayout = findViewById(R.id.layout_ad_view);
        adView = findViewById(R.id.adView);
        // The banner starts hidden and is shown only by onAdLoaded, together with its container.
        adView.setVisibility(View.GONE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {

            @Override
            public void onAdFailedToLoad(LoadAdError error) {
                super.onAdFailedToLoad(error);
                // On failure the banner and its container are hidden only while a network is
                // available; offline, the container keeps its current visibility with the banner
                // already hidden.
                if (NetworkUtils.isNetworkAvailable(ExpandableBookmarkListActivity.this)) {
                    adView.setVisibility(View.GONE);
                    Log.d("BookmarkListActivity", "ad loading fail"+error);
                    adLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                adLayout.setVisibility(View.VISIBLE);
            }
        });
    }
}
