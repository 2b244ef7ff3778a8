/*
 * User center screen with rows for bookmarks and orders, a login or logout button and a back
 * button. Intent extras supply the user's BookData and an order-page flag; when the flag is the
 * string "true", the order screen opens right after setup. The login button branches on
 * AppConfig.whitelistState (null leads to login, non-null to a logout confirmation) and on whether
 * the network kind is CMWAP, where only a toast is shown. Private state such as the handler, the
 * loading dialog and the active, cancelled and changed flags is exposed through static accessors,
 * alongside a UserCenterHandler and listeners that are each given this activity.
 */
package com.evtevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Serializable;

import unnamed.AppConfig;
import unnamed.BookData;
import unnamed.BookmarkStore;
import unnamed.BookshelfPurchaseHelper;
import unnamed.ClientUtils;
import unnamed.CustomDialog;
import unnamed.HttpRequest;
import unnamed.LogoutConfirmListener;
import unnamed.RequestManager;
import unnamed.UserCenterCancelListener;
import unnamed.UserCenterDialogCancelListener;
import unnamed.UserCenterHandler;
import unnamed.UserCenterKeyListener;
import unnamed.UserCenterRefreshListener;

public class UserCenterActivity extends Activity implements View.OnClickListener {

	private BookshelfPurchaseHelper helper;
	private String defaultTitle = "我的地盘";
	/**
	 * Static, so the flag is shared by all instances and outlives this screen; it is set after
	 * either CMWAP toast and never cleared in this class.
	 */
	public static boolean cmwapNotified = false;
	private Serializable userCenterInfo;
	private BookData userInfo;
	private String orderPage;
	private TextView titleText;
	private View backButton;
	private RelativeLayout orderEntry;

	public static BookshelfPurchaseHelper getHelper(UserCenterActivity activity) {
		return activity.helper;
	}

	public static void showLoadingDialogFor(UserCenterActivity activity, Context context, String message) {
		activity.showLoadingDialog(context, message);
	}

	/**
	 * These setters return the value they store.
	 */
	public static boolean setActive(UserCenterActivity activity, boolean active) {
		activity.active = active;
		return active;
	}

	public static Handler getHandler(UserCenterActivity activity) {
		return activity.handler;
	}

	public static boolean setResultChanged(UserCenterActivity activity, boolean changed) {
		activity.resultChanged = changed;
		return changed;
	}

	public static CustomDialog getLoadingDialog(UserCenterActivity activity) {
		return activity.loadingDialog;
	}

	public static boolean setCancelled(UserCenterActivity activity, boolean cancelled) {
		activity.cancelled = cancelled;
		return cancelled;
	}

	public static boolean isActive(UserCenterActivity activity) {
		return activity.active;
	}

	public static boolean isCancelled(UserCenterActivity activity) {
		return activity.cancelled;
	}

	public static void callFinishPage(UserCenterActivity activity) {
		activity.finishPage();
	}

	private CustomDialog loadingDialog;
	private boolean active;
	private final int stateIdle;
	private final int stateBusy;
	private final int stateDone;
	String pendingName;
	String pendingValue;
	private boolean resultChanged;
	private final Handler handler;
	private boolean cancelled;

	/**
	 * Fields start as: active true, the three state constants 0, 1 and 2, empty pending strings,
	 * result unchanged, not cancelled. The handler is created here with a reference to this
	 * activity, before onCreate runs.
	 */
	public UserCenterActivity() {
		super();
		this.active = true;
		this.stateIdle = 0;
		this.stateBusy = 1;
		this.stateDone = 2;
		this.pendingName = "";
		this.pendingValue = "";
		this.resultChanged = false;
		this.handler = new UserCenterHandler(this);
		this.cancelled = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApplication.getInstance().addActivity(this);
		setContentView(R.layout.user_center);

		helper = new BookshelfPurchaseHelper(this, null);

		initViews();
		// Extras are read after initViews and before the order check, because openMyOrder needs
		// userInfo and userCenterInfo.
		readExtras(this.getIntent());

		if ("true".equals(orderPage)) {
			openMyOrder();
		}
	}

	private void initViews() {
		titleText = (TextView) findViewById(R.id.TextView2);
		titleText.setTextSize(20);
		titleText.setText(defaultTitle);

		backButton = findViewById(R.id.button3);
		backButton.setVisibility(View.VISIBLE);
		backButton.setBackgroundResource(R.drawable.game_silver_back_selector);
		backButton.setOnClickListener(this);

		RelativeLayout bookmarkLayout = (RelativeLayout) findViewById(R.id.uc_bookmark_row);
		bookmarkLayout.setOnClickListener(this);
		ImageView bookmarkIcon = (ImageView) bookmarkLayout.findViewById(R.id.uc_bookmark_icon);
		bookmarkIcon.setBackgroundResource(R.drawable.uc_bookmark_icon);
		TextView bookmarkLabel = (TextView) bookmarkLayout.findViewById(R.id.uc_bookmark_text);
		bookmarkLabel.setText("我的书签");

		orderEntry = (RelativeLayout) findViewById(R.id.uc_order_row);
		// Clicks on the order row go to UserCenterRefreshListener, not to this onClick.
		orderEntry.setOnClickListener(new UserCenterRefreshListener(this));

		Button bindBtn = (Button) findViewById(R.id.uc_login_btn);
		bindBtn.setOnClickListener(this);
	}

	private void readExtras(Intent intent) {
		if (intent != null) {
			// The extra is cast to BookData, so any other serializable type throws
			// ClassCastException; without the extra both fields stay null.
			if (intent.hasExtra("UserCenterInfo")) {
				this.userCenterInfo = intent.getSerializableExtra("UserCenterInfo");
				this.userInfo = (BookData) this.userCenterInfo;
			}
			if (intent.hasExtra("MyOrderPage")) {
				this.orderPage = intent.getStringExtra("MyOrderPage");
			}
		}
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		switch (id) {
		case R.id.button3:
			// RESULT_OK is set only when something marked the result changed, and the flag is
			// cleared so it is reported once; the catalog log is sent before the page finishes.
			if (resultChanged) {
				setResult(RESULT_OK);
				resultChanged = false;
			}

			ClientUtils.sendCatalogLog(AppConfig.contentId, this);
			finishPage();
			break;
		case R.id.uc_bookmark_row:
			Intent intent = new Intent(this, NewBookMarkActivity.class);
			intent.putExtra("menuInto", true);
			startActivityForResult(intent, 1112);
			break;

		case R.id.uc_order_row:
			openMyOrder();

			break;
		case R.id.uc_login_btn:
			
			BookmarkStore bookmarkStore = new BookmarkStore(this,
					4);
			
			int networkType = RequestManager.getNetworkKind(this);
			
			StringBuffer cmwapTip = new StringBuffer();
			cmwapTip.append("监测到您已切换到cmwap网，无需");

			// On cmwap the login/logout is not needed, only a hint is shown
			if (AppConfig.whitelistState == null) {
				// With whitelistState null the button logs in: on CMWAP only the toast appears,
				// otherwise BookshelfActivity.resultPending is cleared before loginDefault starts.
				if (networkType == HttpRequest.CMWAP) {
					cmwapTip.append("登录");
					Toast.makeText(this, cmwapTip.toString(), Toast.LENGTH_SHORT)
							.show();
					cmwapNotified = true;
				} else {
					BookshelfActivity.resultPending = false;
					helper.loginDefault();
				}
			} else {
				// With whitelistState set the button logs out: CMWAP again shows only the toast,
				// and other networks show a confirmation naming whitelistState, whose buttons get
				// this activity and the dialog.
				if (networkType == HttpRequest.CMWAP) {
					cmwapTip.append("注销");
					Toast.makeText(this, cmwapTip.toString(), Toast.LENGTH_SHORT)
							.show();
					cmwapNotified = true;
				} else {
					AlertDialog alertDialog = new AlertDialog.Builder(this)
							.show();
					LayoutInflater layoutInflater = this.getLayoutInflater();
					View logoutView = layoutInflater.inflate(
							R.layout.logout_dialog, null);
					TextView logoutTip = (TextView) logoutView
							.findViewById(R.id.logout_tip);
					logoutTip.setText("确定注销" + AppConfig.whitelistState + " ?");

					Button logout_btn_ok = (Button) logoutView
							.findViewById(R.id.logout_ok);
                    logout_btn_ok.setOnClickListener(new LogoutConfirmListener(this, alertDialog));

					Button btn_ok1 = (Button) logoutView
							.findViewById(R.id.logout_cancel);
					btn_ok1.setOnClickListener(new UserCenterCancelListener(this, alertDialog));

					alertDialog.setContentView(logoutView);

				}
			}
			// The store opened at the top of this case is closed on every branch.
			bookmarkStore.close();
			break;
		default:
			break;
		}

	}

	private void showLoadingDialog(Context context, String message) {

		// cancelled is reset before each show, so a cancel from an earlier dialog does not carry
		// over. Back can dismiss the dialog but a touch outside cannot; the cancel and key
		// listeners are attached after show and get this activity.
		this.cancelled = false;
		LayoutInflater layoutInflater = LayoutInflater.from(context);
		View progressView = layoutInflater.inflate(R.layout.dialog_loading,
				null);
		loadingDialog = new CustomDialog(context, R.style.dialog1);
		loadingDialog.setDialogView(progressView);
		loadingDialog.setCancelable(true);
		loadingDialog.setCanceledOnTouchOutside(false);
		loadingDialog.show();
		loadingDialog.setOnCancelListener(new UserCenterDialogCancelListener(this));

		loadingDialog.setOnKeyListener(new UserCenterKeyListener(this));
	}

	private void openMyOrder() {
		// User names 000003 and 500006 get the no-orders toast and no order screen; any other
		// name, or no user data, opens MyOrderActivity with the same serializable extra, which may
		// be null.
		if (userInfo != null
				&& ("000003".equals(userInfo.name) || "500006"
						.equals(userInfo.name))) {
			CharSequence text = getResources().getString(
					R.string.no_orders);
			Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(UserCenterActivity.this, MyOrderActivity.class);
		intent.putExtra("UserCenterInfo", userCenterInfo);
		startActivity(intent);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sets the result and finishes, as the back button does. For every key the catalog
		// log is sent and true is returned, so no key reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (resultChanged) {
				setResult(RESULT_OK);
				resultChanged = false;
			}
			finishPage();
		}
		ClientUtils.sendCatalogLog(AppConfig.contentId, this);
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	private void finishPage() {
		if ("true".equals(orderPage)) {
			finish();
		} else {
			finish();
		}
	}
}
