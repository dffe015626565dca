/*
 * Test screen that times JSON requests and lists album names from a stored file. The single-row
 * button goes through startFetch and fetchIfOnline, which checks the network first. The all button
 * switches to the slider URL and starts an "all" request with no network check. The get button
 * reads LATEST.txt from external storage. JsonFetchTask calls ApiClient in the background, then on
 * the main thread shows the elapsed milliseconds and writes the JSON to jsonTest.txt. Timing uses
 * static fields that onDestroy resets, and each click cancels any running task first, so one task
 * runs at a time.
 */
package com.dorbeto.giri_music;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiClient;
import unnamed.AppConstants;
import unnamed.NetworkUtils;

public class CheckForSingleRow   extends Activity {
	public Button  singleRowButton,  allButton, getButton;
	public TextView resultView;
	/**
	 * The all button replaces this with the slider URL and nothing sets it back, so later fetches
	 * use the last URL set.
	 */
	public String requestUrl = AppConstants.DATA_URL;

	public String logTag= "";
	/**
	 * Static, so shared across instances; the shown duration is end minus start.
	 */
	public static long lastRequestEnd, lastRequestStart;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_json_parser_test);

		singleRowButton = findViewById(R.id.button_single_row);
		resultView = findViewById(R.id.test_resunt);
		allButton = findViewById(R.id.button_all);
		getButton = findViewById(R.id.button_get);
		singleRowButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A running task is cancelled first so its result can't overwrite the new timing.
				if(fetchTask!=null) {
					fetchTask.cancel(true);
				}
				// The start time is taken before the network check, so the check counts toward the
				// shown duration.
				lastRequestStart=System.currentTimeMillis();
				startFetch(CheckForSingleRow.this);
			}
		});
		allButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(fetchTask!=null) {
					fetchTask.cancel(true);
				}
				lastRequestStart=System.currentTimeMillis();
				Log.d(logTag,"json started ");

				requestUrl=CheckForSingleRow.this.getResources().getString(R.string.sliderData_Url);
				fetchTask = new JsonFetchTask();
				// The "all" request type is passed as the task's first parameter.
				fetchTask.execute("all");
			}
		});
		getButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Reads LATEST.txt from the root of external storage.
				showJsonFromFile("LATEST.txt");
			}
		});
	}

	/**
	 * Check if there is an Internet connection available, if there is, then fetch the json file
	 */
	public final void fetchIfOnline() {
		// When offline, a toast is shown and the screen closes.
		if (NetworkUtils.isNetworkAvailable(getApplicationContext())) {
			fetchTask = new JsonFetchTask();
			fetchTask.execute("single");
		} else {
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_event_list_no_interNet_connection),
					Toast.LENGTH_LONG).show();
			finish();

		}
	}

	/**
	 * Show the album names of a json file from external storage
	 * @param fileName name of the file in external storage
	 */
	public void showJsonFromFile( String fileName) {
		String jsonText = "";
		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					fileName);
			FileInputStream stream = new FileInputStream(file);
			try {
				FileChannel fc = stream.getChannel();
				// The whole file is memory-mapped read-only and decoded with the platform default
				// charset.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0,
						fc.size());
				jsonText = Charset.defaultCharset().decode(bb).toString();
			} finally {
				stream.close();
			}
			String displayContent="";
			JSONObject outputJson = new JSONObject(jsonText);
			JSONArray bookList = outputJson.getJSONArray("albums");
			for(int i=0; i< bookList.length(); i++ ) {
				JSONObject  bookObj = bookList.getJSONObject(i);
				// Names build up in order; for albums A and B the text is " \n A \n B".
				displayContent =displayContent  + " \n " + bookObj.getString("albumName");

			}
			resultView.setText(displayContent);
		} catch (Exception e) {
			e.printStackTrace();
			// A missing or malformed file shows a toast instead of the names.
			Toast.makeText(getApplicationContext(), getResources().getString(R.string.toast_something_went_wrong), Toast.LENGTH_SHORT).show();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Timestamps go back to 0; a cancelled task gets onCancelled instead of onPostExecute.
		lastRequestStart=lastRequestEnd = 0;
		if(fetchTask!=null) {
			fetchTask.cancel(true);
		}

	}
	public JsonFetchTask fetchTask;
	/**
	 * Perform the json request in the background and show how long it took
	 */
	public class JsonFetchTask extends AsyncTask<String, String, JSONObject> {

		/**
		 * 
		 * Request the json data in background thread
		 * @param params request type as first element
		 * @return the received json, or null
		 */
		public JSONObject doInBackground(String... params) {

			ApiClient jsonParser = new ApiClient();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put(AppConstants.ExtraKeys.REQUEST_TYPE, params[0]);
			// Asks for page 1 with a limit of one row.
			map.put(AppConstants.ExtraKeys.PAGE_NUMBER,"1");
			map.put(AppConstants.ExtraKeys.ROW_LIMIT,"1");
			return jsonParser.makeHttpRequest(requestUrl, map);

		}

		/**
		 * 
		 *      Show the request duration and save the json to a file
		 * @param json
		 **/
		public void onPostExecute(final JSONObject json) {
			try {
				if(json!=null){
					// For example, a start of 1000 and an end of 1450 show "450", a newline, then
					// logTag.
					lastRequestEnd=System.currentTimeMillis();
					long lastRequestDuration = lastRequestEnd-lastRequestStart;
					resultView.setText(lastRequestDuration+"\n"+logTag);
					saveJsonToFile(json, "jsonTest.txt");
				}else {
					// A null response shows a toast, and no duration or file is written.
					Toast.makeText(getApplicationContext(),"Null JSon!!", Toast.LENGTH_SHORT).show();
				}
				super.onPostExecute(json);
			}catch(Exception e) {
				e.printStackTrace();
				// Any exception while showing the result gives the can't-fetch toast.
				Toast.makeText(getApplicationContext(),getResources().getString(R.string.toast_cant_fetch_data), Toast.LENGTH_SHORT).show();
			}

		}
		@Override
		public void onPreExecute() {
		super.onPreExecute();
		}
	}

	public void saveJsonToFile(JSONObject json, String fileName) {

		try {
			File file = new File(Environment.getExternalStorageDirectory(),
					fileName);
			if (!file.exists())
				file.createNewFile();
			final String jsonString = json.toString();

			Log.d("CheckForSingleRow", file.getAbsolutePath());
			FileWriter fstream;
			// FileWriter without append overwrites the file's earlier content.
			fstream = new FileWriter(file.getAbsolutePath());
			BufferedWriter out = new BufferedWriter(fstream);
			try {
				out.write(jsonString);
			} finally {
				out.close();
			}

		} catch (FileNotFoundException e) {

			e.printStackTrace();

		} catch (IOException e) {

			e.printStackTrace();

		}
	}
	/**
	 * Only delegates to fetchIfOnline on the given activity.
	 */
	public static void startFetch(CheckForSingleRow ref) {
		ref.fetchIfOnline();
	}
}
