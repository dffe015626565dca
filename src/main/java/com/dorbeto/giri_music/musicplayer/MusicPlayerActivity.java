/*
 * Runs the audio player screen for one album. It works out how the screen was opened (bookmark
 * list, chapter list, highlight list, shortcut or saved state), tells the player service held by
 * MainActivity what to play, and mirrors the service's state in the title, play and repeat icons,
 * seek bar and cover image. A Runnable on progressHandler reposts itself every 100 ms to poll
 * duration and position, swap cover images when the service's current image changes, and end
 * playback at a highlight's stop point. The static startPoint and stopPoint set the playback
 * window: both zero for a normal track, startPoint alone for a bookmark, and both for a highlight
 * range. The chapter, bookmark and highlight list screens return through onActivityResult with
 * result codes 1, 2 and 3, which reset that window and restart playback.
 */
package com.dorbeto.giri_music.musicplayer;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorbeto.giri_music.ChapterListActivity;
import com.dorbeto.giri_music.ChapterListTabActivity;
import com.dorbeto.giri_music.DownloadManagerNewActivity;
import com.dorbeto.giri_music.ExpandableBookmarkListActivity;
import com.dorbeto.giri_music.ExpandableHighlightListActivity;
import com.dorbeto.giri_music.HelpActivity;
import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.images.FullScreenViewActivity;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;
import com.github.ybq.android.spinkit.SpinKitView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.io.File;
import java.util.ArrayList;

import unnamed.AlbumInfo;
import unnamed.AndroidParameters;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import unnamed.DynamicLinkClient;
import unnamed.DynamicLinkParameters;
import unnamed.EventUpdater;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.Glide;
import unnamed.ImageItem;
import unnamed.MusicPlayerServiceInterface;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestListener;
import unnamed.ShortDynamicLink;
import com.bumptech.glide.request.target.Target;
import unnamed.TimeFormatter;
import unnamed.NetworkUtils;
import unnamed.AlertDialogBuilder;

public class MusicPlayerActivity extends BaseActivity implements
		OnSeekBarChangeListener {

	/**
	 * Created on the thread that builds the activity and used only to run progressRunnable. Each
	 * poll step reposts itself, so removeCallbacks(progressRunnable) is what ends the loop.
	 */
	private Handler progressHandler = new Handler();
	/**
	 * Taken from MainActivity.musicService when the activity object is built; updateTitle reads it
	 * again if it is still null. Every call through it can throw RemoteException.
	 */
	private MusicPlayerServiceInterface player = MainActivity.musicService;
	private TimeFormatter timeFormatter;
	private String bookName;
	/**
	 * Stays -1 unless the highlight list supplies a track index. It is passed on to the chapter
	 * list when the playlist button opens it.
	 */
	private int trackIndex = -1;
	/**
	 * Chapter to play. Its default is 1000 when the chapter list or a shortcut leaves the extra
	 * out, and 0 when the highlight list does.
	 */
	private Integer chapterNumber;
	private String source;
	private String bookmarkName;
	private String bookmarkTime;
	/**
	 * Highlight start and end, in milliseconds, read from the service's current position when the
	 * highlight toggle is tapped; highlightStart also goes into the saved instance state.
	 */
	private long highlightStart;
	private long highlightEnd;
	/**
	 * Static, so the playback window outlives this instance and is shared with any later one. A
	 * value above 0 means a bookmark (stopPoint 0) or a highlight range (stopPoint above 0).
	 */
	private static long startPoint;
	private static long stopPoint;
	/**
	 * Set only by updateHighlightFlag from stopPoint, so it goes stale if stopPoint changes
	 * without that call.
	 */
	private static boolean isHighlightRange;
	private static ImageButton highlightButtonRef;
	/**
	 * True between the first and second tap of the highlight toggle, while the toggle blinks.
	 */
	private static boolean isHighlighting;
	private static boolean isTitleUpdated;
	/**
	 * True from the end of onCreate and from onResume until onPause. The poll loop and
	 * onProgressChanged open a list screen only while it is true, so no screen is launched from
	 * the background.
	 */
	private static boolean isResumed;
	private AlbumInfo book;
	private Integer bookType;
	/**
	 * True only when onCreate took the saved-state branch; updateTitle then leaves an active
	 * highlight running.
	 */
	private boolean wasRestored;
	/**
	 * True from the end of onCreate until onDestroy; the poll loop tracks cover images only while
	 * it is set.
	 */
	private static boolean isActive;
	private boolean isPaused = false;
	public static ImageButton playButton;
	private static ImageButton prevButton;
	private static ImageButton nextButton;
	private static ImageButton bookmarkButton;
	private static ImageButton rewindButton;
	private static ImageButton forwardButton;
	private static ImageButton playlistButton;
	private static ImageButton repeatButton;
	private static TextView titleText;
	private static TextView subtitleText;
	private static TextView buyButton;
	private SeekBar seekBar;
	private ImageView thumbImage;
	private TextView currentTimeLabel;
	private TextView totalTimeLabel;
	private ImageButton highlightToggle;
	private LinearLayout prevBtnView;
	private LinearLayout nextBtnView;
	private ImageButton chapterInfoButton;
	private ImageButton shareButton;
	private TextView promoText;
	private TextView buyCdText;
	private TextView highlightLabel;
	private Intent intent;
	private Toolbar toolbar;
	private ImageButton backButton;
	private ImageButton menuButton;
	private Dialog infoDialog;
	private File bookImageDir;
	private Dialog secondaryDialog;
	private AlertDialog alertDialog;
	private SpinKitView loadingSpinner;
	private TextView loadingText;
	private TextView errorText;
	private ImageView loadingImage;
	private LinearLayout loadingLayout;
	private Animation blinkAnimation;
	/**
	 * Last image item shown. The poll loop compares its id with the service's current image to
	 * detect a change.
	 */
	private ImageItem currentChapter;
	private AppUtils connectionHelper;
	private EventUpdater storageHelper;
	private BookmarkManager dataHelper;
	private Button fullscreenButton;
	/**
	 * Set once the full-screen image viewer has been started from this screen; onStop then keeps
	 * polling.
	 */
	private boolean fullscreenOpened = false;
	private AdView adView;
	private LinearLayout adLayout;

	/**
	 * One poll step. It reads duration and position from the service, updates the labels and seek
	 * bar, and schedules the next step 100 ms later. It stops when a highlight range ends without
	 * looping or when the service throws.
	 */
	private Runnable progressRunnable = new Runnable() {
		@Override
		public void run() {
			try {

				// A duration of 0 or less means no track is ready; the outer else branch shows
				// 00:00 and keeps polling until one is.
				long duration = player.getDuration();

				if (duration > 0) {
					// bookType is non-zero only for albums with images. The first pass loads the
					// service's current image; later passes reload only when the image id differs,
					// and then broadcast updateIntent.
					if (isActive && bookType != 0) {
						Log.d("MusicPlayerActivity", "Load image logic");
						if (currentChapter == null) {
							currentChapter = player.getCurrentImage();
							MusicPlayerActivity.this.loadCoverImage(currentChapter);
						} else if (currentChapter != null
								&& currentChapter.getId()
								!= player.getCurrentImage().getId()) {
							currentChapter = player.getCurrentImage();
							MusicPlayerActivity.this.loadCoverImage(currentChapter);
							// Sends the updateui action so any receiver registered for it can
							// refresh after the image change.
							MusicPlayerActivity.this.sendBroadcast(updateIntent);
						}

					}

					long currentPosition = player.getCurrentPosition();

					// In a highlight range, progress and the total label are measured against
					// stopPoint instead of the track duration. With stopPoint at 60000 ms the bar
					// reaches its end at 60000 ms.
					if (isHighlightRange) {

						// A range without a start point returns without reposting, so polling
						// stops here.
						if ((startPoint > 0)) {
							if (stopPoint > 0) {
								// The range is still playing, so polling continues; once the
								// position reaches stopPoint the else branch stops the player and
								// resets the display to startPoint.
								if (currentPosition < stopPoint) {

									totalTimeLabel.setText(""
											+ timeFormatter.formatTime(stopPoint));
									currentTimeLabel.setText(""
											+ timeFormatter
													.formatTime(currentPosition));

									// Updating progress bar
									int progress = timeFormatter
											.getProgressPercentage(currentPosition, stopPoint);
									seekBar.setProgress(progress);
									progressHandler.postDelayed(
											MusicPlayerActivity.this.progressRunnable,
											100);
								} else {
									// Stopping before the looping check means each pass through
									// the range starts from a stopped player.
									player.stop();
									seekBar.setProgress(0);
									seekBar.setMax(100);
									currentTimeLabel.setText(""
											+ timeFormatter
													.formatTime(startPoint));

									MusicPlayerActivity.this.updateTitle();
									progressHandler.removeCallbacks(progressRunnable);

									// With looping on, the track is restarted through
									// playChapterAt(0) and polling resumes, so the range plays
									// again. Otherwise highlight mode ends, and the highlight list
									// is opened with request code 3, but only while the screen is
									// in the foreground.
									if (player.isLooping()) {

										player.playChapterAt(0);
										progressHandler.postDelayed(
												progressRunnable, 100);
									} else {

										if ((highlightToggle != null)
												&& (isHighlighting == true)) {

											isHighlighting = false;
											highlightToggle.clearAnimation();

										}
										if (isResumed) {
											Intent intent = new Intent(
													getApplicationContext(),
													ExpandableHighlightListActivity.class);
											intent.putExtra(
													AppConstants.ExtraKeys.calledFrom,
													"MusicPlayerActivity-Menu");
											intent.putExtra(
													AppConstants.ExtraKeys.bookName,
													bookName);
											startActivityForResult(intent, 3);
										}

									}
								}
							} else {

								// Range mode with no stop point falls back to the whole-track
								// display, just like a normal track.
								totalTimeLabel.setText("" + timeFormatter.formatTime(duration));
								currentTimeLabel.setText(""
										+ timeFormatter.formatTime(currentPosition));
								// Updating progress bar
								int progress = timeFormatter.getProgressPercentage(currentPosition,
										duration);
								seekBar.setProgress(progress);

								progressHandler.postDelayed(progressRunnable, 100);
							}

						} else {
							return;
						}

					} else {

						// Normal track: position against full duration. Example: 30000 of 120000
						// ms shows the two times and sets the bar from
						// getProgressPercentage(30000, 120000).
						totalTimeLabel.setText("" + timeFormatter.formatTime(duration));
						currentTimeLabel.setText(""
								+ timeFormatter.formatTime(currentPosition));
						// Updating progress bar
						int progress = timeFormatter.getProgressPercentage(currentPosition,
								duration);
						seekBar.setProgress(progress);

						progressHandler.postDelayed(progressRunnable, 100);
					}
				} else {

					// Resets the display to zero for a track that is not ready. Removing the
					// pending step before posting leaves only one chain of polls.
					seekBar.setProgress(0);
					seekBar.setMax(100);
					totalTimeLabel.setText("00:00");
					currentTimeLabel.setText("00:00");
					progressHandler.removeCallbacks(progressRunnable);
					progressHandler.postDelayed(progressRunnable, 100);
				}

			} catch (RemoteException e) {

				// A failed service call ends polling; nothing reposts until startProgressUpdates
				// or a button handler posts again.
				Log.d("MusicPlayerActivity",
						"UNEXPECTED ERROR : " + e.getMessage());
				progressHandler.removeCallbacks(progressRunnable);
				progressHandler.removeCallbacks(null);
			}
		}
	};
	/**
	 * Action string sent each time the poll loop detects a new chapter image.
	 */
	private Intent updateIntent = new Intent(
			"com.dorbeto.giri_music.updateui");

	/**
	 * Builds a short dynamic link to the album and offers it through a share chooser. The link and
	 * message use the album name without " - Demo" and with underscores for spaces; the screen's
	 * own bookName stays as it is.
	 */
	private void createShareLink(String trackName) {
		// This local bookName shadows the field. For example, "My Album - Demo" becomes "My_Album"
		// for the link path and the message.
		final String bookName = this.bookName.replaceAll(" - Demo", "").replaceAll(" ", "_");
		// The link path is the dynamic link prefix, site, category path and the underscored album
		// name. A fallback URL and the Android package go in as link parameters.
		DynamicLinkClient.getInstance().createDynamicLink()
				.setLink(Uri.parse(AppConstants.dynamicLinkPrefix
						+ "www.audio-albums.example/"
						+ AppConstants.LibraryTypes.categoryPath
						+ "/" + bookName))
				.setDomainUriPrefix("links.audio-albums.example")
				.setDynamicLinkParameters(new DynamicLinkParameters.Builder()
						.setFallbackUrl(Uri.parse("http://play.google.com/store/apps/details?id=com.dorbeto.giri_music")).build())
				.setAndroidParameters(new AndroidParameters.Builder("com.dorbeto.giri_music").build())
				.buildShortDynamicLink(2)
				.addOnCompleteListener(this,
                        new OnCompleteListener<ShortDynamicLink>() {
                            @Override
                            public void onComplete(Task<ShortDynamicLink> task) {
                                // On success, the message carries the track name, the album name
                                // and the short link. On failure the error is only logged and no
                                // share sheet appears.
                                if (task.isSuccessful()) {
                                    Uri shortLink = task.getResult().getShortLink();
                                    task.getResult().getPreviewLink();
                                    // pass the short link along with the message
                                    String strSubject = "\nHi!\nRight now I am listening Track \""
                                            + trackName
                                            + "\" From Audio Album - " + "\""
                                            + bookName
                                            + "\"\nI liked it very much and thought I should share it with you as I know you would like it too."
                                            + "\n\nCheck it out & download at: \n"
                                            + shortLink;

                                    Intent shareIntent = new Intent(
                                            Intent.ACTION_SEND);
                                    shareIntent.setType("text/plain");
                                    shareIntent.putExtra(Intent.EXTRA_SUBJECT,
                                            "Superb Audio App from Melody Works");
                                    shareIntent.putExtra(Intent.EXTRA_TEXT,
                                            strSubject);
                                    // The same text also goes into sms_body so messaging apps that
                                    // read that key get it pre-filled.
                                    shareIntent.putExtra("sms_body", strSubject);

                                    MusicPlayerActivity.this.startActivity(Intent
                                            .createChooser(shareIntent,
                                                    "Share what you are listening !"));
                                } else {
                                    Log.d("MusicPlayerActivity", "Error"
                                            + task.getException().getMessage());
                                }
                            }
                        });
	}

	/**
	 * Shows the cover for a chapter image. Id 0 means the album thumbnail; any other id loads
	 * images URL plus image name through Glide. Before that, it asks connectionHelper to preload
	 * every chapter image of the current track so later swaps come from cache. A null item shows
	 * the failure text.
	 */
	private void loadCoverImage(ImageItem chapter) {

		// Pre-load the chapter images of the current track
		try {
			ArrayList<ImageItem> chapterImageList = dataHelper.getChapterImages(bookName, this.player.getChapterName());
			// getChapterImages may return null, and then nothing is preloaded.
			if (chapterImageList != null) {
				for (ImageItem item : chapterImageList) {
					connectionHelper.preloadImage(getApplicationContext(), book.getImagesUrl() + "/" + item.getImageName());
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		if (chapter != null) {

			if (chapter.getId() == 0) {
				loadThumbnail();
				loadingSpinner.setVisibility(View.GONE);
				loadingText.setVisibility(View.GONE);
				loadingImage.setVisibility(View.GONE);
				thumbImage.setVisibility(View.VISIBLE);
			} else {
				loadingImage.setVisibility(View.GONE);
				// The spinner and loading text are skipped while the full-screen hint button is
				// showing, so they don't cover it.
				if (fullscreenButton.getVisibility() != View.VISIBLE) {
					loadingSpinner.setVisibility(View.VISIBLE);
					loadingText.setVisibility(View.VISIBLE);
					loadingText.setText(R.string.loading_image);
				}

				Glide.with(getApplicationContext())
						.load(book.getImagesUrl() + "/" + chapter.getImageName())
						.diskCacheStrategy(DiskCacheStrategy.ALL)
						.listener(new RequestListener<Drawable>() {
							@Override
							public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
								loadingSpinner.setVisibility(View.GONE);
								loadingImage.setVisibility(View.VISIBLE);
								loadingText.setVisibility(View.VISIBLE);
								if (!connectionHelper.isNetworkConnected(getApplicationContext())) {
									errorText.setVisibility(View.VISIBLE);
									loadingText.setText(R.string.loading_image_failed);
									errorText.setText(R.string.toast_event_list_no_interNet_connection);
								} else {
									loadingText.setText(R.string.loading_image_failed);
								}
								// Returning false lets Glide carry on with its normal target
								// handling after this listener.
								return false;
							}

							@Override
							public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
								loadingSpinner.setVisibility(View.GONE);
								loadingText.setVisibility(View.GONE);
								thumbImage.setVisibility(View.VISIBLE);
								loadingImage.setVisibility(View.GONE);
								errorText.setVisibility(View.GONE);
								return false;
							}
						})
						.priority(Priority.IMMEDIATE)
						.into(thumbImage);
			}
		} else {
			loadingSpinner.setVisibility(View.GONE);
			loadingImage.setVisibility(View.VISIBLE);
			loadingText.setVisibility(View.VISIBLE);
			loadingText.setText(R.string.loading_image_failed);
		}
	}

	/**
	 * Any intent delivered to this receiver ends highlight mode and stops the toggle's blinking.
	 */
	private BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			setHighlightMode(false);
		}
	};


	/**
	 * Precondition: bookName, bookmarkName and bookmarkTime are set, either by the bookmark-list
	 * branch of onCreate or by result code 2. The time text goes through toMillis, the service
	 * queues the bookmark, and its boolean result picks between a retitled screen and a toast.
	 */
	private void playBookmark() {
		
		int bookmarkedTrackPosition;

		bookmarkedTrackPosition = (int) timeFormatter.toMillis(
				bookmarkTime);
		try {
			
			boolean queueUpdated = player.playBookmark(bookName, bookmarkName, bookmarkedTrackPosition);

			if(queueUpdated){
				titleText.setText(bookmarkName + " - Bookmark ");
				Log.d("MusicPlayerActivity", "Playing : " + bookName + "-->"+bookmarkName+ "-->" + bookmarkTime);
			} else{
				Toast.makeText(
						getApplicationContext(),
						"Sorry! Cannot play selected Bookmark\nPlease try again.",
						Toast.LENGTH_SHORT).show();
			}
		
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks the user to confirm, then saves a bookmark at the current position. A position of 0 or
	 * less, or a track index of -1 from getChapterIndex, means nothing savable is playing, so only
	 * a toast is shown.
	 */
	public void saveBookmark() {
		try {
			final int position = player.getCurrentPosition();
			final int trackPosition = player.getChapterIndex();

			if (!(position > 0) || trackPosition == -1) {
				Toast.makeText(getApplicationContext(),
						getResources().getString(R.string.toast_bookmark_cannot_saved),
						Toast.LENGTH_SHORT).show();

			} else {
				String bookmarkedTrack = "Track: " + titleText.getText().toString()
						+ "\nBookmark at: " + timeFormatter.formatTime(position);

				// Dialog for Bookmark Message
				final AlertDialogBuilder popUp = new AlertDialogBuilder(
						MusicPlayerActivity.this);

				// This Dialog is handed to showDialog, and both buttons dismiss it after acting.
				final Dialog dialog = new Dialog(MusicPlayerActivity.this);

				popUp.showDialog(
						getResources().getString(
								R.string.txt_save_bookmark_message),
						bookmarkedTrack,
						getResources().getString(R.string.button_save),
						null,
						getResources().getString(R.string.button_cancel),
						new OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									Toast returnMessage;
									// position and trackPosition were captured before the dialog
									// opened, so the bookmark marks the moment the button was
									// pressed, not the moment Save was confirmed.
									boolean success = player.addBookmark(
											position, trackPosition);

									if (!success) {
										returnMessage = Toast
												.makeText(
														getApplicationContext(),
														MusicPlayerActivity.this
																.getResources()
																.getString(
																		R.string.toast_bookmark_cannot_saved),
														Toast.LENGTH_SHORT);
									} else {
										returnMessage = Toast
												.makeText(
														getApplicationContext(),
														getResources()
																.getString(
																		R.string.toast_bookmark_save),
														Toast.LENGTH_SHORT);
									}
									returnMessage.show();
								} catch (RemoteException e) {
									Log.d("MusicPlayerActivity",
											"Unexpected Error: "
													+ e.getMessage());
									Toast.makeText(
											getApplicationContext(),
											"Unexpected Error: "
													+ e.getMessage(),
											Toast.LENGTH_SHORT).show();
								}
								dialog.dismiss();
							}
						}, null, new OnClickListener() {
							@Override
							public void onClick(View v) {
								dialog.dismiss();
							}
						}, dialog);

			}
		} catch (RemoteException r) {
			r.printStackTrace();
		}
	}

	/**
	 * Reads the end position again and saves only when highlightStart > startPoint and
	 * highlightEnd > highlightStart. Example: startPoint 0, start 10000, end 25000 opens the
	 * confirm dialog. A start at or before startPoint gives the start-point toast, and an end not
	 * after the start gives the invalid toast.
	 */
	public void saveHighlight() {
		try {

			highlightEnd = player.getCurrentPosition();
			final int trackPosition = player.getChapterIndex();
			Toast msg = null;

			if (highlightStart > startPoint) {

				if (highlightEnd > highlightStart) {

					String startPointTime = timeFormatter
							.formatTime(highlightStart);
					String stopPointTime = timeFormatter.formatTime(highlightEnd);
					String highlightMessage = "Track: "
							+ titleText.getText().toString() + "\n\n"
							+ "Start point: " + startPointTime + "\n"
							+ "Stop point: " + stopPointTime;

					// Dialog for Highlight Message
					final AlertDialogBuilder popUp = new AlertDialogBuilder(
							MusicPlayerActivity.this);

					final Dialog dialog = new Dialog(MusicPlayerActivity.this);

					popUp.showDialog(
							getResources().getString(
									R.string.txt_save_highlight_message),
							highlightMessage, getResources()
									.getString(R.string.button_save),
							null, getResources().getString(
									R.string.button_cancel),
							new OnClickListener() {
								@Override
								public void onClick(View v) {
									try {
										Toast returnMessage;
										MusicPlayerServiceInterface playerService = MusicPlayerActivity.this.player;
										// The service receives the start and end fields as they
										// stand when Save is tapped, along with the track index
										// captured earlier.
										boolean success = playerService
												.addHighlight(
														MusicPlayerActivity.this.highlightStart,
														MusicPlayerActivity.this.highlightEnd,
														trackPosition);

										if (!success) {
											returnMessage = Toast
													.makeText(
															getApplicationContext(),
															R.string.toast_highlight_cannot_save,
															Toast.LENGTH_SHORT);
										} else {
											returnMessage = Toast
													.makeText(
															getApplicationContext(),
															R.string.toast_highlight_saved,
															Toast.LENGTH_SHORT);
										}
										returnMessage.show();
									} catch (Exception e) {
										Log.d("MusicPlayerActivity",
												"" + e.getMessage());
										Toast.makeText(
												getApplicationContext(),
												"Unexpected Error: "
														+ e.getMessage(),
												Toast.LENGTH_SHORT).show();
									}
									dialog.dismiss();
								}
							}, null, new OnClickListener() {
								@Override
								public void onClick(View v) {
									dialog.dismiss();
								}
							}, dialog);

				} else {
					msg = Toast
							.makeText(
									getApplicationContext(),
									getString(R.string.toast_highlight_save_error_invalid),
									Toast.LENGTH_LONG);
					msg.show();
				}

			} else {
				msg = Toast
						.makeText(
								getApplicationContext(),
								getString(R.string.toast_highlight_startpoint_error),
								Toast.LENGTH_LONG);
				msg.show();
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Precondition: book is non-null. Spaces in the small image URL become %20 before parsing; for
	 * example, "a b.png" becomes "a%20b.png".
	 */
	private void loadThumbnail() {

		String imageAddress = book.getSmallImageUrl();

		Uri imageUri = Uri
				.parse(imageAddress.replaceAll(" ", "%20"));
		connectionHelper.loadImage(getApplicationContext(), thumbImage, imageUri);
	}

	/**
	 * Must run after every change to stopPoint; onCreate and onActivityResult both call it after
	 * setting the window.
	 */
	private void updateHighlightFlag() {

		isHighlightRange = (stopPoint > 0);
	}

	/**
	 * Starts or stops the toggle's blink animation and switches the label, keeping isHighlighting
	 * in step with what is on screen.
	 */
	private void setHighlightMode(boolean isHighlightFlagSet) {

		if (isHighlightFlagSet) {

			highlightToggle.startAnimation(blinkAnimation);
			highlightLabel.setText(R.string.txt_highlighting);
			isHighlighting = true;
		} else {
			highlightToggle.clearAnimation();
			highlightLabel.setText(R.string.txt_highlight);
			isHighlighting = false;
		}
	}

	/**
	 * Back runs onBackPressed, and menu opens the same options menu that onCreateOptionsMenu
	 * fills.
	 */
	public void setupTitleButtons() {
		backButton = findViewById(R.id.title_back_button);
		menuButton = findViewById(R.id.title_menu_button);

		backButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		menuButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
	}

	/**
	 * Offline fallback for sharing: the same message but with a fixed store link instead of a
	 * short link. Any exception, including a service error, is swallowed, and then nothing is
	 * shared.
	 */
	private void shareTrack() {
		try {
			String strSubject = "\nHi!\nRight now I am listening Track \""
					+ player.getChapterName()
					+ "\" From Audio Album - "
					+ "\""
					+ bookName
					+ "\"\nI liked it very much and thought I should share it with you as I know you would like it too."
					+ "\n\nCheck it out & download at: \n"
					+ "http://play.google.com/store/apps/details?id=com.dorbeto.giri_music";

			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(Intent.EXTRA_SUBJECT,
					"Superb Audio App from Melody Works");
			shareIntent.putExtra(Intent.EXTRA_TEXT, strSubject);
			shareIntent.putExtra("sms_body", strSubject);

			MusicPlayerActivity.this.startActivity(Intent.createChooser(
					shareIntent, "Share what you are listening !"));
		} catch (Exception e) {
		}

	}

	/**
	 * Replaces the layout's AdView with a new one added to adLayout at the smart-banner height for
	 * this screen. The ad unit comes from the album and falls back to the banner string resource
	 * when it is null, empty or "null". This does not request an ad: callers call adView.loadAd.
	 * The ad area stays hidden until onAdLoaded.
	 */
	private void loadAd() {
		adView = findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		adView = new AdView(this);
		String adUnitId = book.getAdUnitId();
		adLayout.setVisibility(View.GONE);


		if (adUnitId == null || adUnitId.equalsIgnoreCase("")
				|| adUnitId.equalsIgnoreCase("null")) {
			adUnitId = getResources().getString(R.string.admob_id_banner);
		}
		AdSize adSize = AdSize.SMART_BANNER;
		int adHeight = adSize.getHeightInPixels(this);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, adHeight);

		adLayout.addView(adView, params);
		adView.setAdSize(adSize);
		adView.setAdUnitId(adUnitId);
		Log.d("MusicPlayerActivity", "Ad Mob Id :" + adUnitId);

		AdListener listener = new AdListener() {
			@Override
			public void onAdFailedToLoad(LoadAdError loadAdError) {
				super.onAdFailedToLoad(loadAdError);
				// A failed load hides the ad area only while the network is available; offline,
				// the visibility is left unchanged.
				if (NetworkUtils.isNetworkAvailable(MusicPlayerActivity.this)) {
					adView.setVisibility(View.GONE);
					Log.d("MusicPlayerActivity", "ad loading fail" + loadAdError);
					adLayout.setVisibility(View.GONE);
				}
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adLayout.setVisibility(View.VISIBLE);
			}
		};
		adView.setAdListener(listener);
	}

	/**
	 * Shows album info (mode 0) or track info (any other mode) in a dialog with no title bar.
	 * Nothing is shown when the service has no chapter name or details. Any exception, including a
	 * null book field reaching formatText, ends in a "cannot find track info" toast.
	 */
	public void showInfoPopup(int mode) {
		try {
			String chapterName = player.getChapterName();
			String chapterDetails = player.getChapterDetails();
			if(chapterName!=null && chapterDetails!=null){
				infoDialog = new Dialog(this);
				infoDialog.getWindow();
				// requestWindowFeature has to come before setContentView, or Android throws when
				// the feature is requested.
				infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

				if (mode == 0) {
					infoDialog
							.setContentView(R.layout.book_info_popup_layout);

					TextView bookNameText = infoDialog
							.findViewById(R.id.TextViewBookName);

					TextView bookIntrodText = infoDialog
							.findViewById(R.id.TextViewBookIntroduction);
					TextView authorNameText = infoDialog
							.findViewById(R.id.TextViewAuthorName);
					ImageView bookImage = infoDialog
							.findViewById(R.id.ImageViewBook);

					bookNameText.setText(book.getAlbumName());
					bookIntrodText.setText(formatText(book.getInformation()));
					bookIntrodText.setTextColor(Color.DKGRAY);
					bookNameText.setTextColor(Color.DKGRAY);
					authorNameText.setTextColor(Color.DKGRAY);
					authorNameText.setText(formatText(book.getAuthorName()));
					// Album art is read from a PNG named after bookName in the app's external
					// files directory. A missing file shows ic_empty, and both caches are skipped
					// so a replaced file shows at once.
					bookImageDir = getExternalFilesDir(".system data/SO/android/secured/bookimages");
					String searchBookImageDir = bookImageDir.getAbsolutePath();
					Uri bookImageFileUri = Uri.fromFile(new File(searchBookImageDir + "/" + bookName + ".png"));
					Glide.with(getApplicationContext())
							.load(bookImageFileUri)
							.error(R.drawable.ic_empty)
							.skipMemoryCache(true)
							.diskCacheStrategy(DiskCacheStrategy.NONE)
							.into(bookImage);
					Log.d("MusicPlayerActivity", "Success : Thumb image is set");
				} else {
					infoDialog
							.setContentView(R.layout.chapter_info_popup_layout);

					TextView chapterIntrodText = infoDialog
							.findViewById(R.id.TextViewChapterInfo);

					TextView chapterNameText = infoDialog
							.findViewById(R.id.TextViewChapterName);

					chapterIntrodText.setText(formatText(chapterDetails));
					chapterIntrodText.setTextColor(Color.DKGRAY);

					chapterNameText.setTextColor(Color.DKGRAY);
					chapterNameText.setText(chapterName);
				}

				RelativeLayout closeLayout = infoDialog
						.findViewById(R.id.CloseDialog);

				infoDialog.setCancelable(true);
				closeLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						infoDialog.dismiss();
					}
				});
				infoDialog.show();
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			
			Toast.makeText(getApplicationContext(), R.string.toast_cannot_find_track_info, Toast.LENGTH_SHORT).show();
			
		}

	}

	/**
	 * When shown, the button fades in over 1000 ms after a 1000 ms delay, then fades out over 500
	 * ms from 4500 ms, and the end listener sets it to GONE. When hidden, it is set to GONE at
	 * once.
	 */
	public void showFullscreenButton(Boolean show) {
		if (show) {
			fullscreenButton.setVisibility(View.VISIBLE);

			Animation fadeIn = new AlphaAnimation(0, 1);
			fadeIn.setInterpolator(new DecelerateInterpolator());
			fadeIn.setDuration(1000);
			fadeIn.setStartOffset(1000);

			Animation fadeOut = new AlphaAnimation(1, 0);
			fadeOut.setInterpolator(new AccelerateInterpolator());
			fadeOut.setStartOffset(4500);
			fadeOut.setDuration(500);

			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				public void onAnimationEnd(Animation animation) {
					fullscreenButton.setVisibility(View.GONE);
				}

				public void onAnimationRepeat(Animation animation) {
				}

				public void onAnimationStart(Animation animation) {
				}

			});

			// false gives each child its own interpolator instead of one shared by the set.
			AnimationSet animSet = new AnimationSet(false);
			animSet.addAnimation(fadeIn);
			animSet.addAnimation(fadeOut);

			fullscreenButton.setAnimation(animSet);
		} else {
			fullscreenButton.setVisibility(View.GONE);

		}
	}

	/**
	 * Turns a literal backslash followed by n into a real line break. The regex matches the two
	 * characters, and the replacement's escaped newline becomes a newline.
	 */
	private String formatText(String text) {
		return text.replaceAll("\\\\n", "\\\n");
	}

	/**
	 * Puts the service's chapter name in the title, with a highlight or bookmark subtitle chosen
	 * by the playback window. For a normal track it also ends highlight mode, unless the screen
	 * was restored from saved state. A null chapter name changes nothing.
	 */
	public void updateTitle() {
		try {
			if (player == null) {
				player = MainActivity.musicService;
			}
			isTitleUpdated = true;
			String chapterName = player.getChapterName();

			if (chapterName != null) { 

				if (startPoint > 0) {
					if (stopPoint > 0) {
						titleText
								.setText(chapterName);
						subtitleText
								.setText(R.string.btn_home_screen_highlight);
						Log.d("MusicPlayerActivity", "----" + chapterName);
					} else {
						titleText
								.setText(chapterName);
						subtitleText
								.setText(R.string.btn_home_screen_bookmark);
						Log.d("MusicPlayerActivity", "----" + chapterName);

					}
				} else {
					if (highlightToggle != null && isHighlighting == true && !wasRestored) {
						isHighlighting = false;
						highlightToggle.clearAnimation();
					}
					titleText.setText(chapterName
							+ " ");
					titleText.setText(chapterName
							+ " ");
					Log.d("MusicPlayerActivity", "Oncompletion listener--Playing Next Chapter--" + chapterName);
				}
				// Selection is what lets a marquee TextView keep scrolling a long title.
				titleText.setSelected(true);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows pause while the service reports playing, and play otherwise.
	 */
	private void updatePlayIcon() {
		try {
			if (player.isPlaying()){
				playButton.setImageResource(R.drawable.btn_pause_xml);
				Log.d("MusicPlayerActivity", "Play Button Changed!");
			}
			else{
				playButton.setImageResource(R.drawable.btn_play_xml);
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resets the bar to 0 of 100 and posts the first poll step. Each button that restarts playback
	 * removes any pending step first.
	 */
	private void startProgressUpdates() {

		seekBar.setProgress(0);
		seekBar.setMax(100);
		progressHandler.postDelayed(progressRunnable, 100);
	}

	@SuppressLint("ShowToast")
	private void updateRepeatButton() throws RemoteException {
		int repeatMode = player.getRepeatMode();
		boolean isTrackRepeating = player.isLooping();

		switch (repeatMode) {
		case 0:
			if (startPoint > 0 && isTrackRepeating) {

				repeatButton.setImageResource(R.drawable.btn_repeat_single_xml);
				break;
			}

			repeatButton.setImageResource(R.drawable.btn_no_repeat_xml);
			break;
		case 1:

			repeatButton.setImageResource(R.drawable.btn_repeat_all_xml);
			break;
		case 2:
			if (isTrackRepeating) {

				if ((startPoint <= 0)) {
					repeatButton.setImageResource(R.drawable.btn_repeat_single_new);
				} else {
					repeatButton
							.setImageResource(R.drawable.btn_repeat_single_xml);
				}
			} else {
				// single-track repeat is not active: move on and show "no repeat"
				player.cycleRepeatMode();
				repeatButton.setImageResource(R.drawable.btn_no_repeat_xml);
			}
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 111 comes back with a purchase flag. When it is validated, the chapter list
		// opens: the tab version for image albums, the plain one otherwise.
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 111 && resultCode == RESULT_OK) {

			if (data.getBooleanExtra(AppConstants.ExtraKeys.purchaseValidated, false)) {
				Intent intent = null;
				bookType = book.getImagesAvailable();
				if (bookType != 0) {
					intent = new Intent(getApplicationContext(),
							ChapterListTabActivity.class);
				} else {
					intent = new Intent(getApplicationContext(),
							ChapterListActivity.class);

				}
				intent.putExtra(AppConstants.ExtraKeys.calledFrom,
						"MusicPlayerActivity");

				// The album name without its demo suffix, plus the full-tracks URL as bookId,
				// identifies the purchased album to the chapter list.
				String bookName = book.getAlbumName().replace(
						AppConstants.LibraryTypes.demoSuffix, "");
				intent.putExtra(AppConstants.ExtraKeys.bookName, bookName);
				intent.putExtra(AppConstants.ExtraKeys.bookId, book.getFullTracksDownloadUrl());
				startActivity(intent);
			} else {
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.txt_purchase_validate_error),
						Toast.LENGTH_SHORT).show();
			}
		}

		// Any result ends highlight mode first, because each result below changes what is playing.
		if (((highlightToggle != null) && (isHighlighting == true))) {
			isHighlighting = false;
			highlightToggle.clearAnimation();
		}

		// Result 1 comes from the chapter list: a normal track with the window cleared, played
		// unless skipPlayback is set. Result 2 comes from the bookmark list, and result 3 from the
		// highlight list.
		if (resultCode == 1) {

			chapterNumber = data.getIntExtra(
					AppConstants.ExtraKeys.chapterNumber, 1000);
			Log.d("MusicPlayerActivity", "Selected Chapter No: "
					+ chapterNumber);

			bookName = data
					.getStringExtra(AppConstants.ExtraKeys.bookName);
			Log.d("MusicPlayerActivity", "Selected Book : " + bookName);

			startPoint = 0;
			stopPoint = 0;

			boolean skipPlayback = data.getBooleanExtra(
					AppConstants.ExtraKeys.skipPlayback, false);

			if (!skipPlayback) {
				try {
					player.playChapterAt(chapterNumber);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		} else if (resultCode == 2) {

			bookName = data
					.getStringExtra(AppConstants.ExtraKeys.linkBookName);

			bookmarkName = data
					.getStringExtra(AppConstants.ExtraKeys.linkBookmarkName);
			bookmarkTime = data.getStringExtra(
					AppConstants.ExtraKeys.linkTimeText);

			// The bookmark time text becomes the window's start in milliseconds, with no stop
			// point, which makes this bookmark mode.
			startPoint = timeFormatter.toMillis(
					bookmarkTime);
			stopPoint = 0;
			
			loadThumbnail();
			playBookmark();

		} else if (resultCode == 3) {

			bookName = data.getStringExtra(AppConstants.ExtraKeys.bookName);

			trackIndex = data.getIntExtra(AppConstants.ExtraKeys.trackIndex,
					0);
			chapterNumber = data.getIntExtra(
					AppConstants.ExtraKeys.chapterNumber, 0);

			// A missing start or stop extra reads as 0, which turns the result into a bookmark or
			// a normal track.
			startPoint = data.getLongExtra(
					AppConstants.ExtraKeys.startPoint, 0);
			stopPoint = data.getLongExtra(
					AppConstants.ExtraKeys.stopPoint, 0);
			try {
				player.playChapterAt(chapterNumber);
				loadThumbnail();
			} catch (RemoteException e) {
				e.printStackTrace();
				Log.d("MusicPlayerActivity", "******" + e.getMessage());
			}
		}
		// The flag is recomputed after the window changes so the poll loop picks the right branch.
		updateHighlightFlag();
		// While a window is set, playback stays on one track, so previous and next are hidden and
		// the single-repeat icon is shown.
		if (startPoint > 0) {
			prevBtnView.setVisibility(View.GONE);
			nextBtnView.setVisibility(View.GONE);
			repeatButton.setImageResource(R.drawable.btn_repeat_single_new);
		} else {
			prevBtnView.setVisibility(View.VISIBLE);
			nextBtnView.setVisibility(View.VISIBLE);
			repeatButton.setImageResource(R.drawable.btn_no_repeat_xml);
		}
	}

	@Override
	public void onBackPressed() {

		super.onBackPressed();

	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
		switch (item.getItemId()) {
		// Item ids match onCreateContextMenu: 0 is track info (mode 1) and 1 is album info (mode
		// 0).
		case 0:
			showInfoPopup(1);
			break;
		case 1:
			showInfoPopup(0);
			break;
		default:
			break;
		}
		return true;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("MusicPlayerActivity", "ON CREATE");
		setContentView(R.layout.musicplayer);
		// The toolbar holds the title and subtitle views used by updateTitle.
		toolbar = (connectionHelper = new AppUtils()).setupToolbar(this, R.id.toolbar_music);
		titleText = toolbar.findViewById(R.id.window_title_toolbar);
		subtitleText = toolbar.findViewById(R.id.window_subtitle_toolbar);

		dataHelper = new BookmarkManager(this);
		connectionHelper = new AppUtils();
		storageHelper = new EventUpdater(getApplicationContext());
		playButton = findViewById(R.id.playBtn);
		prevButton = findViewById(R.id.prevBtn);
		nextButton = findViewById(R.id.nextBtn);
		bookmarkButton = findViewById(R.id.bookmarkBtn);
		playlistButton = findViewById(R.id.playlistBtn);
		thumbImage = findViewById(R.id.audio_thumb_image);
		seekBar = findViewById(R.id.progressBar);
		currentTimeLabel = findViewById(R.id.songCurrentDurationLabel);
		totalTimeLabel = findViewById(R.id.songTotalDurationLabel);
		highlightToggle = findViewById(R.id.highlightToggle);
		prevBtnView = findViewById(R.id.prevBtnView);
		nextBtnView = findViewById(R.id.nextBtnView);
		chapterInfoButton = findViewById(R.id.imageButtonChapterInfo);
		titleText.setSelected(true);
		repeatButton = findViewById(R.id.RepeatBtn);
		promoText = findViewById(R.id.textview_promotional);
		shareButton = findViewById(R.id.imageButtonShare);
		buyButton = findViewById(R.id.textview_buy);
		buyButton.setVisibility(View.GONE);
		rewindButton = findViewById(R.id.revindButton);
		forwardButton = findViewById(R.id.forwardButton);
		loadingSpinner = findViewById(R.id.aliv);
		loadingText = findViewById(R.id.textview_loading);
		loadingImage = findViewById(R.id.imageview_loading);
		loadingLayout = findViewById(R.id.layout_loading);
		highlightLabel = findViewById(R.id.highlightLabel);
		buyCdText = findViewById(R.id.textview_buy_cd);
		fullscreenButton = findViewById(R.id.btn_fullscreen);
		errorText = findViewById(R.id.textview_error);
		// highlightButtonRef is static, so it holds this instance's toggle after the screen is
		// rebuilt.
		highlightButtonRef = highlightToggle;
		adLayout = findViewById(R.id.layout_ad_view);
		blinkAnimation = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.my_blinking_drawable);

		Log.d("MusicPlayerActivity", "Music player controls created");

		seekBar.setOnSeekBarChangeListener(MusicPlayerActivity.this);
		timeFormatter = new TimeFormatter();
		MusicPlayerActivity.this.registerForContextMenu(chapterInfoButton);

		// With no saved state, the calledFrom extra decides the branch. It must be present,
		// because equals is called on it directly.
		if (savedInstanceState == null) {

			// No saved state: read how the player was opened from the intent
			intent = getIntent();
			source = intent.getStringExtra(AppConstants.ExtraKeys.calledFrom);
			Log.d("MusicPlayerActivity", "Called From : " + source);

			if (source.equals(AppConstants.ExtraKeys.fromBookmarkList)) {
				bookName = intent
						.getStringExtra(AppConstants.ExtraKeys.linkBookName);

				bookmarkName = intent
						.getStringExtra(AppConstants.ExtraKeys.linkBookmarkName);
				bookmarkTime = intent
						.getStringExtra(AppConstants.ExtraKeys.linkTimeText);

				// Same bookmark setup as result code 2: the start comes from the time text, there
				// is no stop point, then the service plays.
				startPoint = timeFormatter.toMillis(
						bookmarkTime);
				stopPoint = 0;
				playBookmark();			
			} else if (source.equals(AppConstants.CallerTypes.chapterList)) {


				chapterNumber = intent.getIntExtra(
						AppConstants.ExtraKeys.chapterNumber, 1000);
				Log.d("MusicPlayerActivity", "Selected Chapter No: "
						+ chapterNumber);

				bookName = intent
						.getStringExtra(AppConstants.ExtraKeys.bookName);
				Log.d("MusicPlayerActivity", "Selected Book : " + bookName);
				startPoint =0;
				stopPoint = 0;
				if (chapterNumber == null) {
					Toast.makeText(getApplicationContext(),
							"Track object is null", Toast.LENGTH_SHORT).show();
				}
				try {
					player.playChapterAt(chapterNumber);
				} catch (RemoteException e) {
					e.printStackTrace();
					Log.d("MusicPlayerActivity", "******" + e.getMessage());
				}

			} else if (source.equalsIgnoreCase(AppConstants.CallerTypes.highlightList)) {

				bookName = intent
						.getStringExtra(AppConstants.ExtraKeys.bookName);
				chapterNumber = intent.getIntExtra(
						AppConstants.ExtraKeys.chapterNumber, 0);

				// Highlight list: start and stop come in as longs, so both are set and range mode
				// applies.
				startPoint = intent.getLongExtra(
						AppConstants.ExtraKeys.startPoint, 0);
				stopPoint = intent.getLongExtra(
						AppConstants.ExtraKeys.stopPoint, 0);

				trackIndex = intent.getIntExtra(AppConstants.ExtraKeys.trackIndex, -1);
				try {
					player.playChapterAt(chapterNumber);
				} catch (RemoteException e) {
					e.printStackTrace();
					Log.d("MusicPlayerActivity", "******" + e.getMessage());
				}

			} else if (source.contains(AppConstants.CallerTypes.nowPlayingShortcut)) {

				chapterNumber = intent.getIntExtra(
						AppConstants.ExtraKeys.chapterNumber, 1000);
				Log.d("MusicPlayerActivity", "Selected Chapter No: "
						+ chapterNumber);

				bookName = intent
						.getStringExtra(AppConstants.ExtraKeys.bookName);
				Log.d("MusicPlayerActivity", "Selected Book : " + bookName);

				startPoint = Long.parseLong(intent
						.getStringExtra(AppConstants.ExtraKeys.startPoint));
				stopPoint = Long.parseLong(intent
						.getStringExtra(AppConstants.ExtraKeys.stopPoint));

			} else if (source.equals("ChapterListActivity") || source.equals("ChapterListFragment")) {

				chapterNumber = intent.getIntExtra(
						AppConstants.ExtraKeys.chapterNumber, 1000);
				Log.d("MusicPlayerActivity", "Selected Chapter No: "
						+ chapterNumber);

				bookName = intent
						.getStringExtra(AppConstants.ExtraKeys.bookName);
				Log.d("MusicPlayerActivity", "Selected Book : " + bookName);

				startPoint = 0;
				stopPoint = 0;
				
				boolean skipPlayback = intent.getBooleanExtra(
						AppConstants.ExtraKeys.skipPlayback, false);

				if (!skipPlayback) {
					try {
						if(player.isPlaying()){
							player.stop();
						}
						player.playChapterAt(chapterNumber);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

			}
		} else {

			// wasRestored is written as true by onSaveInstanceState, so this branch runs after a
			// configuration change or process restore.
			wasRestored = savedInstanceState
					.getBoolean(AppConstants.LibraryTypes.wasRestored);

			if (wasRestored == true) {

				source = savedInstanceState
						.getString(AppConstants.ExtraKeys.calledFrom);

				// Restore the highlight state and the currently playing track
				try {
					if (savedInstanceState
							.getBoolean(AppConstants.LibraryTypes.isHighlighting)) {
						
						setHighlightMode(true);
						highlightStart = savedInstanceState.getLong(
								AppConstants.LibraryTypes.highlightStart);
					}

					// The window and album are rebuilt from the service. In getPlaybackInfo, index
					// 0 is the chapter, 2 the album name, and 3 and 4 the start and stop points.
					if (player.isPlaylistLoaded()) {
						String[] info = player.getPlaybackInfo();

						if (info != null) {
							chapterNumber = Integer.parseInt(info[0]);
							Log.d("MusicPlayerActivity", "Selected Chapter No: "
									+ chapterNumber);

							bookName = info[2];
							Log.d("MusicPlayerActivity", "Selected Book : "
									+ bookName);
							startPoint = Long.parseLong(info[3]);

							highlightStart = savedInstanceState.getLong(
								AppConstants.LibraryTypes.highlightStart);
							stopPoint = Long.parseLong(info[4]);

							isResumed = true;

						}
					} else {
						Toast.makeText(getApplicationContext(),
								"No Track is opened", Toast.LENGTH_SHORT).show();
					}
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
		// Drops any poll steps from before this point so startProgressUpdates starts a single
		// chain.
		progressHandler.removeCallbacksAndMessages(null);
		updateHighlightFlag();

		// A null book (no stored album of that name) requests no ad; the null check further down
		// then ends the screen with its toast.
		book = dataHelper.getAlbumInfo(bookName, false);

		if (book != null && book.getType().equals(AppConstants.LibraryTypes.paidType)) {

			// Paid albums show the buy button only for their demo. The full paid version hides the
			// ad area at once and requests no ad.
			boolean isDemo = bookName.contains(AppConstants.LibraryTypes.demoSuffix);

			loadAd();

			if (isDemo) {
				buyButton.setVisibility(View.VISIBLE);
				adView.loadAd(new AdRequest.Builder().build());
			} else {

				adLayout.setVisibility(View.GONE);
				buyButton.setVisibility(View.GONE);

			}

		} else if (book != null) {
			loadAd();
			adView.loadAd(new AdRequest.Builder().build());
		}


		if (book != null) {
			// An item with id 0 makes loadCoverImage show the album thumbnail and hide the loading
			// views.
			ImageItem defaultChapter = new ImageItem
					(0, "", "", "", "", "", "");
			loadCoverImage(defaultChapter);
			loadThumbnail();
			updateTitle();
			updatePlayIcon();

			startProgressUpdates();

			// to set the title, back and menu button
			setupTitleButtons();

			// Albums with images get the fading full-screen hint button at start.
			bookType = book.getImagesAvailable();

			if (bookType != 0) {
				showFullscreenButton(true);
			}
		} else {
			Toast.makeText(
					getApplicationContext(),
					"Sorry! Unexpected error occurred while loading Album data!\n Please try again!",
					Toast.LENGTH_SHORT).show();
			finish();
		}

		if (startPoint > 0) {
			prevBtnView.setVisibility(View.GONE);
			nextBtnView.setVisibility(View.GONE);
			repeatButton.setImageResource(R.drawable.btn_repeat_single_new);
		} else {
			prevBtnView.setVisibility(View.VISIBLE);
			nextBtnView.setVisibility(View.VISIBLE);
			// The subtitle is hidden for a normal track, since updateTitle fills it only for a
			// bookmark or range.
			subtitleText.setVisibility(View.GONE);
			repeatButton.setImageResource(R.drawable.btn_no_repeat_xml);

		}

		isResumed = true;
		isActive = true;

		// The play button runs the service's showNotification, then either pause (when isPlaying
		// is true) or only updates the icon.
		playButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				try {
					player.showNotification();

					// check for already playing
					if (player.isPlaying()) {
						player.pause();

						playButton.setImageResource(R.drawable.btn_play_xml);
					} else {
						if (player.resume()) {
							playButton
									.setImageResource(R.drawable.btn_pause_xml);
						}
					}

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		// Next and previous reset the cover to the album thumbnail, hide the full-screen hint, end
		// any highlight, switch track, refresh title and icon, and restart a single poll chain.
		nextButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				try {
					player.showNotification();
					loadCoverImage(new ImageItem(
							0, "", "", "", "", "", ""));
					showFullscreenButton(false);
					if (isHighlighting == true)
						setHighlightMode(false);
					player.playNext();
					updateTitle();
					updatePlayIcon();
					progressHandler.removeCallbacks(progressRunnable);
					progressHandler.postDelayed(progressRunnable, 100);
				} catch (RemoteException e) {
					e.printStackTrace();
				}

			}
		});

		prevButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				try {
					player.showNotification();
					loadCoverImage(new ImageItem(
							0, "", "", "", "", "", ""));
					showFullscreenButton(false);
					if (isHighlighting == true)
						setHighlightMode(false);
					player.playPrevious();
					updateTitle();
					updatePlayIcon();
					progressHandler.removeCallbacks(progressRunnable);
					progressHandler.postDelayed(progressRunnable, 100);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		bookmarkButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				MusicPlayerActivity.this.saveBookmark();
			}
		});

		// Opens the chapter list with request code 1; a chapter picked there returns with result
		// code 1.
		playlistButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				try {
					Log.d("SHOW PLAYLIST", "ON CLICK CALLED");

					intent = new Intent(getApplicationContext(),
							ChapterListActivity.class);
					intent.putExtra(AppConstants.ExtraKeys.bookName, bookName);
					intent.putExtra(AppConstants.ExtraKeys.calledFrom,
							"MusicPlayerActivity-Menu");
					intent.putExtra(AppConstants.ExtraKeys.trackIndex, trackIndex);
					startActivityForResult(intent, 1);
				} catch (NumberFormatException nfe) {
					nfe.printStackTrace();
				}
			}
		});

		chapterInfoButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				// Opens the menu registered for this button in onCreate and filled by
				// onCreateContextMenu.
				MusicPlayerActivity.this.openContextMenu(chapterInfoButton);
			}
		});

		shareButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {

				// With a network connection a short dynamic link is built; without one, the plain
				// message with a store link is shared.
				if (connectionHelper.isNetworkConnected(getApplicationContext())) {
					try {
						createShareLink(player.getChapterName());
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				} else {
					shareTrack();
				}
			}
		});

		highlightToggle.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {

				// First tap records the start position and starts blinking. Second tap records the
				// end, runs saveHighlight (which reads the position again and validates it), and
				// ends the mode. Any exception shows the cancelled toast.
				try {
					if (isHighlighting == true) {
						highlightEnd = player.getCurrentPosition();
						saveHighlight();
						setHighlightMode(false);
					} else {
						Toast.makeText(
								getApplicationContext(),
								MusicPlayerActivity.this
										.getResources()
										.getString(
												R.string.toast_highlight_started),
								Toast.LENGTH_SHORT).show();
						highlightStart = player.getCurrentPosition();
						setHighlightMode(true);
					}
				} catch (Exception e) {
					Toast.makeText(
							getApplicationContext(),
							MusicPlayerActivity.this.getResources().getString(
									R.string.toast_highlight_cancelled),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		repeatButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				try {
					// In a bookmark or range only looping is switched, between single repeat and
					// off. Otherwise the service's repeat mode advances and this code mirrors the
					// mode it reports: 0 sets looping off, 1 and 2 set it on.
					if (startPoint > 0) {

						player.toggleRepeatOne();
						if (!(player.isLooping())) {

							 player.setLooping(true);

							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.txt_repeat_track),
									Toast.LENGTH_SHORT).show();
							repeatButton
									.setImageResource(R.drawable.btn_repeat_single_xml);

						} else {
							 player.setLooping(false);
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(R.string.txt_repeat_off),
									Toast.LENGTH_SHORT).show();
							repeatButton
									.setImageResource(R.drawable.btn_no_repeat_xml);
						}

					} else {

						player.cycleRepeatMode();
						int repeatMode = player.getRepeatMode();

						switch (repeatMode) {
						case 0:

							player.setLooping(false);
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.txt_repeat_off),
									Toast.LENGTH_SHORT).show();

							repeatButton
									.setImageResource(R.drawable.btn_no_repeat_xml);

							break;

						case 1:

							player.setLooping(true);
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.txt_repeat_all_track),
									Toast.LENGTH_SHORT).show();
							repeatButton
									.setImageResource(R.drawable.btn_repeat_all_xml);

							break;

						case 2:

							player.setLooping(true);
							Toast.makeText(
									getApplicationContext(),
									getResources().getString(
											R.string.txt_repeat_track),
									Toast.LENGTH_SHORT).show();

							repeatButton
									.setImageResource(R.drawable.btn_repeat_single_xml);

							break;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_unable_to_change_repeat_mode),
							Toast.LENGTH_SHORT).show();
				}
			}
		});

		promoText.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse("market://search?q=pub:Melody Works Pvt. Ltd."));
				startActivity(intent);
			}
		});

		buyCdText.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				// Opens the album's buy-CD link only when it has one.
				if (book.getBuyCdLink() != null) {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(book.getBuyCdLink()));
					startActivity(intent);
				}
			}
		});

		buyButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {


				String bookName = book.getAlbumName();

				// 27 album fields in a fixed order. The array carries no keys, so its order is the
				// only thing that identifies each value for the details screen. This screen then
				// finishes.
				String[] bookDetailsData = new String[]{
						"" + book.getId(),
						book.getAlbumName(),
						book.getAuthorName(),
						book.getReleaseDate(),
						book.getCategory(),
						book.getSmallImageUrl(),
						book.getLargeImageUrl(),
						book.getInformation(),
						book.getType(),
						book.getFullTracksDownloadUrl(),
						book.getSampleTracksDownloadUrl(),
						book.getGoogleInAppSku(),
						book.getBuyCdLink(),
						"" + book.getImagesAvailable(),
						book.getImagesUrl(),
						book.getImagesXmlVersion(),
						book.getFullXmlVersion(),
						book.getDemoXmlVersion(),
						book.getSavedImagesXmlVersion(),
						book.getSavedFullXmlVersion(),
						book.getSavedDemoXmlVersion(),
						book.getAdUnitId(),
						book.getNarratorName(),
						book.getKeywords(),
						book.getAlbumDisplayName(),
						book.getMrpAndroid(),
						book.getMrpIos()};
				Intent intent = new Intent(getApplicationContext(), AlbumDetailsActivity.class);
				intent.putExtra(AppConstants.ExtraKeys.albumDetails, bookDetailsData);
				intent.putExtra(AppConstants.ExtraKeys.calledFrom,
						"MusicPlayerActivity");
				intent.putExtra(AppConstants.ExtraKeys.bookName, bookName);
				MusicPlayerActivity.this.startActivity(intent);
				MusicPlayerActivity.this.finish();
			}
		});

		thumbImage.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
				// Only albums with images open the full-screen viewer. fullscreenFlag tells it
				// whether a bookmark or range window is set, and fullscreenOpened keeps onStop
				// from stopping the poll loop.
				if (bookType != 0) {

					Intent intent = new Intent(getApplicationContext(),
							FullScreenViewActivity.class);

					if (startPoint > 0) {
						intent.putExtra(AppConstants.ExtraKeys.fullscreenFlag,
								true);
					} else {
						intent.putExtra(AppConstants.ExtraKeys.fullscreenFlag,
								false);
					}

					fullscreenOpened = true;

					String bookName = MusicPlayerActivity.this.bookName.replace(" - Demo", "");

					intent.putExtra(AppConstants.ExtraKeys.calledFrom,
							"MusicPlayerActivity");

					intent.putExtra(AppConstants.ExtraKeys.bookName, bookName);
					MusicPlayerActivity.this.startActivity(intent);
				}
			}
		});

		fullscreenButton.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
				// Does the same as tapping the thumbnail, but also hides this hint button and
				// clears its fade animation.
				fullscreenButton.setVisibility(View.GONE);
				if (bookType != 0) {

					Intent intent = new Intent(getApplicationContext(),
							FullScreenViewActivity.class);

					if (startPoint > 0) {
						intent.putExtra(AppConstants.ExtraKeys.fullscreenFlag,
								true);
					} else {
						intent.putExtra(AppConstants.ExtraKeys.fullscreenFlag,
								false);
					}

					fullscreenOpened = true;

					String bookName = MusicPlayerActivity.this.bookName.replace(" - Demo", "");

					intent.putExtra(AppConstants.ExtraKeys.calledFrom,
							"MusicPlayerActivity");
					intent.putExtra(AppConstants.ExtraKeys.bookName, bookName);
					MusicPlayerActivity.this.startActivity(intent);
					MusicPlayerActivity.this.fullscreenButton.clearAnimation();
				}
			}
		});

		rewindButton.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {

				try {

					// The service moves the position, and the next poll step shows it.
					player.rewind();

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

		forwardButton.setOnClickListener(new OnClickListener() {

			@Override
            public void onClick(View v) {
				try {
					player.fastForward();

				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		});

	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
									ContextMenuInfo menuInfo) {

		// Only the chapter info button gets this menu. Its item ids 0 and 1 are the ones
		// onContextItemSelected switches on.
		if (v.getId() == R.id.imageButtonChapterInfo) {

			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;

			menu.setHeaderTitle(getResources().getString(
					R.string.title_musicplayer_info));

			menu.add(0, 0, 0,
					getResources().getString(R.string.title_track_info));
			menu.add(0, 1, 1,
					getResources().getString(R.string.title_album_info));

		}
	}

	/**
	 * Creating the Menu item on the top bar of the music player screen.
	 */

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The item ids handled in onOptionsItemSelected come from this menu resource.
		inflater.inflate(R.menu.menu_musicplayer_layout, menu);

		return true;
	}

	/**
	 * Stops the progress polling and dismisses the open dialogs when the activity gets terminated.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		isActive = false;
		// Polling that onStop left running (a bookmark, a range or the full-screen viewer) ends here.
		progressHandler.removeCallbacks(progressRunnable);
		Log.d("onDestroy()", "Exited MusicPlayerActivity");

		if (infoDialog != null) {
			infoDialog.dismiss();
		}

		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		if (secondaryDialog != null) {
			if (secondaryDialog.isShowing()) {
				secondaryDialog.dismiss();
			}
		}

		System.gc();
		Runtime.getRuntime().gc();

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent ev) {

		try {

			if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {

				// Volume keys let the service apply the volume and return false, so the system's
				// own volume handling still runs.
				player.applyVolume();
				return false;
			}

			if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {

				player.applyVolume();
				return false;
			}

			if (keyCode == KeyEvent.KEYCODE_BACK) {

				// Back goes straight to super.onBackPressed; every key returns false.
				super.onBackPressed();

			}

		} catch (Exception e) {

			Log.d("MusicPlayerActivity", "EXCEPTION : " + e.getMessage());

		}
		return false;
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Handle item selection

		switch (item.getItemId()) {
		case R.id.menu_home: {

			// Home clears the window, finishes this screen and brings MainActivity forward with
			// CLEAR_TOP.
			intent = new Intent(getApplicationContext(), MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startPoint = 0;

			MusicPlayerActivity.this.finish();

			startActivity(intent);

			return true;
		}
		case R.id.menu_minimize: {
			moveTaskToBack(true);

			return true;
		}

		case R.id.menu_bookmarks: {

			intent = new Intent(getApplicationContext(),
					ExpandableBookmarkListActivity.class);
			intent.putExtra(AppConstants.ExtraKeys.bookName, bookName);
			intent.putExtra(AppConstants.ExtraKeys.calledFrom,
					"MusicPlayerActivity-Menu");
			// Request codes 2 and 3 let the bookmark and highlight lists reply through
			// onActivityResult.
			startActivityForResult(intent, 2);
			return true;
		}

		case R.id.menu_highlights: {

			intent = new Intent(getApplicationContext(),
					ExpandableHighlightListActivity.class);
			intent.putExtra(AppConstants.ExtraKeys.calledFrom,
					"MusicPlayerActivity-Menu");
			intent.putExtra(AppConstants.ExtraKeys.bookName, bookName);
			startActivityForResult(intent, 3);

			return true;
		}

		case R.id.menu_help: {

			intent = new Intent(getApplicationContext(), HelpActivity.class);
			intent.putExtra(AppConstants.ExtraKeys.calledFrom,
					"MusicPlayerActivity-Menu");
			startActivity(intent);
			return true;
		}
		default:

			return true;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Cleared so the poll loop and onProgressChanged don't open list screens while this screen
		// is hidden.
		isResumed = false;

	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
								  boolean fromUser) {
		try {
			if ((startPoint > 0) && (stopPoint == 0)) {
				if (progress >= 100) {
					Log.d("MusicPlayerActivity", "Progressed Changed : "
							+ progress);
					player.stop();
					this.seekBar.setProgress(0);
					this.seekBar.setMax(100);
					currentTimeLabel.setText(""
							+ timeFormatter.formatTime(startPoint));
					updateTitle();
					progressHandler.removeCallbacks(progressRunnable);

					if (player.isLooping()) {

						player.playChapterAt(0);
						progressHandler.postDelayed(progressRunnable, 100);

					} else {
						if ((highlightToggle != null)
								&& (isHighlighting == true)) {

							isHighlighting = false;
							highlightToggle.clearAnimation();

						}
						if (isResumed) {
							startPoint = 0;
							stopPoint = 0;

							Intent intent = new Intent(getApplicationContext(),
									ExpandableBookmarkListActivity.class);
							intent.putExtra(AppConstants.ExtraKeys.bookName,
									bookName);
							intent.putExtra(AppConstants.ExtraKeys.calledFrom,
									"MusicPlayerActivity-Menu");
							startActivityForResult(intent, 2);
						}
					}

				}
			}

			if (player.isPlaying()) {
				if (progress < 100) {
					playButton.setImageResource(R.drawable.btn_pause_xml);
				} else {
					playButton.setImageResource(R.drawable.btn_play_xml);
				}
			} else {
				playButton.setImageResource(R.drawable.btn_play_xml);
			}
		} catch (Exception e) {

			Log.d("MusicPlayerActivity", "Unexpected Error : " + e.getMessage());
		}
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d("MusicPlayerActivity", "ON RESTART");

		// Coming back from the background, the title, icon and polling are refreshed in case the
		// service moved on meanwhile.
		updateTitle();
		updatePlayIcon();

		startProgressUpdates();

	}

	@Override
	public void onResume() {
		super.onResume();

		// When no highlight is active, the label and animation are reset to the idle state.
		if (isHighlighting==false)
		setHighlightMode(false);

		isResumed = true;

		try {
			// Brings the repeat icon in line with any mode change made outside this screen.
			updateRepeatButton();
		} catch (RemoteException e) {
			e.printStackTrace();
		}

		Log.d("MusicPlayerActivity", "ON RESUME");
	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);

		// The window itself isn't saved: the restore branch of onCreate reads it back from the
		// service's getPlaybackInfo.
		savedInstanceState.putBoolean(
				AppConstants.LibraryTypes.wasRestored,
				true);
		savedInstanceState.putBoolean(
				AppConstants.LibraryTypes.isHighlighting,
				isHighlighting);
		savedInstanceState.putString(
				AppConstants.ExtraKeys.calledFrom, source);
		savedInstanceState.putLong(
				AppConstants.LibraryTypes.highlightStart,
				highlightStart);
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.d("MusicPlayerActivity", "ON START");
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		// Polling pauses during a drag so the poll loop doesn't move the thumb under the finger;
		// onStopTrackingTouch resumes it.
		progressHandler.removeCallbacks(progressRunnable);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Polling stops only for a normal track with no full-screen viewer opened. A bookmark or
		// range keeps polling so its end is still enforced.
		if(startPoint==0 && stopPoint==0 && fullscreenOpened==false){
		progressHandler.removeCallbacks(progressRunnable);
		}
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Converts the thumb's progress into a position against stopPoint in a range, or the
		// duration otherwise, and clamps it to the window. Example: with start 30000 and stop
		// 90000, a position of 20000 becomes 30000, and one past 90000 also goes back to 30000.
		// With no duration the bar resets and polling is not reposted.
		progressHandler.removeCallbacks(progressRunnable);

		try {
			int totalDuration = stopPoint > 0 ? (int) stopPoint : player
					.getDuration();

			if (totalDuration > 0) {

				int currentPosition = timeFormatter.progressToPosition(
						seekBar.getProgress(), totalDuration);
				Log.d("***************", "newPossition1 :" + currentPosition);

				if (startPoint > 0 && currentPosition < startPoint) {
					currentPosition = (int) startPoint;
				}

				if (stopPoint > 0 && currentPosition > stopPoint) {
					currentPosition = (int) startPoint;
				}
				Log.d("***************", "Total Dur :" + totalDuration);
				Log.d("***************", "Start Pt :" + startPoint);
				Log.d("***************", "Stop Pt :" + stopPoint);
				Log.d("***************", "newPossition2 :" + currentPosition);

				player.seekTo(currentPosition);
				progressHandler.postDelayed(progressRunnable, 100);

			} else {
				this.seekBar.setProgress(0);
				this.seekBar.setMax(100);
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}

	}

}
