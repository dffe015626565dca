/*
 * Refreshes a book's images. The activity first clears Glide's memory and disk caches, then either
 * deletes the book's stored images and finishes, or downloads the images XML file (named by a
 * string resource) from the book's images URL into app external storage. If the saved file's size
 * matches the length the server reported, EventUpdater imports it, the update date goes into
 * default shared preferences, and the book's image URLs are saved again. The caller name passed in
 * the intent chooses the feedback: AlbumDetailsActivity gets a result code and an error extra,
 * while the other callers get a progress bar and toasts.
 */
package com.dorbeto.giri_music.images;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.AlbumInfo;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import unnamed.DateHelper;
import unnamed.EventUpdater;
import com.bumptech.glide.Glide;

public class ImageXmlDownloaderActivity extends BaseActivity {

	/**
	 * Set in startDownload and cleared in onPostExecute.
	 */
	public ImageDownloadTask downloadTask;
	public String bookName = null;
	public String callerActivity;
	public AppUtils connectionHelper = new AppUtils();
	public BookmarkManager dbHelper;
	public AlbumInfo bookInfo;
	/**
	 * Assigned only for the three list callers; for AlbumDetailsActivity it stays null, which is
	 * why every use is guarded by a caller check.
	 */
	public ProgressBar progressBar;
	public EventUpdater imageUpdater;
	public DateHelper lastUpdateHelper;

	/**
	 * These are static, so the values last set in onPostExecute are shared by every instance and
	 * remain after this activity finishes.
	 */
	public static String imagesUrl;
	public static String imagesThumbUrl;
	public static String imagesDownloadUrl;	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		callerActivity = getIntent().getStringExtra(
				AppConstants.ExtraKeys.intentCaller);

		if (callerActivity
				.equalsIgnoreCase("AlbumDetailsActivity"))
			setContentView(R.layout.layout_imagexml_download);
		else if (callerActivity
				.equalsIgnoreCase("ChapterListActivity")
				|| callerActivity
						.equalsIgnoreCase("ChapterListTabActivity")
				|| callerActivity
						.equalsIgnoreCase("ImageListActivity")) {
			setContentView(R.layout.layout_imagexml_download);
			progressBar = findViewById(R.id.progressBar1);
		}

		imageUpdater = new EventUpdater(getApplicationContext());
		dbHelper = new BookmarkManager(getApplicationContext());
		lastUpdateHelper = new DateHelper();

		// Any non-null action starts the cache clear. "clearImages" stops after deleting the
		// images, and any other value leads on to the download.
		String intentAction = getIntent().getStringExtra("intentAction");
		if (intentAction != null) {
			bookName = getIntent().getStringExtra("selectedBookName");
			new ClearCacheTask().execute(intentAction);
		}else {
			Toast.makeText(getApplicationContext(),
					R.string.toast_unexpected_error,
					Toast.LENGTH_SHORT).show();
			finish();
	}
	}

	/**
	 * Called from ClearCacheTask.onPostExecute on the UI thread; if the task fails to start, the
	 * activity ends with an error toast.
	 */
	public void startDownload() {
		try {
			downloadTask = new ImageDownloadTask();
			downloadTask.execute();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(),
					R.string.toast_unexpected_error,
					Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	public class ImageDownloadTask extends AsyncTask<String, String, String> {

		public boolean downloadSuccess = false;

		@Override
		public void onPreExecute() {
			super.onPreExecute();
			Log.d("GetImagesDataAsync","onPreExecute");
			if (!callerActivity
					.equalsIgnoreCase("AlbumDetailsActivity")) {
				getProgressBar(ImageXmlDownloaderActivity.this).setVisibility(View.VISIBLE);
				getProgressBar(ImageXmlDownloaderActivity.this).bringToFront();
			}
		}

		@Override
		public String doInBackground(String... params) {
			Log.d("GetImagesDataAsync","doInBackground");
			Log.d("ImageXml", "downloading started");
			try {

				if (connectionHelper.isNetworkConnected(getApplicationContext())) {
					Log.d("ImageXml", "connecting.........................");

					// Reads the album record on the worker thread; its images URL is the base for
					// the XML address.
					bookInfo = dbHelper.getAlbumInfo(bookName, false);

					File imagesDir = getExternalFilesDir(".system data/SO/android/secured/images");
					if (!imagesDir.exists())
						imagesDir.mkdir();
					// Only spaces are encoded here, so a folder named "my images" becomes
					// "my%20images" while other characters pass unchanged.
					URL url = new URL((bookInfo.getImagesUrl() + "/" + getResources().getString(R.string.images_xml_file)).replaceAll(" ", "%20"));

					// This is a static setting that applies to later HttpURLConnection instances
					// in the process too; a redirect reply is not HTTP_OK and ends in the timeout
					// log.
					HttpURLConnection.setFollowRedirects(false);
					HttpURLConnection con = (HttpURLConnection) url
							.openConnection();
					// HEAD only checks availability and length; the body is fetched later by a
					// separate GET through url.openStream().
					con.setRequestMethod("HEAD");
					// An empty Accept-Encoding asks the server not to compress, so the reported
					// Content-Length should match the bytes written, which the size check below
					// relies on.
					con.setRequestProperty("Accept-Encoding", "");
					con.setConnectTimeout(10000);
					if (con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						Log.d("ImageXml", "connected........");

						int lenght = con.getContentLength();
						Log.d("ImageXml", "serverfileLength........" + lenght);

						File file = new File(imagesDir
								.getAbsolutePath()
								+ "/"
								+ getResources().getString(
										R.string.images_xml_file));
						// Any old copy is removed first, so the file compared below holds only
						// this download.
						if (file.isDirectory())
							file.delete();
						if (file.exists())
							file.delete();
						if (!file.exists() && file.length() != con.getContentLength()) {
								InputStream input = new BufferedInputStream(
										url.openStream(), 10000);
								OutputStream output = new FileOutputStream(
										imagesDir
												.getAbsolutePath()
												+ "/"
												+ getResources()
														.getString(
																R.string.images_xml_file));

								byte data[] = new byte[2048];
								long total = 0;
								int count;
								while ((count = input.read(data)) != -1) {
									if (isCancelled()) {
										// Close the streams if the task was cancelled
										// while it was downloading
										output.flush();
										output.close();
										input.close();
										continue;
									} else {
										total += count;
										// publishing the progress....
										int progress = (int) (total * 100 / lenght);
										if (progress < 0) {
											progress = 0;
											total = 0;
										}
										publishProgress("" + progress);
										Log.d("ImageXml", "progress status :"
												+ progress);
										output.write(data, 0, count);
									}
								}

								output.flush();
								output.close();
								input.close();

						}
						// Success means the saved file has exactly the HEAD length; a short file
						// is deleted so a partial XML is never imported.
						if (file.length() == con.getContentLength()) {
							downloadSuccess = true;
						} else {
							file.delete();
						}
					} else {
						Log.e("ImageXml", "connection time out");
					}
				} else {
					Log.e("ImageXml", "connection time out");
					// This text matches the check in onProgressUpdate, which shows the
					// no-connection toast on the UI thread.
					publishProgress("CONNECTION TIME OUT");
				}
			} catch (Exception e) {
				// Exceptions are only logged; downloadSuccess stays false, so onPostExecute
				// reports the XML as not found.
				Log.d("ImageXml", "ERROR...." + e.getMessage() + "--->"
						+ e.toString());
			}
			return null;
		}

		@Override
		public void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			if (progress[0].equals("NO INTERNET")
					|| progress[0].equals("CONNECTION TIME OUT"))
				Toast.makeText(
						getApplicationContext(),
						getResources().getString(
								R.string.toast_event_list_no_interNet_connection),
						Toast.LENGTH_SHORT).show();
		}

		@Override
		public void onPostExecute(String result) {
			Log.d("GetImagesDataAsync","onPostExecute");
			Toast toast;
			Intent resultIntent = new Intent(getApplicationContext(),
					AlbumDetailsActivity.class);
			if (!callerActivity
					.equalsIgnoreCase("AlbumDetailsActivity"))
				getProgressBar(ImageXmlDownloaderActivity.this).setVisibility(View.GONE);
			if (downloadSuccess) {
				// The default-preference date and the URL update happen only after a successful
				// import, never after the download alone.
				if (imageUpdater
						.importImages(getApplicationContext())) {
					SharedPreferences.Editor editor = PreferenceManager
							.getDefaultSharedPreferences(
									getApplicationContext()).edit();
					editor.putString("imagesLastUpdateDate",
							lastUpdateHelper.getCurrentDate());
					editor.commit();

					// Re-reads the album after the import and stores its three image URLs both in
					// the static fields and through updateImageUrls.
					bookInfo = dbHelper.getAlbumInfo(bookName, false);
					imagesUrl = bookInfo.getImagesUrl();
					imagesThumbUrl = bookInfo.getSmallImageUrl();
					imagesDownloadUrl = bookInfo.getLargeImageUrl();

					dbHelper.updateImageUrls(imagesUrl, imagesThumbUrl,
							imagesDownloadUrl, bookName);

					// The AlbumDetailsActivity intent only carries result data back to the caller;
					// it is never started here.
					setResult(RESULT_OK, resultIntent);
					if (!callerActivity
							.equalsIgnoreCase("AlbumDetailsActivity")) {
						toast = Toast.makeText(
								getApplicationContext(),
								R.string.toast_images_updated,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				} else {
					if (callerActivity
							.equalsIgnoreCase("AlbumDetailsActivity")) {
						// The error extra is a resolved String, as in the not-found branch below.
						resultIntent.putExtra(AppConstants.ExtraKeys.intentErrormsg,
								getResources().getString(R.string.toast_error_fetching_image));
						setResult(RESULT_CANCELED, resultIntent);
						AppUtils.dismissProgressDialog();
					} else {
						toast = Toast.makeText(
								getApplicationContext(),
								R.string.toast_error_fetching_image,
								Toast.LENGTH_SHORT);
						toast.show();
					}
				}
			} else {
				if (callerActivity
						.equalsIgnoreCase("AlbumDetailsActivity")) {
					resultIntent.putExtra(
							AppConstants.ExtraKeys.intentErrormsg,
							getResources().getString(
									R.string.toast_image_xml_not_found));
					setResult(RESULT_CANCELED, resultIntent);
					AppUtils.dismissProgressDialog();
				} else {
					toast = Toast.makeText(
							getApplicationContext(),
							getResources().getString(
									R.string.toast_image_xml_not_found),
							Toast.LENGTH_SHORT);
					toast.show();
				}
			}
			downloadTask = null;
			super.onPostExecute(result);
			// Every outcome ends the activity, so the caller resumes with whatever result was set
			// above.
			finish();
		}

		@Override
		public void onCancelled() {
			super.onCancelled();
			Log.d("ImageXml", "downloading cancel...");
			// AsyncTask does not run onPostExecute after a cancel, so this only hides the bar and
			// does not finish the activity.
			if (!callerActivity
					.equalsIgnoreCase("AlbumDetailsActivity")) {
				getProgressBar(ImageXmlDownloaderActivity.this).setVisibility(View.GONE);
			}
		}

	}

	public class ClearCacheTask extends AsyncTask<String, String, String> {

		@Override
		public void onPreExecute() {
			if (!callerActivity
					.equalsIgnoreCase("AlbumDetailsActivity")) {
				getProgressBar(ImageXmlDownloaderActivity.this).setVisibility(View.VISIBLE);
				getProgressBar(ImageXmlDownloaderActivity.this).bringToFront();
			}
			// Runs on the UI thread before doInBackground, so the memory cache is cleared here and
			// the disk cache in the background.
			Glide.get(getApplicationContext())
					.clearMemory();
			Log.d("ClearImageCacheAsync","onPreExecute");
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... params) {
			Log.d("ClearImageCacheAsync","doInBackground");
			String value = "";

			value = params[0];

			// Glide requires clearDiskCache to run off the UI thread, which is why it sits here
			// rather than in onPreExecute.
			Glide.get(getApplicationContext()).clearDiskCache();

			// The book's stored images are removed only for the "clearImages" action; the caches
			// are cleared for every action.
			if ("clearImages".equalsIgnoreCase(value))
				dbHelper.deleteImages(bookName);

			return value;
		}

		@Override
		public void onPostExecute(String result) {
			Log.d("ClearImageCacheAsync","onPostExecute");
			super.onPostExecute(result);

			// The result is the action string passed to execute in onCreate.
			if ("clearImages".equalsIgnoreCase(result)) {
				Toast.makeText(
						getApplicationContext(),
						R.string.toast_images_deleted,
						Toast.LENGTH_SHORT).show();
				finish();
			} else {
				startDownload();
			}
		}
	}

	/**
	 * Returns null for AlbumDetailsActivity callers, because onCreate leaves the field unset for
	 * them.
	 */
	public static ProgressBar getProgressBar(ImageXmlDownloaderActivity activity) {
		return activity.progressBar;
	}
}
