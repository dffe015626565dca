/*
 * Shows one album's details and runs its purchase and download flow. When opened from the event
 * list, the album is fetched by name on AlbumInfoTask and the views are filled when it returns;
 * from any other caller, the album is rebuilt from a 27-element string array extra. The paid and
 * demo buttons check the local store. A missing track goes to validatePurchase, whose
 * PurchaseValidateTask either records the track and calls preparePaidTrack or prepareFreeTrack, or
 * starts the purchase screen. The prepare methods start a download, open the chapter list, or show
 * the replace/update/play panel. onActivityResult chains the request codes 111, 222 and 333,
 * reading the bookName, bookId, downloadMode, layoutMode and purchaseResult fields that earlier
 * steps stored.
 */
package com.dorbeto.giri_music.tab;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorbeto.giri_music.ChapterListActivity;
import com.dorbeto.giri_music.ChapterListTabActivity;
import com.dorbeto.giri_music.DownloadManager;
import com.dorbeto.giri_music.DownloadManagerActivity;
import com.dorbeto.giri_music.DownloadManagerNewActivity;
import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.images.ImageXmlDownloaderActivity;
import com.dorbeto.giri_music.loginModule.LoginActivity;
import com.dorbeto.giri_music.purchase.PurchaseActivityNew;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityHelper;
import unnamed.SnackbarHelper;
import unnamed.Album;
import unnamed.AlbumInfo;
import unnamed.AlertDialogBuilder;
import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.AppConstants.AlbumListKeys;
import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.LibraryTypes;
import unnamed.AppConstants.ResponseKeys;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.ChapterRecord;
import com.bumptech.glide.load.DataSource;
import unnamed.DateHelper;
import unnamed.DownloadItem;
import unnamed.EventUpdater;
import unnamed.FileDeleter;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.load.engine.GlideException;
import unnamed.MusicPlayerServiceInterface;
import unnamed.NetworkUtils;
import unnamed.NotificationHelper;
import unnamed.UserInfo;

public class AlbumDetailsActivity extends BaseActivity {

	/**
	 * Created in onCreate; used to build the toolbar, to test the network before validation, and
	 * to ask whether a progress dialog is already showing.
	 */
	public AppUtils progressHelper;
	public ImageView loggedInIcon;
	public LinearLayout emailButtonsLayout;
	public LinearLayout versionButtonsLayout;
	public TextView titleText;
	public TextView buyCdTitle;
	public Button signInButton;
	public TextView authorName;
	/**
	 * Bound to album_info_layout; shows the offline message and the "coming soon" message when the
	 * album fetch fails.
	 */
	public SnackbarHelper messageHelper;
	/**
	 * Starts as the BOOK_NAME extra and is overwritten by preparePaidTrack and prepareFreeTrack.
	 * onActivityResult later reads it to start DownloadManager (222), to delete a failed book (222
	 * cancel) and to open the chapter list (333).
	 */
	public String bookName;

	public NotificationHelper notificationHelper;
	/**
	 * Local store behind login state, track availability, download items and download records;
	 * written through updateChapterRecord, updateBook and deleteBookData.
	 */
	public BookmarkManager database;
	/**
	 * Set only by the prepare methods from their second argument, which every caller fills with
	 * the album's full or sample tracks URL. It is then sent as BOOK_ID to DownloadManager and the
	 * chapter lists.
	 */
	public String bookId;
	/**
	 * Always this activity, assigned in onCreate; the (Activity) casts before
	 * startActivityForResult depend on that.
	 */
	public Context context;
	public ActivityHelper analytics = new ActivityHelper();
	public FileDeleter helper = new FileDeleter();
	/**
	 * Read once from MainActivity.musicService when the activity is constructed; the replace
	 * dialog checks it for null before stopping playback.
	 */
	public MusicPlayerServiceInterface musicService = MainActivity.musicService;

	/**
	 * ORIGIN extra from the launching intent. It picks the fetch path in onCreate and the branches
	 * in both prepare methods. It must be non-null, because equals is called on it directly.
	 */
	public String callerActivity;

	/**
	 * Display copy of the album; the matching AlbumInfo in album is built from it at the same two
	 * places (onCreate and AlbumInfoTask.onPostExecute), so the two always describe the same
	 * album.
	 */
	public Album albumInfo;
	/**
	 * Index 0 and index 13 are parsed as integers, so a non-numeric value there throws
	 * NumberFormatException in onCreate.
	 */
	public String[] albumExtras;
	public byte[] extraBytes;
	public Toolbar toolbar;
	public TextView typeText;
	/**
	 * "normal" after a paid or demo click, CREATE_MODE after Replace, UPDATE_MODE after Update;
	 * passed to DownloadManager as DOWNLOAD_MODE, including when it is started later from result
	 * 222.
	 */
	public String downloadMode;
	public Intent launchIntent;
	public ImageView imgAlbum;
	public TextView albumInfoText;
	public TextView mrpNameText;
	public TextView mrpText;
	public RelativeLayout albumInfoLayout;
	public TextView narratorName;
	public TextView keywordsText;
	public RelativeLayout downloadOptionLayout;
	public TextView downloadDialogMsg;
	public Animation openAnimation;
	public Animation closeAnimation;
	public Button playButton;
	public Button updateButton;
	public Button replaceButton;
	public Button paidButton;
	public Button demoButton;
	public ScrollView infoScrollView;
	public ProgressDialog progressDialog;
	/**
	 * Lets toggleDownloadOptions alternate between the open and close animation on each call.
	 */
	public boolean downloadOptionsVisible = false;
	/**
	 * Only read in this class; while it is false, the chapter list opened from result 333 gets
	 * PLAY_MUSIC set to false.
	 */
	public boolean extraFlag = false;
	/**
	 * checkDownload on this instance gates every download start in the prepare methods.
	 */
	public EventUpdater downloadChecker;
	/**
	 * Written by PurchaseValidateTask.onPostExecute before startPurchase can run, so it is set
	 * when request 111 returns and its values are reused there.
	 */
	public ChapterRecord purchaseResult;
	public EventUpdater purchaseChecker = new EventUpdater(this);
	/**
	 * Held so that onDestroy and the toolbar back button can cancel a fetch that is still running.
	 */
	public AlbumInfoTask albumInfoTask;
	public ProgressBar progressBar;
	/**
	 * The album's images-available value, set in setAlbumDetails. 0 routes to DownloadManager and
	 * ChapterListActivity; any other value routes through ImageXmlDownloaderActivity and
	 * ChapterListTabActivity. It stays null until setAlbumDetails runs, and intValue() is called
	 * on it.
	 */
	public Integer layoutMode;
	public DateHelper dateHelper;
	public TextView bookDisplayName;
	public boolean pendingStart = false;
	/**
	 * Copy of albumInfo used by the button flows, checkDownload and the replace panel.
	 */
	public AlbumInfo album;
	public AdView adView;

	// ===========================================================
	// Lifecycle Methods
	// ===========================================================

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_album);

		progressHelper = new AppUtils();
		// The toolbar comes from the helper, and the title view is looked up inside it rather than
		// in the activity layout.
		toolbar = progressHelper.setupToolbar(this, R.id.toolbar_home);
		titleText = toolbar.findViewById(R.id.window_title_toolbar);
		titleText.setVisibility(View.VISIBLE);
		notificationHelper = new NotificationHelper(this);

		// Bound by layout id only; showDownloadOptions sets their labels later, with replaceButton
		// as Replace, updateButton as Update and playButton as Play.
		replaceButton = this.findViewById(R.id.btn_positive);
		updateButton = this.findViewById(R.id.btn_nutral);
		playButton = this.findViewById(R.id.btn_negative);

		albumInfoText = this.findViewById(R.id.txt_album_info);
		downloadDialogMsg = this.findViewById(R.id.download_dialog_msg);
		paidButton = this.findViewById(R.id.btn_paid_version);
		demoButton = this.findViewById(R.id.btn_demo_version);
		downloadOptionLayout = findViewById(R.id.download_option_layout);
		infoScrollView = this.findViewById(R.id.info_scroll_view);

		// Shared by the download option panel and by the reveal of the version buttons after a
		// login result.
		openAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_drawer);
		closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.close_drawer);

		loggedInIcon = findViewById(R.id.title_logged_in);
		buyCdTitle = findViewById(R.id.title_buy_cd);
		// The buy-CD title is hidden on every path.
		buyCdTitle.setVisibility(View.GONE);

		signInButton = this.findViewById(R.id.btn_sign_in);
		authorName = this.findViewById(R.id.txt_author_name);

		typeText = findViewById(R.id.txt_type);
		narratorName = this.findViewById(R.id.txt_Narrator_name);
		keywordsText = this.findViewById(R.id.txt_Keywords);
		bookDisplayName = this.findViewById(R.id.txt_book_Display_Name);
		emailButtonsLayout = findViewById(R.id.layout_version_email_buttton);
		versionButtonsLayout = findViewById(R.id.layout_version_button);
		// Built on the application context; the download clicks use it to decide whether a
		// download may start.
		downloadChecker = new EventUpdater(getApplicationContext());

		imgAlbum = this.findViewById(R.id.imgAlbum);
		albumInfoLayout = this.findViewById(R.id.album_info_layout);
		mrpNameText = this.findViewById(R.id.txt_mrp_name);
		mrpText = this.findViewById(R.id.txt_mrp);
		progressBar = this.findViewById(R.id.progressBar1);
		dateHelper = new DateHelper();
		context = this;
		database = new BookmarkManager(context);
		messageHelper = new SnackbarHelper(this, R.id.album_info_layout);

		progressDialog = new ProgressDialog(AlbumDetailsActivity.this);

		// retrieve extras provided by activity that created us
		launchIntent = this.getIntent();

		// Every later branch on the caller compares this string, so the launcher must always
		// supply ORIGIN.
		callerActivity = launchIntent.getStringExtra(ExtraKeys.ORIGIN);
		bookName = launchIntent.getStringExtra(ExtraKeys.BOOK_NAME);

		// set toolbar buttons
		setUpTitleActionbar();
		// albumInfo is still null here, so the title always shows the wait message first;
		// setAlbumDetails or the fetch result replaces it.
		setUpAdView();

		// album details are loaded from the server by album name
		if (callerActivity.equals("EventListActivity")) {
			albumInfoText.setText(getResources().getString(R.string.toast_txt_album_info));
			// Both version buttons stay hidden until configureAlbumInfoView shows them after a
			// successful fetch, so they cannot be pressed before album exists.
			paidButton.setVisibility(View.INVISIBLE);
			demoButton.setVisibility(View.INVISIBLE);
			setSignInButton();
			// Offline: no task is started, the progress bar is removed, and the screen keeps the
			// no-connection text with an empty title.
			if (NetworkUtils.isNetworkAvailable(this)) {
				albumInfoTask = new AlbumInfoTask();
				// executeOnExecutor with THREAD_POOL_EXECUTOR lets the fetch run in parallel
				// instead of queuing behind other AsyncTasks on the default serial executor.
				albumInfoTask.executeOnExecutor(
						AsyncTask.THREAD_POOL_EXECUTOR, launchIntent.getStringExtra(ExtraKeys.ALBUM_NAME));
			} else {
				messageHelper.showMessage(getResources().getString(R.string.toast_event_list_no_interNet_connection), false);
				albumInfoText.setText(getResources().getString(R.string.toast_event_list_no_interNet_connection));
				titleText.setText("");
				progressBar.setVisibility(View.GONE);
			}

		} else {

			// other activities start this activity
			albumExtras = launchIntent.getStringArrayExtra(ExtraKeys.ALBUM);
			extraBytes = launchIntent.getByteArrayExtra(ExtraKeys.EXTRA_ALBUM_IMAGE);

			// The index order matches the JSON key order used in AlbumInfoTask, from id at 0
			// through mrpIos at 26.
			albumInfo = new Album(Integer.parseInt(albumExtras[0]), albumExtras[1], albumExtras[2], albumExtras[3], albumExtras[4],
					albumExtras[5], albumExtras[6], albumExtras[7], albumExtras[8], albumExtras[9], albumExtras[10], albumExtras[11], albumExtras[12], Integer.parseInt(albumExtras[13]),
					albumExtras[14], albumExtras[15], albumExtras[16], albumExtras[17], albumExtras[18], albumExtras[19], albumExtras[20], albumExtras[21], albumExtras[22],
					albumExtras[23], albumExtras[24], albumExtras[25], albumExtras[26]);
			// Runs before the layout is filled so that a free album never shows its demo button.
			setDemoVisibility(albumInfo.getType());

			// Mirrors every albumInfo getter, in the same order, into the AlbumInfo used by the
			// click handlers.
			album = new AlbumInfo(albumInfo.getId(), albumInfo.getAlbumName(), albumInfo.getAuthorName(), albumInfo.getReleaseDate(), albumInfo.getCategory(),
					albumInfo.getSmallImageUrl(), albumInfo.getLargeImageUrl(), albumInfo.getInformation(), albumInfo.getType(), albumInfo.getFullTracksDownloadUrl(), albumInfo.getSampleTracksDownloadUrl(), albumInfo.getGoogleInAppSku(),
					albumInfo.getBuyCdLink(), albumInfo.getImagesAvailable(), albumInfo.getImagesUrl(), albumInfo.getImagesXmlVersion(), albumInfo.getFullXmlVersion(), albumInfo.getDemoXmlVersion(), albumInfo.getSavedImagesXmlVersion(),
					albumInfo.getSavedFullXmlVersion(), albumInfo.getSavedDemoXmlVersion(), albumInfo.getAdUnitId(), albumInfo.getNarratorName(), albumInfo.getKeywords(), albumInfo.getAlbumDisplayName(), albumInfo.getMrpAndroid(),
					albumInfo.getMrpIos());

			// The same order as the by-name path, so that the stored album's label stays. setAlbumDetails
			// sets layoutMode, which the prepare methods and the result handlers need.
			configureAlbumInfoView();
			setAlbumDetails();
			setSignInButton();
		}

		// ///////////////////////////////////////////////////////////////////////////
		// paid button click
		paidButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Set before any branch, so every download started from this click runs in normal
				// mode.
				downloadMode = "normal";
				int quntt;
				// A free album validates with resultStatus 0 and a paid one with 1. That value
				// becomes the task's quantity, and a nonzero quantity on a STORE_NO_ERROR reply
				// opens the purchase screen. For example, a paid album not yet stored sends
				// params[2] = "1", so quantity is 1.
				if (album.getType().equalsIgnoreCase(LibraryTypes.FREE)) {
					quntt = LibraryTypes.FULL_VERSION;
					if (!database.isTrackAvailable(album.getAlbumName(), quntt)) {
						// Disabled to stop repeated submissions; it is enabled again when the
						// validation finishes, when validation is skipped offline, in
						// preparePaidTrack, or when the purchase screen is cancelled.
						paidButton.setEnabled(false);
						validatePurchase(album.getAlbumName(), 0, "", "", 0, 1, LibraryTypes.GIFT_CARD, quntt);
					} else {
						// The track is already stored, so validation is skipped and updateBook is
						// false, so no revalidation is sent.
						preparePaidTrack(album.getAlbumName(), album.getFullTracksDownloadUrl(), 0, "", "", 0, 1, false, quntt);
					}

				} else if (album.getType().equalsIgnoreCase(LibraryTypes.PAID)) {
					quntt = LibraryTypes.FULL_VERSION;
					if (!database.isTrackAvailable(album.getAlbumName(), quntt)) {
						paidButton.setEnabled(false);
						validatePurchase(album.getAlbumName(), 1, "", "", 0, 1, LibraryTypes.GIFT_CARD, quntt);
					} else {

						boolean update = false;
						// The stored book entry is updated before the download or chapter-list
						// decision is made.
						database.updateBook(album.getAlbumName());
						preparePaidTrack(album.getAlbumName(), album.getFullTracksDownloadUrl(), 1, "", "", 0, 1, update, quntt);

					}
				}
			}
		});

		// ///////////////////////////////////////////////////////////////////////////
		// demo button click
		demoButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				downloadMode = "normal";
				// The demo path always uses DEMO_VERSION and resultStatus 0, so it never reaches
				// the purchase screen.
				int quntt = LibraryTypes.DEMO_VERSION;
				if (!database.isTrackAvailable(album.getAlbumName(), quntt)) {
					demoButton.setEnabled(false);
					validatePurchase(album.getAlbumName(), 0, "", "", 0, 1, LibraryTypes.GIFT_CARD, quntt);
				} else {
					prepareFreeTrack(album.getAlbumName(), album.getSampleTracksDownloadUrl(), 0, "", "", 0, 1, false, quntt);

				}
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background request, and AsyncTask then calls onCancelled
		// instead of onPostExecute, so no destroyed views are touched.
		if (albumInfoTask != null) {
			albumInfoTask.cancel(true);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	// ///////////////////////////////////////////////////////////////////////////
	// configure Set signIn Button
	/**
	 * configure the signIn Button
	 * 
	 */

	public void setSignInButton() {
		// Only switches to the version buttons when logged in; nothing here switches back when
		// logged out.
		if (database.isLoggedIn()) {
			emailButtonsLayout.setVisibility(View.GONE);
			versionButtonsLayout.setVisibility(View.VISIBLE);
		}

		// Setting the listener again on each call replaces the previous one, so repeated calls do
		// not stack handlers.
		signInButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Goes through the static accessor to startLogin, whose result returns as request
				// 555.
				AlbumDetailsActivity.accessStartLogin(AlbumDetailsActivity.this);
			}
		});
	}

	// ///////////////////////////////////////////////////////////////////////////
	// configure Album Info
	/**
	 * Show the version buttons and the album information text
	 * 
	 */
	public void configureAlbumInfoView() {
		// Both are made visible before setDemoVisibility runs, because that method can only hide
		// the demo button and never shows it again.
		paidButton.setVisibility(View.VISIBLE);
		demoButton.setVisibility(View.VISIBLE);
		setDemoVisibility(albumInfo.getType());
		String albumInfoFormat = albumInfo.getInformation();
		// The regex \\n matches a literal backslash followed by n, and the replacement yields a
		// real line break. For example, the text Intro\nTrack 1 is shown on two lines.
		String convertFormat = albumInfoFormat.replaceAll("\\\\n", "\\\n");
		albumInfoText.setText(convertFormat);
	}

	public void setDemoVisibility(String albumType) {
		// The album type is compared with LibraryTypes.FREE and with the two literal spellings. A
		// match hides the demo button and relabels the paid button as the full track.
		if (albumType.equals(LibraryTypes.FREE) || albumType.equals("free") || albumType.equals("FREE")) {
			demoButton.setVisibility(View.GONE);
			paidButton.setText(getResources().getString(R.string.button_full_track));
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// configure Album Details
	public void setAlbumDetails() {
		// The image request is asynchronous; its listener removes progressBar once the request
		// succeeds or fails.
		loadAlbumImage();

		// Must be set before any button click, because the prepare methods call intValue() on it.
		layoutMode = albumInfo.getImagesAvailable();

		// add txt information to the album details section
		titleText.setText(albumInfo.getAlbumName());
		authorName.setText(albumInfo.getAuthorName());
		bookDisplayName.setText(albumInfo.getAlbumDisplayName());

		// Keywords are hidden when they equal the LibraryTypes.NULL marker or are empty.
		if (!albumInfo.getKeywords().equals(LibraryTypes.NULL) && !albumInfo.getKeywords().equals("")) {
			keywordsText.setText(albumInfo.getKeywords());
		} else {
			keywordsText.setVisibility(View.GONE);
		}

		// A narrator equal to the NULL marker is blanked instead of being shown as text.
		if (albumInfo.getNarratorName().equals(LibraryTypes.NULL)) {
			narratorName.setText("");
		} else {
			narratorName.setText(albumInfo.getNarratorName());
		}

		typeText.setVisibility(View.VISIBLE);
		typeText.setText(albumInfo.getType().toUpperCase());
		// An exact, case-sensitive match; only paid albums get the rounded badge and a price.
		if (albumInfo.getType().equals(LibraryTypes.PAID)) {
			typeText.setBackgroundResource(R.drawable.rounded_textview);

			// set mrp price
			if (albumInfo.getMrpAndroid() == null || albumInfo.getMrpAndroid().equalsIgnoreCase("")) {
				mrpNameText.setText("");
			} else {
				mrpNameText.setVisibility(View.VISIBLE);
				mrpText.setVisibility(View.VISIBLE);
				String mrpPrice = getResources().getString(R.string.txtRupeesSysmbol).concat(
						"\t");
				mrpPrice = mrpPrice.concat(albumInfo.getMrpAndroid());
				mrpNameText.setText(mrpPrice);
			}

		} else {
			typeText.setBackgroundResource(R.drawable.txt_free_type_xml);
		}

		// change paid button name based on the local storage
		if (database.isTrackAvailable(album.getAlbumName(), LibraryTypes.FULL_VERSION)) {
			paidButton.setText(getResources().getString(R.string.popup_paid_btn_text));
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// configure Show Download Options
	public void toggleDownloadOptions() {
		// Start the animation before changing visibility so the open or close motion plays on the
		// panel.
		if (!downloadOptionsVisible) {
			downloadOptionLayout.startAnimation(openAnimation);
			downloadOptionLayout.setVisibility(View.VISIBLE);
			downloadOptionsVisible = true;
		} else {
			downloadOptionLayout.startAnimation(closeAnimation);
			downloadOptionLayout.setVisibility(View.GONE);
			downloadOptionsVisible = false;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// configure Set TitleActionbar
	/**
	 * if album information available set title information. otherwise set wait message
	 * 
	 */

	public void setUpTitleActionbar() {
		ImageButton leftButton = this.findViewById(R.id.title_back_button);

		// albumInfo is null whenever this runs from onCreate, so the wait message is what appears
		// first.
		if (albumInfo != null) {
			titleText.setText(albumInfo.getAlbumName());

		} else {
			titleText.setText(getResources().getString(R.string.txt_wait_message));
		}
		// Selecting the title lets a long album name marquee, if the view is set up for it.
		titleText.setSelected(true);

		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View src) {
				// The running fetch is cancelled before leaving, as onDestroy also does.
				if (albumInfoTask != null) {
					albumInfoTask.cancel(true);
				}
				finish();
			}
		});

	}

	// ///////////////////////////////////////////////////////////////////////////
	// configure admob
	/**
	 * Look up the AdView as a resource and load a request.
	 */
	public final void setUpAdView() {
		final LinearLayout layout = findViewById(R.id.layout_ad_view);
		adView = findViewById(R.id.adView);
		// Kept hidden until an ad actually loads, so an empty slot never takes space.
		adView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
		adView.setAdListener(new AdListener(){

			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				// Hides the slot only when a failure happens while connected; a failure while
				// offline leaves the layout as it was.
				if (NetworkUtils.isNetworkAvailable(AlbumDetailsActivity.this)) {
					adView.setVisibility(View.GONE);
					Log.d("AlbumDetailsActivity", "ad loading fail"+loadAdError);
					layout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				// Both the ad and its container become visible only on a successful load.
				adView.setVisibility(View.VISIBLE);
				layout.setVisibility(View.VISIBLE);
			}
		});

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 111 is the purchase screen, 222 the image XML downloader, 333 DownloadManager, 555
		// LoginActivity, and 123 a login flow that reports status 2 to this activity's caller on
		// failure.
		switch (requestCode) {

			case 111:

				if (resultCode == Activity.RESULT_OK) {

					// Without the license flag the purchase is treated as failed, and only a toast
					// is shown.
					if (data.getBooleanExtra(ExtraKeys.LICENSE_RESPONSE, false)) {
						String jeson = data.getStringExtra(ExtraKeys.GOOGLE_JASON);
						try {
							JSONObject jobj = new JSONObject(jeson);
							String orderId = "";
							// Defaults to order id "" and state 3 when the response JSON has no
							// order id. When it has one, the state comes from the purchaseResult
							// stored before the purchase screen opened.
							Integer purchaseState = 3;
							if (jobj.has(ResponseKeys.ORDER_ID)) {
								orderId = jobj.getString(ResponseKeys.ORDER_ID);
								purchaseState = purchaseResult.getPurchaseState();
							}
							downloadMode = "normal";
							paidButton.setText(R.string.popup_paid_btn_text);
							// A total size strictly between 0 and 100 keeps the stored record's
							// order id; any other size uses the id read from the JSON. Both
							// branches record the full version and call preparePaidTrack with
							// update true, which revalidates in PLAYSTORE mode.
							if (purchaseResult.getTotalSize() > 0 && purchaseResult.getTotalSize() < 100) {
								insertDownloadTrack(album.getAlbumName(), purchaseResult.getProductId(), purchaseState,
										purchaseResult.getOrderId(), jeson,
										purchaseResult.getTotalSize(), purchaseResult.getDownloadedSize(),
										LibraryTypes.FULL_VERSION);

								boolean update = true;
								preparePaidTrack(album.getAlbumName(), album.getFullTracksDownloadUrl(), purchaseState, purchaseResult.getOrderId(), jeson,
										purchaseResult.getTotalSize(), purchaseResult.getDownloadedSize(), update, LibraryTypes.FULL_VERSION);

							} else {
								insertDownloadTrack(album.getAlbumName(), purchaseResult.getProductId(), purchaseState, orderId,
										jeson, purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), LibraryTypes.FULL_VERSION);

								boolean update = true;
								preparePaidTrack(album.getAlbumName(), album.getFullTracksDownloadUrl(), purchaseState, orderId, jeson, purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), update, LibraryTypes.FULL_VERSION);

							}

						} catch (Exception e) {
							e.printStackTrace();
						}

					} else {
						Toast.makeText(getApplicationContext(),
								getResources().getString(R.string.txt_purchase_validate_error), Toast.LENGTH_SHORT).show();
					}
				} else {
					// activity is cancelled ,Enable button again
					paidButton.setEnabled(true);
				}
				break;
			case 222: // start download manager
				if (resultCode == Activity.RESULT_OK) {
					// The images step succeeded, so the track download follows, using the
					// bookName, bookId and downloadMode stored by the prepare method; its result
					// returns as 333.
					Intent downLoadIntent = new Intent(getApplicationContext(),
							DownloadManager.class)
							.putExtra(ExtraKeys.BOOK_NAME, bookName)
							.putExtra(ExtraKeys.BOOK_ID, bookId)
							.putExtra(ExtraKeys.DOWNLOAD_MODE, downloadMode);
					((Activity) context).startActivityForResult(downLoadIntent, 333);
				} else if (resultCode == Activity.RESULT_CANCELED) {
					// On failure the downloader's message is shown, and the book entry for
					// bookName is removed from the local store.
					if (data != null) {
						String failMsg = data.getStringExtra(ExtraKeys.XML_FAIL_MSG);
						Toast.makeText(context, failMsg, Toast.LENGTH_SHORT).show();
					}
					database.deleteBookData(bookName);
				}
				break;

			case 333:
				if (resultCode == Activity.RESULT_OK) {

					Intent intent;

					// After a finished download, layoutMode picks the plain or tabbed chapter
					// list, as it does everywhere else.
					if (layoutMode.intValue() == 0) {
						intent = new Intent(getApplicationContext(), ChapterListActivity.class);
						intent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
						intent.putExtra(ExtraKeys.BOOK_NAME, bookName);
						intent.putExtra(ExtraKeys.BOOK_ID, bookId);

						if (!extraFlag) {
							intent.putExtra(ExtraKeys.PLAY_MUSIC, false);
						}
					} else {
						intent = new Intent(getApplicationContext(), ChapterListTabActivity.class);
						intent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
						intent.putExtra(ExtraKeys.BOOK_NAME, bookName);
						intent.putExtra(ExtraKeys.BOOK_ID, bookId);

						if (!extraFlag) {
							intent.putExtra(ExtraKeys.PLAY_MUSIC, false);
						}
					}

					startActivity(intent);
				}
				break;

			case 555:
				if (resultCode == Activity.RESULT_OK) {
					// The account returned by login is shown, and the version buttons are revealed
					// with the open animation.
					String loginAccount = data.getStringExtra(ExtraKeys.LOGIN_ACCOUNT);
					Toast.makeText(context, loginAccount, Toast.LENGTH_LONG).show();
					setSignInButton();
					versionButtonsLayout.startAnimation(openAnimation);
					versionButtonsLayout.setVisibility(View.VISIBLE);
				}
				break;
			case 123:
				// A failed or cancelled result is passed up with status 2, and the sign-in layout
				// is reapplied.
				if (resultCode != Activity.RESULT_OK) {
					setResultWithStatus(2);
					setSignInButton();
					break;
				}
				data.getStringExtra("authAccount");
				// restore emailInfo Buttons
				setSignInButton();
				versionButtonsLayout.startAnimation(openAnimation);
				versionButtonsLayout.setVisibility(View.VISIBLE);
				break;
		}
	}

	// ===========================================================
	// KeyCodes Methods
	// ===========================================================

	// will be called when the android device's back button is pressed
	@Override
	public void onBackPressed() {
		// Only finishes; a running fetch is cancelled in onDestroy.
		finish();
		return;
	}

	// ===========================================================
	// Database operations
	// ===========================================================

	// ///////////////////////////////////////////////////////////////////////////
	// Insert Download Tracks

	public void insertDownloadTrack(String paidTrackname, String productId, Integer purchaseState,
				  String idToken, String jeson, Integer totalSize, Integer downloadedSize,
				  Integer version) {
		// Thin pass-through so the task and result handlers share one write path into the local
		// store.
		database.updateChapterRecord(paidTrackname, productId, purchaseState, idToken, jeson, totalSize, downloadedSize, version);

	}

	// ///////////////////////////////////////////////////////////////////////////
	// Validate Paid playstore track using Asynctask

	public void validatePurchase(String bookNameParm, Integer resultStatus,
				  String decriptData, String signature, Integer totalSize,
				  Integer downloadedSize, String mode, Integer ver) {

		// getUser must return a user, because its id is sent as the request's product id field.
		UserInfo user = database.getSavedUserInfo();

		// Demo copies carry this marker in their name (prepareFreeTrack appends it), so it is
		// stripped and the server always gets the base album name.
		if (bookNameParm.contains(LibraryTypes.SAMPLE_DOWNLOAD_URL)) {
			bookNameParm = bookNameParm.replace(
					LibraryTypes.SAMPLE_DOWNLOAD_URL, "");
		}

		if (progressHelper.isNetworkConnected(context)) {

			PurchaseValidateTask validateTask = new PurchaseValidateTask();
			// The order of the arguments is fixed: the task reads name 0, user id 1, resultStatus
			// 2, decriptData 3, signature 4, totalSize 5, downloadedSize 6, mode 7 and version 8
			// by index.
			validateTask.execute(bookNameParm, user.getUserId(), resultStatus.toString(),
					decriptData, signature, totalSize.toString(),
					downloadedSize.toString(), mode, ver.toString());
		} else {
			// Validation is not attempted offline, so both buttons are enabled again here.
			paidButton.setEnabled(true);
			demoButton.setEnabled(true);
			Toast.makeText(context, R.string.toast_event_list_no_interNet_connection, Toast.LENGTH_SHORT).show();
		}

	}

	// ///////////////////////////////////////////////////////////////////////////
	// Prepare paid track

	public void preparePaidTrack(String bookName1, String bookId1, Integer purchaseState, String idToken,
				  String jeson, Integer totalSize, Integer downloadedSize,
				  boolean updateBook, Integer ver) {
		// Both fields are stored here because onActivityResult and the panel buttons read them
		// after this method returns.
		bookId = bookId1;// global instance pass to start download
		bookName = bookName1;
		paidButton.setEnabled(true);

		// The full version is always handled under the base album name, without the demo marker.
		if (bookName.contains(LibraryTypes.SAMPLE_DOWNLOAD_URL)) {
			bookName = bookName.replace(LibraryTypes.SAMPLE_DOWNLOAD_URL, "");
		}

		// Only these callers go through the download checks; any other caller is sent straight to
		// the chapter list.
		if (callerActivity.equals(AllAlbumsActivity.sourceTag)
				|| callerActivity.equals("OnlineLibraryActivity")
				|| callerActivity.equals("EventListActivity")
				|| callerActivity.equals("MyAlbumsActivity")
				|| callerActivity.equals("MusicPlayerActivity")) {

			// check already downloaded
			DownloadItem[] progressTrackInfo = database.getChapters(bookName);
			if (progressTrackInfo == null) {

				// The static task in DownloadManagerActivity being non-null means a download is
				// running, so only a toast is shown.
				if (DownloadManagerActivity.trackDownloadTask == null) {

					// The revalidation is started and runs in the background while this method
					// goes on to start the download without waiting for it.
					if (updateBook) {
						validatePurchase(bookName, purchaseState, idToken, jeson, totalSize, downloadedSize,
								LibraryTypes.PLAYSTORE, ver);
					}


					// The download starts only when checkDownload returns true for this album.
					if (downloadChecker.saveBook(context, album)) {
						Intent downLoadIntent;
						// Layout 0 goes straight to DownloadManager (333). Other layouts go to the
						// image downloader first (222), and its OK result starts DownloadManager
						// from onActivityResult.
						if (layoutMode.intValue() == 0) {
							downLoadIntent = new Intent(
									getApplicationContext(),
									DownloadManager.class)
									.putExtra(ExtraKeys.BOOK_NAME, bookName)
									.putExtra(ExtraKeys.BOOK_ID, bookId1)
									.putExtra(ExtraKeys.DOWNLOAD_MODE,
											downloadMode);
							((Activity) context).startActivityForResult(downLoadIntent, 333);
						} else {
							downLoadIntent = new Intent(context, ImageXmlDownloaderActivity.class);
							downLoadIntent.putExtra("intentAction",
									"updateImages");
							downLoadIntent.putExtra("selectedBookName", bookName);
							downLoadIntent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
							((Activity) context).startActivityForResult(downLoadIntent, 222);
						}

					}
				} else {
					Toast.makeText(context, getResources().getString(R.string.toast_download_progress), Toast.LENGTH_SHORT).show();
				}
			} else {
				// An empty array ends the method with no message.
				if (progressTrackInfo.length <= 0) {
					return;
				}

				if (DownloadManagerActivity.trackDownloadTask != null) {
					Toast.makeText(context, getResources().getString(R.string.toast_download_progress), Toast.LENGTH_SHORT).show();
				} else {

					// Already downloaded: these two callers go straight to the chapter list, and
					// every other listed caller gets the replace/update/play panel.
					if (callerActivity.equalsIgnoreCase("MyAlbumsActivity") || callerActivity.equalsIgnoreCase("MusicPlayerActivity")) {
						Intent intent;
						if (layoutMode.intValue() == 0) {
							intent = new Intent(context, ChapterListActivity.class);
						} else {
							intent = new Intent(context, ChapterListTabActivity.class);
						}

						intent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
						intent.putExtra(ExtraKeys.BOOK_NAME, bookName);
						intent.putExtra(ExtraKeys.BOOK_ID, bookId1);

						context.startActivity(intent);

					} else {
						toggleDownloadOptions();
						showDownloadOptions(true, bookName);
					}

				}

			}
		} else {

			Intent intent;
			if (layoutMode.intValue() == 0) {
				intent = new Intent(context, ChapterListActivity.class);
			} else {
				intent = new Intent(context, ChapterListTabActivity.class);
			}
			intent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
			intent.putExtra(ExtraKeys.BOOK_NAME, bookName);
			intent.putExtra(ExtraKeys.BOOK_ID, bookId1);

			context.startActivity(intent);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// Prepare free track
	public void prepareFreeTrack(String bookTitle, String bookId1, Integer purchaseState,
				  String idToken, String jeson, Integer totalSize,
				  Integer downloadedSize, boolean updateBook, Integer ver) {
		bookId = bookId1;// global instance pass to start download
		bookName = bookTitle;
		demoButton.setEnabled(true);
		// Demo copies are stored under a separate name, the album name with the
		// SAMPLE_DOWNLOAD_URL marker appended once, so they never collide with the full version.
		if (!bookName.contains(LibraryTypes.SAMPLE_DOWNLOAD_URL)) {
			bookName = bookName + LibraryTypes.SAMPLE_DOWNLOAD_URL;
		}

		if (callerActivity.equals(AllAlbumsActivity.sourceTag)
				|| callerActivity.equals("OnlineLibraryActivity")
				|| callerActivity.equals("EventListActivity")
				|| callerActivity.equalsIgnoreCase("MyAlbumsActivity")
				|| callerActivity.equalsIgnoreCase("MusicPlayerActivity")) { // check already downloaded
			DownloadItem[] progressTrackInfo = database.getChapters(bookName);

			if (progressTrackInfo == null) {

				if (DownloadManagerActivity.trackDownloadTask == null) {

					// bookTitle is passed without the marker; validatePurchase would strip it in
					// any case.
					if (updateBook) {
						validatePurchase(bookTitle, purchaseState, idToken, jeson, totalSize, downloadedSize,
								LibraryTypes.PLAYSTORE, ver);
					}

					// Same gate and layoutMode routing as preparePaidTrack, with the marked demo
					// name as BOOK_NAME.
					if (downloadChecker.saveBook(context, album)) {

						Intent downLoadIntent;
						if (layoutMode.intValue() == 0) {
							downLoadIntent = new Intent(
									getApplicationContext(),
									DownloadManager.class)
									.putExtra(ExtraKeys.BOOK_NAME, bookName)
									.putExtra(ExtraKeys.BOOK_ID, bookId1)
									.putExtra(ExtraKeys.DOWNLOAD_MODE,
											downloadMode);
							((Activity) context).startActivityForResult(downLoadIntent, 333);
						} else {
							downLoadIntent = new Intent(context, ImageXmlDownloaderActivity.class);
							downLoadIntent.putExtra("intentAction",
									"updateImages");
							downLoadIntent.putExtra("selectedBookName", bookName);
							downLoadIntent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
							((Activity) context).startActivityForResult(downLoadIntent, 222);
						}


					}
				} else {
					Toast.makeText(context, getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT).show();
				}
			} else {

				// An empty array ends the method with no message.
				if (progressTrackInfo.length <= 0) {
					return;
				}

				if (DownloadManagerActivity.trackDownloadTask != null) {
					Toast.makeText(context, getResources().getString(R.string.toast_dowload_in_progress), Toast.LENGTH_SHORT).show();
				} else {
					// Already downloaded: these two callers go straight to the chapter list, and
					// any other caller gets the panel.
					if (callerActivity.equalsIgnoreCase("MyAlbumsActivity") || callerActivity.equalsIgnoreCase("MusicPlayerActivity")) {

						Intent intent;
						if (layoutMode.intValue() == 0) {
							intent = new Intent(context, ChapterListActivity.class);
						} else {
							intent = new Intent(context, ChapterListTabActivity.class);
						}

						intent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
						intent.putExtra(ExtraKeys.BOOK_NAME, bookName);
						intent.putExtra(ExtraKeys.BOOK_ID, bookId1);

						context.startActivity(intent);

					} else {
						toggleDownloadOptions();
						showDownloadOptions(true, bookName);
					}
				}

			}
		} else {

			Intent intent;
			if (layoutMode.intValue() == 0) {
				intent = new Intent(context, ChapterListActivity.class);
			} else {
				intent = new Intent(context, ChapterListTabActivity.class);
			}
			intent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
			intent.putExtra(ExtraKeys.BOOK_NAME, bookName);
			intent.putExtra(ExtraKeys.BOOK_ID, bookId1);

			context.startActivity(intent);
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// start purchase activity

	public final void startPurchase(String bookName, String payMode) {
		// Returns as request 111. payMode is the album's in-app SKU, and the BOOK_DISPLAY_NAME
		// extra carries the small image URL.
		Intent giftCardActivity = new Intent(context, PurchaseActivityNew.class);
		giftCardActivity.putExtra(ExtraKeys.ORIGIN, AllAlbumsActivity.sourceTag);
		giftCardActivity.putExtra(ExtraKeys.BOOK_NAME, bookName);
		giftCardActivity.putExtra(ExtraKeys.BOOK_DISPLAY_NAME, albumInfo.getSmallImageUrl());
		giftCardActivity.putExtra(ExtraKeys.PAY_MODE, payMode);
		((Activity) context).startActivityForResult(giftCardActivity, 111);
	}

	public final void startLogin() {
		Intent startLoginIntent = new Intent(context, LoginActivity.class);
		// Started on this activity; the result is handled as request 555.
		startActivityForResult(startLoginIntent, 555);
	}

	public void setResultWithStatus(int resultCode) {
		Intent intent = new Intent();
		// Only ORIGIN is attached, so the receiver learns the status and which screen sent it.
		intent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
		setResult(resultCode, intent);
	}


	public final String convertNewLines(String str) {
		// Turns each literal backslash-n pair into a line break, the same conversion
		// configureAlbumInfoView applies inline.
		return str.replaceAll("\\\\n", "\\\n");
	}

	public class AlbumInfoTask extends AsyncTask<String, String, JSONObject> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public JSONObject doInBackground(String... params) {
			// Runs off the main thread; the request carries the album name and the MOBILE and
			// NOTLOGGED_IN flags, both "1".
			ApiClient jsonparser = new ApiClient();
			HashMap<String, String> arguments = new HashMap<>();
			arguments.put("album_name", params[0]);
			arguments.put(ExtraKeys.MOBILE, "1");
			arguments.put(ExtraKeys.NOTLOGGED_IN, "1");

			// A null result is handled in onPostExecute as the "coming soon" case.
			return jsonparser.makeHttpRequest(AppConstants.ALBUM_DETAILS_URL, arguments);
		}

		@Override
		public void onPostExecute(JSONObject albumJson) {
			Album fetchedAlbum = null;
			try {
				if (albumJson != null) {
					// Only the first entry of the album list is used.
					JSONArray albumArray = albumJson.getJSONArray(AlbumListKeys.B_ALBUM_LIST);
					if (albumArray != null) {
						JSONObject albumEntry = albumArray.getJSONObject(0);
						// Any missing key or non-numeric id or imagesAvailable throws, and the
						// catch below shows the "coming soon" message. The three iOS version slots
						// are filled from the same imagesXmlVersion, fullXmlVersion and
						// demoXmlVersion keys.
						fetchedAlbum = new Album(Integer.parseInt(albumEntry.getString("id")),
								albumEntry.getString("albumName"),
								albumEntry.getString("authorName"),
								albumEntry.getString("releaseDate"),
								albumEntry.getString("category"),
								albumEntry.getString("smallImageUrl"),
								albumEntry.getString("largeImageUrl"),
								albumEntry.getString("information"),
								albumEntry.getString("type"),
								albumEntry.getString("fullTracksDownloadUrl"),
								albumEntry.getString("sampleTracksDownloadUrl"),
								albumEntry.getString("googleInAppSKU"),
								albumEntry.getString("buyCDLink"),
								Integer.parseInt(albumEntry.getString("imagesAvailable")),
								albumEntry.getString("imagesUrl"),
								albumEntry.getString("imagesXmlVersion"),
								albumEntry.getString("fullXmlVersion"),
								albumEntry.getString("demoXmlVersion"),
								albumEntry.getString("imagesXmlVersion"),
								albumEntry.getString("fullXmlVersion"),
								albumEntry.getString("demoXmlVersion"),
								albumEntry.getString("adUnitId"),
								albumEntry.getString("narratorName"), albumEntry.getString("keywords"),
								albumEntry.getString("albumDisplayName"),
								albumEntry.getString("mrpAndroid"),
								albumEntry.getString("mrpIos"));

						// Both album copies are replaced before the views are refreshed;
						// setAlbumDetails sets layoutMode, which the buttons need.
						albumInfo = fetchedAlbum;
						album = new AlbumInfo(albumInfo.getId(), albumInfo.getAlbumName(), albumInfo.getAuthorName(), albumInfo.getReleaseDate(),
								albumInfo.getCategory(), albumInfo.getSmallImageUrl(), albumInfo.getLargeImageUrl(), albumInfo.getInformation(),
								albumInfo.getType(), albumInfo.getFullTracksDownloadUrl(), albumInfo.getSampleTracksDownloadUrl(), albumInfo.getGoogleInAppSku(),
								albumInfo.getBuyCdLink(), albumInfo.getImagesAvailable(), albumInfo.getImagesUrl(), albumInfo.getImagesXmlVersion(),
								albumInfo.getFullXmlVersion(), albumInfo.getDemoXmlVersion(), albumInfo.getSavedImagesXmlVersion(), albumInfo.getSavedFullXmlVersion(),
								albumInfo.getSavedDemoXmlVersion(), albumInfo.getAdUnitId(), albumInfo.getNarratorName(), albumInfo.getKeywords(),
								albumInfo.getAlbumDisplayName(), albumInfo.getMrpAndroid(), albumInfo.getMrpIos());

						titleText.setText(albumInfo.getAlbumName());
						configureAlbumInfoView();
						setAlbumDetails();
						// Repeated after the views are refreshed so that a free album ends with
						// its demo button hidden.
						setDemoVisibility(albumInfo.getType());
					}
				} else {
					// A null response gets the same "coming soon" screen as a parse failure.
					messageHelper.showMessage(getResources().getString(R.string.txt_coming_soon_title), false);

					albumInfoText.setText(getResources().getString(R.string.txt_comming_soon_message));
					titleText.setText("");
					progressBar.setVisibility(View.GONE);
				}
			} catch (Exception e) {
				e.printStackTrace();
				messageHelper.showMessage(getResources().getString(R.string.txt_coming_soon_title), false);

				albumInfoText.setText(getResources().getString(R.string.txt_comming_soon_message));
				titleText.setText("");
				progressBar.setVisibility(View.GONE);
			}
			super.onPostExecute(albumJson);
		}
	}

	// /////////////////////////////////////////////////////////////////////////////////////
	// Set up the download option panel.
	/**
	 * This method sets up the Replace, Update and Play options of the download option panel
	 */

	public void showDownloadOptions(boolean queuStatus, String bookName) {

        // set Texts
        downloadDialogMsg.setText(getResources().getString(R.string.txt_album_exit_messsage));
        // The bookName parameter, not the field, is what the three listeners below capture and
        // use.
        replaceButton.setText(getResources().getString(R.string.button_positive_replace));
        updateButton.setText(getResources().getString(R.string.button_neutral_update));
        playButton.setText(getResources().getString(R.string.button_negative_play));

        replaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Replace requires no active downloads, and reads the stored record for the album
                // before asking for confirmation.
                downloadMode = LibraryTypes.CREATE_MODE;
                if (DownloadManagerNewActivity.activeDownloads != 0) {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                } else {
                    ChapterRecord record = database.getDownloadRecord(album.getAlbumName());
                    accessShowReplaceDialog(AlbumDetailsActivity.this, record, bookName);
                }
            }
        });

        updateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Update requires that the book's folder is the current one and that no download
                // is active.
                if (DownloadManagerNewActivity.isCurrentFolder(bookName)
                        && DownloadManagerNewActivity.activeDownloads == 0) {
                    downloadMode = LibraryTypes.UPDATE_MODE;

                    // The dialog is only created when none is showing, so concurrent paths do not
                    // stack dialogs.
                    if (!progressHelper.isProgressDialogShowing()) {
                        AppUtils.createProgressDialog(context, getResources().getString(R.string.txt_please_wait));
                        AppUtils.showProgressDialog();
                    }

                    EventUpdater downloadChecker = new EventUpdater(context);
                    downloadChecker.saveBook(context, album);

                    Intent downLoadIntent;
                    // Same routing by layoutMode as the prepare methods: DownloadManager (333) for
                    // layout 0, otherwise the image downloader (222).
                    if (accessLayoutMode(AlbumDetailsActivity.this).intValue() == 0) {
                        downLoadIntent = new Intent(getApplicationContext(),
                                DownloadManager.class)
                                .putExtra(ExtraKeys.BOOK_NAME, bookName)
                                .putExtra(ExtraKeys.BOOK_ID, bookId)
                                .putExtra(ExtraKeys.DOWNLOAD_MODE, downloadMode);
                        ((Activity) context).startActivityForResult(downLoadIntent, 333);
                    } else {
                        downLoadIntent = new Intent(context, ImageXmlDownloaderActivity.class);
                        downLoadIntent.putExtra("intentAction",
                                "updateImages");
                        downLoadIntent.putExtra("selectedBookName", bookName);
                        downLoadIntent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
                        ((Activity) context).startActivityForResult(downLoadIntent, 222);
                    }


                    // The panel is closed after the download has been launched.
                    toggleDownloadOptions();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
                }
            }
        });

        playButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent;
                // Play opens the chapter list for the stored book without downloading, then closes
                // the panel.
                if (accessLayoutMode(AlbumDetailsActivity.this).intValue() == 0) {
                    intent = new Intent(getApplicationContext(), ChapterListActivity.class);
                } else {
                    intent = new Intent(getApplicationContext(), ChapterListTabActivity.class);
                }
                intent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
                intent.putExtra(ExtraKeys.BOOK_NAME, bookName);
                intent.putExtra(ExtraKeys.BOOK_ID, bookId);
                startActivity(intent);
                toggleDownloadOptions();
            }
        });
    }
	public void loadAlbumImage() {
		// The small image URL is loaded through Glide with DiskCacheStrategy.ALL.
		RequestBuilder requestCreater = (RequestBuilder) Glide.with(context)
				.load(albumInfo.getSmallImageUrl())
				.diskCacheStrategy(DiskCacheStrategy.ALL);

		RequestBuilder imageSize ;
		// Both callbacks hide the progress bar, so it disappears whether the image loads or fails;
		// ic_empty is both the placeholder and the error image.
		imageSize = (RequestBuilder) ((RequestBuilder) requestCreater.listener(new RequestListener<Drawable>() {
				@Override
				public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}

				@Override
				public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
					progressBar.setVisibility(View.GONE);
					return false;
				}
			})
				.placeholder(R.drawable.ic_empty))
							.error(R.drawable.ic_empty);

			imageSize.into(imgAlbum);
	}

	/**
	 * Static accessors let anonymous listeners reach instance methods and fields through an
	 * explicit activity reference.
	 */
	public static void accessStartLogin(AlbumDetailsActivity activity){
		activity.startLogin();
	}

	public static void accessShowReplaceDialog(AlbumDetailsActivity activity,ChapterRecord record,String bookName){
		activity.showReplaceDialog(record,bookName);
	}
	public final void showReplaceDialog(ChapterRecord record, String bookName) {
		AlertDialogBuilder alert = new AlertDialogBuilder(this);
		// The same Dialog instance is passed into showDialog and dismissed by both button
		// handlers.
		Dialog dialog = new Dialog(this);
		alert.showDialog(getResources().getString(R.string.txt_replace_dialog_title),
				getResources().getString(R.string.txt_replace_dialog_message),
				getResources().getString(R.string.button_yes),
				null,
				getResources().getString(R.string.button_No),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The replace goes ahead only if the book's folder is current; otherwise
						// only a toast is shown.
						if (DownloadManagerNewActivity.isCurrentFolder(bookName)) {
							downloadMode = LibraryTypes.CREATE_MODE;
							// The record was read before this dialog opened, so its purchase
							// details are written back after the book is deleted and the download
							// restarts in CREATE_MODE.
							database.deleteBookData(bookName);
							try {
								// Playback is stopped before the download starts; the service is
								// reached across a binder, so its calls can throw RemoteException,
								// which is logged here.
								if (accessMusicService(AlbumDetailsActivity.this) != null
										&& accessMusicService(AlbumDetailsActivity.this).isPlaylistLoaded()
										&& accessMusicService(AlbumDetailsActivity.this).isPlaylistLoaded()) {
									accessMusicService(AlbumDetailsActivity.this).stop();
								}
							} catch (RemoteException e) {
								e.printStackTrace();
							}
							Log.d("AlbumDetailsActivity", "Download Record" + String.valueOf(record));
							insertDownloadTrack(record.getBookName(),
									record.getProductId(), record.getPurchaseState(),
									record.getOrderId(), record.getPurchaseJson(),
									record.getTotalSize(), record.getDownloadedSize(),
									record.getVersion());
							if (!progressHelper.isProgressDialogShowing()) {
								AppUtils.createProgressDialog(context, getResources().getString(R.string.txt_please_wait));
								AppUtils.showProgressDialog();
							}

							EventUpdater downloadChecker = new EventUpdater(context);
							downloadChecker.saveBook(context, album);

							Intent downLoadIntent;
							// Same routing by layoutMode as the other download starts.
							if (accessLayoutMode(AlbumDetailsActivity.this).intValue() == 0) {
								downLoadIntent = new Intent(getApplicationContext(),
										DownloadManager.class)
										.putExtra(ExtraKeys.BOOK_NAME, bookName)
										.putExtra(ExtraKeys.BOOK_ID, bookId)
										.putExtra(ExtraKeys.DOWNLOAD_MODE, downloadMode);
								((Activity) context).startActivityForResult(downLoadIntent, 333);
							} else {
								downLoadIntent = new Intent(context, ImageXmlDownloaderActivity.class);
								downLoadIntent.putExtra("intentAction",
										"updateImages");
								downLoadIntent.putExtra("selectedBookName", bookName);
								downLoadIntent.putExtra(ExtraKeys.ORIGIN, "AlbumDetailsActivity");
								((Activity) context).startActivityForResult(downLoadIntent, 222);
							}

							// The dialog is dismissed and the panel closed only after the download
							// has been launched.
							dialog.dismiss();
							toggleDownloadOptions();
						} else {
							Toast.makeText(getApplicationContext(), getString(R.string.toast_download_already_in_progress), Toast.LENGTH_SHORT).show();
						}
					}
				}, null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The No button only closes the dialog.
						dialog.dismiss();
					}
				}, dialog);

	}

	// This is used to validate purchase api response
	public class PurchaseValidateTask extends
			AsyncTask<String, String, JSONObject> {
		/**
		 * Filled in doInBackground and read in onPostExecute, because the reply alone does not
		 * carry the request values.
		 */
		public String productId;
		public Integer quantity;
		public String bookName;
		public String purchaseMode;
		public Context context;
		public Integer paymentType;

		@Override
		public void onPreExecute() {
			super.onPreExecute();

			// The progress dialog is shown only if one is not already up.
			context = AlbumDetailsActivity.this.context;
			if (!progressHelper.isProgressDialogShowing()) {
				AppUtils.createProgressDialog(context, getResources().getString(R.string.txt_please_wait));
				AppUtils.showProgressDialog();
			}
		}

		@Override
		public JSONObject doInBackground(String... params) {
			DateHelper processTime = new DateHelper();

			JSONObject doc = null;

			// quantity is the caller's resultStatus, productId is the user id, purchaseMode is the
			// mode, and paymentType is the version code.
			quantity = Integer.valueOf(params[2]);
			bookName = params[0];
			purchaseMode = params[7];
			productId = params[1];
			paymentType = Integer.valueOf(params[8]);


			ApiClient jsonParser = new ApiClient();
			HashMap<String, String> paramsMap = new HashMap<>();

			// GIFT_CARD sends only the name, user id and payment type. PLAYSTORE also sends
			// params[2] as GOOGLE_STATUS, params[3] as GOOGLE_SIGNATURE, params[4] as BOUGHT_PRICE
			// and params[5] as TRACK_ID.
			if (purchaseMode.equalsIgnoreCase(LibraryTypes.GIFT_CARD)) {
				paramsMap.put(LibraryTypes.PURCHASE_TYPE, LibraryTypes.GIFT_CARD);
				paramsMap.put(ExtraKeys.BOOK_NAME_PARAM,bookName);
				paramsMap.put(ExtraKeys.GOOGLE_PURCHASE_ID, productId);
				paramsMap.put(ExtraKeys.PAYMENT_TYPE, params[8]);
			} else {
				paramsMap.put(LibraryTypes.PURCHASE_TYPE, LibraryTypes.PLAYSTORE);
				paramsMap.put(ExtraKeys.BOOK_NAME_PARAM, bookName);
				paramsMap.put(ExtraKeys.GOOGLE_PURCHASE_ID, productId);
				paramsMap.put(ExtraKeys.GOOGLE_STATUS, params[2]);
				paramsMap.put(ExtraKeys.GOOGLE_SIGNATURE, params[3]);
				paramsMap.put(ExtraKeys.BOUGHT_PRICE, params[4]);
				paramsMap.put(ExtraKeys.TRACK_ID, params[5]);
				paramsMap.put(ExtraKeys.PAYMENT_TYPE, params[8]);
			}
			// Every request carries NOTLOGGED_IN "1", whichever mode it uses.
			paramsMap.put(ExtraKeys.NOTLOGGED_IN, "1");


			doc = jsonParser
					.makeHttpRequest(AppConstants.PURCHASE_VALIDATE_URL,
							paramsMap);

			return doc;

		}

		@Override
		public void onPostExecute(JSONObject file_url) {

			super.onPostExecute(file_url);
			// Both buttons are enabled again, whatever the outcome.
			paidButton.setEnabled(true);
			demoButton.setEnabled(true);
			if (file_url != null) {
				try {
					String success = file_url.getString(ResponseKeys.SUCCESS);
					String message = file_url.getString(ResponseKeys.MESSAGE);
					// A NO_ERROR reply counts only in GIFT_CARD mode, and the record is then built
					// from the server's fields.
					if (success.equalsIgnoreCase(LibraryTypes.NO_ERROR)
							&& purchaseMode
							.equalsIgnoreCase(LibraryTypes.GIFT_CARD)) {

						purchaseResult = new ChapterRecord(
								file_url.getString(ResponseKeys.SUCCESS_MESSAGE),
								file_url.getString(ResponseKeys.DETAIL_MESSAGE),
								Integer.parseInt(file_url.getString(ResponseKeys.QUANTITY)),
								file_url.getString(ResponseKeys.PURCHASE_ORDER_ID),
								file_url.getString(ResponseKeys.PRODUCT_ID),
								Integer.parseInt(file_url.getString(ResponseKeys.PURCHASE_STATUS)),
								Integer.parseInt(file_url.getString(ResponseKeys.PURCHASE_TIME)),
								paymentType);

						// A nonzero purchase state records the track and prepares the full
						// version. A zero state prepares the demo when paymentType is
						// DEMO_VERSION, and the full version otherwise.
						if (purchaseResult.getPurchaseState() != 0) {
							paidButton.setText(getResources().getString(R.string.popup_paid_btn_text));
							insertDownloadTrack(purchaseResult.getBookName(), purchaseResult.getProductId(),
									purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
									purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
									purchaseResult.getDownloadedSize(),
									paymentType);

							// prepare download
							boolean update = false;
							preparePaidTrack(purchaseResult.getBookName(), album.getFullTracksDownloadUrl(),
									purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
									purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
									purchaseResult.getDownloadedSize(), update, paymentType);
						} else {
							if (paymentType == LibraryTypes.DEMO_VERSION) {
								insertDownloadTrack(purchaseResult.getBookName(), purchaseResult.getProductId(),
										purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
										purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), paymentType);
								// call free method
								prepareFreeTrack(bookName, album.getSampleTracksDownloadUrl(),
										purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
										purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), false, paymentType);
							} else {
								insertDownloadTrack(purchaseResult.getBookName(), purchaseResult.getProductId(),
										purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
										purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), paymentType);

								// prepare download
								boolean update = false;
								preparePaidTrack(purchaseResult.getBookName(), album.getFullTracksDownloadUrl(),
										purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
										purchaseResult.getOrderId(), purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), update, paymentType);
							}
						}

					} else if (success.equalsIgnoreCase(LibraryTypes.STORE_NO_ERROR)) {

						// STORE_NO_ERROR builds the record from the request values instead of the
						// reply.
						purchaseResult = new ChapterRecord(productId,
								bookName, quantity, "", "", 0, 1,
								paymentType);

						// A nonzero quantity (the paid button on a paid album) opens the purchase
						// screen, whose result returns as 111. For example, a demo click sends
						// quantity 0 and DEMO_VERSION, so it records the track and calls
						// prepareFreeTrack with update true.
						if (quantity != 0) {
							accessStartPurchase(AlbumDetailsActivity.this, bookName, album.getGoogleInAppSku());
							AppUtils.dismissProgressDialog();

						} else {

							if (paymentType == LibraryTypes.DEMO_VERSION) {
								insertDownloadTrack(purchaseResult.getBookName(), purchaseResult.getProductId(),
										purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
										purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), paymentType);
								// call free method
								boolean update = true;
								prepareFreeTrack(bookName, album.getSampleTracksDownloadUrl(),
										purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
										purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), update, paymentType);
							} else {
								insertDownloadTrack(purchaseResult.getBookName(), purchaseResult.getProductId(),
										purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
										purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), paymentType);
								// prepare paid track
								boolean update = true;
								preparePaidTrack(bookName, album.getFullTracksDownloadUrl(),
										purchaseResult.getPurchaseState(), purchaseResult.getOrderId(),
										purchaseResult.getPurchaseJson(), purchaseResult.getTotalSize(),
										purchaseResult.getDownloadedSize(), update, paymentType);
							}
						}
					} else if (!success.equalsIgnoreCase(LibraryTypes.NO_ERROR)) {
						AppUtils.dismissProgressDialog();
					}

				} catch (JSONException e) {
					// A malformed reply is logged and its dialog closed; the buttons were already enabled above.
					e.printStackTrace();
					AppUtils.dismissProgressDialog();

				}
			} else {
				// A null reply means the request failed, so the dialog is closed and a generic error toast is shown.
				AppUtils.dismissProgressDialog();
				Toast.makeText(
						AlbumDetailsActivity.this.context,
						R.string.toast_unexpected_error,
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	public static Integer accessLayoutMode(AlbumDetailsActivity activity){
		return activity.layoutMode;
	}

	public static void accessStartPurchase(AlbumDetailsActivity alddt,String bookName,String payMode){
		alddt.startPurchase(bookName,payMode);
	}

	public static MusicPlayerServiceInterface accessMusicService(AlbumDetailsActivity activity){
		return activity.musicService;
	}
}
