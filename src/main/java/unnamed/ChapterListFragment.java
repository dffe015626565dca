/*
 * Lists the chapters of one album or folder from a local database and lets the user play a
 * downloaded chapter, start downloads for missing ones, delete selected downloads, and answer an
 * update or replace prompt. onCreateView reads the host activity's intent extras, shows the update
 * panel when the album info carries a severity, then calls reloadChapters. reloadChapters either
 * fills the list or opens DownloadManager with request code 333, whose result, like the update
 * broadcast, leads back to reloadChapters. Playback goes through the service reference taken from
 * MainActivity, and downloads go through DownloadManager and DownloadManagerNewActivity. The
 * adapter, album name and current chapter are static and shared by all instances, and both
 * receivers are registered in onResume and removed in onPause.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.dorbeto.giri_music.DownloadManager;
import com.dorbeto.giri_music.DownloadManagerActivity;
import com.dorbeto.giri_music.DownloadManagerNewActivity;
import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * The host activity's intent must carry TRACK_NAME and CALLER, because onCreateView calls contains
 * and equals on both without null checks.
 */
public class ChapterListFragment extends Fragment {

    /**
     * Read from the intent with a default of 0 and forwarded only to the single-chapter download
     * screen.
     */
    private int sourceType;
    private ListView chapterList;
    /**
     * Holds the host activity's intent until a chapter click replaces it with the player intent.
     */
    private Intent playerIntent;
    /**
     * Backs the adapter; reloadChapters clears and refills this same list from chapterArray.
     */
    private ArrayList<DownloadItem> chapters;
    private BookmarkManager chapterDb;
    /**
     * Static, so every instance sees the adapter built by the most recent reloadChapters call, and
     * the receivers and onResume refresh that one.
     */
    private static ChapterAdapter chapterAdapter;
    private Animation showAnimation, hideAnimation;
    private EventUpdater downloadHelper;
    private AlbumInfo trackInfo;
    private View updateNotifLayout;
    private FileDeleter storageChecker;
    private Boolean isItemClickable;
    private File downloadDir;
    /**
     * Only the most recently opened dialog is kept, so onDestroy can dismiss just that one.
     */
    Dialog activeDialog;
    /**
     * Buttons of the inline update panel, set up by applyUpdateSeverity; the delete dialog uses
     * locals with the same names.
     */
    private Button positiveButton, neutralButton, negativeButton;
    private TextView dialogMessage;
    private AppUtils networkChecker;
    /**
     * Null when the database has no chapters for trackName, and reloadChapters and onCreateView
     * branch on that null.
     */
    private DownloadItem[] chapterArray;
    /**
     * Static; set to the tapped chapter before the single-chapter download screen starts.
     */
    private static DownloadItem currentChapter;
    private RelativeLayout optionLayout;
    /**
     * Null means no update prompt; reloadChapters sends "normal" in its place.
     */
    private String updateSeverity = null;
    private String callerName;
    private Context context;
    private String pendingAction;
    private static String albumName;
    private String trackName;
    /**
     * Copied from MainActivity.musicService when the fragment is constructed, so a later change to
     * that static field is not seen here.
     */
    private MusicPlayerServiceInterface playbackService = MainActivity.musicService;
    private ArrayList<DownloadItem> selectedChapters = new ArrayList<>();
    /**
     * -1 means no pending position; only then does a click check whether the tapped chapter is
     * already playing.
     */
    private int pendingPosition = -1;
    /**
     * Tracks the panel state that toggleDownloadPanel flips; it starts hidden.
     */
    private boolean panelVisible = false;

    /**
     * Re-binds the list to the shared adapter so it redraws rows from the current chapters list
     * without reading the database.
     */
    private BroadcastReceiver uiUpdateReceiver = new BroadcastReceiver(){
        @Override public void onReceive(Context context, Intent intent) {
            Log.e("ChapterListFragment", "Received a broadcast to update UI");
            chapterAdapter.notifyDataSetChanged();
            chapterList.setAdapter(chapterAdapter);
        }
    };

    private BroadcastReceiver downloadUpdateReceiver = new BroadcastReceiver(){
        @Override public void onReceive(Context context, Intent intent) {
            Log.e("ChapterListFragment", "Received a broadcast to update Download UI");
            // Reloads from the database, which may also launch the download screen when no
            // chapters remain.
            reloadChapters();
        }
    };


    @Override
    public android.view.View onCreateView(LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.list_layout, container, false);
        positiveButton = v.findViewById(R.id.btn_positive_update);
        neutralButton = v.findViewById(R.id.btn_nutral_update);
        negativeButton = v.findViewById(R.id.btn_negative_update);
        dialogMessage = v.findViewById(R.id.download_dialog_msg_update);
        optionLayout = v.findViewById(R.id.download_option_layout_update);
        updateNotifLayout = v.findViewById(R.id.chapterlist_updatenotif);
        // The update panel stays hidden unless a severity is found below.
        updateNotifLayout.setVisibility(View.GONE);
        Toolbar toolbar = v.findViewById(R.id.toolbar_home);
        // This screen hides the toolbar and ad container that list_layout includes.
        toolbar.setVisibility(View.GONE);
        LinearLayout adView = v.findViewById(R.id.layout_ad_view);
        adView.setVisibility(View.GONE);
        networkChecker = new AppUtils();
        // Both animations are used by toggleDownloadPanel when it shows or hides the update panel.
        showAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.open_drawer);
        hideAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.close_drawer);
        chapters = new ArrayList<>();
        storageChecker = new FileDeleter();
        playerIntent = getActivity().getIntent();
        chapterDb = new BookmarkManager(getActivity());
        // -1 when the extra is absent.
        pendingPosition = playerIntent.getIntExtra(AppConstants.ExtraKeys.PENDING_POSITION, -1);
        callerName = playerIntent.getStringExtra(AppConstants.ExtraKeys.CALLER);
        sourceType = playerIntent.getIntExtra(AppConstants.ExtraKeys.SOURCE_TYPE, 0);
        albumName = playerIntent.getStringExtra(AppConstants.ExtraKeys.BOOK_ID);
        chapterList = v.findViewById(R.id.list);
        downloadHelper = new EventUpdater(getActivity().getApplicationContext());
        trackName = playerIntent.getStringExtra(AppConstants.ExtraKeys.TRACK_NAME);
        // The flag passed to getAlbumInfo is true only when trackName contains FOLDER_SUFFIX, e.g.
        // a name ending in that suffix is looked up with true.
        trackInfo = (trackName.contains(AppConstants.LibraryTypes.FOLDER_SUFFIX)) ? chapterDb.getAlbumInfo(trackName, true) : chapterDb.getAlbumInfo(trackName, false);
        context = getActivity();
        updateSeverity = networkChecker.getUpdateSeverity(trackInfo);
        // panelVisible starts false, so toggleDownloadPanel shows the panel here;
        // applyUpdateSeverity then fills its text and buttons.
        if (updateSeverity != null) {
            toggleDownloadPanel(false);
            applyUpdateSeverity(updateSeverity, trackName);
        }
        // Resolved under the app's external files directory with trackName as the last path part;
        // deletions build file paths from it.
        if (downloadDir == null) {
            downloadDir = getActivity().getExternalFilesDir(".system data/SO/android/secured/"+trackName);
        }

        // Runs before the click listener is attached, so chapterArray reflects the database when
        // the null check below is made.
        reloadChapters();

        // Clicks are wired only when chapters exist; otherwise the host activity is closed.
        if (chapterArray != null) {
            chapterList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                    // Assignment, not comparison: items are always treated as clickable.
                    if((isItemClickable=true)) {
                        try {
                            boolean isSameTrack = false;
                            // Status 0 is treated as not downloaded: the download dialog opens, or
                            // a toast appears if a track download task already exists, and
                            // playback is not touched.
                            if (chapterDb.getChapterStatus(chapters.get(position).getId()) == 0) {
                                if (DownloadManagerActivity.trackDownloadTask == null) {
                                    showNotDownloadedDialog(position);
                                } else {
                                    Toast.makeText(getActivity().getApplicationContext(),
                                            getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT).show();
                                }
                                return;
                            }
                            Log.d("ChapterListFragment", "chapter status" + chapterDb.getChapterStatus(chapters.get(position).getId()));
                            try {
                                // Looping is turned off before a new chapter starts, and the repeat
                                // mode steps on with it.
                                if (playbackService.isLooping()){
                                    playbackService.setLooping(false);
                                    playbackService.cycleRepeatMode();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            // Example: with no pending position and the player loaded and playing
                            // "Ch 2" of this track, tapping "ch 2" sets isSameTrack, because both
                            // names are compared ignoring case.
                            if(pendingPosition==-1 && playbackService.isPlaylistLoaded() && playbackService.isTrackPlaying()){
                                // Index 2 is compared with the track name and index 1 with the
                                // chapter name.
                                String[] nowPlaying = playbackService.getPlaybackInfo();

                                if (nowPlaying != null && trackName.equalsIgnoreCase(nowPlaying[2])) {

                                    if (chapterArray[position].getName().equalsIgnoreCase(nowPlaying[1])) {
                                        isSameTrack = true;
                                    }
                                }

                            }

                            // Only a successful loadPlaylist call opens the player. On failure the
                            // user sees the playlist error and stays on this screen.
                            if (playbackService.loadPlaylist(trackName, chapterArray[position].getName(),
                                    0L, 0L, 0, 0)) {
                                // Replaces the host intent held in the field with the player
                                // intent.
                                playerIntent = new Intent(getActivity().getApplicationContext(),MusicPlayerActivity.class);
                                playerIntent.putExtra(AppConstants.ExtraKeys.CHAPTER_POSITION, position);
                                playerIntent.putExtra(AppConstants.ExtraKeys.TRACK_NAME, trackName);
                                playerIntent.putExtra(AppConstants.ExtraKeys.CALLER, "ChapterListFragment");
                                playerIntent.putExtra(AppConstants.ExtraKeys.SAME_TRACK, isSameTrack);
                                // When the caller asked for a result, the player intent is
                                // returned with result code 1 and the host closes instead of
                                // starting the player here.
                                if (callerName.equals(AppConstants.ExtraKeys.RESULT_CALLER)) {
                                    getActivity().setResult(1, playerIntent);
                                    getActivity().finish();
                                } else {
                                    startActivity(playerIntent);
                                }

                            } else {
                                Toast.makeText(getActivity().getApplicationContext(),
                                        getResources().getString(R.string.toast_error_building_playlist), Toast.LENGTH_SHORT).show();
                                return;
                            }

                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    else{
                        Toast.makeText(getActivity().getApplicationContext(),
                                getResources().getString(R.string.toast_error_for_audio_files), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
            });
        } else {
            // The caller name, compared ignoring case, chooses which message explains the empty
            // list before the host closes.
            if( callerName.equalsIgnoreCase("DownloadManagerActivity")){
                Toast.makeText(getActivity().getApplicationContext(), "All Tracks are up-to-date."
                        , Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(getActivity().getApplicationContext(), "No Tracks found. Please use 'Download' menu to download data."
                        , Toast.LENGTH_SHORT).show();
            }
            getActivity().finish();
        }

        // A long press starts a multi-select action mode whose menu offers deletion.
        chapterList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        chapterList.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position,
                                                  long id, boolean checked) {
                // Example: three checked rows give the title "3 Selected".
                mode.setTitle(
                        chapterList.getCheckedItemCount() + " Selected");

            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the framework the menu was not changed.
                return false;

            }

            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                // Inflate a menu resource providing context menu items
                MenuInflater inflater = mode.getMenuInflater();
                inflater.inflate(R.menu.contextual_menu, menu);

                return true;
            }


            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Cleared so chapters picked in an earlier action do not carry over.
                selectedChapters.clear();
                // Read before mode.finish below, which clears the checked rows.
                SparseBooleanArray checked = chapterList.getCheckedItemPositions();
                final Dialog dialog = new Dialog(getActivity());
                activeDialog = dialog;
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.layout_popup);
                TextView titleTextView = dialog.findViewById(R.id.download_dialog_title);
                TextView messageTextView = dialog.findViewById(R.id.download_dialog_msg);
                titleTextView.setText(getResources().getString(R.string.txt_delete_title));
                messageTextView.setText(getResources().getString(R.string.txt_delete_message));

                Button positiveButton = dialog.findViewById(R.id.btn_positive);
                Button neutralButton = dialog.findViewById(R.id.btn_nutral);
                Button negativeButton = dialog.findViewById(R.id.btn_negative);
                positiveButton.setText(getResources().getString(R.string.button_yes));
                neutralButton.setVisibility(View.GONE);
                negativeButton.setText(getResources().getString(R.string.button_No));
                dialog.setCancelable(true);


                if (checked != null) {
                    // The array can hold positions mapped to false, so only entries whose value is
                    // true are collected.
                    for (int i = 0; i < checked.size(); i++) {
                        final int position = checked.keyAt(i);
                        if (checked.get(position)) {
                            final DownloadItem chapterItem = (DownloadItem) chapterList.getItemAtPosition(position);
                            selectedChapters.add(chapterItem);
                            if (chapterItem != null) {
                                // Each pass replaces this listener, so the one kept is bound to
                                // the last checked position.
                                positiveButton.setOnClickListener(new android.view.View.OnClickListener() {
                                    @Override
                                    public void onClick(android.view.View v) {
                                        // Only the status of that last checked chapter decides
                                        // whether any selected chapter is deleted; status 0 shows
                                        // a toast and removes nothing.
                                        if(chapterDb.getChapterStatus(chapters.get(position).getId())!=0){
                                            for (int i = 0;i<selectedChapters.size();i++){
                                                // stop playback if the chapter being deleted is playing
                                                if (playbackService != null) {
                                                    try {
                                                        // Playback stops only when the loaded chapter has
                                                        // the same name as a selected one; an exception is
                                                        // printed and the loop goes on with the next item.
                                                        if (playbackService.isPlaylistLoaded() && playbackService.getChapterNameOrEmpty().equals(selectedChapters.get(i).getName())) {
                                                            if (playbackService.isPlaylistLoaded()) {
                                                                playbackService.stop();
                                                                playbackService.destroy();
                                                            }
                                                        }
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                // Only items whose download status is 1 have their
                                                // file removed and are marked deleted in the
                                                // database; the rest are skipped.
                                                if(selectedChapters.get(i).getDownloadStatus()==1){
                                                    // Example: file name "ch01" gives downloadDir plus
                                                    // "/ch01" followed by FILE_EXTENSION.
                                                    File downloadFile = new File(downloadDir.getAbsolutePath()+"/"+selectedChapters.get(i).getFileName().
                                                            concat(AppConstants.FileSuffixes.FILE_EXTENSION));
                                                    FileDeleter fileDeleter = new FileDeleter();
                                                    fileDeleter.deleteRecursively(downloadFile);
                                                    chapterDb.markChapterDeleted(selectedChapters.get(i), trackName);
                                                }
                                            }
                                            // The selection is cleared and the list reloaded so
                                            // deleted chapters show their new status.
                                            selectedChapters.clear();
                                            reloadChapters();
                                            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.toast_data_clean_suceess),
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            Toast.makeText(getActivity().getApplicationContext(),
                                                    getResources().getString(R.string.toast_seletec_chapter_not_downloaded), Toast.LENGTH_SHORT).show();
                                        }
                                        // Dismissed in both branches, so the dialog never stays
                                        // open after Yes.
                                        dialog.dismiss();
                                    }
                                });

                                negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                                    @Override
                                    public void onClick(android.view.View v) {
                                        dialog.dismiss();
                                    }
                                });
                            }
                        }
                    }
                }
                dialog.show();
                // Ending the mode right away is fine because the listeners already hold the
                // captured positions and selection list.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        return v;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only 333 is handled; every DownloadManager launch in this class uses that code, and a
        // result other than RESULT_OK leaves the list as it is.
        switch (requestCode) {

            case 333:
                if (resultCode == Activity.RESULT_OK) {

                    reloadChapters();

                }
                break;
            default:
                break;
        }
    }
    public void reloadChapters() {
        // Whatever the caller, the chapter set is loaded by trackName.
        if (callerName.equalsIgnoreCase("AlbumDetailsActivity")) {
            this.chapterArray = chapterDb.getChapters(trackName);
        } else {
            this.chapterArray = chapterDb.getChapters(trackName);
        }
        if (chapterArray != null) {
            if (chapters != null) {
                chapters.clear();
            }
            chapters.addAll(Arrays.asList(chapterArray));
            // A new adapter is built on each reload and stored in the static field, replacing the
            // one other instances see.
            chapterAdapter = new ChapterAdapter(getActivity(), R.layout.chapterlist_row_layout, chapters);
            chapterList.setAdapter(chapterAdapter);
            chapterAdapter.notifyDataSetChanged();
        } else if (DownloadManagerActivity.albumInfoTask == null && DownloadManagerActivity.trackDownloadTask == null) {
            // Checked first so a second progress dialog is not stacked on one already showing.
            if (!networkChecker.isProgressDialogShowing()) {
                AppUtils.createProgressDialog(context, getResources().
                        getString(R.string.alert_please_wait_screen));
                AppUtils.showProgressDialog();
            }
            Intent intent = new Intent(getActivity()
                    .getApplicationContext(), DownloadManager.class).
                    putExtra(AppConstants.ExtraKeys.TRACK_NAME, trackName).
                    putExtra(AppConstants.ExtraKeys.UPDATE_SEVERITY, this.updateSeverity == null ? "normal" : this.updateSeverity).
                    putExtra(AppConstants.ExtraKeys.BOOK_ID, albumName);
            startActivityForResult(intent, 333);
        } else {
            // A download is already running, so the user is told and the host activity closes.
            Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.toast_download_progress)
                    , Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }
    }
    public DownloadItem getCurrentChapter() {
        // Instance getter that reads the static field shared by all instances.
        return this.currentChapter;
    }
    public static DownloadItem setCurrentChapter(DownloadItem currentChapter) {
        // Static so it can be set from the dialog listener; it returns the chapter it was given.
        ChapterListFragment.currentChapter = currentChapter;
        return currentChapter;
    }
    public void toggleDownloadPanel(Boolean showPanel){
        // Only panelVisible decides the direction: the first call shows the panel with the open
        // animation, the next hides it with the close animation.
        if(!panelVisible){
            updateNotifLayout.startAnimation(showAnimation);
            updateNotifLayout.setVisibility(View.VISIBLE);
            panelVisible = true;
        } else {
            updateNotifLayout.startAnimation(hideAnimation);
            updateNotifLayout.setVisibility(View.GONE);
            panelVisible = false;
        }
    }
    public void saveChapterInfo(String bookName,
                                String productId,
                                Integer purchaseState,
                                String orderId,
                                String purchaseJson,
                                Integer totalSize,
                                Integer downloadedSize,
                                Integer version) {
        // Passes every field straight to BookmarkManager.updateChapterRecord.
        chapterDb.updateChapterRecord(bookName, productId, purchaseState, orderId, purchaseJson, totalSize, downloadedSize, version);
    }
    public void applyUpdateSeverity(String updateSeverity, String bookName) {
        // Only the replace and update severities, compared ignoring case, set up the panel; any
        // other value leaves its buttons as laid out.
        if(updateSeverity.equalsIgnoreCase(AppConstants.LibraryTypes.SEVERITY_REPLACE)) {
            negativeButton.setText(getResources().getString(R.string.button_cancel));
            positiveButton.setText(getResources().getString(R.string.txt_replace));
            dialogMessage.setText(getResources().getString(R.string.txt_dialog_replace_message));
            neutralButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(android.view.View v) {
                    pendingAction = AppConstants.LibraryTypes.SEVERITY_REPLACE;
                    // Replacement starts only when DownloadManagerNewActivity reports zero active
                    // downloads; otherwise a toast is shown.
                    if(DownloadManagerNewActivity.activeDownloads ==0){
                        String folderName = trackInfo.getAlbumName();
                        // Example: an album name of "Jazz" plus FOLDER_SUFFIX becomes "Jazz"
                        // before the chapter info lookup.
                        if (folderName.contains(AppConstants.LibraryTypes.FOLDER_SUFFIX)) {
                            folderName = folderName.replace(AppConstants.LibraryTypes.FOLDER_SUFFIX, "");
                        }
                        ChapterInfo chapterInfo = chapterDb.getChapterInfo(folderName);
                        showReplaceDialog(updateSeverity, chapterInfo);
                    } else {
                        Toast.makeText(getContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            negativeButton.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    // The panel was shown in onCreateView, so this toggle hides it.
                    toggleDownloadPanel(true);
                }
            });
        } else if(updateSeverity.equalsIgnoreCase(AppConstants.LibraryTypes.SEVERITY_UPDATE)){
            negativeButton.setText(getResources().getString(R.string.button_cancel));
            positiveButton.setText(getResources().getString(R.string.txt_update));
            dialogMessage.setText(getResources().getString(R.string.txt_update_dialog_message));
            neutralButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(android.view.View v) {
                    // A running media scan blocks the update with a toast before any download
                    // check.
                    if(storageChecker.isMediaScanning(context)){
                        Toast.makeText(context, getResources().getString(R.string.txt_media_scan_message), Toast.LENGTH_SHORT).show();
                    } else if(DownloadManagerNewActivity.isCurrentFolder(trackName)){
                        Intent intent = new Intent(getActivity()
                                .getApplicationContext(), DownloadManager.class).
                                putExtra(AppConstants.ExtraKeys.TRACK_NAME, trackName).
                                putExtra(AppConstants.ExtraKeys.BOOK_ID, albumName).
                                putExtra(AppConstants.ExtraKeys.UPDATE_SEVERITY, updateSeverity);
                        // The result comes back as 333, and a RESULT_OK reloads the chapters.
                        startActivityForResult(intent, 333);
                        if (!networkChecker.isProgressDialogShowing()) {

                            AppUtils.createProgressDialog(context, getResources().
                                    getString(R.string.alert_please_wait_screen));
                            AppUtils.showProgressDialog();
                        }
                        // Hides the panel once the update download has been started.
                        toggleDownloadPanel(true);
                    } else{
                        Toast.makeText(getActivity().getApplicationContext(),
                                getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                    }
                }
            });

            negativeButton.setOnClickListener(new android.view.View.OnClickListener(){
                @Override
                public void onClick(android.view.View v) {
                    toggleDownloadPanel(true);
                }
            });
        }
    }
    /**
     * Confirms replacing the album's data. On Yes, if this folder is current, it deletes the book
     * data, writes the record again from the ChapterInfo read before the delete, stops playback if
     * playing, shows progress and starts DownloadManager with request code 333. It then saves
     * trackInfo through the event helper and hides the update panel. No dismisses the dialog, and
     * the button layout follows the same showDialog call as showNotDownloadedDialog, with a null
     * neutral label and listener.
     */
    private void showReplaceDialog(final String updateSeverity, final ChapterInfo chapterInfo) {
        final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        activeDialog = dialog;
        builder.showDialog(
                getResources().getString(R.string.txt_replace_dialog_title),
                getResources().getString(R.string.txt_replace_dialog_message),
                getResources().getString(R.string.button_yes),
                null, getString(R.string.button_No),
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        if (DownloadManagerNewActivity.isCurrentFolder(trackName)) {
                            // The record written just after keeps the purchase, size and version
                            // values that were read before this delete.
                            chapterDb.deleteBookData(trackName);
                            saveChapterInfo(
                                    chapterInfo.getBookName(),
                                    chapterInfo.getProductId(),
                                    chapterInfo.getPurchaseState(),
                                    chapterInfo.getOrderId(),
                                    chapterInfo.getPurchaseJson(),
                                    chapterInfo.getTotalSize(),
                                    chapterInfo.getDownloadedSize(),
                                    chapterInfo.getVersion());

                            try {
                                // Playback is stopped only when the service is playing.
                                if (getPlaybackService()!=null && getPlaybackService().isPlaying()) {
                                    getPlaybackService().stop();
                                }
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }

                            if(!networkChecker.isProgressDialogShowing()) {
                                AppUtils.createProgressDialog(context, getResources().
                                        getString(R.string.alert_please_wait_screen));
                                AppUtils.showProgressDialog();
                            }
                            Intent intent = new Intent(getActivity()
                                    .getApplicationContext(), DownloadManager.class).
                                    putExtra(AppConstants.ExtraKeys.TRACK_NAME, trackName).
                                    putExtra(AppConstants.ExtraKeys.BOOK_ID, albumName).
                                    putExtra(AppConstants.ExtraKeys.UPDATE_SEVERITY, updateSeverity);
                            startActivityForResult(intent, 333);
                            // Runs after the download screen is started, with the album info
                            // loaded in onCreateView.
                            downloadHelper.saveBook(context, trackInfo);
                            dialog.dismiss();
                            toggleDownloadPanel(true);
                        } else {
                            Toast.makeText(context, getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }

                }, null,
                new android.view.View.OnClickListener() {

                    @Override
                    public void onClick(android.view.View v) {
                        dialog.dismiss();
                    }

                }, dialog);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("DESTROYED", "ChapterList Destroyed");
        if (activeDialog !=null && activeDialog.isShowing()) {
            activeDialog.dismiss();
        }
    }
    /**
     * Offers three actions for a chapter that is not downloaded: download only this one, download
     * all chapters of the track, or cancel. Both download actions close the host activity when a
     * media scan is running, and show a long toast without starting anything when there is no
     * network.
     */
    private void showNotDownloadedDialog(final int position) {
        final AlertDialogBuilder builder = new AlertDialogBuilder(getActivity());
        final Dialog dialog = new Dialog(getActivity());
        activeDialog = dialog;
        builder.showDialog("This Track is not downloaded.", getResources().getString(R.string.txt_custom_download_message),
                getResources().getString(R.string.button_positive_onlythis),
                getResources().getString(R.string.button_nuetral_all),
                getResources().getString(R.string.button_negative_dialog),
                new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        if (storageChecker.isMediaScanning(getActivity())) {
                            Toast.makeText(getActivity().getApplicationContext(), getResources().
                                    getString(R.string.txt_media_scan_message), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else {
                            if (networkChecker.isNetworkConnected(context)) {
                                // DOWNLOAD_SINGLE true sends the source type, caller and album id;
                                // the chapter itself is passed through the static currentChapter
                                // set just below.
                                Intent intent = new Intent(context, DownloadManagerNewActivity.class);
                                intent.putExtra(AppConstants.ExtraKeys.DOWNLOAD_SINGLE, true);
                                intent.putExtra(AppConstants.ExtraKeys.SOURCE_TYPE, sourceType);
                                intent.putExtra(AppConstants.ExtraKeys.CALLER, "ChapterListFragment");
                                intent.putExtra(AppConstants.ExtraKeys.BOOK_ID, albumName);
                                setCurrentChapter(chapters.get(position));
                                startActivity(intent);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(context, getString(R.string.toast_event_list_no_interNet_connection), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        // The download-all path sends DOWNLOAD_SINGLE false with trackName and no
                        // chapter.
                        pendingAction = AppConstants.LibraryTypes.SEVERITY_UPDATE;
                        if (storageChecker.isMediaScanning(getActivity())) {
                            Toast.makeText(context, getResources().
                                    getString(R.string.txt_media_scan_message), Toast.LENGTH_SHORT).show();
                            getActivity().finish();
                        } else {
                            if (networkChecker.isNetworkConnected(context)) {
                                Intent intent = new Intent(getActivity()
                                        .getApplicationContext(), DownloadManagerNewActivity.class);
                                // DOWNLOAD_SINGLE false makes the request cover the whole track
                                // rather than one chapter.
                                intent.putExtra(AppConstants.ExtraKeys.DOWNLOAD_SINGLE, false);
                                intent.putExtra(AppConstants.ExtraKeys.TRACK_NAME, trackName);
                                startActivity(intent);
                                dialog.dismiss();
                            } else {
                                dialog.dismiss();
                                Toast.makeText(context, getString(R.string.toast_event_list_no_interNet_connection), Toast.LENGTH_LONG).show();
                            }
                        }
                    }
                }, new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(android.view.View v) {
                        dialog.dismiss();
                    }
                }, dialog);
    }
    private MusicPlayerServiceInterface getPlaybackService() {
        return playbackService;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Matches the two registrations in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the pairing must stay balanced.
        getActivity().unregisterReceiver(uiUpdateReceiver);
        getActivity().unregisterReceiver(downloadUpdateReceiver);
    }
    /**
     * Both receivers listen for the same action, so one broadcast refreshes the adapter and also
     * reloads the chapters from the database. They are registered on every resume and unregistered
     * on pause.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().registerReceiver( uiUpdateReceiver, new IntentFilter("com.dorbeto.giri_music.updateui" ));
        getActivity().registerReceiver( downloadUpdateReceiver, new IntentFilter("com.dorbeto.giri_music.updateui" ));
        // The static adapter may still be null if no reload has filled the list yet, hence the
        // check.
        if (chapterAdapter != null) chapterAdapter.notifyDataSetChanged();
    }
}
