/*
 * Shows the user's orders: the UserCenterInfo extra is cast to BookData, and its items list goes
 * to a SubscribeAdapter together with a BookshelfPurchaseHelper. onCreate builds the helper and
 * finds the list view before readIntent and loadOrders run, because loadOrders uses both.
 */
package com.evtevex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;
import java.util.ArrayList;

import unnamed.BookData;
import unnamed.BookshelfPurchaseHelper;
import unnamed.MyOrderCloseListener;
import unnamed.SubscribeAdapter;

public class MyOrderActivity extends Activity {
	/** 我的订购界面数据列表 */
	private ListView listView;
	private BookshelfPurchaseHelper orderLoader;
	private BookData orderInfo;
	private Serializable userCenterInfo;
	private String orderPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_order);
		// This helper is given null where DLManagerActivity passes its DownloadManager.
		orderLoader = new BookshelfPurchaseHelper(this, null);
		initTitleBar();
		readIntent(getIntent());
		loadOrders();
	}

	private void initTitleBar() {
		TextView title = (TextView) this.findViewById(R.id.TextView2);
		title.setTextSize(20);
		title.setText("我的订购");

		View back = this.findViewById(R.id.button3);
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.game_silver_back_selector);
		back.setOnClickListener(new MyOrderCloseListener(this));
		listView = (ListView) findViewById(R.id.list_view_order);
	}

	/**
	 * Both extras are optional; a missing extra leaves its field null.
	 */
	private void readIntent(Intent intent) {
		if (null != intent) {
			if (intent.hasExtra("UserCenterInfo")) {
				userCenterInfo = intent.getSerializableExtra("UserCenterInfo");
			}
			if (intent.hasExtra("MyOrderPage")) {
				orderPage = intent.getStringExtra("MyOrderPage");
			}
		}
	}

	public void loadOrders() {
		// Without the extra the list gets no adapter and stays empty. Any other Serializable type
		// here makes the cast throw ClassCastException.
		if (null != userCenterInfo) {
			orderInfo = (BookData) userCenterInfo;

			ArrayList list = orderInfo.items;
			SubscribeAdapter adapter = new SubscribeAdapter(this, list,
					orderLoader);
			listView.setAdapter(adapter);
		}
	}
}
