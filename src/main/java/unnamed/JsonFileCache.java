/*
 * Saves and loads JSONObject values as text files, addressed by file name, in a fixed subdirectory
 * of the app's external files directory. Each method resolves that same directory through
 * getExternalFilesDir, so callers pass only a bare name.
 */
package unnamed;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;

import org.json.JSONObject;

public class JsonFileCache {	
	
	public Context context;
	
	public JsonFileCache(Context context)
	{
		this.context = context;
	}	

	//Delete file
	public void deleteFile(String fileName) {
		// getExternalFilesDir returns null when external storage is unavailable, and
		// getAbsolutePath then throws NullPointerException.
		File f = new File(context.getExternalFilesDir(".system data/SO/android/secured").getAbsolutePath(), fileName);
		if (f.exists()) {
			f.delete();
		}
	}

	//Check for file existence
	public boolean fileExists(String fileName) {
		File f = new File(context.getExternalFilesDir(".system data/SO/android/secured").getAbsolutePath(), fileName);
		boolean exists = f.exists();
		Log.d("JsonFileCache", "" + exists);
		return exists;
	}
	
	//read json file 
	public JSONObject readJson(String fileName)
	{
		try
		{
			File f = new File(context.getExternalFilesDir(".system data/SO/android/secured").getAbsolutePath(), fileName);
			FileInputStream stream;
			stream = new FileInputStream(f);
			String jsonStr = null;
			try {
				FileChannel fc = stream.getChannel();
				// Maps the whole file and decodes it with the platform default charset, the same
				// charset FileWriter uses in writeJson, so the text read back matches the text
				// written.
				MappedByteBuffer bb = fc.map(FileChannel.MapMode.READ_ONLY, 0, fc.size());
				jsonStr = Charset.defaultCharset().decode(bb).toString();
			} 
			finally	{
				stream.close();
			}
			return new JSONObject(jsonStr);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		// Any failure, such as a missing file or text that is not valid JSON, gives null instead
		// of an exception.
		return null;		
		
	}
	
	//write json file
	public boolean writeJson(JSONObject jObj, String fileName)
	{
		try
		{
			File folder = context.getExternalFilesDir(".system data/SO/android/secured");
			if (!folder.isDirectory()) {
				folder.mkdir();
			}
			File f = new File(folder.getAbsolutePath(), fileName);
			
			// FileWriter opened without append truncates an existing file, so after the write the
			// file holds only jsStr.
			if(!f.exists())
			{
				f.createNewFile();
			}
			
			String jsStr=jObj.toString();

			Log.d("CheckForSingleRow", f.getAbsolutePath());
			FileWriter fileWritter = new FileWriter(f.getAbsolutePath());
	        BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
	        try {
	            bufferWritter.write(jsStr);
	        } finally {
	            // Closed also when the write fails, so the file's descriptor is not left open.
	            bufferWritter.close();
	        }
	        return true;
	        
		}
		catch (FileNotFoundException e) 
		{
            e.printStackTrace();
        } 
		catch (IOException e) 
		{
            e.printStackTrace();
            
        }
		// false means an I/O failure; the file may then be missing or incomplete.
		return false;
	}

}
