/*
 * Builds a settings menu: a titled bar with a back button, an auto-login switch bound to
 * LoginService, and four rows that reuse one row layout with its icon hidden and its label set in
 * code. Row clicks open AboutActivity with a showWay extra or start an update check through
 * UpdateManager, and the back button finishes the screen. The activity is registered with
 * MyApplication in onCreate and removed in onDestroy, so finishAll can close it.
 */
package com.evtevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.melvenia.loginlib.LoginService;

import unnamed.AutoLoginCheckedListener;
import unnamed.ClientUtils;
import unnamed.UpdateManager;

public class HelpActivity extends Activity implements View.OnClickListener {
	private RelativeLayout feedbackItem;
	private RelativeLayout helpItem;
	private RelativeLayout aboutItem;
	private RelativeLayout updateItem;

	private ToggleButton autoLoginToggle;	// 自动登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		this.setContentView(R.layout.help);

		TextView title = (TextView) this.findViewById(R.id.TextView2);
		title.setTextSize(20);
		title.setText("管理");
		View back = this.findViewById(R.id.button3);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.game_silver_back_selector);
		back.setOnClickListener(this);

		autoLoginToggle = (ToggleButton) findViewById(R.id.setting_auto_login);
		 boolean isAutoLogin = LoginService.getAutoLogin();
		 if (isAutoLogin) {
		 autoLoginToggle.setChecked(isAutoLogin);
		 }
		// The switch gets the stored state before the listener is attached, so this initial
		// setChecked does not reach AutoLoginCheckedListener; only later changes do.
		autoLoginToggle.setChecked(isAutoLogin);
		autoLoginToggle.setOnCheckedChangeListener(new AutoLoginCheckedListener(
			HelpActivity.this));

		feedbackItem = (RelativeLayout) findViewById(R.id.helpitem2);
		feedbackItem.setOnClickListener(this);
		((ImageView) feedbackItem.findViewById(R.id.iv1))
				.setVisibility(View.GONE);
		((TextView) feedbackItem.findViewById(R.id.tv2)).setText("意见反馈");

		helpItem = (RelativeLayout) findViewById(R.id.helpitem);
		helpItem.setOnClickListener(this);
		((ImageView) helpItem.findViewById(R.id.iv1)).setVisibility(View.GONE);
		((TextView) helpItem.findViewById(R.id.tv2)).setText("帮助信息");

		aboutItem = (RelativeLayout) findViewById(R.id.aboutitem);
		aboutItem.setOnClickListener(this);
		((ImageView) aboutItem.findViewById(R.id.iv1)).setVisibility(View.GONE);
		((TextView) aboutItem.findViewById(R.id.tv2)).setText("关于我们");

		updateItem = (RelativeLayout) findViewById(R.id.updateitem);
		updateItem.setOnClickListener(this);
		// Only the update row gets this background; the other rows keep the one from the layout.
		updateItem.setBackgroundResource(R.drawable.black_selector);
		((ImageView) updateItem.findViewById(R.id.iv1))
				.setVisibility(View.GONE);
		((TextView) updateItem.findViewById(R.id.tv2))
				.setText("检查更新");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button3:
			finish();
			break;
		// Three rows open the same AboutActivity and differ only in showWay: 0 for help, 1 for
		// about, 2 for feedback.
		case R.id.helpitem:
			Intent helpIntent = new Intent(this, AboutActivity.class);
			helpIntent.putExtra("showWay", 0);
			this.startActivity(helpIntent);
			break;
		case R.id.aboutitem:
			Intent aboutIntent = new Intent(this, AboutActivity.class);
			aboutIntent.putExtra("showWay", 1);
			this.startActivity(aboutIntent);
			break;
		case R.id.helpitem2:
			Intent suggestionIntent = new Intent(this, AboutActivity.class);
			suggestionIntent.putExtra("showWay", 2);
			this.startActivity(suggestionIntent);
			break;
		case R.id.updateitem:
			// The update check starts only when ClientUtils.isRepeatedCall returns false.
			if(!ClientUtils.isRepeatedCall()){
				// 检查更新
				new UpdateManager(HelpActivity.this,true,null).startUpdateCheck();
			}
			break;
		}
	}}
