/*
 * Shows one book's chapters and images as two swipeable tabs, with a banner ad, an options menu
 * and dialogs that delete the book's downloaded data. onCreate reads the book name, source
 * activity, track type and current book from the launching intent, starts the ad load, and may ask
 * to download images when none are stored. Menu items open highlights, bookmarks, home or the
 * player for the playing chapter, or show the delete dialogs. Those dialogs stop playback, remove
 * files and database rows, and can pass image removal to ImageXmlDownloaderActivity by intent.
 */
package com.dorbeto.giri_music;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.dorbeto.giri_music.images.ImageXmlDownloaderActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.material.tabs.TabLayout;

import java.io.File;

import unnamed.BookmarkManager;
import unnamed.ChapterPagerAdapter;
import unnamed.BaseActivity;
import unnamed.MusicPlayerServiceInterface;
import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.LibraryTypes;
import unnamed.AlertDialogBuilder;

public class ChapterListTabActivity extends BaseActivity {
	/**
	 * Set from the BOOK_NAME extra in onCreate; it names the book's folder, its database rows and
	 * the book sent to the image intents.
	 */
	public String bookName;
	public Intent launchIntent;
	public AdView adView;
	/**
	 * Read once from the static MainActivity.musicService when the activity object is built, so a
	 * later change to that static is not seen here.
	 */
	public MusicPlayerServiceInterface playbackService = MainActivity.musicService;
	public BookmarkManager bookDatabase;
	public Dialog popupDialog;
	/**
	 * Resolved lazily on the first delete and then kept for the life of the activity.
	 */
	public File bookDir;
	/**
	 * Read with a default from the book name (0 for a demo, 1 for the full book) when the extra is
	 * missing; showDeleteDialog picks its message from it.
	 */
	public int trackType;
	/**
	 * Static, so it is shared by every instance and overwritten by each onCreate.
	 */
	public static String currentBook;
	/**
	 * onCreateOptionsMenu compares this against IMPORTED to decide whether a menu is shown.
	 */
	public String sourceActivity;

	public ChapterListTabActivity() {
		// One BookmarkManager per activity, used by promptImageUpdate and the delete dialog.
		bookDatabase = new BookmarkManager(this);
	}

	/**
	 * Loading adMob ads
	 */
	public final void loadAds() {

		final LinearLayout adContainer = findViewById(R.id.layout_ad_view);

		adView = findViewById(R.id.adView);
		// The ad stays hidden until onAdLoaded shows it and its container; on failure both are
		// hidden so the empty slot collapses.
		adView.setVisibility(View.GONE);

		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		adView.setAdListener(new AdListener() {

			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				adView.setVisibility(View.GONE);
				Log.d("ChapterListTabActivity", "ad loading fail" + loadAdError);
				adContainer.setVisibility(View.GONE);
			}

			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adContainer.setVisibility(View.VISIBLE);
			}
		});

	}


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_tab_view);

		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		// The navigation icon only closes this screen.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		toolbar.setVisibility(View.VISIBLE);

		getSupportActionBar().setElevation(0);

        launchIntent = getIntent();
        bookName = launchIntent.getStringExtra(ExtraKeys.BOOK_NAME);
		// loadAds looks up its views, so it must run after setContentView.
		loadAds();
        sourceActivity=getIntent().getStringExtra(ExtraKeys.SOURCE_ACTIVITY);
        trackType = getIntent().getIntExtra(ExtraKeys.TRACK_TYPE, bookName.contains(LibraryTypes.DEMO_SUFFIX) ? 0 : 1);
        currentBook=launchIntent.getStringExtra(ExtraKeys.CURRENT_BOOK);
        // May show a dialog at once, on every creation, when the database has no images for the
        // book.
        promptImageUpdate(bookName);

		final TabLayout tabLayout = findViewById(R.id.tab_layout);
		// Tabs are added in order, chapters at position 0 and images at 1; the adapter below
		// receives the tab count, 2 here.
		tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.title_chapters_tab)));
		tabLayout.addTab(tabLayout.newTab().setText(getResources().getString(R.string.title_images_tab)));

		final ViewPager pager = findViewById(R.id.pager);
		final ChapterPagerAdapter chapterPagerAdapter = new ChapterPagerAdapter(getSupportFragmentManager(), tabLayout.getTabCount());

		pager.setAdapter(chapterPagerAdapter);
		// Swiping the pager moves the selected tab, and the tab listener below sets the pager item
		// from the tab, so both stay in step.
		pager.setOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabReselected(TabLayout.Tab tab) { }

			@Override
			public void onTabUnselected(TabLayout.Tab tab) { }

			@Override
			public void onTabSelected(TabLayout.Tab tab) { pager.setCurrentItem(tab.getPosition()); }
		});


    }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false shows no options menu at all when the player opened the list.
		if (sourceActivity.equals(ExtraKeys.PLAYER_MENU)) {
			return false;
		} else {
			MenuInflater inflater = getMenuInflater();
			inflater.inflate(R.menu.menu_booklist_layout, menu);
			menu.setGroupVisible(R.id.menu_group_image, true);
			return true;
		}


	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed here.
		if (popupDialog != null && popupDialog.isShowing()) {
			popupDialog.dismiss();
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
	
		switch (item.getItemId()) {
		case R.id.menu_highlights:
			intent = new Intent(getApplicationContext(), ExpandableHighlightListActivity.class);
			// Opens highlights for all books, not only this one.
			intent.putExtra(ExtraKeys.BOOK_NAME, LibraryTypes.ALL_BOOKS);
			intent.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListTabActivity");
			startActivity(intent);
			return true;
		case R.id.menu_bookmarks:
			intent = new Intent(getApplicationContext(), ExpandableBookmarkListActivity.class);
			intent.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListTabActivity");
			startActivity(intent);
			return true;
		case R.id.menu_home:
			intent = new Intent(getApplicationContext(), MainActivity.class);
			// CLEAR_TOP drops activities above an existing MainActivity, and finish also closes
			// this one.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			return true;
		case R.id.menu_currently_playing:
			MusicPlayerServiceInterface musicService = MainActivity.musicService;
			try {
				// Uses the static service as it is now, not the copy taken at construction.
				if(musicService.isPlaylistLoaded()) {
				// Queue entries are read by position: 0 is the chapter id parsed as an int, 2 the
				// book name, 3 the title, 4 the audio URL. A null queue opens nothing and shows no
				// toast.
				String[] lastQueue = musicService.getPlaybackInfo();
				if(lastQueue != null) {
					intent = new Intent(getApplicationContext(), MusicPlayerActivity.class);
					intent.putExtra(ExtraKeys.CHAPTER_ID, Integer.parseInt(lastQueue[0]));
					intent.putExtra(ExtraKeys.BOOK_NAME, lastQueue[2]);
					intent.putExtra(ExtraKeys.CHAPTER_TITLE, lastQueue[3]);
					intent.putExtra(ExtraKeys.AUDIO_URL, lastQueue[4]);
					intent.putExtra(ExtraKeys.SOURCE_ACTIVITY, "SHORTCUT-MENU");
					startActivity(intent);
					}
				}else {
					Toast.makeText(getApplicationContext(),
							getResources().getString(R.string.toast_no_chapter_open), Toast.LENGTH_SHORT).show();
				}
			} catch (RemoteException e) {
				// A failed service call is only printed; the item is still reported as handled.
				e.printStackTrace();
			}
		return true;
		case R.id.menu_delete:
			showDeleteDialog();
			return true;
			case R.id.menu_delete_images:
				showClearImagesDialog();
				return true;
			default:
			return super.onOptionsItemSelected(item);
		}
	}


	/**
	 * Show a dialog to delete the downloaded data of the current book
	 */
	public void showDeleteDialog() {
		final Dialog dialog = new Dialog(ChapterListTabActivity.this);
		dialog.getWindow();
		// The window feature must be requested before setContentView, or the dialog throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.setContentView(R.layout.layout_popup);
		dialog.setCancelable(true);
		if (bookDir ==null) {
			// Each book gets its own subfolder under the app's external files directory.
			bookDir = this.getExternalFilesDir(".system data/SO/android/secured/"+bookName);
		}


		TextView title = dialog.findViewById(R.id.download_dialog_title);
		TextView message = dialog.findViewById(R.id.download_dialog_msg);

		final CheckBox checkBox_CleanImages = dialog.findViewById(R.id.checkbox_deleteimage);

		// Shown so the user can also choose to clear the book's images.
		checkBox_CleanImages.setVisibility(View.VISIBLE);
		title.setText(getResources().getString(R.string.txt_delete_title));
		// 0 = sample track, 1 = full track
		if(trackType == 0)
			message.setText(getResources().getString(R.string.txt_delete_sample_track_message));
		// A trackType other than 0 or 1 leaves the message text as the layout sets it.
		if(trackType == 1)
			message.setText(getResources().getString(R.string.txt_delete_full_track_message));

		// set the custom dialog components - text and buttons
		Button positive = dialog.findViewById(R.id.btn_positive);
		Button neutral = dialog.findViewById(R.id.btn_nutral);
		Button negative = dialog.findViewById(R.id.btn_negative);

		positive.setText(getResources().getString(R.string.button_yes));
		// Only Yes and No are offered; the neutral button is hidden.
		neutral.setVisibility(View.GONE);
		negative.setText(getResources().getString(R.string.button_No));

		// Set onclick  listener to the positive button of the dialog
		positive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (bookDir == null) {
					bookDir = getExternalFilesDir(".system data/SO/android/secured/"+bookName);
				}
				try {
					// Playback is stopped only if it is running; any exception is printed and the
					// deletion goes on.
					if (playbackService != null) {
						if (playbackService.isPlaylistLoaded()) {
							playbackService.stop();
							playbackService.destroy();

						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Delete the downloaded files of the book, then its data from the bookshelf
				if (bookDir.isDirectory()) {
					String[] children = bookDir.list();
					for (int i = 0; i < children.length; i++) {
						new File(bookDir, children[i]).delete();
					}
				}
				// The book's database rows are removed after its files.
				bookDatabase.deleteBookData(bookName);
				// Pending download tasks and their notifications are cancelled when they are this book's.
				if (DownloadManagerNewActivity.isCurrentFolder(bookName)) {
					DownloadManagerNewActivity mDownloadManager = new DownloadManagerNewActivity();
					mDownloadManager.cancelAllTasks();
					mDownloadManager.cancelNotifications();
				}
				// If checkbox is selected also clear all images of the book
				if (checkBox_CleanImages.isChecked()) {
					// Image removal is handed to ImageXmlDownloaderActivity with the "clearImages"
					// action and this book's name.
					startActivity(
							new Intent(getApplicationContext(), ImageXmlDownloaderActivity.class)
									.putExtra("intentAction", "clearImages")
									.putExtra("selectedBookName", bookName)
									.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListTabActivity")
					);
				}

				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_data_clean_suceess),
						Toast.LENGTH_SHORT).show();
				// Closing the screen also dismisses this dialog, through popupDialog in onDestroy.
				finish();
			}
		});

		// Set onclick  listener to the negative button of the dialog
		negative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// Display the dialog
		dialog.show();
		// Kept so onDestroy can dismiss it if it is still open.
		popupDialog = dialog;
	}

	/*
    ** Check if the book has any associated  images in the data base. If not ask user whether to
    ** update it
    ** @param selectedBook- BookTitle for the corresponding file.
    * */
	public final void promptImageUpdate(final String selectedBook) {
		// This local shadows the field, so the listener sends the argument and not this.bookName.
		final String bookName= selectedBook;
		// The prompt appears only when the database returns null images for the book.
		if(bookDatabase.getImagesForBook(selectedBook)==null) {
			final AlertDialogBuilder builder = new AlertDialogBuilder(this);
			final Dialog aDialog = new Dialog(this);
			// No title is passed; the one click listener starts the "updateImages" download for
			// the book.
			builder.showDialog(null, getResources().getString(R.string.alert_message),
					getResources().getString(R.string.alert_Positive_buttton), null,
					getResources().getString(R.string.alert_Negative_button), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// download the images of the book
							startActivity(
									new Intent(getApplicationContext(), ImageXmlDownloaderActivity.class)
											.putExtra("intentAction", "updateImages")
											.putExtra("selectedBookName", bookName)
											.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListTabActivity")
							);
							// Dismisses the Dialog that was handed to showDialog as its last
							// argument.
							aDialog.dismiss();
						}
					}, null, null, aDialog);

		}
	}
	/**
	 * Show alertDialog to delete all associated images
	 * of the current book
	 */
	public final void showClearImagesDialog() {
		final AlertDialogBuilder builder = new AlertDialogBuilder(this);
		final Dialog aDialog = new Dialog(this);
		// Uses the field bookName; confirming starts the "clearImages" action in
		// ImageXmlDownloaderActivity.
		builder.showDialog(getResources().getString(R.string.alert_Custom_Title),
				getResources().getString(R.string.alert_Custom_Message),
				getResources().getString(R.string.alert_Positive_buttton), null,
				getResources().getString(R.string.button_cancel), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// call clear image activity with current book name
						startActivity(
								new Intent(getApplicationContext(), ImageXmlDownloaderActivity.class)
										.putExtra("intentAction", "clearImages")
										.putExtra("selectedBookName", bookName)
										.putExtra(ExtraKeys.SOURCE_ACTIVITY, "ChapterListTabActivity")
						);
						// Closes the Dialog given to the builder once the intent is sent.
						aDialog.dismiss();
					}
				},null, null, aDialog);
	}
}
