/*
 * Shows the logged-in user's saved highlights grouped by book in an expandable list, and lets a
 * row tap play a highlight or a delete action remove one. onCreate checks login through
 * BookmarkManager and attaches the click and expand listeners, while onResume builds the adapter
 * through rebuildListAdapter, which calls loadHighlights to refill parents and childItems. A child
 * tap passes the book, chapter and the start and stop times read from the row to the shared player
 * service. It then either hands those values back to a calling player screen with result code 3 or
 * starts MusicPlayerActivity. Deleting stops the player when its loaded playlist belongs to the
 * deleted highlight, removes the record, then rebuilds the list or closes the screen when nothing
 * is left.
 */
package com.dorbeto.giri_music;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import unnamed.AlertDialogBuilder;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.ActivityHelper;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import unnamed.Highlight;
import unnamed.HighlightListAdapter;
import unnamed.MusicPlayerServiceInterface;
import unnamed.NetworkUtils;
import unnamed.TimeFormatter;

public class ExpandableHighlightListActivity extends BaseActivity {

    public ImageButton backButton, menuButton;
    public TextView titleView;
    public Toolbar toolbar;
    public AppUtils toolbarBuilder;

    public Context activityContext;
    public ExpandableListView highlightListView;
    public Intent launchIntent;
    /**
     * Set once in onCreate; onResume finishes the activity when it is false, so after the login
     * screen is started this screen closes as soon as it resumes.
     */
    public boolean loggedIn;

    // placeholder for song highlight data fetched from Database
    public Highlight []highlights;

    public ArrayList<Highlight> cachedHighlights = new ArrayList<Highlight>();

    public BookmarkManager highlightDb;

    /**
     * Group names in display order; loadHighlights adds only books that have at least one
     * highlight.
     */
    public List<String> parents;
    /**
     * Maps a book name to its highlights; it can also hold empty lists for books whose query
     * returned an empty array, which never appear in parents.
     */
    public HashMap<String, List<Highlight>> childItems;
    /**
     * Replaced by a new adapter on every rebuild rather than updated in place.
     */
    public HighlightListAdapter listAdapter;

    public ActivityHelper fileNameHelper;

    public String dataDirectory;

    /**
     * Static, so the value is shared by every instance of this activity; it stays -1 until a group
     * is expanded and is not reset when a group collapses.
     */
    public static int lastExpandedGroup = -1;

    /**
     * Read from the launching intent; decides whether a child tap returns a result or starts the
     * player.
     */
    public String callerSource;

    // reference of the Dialog to dismiss in onDestroy()
    public Dialog deleteDialog;

    // id of the selected highlight
    public int selectedHighlightId;

    public Integer selectedGroup = 0;

    /**
     * Evaluated once when the activity object is constructed, so a later change to
     * MainActivity.musicService is not seen here.
     */
    public MusicPlayerServiceInterface playerService = MainActivity.musicService;

    public ArrayList<Highlight> playlistHighlights = new ArrayList<Highlight>();

	
	/* START AD SECTION */
    public AdView adView;
    /* END AD SECTION */


    public static MusicPlayerServiceInterface getPlayer(ExpandableHighlightListActivity activity) {
        // Lets the anonymous listeners reach the player; the value may be null when
        // MainActivity.musicService was null at construction time.
        return activity.playerService;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("HighlightListActivity", "ACTIVITY STARTED");

        // inflate layout
        setContentView(R.layout.expandable_list_layout);

        toolbarBuilder = new AppUtils();
        toolbar = toolbarBuilder.setupToolbar(this, R.id.toolbar_home);

        // start and load ad
        setupAdView();

        // read caller from the launching intent
        launchIntent = this.getIntent();
        // Decides the branch taken in the child click handler below.
        callerSource = launchIntent.getStringExtra(AppConstants.ExtraKeys.CALLER);

        // initialize utilities
        fileNameHelper = new ActivityHelper();
        dataDirectory = this.getExternalFilesDir(".system data/SO/android/secured").getAbsolutePath();
        activityContext = this;

        // bind top bar

        bindTopBar();

        // fetch highlights from the database
        // get user login status
        highlightDb = new BookmarkManager(this);

        // Login gate: the list is only set up for a logged-in user, otherwise the login screen is
        // opened.
        loggedIn = highlightDb.isLoggedIn();

        if (loggedIn){

            // This array is only tested for null; the rows themselves come from loadHighlights,
            // which runs from onResume.
            highlights = highlightDb.getHighlights();

            Log.d("HighlightListActivity", "Got Highlight List from DB");
            // check if any highlights exist
            if (highlights != null){

                // Only the listeners are attached here; the adapter is set in rebuildListAdapter
                // on resume.
                highlightListView = findViewById(R.id.lvExp);

                Log.d("HighlightListActivity", "HighlightList ListView created");

                // bind on Child click event handler
                highlightListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

                    @Override
                    public boolean onChildClick(ExpandableListView parent,
                                                View v, int groupPosition, int childPosition, long id) 	{
                        // The outer try turns any failure while handling the tap, such as a wrong
                        // tag type or unparsable time text, into a generic error toast.
                        try{
                            try{
                                // When the service is looping, looping is switched off and
                                // toggleRepeatOne is called before the new highlight is loaded; a
                                // RemoteException here is only printed and the load still goes
                                // ahead.
                                if (getPlayer(ExpandableHighlightListActivity.this).isLooping()){
                                    getPlayer(ExpandableHighlightListActivity.this).setLooping(false);
                                    getPlayer(ExpandableHighlightListActivity.this).toggleRepeatOne();
                                }
                            } catch(RemoteException e){
                                e.printStackTrace();
                            }

                            TimeFormatter formatter = new TimeFormatter();
                            // The row's tag must be a Highlight; any other tag throws
                            // ClassCastException, which the outer catch reports.
                            Highlight taggedObject =
                                    (Highlight)v.getTag();

                            selectedHighlightId = taggedObject.getId();

                            // variables to hold highlight child item attributes
                            String bookName, chapterName;
                            long startPt, stopPt;


                            // The book name comes from the tagged object, but the chapter name and
                            // the times are read back from the text shown in the row.
                            bookName = taggedObject.getBookName();

                            // get widgets from child row layout
                            TextView trackNameTxt = v.findViewById(R.id.TextViewChapterName);
                            TextView startPtTxt = v.findViewById(R.id.TextViewStartPt);
                            TextView stopPtTxt = v.findViewById(R.id.TextViewStopPt);

                            chapterName = trackNameTxt.getText().toString();
                            // toMillis turns the displayed start and stop text into milliseconds
                            // for the service.
                            startPt = formatter.toMillis(startPtTxt.getText().toString());
                            stopPt = formatter.toMillis(stopPtTxt.getText().toString());

                            // call playback music service

                            boolean startedPlayback = getPlayer(ExpandableHighlightListActivity.this).loadPlaylist(bookName, chapterName, startPt, stopPt, selectedHighlightId, -1);

                            // loadPlaylist reports whether playback could be set up; on false only
                            // an error toast is shown and no screen changes.
                            if (startedPlayback){

                                Intent playerIntent = new Intent(getApplicationContext(), MusicPlayerActivity.class);

                                // Opened from the player screen: the same extras go back as result
                                // code 3 and this screen finishes, instead of starting another
                                // player on top.
                                if (callerSource.equals(AppConstants.ExtraKeys.CALLER_PLAYER)){
                                    playerIntent.putExtra(AppConstants.ExtraKeys.CALLER, "HighlightListActivity");
                                    playerIntent.putExtra(AppConstants.ExtraKeys.BOOK_NAME, bookName);
                                    playerIntent.putExtra(AppConstants.ExtraKeys.TRACK_INDEX, 0);
                                    playerIntent.putExtra(AppConstants.ExtraKeys.START_POINT, startPt);
                                    playerIntent.putExtra(AppConstants.ExtraKeys.STOP_POINT, stopPt);
                                    playerIntent.putExtra(AppConstants.ExtraKeys.HIGHLIGHT_DETAIL, taggedObject.getDetail());
                                    setResult(3, playerIntent);
                                    finish();
                                }
                                else{
                                    playerIntent.putExtra(AppConstants.ExtraKeys.CALLER, "HighlightListActivity");
                                    playerIntent.putExtra(AppConstants.ExtraKeys.BOOK_NAME, bookName);
                                    playerIntent.putExtra(AppConstants.ExtraKeys.TRACK_INDEX, 0);
                                    playerIntent.putExtra(AppConstants.ExtraKeys.START_POINT, startPt);
                                    playerIntent.putExtra(AppConstants.ExtraKeys.STOP_POINT, stopPt);
                                    playerIntent.putExtra(AppConstants.ExtraKeys.HIGHLIGHT_DETAIL, taggedObject.getDetail());
                                    startActivity(playerIntent);
                                }


                            } else{
                                Toast.makeText(getApplicationContext(),
                                        ExpandableHighlightListActivity.this.getResources()
                                                .getString(R.string.toast_error_building_playlist), Toast.LENGTH_SHORT).show();
                            }

                        } catch (Exception e) {
                            Log.d("HighlightListActivity", "EXCEPTION : " + e.getMessage());
                            Toast.makeText(getApplicationContext(),
                                    getResources().getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();

                        }

                        // Returning false tells the ExpandableListView the child click was not
                        // consumed.
                        return false;
                    }});

                highlightListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

                    @Override
                    public void onGroupExpand(int groupPosition) {
                        // Records the most recently expanded group in the shared static field.
                        lastExpandedGroup = groupPosition;
                    }
                });

            }
            else{
                // inform the user that database did not return any results and then exit this activity
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.toast_no_highlight), Toast.LENGTH_SHORT).show();
                // No highlights from the database, so the user is told and the screen closes.
                System.gc();
                this.finish();
            }
        }
        else{

            // LoginActivity starts on top; because loggedIn stays false, onResume then finishes
            // this activity.
            startActivity(new Intent(activityContext, LoginActivity.class));

        }

    }


    /**
     * Asks for confirmation through AlertDialogBuilder, passing the Dialog it should use; the
     * deletion happens only in the positive callback, and the highlight is taken from the tag of
     * v.
     */
    public void deleteHighlight(View v) {
        AlertDialogBuilder alert = new AlertDialogBuilder(ExpandableHighlightListActivity.this);
        Dialog builtDialog = new Dialog(ExpandableHighlightListActivity.this);
        // Kept in the field so onDestroy can dismiss the dialog if it is still showing.
        deleteDialog = builtDialog;
        // Arguments run title, message, positive, neutral and negative texts, then positive,
        // neutral and negative listeners, then the dialog to use.
        alert.showDialog(getResources().getString(R.string.txt_delete_title),
                getResources().getString(R.string.txt_delete_highlight),
                getResources().getString(R.string.txt_delete),	// positive text
                null,						// neutral text
                getResources().getString(R.string.button_cancel),		// negative text
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The tag is read when the user confirms, from the view captured when the
                        // dialog was opened.
                        Highlight taggedObject =
                                (Highlight)v.getTag();

                        // get highlight ID from tagged object
                        selectedHighlightId = taggedObject.getId();

                        try{
                            // Playback is stopped and the service destroyed only when the player
                            // is playing and getHighlightId() equals the id of the highlight being
                            // deleted. A value of -1 never matches. Each getPlayer call reads the
                            // same field, so the null check covers the later calls.
                            if (getPlayer(ExpandableHighlightListActivity.this) != null && getPlayer(ExpandableHighlightListActivity.this).isPlaylistLoaded() && getPlayer(ExpandableHighlightListActivity.this).getHighlightId() != -1 && (getPlayer(ExpandableHighlightListActivity.this).getHighlightId() == selectedHighlightId)){

                                getPlayer(ExpandableHighlightListActivity.this).stop();
                                getPlayer(ExpandableHighlightListActivity.this).destroy();

                                Log.d("**Highlight**", "Highlight stopped");
                            }
                        } catch(RemoteException e){
                            e.printStackTrace();
                        }

                        // delete highlight DB record from the database (using highlight id)
                        highlightDb.removeHighlight(taggedObject.getId());
                        // The record is removed before the count is checked, so a count of 0 means
                        // this was the last highlight.
                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_hightlight_deleted), Toast.LENGTH_SHORT).show();

                        // check if highlight table (in database) has any remaining records
                        if (highlightDb.getHighlightCount() > 0){
                            // rebuild the expandable list adapter
                            childItems.clear();
                            // rebuildListAdapter assigns fresh collections and a new adapter, so
                            // these clears only empty the lists held by the outgoing adapter.
                            parents.clear();
                            // Because the count is above zero the rebuild normally finds data; if
                            // it finds none it finishes the activity itself.
                            rebuildListAdapter();
                            listAdapter.notifyDataSetChanged();

                        }
                        else{
                            // all highlight records have been deleted - exit
                            Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_highlight_list_empty), Toast.LENGTH_SHORT).show();
                            // No records left, so the screen closes after the toast.
                            System.gc();
                            ExpandableHighlightListActivity.this.finish();
                        }

                        // The dialog is still dismissed after finish() is called. It is kept in
                        // deleteDialog too, so onDestroy can dismiss it.
                        builtDialog.dismiss();
                    }
                },
                null,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel only closes the dialog; nothing is deleted.
                        builtDialog.dismiss();
                    }
                },
                builtDialog);

    }


    /**
     * An older version of the delete flow built on a raw Dialog with layout_popup. Like
     * deleteHighlight, it stores the dialog in deleteDialog.
     */
    @SuppressWarnings("unused")
    @Deprecated
    public void deleteHighlighttest(View v){

        // Builds the confirmation by hand from layout_popup with the neutral button hidden, then
        // runs the same stop, delete and rebuild steps as deleteHighlight.
        final View highlightView = v;
        final Dialog dialog = new Dialog(ExpandableHighlightListActivity.this);
        dialog.getWindow();

        // Window features must be requested before setContentView, so this call has to stay ahead
        // of it.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.layout_popup);
        dialog.setCancelable(true);

        TextView txtTitle = dialog.findViewById(R.id.download_dialog_title);
        TextView txtBody = dialog.findViewById(R.id.download_dialog_msg);
        txtTitle.setText(getResources().getString(R.string.txt_delete_title));
        txtBody.setText(getResources().getString(R.string.txt_delete_highlight));

        Button btnPositive = dialog.findViewById(R.id.btn_positive);
        Button btnNegative = dialog.findViewById(R.id.btn_negative);
        Button btnNutral = dialog.findViewById(R.id.btn_nutral);

        btnPositive.setText(getResources().getString(R.string.txt_delete));
        btnNutral.setVisibility(View.GONE);
        btnNegative.setText(getResources().getString(R.string.button_cancel));

        btnPositive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Highlight taggedObject =
                        (Highlight)highlightView.getTag();

                // get highlight ID from tagged object
                selectedHighlightId = taggedObject.getId();

                try{
                    // The player is stopped and destroyed only when its loaded playlist carries
                    // the id of the highlight being deleted.
                    if (getPlayer(ExpandableHighlightListActivity.this) != null && getPlayer(ExpandableHighlightListActivity.this).isPlaylistLoaded() && getPlayer(ExpandableHighlightListActivity.this).getHighlightId() != -1 && (getPlayer(ExpandableHighlightListActivity.this).getHighlightId() == selectedHighlightId)){

                        getPlayer(ExpandableHighlightListActivity.this).stop();
                        getPlayer(ExpandableHighlightListActivity.this).destroy();

                        Log.d("**Highlight**", "Highlight stopped");
                    }
                } catch(RemoteException e){
                    e.printStackTrace();
                }

                // delete highlight DB record from the database (using highlight id)
                highlightDb.removeHighlight(taggedObject.getId());
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_hightlight_deleted), Toast.LENGTH_SHORT).show();

                // check if highlight table (in database) has any remaining records
                if (highlightDb.getHighlightCount() > 0){
                    // rebuild the expandable list adapter
                    childItems.clear();
                    parents.clear();
                    rebuildListAdapter();
                    listAdapter.notifyDataSetChanged();

                }
                else{
                    // all highlight records have been deleted - exit
                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_highlight_list_empty), Toast.LENGTH_SHORT).show();
                    System.gc();
                    ExpandableHighlightListActivity.this.finish();
                }

                // The dialog is dismissed even when finish() was called just above.
                dialog.dismiss();
            }
        });

        btnNegative.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();

            }
        });
        dialog.show();
        // Stored after show() so onDestroy can dismiss it.
        deleteDialog = dialog;
    }


    @Override
    public void onDestroy() {
        // A confirmation dialog left open is dismissed here so it does not outlive the activity's
        // window.
        super.onDestroy();

        Log.d("HighlightListActivity", "Highlight list Destroyed");
        System.gc();
        // deleteDialog stays null until a delete confirmation has been shown.
        if (deleteDialog != null){
            if (deleteDialog.isShowing()){
                deleteDialog.dismiss();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }


    @Override
    public void onResume() {

        super.onResume();
        // The list is rebuilt on every resume, so changes made while another screen was on top are
        // reflected; a logged-out user has nothing to show and the screen closes.
        if (loggedIn ){
            rebuildListAdapter();
        }else{
            this.finish();
        }


    }

    @Override
    public void onStop() {

        super.onStop();

    }




    // gather the highlight data from the database, grouped by book
    public final void loadHighlights(){
        // Fresh collections each call, so a rebuild never mixes old and new entries.
        parents = new ArrayList<String>();
        childItems = new HashMap<String, List<Highlight>>();
        //start loading book groups
        AlbumInfo[] albums = highlightDb.getAllAlbums();
        // Example: book A returns 2 highlights, B an empty array and C null; the result is parents
        // = [A] and childItems = {A: 2 items, B: empty}, with C skipped.
        for(int i = 0; i < albums.length; i++) {
            Highlight [] highlights = highlightDb.getHighlightsForBook(albums[i].getAlbumName());
            if(highlights != null){
                List<Highlight> children = new ArrayList<Highlight>();
                for(int j = 0; j < highlights.length; j++) {
                    children.add(highlights[j]);
                }
                childItems.put(albums[i].getAlbumName(), children);
                // only books that have highlights become groups
                if(children.size() > 0)
                    parents.add(albums[i].getAlbumName());
            }
        }
    }

    /**
     * Refills the data through loadHighlights and installs a new adapter, or closes the screen
     * when there is nothing to show.
     */
    public void rebuildListAdapter(){
        loadHighlights();
        //check if childItems is not empty
        if(!childItems.isEmpty()){
            listAdapter = new HighlightListAdapter(
                    this, parents, childItems);
            highlightListView.setAdapter(listAdapter);
            if(callerSource.contains("-Menu")){
            }
        }
        else{
            // Same exit path as an empty database in onCreate.
            Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_highlight), Toast.LENGTH_SHORT).show();
            System.gc();
            ExpandableHighlightListActivity.this.finish();
        }
    }

    /**
     * Binds the custom title bar: the back button delegates to onBackPressed and the menu button
     * is hidden.
     */
    public void bindTopBar(){
        backButton = findViewById(R.id.title_back_button);
        menuButton = findViewById(R.id.title_menu_button);
        titleView = findViewById(R.id.window_title);

        titleView.setText(getResources().getString(R.string.btn_home_screen_highlight));
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // INVISIBLE rather than GONE, so the menu button still takes up its space in the bar.
        menuButton.setVisibility(View.INVISIBLE);
    }

    /**
     * The ad view starts hidden and is shown, with its container, only once an ad has loaded.
     */
    public final void setupAdView() {
        LinearLayout adLayout = findViewById(R.id.layout_ad_view);
        adView = findViewById(R.id.adView);
        adView.setVisibility(View.GONE);

        AdRequest adRequest = new AdRequest.Builder()
                .build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                super.onAdFailedToLoad(loadAdError);
                // On failure both views are hidden only when a network is available; offline, the
                // ad view stays GONE from setup and the container keeps its current visibility.
                if (NetworkUtils.isNetworkAvailable(ExpandableHighlightListActivity.this)){
                    adView.setVisibility(View.GONE);
                    Log.d("HighlightListActivity", "ad loading fail"+loadAdError);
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
