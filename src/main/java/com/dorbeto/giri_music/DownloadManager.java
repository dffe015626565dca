/*
 * An activity that reads an album id, base URL and source type from its intent and starts a
 * background task to fetch that album's data file into a per-album folder under the app's external
 * files area. The task checks the network and the id, compares the local file's length with the
 * length the server reports, and streams the file only when they differ, leaving its outcome in
 * succeeded and statusMessage. Back on the UI thread, onPostExecute renames the file to the XML
 * extension, imports it, stores the album details, renames it back, sets the result and finishes.
 * The task overwrites the activity's albumId and baseUrl fields.
 */
package com.dorbeto.giri_music;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.ActivityHelper;
import unnamed.AlbumInfo;
import unnamed.AppConstants.ExtraKeys;
import unnamed.AppConstants.FileExtensions;
import unnamed.AppConstants.LibraryTypes;
import unnamed.AppUtils;
import unnamed.BookmarkManager;
import unnamed.EventUpdater;
import unnamed.FileDeleter;

public class DownloadManager extends Activity {

	/**
	 * Static, so shared by all instances; set only after a successful import, from the stored
	 * album info.
	 */
	public static String albumName, albumArtist, albumArt;

	public ActivityHelper fileUtils = new ActivityHelper();
	public EventUpdater xmlImporter = new EventUpdater(DownloadManager.this);
	public AppUtils uiUtils = new AppUtils();
	public BookmarkManager database;
	public DownloadTask downloadTask;
	public String sourceType, baseUrl, albumId;

	/**
	 * Arguments go in the order doInBackground reads them: params[0] is the base URL, params[1]
	 * the album id.
	 */
	public void startDownload() {
		try {
			downloadTask = new DownloadTask(DownloadManager.this);
			downloadTask.execute(baseUrl, albumId);
		} catch (Exception ex) {
			ex.printStackTrace();
			Toast.makeText(this.getApplicationContext(),
					R.string.toast_unexpected_error, Toast.LENGTH_SHORT).show();
			DownloadManager.this.finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_imagexml_download);
		// A missing extra gives null; a null id fails isWithinAlbumBase, so the task ends with an
		// error toast.
		albumId = getIntent().getStringExtra(ExtraKeys.EXTRA_ALBUM_ID);
		baseUrl = getIntent().getStringExtra(ExtraKeys.EXTRA_BASE_URL);
		sourceType = getIntent().getStringExtra(ExtraKeys.EXTRA_SOURCE_TYPE);
		startDownload();
	}

	/** DownloadTask Implementation */
	public class DownloadTask extends AsyncTask<String, String, String> {
		public Context context;
		public String statusMessage;
		/**
		 * onPostExecute reads succeeded; cancelRequested is checked once per chunk in the copy
		 * loop.
		 */
		public boolean succeeded = false, cancelRequested = false;
		public File albumDir;

		public DownloadTask(Context context) {
			this.context = context;
			// Sets the activity's database field, which onPostExecute relies on, so a task must be
			// built before any result is handled.
			database = new BookmarkManager(this.context);
		}

		@Override
		public String doInBackground(String... params) {
			albumId = params[1];
			baseUrl = params[0];
			if (uiUtils.isNetworkConnected(context)) {
				if (!isWithinAlbumBase(albumId)) {
					statusMessage = DownloadManager.this
							.getString(R.string.toast_unexpected_error);
					succeeded = false;
					return null;
				}
				albumDir = getExternalFilesDir(".system data/SO/android/secured/"
						+ albumId);
				// For the default source an old folder is wiped, so the file is always fetched
				// again; other sources may keep a file whose size still matches.
				if (LibraryTypes.DEFAULT_SOURCE.equals(sourceType)
						&& albumDir.exists()) {
					// Delete the previous downloaded album
					new FileDeleter().deleteRecursively(albumDir);
				}

				// Create album directory
				if (!albumDir.exists())
					albumDir.mkdir();
				try {
					// Base B and id 42 give B/42 plus the data extension; only spaces are
					// URL-encoded.
					baseUrl = params[0] + "/" + albumId + FileExtensions.soxExtension;
					URL url = new URL(baseUrl.replaceAll(" ", "%20"));
					HttpURLConnection connection = (HttpURLConnection) url
							.openConnection();
					// HEAD reads just the length; the empty Accept-Encoding asks for an
					// uncompressed body so that length can match the file on disk.
					connection.setRequestMethod("HEAD");
					connection.setRequestProperty("Accept-Encoding",
							"");
					connection.setUseCaches(false);
					int serverFileSize = connection.getContentLength();
					File compareFile = new File(albumDir.getAbsolutePath() + "/"
							+ albumId + FileExtensions.soxExtension);
					// A file whose size equals the server's length counts as up to date; its
					// content is not compared.
					if (!compareFile.exists()
							|| compareFile.length() != connection
									.getContentLength()) {
						// A directory at the target path is removed so the output stream can
						// create a file there.
						if (compareFile.isDirectory()) {
							compareFile.delete();
						}
						// this will be useful to display download percentage
						InputStream input = new BufferedInputStream(
								url.openStream(), 100000);
						OutputStream output = new FileOutputStream(
								albumDir.getAbsolutePath()
										+ "/" + albumId
										+ FileExtensions.soxExtension);

						byte data[] = new byte[2048];
						long total = 0;
						int count;
						while ((count = input.read(data)) != -1) {
							// A cancelled copy leaves a partial file and succeeded stays false.
							if (isCancelled() || cancelRequested) {
								// flushing output
								output.flush();
								// closing streams
								output.close();
								input.close();
								statusMessage = (DownloadManager.this
										.getString(R.string.toast_unexpected_error));
								return null;
							}
							total += count;
							// publishing the progress....
							publishProgress("" + (int) ((total * 100) / serverFileSize));
							output.write(data, 0, count);
						}
						// flushing output
						output.flush();
						// closing streams
						output.close();
						input.close();
						succeeded = true;
						statusMessage = "Album Information Downloaded";
					} else {
						succeeded = true;
						statusMessage = "Album-information is up-to-date";
					}

				} catch (Exception e) {
					Log.d("AlbumDetailsActivity",
							"ERROR...." + e.getMessage() + "--->"
									+ e.toString());
					if (e instanceof FileNotFoundException) {
						statusMessage = "This Album is temporarily unavailable on server.\n"
								+ "Please try again later!";
					} else if (String.valueOf(e.getMessage()).contains("unresolve")) {
						statusMessage = "Connection timed out!";
					} else {
						statusMessage = "" + e.getMessage();
					}
					succeeded = false;
				}
			} else {
				// succeeded stays false, so onPostExecute shows this message and cancels.
				statusMessage = DownloadManager.this
						.getString(R.string.toast_event_list_no_interNet_connection);
			}
			return null;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			AppUtils.dismissProgressDialog();
			boolean finishActivity = false;
			if (succeeded) {
				AlbumInfo albumInfo;
				// Only the second argument differs, depending on whether the id carries the online
				// marker.
				if (albumId.contains(LibraryTypes.ONLINE_ALBUM_MARKER)) {
					albumInfo = database.getAlbumInfo(
							albumId, false);
				} else {
					albumInfo = database.getAlbumInfo(
							albumId, true);
				}
				File directory=getExternalFilesDir(".system data/SO/android/secured/" +albumId);
				// The file is renamed to the XML extension only for the import, and the call after
				// this block always renames it back, whether or not the import succeeded.
				if(fileUtils.replaceExtension(directory, FileExtensions.soxExtension, FileExtensions.xmlExtension)){
					if (xmlImporter
							.importBooks(getApplicationContext(), albumId)) {
						albumName=albumInfo.getAlbumName();
						albumArtist=albumInfo.getAuthorName();
						albumArt=albumInfo.getSmallImageUrl();
						database.saveAlbumInfo(albumName,
								albumArtist, albumArt,
								albumId);
						Log.d("AlbumDetailsActivity",
								"All Data Inserted Successfully!");
						finishActivity = true;
					} else {
						// The activity still finishes below, with this cancelled result.
						DownloadManager.this.setResult(RESULT_CANCELED);
						Log.d("AlbumDetailsActivity",
								"XML-Data Import Failed");
						statusMessage = "Error occured while reading Album Info\n"
								+ "Please Try Again!";
						Toast.makeText(context,
								statusMessage,
								Toast.LENGTH_LONG).show();
						finishActivity = false;
					}
				}else{
					Log.d("AlbumDetailsActivity", "SOX to XML Extension change Failed");
					statusMessage = "Error occured while reading Album info\n"
							+ "Please Try Again!";
					Toast.makeText(context,
							statusMessage,
							Toast.LENGTH_LONG).show();
				}

				fileUtils.replaceExtension(directory, FileExtensions.xmlExtension,FileExtensions.soxExtension);

				// When the rename fails, no result is set and the activity still finishes, so the
				// caller receives the default result (RESULT_CANCELED) after the toast.
				if (finishActivity) {
					DownloadManager.this.setResult(RESULT_OK);
				}
			} else {
				DownloadManager.this.setResult(RESULT_CANCELED);
				Toast.makeText(context, statusMessage, Toast.LENGTH_LONG)
						.show();
			}
			DownloadManager.this.finish();
		}

		/**
		 * The trailing separator stops a sibling such as securedX from passing the prefix test; an
		 * empty id resolves to base itself, lacks the separator and is rejected, as is "../x".
		 */
		private boolean isWithinAlbumBase(String id) {
			File base = getExternalFilesDir(".system data/SO/android/secured");
			if (base == null || id == null) {
				return false;
			}
			try {
				String basePath = base.getCanonicalPath() + File.separator;
				return new File(base, id).getCanonicalPath().startsWith(basePath);
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Only calls super, so the percentages published during the copy are not shown here.
		 */
		@Override
		public void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Avoids a second dialog; onPostExecute dismisses it.
			if (!uiUtils.isProgressDialogShowing()) {
				AppUtils.createProgressDialog(context,
						getResources().getString(R.string.txt_please_wait));
				AppUtils.showProgressDialog();
			}
		}
	}
}
