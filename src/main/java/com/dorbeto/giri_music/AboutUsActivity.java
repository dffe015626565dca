package com.dorbeto.giri_music;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

/**
 * A static about screen showing the app's name and version, opened from the home screen's About
 * menu.
 */
public class AboutUsActivity extends Activity {

	// create layout view references

	public TextView versionView;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// inflate layout
		setContentView(R.layout.about_screen);

		versionView = findViewById(R.id.textAppVersion);

		// The version name comes from the package, as the splash screen shows it.
		try {
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			versionView.setText(getString(R.string.about_version, versionName));
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

}
