/*
 * Lists the albums the user has downloaded and lets them open, buy, play a demo of, or delete each
 * one. On creation it checks login once; when logged in it wires the list, title bar and ad, and
 * otherwise opens the login screen and finishes itself on resume. Albums are kept under a plain
 * name and under that name plus LibraryTypes.DEMO_SUFFIX. The list shows only plain names, and
 * deleting removes both copies' folders and database rows. Long-pressing a row slides in a delete
 * panel, and the panel's views stay in shared fields until it is closed.
 */
package com.dorbeto.giri_music;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorbeto.giri_music.loginModule.LoginActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.dorbeto.giri_music.purchase.PurchaseActivityNew;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;
import com.dorbeto.giri_music.tab.OnlineLibraryActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.File;
import java.util.ArrayList;

import unnamed.SnackbarHelper;
import unnamed.AlbumInfo;
import unnamed.MyAlbumListAdapter;
import unnamed.AlertDialogBuilder;
import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.LibraryTypes;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import unnamed.FileDeleter;
import unnamed.MusicPlayerServiceInterface;
import unnamed.NetworkUtils;

public class MyAlbumsActivity extends BaseActivity
{
	private static final String TAG = "MyAlbumsActivity";
	public Context activityContext;
	public TextView windowTitle;
	public ImageButton backButton;
	public ImageButton menuButton;
	public Intent intent;
	/**
	 * Captured once, when the activity instance is built, so a later change to
	 * MainActivity.musicService is not seen here; getPlaybackService returns this copy.
	 */
	public MusicPlayerServiceInterface sharedPlayer = MainActivity.musicService;
	/**
	 * Rows shown by the adapter: the non-suffixed subset of albums, rebuilt on every
	 * refreshAlbumList call.
	 */
	public ArrayList<AlbumInfo> albumList = new ArrayList<AlbumInfo>();

	/**
	 * Raw result of albumDatabase.getAllAlbums(), demo-suffixed entries included; null means
	 * nothing is stored.
	 */
	public AlbumInfo[] albums;
	public ListView albumListView;
	public MyAlbumListAdapter albumAdapter;
	/**
	 * Set by row clicks and by the paid and demo buttons; onActivityResult reads it, so it must
	 * still hold the album that started the purchase.
	 */
	public AlbumInfo selectedAlbum;
	public Integer imagesAvailable;
	public BookmarkManager albumDatabase;
	public ProgressBar loadingBar;
	public Animation slideToLeft, slideToRight, slideFromExtremeRight,
			slideToExtremeRight;
	public File downloadDir;
	public String selectedAlbumName;

	public RelativeLayout emptyLayout;
	public ImageView emptyImage;
	public TextView emptyText, messageText;
	public boolean loggedIn;
	/**
	 * True while a row's delete panel is slid in.
	 */
	public boolean deleteMode = false;
	/**
	 * deleteLayout and topLayout point into the row that was last long-pressed; deleteLayout is
	 * null when no panel is open.
	 */
	public LinearLayout expandedLayout, deleteLayout, topLayout;
	/**
	 * -1 means no row is expanded.
	 */
	public int selectedIndex = -1;
	public SnackbarHelper messageHelper;
	public AppUtils toolbarHelper;
	public Toolbar toolbar;
	public AdView adView;

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_albums_list_layout);
		messageHelper = new SnackbarHelper(this, R.id.my_albums_list);
		toolbarHelper = new AppUtils();
		toolbar = toolbarHelper.setupToolbar(this, R.id.toolbar_home);
		// ---------set up controls--------------------
		albumListView = findViewById(R.id.list);

		albumDatabase = new BookmarkManager(getApplicationContext());
		loadingBar = findViewById(R.id.progressBar1);
		
		emptyLayout = findViewById(R.id.empty);
		emptyImage = findViewById(R.id.image_view_empty);
		emptyText = findViewById(R.id.txt_empty);
		messageText = findViewById(R.id.txt_message);
		// intilize animations
		slideToLeft = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_to_left);
		slideToRight = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.slide_to_right);
		slideFromExtremeRight = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_from_extrim_right);
		slideToExtremeRight = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.slide_to_extrim_right);
		
		activityContext = MyAlbumsActivity.this;
		intent = getIntent();
		selectedAlbumName = intent.getStringExtra(ExtraKeys.ALBUM_NAME);
		Log.d(TAG, "Selected Book My Album : " + selectedAlbumName);

		// Read only here, so logging in from LoginActivity does not change this instance: onResume
		// sees false and finishes it.
		loggedIn = albumDatabase.isLoggedIn();
		if (loggedIn)
		{
			// ---------setting up listeners-------------
			setupAdView();
			setupTitleBar();
			albumListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{

				// Reloads the album from the database by the row's id rather than using the list
				// entry, then passes its fields on to the details screen.
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id)
				{
					// Show album Details--------------------
					selectedAlbum = albumDatabase.getAlbumById(albumList.get(position).getId());
					String name = selectedAlbum.getAlbumName();
					// The array has no keys, so position is the only thing that identifies each
					// field; keep this order in step with whatever reads ALBUM_DETAILS. Numeric id
					// and type are turned into strings by appending "".
					String[] data = new String[] {
							selectedAlbum.getId() + "", selectedAlbum.getAlbumName(),
							selectedAlbum.getAuthorName(), selectedAlbum.getReleaseDate(),
							selectedAlbum.getCategory(), selectedAlbum.getSmallImageUrl(),
							selectedAlbum.getLargeImageUrl(), selectedAlbum.getInformation(),
							selectedAlbum.getType(), selectedAlbum.getFullTracksDownloadUrl(),
							selectedAlbum.getSampleTracksDownloadUrl(), selectedAlbum.getGoogleInAppSku(),
							selectedAlbum.getBuyCdLink(), selectedAlbum.getImagesAvailable() + "",
							selectedAlbum.getImagesUrl(), selectedAlbum.getImagesXmlVersion(),
							selectedAlbum.getFullXmlVersion(), selectedAlbum.getDemoXmlVersion(),
							selectedAlbum.getSavedImagesXmlVersion(), selectedAlbum.getSavedFullXmlVersion(),
							selectedAlbum.getSavedDemoXmlVersion(), selectedAlbum.getAdUnitId(),
							selectedAlbum.getNarratorName(), selectedAlbum.getKeywords(),
							selectedAlbum.getAlbumDisplayName(), selectedAlbum.getMrpAndroid(),
							selectedAlbum.getMrpIos()

					};
					Intent intent = new Intent(getApplicationContext(),
							AlbumDetailsActivity.class);

					intent.putExtra(ExtraKeys.ALBUM_DETAILS, data);
					intent.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity");
					intent.putExtra(ExtraKeys.ALBUM_NAME, name);
					startActivity(intent);
				}
			});

			// Opens a slide-in delete panel on the pressed row, first closing any panel or
			// expanded row left open by an earlier press.
			albumListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
			{

				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id)
				{
					// Replaces the animation fields, so the close, cancel and delete handlers that
					// run later all use these instances.
					slideToLeft = AnimationUtils.loadAnimation(
							getApplicationContext(), R.anim.slide_to_left);
					slideToRight = AnimationUtils
							.loadAnimation(getApplicationContext(),
									R.anim.slide_to_right);
					slideFromExtremeRight = AnimationUtils
							.loadAnimation(getApplicationContext(),
									R.anim.slide_from_extrim_right);
					slideToExtremeRight = AnimationUtils
							.loadAnimation(getApplicationContext(),
									R.anim.slide_to_extrim_right);
					// A non-null deleteLayout means another row's panel is still open; slide it
					// back out and clear it before taking the new row.
					if (MyAlbumsActivity.this.deleteLayout != null)
					{
						MyAlbumsActivity.this.deleteLayout.setVisibility(View.GONE);
						MyAlbumsActivity.this.topLayout.setVisibility(View.VISIBLE);
						MyAlbumsActivity.this.topLayout
								.setAnimation(slideToLeft);
						MyAlbumsActivity.this.deleteLayout
								.setAnimation(slideToExtremeRight);
						MyAlbumsActivity.this.deleteMode = false;
						MyAlbumsActivity.this.deleteLayout = null;
					}
					if (expandedLayout != null)
					{
						expandedLayout.setVisibility(View.GONE);
						selectedIndex = -1;
					}

					// Captured as final so the delete button's listener can use it after the list
					// has changed.
					final String albumName = albumList.get(position).getAlbumName();
					deleteLayout = view
							.findViewById(R.id.layout_delete_album);
					topLayout = view.findViewById(R.id.top_layout);

					ImageView deleteButton = view
							.findViewById(R.id.btn_delete_album);

					ImageView closeButton = view
							.findViewById(R.id.btn_close_dialog);

					deleteButton.setOnClickListener(new View.OnClickListener()
					{
						@Override
						public void onClick(View v)
						{
							showDeleteConfirmation(albumName);
						}
					});
					closeButton.setOnClickListener(new View.OnClickListener()
					{

						@Override
						public void onClick(View v)
						{
							if (deleteLayout != null)
							{
								topLayout.setVisibility(View.VISIBLE);
								topLayout.startAnimation(slideToLeft);
								deleteLayout.setVisibility(View.GONE);
								deleteLayout.startAnimation(slideToExtremeRight);
								deleteMode = false;
								deleteLayout = null;
							}
						}
					});
					// Showing the panel while making the row content INVISIBLE rather than GONE
					// keeps the row's height while the panel covers it.
					deleteLayout.setVisibility(View.VISIBLE);
					topLayout.setVisibility(View.INVISIBLE);
					deleteLayout.setAnimation(slideFromExtremeRight);
					topLayout.setAnimation(slideToRight);
					deleteMode = true;

					// Returning true consumes the long press, so the item click listener does not
					// also fire for it.
					return true;
				}
			});
		}
		else
		{
			// Not logged in: no listeners are set, and onResume will finish this activity because
			// loggedIn stays false.
			startActivity(new Intent(activityContext, LoginActivity.class));
		}
	}



	// ///////////////////////////////////////////////////////////////////////////
	// /---------------------Setting up
	// Listeners---------------/////////////////////
	// ///////////////////////////////////////////////////////////////////////////

	// Call Back on Option Click: Paid album and Open Chapters
	public void onPaidButtonClick(View v)
	{
		// The button's tag must be the row's AlbumInfo, since it is cast directly. The purchase
		// screen gets the suffixed name, and result code 111 brings control back to
		// onActivityResult.
		selectedAlbum = (AlbumInfo) v.getTag();
		Intent intent = new Intent(getApplicationContext(), PurchaseActivityNew.class);
		intent.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity");
		intent.putExtra(ExtraKeys.PRODUCT_ID, selectedAlbum.getGoogleInAppSku());
		intent.putExtra(ExtraKeys.ALBUM_NAME, selectedAlbum.getAlbumName() + LibraryTypes.DEMO_SUFFIX);
		startActivityForResult(intent, 111);

	}

	/**
	 * Only a successful purchase that was started with request 111 continues. It then opens the
	 * full chapter list for selectedAlbum.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == Activity.RESULT_OK)
		{
			Intent intent;
			imagesAvailable = selectedAlbum.getImagesAvailable();

			// 0 (no images) uses the single list; any other value uses the tabbed chapter list.
			if (imagesAvailable == 0)
			{
				intent = new Intent(getApplicationContext(), ChapterListActivity.class);
			}
			else
			{
				intent = new Intent(getApplicationContext(), ChapterListTabActivity.class);
			}
			intent.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity");
			// Removes every occurrence of the suffix, so a name such as X plus DEMO_SUFFIX opens
			// as X with the full content.
			String exclusiveBook = selectedAlbum.getAlbumName()
					.replace(LibraryTypes.DEMO_SUFFIX, "");
			intent.putExtra(ExtraKeys.ALBUM_NAME, exclusiveBook);
			intent.putExtra(ExtraKeys.CONTENT,
					selectedAlbum.getFullTracksDownloadUrl());

			startActivity(intent);
		}
	}

	// Call Back on demo Play Option Click
	public void onDemoButtonClick(View v)
	{
		Intent intent;
		// Same tag contract as onPaidButtonClick. The demo always opens under the suffixed name,
		// so its files and records stay apart from the full album's.
		selectedAlbum = (AlbumInfo) v.getTag();
		imagesAvailable = selectedAlbum.getImagesAvailable();
		if (imagesAvailable == 0)
		{
			intent = new Intent(getApplicationContext(), ChapterListActivity.class);
			intent.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity");
			intent.putExtra(ExtraKeys.ALBUM_NAME,
					selectedAlbum.getAlbumName() + LibraryTypes.DEMO_SUFFIX);
		}
		else
		{
			intent = new Intent(getApplicationContext(), ChapterListTabActivity.class);
			intent.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity");
			intent.putExtra(ExtraKeys.ALBUM_NAME,
					selectedAlbum.getAlbumName() + LibraryTypes.DEMO_SUFFIX);
		}

		// The demo content is sent in place of the full content; the chosen activity class is the
		// only difference between the two branches.
		intent.putExtra(ExtraKeys.CONTENT,
				selectedAlbum.getSampleTracksDownloadUrl());
		startActivity(intent);
	}

	// ///////////////////////////////////////////////////////////////////////////
	// /------------------Lifecycle Activity
	// Methods---------------------/////////////////////
	// ///////////////////////////////////////////////////////////////////////////
	@Override
	public void onResume()
	{
		super.onResume();
		// Re-reads the database each time the screen returns, so deletes or downloads made
		// elsewhere appear.
		if (loggedIn)
		{
			refreshAlbumList();
		}
		else
		{
			MyAlbumsActivity.this.finish();
		}

	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * Static accessor used by the delete listener. It returns the captured sharedPlayer field, not
	 * the current MainActivity.musicService.
	 */
	public static MusicPlayerServiceInterface getPlaybackService(
			MyAlbumsActivity myAlbumsActivity)
	{
		return myAlbumsActivity.sharedPlayer;
	}

	// Delete album Category
	public final void showDeleteConfirmation(final String albumName)
	{
		// Confirmation Manager
		AlertDialogBuilder popupHelper = new AlertDialogBuilder(MyAlbumsActivity.this);
		// Passed to showDialog, and dismissed by both the confirm and cancel handlers.
		final Dialog dialog = new Dialog(this);
		popupHelper.showDialog(
				getResources().getString(R.string.txt_delete_title),
				getResources().getString(R.string.txt_delete_message),
				getResources().getString(R.string.button_yes),
				getResources().getString(R.string.button_No),
				null, new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// Delete Book
						downloadDir = getExternalFilesDir(".system data/SO/android/secured/"
								+ albumName);
						// For album X, playback is stopped only if the current album is X or X
						// plus DEMO_SUFFIX, and stop and destroy run only while the player is
						// playing.
						if (getPlaybackService(MyAlbumsActivity.this) != null)
						{
							try
							{
								String bookInPlayback = getPlaybackService(MyAlbumsActivity.this).getBookName();
								if (bookInPlayback.equals(albumName)
										|| bookInPlayback.equals(albumName + LibraryTypes.DEMO_SUFFIX))
								{
									if (getPlaybackService(MyAlbumsActivity.this).isPlaylistLoaded())
									{
										getPlaybackService(MyAlbumsActivity.this).stop();
										getPlaybackService(MyAlbumsActivity.this).destroy();
									}

								}
							}
							catch (RemoteException e)
							{
								// A failed remote call is only logged, and the files and records
								// below are still deleted.
								e.printStackTrace();
							}
						}
						// Both folders are checked before deleting, since either copy may never
						// have been downloaded.
						if (downloadDir.exists())
						{
							new FileDeleter().deleteRecursively(downloadDir);
						}
						// Delete the suffixed copy's folder
						File suffixedDir = getExternalFilesDir(".system data/SO/android/secured/"
								+ albumName + LibraryTypes.DEMO_SUFFIX);
						if (suffixedDir.exists())
						{
							new FileDeleter().deleteRecursively(suffixedDir);
						}
						// Both database rows are removed, then the adapter and the list are
						// emptied before refreshAlbumList fills them again.
						albumDatabase.deleteAlbum(albumName);
						albumDatabase.deleteAlbum(albumName + LibraryTypes.DEMO_SUFFIX);
						albumAdapter.clear();
						albumList.clear();

						// update downloadManager DB if album is present in
						// DownloadManager
						if (DownloadManagerNewActivity.isCurrentFolder(albumName)
								|| DownloadManagerNewActivity
										.isCurrentFolder(albumName
												+ LibraryTypes.DEMO_SUFFIX))
						{
							// Runs only when DownloadManagerNewActivity is free or downloading either
							// name, and cancels its downloads and their notification.
							DownloadManagerNewActivity manager = new DownloadManagerNewActivity();
							manager.cancelAllTasks();
							manager.cancelNotifications();
						}

						Toast.makeText(
								getApplicationContext(),
								getResources().getString(
										R.string.toast_data_clean_suceess),
								Toast.LENGTH_SHORT).show();
						refreshAlbumList();
						// Close Sheet
						dialog.dismiss();

					}
				}, new View.OnClickListener()
				{
					// Cancel puts the row content back and slides the panel out, leaving the album
					// untouched.
					@Override
					public void onClick(View v)
					{
						// Close Sheet
						topLayout.setVisibility(View.VISIBLE);
						topLayout.startAnimation(slideToLeft);
						deleteLayout.setVisibility(View.GONE);
						deleteLayout.startAnimation(slideToExtremeRight);
						deleteMode = false;

						dialog.dismiss();
					}
				}, null, dialog);
		// Hide sidesheet popover
		deleteLayout.setVisibility(View.GONE);
		// Runs right after the dialog is shown, so the panel is already hidden whether the user
		// confirms or cancels.
		deleteMode = false;
	}

	// refresh album List
	public void refreshAlbumList()
	{

		// Called from onResume and after a delete; it creates a new adapter on every call instead
		// of reusing the old one.
		albums = albumDatabase.getAllAlbums();

		if (null != albums)
		{// only to check if nothing
			// is downloaded
			loadingBar.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.GONE);
			if (albumList != null)
			{
				// Clearing before the loop stops rows from being duplicated on each resume.
				albumList.clear();
			}
			for (int i = 0; i < albums.length; i++)
			{
				// Filters out demo copies: given stored names X and X plus DEMO_SUFFIX, only X is
				// listed.
				if (!albums[i].getAlbumName().contains(LibraryTypes.DEMO_SUFFIX))
				{
					albumList.add(albums[i]);
				}
			}
			albumAdapter = new MyAlbumListAdapter(this,
					R.layout.album_list_row_layout, albumList);
			albumListView.setAdapter(albumAdapter);
			albumAdapter.notifyDataSetChanged();

		}
		else
		{
			// Reached only when getAllAlbums returns null. A non-null empty array takes the other
			// branch and shows an empty list instead.
			emptyImage.setImageResource(R.drawable.btn_tap_to_download);
			emptyText.setText(R.string.toast_no_album_downloaded);

			messageText.setVisibility(View.GONE);
			loadingBar.setVisibility(View.INVISIBLE);
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_album_layout, menu);
		return true;
	}


	/**
	 * Each handled item returns true to mark it consumed; unknown ids go to the superclass.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		switch (item.getItemId())
		{
			case R.id.menu_currently_playing:
				// Go to Currently Running book
				try
				{
					// Reads MainActivity.musicService directly, not sharedPlayer, so this menu
					// uses the current service reference.
					if (MainActivity.musicService.isPlaylistLoaded())
					{

						String[] chapterInfo = MainActivity.musicService.getPlaybackInfo();
						if (chapterInfo != null)
						{
							Intent intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
							// Index 0 is parsed as the chapter id, so it must be a decimal integer
							// string. Indices 2 to 4 give album, title and path, and index 1 is
							// not used.
							intent.putExtra(ExtraKeys.CHAPTER_ID, Integer.parseInt(chapterInfo[0]));
							intent.putExtra(ExtraKeys.ALBUM_NAME, chapterInfo[2]);
							intent.putExtra(ExtraKeys.CHAPTER_TITLE, chapterInfo[3]);
							intent.putExtra(ExtraKeys.CHAPTER_PATH, chapterInfo[4]);
							intent.putExtra(ExtraKeys.CALLER, "SHORTCUT-MENU");
							startActivity(intent);
						}
					}
					else
					{
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.toast_no_chapter_open),
								Toast.LENGTH_SHORT).show();
					}

				}
				catch (RemoteException e)
				{
					e.printStackTrace();
				}
				// Returns true even when a RemoteException was caught, so the menu event is always
				// consumed.
				return true;
			case R.id.menu_bookmarks:
				intent = new Intent(getApplicationContext(), ExpandableBookmarkListActivity.class);
				intent.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity");
				startActivity(intent);

				return true;
			case R.id.menu_highlights:
				intent = new Intent(getApplicationContext(), ExpandableHighlightListActivity.class);
				intent.putExtra(ExtraKeys.ALBUM_NAME, LibraryTypes.ALL_ALBUMS);
				intent.putExtra(ExtraKeys.CALLER, "MyAlbumsActivity");
				startActivity(intent);

				return true;
			case R.id.menu_home:
				intent = new Intent(getApplicationContext(), MainActivity.class);
				// CLEAR_TOP brings an existing MainActivity forward and drops the activities above
				// it; this screen is also finished explicitly.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				MyAlbumsActivity.this.finish();
				return true;
			case R.id.menu_online_library:
				Intent intent = new Intent(getApplicationContext(), OnlineLibraryActivity.class);
				startActivity(intent);
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}
	//Title Bar with Back and Menu Buttons
	public void setupTitleBar()
	{
		// Called only for logged-in users, after setContentView, since the views are looked up in
		// the current layout.
		backButton = findViewById(R.id.title_back_button);
		menuButton = findViewById(R.id.title_menu_button);
		windowTitle = findViewById(R.id.window_title);
		windowTitle.setText(getResources().getString(R.string.txt_title_my_album));
		// A TextView that ellipsizes as a marquee scrolls only while it is selected.
		windowTitle.setSelected(true);
		backButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				MyAlbumsActivity.this.finish();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The menu button opens the same options menu that onCreateOptionsMenu inflates.
				openOptionsMenu();

			}
		});
	}

	/**
	 * The ad view stays hidden until a load succeeds, so a failed or slow request leaves no empty
	 * space.
	 */
	public final void setupAdView()
	{

		final LinearLayout adLayout = findViewById(R.id.layout_ad_view);
		adView = findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		// Create an ad request.
		final AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener()
		{
			@Override
			public void onAdFailedToLoad(LoadAdError error)
			{
				super.onAdFailedToLoad(error);
				// The ad layout is hidden on failure only when the network is available; when
				// offline its visibility is left unchanged.
				if (NetworkUtils.isNetworkAvailable(MyAlbumsActivity.this))
				{
					adView.setVisibility(View.GONE);
					Log.d(TAG, "ad loading fail" + error);
					adLayout.setVisibility(View.GONE);
				}
			}


			@Override
			public void onAdLoaded()
			{
				super.onAdLoaded();
				// Both the ad and its container are shown, since the container may have been
				// hidden by an earlier failure.
				adView.setVisibility(View.VISIBLE);
				adLayout.setVisibility(View.VISIBLE);
			}
		});



	}

}
