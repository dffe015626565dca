/*
 * Home screen activity that ties together storage checks, Google and Firebase sign-in state,
 * interstitial and banner ads, the bound music player service, and the entry buttons to every
 * other screen. Navigation goes through pendingIntent: if an interstitial is loaded it is shown
 * first, and adCallback starts pendingIntent when the ad closes or fails to show; otherwise the
 * intent starts at once. Launch targets from notification extras and dynamic links are acted on in
 * a fresh onCreate and in onNewIntent, but not in an onCreate that follows a saved state, which
 * restoredFromState tracks. The quit button, loss of storage and a finishing onDestroy all run
 * stopPlaybackAndDownloads, which cancels downloads and stops and unbinds the static musicService.
 */
package com.dorbeto.giri_music;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;

import com.dorbeto.giri_music.event.EventListActivity;
import com.dorbeto.giri_music.loginModule.ChangePasswordActivity;
import com.dorbeto.giri_music.loginModule.LoginActivity;
import com.dorbeto.giri_music.loginModule.PublisherLoginActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerActivity;
import com.dorbeto.giri_music.musicplayer.MusicPlayerService;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;
import com.dorbeto.giri_music.tab.OnlineLibraryActivity;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd;
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.List;

import unnamed.ActivityHelper;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import unnamed.PlayerNotificationHelper;
import unnamed.DynamicLinkClient;
import unnamed.DynamicLinkData;
import unnamed.FacebookManager;
import unnamed.FileDeleter;
import unnamed.NetworkUtils;
import unnamed.NotificationHelper;
import unnamed.MusicPlayerServiceInterface;
import unnamed.ProviderInfo;
import unnamed.UserInfo;

@SuppressLint("LongLogTag")
public class MainActivity extends BaseActivity {

	/**
	 * Proxy to the bound player service, set by musicServiceConnection and null before binding and
	 * after a disconnect, so every caller checks it for null first. Being static, it outlives one
	 * activity instance, and a recreated instance sees the previous value until its own connection
	 * reports.
	 */
	public static MusicPlayerServiceInterface musicService = null;
	public ActivityHelper dataHolder = new ActivityHelper();
	/**
	 * Created with each instance and released in onDestroy on every path, finishing or not.
	 */
	public MediaPlayer player = new MediaPlayer();
	public ImageButton libraryButton, eventButton, myAlbumsButton, bookmarksButton, highlightsButton, downloadButton, currentlyPlayingButton, infoButton;
	/**
	 * Destination held while an interstitial may be showing; adCallback's dismissal handler and
	 * the ad-load failure callback start it when it is non-null, so whichever intent was stored
	 * last is the one that runs.
	 */
	public Intent pendingIntent;
	public FileDeleter storageChecker;
	/**
	 * Read in onCreate and again in onResume; it decides whether the layout, buttons and service
	 * binding are set up, and whether a non-finishing onDestroy unbinds the service.
	 */
	public boolean storageAvailable;
	/**
	 * Refreshed from userSession at the start of each options menu selection, so menu actions
	 * never rely on a stale value.
	 */
	public boolean loggedIn;
	public BookmarkManager userSession;
	public Toolbar toolbar;

	public GoogleSignInClient googleSignInClient;
	public FirebaseAuth auth;
	public AppUtils appSettings;
	public MenuItem loginMenuItem, changePasswordMenuItem;
	public String launchTag;
	/**
	 * Dismissed in onDestroy when it is showing, so the dialog does not outlive its window.
	 */
	public Dialog currentDialog;
	/**
	 * True only between restoring from a saved Bundle and the end of onCreate; onCreate and
	 * onResume both reset it to false.
	 */
	public boolean restoredFromState = false;
	final static String TAG = "AllAlbumsActivity";
	/**
	 * Null until a load succeeds, and cleared again when the ad is dismissed or fails, so each
	 * loaded ad is shown at most once. Loading happens only from onCreate, so after one ad has
	 * been shown, later taps navigate directly until the activity is created again.
	 */
	public AdManagerInterstitialAd interstitialAd;
	public ImageButton titleLoggedInButton;
	public AlertDialog alertDialog = null;
	/**
	 * Assigned in onCreate before loadInterstitialAd runs, because onAdLoaded attaches this
	 * callback to the newly loaded ad.
	 */
	public FullScreenContentCallback adCallback;
	public com.google.android.gms.ads.AdView bannerAdView;


	/**
	 * Creates the app-specific directory if it is missing and adds an empty .nomedia file to it;
	 * if getExternalFilesDir returns null or creation fails, the exception is caught and only
	 * printed.
	 */
	public final void createAppDirectory() {

		try {

			// create application directory
			File appDirectory = getExternalFilesDir(".system data/SO/android/secured");
			if (!appDirectory.exists()) {
				appDirectory.mkdir();
				Log.d(TAG, "App Home Directory created (AUTO-DELETE ON UNINSTALL)");
			}

			// A directory that holds a .nomedia file is skipped by the Android media scanner, so
			// files stored here do not show up in media apps.
			File nomedia = new File(appDirectory, ".nomedia");
			if (!nomedia.exists()) {
				nomedia.createNewFile();
				Log.d(TAG, ".nomedia created");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shutdown sequence shared by quit, storage loss and a finishing onDestroy. It creates a
	 * DownloadManagerNewActivity object only to cancel its tasks and notifications, then cancels
	 * the two static DownloadManagerActivity tasks with interruption and clears them, then stops,
	 * destroys and unbinds the player service. The first exception ends the remaining steps and is
	 * only printed.
	 */
	public final void stopPlaybackAndDownloads() {


        try {

			AppConstants.stopRequested = true;
			DownloadManagerNewActivity downloadActivity = new DownloadManagerNewActivity();
            downloadActivity.cancelAllTasks();
			downloadActivity.cancelNotifications();
			if(DownloadManagerActivity.albumInfoTask != null) DownloadManagerActivity.albumInfoTask.cancel(true);
			if(DownloadManagerActivity.trackDownloadTask != null) DownloadManagerActivity.trackDownloadTask.cancel(true);
			// Clearing these references matters because the download button and the exit dialog
			// treat a non-null task as a download still in progress.
			DownloadManagerActivity.albumInfoTask = null;
			DownloadManagerActivity.trackDownloadTask = null;
			if(DownloadManagerActivity.notifier != null) DownloadManagerActivity.notifier.dismissAll();

			// Music Player Service
			Log.d(TAG, "Attempting Music Player to Stop");
			if (musicService != null) {
				musicService.stop();
				musicService.destroy();
				Log.d(TAG, musicServiceConnection.toString());
				if (musicServiceConnection != null) {
					// Unbinding goes through the application context because the binding in
					// onCreate was made on it. Unbinding a connection that is not bound throws
					// IllegalArgumentException, which the final catch absorbs.
					getApplicationContext().unbindService(musicServiceConnection);
				}
			}

		}  catch (RemoteException e) {
			e.printStackTrace();
		} catch(IllegalStateException ex) {
			ex.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * asInterface wraps the raw binder in the service interface; clearing the field on disconnect
	 * makes the null checks elsewhere skip service calls rather than call a dead binder.
	 */
	public ServiceConnection musicServiceConnection = new ServiceConnection() {
		public void onServiceConnected(ComponentName className,
				IBinder iservice) {
			
				musicService = MusicPlayerServiceInterface.MusicPlayerServiceStub.asInterface(iservice);
		}

		public void onServiceDisconnected(ComponentName classname) {
				musicService = null;
		}
	};

	/**
	 * Signs out the Google sign-in client; the listener is tied to this activity and does nothing,
	 * so logout continues without waiting for the sign-out to finish.
	 */
	public final void signOutFirebase() {
		googleSignInClient.signOut()
				.addOnCompleteListener(this, new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {


					}
				});
	}

	/**
	 * Sets the test-device list for all ad requests, then loads an interstitial for the ad unit id
	 * from resources. On success the ad is stored with adCallback attached, so the next gated
	 * button press shows it; on failure the field is cleared and any stored pendingIntent is
	 * started.
	 */
	public final void loadInterstitialAd() {
		// Requests from the listed device id are served test ads instead of live ones.
		List<String> testDeviceIds = Arrays.asList("yC17AB7E66D75D28828D89DFDAA4FE5F8");
		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);


		AdManagerAdRequest adRequest;
		adRequest = new AdManagerAdRequest.Builder().build();

		AdManagerInterstitialAd.load(
				this,
				getResources().getString(R.string.admob_id_interstitial),
				adRequest,
				new AdManagerInterstitialAdLoadCallback() {
					@Override
					public void onAdLoaded(AdManagerInterstitialAd interstitialAd) {
						// The interstitialAd reference will be null until
						// an ad is loaded.
						MainActivity.this.interstitialAd = interstitialAd;
						MainActivity.this.interstitialAd.setFullScreenContentCallback(adCallback);
						Log.i(TAG, "onAdLoaded");
					}

					@Override
					public void onAdFailedToLoad(LoadAdError loadAdError) {
						Log.i(TAG, loadAdError.getMessage());
						interstitialAd = null;
						// Because openTargetFromNotification and the buttons also store
						// pendingIntent, an intent already started earlier is started again here
						// if the load fails afterwards.
						if (MainActivity.this.pendingIntent != null)
							startActivity(MainActivity.this.pendingIntent);
					}
				});

	}


	/**
	 * Request code 777 is matched in onActivityResult, which shows the returned message when the
	 * result is RESULT_OK.
	 */
	public final void openChangePassword() {
		Intent intent = new Intent(this.getApplicationContext(), ChangePasswordActivity.class);
		startActivityForResult(intent, 777);
	}


	/**
	 * Ends the stored session, signs out each provider linked to the Firebase user, stops the
	 * player if a playlist is loaded, and cancels the new manager's tasks and the old track
	 * download. Unlike stopPlaybackAndDownloads, it leaves albumInfoTask and the service binding
	 * alone.
	 */
	public final void logout() {
		// The session under the stored key ends before the Firebase user is checked.
		userSession.endSession(AppConstants.SessionKeys.SESSION_KEY);
		if (auth.getCurrentUser() != null) {
			List<? extends ProviderInfo> userInfo = auth.getCurrentUser().getProviderData();
			if (userInfo.size() != 0) {
				// Each entry whose id is not FACEBOOK_PROVIDER_ID calls signOutFirebase, so a user
				// with two such entries causes two Google sign-out calls.
				for (ProviderInfo userInformation : auth.getCurrentUser().getProviderData()) {
					if (userInformation != null) {
						if (userInformation.getProviderId().equalsIgnoreCase(AppConstants.Providers.FACEBOOK_PROVIDER_ID)) {

							FacebookManager.getInstance().signOut();
						} else {
							signOutFirebase();
						}

					}
				}
			}

		}

		if (musicService != null) {
			try {
				// The service is stopped and destroyed only while a playlist is loaded; a
				// RemoteException from the check or the calls is printed and logout goes on.
				if (musicService
						.isPlaylistLoaded()){
					musicService.stop();
					musicService.destroy();
				}

			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}

		DownloadManagerNewActivity downloadActivity = new DownloadManagerNewActivity();
		downloadActivity.cancelAllTasks();
		if(DownloadManagerActivity.trackDownloadTask != null) DownloadManagerActivity.trackDownloadTask.cancel(true);
		DownloadManagerActivity.trackDownloadTask = null;

		Toast.makeText(this, R.string.toast_logout_success, Toast.LENGTH_SHORT).show();

	}

	/**
	 * Picks one launch target from the notification tag. With launchTag "SplashScreenActivity" and
	 * no tag it opens the online library; a tag equal to ALBUM_TYPE (case-insensitive) opens album
	 * details for albumName; the tag "notification" opens the event list. Any other tag, or no tag
	 * on a launch not from the splash screen, opens nothing.
	 */
	public final void openTargetFromNotification(String tag, String albumName) {
		Intent intent = getIntent();
		launchTag = intent.getStringExtra(AppConstants.ExtraKeys.EXTRA_ORIGIN);
		if (launchTag != null && launchTag.equals("SplashScreenActivity") && tag == null) {
			// The intent is also kept in pendingIntent, so a later ad dismissal or ad-load failure
			// starts the library screen again.
			pendingIntent = new Intent(this.getApplicationContext(), OnlineLibraryActivity.class);
			startActivity(pendingIntent);
		} else if (tag != null && tag.equalsIgnoreCase(AppConstants.LibraryTypes.ALBUM_TYPE)) {
			Intent albumIntent = new Intent(this.getApplicationContext(), AlbumDetailsActivity.class);
			albumIntent.putExtra(AppConstants.ExtraKeys.EXTRA_ALBUM_NAME, albumName);
			albumIntent.putExtra(AppConstants.ExtraKeys.EXTRA_ORIGIN, "EventListActivity");
			startActivity(albumIntent);
		} else if (tag != null && tag.equalsIgnoreCase("notification")) {
			Intent eventIntent = new Intent(this.getApplicationContext(), EventListActivity.class);
			eventIntent.putExtra("action", tag);
			startActivity(eventIntent);
		}
	}


	/**
	 * Reads the dynamic link carried by the current intent and routes on its path. For a path like
	 * "/<type>/Morning_Raga", split gives ["", "<type>", "Morning_Raga"]; index 0 is empty because
	 * of the leading slash, the type is index 1 and the name becomes "Morning Raga". A type equal
	 * to ALBUM_TYPE opens album details; one equal to LIBRARY_TYPE opens the online library.
	 */
	public final void handleDynamicLink() {
		DynamicLinkClient.getInstance().getDynamicLink(getIntent()).addOnSuccessListener(this, new OnSuccessListener<DynamicLinkData>() {
					@Override
					public void onSuccess(DynamicLinkData pendingDynamicLinkData) {
						// Get deep link from result (may be null if no link is found)
						Uri deepLink = null;
						if (pendingDynamicLinkData != null) {
							deepLink = pendingDynamicLinkData.getLink();
						}
						if (deepLink != null) {

							String[] deepLinkSegments = deepLink.getPath().split("/");
							if (deepLinkSegments != null) {
								try {
									// For a path of just "/", split returns an empty array, so
									// this index throws and the empty catch drops the link
									// silently.
									String path = deepLinkSegments[1];
									String name = null;
									// With only a type segment, name stays null and the album
									// screen receives a null name.
									if (deepLinkSegments.length >= 3) {
										name = deepLinkSegments[2].replace("_", " ");

									}
									if (path.equalsIgnoreCase(AppConstants.LibraryTypes.ALBUM_TYPE)) {
										Intent albumIntent = new Intent(MainActivity.this.getApplicationContext(), AlbumDetailsActivity.class);
										albumIntent.putExtra(AppConstants.ExtraKeys.EXTRA_ALBUM_NAME, name);
										albumIntent.putExtra(AppConstants.ExtraKeys.EXTRA_ORIGIN, "EventListActivity");
										startActivity(albumIntent);

									} else if (path.equalsIgnoreCase(AppConstants.LibraryTypes.LIBRARY_TYPE)) {

										pendingIntent = new Intent(MainActivity.this.getApplicationContext(), OnlineLibraryActivity.class);
										startActivity(pendingIntent);
									}

								} catch (Exception ex) {
								}

							}

						}
					}
				})
				.addOnFailureListener(this, new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						Log.w(TAG, "getDynamicLink:onFailure", e);
					}
				});
	}

	/**
	 * Logs a Base64 SHA-1 digest of each signing certificate of this package. A fresh
	 * MessageDigest per signature keeps each digest separate; lookup or algorithm errors are only
	 * logged.
	 */
	public final void logKeyHash() {

		try {
			@SuppressLint("PackageManagerGetSignatures") PackageInfo info = getPackageManager().getPackageInfo("com.dorbeto.giri_music",
					PackageManager.GET_SIGNATURES);
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());

				//below is our key hash
				Log.d("KeyHash:", Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (PackageManager.NameNotFoundException e) {

			Log.e("KeyHash:", e.toString());
		} catch (NoSuchAlgorithmException e) {

			Log.e("KeyHash:", e.toString());
		}

	}

	/**
	 * Must run after the buttons are found, because every listener is set on a button field.
	 * Library and my albums are gated behind the interstitial, while bookmarks, highlights and
	 * events start at once but still overwrite pendingIntent.
	 */
	public final void setupButtonListeners() {
		libraryButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				pendingIntent = new Intent(MainActivity.this.getApplicationContext(), OnlineLibraryActivity.class);
				// When an ad is ready, the screen opens from adCallback after the ad closes rather
				// than here, so the user sees the ad first.
				if (interstitialAd != null) {
					interstitialAd.show(MainActivity.this);
				} else {
					startActivity(pendingIntent);
				}


			}
		});

		//get my downloaded albums list
		myAlbumsButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				pendingIntent = new Intent(MainActivity.this.getApplicationContext(), MyAlbumsActivity.class);
				if (interstitialAd != null) {
					interstitialAd.show(MainActivity.this);
				} else {
					startActivity(pendingIntent);
				}


			}
		});

		bookmarksButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				pendingIntent = new Intent(MainActivity.this.getApplicationContext(), ExpandableBookmarkListActivity.class);
				pendingIntent.putExtra(AppConstants.ExtraKeys.EXTRA_ORIGIN, "AllAlbumsActivity");
				startActivity(pendingIntent);
			}
		});

		highlightsButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				pendingIntent = new Intent(MainActivity.this.getApplicationContext(), ExpandableHighlightListActivity.class);
				pendingIntent.putExtra(AppConstants.ExtraKeys.EXTRA_ORIGIN, "AllAlbumsActivity");
				startActivity(pendingIntent);
			}
		});

        downloadButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                // Nothing opens while media scanning is in progress. Otherwise an old-manager
                // task, if any, takes precedence and opens DownloadManagerActivity; next a
                // non-zero activeDownloads count opens the new manager with its alert tag; if
                // neither applies, a toast says no download is running.
                if(!storageChecker.isMediaScanning(MainActivity.this)) {
					//open old download manager if old download is in progress
					if (DownloadManagerActivity.albumInfoTask != null || DownloadManagerActivity.trackDownloadTask != null) {
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.toast_dowload_in_progress),
								Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(MainActivity.this.getApplicationContext(), DownloadManagerActivity.class);
						intent.putExtra("TAG", "AllAlbumsActivity-DownloadInProgress");
						startActivity(intent);
						return;
					}
					if (DownloadManagerNewActivity.activeDownloads != 0) {
						Intent intent = new Intent(MainActivity.this.getApplicationContext(), DownloadManagerNewActivity.class);
						intent.putExtra("TAG", "AllAlbumsActivity-SHOW_ALERT");
						startActivity(intent);
					}else{
						Toast.makeText(
								getApplicationContext(),
								getResources().getString(R.string.txt_no_currently_donwload),
								Toast.LENGTH_SHORT).show();
					}
				}else{
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(R.string.toast_media_scaning),
							Toast.LENGTH_SHORT).show();
				}

            }
        });


        currentlyPlayingButton.setOnClickListener(new OnClickListener() {

            public void onClick(View view) {
                try {

                    // the service may not be bound yet
                    if (musicService != null && musicService.isPlaylistLoaded()) {

                        // The playback info is read by index: 0 is the position parsed as an int,
                        // 2 the title, 3 the subtitle and 4 the type; index 1 is not passed on.
                        // For example, ["3", …, "Title", "Artist", "album"] opens the player at
                        // position 3.
                        String[] queueData = musicService.getPlaybackInfo();
                        if (queueData != null) {

                            Intent intent = new Intent(MainActivity.this.getApplicationContext(), MusicPlayerActivity.class);

                            // set intent parameters
                            intent.putExtra(AppConstants.ExtraKeys.EXTRA_POSITION, Integer.parseInt(queueData[0]));
                            intent.putExtra(AppConstants.ExtraKeys.EXTRA_TITLE, queueData[2]);
                            intent.putExtra(AppConstants.ExtraKeys.EXTRA_SUBTITLE, queueData[3]);
                            intent.putExtra(AppConstants.ExtraKeys.EXTRA_TYPE, queueData[4]);
                            intent.putExtra(AppConstants.ExtraKeys.EXTRA_ORIGIN, "SHORTCUT-MENU-ON-HOME-SCREEN");

                            startActivity(intent);

                        }
                    } else {

                        // nothing playing
                        Toast.makeText(getApplicationContext(), MainActivity.this.getResources()
                                .getString(R.string.toast_no_track_playing), Toast.LENGTH_SHORT)
                                .show();
                    }


                } catch (RemoteException re) {
                    re.printStackTrace();
                }
            }
        });

		infoButton.setOnClickListener(new OnClickListener() {

			public void onClick(View view) {
				// Opens the same menu that onCreateOptionsMenu inflates, so the info button and
				// the toolbar overflow lead to the same actions.
				MainActivity.this.openOptionsMenu();
			}
		});

        eventButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View view) {
                pendingIntent = new Intent(MainActivity.this.getApplicationContext(), EventListActivity.class);
                startActivity(pendingIntent);
            }
        });
	}

	/**
	 * The banner stays hidden until an ad actually loads, and then both the view and its container
	 * are shown. On failure while online, both are hidden; while offline the handler returns
	 * early, leaving the view hidden from the start and the container as the layout set it.
	 */
	public final void loadBannerAd() {
		//ad view
		final LinearLayout adLayout = findViewById(R.id.layout_ad_view);

		bannerAdView = findViewById(R.id.adView);

		bannerAdView.setVisibility(View.GONE);
		AdRequest adRequest = new AdRequest.Builder().build();

		bannerAdView.loadAd(adRequest);
		bannerAdView.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				super.onAdFailedToLoad(error);
				if (!NetworkUtils.isNetworkAvailable(MainActivity.this)) {
					return;

				}
				bannerAdView.setVisibility(View.GONE);
				Log.d(TAG, "ad loading fail" + error);
				adLayout.setVisibility(View.GONE);

			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				bannerAdView.setVisibility(View.VISIBLE);
				adLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Both login (888) and change password (777) return a message extra that is shown as a
		// long toast on RESULT_OK; other codes and cancelled results show nothing.
		if ((requestCode == 888 && resultCode == Activity.RESULT_OK) || (requestCode == 777 && resultCode == Activity.RESULT_OK)) {

			String message = data.getStringExtra(AppConstants.ExtraKeys.EXTRA_MESSAGE);
			Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	public void onBackPressed() {

		// Back never closes the screen directly; the exit dialog offers quit, minimise or cancel
		// instead.
		showExitDialog();

	}

	/**
	 * Setup order matters: restoredFromState is read first, so the launch targets further down
	 * know whether this is a recreation; adCallback exists before loadInterstitialAd; and the
	 * buttons are found before their listeners are attached.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		storageChecker = new FileDeleter();
		appSettings = new AppUtils();
		storageAvailable = storageChecker.isStorageAvailable();

		if (savedInstanceState != null) {
			// onSaveInstanceState always stores true under this key. A recreated activity
			// therefore knows it was restored and skips replaying the launch intent's notification
			// target and link.
			restoredFromState = savedInstanceState.getBoolean(AppConstants.LibraryTypes.SAVED_STATE_KEY);
		}

		//initialize the firebase auth
		auth = FirebaseAuth.getInstance();

		// Configure Google Sign In
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestIdToken(getString(R.string.google_request_token))
				.requestEmail()
				.build();

		googleSignInClient = GoogleSignIn.getClient(this, gso);

		// check launch count
		int launchCount = appSettings.getPrefInt(this, AppConstants.PrefKeys.LAUNCH_COUNT_KEY, 0);
		launchCount = appSettings.incrementPrefInt(this, AppConstants.PrefKeys.LAUNCH_COUNT_KEY, launchCount); // update the launch count
		appSettings.setPrefInt(this, AppConstants.PrefKeys.LAUNCH_COUNT_KEY, launchCount); // update the launch count


		MobileAds.initialize(this);

		adCallback = new FullScreenContentCallback() {
			@Override
			public void onAdDismissedFullScreenContent() {
				// Called when ad is dismissed.
				// Set the ad reference to null so you don't show the ad a second time.
				interstitialAd = null;
				if (pendingIntent != null)
					startActivity(pendingIntent);
			}

			@Override
			public void onAdFailedToShowFullScreenContent(AdError adError) {
				// An ad that cannot show (e.g. it expired) is dropped like a dismissed one, and the
				// held navigation goes on.
				onAdDismissedFullScreenContent();
			}

		};

		// Runs only after adCallback has been assigned, because a successful load attaches it to
		// the ad.
		loadInterstitialAd();

		// Starting the service, not only binding to it, keeps it running after the activity
		// unbinds on a configuration change.
		startService(new Intent(getApplicationContext(),
				MusicPlayerService.class));

		// check if storage available
		if (storageAvailable) {

			setContentView(R.layout.home_screen_layout);

			// setup toolbar
			toolbar = appSettings.setupToolbar(this, R.id.toolbar_home);
			toolbar.setNavigationIcon(R.drawable.ic_alert);
			titleLoggedInButton = toolbar.findViewById(R.id.title_logged_in);
			setupActionBar(toolbar);
			toolbar.setNavigationOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), EventListActivity.class));
				}
			});

			userSession = new BookmarkManager(this);

			// This notification flag opens the event list on every creation, restored or not,
			// separately from the action-based targets further down.
			if (getIntent().getBooleanExtra(AppConstants.ExtraKeys.EXTRA_NOTIFICATION, false)) {

				Intent notificationIntent = new Intent(this.getApplicationContext(), EventListActivity.class);
				notificationIntent.putExtra(AppConstants.ExtraKeys.EXTRA_NOTIFICATION, true);
				startActivity(notificationIntent);
			}


			// FCM topic registration
			FirebaseMessaging.getInstance().subscribeToTopic(AppConstants.TopicNames.ALL_TOPIC);
			FirebaseMessaging.getInstance().unsubscribeFromTopic(AppConstants.TopicNames.UPDATE_TOPIC);

			String action = getIntent().getStringExtra("action");
			String albumName = getIntent().getStringExtra("albumName");
			logKeyHash();

			// act on target notification from notification manager
			if (!restoredFromState) {
				openTargetFromNotification(action, albumName);
			}

			loadBannerAd();

			downloadButton = findViewById(R.id.button_download);
			currentlyPlayingButton = findViewById(R.id.button_currently_playing);

			bookmarksButton = findViewById(R.id.button_bookmarks);
			highlightsButton = findViewById(R.id.button_highlights);

			infoButton = findViewById(R.id.image_button_info);
			eventButton = findViewById(R.id.image_button_event);

			libraryButton = findViewById(R.id.button_library);
			myAlbumsButton = findViewById(R.id.button_my_albums);

			// create the App Home Directory

			createAppDirectory();

			// BIND_AUTO_CREATE creates the service if it is not running; the application context
			// used here is the one every unbind call uses too.
			getApplicationContext().bindService(
					new Intent(getApplicationContext(), MusicPlayerService.class),
					musicServiceConnection, Context.BIND_AUTO_CREATE);

			setupButtonListeners();

        }



		// Like the notification target, the launch link is acted on once, not again when the
		// activity is recreated.
		if (!restoredFromState) {
			handleDynamicLink();
		}
		// Cleared so that a later creation without a saved Bundle is not treated as restored.
		restoredFromState = false;


	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);

		return true;
	}

	/**
	 * Any open dialog is dismissed first. isFinishing separates a real exit, which runs the full
	 * shutdown and clears notifications, from a recreation, which only releases this instance's
	 * binding.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (currentDialog != null && currentDialog.isShowing()) {
			currentDialog.dismiss();
		}
		if (isFinishing()) {

			Log.d(TAG, "on AllAlbumsActivity Destroy.");

			stopPlaybackAndDownloads();

			NotificationHelper notificationHelper = new NotificationHelper(getApplicationContext());
			notificationHelper.dismissAll();

			PlayerNotificationHelper playerNotificationHelper = new PlayerNotificationHelper(getApplicationContext());
			playerNotificationHelper.cancelNotification();

			if(alertDialog != null) {
				alertDialog.dismiss();
			}


		} else if (storageAvailable) {
			// A configuration change: this instance's binding is released, and the new instance
			// binds its own in onCreate.
			getApplicationContext().unbindService(musicServiceConnection);
		}
		// Runs on both branches, so each instance releases the player it created.
		player.release();

	}

	/**
	 * setIntent must come first, because openTargetFromNotification and handleDynamicLink both
	 * read getIntent. Unlike onCreate, this path is not guarded by restoredFromState, so every new
	 * intent is acted on.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);

		String tag = intent.getStringExtra("action");
		String albumName = intent.getStringExtra("albumName");
		openTargetFromNotification(tag, albumName);
		handleDynamicLink();

	}

	/**
	 * Every branch returns true, including unknown item ids. Login does nothing when already
	 * logged in; change password acts only when logged in; user info shows the dialog when logged
	 * in and otherwise opens login with request code 888.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		loggedIn = userSession.isLoggedIn();

		switch (item.getItemId()) {

			case R.id.menuItemLogin:
				if (loggedIn) {
					return true;
				} else {
					Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
					startActivityForResult(intent, 888);
				}
				return true;

			case R.id.menuItemChangePassword:
				if (loggedIn) {
					Intent intent = new Intent(this.getApplicationContext(), ChangePasswordActivity.class);
					startActivityForResult(intent, 777);
				}
				return true;

			case R.id.action_userinfo:
				if (loggedIn) {
					showUserInfoDialog();
				}else {
					Intent intent = new Intent(this.getApplicationContext(), LoginActivity.class);
					startActivityForResult(intent, 888);
				}
				return true;
			case R.id.privacy_policy:

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/apps-policy/")));
				return true;
			case R.id.termsAndConditions:

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://vendor.example/apps-terms-conditions/")));
				return true;
			case R.id.menu_help:

				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendormusic.example/support/")));
				return true;
			case R.id.menu_about:

				Intent about =  new Intent(getApplicationContext(), AboutUsActivity.class);
				startActivity(about);
				return true;
			case R.id.shear_app:
				// The share text repeats the app label and the store link; it goes both in
				// EXTRA_TEXT and in "sms_body" so that SMS apps also pick it up, and the chooser
				// lets the user pick the target app.
				String subject = "Superb Audio App from " + getResources().getString(R.string.app_label);
				String appLink = "http://play.google.com/store/apps/details?id=com.dorbeto.giri_music";
				String ratingString = "\nHi!\nRight now I am using " + getResources().getString(R.string.app_label) + " " +
						"\nI liked it very much and thought I should share it with you as I know you would like it too.\n\nCheck it out & download at: \n" +
						appLink;

				// create the send intent
				Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
				shareIntent.setType("text/plain");
				shareIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
				shareIntent.putExtra(Intent.EXTRA_TEXT, ratingString);
				shareIntent.putExtra("sms_body", ratingString);

				Intent finalIntent = Intent.createChooser(shareIntent, "Share what you are listening !");
				startActivity(finalIntent);
				return true;

			case R.id.publisherLogin:

				// The publisher login screen loads the publisher page in its own web view.
				Intent browserIntent = new Intent(getApplicationContext(), PublisherLoginActivity.class);
				startActivity(browserIntent);


				return true;


			case R.id.menu_more_app:
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:Example Audio Publisher")));
				return true;


			case R.id.rateUs:
				// RATE_KEY is set true when the store page is opened, whether or not the user
				// actually rates the app.
				appSettings.setPrefBoolean(this.getApplicationContext(), AppConstants.PrefKeys.RATE_KEY, true);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorbeto.giri_music")));
				return true;

		}
		return true;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Both items are looked up again each time the menu is prepared, and only stored here.
		loginMenuItem = menu.findItem(R.id.menuItemLogin);
		changePasswordMenuItem = menu.findItem(R.id.menuItemChangePassword);
		
		return super.onPrepareOptionsMenu(menu);
		
	}

	@Override
	public void onResume() {
		super.onResume();

		//initialize the firebase auth
		auth = FirebaseAuth.getInstance();
		auth.getCurrentUser();

		// Storage can disappear while the activity is in the background, so it is checked on each
		// resume; losing it runs the same shutdown as the quit button and finishes.
		storageAvailable = storageChecker.isStorageAvailable();

		if (!storageAvailable) {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_external_storage_not_avalibale), Toast.LENGTH_SHORT).show();
			stopPlaybackAndDownloads();
			System.gc();
			Log.d(TAG, "Exited From Audio Book App");
			finish();
		}
		restoredFromState = false;

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
		Log.d(TAG, "onSave instace state");
		savedInstanceState.putBoolean(AppConstants.LibraryTypes.SAVED_STATE_KEY, true);

	}

	@Override
	public void onStart() {
		super.onStart();
		// The current user is fetched but not kept; only auth is reassigned.
		auth = FirebaseAuth.getInstance();
		auth.getCurrentUser();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onUserLeaveHint() {
		super.onUserLeaveHint();
		Log.d(TAG, "onUserLeaveHint is call");
	}


	/**
	 * Builds the exit dialog. Its message warns about cancelling when an old-manager download task
	 * is still set. Quit runs the shutdown and finishes; minimise sends the task to the
	 * background; cancel only closes the dialog; the rate-us text sets RATE_KEY and opens the
	 * store page.
	 */
	public void showExitDialog(){

		final Dialog exitDialog = new Dialog(this);
		exitDialog.getWindow();
		// requestWindowFeature must come before setContentView, or the platform throws an
		// exception.
		exitDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		exitDialog.setContentView(R.layout.layout_exit_with_ratus);
		exitDialog.setCancelable(true);

		TextView title,message,textRateUs;
		RelativeLayout layoutRateUs;
		Button btnPositive, btnNeutral, btnNegative;
		title = exitDialog.findViewById(R.id.download_dialog_title);
		message = exitDialog.findViewById(R.id.download_dialog_msg);

		textRateUs = exitDialog.findViewById(R.id.textviewRateUs);
		layoutRateUs = exitDialog.findViewById(R.id.layoutRateUs);

		title.setText(getResources().getString(R.string.txt_title_exit_app));
		appSettings.getPrefInt(this.getApplicationContext(), AppConstants.PrefKeys.LAUNCH_COUNT_KEY, 0);
		layoutRateUs.setVisibility(View.VISIBLE);

		if(DownloadManagerActivity.albumInfoTask != null || DownloadManagerActivity.trackDownloadTask != null){
			message.setText(getResources().getString(R.string.txt_donwloading_cancel));
		}else{
			message.setText(getResources().getString(R.string.text_download_message));
		}

		btnPositive = exitDialog.findViewById(R.id.btn_positive);
		btnNeutral = exitDialog.findViewById(R.id.btn_nutral);
		btnNegative= exitDialog.findViewById(R.id.btn_negative);

		btnPositive.setText(getResources().getString(R.string.quit_button));
		btnNeutral.setText(getResources().getString(R.string.button_minimise));
		btnNegative.setText(getResources().getString(R.string.button_cancel));

		btnPositive.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				stopPlaybackAndDownloads();
				System.gc();
				Log.d(TAG, "Exited From Audio Book App");
				// After finish, onDestroy sees isFinishing and runs stopPlaybackAndDownloads a
				// second time, then dismisses the notifications.
				finish();
			}
		});

		btnNeutral.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
				// The activity is not finished here, so onDestroy's shutdown does not run and
				// playback and downloads keep going in the background.
				moveTaskToBack(true);
            }
        });

		btnNegative.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exitDialog.dismiss();
			}
		});

		textRateUs.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appSettings.setPrefBoolean(MainActivity.this.getApplicationContext(), AppConstants.PrefKeys.RATE_KEY, true);
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.dorbeto.giri_music")));
				exitDialog.dismiss();
			}
		});

		exitDialog.show();
	}


	/**
	 * Shows the saved user's names and email with logout, change password and cancel buttons.
	 * Logout runs logout and then closes the dialog; change password opens the screen with request
	 * code 777.
	 */
	public final void showUserInfoDialog() {

		final Dialog userInfoDialog = new Dialog(this);
		userInfoDialog.getWindow();
		userInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		userInfoDialog.setContentView(R.layout.layout_user_info);
		userInfoDialog.setCancelable(true);
		TextView title, firstName, lastName, email;

		title = userInfoDialog.findViewById(R.id.textViewTitle);
		firstName = userInfoDialog.findViewById(R.id.textViewFirstName);
		lastName = userInfoDialog.findViewById(R.id.textViewLastName);
		email = userInfoDialog.findViewById(R.id.textViewEmail);

		title.setText(R.string.txt_userInfo);

		Button btnPositive, btnNeutral, btnNegative;

		btnPositive = userInfoDialog.findViewById(R.id.btn_positive);
		btnNeutral = userInfoDialog.findViewById(R.id.btn_nutral);
		btnNegative = userInfoDialog.findViewById(R.id.btn_negative);

		btnPositive.setText(getResources().getString(R.string.btn_logout));
		btnNeutral.setText(getResources().getString(R.string.btn_changePassword));
		btnNegative.setText(getResources().getString(R.string.button_cancel));


		UserInfo userInfo = userSession.getSavedUserInfo();
		// A missing email is replaced with the text "null" because String.concat throws
		// NullPointerException when given a null argument.
		String emailAddress = userInfo.getEmail() == null? "null": userInfo.getEmail();

		firstName.setText(getResources().getString(R.string.txt_name).concat(userInfo.getFirstName()));
		lastName.setText(getResources().getString(R.string.txt_lastName).concat(userInfo.getLastName()));
		email.setText(getResources().getString(R.string.txt_email).concat(emailAddress));

		btnPositive.setOnClickListener(new OnClickListener() {


			@Override
			public void onClick(View view) {

				logout();

				userInfoDialog.dismiss();
            }
        });

		btnNeutral.setOnClickListener(new OnClickListener()

		{
			@Override
			public void onClick(View view) {

				openChangePassword();

				userInfoDialog.dismiss();
			}
		});

		btnNegative.setOnClickListener(new OnClickListener()

		{
			@Override
			public void onClick(View view) {

				userInfoDialog.dismiss();
			}
		});


		userInfoDialog.show();

	}




}
