package unnamed;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbeto.giri_music.DownloadManagerNewActivity;
import com.dorbeto.giri_music.R;

/**
 * One row of the download queue: the track's title, a status line, the progress (0 to 100), a mark
 * once the track is downloaded, and a button that cancels the track's download and, once
 * cancelled, queues it again. The row is added to the queue screen's container when it is built.
 */
public class DownloadRowView {
    public Context context;
    public View row;
    public TextView titleView;
    public TextView statusView;
    public ProgressBar progressBar;
    public ImageView doneMark;
    public Button actionButton;
    public String key;
    public boolean cancelled = false;

    /**
     * Builds a row and adds it to the container with the given id on the queue screen.
     */
    public DownloadRowView(Context context, int containerId) {
        this.context = context;
        ViewGroup container = ((Activity) context).findViewById(containerId);
        row = LayoutInflater.from(context).inflate(R.layout.download_row_layout, container, false);
        titleView = row.findViewById(R.id.download_row_title);
        statusView = row.findViewById(R.id.download_row_status);
        progressBar = row.findViewById(R.id.download_row_progress);
        doneMark = row.findViewById(R.id.download_row_done);
        actionButton = row.findViewById(R.id.download_row_action);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAction();
            }
        });
        container.addView(row);
    }

    /**
     * Cancels the row's download; on a cancelled row, queues the track again (as a new row).
     */
    public void onAction() {
        DownloadManagerNewActivity queue = (DownloadManagerNewActivity) context;
        if (!cancelled) {
            cancelled = true;
            queue.cancelTask(Integer.parseInt(key));
            actionButton.setText(R.string.button_Retry);
        } else {
            actionButton.setVisibility(View.GONE);
            queue.queueItem(Integer.parseInt(key));
        }
    }

    /** Shows the track's title. */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Keeps the index of the row's item in the queue, as text. */
    public void setKey(String key) {
        this.key = key;
    }

    /** Sets the progress, 0 to 100. */
    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    /** Sets the status line. */
    public void setStatus(String status) {
        statusView.setText(status);
    }

    /** Shows the row. */
    public void show() {
        row.setVisibility(View.VISIBLE);
    }

    /** Shows the status line. */
    public void showStatus() {
        statusView.setVisibility(View.VISIBLE);
    }

    /** Hides the status line. */
    public void hideStatus() {
        statusView.setVisibility(View.GONE);
    }

    /** Hides the progress. */
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /** Marks the track downloaded: nothing is left to cancel, and the mark shows. */
    public void markCompleted() {
        actionButton.setVisibility(View.GONE);
        showCompleted();
    }

    /** Shows the downloaded mark. */
    public void showCompleted() {
        doneMark.setVisibility(View.VISIBLE);
    }
}
