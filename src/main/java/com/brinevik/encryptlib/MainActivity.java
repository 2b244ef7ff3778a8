package com.brinevik.encryptlib;

import android.app.Activity;
import android.os.Bundle;
import android.view.Menu;
import android.widget.TextView;

public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		TextView keyTextView = (TextView) findViewById(R.id.key_text_view);
		keyTextView.setText(EncryptManager.getLocalKey());
		// This second setText replaces the first, so only the user key stays on screen, though
		// getLocalKey still runs.
		keyTextView.setText(EncryptManager.getUserKey());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

}
