/*
 * Shows a full-screen, swipeable pager of images for one folder, optionally with music playback
 * controls over it. The images are either every image of the folder from BookmarkManager or only
 * the image the music service reports as current. onCreate binds the views and reads the intent
 * extras. onResume registers a broadcast receiver for the updateui action and reloads the images,
 * and onPause unregisters it. The progressUpdater Runnable reposts itself every 100 ms on handler
 * to refresh the seek bar and time labels until onDestroy removes it. The transport buttons and
 * the seek bar all go through musicService, which is taken from MainActivity when the instance is
 * built.
 */
package com.dorbeto.giri_music.images;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.dorbeto.giri_music.MainActivity;
import com.dorbeto.giri_music.R;

import java.util.ArrayList;
import java.util.HashMap;

import unnamed.AlbumInfo;
import unnamed.AppConstants;
import unnamed.BookmarkManager;
import unnamed.DepthPageTransformer;
import unnamed.ImageItem;
import unnamed.ImagePagerAdapter;
import unnamed.MusicPlayerServiceInterface;
import unnamed.TimeFormatter;

public class FullScreenViewActivity extends Activity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public ViewPager viewPager;
    /**
     * Static, so the last selected page index is shared by every instance and outlives the
     * activity; onPageSelected writes it.
     */
    public static int currentPosition;

    public ImagePagerAdapter pagerAdapter;
    public String callerActivity;
    public String folderName;
    public String celebrityId;

    /**
     * When true, onCreate hides the next and previous buttons.
     */
    public boolean hideNavigation;
    /**
     * Album record looked up by folderName in onCreate; loadImages reads its images URL, so it
     * must be set before onResume runs.
     */
    public AlbumInfo imageSource;
    public String imageSourcePath;
    /**
     * Static map shared by all instances; onDestroy clears it.
     */
    public static HashMap<String, Bitmap> imageCache = new HashMap<String, Bitmap>();

    public TextView titleLabel;
    public TextView descriptionText;

    public ArrayList<ImageItem> images;
    public BookmarkManager imageRepository;

    public ImageButton shareButton;
    public ImageButton wallpaperButton;
    public ImageButton downloadButton;
    public RelativeLayout titleLayout;
    public RelativeLayout musicControlLayout;
    public LinearLayout bottomLayout;
    public int pendingPosition = -1;

    // music control item
    public static ImageButton playButton;
    /**
     * Static like the other transport buttons, so each onCreate overwrites them with the newest
     * activity's views.
     */
    public static ImageButton nextButton;
    public static ImageButton prevButton;
    public static ImageButton rewindButton;
    public static ImageButton forwardButton;
    public TextView currentDurationLabel;
    public TextView totalDurationLabel;
    public SeekBar progressBar;
    /**
     * Bound to the looper of the thread that constructs the activity, the main thread, so
     * progressUpdater's view updates run there.
     */
    public Handler handler = new Handler();
    public TimeFormatter timeHelper;
    /**
     * Read once from MainActivity.musicService when the instance is built; a later change to that
     * static field is not seen here.
     */
    public MusicPlayerServiceInterface musicService = MainActivity.musicService;

    /**
     * The pause icon is chosen when isPlaying() is true and the play icon otherwise.
     */
    public final void updatePlayButton() {
        // A RemoteException from the service is only printed, leaving the icon as it was.
        try {
            if (musicService.isPlaying()) {
                playButton.setImageResource(R.drawable.btn_pause_xml);
            } else {
                playButton.setImageResource(R.drawable.btn_play_xml);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from onResume and from updateReceiver, so it runs again on every resume and
     * broadcast, and the pager jumps back to the itemPosition extra each time.
     */
    public void loadImages(String folderName) {
        Intent intent = getIntent();
        // Defaults to 0, the first page, when the extra is absent.
        int  itemPosition = intent.getIntExtra("itemPosition", 0);

        imageSourcePath = imageSource.getImagesUrl();

        // True when opened from the image grid: every image of the folder is listed; otherwise
        // only the service's current image is shown.
        if (intent.getBooleanExtra("loadAllImages", false)) {
            images = imageRepository.getImagesForBook(folderName);
        } else {
            try {
                // get the current image from play list
                ImageItem item = musicService.getCurrentImage();
                if (item != null) {
                    // The list is reused and cleared, so it holds just the current image; when the
                    // service returns null the previous list is left untouched.
                    if (images == null) {
                        images = new ArrayList<ImageItem>();
                    } else {
                        images.clear();
                    }
                    images.add(item);
                }
            } catch (RemoteException e){
                e.printStackTrace();
            }
        }

        // With a null or empty list the pager and description stay as they were.
        if (images != null && images.size() > 0) {
            // The description starts from the first image's caption; onPageSelected replaces it
            // when the pager moves to another page.
            descriptionText.setText(images.get(0).getCaption());
            titleLayout.setSelected(true);

            if (pagerAdapter != null) {
                pagerAdapter = null;
            }

            // A new adapter is built on each load, so the pager reflects the current images list.
            pagerAdapter = new ImagePagerAdapter(this, images, imageSourcePath, imageSource);
            viewPager.setAdapter(pagerAdapter);
            viewPager.requestDisallowInterceptTouchEvent(true);
            // Example: a grid tap on the fourth cell passes itemPosition 3, so the pager opens on
            // the fourth image.
            viewPager.setCurrentItem(itemPosition);
        }
    }

    //broadcast receiver for updating the images on change of states
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        // Runs on the main thread, so loadImages may touch views directly.
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("FullScreenViewActivity", "Received a broadcast to update image");
            loadImages(folderName);
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume; broadcasts sent while paused are not received.
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        registerReceiver(updateReceiver, new IntentFilter("com.dorbeto.giri_music.updateui"));
        // Reloading here also picks up changes made while the receiver was unregistered.
        loadImages(folderName);
    }

    /**
     * Removing pending callbacks first keeps a single updater chain running; the bar is reset to a
     * 0 to 100 scale, the range of the percentage progressUpdater writes.
     */
    public final void startProgressUpdates() {
        handler.removeCallbacks(progressUpdater);
        progressBar.setProgress(0);
        progressBar.setMax(100);
        handler.postDelayed(progressUpdater, 100);
    }

    // Used to update the progress bar and the time labels
    public Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {

            // If any service call throws, the repost below is skipped and refreshing stops until
            // startProgressUpdates or a transport button posts the updater again.
            try {
                long duration = getMusicService(FullScreenViewActivity.this).getDuration();
                // With a duration of zero or less nothing is shown yet; the next run is posted
                // either way, so a track prepared later is picked up.
                if (duration > 0) {
                    // The current position in milliseconds.
                    long pos = getMusicService(FullScreenViewActivity.this).getCurrentPosition();
                    int progress = timeHelper.getProgressPercentage(pos, duration);
                    progressBar.setProgress(progress);

                    currentDurationLabel.setText("" + timeHelper.formatTime(pos));
                    totalDurationLabel.setText("" + timeHelper.formatTime(duration));
                }
                // This repost every 100 ms is what keeps the labels live; only removeCallbacks or
                // an exception ends the chain.
                handler.postDelayed(progressUpdater, 100);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };


    public void hideLayout(View view) {

        // Opened from the music player, only the control bar toggles; otherwise the title and
        // bottom bars toggle together, keyed on bottomLayout's current visibility.
        if (callerActivity.equalsIgnoreCase("MusicPlayerActivity")) {
            if (musicControlLayout.getVisibility() == View.VISIBLE) {
                musicControlLayout.setVisibility(View.GONE);
            } else {
                musicControlLayout.setVisibility(View.VISIBLE);
            }
            // Opened from the player, the title layout stays hidden.
            titleLayout.setVisibility(View.GONE);
        } else {
            if (bottomLayout.getVisibility() == View.VISIBLE) {
                titleLayout.setVisibility(View.GONE);
                bottomLayout.setVisibility(View.GONE);
            } else {
                titleLayout.setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code is checked, so any launched activity's OK or cancel result shows a
        // toast, and other codes show nothing.
        switch (resultCode) {
            case RESULT_OK:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.warning_operation_sucess), Toast.LENGTH_SHORT).show();
                break;

            case RESULT_CANCELED:
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.warning_operation_cancel), Toast.LENGTH_SHORT).show();
                break;
        }
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.playBtn:
                //check for already playing
                try {
                    // Play/pause, previous and next all show the service notification first;
                    // forward and rewind do not.
                    musicService.showNotification();
                    // When isPlaying() is true, pause() is called and the play icon is shown.
                    if (musicService.isPlaying()) {
                        musicService.pause();
                        playButton.setImageResource(R.drawable.btn_play_xml);
                    } else {
                        // The pause icon is set only when resume() reports true; otherwise the
                        // play icon stays.
                        if (musicService.resume()) {
                            playButton.setImageResource(R.drawable.btn_pause_xml);
                        }
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            // The previous button plays the previous chapter, and the next button below the next
            // one.
            case R.id.prevBtn:
                try {
                    // Stopping the updater before the track change and reposting it afterwards
                    // restarts the refresh 100 ms later without stacking a second chain.
                    handler.removeCallbacks(progressUpdater);
                    musicService.showNotification();
                    musicService.playPrevious();
                    handler.postDelayed(progressUpdater, 100);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.nextBtn:
                try {
                    handler.removeCallbacks(progressUpdater);
                    musicService.showNotification();
                    musicService.playNext();
                    handler.postDelayed(progressUpdater, 100);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.forwardButton:
                try {
                    // Same stop-and-repost pattern as previous and next, without showing the
                    // notification.
                    handler.removeCallbacks(progressUpdater);
                    musicService.fastForward();
                    handler.postDelayed(progressUpdater, 100);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;

            case R.id.revindButton:
                try {
                    handler.removeCallbacks(progressUpdater);
                    musicService.rewind();
                    handler.postDelayed(progressUpdater, 100);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
        }

    }

    /**
     * onCreate() - Android callback, called when activity created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_view);

        // Source of the album record and of the folder's image list used by loadImages.
        imageRepository = new BookmarkManager(getApplicationContext());

        viewPager = findViewById(R.id.pager);
        titleLabel = findViewById(R.id.label_image);
        descriptionText =  findViewById(R.id.image_description);
        shareButton = findViewById(R.id.button_shear);
        wallpaperButton = findViewById(R.id.button_set_wallpaper);
        downloadButton = findViewById(R.id.button_download_image);

        celebrityId = getIntent().getStringExtra("celebrityId");
        hideNavigation = getIntent().getBooleanExtra(AppConstants.ExtraKeys.hideNavigationKey, false);
        // Must be present: hideLayout and the visibility check below call equalsIgnoreCase on it.
        callerActivity = getIntent().getStringExtra(AppConstants.ExtraKeys.callerActivityKey);
        // Key for the album lookup below and for every loadImages call.
        folderName  = getIntent().getStringExtra(AppConstants.ExtraKeys.folderNameKey);

        // view group components
        titleLayout = findViewById(R.id.layout_imageTitle);
        bottomLayout = findViewById(R.id.lauout_imagebottam);
        musicControlLayout = findViewById(R.id.layout_musiccontrol);

        // music control component
        playButton = findViewById(R.id.playBtn);
        prevButton =  findViewById(R.id.prevBtn);
        forwardButton =  findViewById(R.id.forwardButton);
        nextButton = findViewById(R.id.nextBtn);
        rewindButton =  findViewById(R.id.revindButton);
        currentDurationLabel = findViewById(R.id.songCurrentDurationLabel);
        totalDurationLabel = findViewById(R.id.songTotalDurationLabel);

        progressBar = findViewById(R.id.progressBar);

        // The title bar starts hidden; for callers other than the music player, hideLayout shows
        // it again together with the bottom bar.
        titleLayout.setVisibility(View.GONE);

        // Looked up before onResume, where loadImages first reads its images URL.
        imageSource = imageRepository.getAlbumInfo(folderName, false);
        // Sets the initial icon from the service's current state.
        updatePlayButton();

        if (hideNavigation) {
            nextButton.setVisibility(View.GONE);
            prevButton.setVisibility(View.GONE);
        }

        // Only the music player caller gets the control bar on open.
        if (callerActivity.equalsIgnoreCase("MusicPlayerActivity")) {
            musicControlLayout.setVisibility(View.VISIBLE);
        } else {
            musicControlLayout.setVisibility(View.GONE);
        }

        // Start the time progress on initial page load.
        startProgressUpdates();
        // The true argument draws the pages from last to first.
        viewPager.setPageTransformer(true, new DepthPageTransformer());

        // on swiping the viewpager show the description of the selected image
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // images is the list the current adapter was built from, so the index matches the
                // page shown.
                currentPosition = position;
                Log.d("Full Screen Activity", "position" + position);
                descriptionText.setText(images.get(position).getCaption());
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });

        wallpaperButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

            }
        });
        
        // This activity handles all five transport buttons through the id switch in onClick.
        playButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        prevButton.setOnClickListener(this);
        rewindButton.setOnClickListener(this);
        forwardButton.setOnClickListener(this);

        // Only onStopTrackingTouch acts, so a seek happens once when the finger lifts, not on each
        // progress change.
        progressBar.setOnSeekBarChangeListener(this);
        // Created last, yet ready before progressUpdater first runs, since that run is queued on
        // this same thread and cannot start until onCreate returns.
        timeHelper = new TimeFormatter();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        try {
            int duration = musicService.getDuration();
            // When the duration is not yet positive, the bar snaps back to zero instead of
            // seeking.
            if (duration > 0) {
                int newPosition = timeHelper.progressToPosition(seekBar.getProgress(), duration);
                Log.d("***************", "newPossition1 :" + newPosition);
                musicService.seekTo(newPosition);
            } else {
                progressBar.setProgress(0);
                progressBar.setMax(100);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The self-posting progress updater ends with the screen.
        handler.removeCallbacks(progressUpdater);
        // Also clears the cache for any other instance, since the map is static.
        imageCache.clear();
    }

    public static Runnable getProgressUpdater(FullScreenViewActivity fullScreenViewActivity) {
        return fullScreenViewActivity.progressUpdater;
    }

    /**
     * progressUpdater reaches the service through this accessor twice on each run.
     */
    public static MusicPlayerServiceInterface getMusicService(FullScreenViewActivity fullScreenViewActivity) {
        return fullScreenViewActivity.musicService;
    }
}
