/*
 * Startup screen that decides where the app goes first. onCreate registers the activity and loads
 * configuration, then startNextScreen takes one of two paths. When the stored first-start setting
 * is "true", it opens the player directly and clears the setting. Otherwise it shows the cached
 * splash image, sets auto-login from the SIM IMSI, starts login and posts message 1 to the handler
 * after 2000 ms. Both paths then request a resource path chosen by screen width, when a network is
 * present. The handler and onResult share the loginFailed, pendingJump and exiting flags, and
 * onResult opens the bookshelf only after pendingJump has been set and while the app is not
 * exiting.
 */
package com.evtevex;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melvenia.loginlib.LoginService;

import java.util.UUID;

import unnamed.CacheManager;
import unnamed.ClientUtils;
import unnamed.HttpRequest;
import unnamed.ApiRequest;
import unnamed.ImageLoader;
import unnamed.ImsiDbHelper;
import unnamed.AppConfig;
import unnamed.BookmarkStore;
import unnamed.PlayerMode;
import unnamed.RequestManager;
import unnamed.SplashCallback;
import unnamed.UpdateListener;
import unnamed.WelcomeHandler;

/**
 * 启动界面
 */
public class WelcomeActivity extends Activity implements UpdateListener {

    /**
     * Parsed from the stored setting in startNextScreen; Boolean.parseBoolean gives false for null
     * or any text other than "true", so a missing setting takes the splash path.
     */
    private boolean firstStart = true;
    /**
     * Set only by exitApp; read by onResult and, through getExiting, by the handler, so no new
     * screen is opened once exit has begun.
     */
    private boolean exiting;
    public TextView titleView;
    /**
     * Receives the delayed message 1 posted in startNextScreen; it is given this activity and
     * reaches its fields through the static accessors below.
     */
    private final Handler handler = new WelcomeHandler(this);
    public int retryCount = 0;
    public int pendingCount = 0;

    /**
     * Set when onResult reports -1; the handler reads it through getLoginFailed.
     */
    private boolean loginFailed = false;
    /**
     * Must be true before onResult(1) opens the bookshelf; that result resets it to false whether
     * or not the jump happened.
     */
    private boolean pendingJump = false;

    /**
     * Static accessors for WelcomeHandler. Each setter returns the value it stored.
     */
    public static boolean getLoginFailed(WelcomeActivity activity) {
        return activity.loginFailed;
    }

    public static boolean setLoginFailed(WelcomeActivity activity, boolean loginFailed) {
        activity.loginFailed = loginFailed;
        return loginFailed;
    }

    public static boolean setPendingJump(WelcomeActivity activity, boolean pendingJump) {
        activity.pendingJump = pendingJump;
        return pendingJump;
    }

    public static boolean getExiting(WelcomeActivity activity) {
        return activity.exiting;
    }

    public static Handler getHandler(WelcomeActivity activity) {
        return activity.handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initSession must run first, because the first-start path copies AppConfig fields,
        // including the comicId default, into the player intent.
        initSession();
        startNextScreen();
    }

    private void initSession() {
        MyApplication.getInstance().addActivity(this);

        // A new random cache directory name on every launch.
        AppConfig.cacheDir = UUID.randomUUID().toString();
        ClientUtils.loadConfig(WelcomeActivity.this, "info.xml");
        // Defaults to "-1" when the loaded configuration gave no comic id.
        if (AppConfig.comicId == null) {
            AppConfig.comicId = "-1";
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with addActivity in initSession.
        MyApplication.getInstance().removeActivity(this);
    }

    private void startNextScreen() {
        // 获取是否是必须要看动漫的状态
        BookmarkStore store = new BookmarkStore(WelcomeActivity.this, 4);
        String firstString = store.getSetting(BookmarkStore.isFirstColumn);
        firstStart = Boolean.parseBoolean(firstString);

        // First-start path: the player opens at page "0" with playWay "1" and isFirstStartApp
        // true, and the setting is then written as "false" so later launches take the splash path.
        if (firstStart) {
            Intent intent = new Intent(this, PlayerMode.getInstance()
                    .getPlayerClass());
            intent.putExtra("comicId", AppConfig.comicId);
            intent.putExtra("contentId", AppConfig.contentId);
            intent.putExtra("contentName", AppConfig.contentName);
            intent.putExtra("chapterId", AppConfig.currentCatalogueId);
            intent.putExtra("chapterName", AppConfig.chapterName);
            intent.putExtra("link", AppConfig.comicAssetPath);
            intent.putExtra("pageNum", "0");
            intent.putExtra("image", AppConfig.previewImagePath);
            intent.putExtra("playWay", String.valueOf(1));
            intent.putExtra("isFirstStartApp", true);

            startActivity(intent);
            store.updateSetting(BookmarkStore.isFirstColumn, "false");
            finish();
        }
        else {
            // checkImsiLogin runs before LoginService.login, so the auto-login flag is already set
            // when login starts.
            showSplash();
            checkImsiLogin();
            AppConfig.counter = 1;
            LoginService.login(this, new BookshelfActivity(), true);
            // The handler gets message 1 two seconds later, whatever state login has reached.
            handler.sendEmptyMessageDelayed(1, 2000L);
        }
        // Runs on both paths, including after finish() on the first-start path.
        fetchResourcePath();
        // The store stays open until here because the first-start path writes to it.
        store.close();
    }

    /**
     * 处理Imsi相关
     */
    private void checkImsiLogin() {

        String phoneImsi = getImsi();

        // With no IMSI, auto-login is turned off and the stored record is left untouched.
        if (phoneImsi == null)
            LoginService.setAutoLogin(false);
        else {

            ImsiDbHelper dbHelper = new ImsiDbHelper(
                    this.getApplicationContext());
            Cursor cursor = dbHelper.queryAll();
            String imsiDBValue = null;

            // Only the first stored row is compared.
            if (cursor.moveToNext()) {
                imsiDBValue = cursor.getString(cursor
                        .getColumnIndex("user_imsi"));
            }
            cursor.close();

            dbHelper.close();

            // No stored IMSI: auto-login is enabled and the current IMSI is recorded.
            if (imsiDBValue == null) {// 首次插入

                LoginService.setAutoLogin(true);

                ContentValues values = new ContentValues();
                values.put("user_imsi", phoneImsi);
                values.put("user_isAutoLogin", 1);
                dbHelper.insertRecord(values);

                Log.e("hxImsi", "插入成功：" + phoneImsi);

            } else {// 非首次插入，需比较

                // Same SIM as the stored one: auto-login stays on and the record is kept.
                if (phoneImsi.equals(imsiDBValue)) {
                    LoginService.setAutoLogin(true);
                    Log.e("hxImsi", "两者相等");
                    Log.e("hxImsi", "插入成功：phoneImsi：" + phoneImsi);
                    Log.e("hxImsi", "插入成功：imsiDBValue：" + imsiDBValue);
                } else {
                    Log.e("hxImsi", "两者不相等");
                    Log.e("hxImsi", "插入成功：phoneImsi：" + phoneImsi);
                    Log.e("hxImsi", "插入成功：imsiDBValue：" + imsiDBValue);

                    // Different SIM: auto-login is off for this launch, and the record is replaced
                    // by the current IMSI, so the next launch with this SIM matches and enables
                    // auto-login.
                    LoginService.setAutoLogin(false);

                    dbHelper.clearRecords();

                    ContentValues values = new ContentValues();
                    values.put("user_imsi", phoneImsi);
                    values.put("user_isAutoLogin", 1);
                    dbHelper.insertRecord(values);
                }

            }
        }
    }

    /**
     * 获取IMSI号
     */
    public String getImsi() {
        TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

        // Returns null when the telephony service is missing or reports no subscriber id.
        if (telephonyManager != null) {
            if (telephonyManager.getSubscriberId() != null) {
                return telephonyManager.getSubscriberId();
            }

        }
        return null;
    }

    private void fetchResourcePath() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        displayMetrics = this.getResources().getDisplayMetrics();
        // Width buckets: for example, a 540-pixel-wide screen falls in [480, 640) and sends resId
        // 7, while widths of 640 and above send 8.
        int resId = 3;
        if (displayMetrics.widthPixels < 320)
            resId = 3;
        else if (displayMetrics.widthPixels < 360)
            resId = 5;
        else if (displayMetrics.widthPixels < 480)
            resId = 6;
        else if (displayMetrics.widthPixels < 640)
            resId = 7;
        else
            resId = 8;
        // Without a network no request is made, and the splash keeps whatever image showSplash
        // found in the cache.
        if (RequestManager.getNetworkKind(this) != HttpRequest.NO_NETWORK) {
            StringBuffer urlSuffix = new StringBuffer();
            urlSuffix
                    .append(
                            "http://203.0.113.20:9595/appspm/services/startlogx/getPathx")
                    .append("?modId=2").append("&resId=").append(resId);

            // SplashCallback receives the response to this request.
            ApiRequest request = new ApiRequest(urlSuffix.toString(), null,
                    new SplashCallback(this), 0);
            // 填充请求头和请求尾
            ClientUtils.fillRequestHeadersForUser(this, request, null, true);
            RequestManager.getInstance(this).requestWithCache(request, null,
                    true, false, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    private void showSplash() {
        setContentView(R.layout.main);
        RelativeLayout layout = (RelativeLayout) findViewById(R.id.main);
        byte[] bitmapByte = null;
        // Uses the bytes cached under "splash.png"; when nothing is cached the layout keeps its
        // default background.
        byte[] cacheInfo = CacheManager.getCachedBytes(WelcomeActivity.this, "splash.png");
        if (cacheInfo != null) {
            bitmapByte = cacheInfo;
        }
        if (bitmapByte != null) {
            Bitmap mBitmapOri = BitmapFactory.decodeByteArray(bitmapByte, 0,
                    bitmapByte.length);
            BitmapDrawable bmpDraw = new BitmapDrawable(mBitmapOri);
            layout.setBackgroundDrawable(bmpDraw);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;

        // Back always ends the whole process; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            exitApp();
            handled = true;
        } else {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    private final void exitApp() {
        // 设置退出标记
        exiting = true;
        RequestManager.shutdown();
        ImageLoader.cancelAll();
        finish();
        System.exit(0);
    }

    @Override
    public void onResult(int result) {
        // -1 only records the failure; 1 opens the bookshelf if the handler asked for it through
        // pendingJump; other values are ignored.
        if (result == -1) {
            loginFailed = true;
        } else if (result == 1) {
            if (pendingJump) {
                if (!exiting) {
                    Intent intent = new Intent(this, BookshelfActivity.class);
                    startActivity(intent);
                    finish();
                }
                pendingJump = false;
            }
        }
    }

}
