/*
 * Base screen with a title bar above a content frame. onCreate inflates the frame layout through
 * setMainView, and that call also finds the frame and the title view. Subclasses then fill the
 * frame with setContentView(String) and label the bar with setTitle. Both of those use views that
 * setMainView looks up, so they must come after onCreate.
 */
package com.melvenia.loginlib.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BaseActivity extends Activity {
	private FrameLayout mContentLayout;
	private TextView mTitleView;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is found by name at runtime. A name with no matching layout gives id 0.
		setMainView("dm_base");
	}
	
	protected void setMainView( String name ){
		// getIdentifier returns an int, so this calls Activity's setContentView(int) and not the
		// String overload below.
		setContentView( getResources().getIdentifier(name, "layout", getPackageName()));
		mContentLayout = (FrameLayout) findViewById( R.id.content );
		mTitleView = (TextView) findViewById(R.id.titlebar_title);
		// The left title-bar button acts like the back key. finish() is also called, so the screen
		// closes even when a subclass overrides onBackPressed.
		findViewById(R.id.titlebar_btn_left).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick( View v ) {
				onBackPressed();
				finish();
			}
		});
	}
	
	// Inflates the named layout into the content area below the title bar
	protected void setContentView(String name ){
		int id = getResources().getIdentifier(name, "layout", getPackageName());
		// Only the latest layout stays in the content area. mContentLayout is set in setMainView,
		// so that must run first.
		mContentLayout.removeAllViews();
		getLayoutInflater().inflate(id, mContentLayout);
	}
	
	@Override
	public void setTitle( CharSequence title ){
		// Writes only to the title bar's own view. It throws if called before setMainView has set
		// mTitleView.
		mTitleView.setText( title );
	}
	
}
