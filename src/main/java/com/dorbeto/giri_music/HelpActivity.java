/*
 * Shows the static help screen and lets the contact text view respond to link taps through
 * LinkMovementMethod, so links inside its text open when touched.
 */
package com.dorbeto.giri_music;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

public class HelpActivity extends Activity {
	
	// create layout view references
	
	public TextView contactMailView;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// inflate layout
		setContentView(R.layout.help_screen);
		
		contactMailView = findViewById(R.id.textContactMail);
		
		contactMailView.setMovementMethod(LinkMovementMethod.getInstance());
		
		

	}

}
