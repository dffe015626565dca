/*
 * Shows one folder's images as a two-column grid and opens FullScreenViewActivity on a tapped
 * cell. It offers a download prompt when the folder has no image list. onCreate sizes the grid,
 * sets up the title bar, reads the folder name from the intent and looks up the album record.
 * onResume then clears any existing adapter and reloads the images from BookmarkManager. A tap
 * passes the folder, the cell index and loadAllImages set to true, so the full-screen view lists
 * the same folder's images and starts at the same position.
 */
package com.dorbeto.giri_music.images;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbeto.giri_music.R;

import java.util.ArrayList;

import org.json.JSONObject;

import unnamed.AlbumInfo;
import unnamed.AlertDialogBuilder;
import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BookmarkManager;
import unnamed.ImageGridAdapter;
import unnamed.ImageItem;
import unnamed.ScreenHelper;

public class ImageGridActivity extends Activity{
	
	public int columnWidth;
	public GridView imageGrid;
	public ImageLoadTask loadTask;
	public ProgressBar progressBar;
	
	public BookmarkManager imageRepository;
	public ArrayList<ImageItem> images;
	public ImageGridAdapter gridAdapter;
	public RelativeLayout emptyLayout;
	public RelativeLayout warningLayout;
	
	public TextView warningText;
	public TextView emptyText;
	public ImageView warningImage;
	public ScreenHelper screenSizeHelper;
	public Animation openAnimation;
	public Animation closeAnimation;
	public AppUtils helper;
	public Intent intent;
	public String folderName;
	public AlbumInfo imageSource;
	public String imagesUrl;
	
	/**
	 * Must run after screenSizeHelper is set, as onCreate orders it. Example: if getWidth returns
	 * 1080 at density 3, padding is 24 px and each column is (1080 - 72) / 2 = 504 px.
	 */
	public final void configureGrid() {
		float padding = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8.0F,
				getResources().getDisplayMetrics());
		// two columns with padding around and between them
		columnWidth = (int) ((screenSizeHelper.getWidth() - (3 * padding)) / 2);
		
		imageGrid.setNumColumns(2);
		imageGrid.setColumnWidth(columnWidth);
		imageGrid.setStretchMode(GridView.NO_STRETCH);
		imageGrid.setPadding(2, 2, 2, 2);
		imageGrid.setHorizontalSpacing(10);
		imageGrid.setVerticalSpacing(10);
	}
	
	/**
	 * Prompts only when getImagesForBook returns null; an empty but non-null list shows no prompt.
	 */
	public final void showDownloadDialog(final String folderName) {
		boolean hasImagesInFolder = imageRepository.getImagesForBook(folderName) != null;
		if(!hasImagesInFolder){
			AlertDialogBuilder dialogPopup = new AlertDialogBuilder(this);
			final Dialog dialog = new Dialog(this);
			
			dialogPopup.showDialog(null, getResources().getString(R.string.alert_message),
					getResources().getString(R.string.alert_Positive_buttton), null,
					getResources().getString(R.string.alert_Negative_button),
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							// Confirming opens the downloader with this folder as selectedBookName
							// and the action updateImages.
							startActivity(new Intent(getApplicationContext(), ImageXmlDownloaderActivity.class).putExtra("intentAction", "updateImages").putExtra("selectedBookName", folderName).putExtra(
									AppConstants.ExtraKeys.callerActivityKey, "ImageListActivity"));
							dialog.dismiss();
						}
					}, null, null, dialog);
		}
	}
	
	/**
	 * A null list leaves any previous adapter on the grid; the empty view is attached either way,
	 * so emptyText shows whenever the grid has no items.
	 */
	public void loadImages(String folderName) {
		images = imageRepository.getImagesForBook(folderName);
		// imageSource must be set first; onCreate does this before onResume calls here.
		imagesUrl = imageSource.getImagesUrl();
		
		if (images != null) {
			gridAdapter = new ImageGridAdapter(this, R.layout.single_grid, images, imagesUrl);
			imageGrid.setAdapter(gridAdapter);
		}
		
		imageGrid.setEmptyView(emptyText);
	}
	
	public class ImageLoadTask extends AsyncTask<String, String, JSONObject> {
	
		@Override
		protected JSONObject doInBackground(String... params) {
			throw new AbstractMethodError();
		}
	}
	
	/**
	 * function to setup the titlebar
	 */
	public void setupTitleBar() {
		final ImageButton backButton = findViewById(R.id.title_back_button);
		final ImageButton menuButton = findViewById(R.id.title_menu_button);
		final TextView title = findViewById(R.id.window_title);
		
		title.setText(getResources().getString(R.string.image_activity_title));
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		menuButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openOptionsMenu();
			}
		});
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_image_grid_list);
		
		imageGrid = findViewById(R.id.grid);
		progressBar = findViewById(R.id.progressBar1);
		warningLayout = findViewById(R.id.layout_warning);
		emptyLayout = findViewById(R.id.empty);
		warningText = findViewById(R.id.txt_warning);
		warningImage = findViewById(R.id.img_warning);
		emptyText = findViewById(R.id.txt_empty);
		
		screenSizeHelper = new ScreenHelper(getApplicationContext());
		imageRepository = new BookmarkManager(getApplicationContext());
		openAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.open_drawer);
		closeAnimation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.close_drawer);
		
		setupTitleBar();
		configureGrid();
		helper = new AppUtils();
		
		intent = getIntent();
		folderName = intent.getStringExtra(AppConstants.ExtraKeys.folderNameKey);
		// The prompt check does not stop the rest of onCreate; the album lookup and listeners are
		// set up regardless.
		showDownloadDialog(folderName);
		
		imageSource = imageRepository.getAlbumInfo(folderName, false);
		
		// load all folder images
		imageGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {			    
				// i is the adapter position, which the full-screen view uses as its starting page.
				Intent intent = new Intent(getApplicationContext(), FullScreenViewActivity.class);
				intent.putExtra(AppConstants.ExtraKeys.folderNameKey, folderName);
				intent.putExtra("itemPosition", i);
				intent.putExtra(AppConstants.ExtraKeys.callerActivityKey, "ImageListActivity");
				intent.putExtra("loadAllImages",true);
				startActivity(intent);
			}
		});
		
		warningLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the warning hides it and retries the load.
				warningLayout.setVisibility(View.GONE);

				loadImages(folderName);
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels a load task, if one was assigned, so it does not outlive the activity.
		if (loadTask != null) {
			loadTask.cancel(true);
			loadTask = null;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		return true;
	}
	
	@Override
	public void onResume() {
		super.onResume();

			
			// The old adapter is emptied before loadImages builds a fresh one for the folder.
			if (gridAdapter != null) {
				gridAdapter.clear();
			}
			
			loadImages(folderName);

	}
}
