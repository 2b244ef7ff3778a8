/*
 * Share screen that sends a fixed text by SMS or passes an image with the same text to an app the
 * user picks. Both actions build the text from AppConfig static fields in buildShareText; the
 * image comes from the cache path of BookshelfPurchaseHelper.imageUrl.
 */
package com.evtevex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.File;

import unnamed.AppConfig;
import unnamed.BookshelfPurchaseHelper;
import unnamed.CacheManager;
import unnamed.ResponseParser;

public class ShareActivity extends Activity implements View.OnClickListener {
	public String chapterName;
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.share);
		
		// Read from the launching intent into a public field; it is null when the extra is absent.
		chapterName = getIntent().getStringExtra("chaptername");
		
		setupViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	private void setupViews() {
		TextView title = (TextView)findViewById(R.id.TextView2);
		title.setTextSize(20);
		title.setText("分享");
		View closeBtn = findViewById(R.id.button3);
		closeBtn.setVisibility(View.VISIBLE);
		closeBtn.setBackgroundResource(R.drawable.game_silver_back_selector);
		closeBtn.setOnClickListener(this);
	    
		Button btnSms = (Button)findViewById(R.id.share_sms);
		btnSms.setOnClickListener(this);
		Button btnImage = (Button)findViewById(R.id.share_image);
		btnImage.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int btnId = v.getId();
		switch(btnId)
		{
		case R.id.button3:
			finish();
			break;
		case R.id.share_sms:
			sendSms();			
			break;
		case R.id.share_image:
			shareCurrentImage();
			break;
		default: break;
		}
	}

	private void sendSms() {
		// smsto: with no number opens the messaging app with the body filled in and the recipient
		// left to the user.
		Uri smsUri = Uri.parse("smsto:");
		Intent msgIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
		msgIntent.putExtra("sms_body", buildShareText());
		startActivity(msgIntent);
	}

	private void shareCurrentImage() {
		CacheManager cache = CacheManager.getInstance(this);
		String url = cache.getCachePath(BookshelfPurchaseHelper.imageUrl);
		sendShareIntent(url);
	}
	
	public void sendShareIntent(String path) {
		Intent intent = new Intent("android.intent.action.SEND");
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				intent.putExtra("android.intent.extra.STREAM",
						Uri.fromFile(file));
			}
		}
		intent.putExtra("android.intent.extra.TEXT", buildShareText());
		intent.setType("image/*");
		startActivity(Intent.createChooser(intent, getTitle()));
	}

	/**
	 * The text is built in a fixed order: contentName inside the fixed prefix, currentPrice when
	 * non-null, the fixed address, then contentId after stripLeadingZeros.
	 */
	private String buildShareText() {

		// String concatenation writes "null" if contentName is unset, while a null currentPrice is
		// skipped; the price follows the prefix with no separator.
		StringBuffer mSendMM = new StringBuffer("我正在看《"
				+ AppConfig.contentName + "》。");

		if (AppConfig.currentPrice != null) {
			mSendMM.append(AppConfig.currentPrice);
		}

		mSendMM.append("http://wap.comics.example/portalone/u.do?id=");

		// The stripped id goes last, so it becomes the value of the address's id parameter.
		String name = ResponseParser
				.stripLeadingZeros(AppConfig.contentId);

		String txt = mSendMM.append(name).toString();
		return txt;
	}
}
