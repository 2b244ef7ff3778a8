/*
 * Hosts three screens in one activity (about, help and feedback) and picks one from the "showWay"
 * intent extra after the views are bound. Feedback text is URL-encoded into a form body and posted
 * through RequestManager while a cancelable progress dialog is shown. Helper classes in another
 * package reach this activity's private state through the static accessors. The activity registers
 * itself with MyApplication on create and unregisters on destroy.
 */
package com.evtevex;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;

import unnamed.AboutActivityCallback;
import unnamed.AboutCancelListener;
import unnamed.AboutClickListener;
import unnamed.AboutHandler;
import unnamed.AboutKeyListener;
import unnamed.AppConfig;
import unnamed.ClientUtils;
import unnamed.CustomDialog;
import unnamed.ApiRequest;
import unnamed.RequestManager;
import unnamed.ViewHelper;

public class AboutActivity extends Activity implements View.OnClickListener {
	/**
	 * Static, so it holds the value read by the most recent applyShowWay call across all
	 * instances.
	 */
	public static int showWay = 0;
	
	public boolean dismissed = false;

	private final int showWayAbout = 1;
	private final int showWayFeedback = 2;
	private final int modeThree = 3;
	private final int modeFour = 4;

	private ScrollView aboutScroll;
	private ScrollView helpScroll;
	private ViewGroup feedbackLayout;
	private EditText feedbackInput;
	private Button submitButton;
	private TextView versionText;

	private TextView titleText;

	private CustomDialog progressDialog;

	private String pendingText;
	
	/**
	 * Built during field initialization, so it is bound to this instance before onCreate runs.
	 */
	private Handler handler = new AboutHandler(this);
	
	/**
	 * These static accessors take the instance as an argument and expose its private fields and
	 * methods to the listener, handler and callback classes created here with this.
	 */
	public static EditText getFeedbackInput(AboutActivity target) {
		return target.feedbackInput;
	}
	
	public static String setPendingText(AboutActivity target, String arg1) {
		target.pendingText = arg1;
		return arg1;
	}
	
	public static String getPendingText(AboutActivity target) {
		return target.pendingText;
	}
	
	public static void showToastOf(AboutActivity target, String text) {
		target.showToast(text);
	}
	
	public static CustomDialog getDialog(AboutActivity target) {
		return target.progressDialog;
	}
	
	public static void submitFeedbackOf(AboutActivity target, String reactionStr) {
		target.submitFeedback(reactionStr);
	}
	
	public static Handler getHandler(AboutActivity target) {
		return target.handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		// The layout must be set before initViews, because findViewById returns null without it,
		// and applyShowWay needs the views that initViews stores.
		setContentView(R.layout.activity_about);
		initViews();
		applyShowWay();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	private void initViews() {

		titleText = (TextView) findViewById(R.id.title_textview);
		titleText.setTextSize(20);
		View back = findViewById(R.id.back_imageview);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.selector_back);
		// Back clicks reach onClick below; the submit button uses its own listener instead.
		back.setOnClickListener(this);

		aboutScroll = (ScrollView) findViewById(R.id.about_scroll);
		versionText = (TextView) findViewById(R.id.about_version);
		
		PackageInfo packageInfo = ClientUtils
				.getPackageInfo(this);
		// The label joins AppConfig.contentName and the package versionName.
		String versionString = ("软件版本："+AppConfig.contentName+"安卓版")
				+ packageInfo.versionName ;// 版本号
		versionText.setText(versionString);

		helpScroll = (ScrollView) findViewById(R.id.help_scroll);

		feedbackLayout = (ViewGroup) findViewById(R.id.feedback_layout);

		feedbackInput = (EditText) findViewById(R.id.feedback_input);
		submitButton = (Button) findViewById(R.id.feedback_submit_button);

		submitButton.setOnClickListener(new AboutClickListener(this));
	}

	/**
	 * An extra of 1 shows the about page, 0 or a missing extra shows help, and 2 shows feedback
	 * and focuses the input. Any other value leaves every view as the layout declares it.
	 */
	public void applyShowWay() {
		showWay = getIntent().getIntExtra("showWay", 0);

		switch (showWay) {
		case showWayAbout:
			titleText.setText("关于我们");
			aboutScroll.setVisibility(View.VISIBLE);
			helpScroll.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			break;
		case 0:
			titleText.setText("帮助信息");
			helpScroll.setVisibility(View.VISIBLE);
			aboutScroll.setVisibility(View.GONE);
			feedbackLayout.setVisibility(View.GONE);
			break;
		case showWayFeedback:
			titleText.setText("意见反馈");
			feedbackInput.requestFocus();
			feedbackLayout.setVisibility(View.VISIBLE);
			aboutScroll.setVisibility(View.GONE);
			helpScroll.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	private void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * reactionStr must be non-null, because the log call trims it first. The single-argument
	 * URLEncoder.encode and getBytes both use the platform default charset, so "a b" becomes the
	 * body fbMsg=a+b.
	 */
	private void submitFeedback(String reactionStr) {

		Log.w("ceshi","reactionStr.trim()11111111===="+reactionStr.trim());
		StringBuffer url = new StringBuffer();
		url.append("http://203.0.113.20:9595/portal/services/feedbackx/fbxml");
		byte[] body = ("fbMsg=" + URLEncoder.encode(reactionStr)).getBytes();

		
		ApiRequest request = new ApiRequest(
				url.toString(), 
				body, 
				new AboutActivityCallback(this), 
				18);
		
		View showView = LayoutInflater.from(this).inflate(
				R.layout.custom_dialog, null);
		// The dialog is stored in a field so that other classes can reach it through getDialog,
		// for example to close it when the request ends.
		progressDialog = new CustomDialog(this,
				R.style.custom_dialog_style);
		progressDialog.setDialogView(showView);
		progressDialog.setCancelable(true);
		progressDialog.show();
		progressDialog.setOnCancelListener(new AboutCancelListener(this));
		progressDialog.setOnKeyListener(new AboutKeyListener(this));
		
		// Headers are filled before the request is queued, so they are part of the request that is
		// sent.
		ClientUtils.fillRequestHeaders(this, request, 2,
				true);
		RequestManager.getInstance(this).requestWithCache(request, null,
				true, false, true);
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 防止传有menu键事件进来显示menu
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		// Only the back button is handled; clicks from any other view do nothing here.
		switch (v.getId()) {
		case R.id.back_imageview:
			ViewHelper.handleClick(v);
			finish();
			break;
		}
	}

}
