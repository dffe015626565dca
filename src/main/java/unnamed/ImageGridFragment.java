/*
 * Builds the grid screen for one image book from the launching activity's intent. onCreateView
 * resolves the book name, binds the views and helpers, loads the book's info and wires the click
 * handlers; onResume then fills the grid through loadImages. The update panel's visibility is
 * tracked by updatePanelVisible and flipped only through toggleUpdatePanel. Taps on grid cells, on
 * the empty view and on the update button each start another activity, passing the book name and
 * the source tag ImageListActivity.
 */
package unnamed;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.images.FullScreenViewActivity;
import com.dorbeto.giri_music.images.ImageXmlDownloaderActivity;

import java.util.ArrayList;

/**
 * Shows one book's images in a grid, opens the full-screen viewer on tap, and offers an update
 * panel when a version message exists.
 */
public class ImageGridFragment extends Fragment {
    public GridView gridView;
    public TextView warningText;
    public RelativeLayout warningLayout;
    public ImageView warningImage;
    public ProgressBar progressBar;

    public String path;
    public ImageGridAdapter gridAdapter;
    public Intent intent;
    public ScreenHelper screenSizeHelper;
    public ArrayList<ImageItem> images;
    public String bookName;
    public AlbumInfo bookInfo;
    public TextView emptyText;
    public RelativeLayout emptyLayout;
    public BookmarkManager bookStore;
    public AppUtils updateChecker;
    public String versionMessage;
    public RelativeLayout updateOptionLayout;
    public View updateNotification;
    public TextView updateMessage;
    public Button positiveButton, neutralButton, negativeButton;
    /**
     * Starts false in the constructor, so the first toggle opens the panel.
     */
    public boolean updatePanelVisible;
    public Animation openAnimation;
    public Animation closeAnimation;

    public ImageGridFragment() {
        super();
        updatePanelVisible = false;
        versionMessage = null;
    }

    /**
     * Three columns, with 5 px of padding around the grid and 5 px between cells in both
     * directions; these setters take pixels.
     */
    public final void configureGrid() {
        int gridWidth = 3;
        int gridPadding = 5;
        gridView.setNumColumns(gridWidth);
        gridView.setPadding(gridPadding, gridPadding, gridPadding, gridPadding);
        gridView.setHorizontalSpacing(gridPadding);
        gridView.setVerticalSpacing(gridPadding);
    }


    /**
     * Needs bookStore, bookInfo and gridView already set by onCreateView. A null image list leaves
     * whatever adapter the grid had. The empty view is attached in every case, so emptyLayout
     * shows whenever the grid has no items.
     */
    public void loadImages(String bName) {
        images = bookStore.getImagesForBook(bName);
        path = bookInfo.getImagesUrl();

        if (images != null) {
            gridAdapter = new ImageGridAdapter(getActivity(), R.layout.single_grid, images, path);
            gridView.setAdapter(gridAdapter);
            configureGrid();
        }

        gridView.setEmptyView(emptyLayout);
    }

    /**
     * The flag alone decides the direction, so it must stay in step with the view's visibility;
     * the animation starts before the visibility change in both branches.
     */
    public void toggleUpdatePanel() {
        if (!updatePanelVisible) {
            updateNotification.startAnimation(openAnimation);
            updateNotification.setVisibility(View.VISIBLE);
            updatePanelVisible = true;
        } else {
            updateNotification.startAnimation(closeAnimation);
            updateNotification.setVisibility(View.GONE);
            updatePanelVisible = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState) {
        super.onCreateView(inflater, container, onSavedInstanceState);
         View myFragmentView = inflater.inflate(R.layout.layout_image_grid_list, container, false);

        RelativeLayout headerLayout = myFragmentView.findViewById(R.id.titlebar_relative_layout);
        // The layout's own title bar is hidden in this fragment.
        headerLayout.setVisibility(RelativeLayout.GONE);

        intent = getActivity().getIntent();
        String name = intent.getStringExtra(AppConstants.ExtraKeys.BOOK_NAME);
        // Strips every occurrence of the images library-type marker. The result is the key for the
        // bookmark and album lookups and the name passed to every activity started here.
        bookName = name.replace(AppConstants.LibraryTypes.IMAGES, "");

        updateChecker = new AppUtils();
        gridView = myFragmentView.findViewById(R.id.grid);

        progressBar = myFragmentView.findViewById(R.id.progressBar1);
        warningLayout = myFragmentView.findViewById(R.id.layout_warning);
        warningText = myFragmentView.findViewById(R.id.txt_warning);
        warningImage = myFragmentView.findViewById(R.id.img_warning);
        emptyText = myFragmentView.findViewById(R.id.txt_empty);
        emptyLayout = myFragmentView.findViewById(R.id.empty);

        screenSizeHelper = new ScreenHelper(getActivity().getApplicationContext());
        bookStore = new BookmarkManager(getActivity().getApplicationContext());

        updateNotification = myFragmentView.findViewById(R.id.imagegrid_updatenotif);
        updateNotification.setVisibility(View.GONE);
        updateMessage = myFragmentView.findViewById(R.id.download_dialog_msg_update);
        positiveButton = myFragmentView.findViewById(R.id.btn_positive_update);
        neutralButton = myFragmentView.findViewById(R.id.btn_nutral_update);
        negativeButton = myFragmentView.findViewById(R.id.btn_negative_update);
        updateOptionLayout = myFragmentView.findViewById(R.id.download_option_layout_update);
        openAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.open_drawer);
        closeAnimation = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.close_drawer);
        bookInfo = bookStore.getAlbumInfo(bookName, false);
        versionMessage = updateChecker.getVersionMessage(bookInfo);
        // The panel and its buttons are wired only when a version message exists. Otherwise the
        // panel stays hidden.
        if (versionMessage != null) {
            // Opens the panel, because updatePanelVisible is still false at this point.
            toggleUpdatePanel();
            negativeButton.setText(getResources().getString(R.string.button_cancel));
            positiveButton.setText(getResources().getString(R.string.txt_update));
            updateMessage.setText(getResources().getString(R.string.txt_image_update));
            // Only two choices are offered, so the neutral button is hidden.
            neutralButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Starts the downloader in update mode for this book, then slides the panel
                    // shut.
                    startActivity(new Intent(getActivity().getApplicationContext(), ImageXmlDownloaderActivity.class).putExtra("intentAction", "updateImages").putExtra("selectedBookName", bookName).putExtra(AppConstants.ExtraKeys.SOURCE_ACTIVITY, "ImageListActivity"));
                    toggleUpdatePanel();
                }
            });
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    toggleUpdatePanel();
                }
            });
        }

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                Intent i = new Intent(getActivity().getApplicationContext(), FullScreenViewActivity.class);
                // The tapped cell's position goes to the viewer as itemPosition, along with the
                // book name.
                i.putExtra("itemPosition", position);
                i.putExtra(AppConstants.ExtraKeys.BOOK_NAME, bookName);
                i.putExtra(AppConstants.ExtraKeys.SOURCE_ACTIVITY, "ImageListActivity");
                i.putExtra("loadAllImages", true);
                startActivity(i);
            }
        });


        warningLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Hides the warning and retries the load for the same book.
                warningLayout.setVisibility(View.GONE);
                loadImages(bookName);
            }
        });


        emptyLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialogBuilder alertDialogBuilder = new AlertDialogBuilder(getActivity());
                // Created here and handed to showDialog; the positive handler captures it and
                // dismisses it after starting the downloader.
                Dialog dialog = new Dialog(getActivity());

                alertDialogBuilder.showDialog(null, getResources().getString(R.string.alert_message), getResources().getString(R.string.alert_Positive_buttton), null, getResources().getString(R.string.alert_Negative_button), new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(getActivity(), ImageXmlDownloaderActivity.class).putExtra("intentAction", "updateImages").putExtra("selectedBookName", bookName).putExtra(AppConstants.ExtraKeys.SOURCE_ACTIVITY, "ImageListActivity"));
                        dialog.dismiss();
                    }
                }, null, null, dialog);
            }
        });

        return myFragmentView;
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the first one after onCreateView, which is where the
        // grid is first filled. Any existing adapter is cleared before loadImages builds a new
        // one.
        super.onResume();

        if (gridAdapter != null) {
            gridAdapter.clear();
        }

        loadImages(bookName);
    }
}
