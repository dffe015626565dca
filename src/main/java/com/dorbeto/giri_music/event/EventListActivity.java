/*
 * Shows a stored list of events, newest first, and refreshes it from a remote XML file in four
 * cases: when no list is stored, when the last update is old enough, when the screen is opened
 * from a notification, or when the user asks. A DownloadTask streams the file to app storage in
 * the background and counts it as a success only when the written length matches the server's
 * reported length. On the UI thread it then imports the file through eventUpdater, saves today's
 * date under "EventLastUpdateDate" and rebuilds the list. The downloadTask field marks whether a
 * download is pending: refresh taps cancel a pending one, and the list is rebuilt once the task
 * ends. When there is no network, a dialog offers either the system settings, with a retry on the
 * next resume through the static retryOnResume, or an immediate attempt.
 */
package com.dorbeto.giri_music.event;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.dorbeto.giri_music.R;
import com.dorbeto.giri_music.tab.AlbumDetailsActivity;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import unnamed.AppConstants;
import unnamed.AppUtils;
import unnamed.BaseActivity;
import unnamed.BookmarkManager;
import unnamed.DateHelper;
import unnamed.EventAdapter;
import unnamed.EventItem;
import unnamed.EventUpdater;
import unnamed.NetworkUtils;

public class EventListActivity extends BaseActivity {
	
	public ListView eventListView;
	public ArrayList<EventItem> eventList;
	public EventItem[] eventArray;
	public EventAdapter adapter;
	/**
	 * Set by a row tap and by building the long-press menu; onContextItemSelected reads this field
	 * rather than the menu info, so it must already hold the pressed row.
	 */
	public static EventItem selectedEvent;
	public BookmarkManager eventStore;
	public TextView titleText;
	public ImageButton backButton,refreshButton;
	public ProgressBar progressBar;
	public boolean isRefreshing=false;
	/**
	 * Set by the settings button of the no-network dialog; onResume clears it and starts one
	 * download attempt.
	 */
	public static boolean retryOnResume;
	
	/**
	 * Null when no download is pending; onPostExecute and the cancel toggles reset it to null.
	 */
	public DownloadTask downloadTask;
	public EventUpdater eventUpdater;
	public AdView adView;
	public DateHelper dateHelper;
	public Toolbar toolbar;
	public AppUtils uiHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_event_list);
		uiHelper=new AppUtils();
		eventListView=findViewById(R.id.listView_event);
		titleText=findViewById(R.id.textView_activityTitle);
		backButton=findViewById(R.id.title_back_button);		
		progressBar=findViewById(R.id.progressBar1);
		eventUpdater=new EventUpdater(getApplicationContext());
		eventStore=new BookmarkManager(getApplicationContext());
		dateHelper=new DateHelper();
		toolbar=uiHelper.setupToolbar(this,R.id.toolbar_eventlist);
		setSupportActionBar(toolbar);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		refreshButton=toolbar.findViewById(R.id.Button_refresh_toolbar);		
		refreshButton.setOnClickListener( new View.OnClickListener() {					
			@Override
			public void onClick(View v) {
				// Works as a toggle: with no task pending, a tap starts a download or shows the
				// no-network dialog; with one pending, a tap cancels it.
				if(downloadTask==null){
					if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
						downloadTask=new DownloadTask();
						downloadTask.execute();
					}else{
						showSlowInternetDialog();
					}
				}else{
					// A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the
					// field is cleared here rather than there.
					downloadTask.cancel(true);
					downloadTask=null;
				}			
			}
		});

		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();				
			}
		});
		String action=getIntent().getStringExtra("action");
		// Runs before the notification check below, so a stale or empty store can start a download
		// even when the notification branch does not.
		refreshIfStale();
		if(action!=null&&action.equalsIgnoreCase("notification")){
			if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
				downloadTask=new DownloadTask();
				downloadTask.execute();
			}else{
				showSlowInternetDialog();
			}
		}
		setupAdView();
		eventListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, android.view.View view,
					int position, long id) {
				// The row view's tag holds its EventItem. It is kept in the static selectedEvent,
				// which a long press on a row sets as well.
				selectedEvent=(EventItem) view.getTag();
				// An empty link skips the browser, but a non-empty albumId still opens
				// AlbumDetailsActivity; a row with both starts two activities, with the details
				// screen started last.
				String url=selectedEvent.link;
				if(!url.equals("")){
					Intent intent=new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri.parse(url));
					startActivity(intent);
				}				
				String albumId=selectedEvent.albumId;				
				if(albumId!=null&&!albumId.equals("")){
					Intent detailsIntent=new Intent(getApplicationContext(),AlbumDetailsActivity.class);
					detailsIntent.putExtra(AppConstants.ExtraKeys.albumId,selectedEvent.albumId);
					detailsIntent.putExtra(AppConstants.ExtraKeys.source,"EventListActivity");
					startActivity(detailsIntent);
				}
			}
		});
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// Only rows of the event list get this menu; the calendar item with id 1 appears only for
		// an event with a non-empty date.
		if(v.getId()==R.id.listView_event){
			AdapterView.AdapterContextMenuInfo itemMenuInfo = (AdapterView.AdapterContextMenuInfo) menuInfo;
			selectedEvent=(EventItem) itemMenuInfo.targetView.getTag();
			menu.setHeaderTitle("Select Option");
			if(selectedEvent!=null&&!selectedEvent.date.equals("")){
				menu.add(Menu.NONE,1,1,"Add To Calender");
			}
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
		String url;
		// Stays 0 when the stored date fails to parse, because the exception is swallowed; the
		// calendar is then opened at epoch time 0.
		long startTime=0;
		switch(item.getItemId()){
		case 0:
			url=selectedEvent.link;
			if(!url.equals("")){
				Intent intent=new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
			break;
		case 1:
			String eventDate=selectedEvent.date;
			// The stored date must be a day, a month abbreviation in the device locale and a
			// four-digit year, joined by hyphens; parse yields midnight in the default time zone.
			SimpleDateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy");
			try{
				Date date =formatter.parse(eventDate);
				startTime=date.getTime();
			}catch(Exception e){}
			// Asks a calendar app to open a prefilled all-day event; "FREQ=YEARLY" makes it repeat
			// every year.
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("beginTime", startTime);
			intent.putExtra("allDay", true);
			intent.putExtra("rrule", "FREQ=YEARLY");
			intent.putExtra("title", selectedEvent.title);
			intent.putExtra("eventLocation",selectedEvent.location);
			intent.putExtra("description",selectedEvent.description);
			startActivity(intent);
			break;
		}
		// Every menu item is reported as handled.
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on each resume shows data imported while the screen was away; registering
		// here lets rows be long-pressed.
		updateEventList();
		registerForContextMenu(eventListView);
		if(retryOnResume){
			// Cleared before the attempt, so each trip to settings gives exactly one retry.
			retryOnResume=false;
			if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
				downloadTask=new DownloadTask();
				downloadTask.execute();
			}else{
				showSlowInternetDialog();
			}
		}
	}
	
	// Downloads the list when none is stored, or when at least the update interval
	// of whole days lies between the last update and today.
	public void refreshIfStale(){
		try{

			// With nothing stored, the download starts without the network check or dialog; the
			// task checks connectivity itself and toasts if it is offline.
			if(eventStore.getEvents()==null){
				downloadTask=new DownloadTask();
				downloadTask.execute();
			}else{				
				Calendar currentDate=dateHelper.parseDate(dateHelper.getCurrentDate());
				SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
				// onPostExecute writes this key only after a successful import, so until then the
				// default string is what gets parsed.
				String lastDate=preferences.getString("EventLastUpdateDate", "00/00/0000");
				Calendar lastUpdatedDate=dateHelper.parseDate(lastDate);
				long daysDiff=dateHelper.daysBetween(lastUpdatedDate, currentDate);
				// Both signs are checked, so a last date far in the future also triggers a
				// refresh; with an interval of 7, differences of 7 or -7 refresh, and 6 or -6 do
				// not.
				if(daysDiff>=AppConstants.eventUpdateInterval||daysDiff<=-AppConstants.eventUpdateInterval){
					if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
						downloadTask=new DownloadTask();
						downloadTask.execute();
					}else{
						showSlowInternetDialog();
					}
				}
			}
		}catch(Exception e)
		{
			e.printStackTrace();
			finish();
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_unexpected_error), Toast.LENGTH_SHORT).show();
			
		}
	}
	
	public void updateEventList(){
		if(adapter!=null){
			adapter.clear();
		}
		titleText.setText(getResources().getString(R.string.txt_news_alerts));
		eventArray=eventStore.getEvents();

		if(eventArray!=null){
			eventList=new ArrayList<EventItem>();
			// Walks the stored array backwards, so stored [A, B, C] is shown as C, B, A with the
			// last stored event on top.
			for(int i=eventArray.length-1;i>=0;i--){
				eventList.add(eventArray[i]);
			}
			adapter=new EventAdapter(EventListActivity.this, R.layout.layout_event_list_item, eventList);
			eventListView.setAdapter(adapter);
		}else{
			// With no stored events, the screen stays open only while a download is pending;
			// onPostExecute clears the task before calling this, so a failed first download then
			// closes the screen with a toast.
			if(downloadTask==null){
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_event_list_empty), Toast.LENGTH_SHORT).show();
				finish();
			}
		}
	}

	/**
	 * Same toggle as the toolbar refresh button; the View parameter gives it the shape of a click
	 * handler.
	 */
	public void RefreshAppData(View v) {		
		if(downloadTask==null){
			if(NetworkUtils.isNetworkAvailable(getApplicationContext())){
				downloadTask=new DownloadTask();
				downloadTask.execute();
			}else{
				showSlowInternetDialog();
			}
		}else{
			downloadTask.cancel(true);
			downloadTask=null;
		}
		
	}
	
	public void backPress(View v){
		finish();
	}
	
	/**
	 * Takes no parameters and always returns null; the outcome is reported through success, which
	 * only doInBackground sets.
	 */
	public class DownloadTask extends AsyncTask<String, String, String> {
		public boolean success=false;
		@Override
		public String doInBackground(String... params) {
			Log.d("EventListActivity","downloading started");
			  try{					
				  if(uiHelper.isNetworkConnected(getApplicationContext())) {
					  Log.d("EventListActivity","connecting.........................");
					  File dataDir = getExternalFilesDir(".system data/SO/android/secured"); 
					  URL url = new URL(getResources().getString(R.string.EVENT_LIST_DOWNLOAD_PATH).replaceAll(" ", "%20")+getResources().getString(R.string.cm_event_list_xml_file).replaceAll(" ", "%20"));
					  // This setting is static for the whole process; a redirect is not a 200
					  // reply, so it is reported as "NO INTERNET".
					  HttpURLConnection.setFollowRedirects(false);
					  HttpURLConnection con = (HttpURLConnection) url.openConnection();
					  // A HEAD request fetches only the headers; asking for identity encoding
					  // makes Content-Length the raw byte count compared with the file length
					  // below.
					  con.setRequestMethod( "HEAD" );
					  con.setRequestProperty("Accept-Encoding", "identity");
					  con.setConnectTimeout(10000);
					  con.setUseCaches(false);
					  if(con.getResponseCode() == HttpURLConnection.HTTP_OK) {
						  Log.d("EventListActivity","connected........");
						  int serverfileLength=con.getContentLength();
						  Log.d("EventListActivity","serverfileLength........"+serverfileLength);
						  File writeFile = new File(dataDir.getAbsolutePath()+"/"+getResources().getString(R.string.cm_event_list_xml_file));
						  // Any file or directory at the path is removed first, so the length
						  // check below compares 0 with the server length and skips fetching only
						  // when the server reports zero bytes.
						  if(writeFile.isDirectory()) writeFile.delete();
						  if(writeFile.exists()) writeFile.delete();
						  if(!writeFile.exists()){
							  if(writeFile.length()!=con.getContentLength()){
								  // The body comes from a separate GET through openStream, not
								  // from the HEAD connection.
								  InputStream input = new BufferedInputStream(url.openStream(),100000);
								  OutputStream output = new FileOutputStream(dataDir.getAbsolutePath()+"/"+getResources().getString(R.string.cm_event_list_xml_file));
								  byte data[] = new byte[2048];
								  long total = 0;
								  int count;
								  while ((count = input.read(data)) != -1) {
									  if(isCancelled()){
										  output.flush();
										  output.close();
										  input.close();  
									  }else{
										  total += count;
										  // For example, 1024 of 4096 bytes gives 25; if the
										  // server reports no length (-1), the result turns
										  // negative and is clamped to 0.
										  int percent=(int) (total*100/serverfileLength);
										  if(percent<0){
											  percent=0;
											  total=0;
										  }
										  publishProgress(""+percent);
										  Log.d("EventListActivity","progress status :"+percent);
										  output.write(data, 0, count);
									  }
								  }
								  output.flush();
								  output.close();
								  input.close();  
							  }
						  }
						  // Success needs an exact length match with the HEAD reply; a mismatched
						  // file is deleted so no partial copy remains.
						  if(writeFile.length()==con.getContentLength()){
							  success=true;
						  }else{
							  writeFile.delete();
						  }
					  }else{
						  publishProgress("NO INTERNET");
						  Log.e("EventListActivity","connection time out");
					  }
				  }else{
					  Log.e("EventListActivity","connection time out");
					  publishProgress("CONNECTION TIME OUT");
				  }
			  }catch(Exception e){
				  Log.d("EventListActivity","ERROR...."+e.getMessage()+"--->"+e.toString());
			  }
		return null;
		}
		@Override
		public void onPostExecute(String result) {
			getProgressBar(EventListActivity.this).setVisibility(View.GONE);
			// The date is saved only when importEvents reports success, so a failed import leaves
			// the old date and the staleness check asks again later.
			if(success){
				// Tells importEvents whether a list was already stored before this download.
				boolean isDataAvailable=eventStore.getEvents()!=null;
				if(eventUpdater.importEvents(getApplicationContext(),isDataAvailable)){
					SharedPreferences preferences=PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor=preferences.edit();
					String currentDate=dateHelper.getCurrentDate();
					editor.putString("EventLastUpdateDate", currentDate);
					editor.commit();
					Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_data_updated_success), Toast.LENGTH_LONG).show();
				}
			}
			// Cleared before the rebuild so updateEventList can close the screen when nothing was
			// stored.
			downloadTask=null;
			updateEventList();
			super.onPostExecute(result);
		}
		@Override
		public void onProgressUpdate(String... progress) {
			super.onProgressUpdate(progress);
			// Numeric percentages are published but ignored here; only the two failure strings
			// from doInBackground show a toast.
			if(progress[0].equals("NO INTERNET")||progress[0].equals("CONNECTION TIME OUT"))
				Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_event_list_no_interNet_connection),Toast.LENGTH_SHORT).show();
		}
	
		@Override
		public void onCancelled() {
			super.onCancelled();
			getProgressBar(EventListActivity.this).setVisibility(View.GONE);
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			// Raised above the list so it stays visible during the download.
			getProgressBar(EventListActivity.this).setVisibility(View.VISIBLE);
			getProgressBar(EventListActivity.this).bringToFront();
		}
	}
	
	/**
	 * The ad and its container stay hidden until onAdLoaded shows them; a failed load hides both.
	 */
	public final void setupAdView(){
		LinearLayout adLayout = findViewById(R.id.layout_ad_view);
		adView = findViewById(R.id.adView);
		adView.setVisibility(View.GONE);
		AdRequest adReq = new AdRequest.Builder().build();
		adView.loadAd(adReq);
		adView.setAdListener(new AdListener(){
			@Override
			public void onAdFailedToLoad(LoadAdError error) {
				super.onAdFailedToLoad(error);
				adView.setVisibility(View.GONE);
				Log.d("EventListActivity", "ad loading fail"+error);
				adLayout.setVisibility(View.GONE);
			}
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
				adView.setVisibility(View.VISIBLE);
				adLayout.setVisibility(View.VISIBLE);
			}
		});
	}
	
	public static ProgressBar getProgressBar(EventListActivity act){
		return act.progressBar;
	}
	
	/**
	 * "Change setting" sets retryOnResume before opening system settings; "Continue" starts a
	 * download at once without checking the network; the neutral button is hidden.
	 */
	public void showSlowInternetDialog(){
		final Dialog dialog = new Dialog(this);
		dialog.getWindow();
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);	
		dialog.setContentView(R.layout.layout_popup);
		dialog.setCancelable(true);
		TextView title = dialog.findViewById(R.id.download_dialog_title);
		TextView msg = dialog.findViewById(R.id.download_dialog_msg);
		title.setText(R.string.txt_title_slow_internet);
		msg.setText(R.string.txt_message_slow_internet);
		Button yes = dialog.findViewById(R.id.btn_positive);
		Button neutralBtn = dialog.findViewById(R.id.btn_nutral);
		Button repeat = dialog.findViewById(R.id.btn_negative);
		yes.setText(R.string.txt_change_setting);
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				retryOnResume=true;
				Intent intent= new Intent(Settings.ACTION_SETTINGS);
				startActivity(intent);
				dialog.dismiss();
			}
		});
		neutralBtn.setVisibility(View.GONE);
		repeat.setText(R.string.txt_Continue);
		repeat.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				downloadTask=new DownloadTask();
				downloadTask.execute();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
