/*
 * Lists the stored chapters of one album, plays a downloaded chapter through the shared music
 * service, offers downloads for missing chapters, and deletes selected chapters or the whole
 * album. onCreate reads the album id and the calling screen from the launch intent and asks for
 * the book's update severity to decide whether to show the update notice. It then wires the row
 * click and multi-select handlers. onResume loads the list from BookmarkManager and registers two
 * receivers that reload it on each broadcast, and onPause unregisters them. When the database
 * returns no chapters, or an update or replace is confirmed, DownloadManager is started with
 * request code 333, and onActivityResult reloads the list on RESULT_OK. The screen shares static
 * state with other screens: DownloadManagerNewActivity.appContext is set to this activity, so
 * progress dialogs and result launches run against it, and currentChapter hands a single chapter
 * to the download screen.
 */
package com.dorbeto.giri_music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.ActionMode;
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

import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import unnamed.AlertDialogBuilder;
import unnamed.AppConfig.ConfigKeys;
import unnamed.AppConfig.ExtraKeys;
import unnamed.AppConfig.PathConfig;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import unnamed.AlbumInfo;
import unnamed.ChapterAdapter;
import unnamed.ChapterRecord;
import unnamed.DownloadItem;
import unnamed.EventUpdater;
import unnamed.FileDeleter;
import unnamed.MusicPlayerServiceInterface;
import unnamed.NetworkUtils;

public class ChapterListActivity extends BaseActivity {

	/**
	 * Read from the launch intent in onCreate and forwarded as the DOWNLOAD_SOURCE extra on every
	 * download launch from this screen.
	 */
	public static String downloadSourceId;
	/**
	 * Set by the "only this" download choice just before the download screen starts, so that
	 * screen can read which chapter to fetch; getCurrentChapter returns it.
	 */
	public static DownloadItem currentChapter;
	/**
	 * Static, and replaced by a new adapter on every successful refresh.
	 */
	public static ChapterAdapter chapterAdapter;
	public Boolean canPlay;

	/**
	 * Emptied and filled with the checked rows when a contextual action is clicked, and cleared
	 * again after a confirmed delete whose status check passes.
	 */
	public ArrayList<DownloadItem> selectedChapters = new ArrayList<>();
	/**
	 * Copied from MainActivity.musicService when the activity object is constructed, so it holds
	 * whatever that static referred to at that moment.
	 */
	public MusicPlayerServiceInterface player;
	/**
	 * Backs the adapter; refreshChapterList clears and refills it in place, and handlers index it
	 * by list position.
	 */
	public ArrayList<DownloadItem> chapterList = new ArrayList<>();
	/**
	 * Raw array from the database. The click handler reads titles from it by list position, which
	 * works because chapterList is filled from this same array in the same order.
	 */
	public DownloadItem[] chapters;
	public EventUpdater downloadHelper;
	public Dialog activeDialog;
	public AppUtils networkHelper;
	public FileDeleter fileHelper;
	public BookmarkManager chapterDb;
	public AlbumInfo bookInfo;
	/**
	 * updateStatus holds the severity from getUpdateSeverity, or "normal" when there is none, and
	 * is forwarded as UPDATE_STATUS when a download is started.
	 */
	public String albumId, sourceActivity, referenceKey, pendingAction, updateStatus;
	public File chapterDir;
	/**
	 * -1 means the caller passed no start position; only then does a row click compare the chosen
	 * chapter with the playing queue.
	 */
	public int startPosition;
	public Intent launchIntent;
	public ListView listView;
	public Toolbar toolbar;
	/**
	 * updateNoticeVisible records the notice state, and toggleUpdateNotice flips between showing
	 * and hiding based on it.
	 */
	public boolean chapterDownloaded, updateNoticeVisible;
	public Animation openAnimation, closeAnimation;
	public RelativeLayout updateLayout;
	public RelativeLayout downloadOptionLayout;
	public Button positiveButton, neutralButton, negativeButton;
	public TextView updateMessageView;
	public AdView adView;
	public View updateNotice;

	/**
	 * Runs before onCreate, so it touches no views or context. startPosition and updateStatus are
	 * overwritten in onCreate.
	 */
	public ChapterListActivity(){
		updateNoticeVisible = false;
		fileHelper = new FileDeleter();
		player = MainActivity.musicService;
		startPosition = -1;
		updateStatus = null;
		chapterDownloaded = false;
	}

	public DownloadItem getCurrentChapter() {
		return currentChapter;
	}

	/**
	 * Passes straight through to the database. The replace dialog uses it to write the new chapter
	 * record after the album's chapters are cleared.
	 */
	public void updateChapter(String bookName, String productId, Integer purchaseState, String orderId, String purchaseJson, Integer totalSize, Integer downloadedSize, Integer version){
		chapterDb.updateChapterRecord(bookName,productId,purchaseState,orderId,purchaseJson,totalSize,downloadedSize,version);
	}

	/**
	 * Reloads chapters for albumId. A non-null array refills chapterList and installs a fresh
	 * adapter. A null array means nothing is stored: if neither download task is running, a
	 * progress dialog is shown and DownloadManager is launched for result from appContext;
	 * otherwise the screen shows a toast and closes. Called from onResume, both receivers, after a
	 * delete and on result 333.
	 */
	public void refreshChapterList(){
		if (sourceActivity.equals("AlbumDetailsActivity")){
			chapters = chapterDb.getChapters(albumId);
		}else{
			chapters = chapterDb.getChapters(albumId);
		}
		if (chapters != null) {
			if (chapterList != null)
				chapterList.clear();
			chapterList.addAll(Arrays.asList(chapters));
			// A new adapter is built each time rather than reusing the old one, and it is stored
			// in the static field.
			chapterAdapter = new ChapterAdapter(ChapterListActivity.this, R.layout.chapterlist_row_layout,chapterList);
			listView.setAdapter(chapterAdapter);
			chapterAdapter.notifyDataSetChanged();
			Log.d("Success : ", "Chapter List View created");
		} else {
			// Both static task references being null is taken to mean no download is running.
			// Otherwise the screen closes instead of starting a second one.
			if (DownloadManagerActivity.albumInfoTask == null && DownloadManagerActivity.trackDownloadTask == null){
				if(!networkHelper.isProgressDialogShowing()){
					AppUtils.createProgressDialog(DownloadManagerNewActivity.appContext, getResources().getString(R.string.alert_please_wait_screen));
				}
				// Request code 333 is matched in onActivityResult, which reloads the list once the
				// download returns RESULT_OK.
				Intent downloadActivity = new Intent(getApplicationContext(), DownloadManager.class).putExtra(ExtraKeys.BOOK_NAME, albumId).putExtra(ExtraKeys.UPDATE_STATUS, updateStatus).putExtra(ExtraKeys.DOWNLOAD_SOURCE, downloadSourceId);
				((Activity) DownloadManagerNewActivity.appContext).startActivityForResult(downloadActivity, 333);
			}else{
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_download_progress), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		networkHelper = new AppUtils();
		// The layout must be set before any findViewById below, and before setupAdView, which
		// looks up its views.
		setContentView(R.layout.list_layout);
		listView = findViewById(R.id.list);
		toolbar = networkHelper.setupToolbar(this,R.id.toolbar_home);
		setupAdView();
		downloadOptionLayout = findViewById(R.id.download_option_layout);
		updateMessageView = findViewById(R.id.download_dialog_msg_update);
		positiveButton = findViewById(R.id.btn_positive_update);
		neutralButton = findViewById(R.id.btn_nutral_update);
		negativeButton = findViewById(R.id.btn_negative_update);
		updateLayout=findViewById(R.id.download_option_layout_update);
		updateNotice = findViewById(R.id.chapterlist_updatenotif);
		// The notice starts hidden; toggleUpdateNotice shows it only when an update severity is
		// found.
		updateNotice.setVisibility(View.GONE);
		openAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_drawer);
		closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.close_drawer);
		// Must exist before getAlbumInfo below and before the refresh that onResume triggers.
		chapterDb = new BookmarkManager(this);

		Log.d("ChapterListActivity", "ChapterListActivity started");
		// Other code uses this static as the activity for progress dialogs and
		// startActivityForResult, which routes the 333 result back to this screen.
		DownloadManagerNewActivity.appContext = this;
		launchIntent = getIntent();
		downloadHelper = new EventUpdater(getApplicationContext());
		albumId = launchIntent.getStringExtra(ExtraKeys.BOOK_NAME);
		referenceKey = getIntent().getStringExtra(ExtraKeys.REFERENCE_KEY);
		// An album id containing SAMPLE_MARKER loads the sample book record (flag true), and any
		// other id loads the full one. albumId must be present in the intent, because contains is
		// called on it.
		bookInfo = albumId.contains(ConfigKeys.SAMPLE_MARKER)?chapterDb.getAlbumInfo(albumId, true):chapterDb.getAlbumInfo(albumId,false);
		// A null severity means no pending update. A non-null value shows the notice and
		// configures its buttons.
		updateStatus = networkHelper.getUpdateSeverity(bookInfo);
		if (updateStatus != null) {
			/* Show the update notice for the pending update status */
			toggleUpdateNotice(false);
			// Needs the notice buttons and message view found above, so it must run after those
			// lookups.
			setupUpdateDialog(updateStatus, albumId);
		} else {
			updateStatus = "normal";
		}

		if (chapterDir == null) {
			// The album's own folder under the app's external files directory, keyed by albumId;
			// chapter files are deleted from here.
			chapterDir = getExternalFilesDir(".system data/SO/android/secured/" + albumId);
		}
		
		/* Where is this chapter called from? */
		sourceActivity = launchIntent.getStringExtra(ExtraKeys.SOURCE_ACTIVITY);
		// sourceActivity must be non-null, since the click handler, menu creation and
		// checkAlbumSource all call equals on it.
		downloadSourceId = launchIntent.getStringExtra(ExtraKeys.DOWNLOAD_SOURCE);
		/* Start position passed by the caller */
		startPosition = launchIntent.getIntExtra(ExtraKeys.START_POSITION, -1);
		checkAlbumSource();

		if (listView != null) {
			// Plays the tapped chapter when the database marks it downloaded, and otherwise offers
			// to download it unless a track download is already running.
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
					canPlay = true;
					if (canPlay == true) {
						try {
							// A status of 0 means not downloaded; any other value counts as
							// downloaded.
							chapterDownloaded = chapterDb.getChapterStatus(chapterList.get(position).getId())!=0;
							if (chapterDownloaded) {
								Log.d("ChapterListActivity", "chapter status"+ chapterDb.getChapterStatus(chapterList.get(position).getId()));
								try {
									// A looping player has looping switched off and is resumed
									// before the new track is requested.
									if (player.isLooping()){
										player.setLooping(false);
										player.cycleRepeatMode();
									}
								} catch (RemoteException e) {
									e.printStackTrace();
								}
								boolean sameTrackPlaying = false;
								String nowPlaying[] = null;
								// Only checked when no start position was passed and the player is
								// playing and prepared. Queue index 1 is compared with the title
								// and index 2 with the album id, both ignoring case. For example,
								// a queue with "Ch 3" at index 1 and "A1" at index 2 against album
								// "a1", row "ch 3" gives true.
								if (startPosition == -1 && player.isPlaylistLoaded() && player.isTrackPlaying()) {
									nowPlaying = player.getPlaybackInfo();
									if (nowPlaying != null) {
										sameTrackPlaying = albumId.equalsIgnoreCase(nowPlaying[2])
												&& chapters[position].getName().equalsIgnoreCase(nowPlaying[1]);
									}
								}
								// loadPlaylist returning false means the playlist could not be built,
								// so only the error toast is shown.
								if (player.loadPlaylist(albumId, chapters[position].getName(), 0L, 0L, 0, 0)) {
									Intent audioIntent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
									audioIntent.putExtra(ExtraKeys.POSITION, position);
									audioIntent.putExtra(ExtraKeys.BOOK_NAME, albumId);
									audioIntent.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListActivity");
									audioIntent.putExtra(ExtraKeys.SAME_TRACK_PLAYING, sameTrackPlaying);
									// When the player opened this list, the player intent goes back as
									// result code 1 and this screen closes instead of starting the
									// player.
									if (sourceActivity.equals(ExtraKeys.PLAYER_MENU)) {
										setResult(1, audioIntent);
										finish();
									} else {
										startActivity(audioIntent);
									}
								} else {
									Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_error_building_playlist), Toast.LENGTH_SHORT).show();
								}
							} else {
								// A running track download blocks new download prompts; only a
								// toast is shown.
								if (DownloadManagerActivity.trackDownloadTask == null) {
									showNotDownloaded(position);
								} else {
									Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT).show();
								}
							}
						} catch (RemoteException e) {
							e.printStackTrace();
						}
					} else {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_error_for_audio_files), Toast.LENGTH_SHORT).show();
					}
				}
			});
			/* This piece of code is to select multiple chapters */
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
			// Long-press selection: the contextual menu's action opens a delete confirmation for
			// all checked rows.
			listView.setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {
				@Override
				public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
					// The title counts checked rows, for example "3 Selected".
					mode.setTitle(listView.getCheckedItemCount() + " Selected");
				}

				@Override
				public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
					selectedChapters.clear();
					SparseBooleanArray checkedItems = listView.getCheckedItemPositions();
					final Dialog dialog = new Dialog(ChapterListActivity.this);
					activeDialog = dialog;
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					dialog.setContentView(R.layout.layout_popup);
					TextView mydialogtitle = dialog.findViewById(R.id.download_dialog_title);
					TextView mydialogmsg = dialog.findViewById(R.id.download_dialog_msg);
					mydialogtitle.setText(getResources().getString(R.string.txt_delete_title));
					mydialogmsg.setText(getResources().getString(R.string.txt_delete_message));
					Button btn_positive = dialog.findViewById(R.id.btn_positive);
					Button btn_nutral = dialog.findViewById(R.id.btn_nutral);
					Button btn_negative = dialog.findViewById(R.id.btn_negative);
					btn_positive.setText(getResources().getString(R.string.button_yes));
					btn_nutral.setVisibility(View.GONE);
					btn_negative.setText(getResources().getString(R.string.button_No));
					dialog.setCancelable(true);
					// Each checked row is added to selectedChapters, and the positive listener is
					// set again on every pass. The listener from the last checked row stays, so
					// the status of that row gates the delete of all selected chapters.
					if (checkedItems != null) {
						for (int i = 0; i < checkedItems.size(); i++) {
							int position = checkedItems.keyAt(i);
							if (checkedItems.get(position)) {
								DownloadItem chapterItem = (DownloadItem) (listView.getItemAtPosition(position));
								selectedChapters.add(chapterItem);
								if (chapterItem != null) {
									btn_positive.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											if (chapterDb.getChapterStatus(chapterList.get(position).getId()) != 0) {
												for (int i = 0; i < selectedChapters.size(); i++) {
													if (player != null) {
														try {
															// Playback is stopped and the player destroyed when
															// it is playing a selected chapter, matched by
															// comparing getPath with the chapter title.
															if (player.isPlaylistLoaded() && player.getChapterNameOrEmpty().equals(selectedChapters.get(i).getName()) && player.isPlaylistLoaded()) {
																player.stop();
																player.destroy();
															}
														} catch (Exception e) {
															e.printStackTrace();
														}
													}
													// Only items whose getDownloadStatus() is 1 have
													// their file removed and their record marked deleted.
													// The file is chapterDir plus "/" plus the file name
													// plus FILE_EXTENSION.
													if (selectedChapters.get(i).getDownloadStatus() == 1) {
														File deleteFile = new File(chapterDir.getAbsolutePath() + "/"+ selectedChapters.get(i).getFileName().concat(PathConfig.FILE_EXTENSION));
														new FileDeleter().deleteRecursively(deleteFile);
														chapterDb.markChapterDeleted(selectedChapters.get(i), albumId);
													}
												}
												// Cleared so the next selection starts empty, then
												// the list is reloaded to show the new statuses.
												selectedChapters.clear();
												refreshChapterList();
												Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_data_clean_suceess),Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_seletec_chapter_not_downloaded), Toast.LENGTH_SHORT).show();
											}
											dialog.dismiss();
										}
									});

									btn_negative.setOnClickListener(new View.OnClickListener() {
										public void onClick(View v) {
											dialog.dismiss();
										}
									});
								}
							}
						}
					}
					// The dialog outlives the action mode: finishing the mode clears the checks,
					// but the handlers have already captured the selected items.
					dialog.show();
					mode.finish();
					return true;
				}

				@Override
				public boolean onCreateActionMode(ActionMode mode, Menu menu) {
					MenuInflater inflater = mode.getMenuInflater();
					inflater.inflate(R.menu.contextual_menu, menu);
					return true;
				}

				@Override
				public void onDestroyActionMode(ActionMode mode) {
				}

				@Override
				public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
					// Returning false means the menu was not changed here.
					return false;
				}
			});
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_traks_found), Toast.LENGTH_LONG).show();
		}
	}

	@SuppressLint("DefaultLocale")
	public void checkAlbumSource() {
		if (sourceActivity.equalsIgnoreCase("DownloadManagerActivity")) {
		} else if (sourceActivity.equals(ExtraKeys.PLAYER_MENU)) {
		}
	}

	/**
	 * Shows or hides the update notice with the drawer animations; the argument is not used.
	 */
	public void toggleUpdateNotice(Boolean show) {
		// Each call flips the notice: the first call in onCreate shows it, and a later call from a
		// button hides it with the close animation.
		if(updateNoticeVisible == false){
			updateNotice.startAnimation(openAnimation);
			updateNotice.setVisibility(View.VISIBLE);
			updateNoticeVisible = true;
		}else{
			updateNotice.startAnimation(closeAnimation);
			updateNotice.setVisibility(View.GONE);
			updateNoticeVisible = false;
		}
	}

	/**
	 * The ad view starts hidden and appears only after an ad loads. A load failure hides the ad
	 * and its layout only while the device is connected; offline failures leave the layout as it
	 * was.
	 */
	public final void setupAdView(){
		final LinearLayout adLayout = findViewById(R.id.layout_ad_view);
		adView = findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				if(NetworkUtils.isNetworkAvailable(ChapterListActivity.this)) {
					adView.setVisibility(View.GONE);
					Log.d("ChapterListActivity","ad loading fail" + loadAdError);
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

	/**
	 * Offers three choices for a missing chapter: download this one, download the whole album, or
	 * cancel. Both download paths show a toast and close the screen during a media scan. Offline,
	 * they show a toast. They also refuse when an album-info task runs or the album is not the
	 * current download folder.
	 */
	public final void showNotDownloaded(final int position) {
		AlertDialogBuilder customAlert = new AlertDialogBuilder(ChapterListActivity.this);
		final Dialog dialog = new Dialog(ChapterListActivity.this);
		activeDialog = dialog;
		customAlert.showDialog("This Track is not downloaded.",
				getResources().getString(R.string.txt_custom_download_message),
				getResources().getString(R.string.button_positive_onlythis),
				getResources().getString(R.string.button_nuetral_all),
				getResources().getString(R.string.button_cancel), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				if (fileHelper.isMediaScanning(ChapterListActivity.this)) {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_media_scan_message),Toast.LENGTH_SHORT).show();
					finish();
				} else {
					if (networkHelper.isNetworkConnected(DownloadManagerNewActivity.appContext)) {
						if (DownloadManagerActivity.albumInfoTask == null && DownloadManagerNewActivity.isCurrentFolder(albumId)) {
							Intent intent = new Intent(getApplicationContext(), DownloadManagerNewActivity.class);
							intent.putExtra(ExtraKeys.SINGLE_CHAPTER, true);
							intent.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListActivity");
							intent.putExtra(ExtraKeys.DOWNLOAD_SOURCE, downloadSourceId);
							// Must be set before startActivity so the download screen finds the
							// chapter in the static field.
							currentChapter = chapterList.get(position);
							startActivity(intent);
							dialog.dismiss();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress),Toast.LENGTH_SHORT).show();
						}
					} else {
						dialog.dismiss();
						Toast.makeText(getApplicationContext(), getString(R.string.toast_event_list_no_interNet_connection),Toast.LENGTH_LONG).show();
					}
				}
				}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pendingAction = ConfigKeys.UPDATE;
					if (fileHelper.isMediaScanning(ChapterListActivity.this)) {
						Toast.makeText(getApplicationContext(), getResources().getString(R.string.txt_media_scan_message),Toast.LENGTH_SHORT).show();
						finish();
					} else {
						if (networkHelper.isNetworkConnected(DownloadManagerNewActivity.appContext)) {
							if (DownloadManagerActivity.albumInfoTask == null && DownloadManagerNewActivity.isCurrentFolder(albumId)) {
								Intent intent = new Intent(getApplicationContext(), DownloadManagerNewActivity.class);
								// SINGLE_CHAPTER false together with ALBUM_ID asks the download
								// screen for the whole album.
								intent.putExtra(ExtraKeys.SINGLE_CHAPTER, false);
								intent.putExtra(ExtraKeys.DOWNLOAD_SOURCE, downloadSourceId);
								intent.putExtra(ExtraKeys.BOOK_NAME,albumId);
								startActivity(intent);
								dialog.dismiss();
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress),Toast.LENGTH_SHORT).show();
							}
						} else {
							dialog.dismiss();
							Toast.makeText(getApplicationContext(), getString(R.string.toast_event_list_no_interNet_connection),Toast.LENGTH_LONG).show();
						}
					}
					}
			}, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			}, dialog);
	}

	/**
	 * On confirmation it clears the album's chapters, writes chapterDetails as the new record and
	 * stops a shuffling player. It then shows the progress dialog, starts DownloadManager for
	 * result with the given severity, hides the notice and saves the book info. chapterDetails
	 * must be non-null, since its getters are called directly.
	 */
	public final void showReplaceDialog(final String updateSeverity, final ChapterRecord chapterDetails) {
		AlertDialogBuilder customDialog = new AlertDialogBuilder(ChapterListActivity.this);
		final Dialog dialog = new Dialog(ChapterListActivity.this);
		activeDialog = dialog;
		customDialog.showDialog(getResources().getString(R.string.txt_replace_dialog_title),
				getResources().getString(R.string.txt_replace_dialog_message),
				getResources().getString(R.string.button_yes),
				null,
				getResources().getString(R.string.button_No),
				new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					/* Clear before starting a download; if current folder */
					if (DownloadManagerActivity.albumInfoTask == null && DownloadManagerNewActivity.isCurrentFolder(albumId)) {
						/* Clearing all previous chapters */
						chapterDb.deleteBookData(albumId);
						// The in-memory list is emptied together with the database rows, so stale
						// rows are not shown before the reload.
						chapterList.clear();
						updateChapter(chapterDetails.getBookName(), chapterDetails.getProductId(), chapterDetails.getPurchaseState(), chapterDetails.getOrderId(), chapterDetails.getPurchaseJson(), chapterDetails.getTotalSize(), chapterDetails.getDownloadedSize(), chapterDetails.getVersion());
						try {
							if (player != null && player.isPlaying()){
								player.stop();
							}
						} catch (RemoteException e) {
						e.printStackTrace();
						}
						if(!networkHelper.isProgressDialogShowing()){
							AppUtils.createProgressDialog(DownloadManagerNewActivity.appContext, getResources().getString(R.string.alert_please_wait_screen));
							AppUtils.showProgressDialog();
						}
						Intent downloadActivity = new Intent(getApplicationContext(), DownloadManager.class).putExtra(ExtraKeys.BOOK_NAME, albumId).putExtra(ExtraKeys.DOWNLOAD_SOURCE, downloadSourceId).putExtra(ExtraKeys.UPDATE_STATUS, updateSeverity);
						((Activity) DownloadManagerNewActivity.appContext).startActivityForResult(downloadActivity, 333);
						// The notice was shown in onCreate, so this flip hides it once the replace
						// download starts.
						toggleUpdateNotice(true);
						downloadHelper.saveBook(DownloadManagerNewActivity.appContext, bookInfo);
						dialog.dismiss();
					} else {
						Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress),Toast.LENGTH_SHORT).show();
					}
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
	 * Configures the update notice for REPLACE or UPDATE, compared ignoring case. Any other status
	 * leaves the buttons as inflated, and the negative button in both cases only hides the notice.
	 */
	public void setupUpdateDialog(final String status, final String albumName) {
		/* Show the update dialog as per the update status */
		if (status.equalsIgnoreCase(ConfigKeys.REPLACE)) {
			negativeButton.setText(getResources().getString(R.string.button_negative_dialog));
			positiveButton.setText(getString(R.string.txt_replace));
			updateMessageView.setText(getResources().getString(R.string.txt_dialog_replace_message));
			neutralButton.setVisibility(View.GONE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pendingAction = ConfigKeys.REPLACE;
				// Any nonzero count of active downloads blocks the replace.
				if (DownloadManagerNewActivity.activeDownloads != 0) {
					Toast.makeText(getApplicationContext(),	getString(R.string.toast_download_already_in_progress),Toast.LENGTH_SHORT).show();
				} else {
					String link = bookInfo.getAlbumName();
					// The sample marker is stripped from the book URL so the chapter record is
					// looked up by the URL without it.
					if(link.contains(ConfigKeys.SAMPLE_MARKER)){
						link = link.replace(ConfigKeys.SAMPLE_MARKER,"");
					}
					ChapterRecord chapterDetails = chapterDb.getDownloadRecord(link);
					showReplaceDialog(status,chapterDetails);
				}
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleUpdateNotice(true);
				}
			});
		} else if (status.equalsIgnoreCase(ConfigKeys.UPDATE)) {
			negativeButton.setText(getResources().getString(R.string.button_negative_dialog));
			positiveButton.setText(getString(R.string.txt_update));
			updateMessageView.setText(getResources().getString(R.string.txt_update_dialog_message));
			neutralButton.setVisibility(View.GONE);
			positiveButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// A running media scan blocks the update; otherwise the progress dialog is
					// shown once and DownloadManager is started for result with the UPDATE status.
					if(fileHelper.isMediaScanning(DownloadManagerNewActivity.appContext)){
						Toast.makeText(DownloadManagerNewActivity.appContext, getResources().getString(R.string.txt_media_scan_message), Toast.LENGTH_SHORT).show();
					}else{
					if(!networkHelper.isProgressDialogShowing()){
						AppUtils.createProgressDialog(DownloadManagerNewActivity.appContext, getResources().getString(R.string.alert_please_wait_screen));
						AppUtils.showProgressDialog();
					}
					Intent downloadActivity = new Intent(getApplicationContext(), DownloadManager.class).putExtra(ExtraKeys.BOOK_NAME, albumId).putExtra(ExtraKeys.DOWNLOAD_SOURCE, downloadSourceId).putExtra(ExtraKeys.UPDATE_STATUS, status);
					((Activity) DownloadManagerNewActivity.appContext).startActivityForResult(downloadActivity, 333);
					toggleUpdateNotice(true);
				}
				}
			});
			negativeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleUpdateNotice(true);
				}
			});
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 333 with RESULT_OK reloads the list; other codes and results are ignored.
		if (requestCode == 333) {
			if (resultCode == Activity.RESULT_OK) {
				refreshChapterList();
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Lists opened from the player get no options menu, since returning false suppresses it.
        if(sourceActivity.equals(ExtraKeys.PLAYER_MENU)){
            return false;
        }else {
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu_booklist_layout, menu);
            return true;
        }
    }

	@Override
    public void onDestroy() {
		super.onDestroy();
		Log.d("DESTROYED", "ChapterList Destroyed");
		System.gc();
		// Closes a still-showing dialog so it does not outlive the activity window.
		if(activeDialog != null && activeDialog.isShowing()){
			activeDialog.dismiss();
		}
	}



	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.menu_bookmarks: {
			// launchIntent is reused for outgoing intents here, so after a menu choice it no
			// longer holds the intent that started this screen.
			launchIntent = new Intent(getApplicationContext(), ExpandableBookmarkListActivity.class);
			launchIntent.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListActivity");
			startActivity(launchIntent);
			break;
		}
		case R.id.menu_highlights: {
			launchIntent = new Intent(getApplicationContext(), ExpandableHighlightListActivity.class);
			launchIntent.putExtra(ExtraKeys.BOOK_NAME, ConfigKeys.ALL_ALBUMS);
			launchIntent.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListActivity");
			startActivity(launchIntent);
			break;
		}
		case R.id.menu_delete:
			showDeleteDialog();
			break;
		case R.id.menu_currently_playing: {
			try {
				// Queue layout as used here: index 0 is the position, parsed as an int, index 2 is
				// the album id, and indexes 3 and 4 carry the start and stop points.
				if (MainActivity.musicService.isPlaylistLoaded()) {
					String[] queue = MainActivity.musicService.getPlaybackInfo();
					int position;
					if (queue != null) {
						Intent audioIntent = new Intent(getApplicationContext(),MusicPlayerActivity.class);
						position = Integer.parseInt(queue[0]);
						audioIntent.putExtra(ExtraKeys.POSITION, position);
						audioIntent.putExtra(ExtraKeys.BOOK_NAME, queue[2]);
						audioIntent.putExtra(ExtraKeys.START_POINT, queue[3]);
						audioIntent.putExtra(ExtraKeys.STOP_POINT, queue[4]);
						audioIntent.putExtra(ExtraKeys.SOURCE_ACTIVITY, "SHORTCUT-MENU");
						startActivity(audioIntent);
					}
				} else {
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_no_chapter_playing), Toast.LENGTH_SHORT).show();
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		}
		case R.id.menu_home: {
			launchIntent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP returns to an existing MainActivity and removes the screens above it;
			// finish closes this one as well.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(launchIntent);
			finish();
			break;
		}
		default:
			return super.onOptionsItemSelected(item);
		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Paired with the registrations in onResume, so the receivers are active only while the
		// screen is in the foreground.
		unregisterReceiver(downloadReceiver);
		unregisterReceiver(uiReceiver);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so chapters finished while the screen was hidden appear when it
		// returns.
		refreshChapterList();
		registerReceiver(uiReceiver, new IntentFilter("com.dorbeto.giri_music.updateui"));
		// Both receivers listen for the same action, so each broadcast reloads the list twice.
		registerReceiver(downloadReceiver, new IntentFilter("com.dorbeto.giri_music.updateui"));
	}

	public BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ChapterListActivity", "Received a broadcast to update Download UI");
			refreshChapterList();
		}
	};

	public BroadcastReceiver uiReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			Log.e("ChapterListActivity", "Received a broadcast to update UI");
			// Update UI
			refreshChapterList();
		}
	};

	/**
	 * Deletes the whole album after confirmation. It stops the player when its genre equals
	 * albumId and it is shuffling, deletes the files in the chapter folder and the book record,
	 * and cancels downloads if this album is the current folder. Then the screen closes.
	 */
	public final void showDeleteDialog() {
		AlertDialogBuilder alert = new AlertDialogBuilder(ChapterListActivity.this);
		final Dialog dialog = new Dialog(ChapterListActivity.this);
		activeDialog = dialog;
		// Sample albums, marked by SAMPLE_MARKER in the id, get the sample wording in the
		// confirmation message.
		String message = albumId.contains(ConfigKeys.SAMPLE_MARKER)?getResources().getString(R.string.txt_delete_sample_track_message):getResources().getString(R.string.txt_delete_full_track_message);
		alert.showDialog(getResources().getString(R.string.txt_delete_title),
				message,
				getResources().getString(R.string.button_yes),
				null,
				getResources().getString(R.string.button_No),
		new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (chapterDir == null) {
				// Rebuilt the same way as in onCreate, in case the field is still null.
				chapterDir = getExternalFilesDir(".system data/SO/android/secured/" + albumId);
			}
			if (player != null) {
				try {
					if (player.getBookName().equals(albumId) && player.isPlaying()) {
						player.stop();
						player.destroy();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// Only the folder's direct entries are deleted, one File.delete each; the folder
			// itself stays.
			if (chapterDir.isDirectory()) {
				String[] children = chapterDir.list();
				for (int i = 0; i < children.length; i++) {
					new File(chapterDir, children[i]).delete();
				}
			}
			chapterDb.deleteBookData(albumId);
			// Pending tasks and notifications are cancelled only when this album is the one the
			// download manager is working on.
			if (DownloadManagerNewActivity.isCurrentFolder(albumId)) {
				DownloadManagerNewActivity manager = new DownloadManagerNewActivity();
				manager.cancelAllTasks();
				manager.cancelNotifications();
			}
			Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_data_clean_suceess),Toast.LENGTH_SHORT).show();
			// The album no longer exists in the database, so the screen closes instead of
			// reloading.
			finish();
		}
	}
	, null,
	new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}, dialog);
	}
}
