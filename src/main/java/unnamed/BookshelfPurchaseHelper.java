/*
 * Decides how a chapter is opened and runs the purchase and login requests that may come first. A
 * chapter is played straight from local assets, played from a cached file, or sent to the server
 * for authorization before the reader starts. Chapter requests go from openChapter,
 * openFreeChapter or onActivityResult through requestOrder or requestWithBase to
 * sendRequestWithProduct. That method builds the URL, wraps it in an ApiRequest with a
 * PayController callback and hands it to RequestManager. The static flags
 * BookshelfActivity.resultPending and exitPending let only one flow run at a time: entry points
 * check and set them, and hideLoading, error paths and reader results clear them. AppConfig holds
 * the current content, catalogue, asset path and whitelist state that every step reads.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.melvenia.loginlib.LoginService;
import com.evtevex.BookshelfActivity;
import com.evtevex.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

public class BookshelfPurchaseHelper {

    /**
     * Static, so it is shared by every helper instance. requestOrder sets it when a download task
     * drives the auth request, which suppresses the loading dialog and sends network errors to the
     * task instead of a toast; it is reset to false when the reader returns with code 102.
     */
    public static boolean isLocalMode;
    /**
     * Static and rebuilt by loadChapterList, which adds one HashMap per purchased chapter holding
     * only the key "chapterId".
     */
    public static ArrayList chapterList;
    public static boolean needRefresh = false;
    /**
     * Static cover image that requestOrder and onActivityResult copy into every network or local
     * reader launch.
     */
    public static String imageUrl = null;

    public int pageNum;
    public AlertDialog alertDialog;
    public Activity context;
    int requestType = 1;
    /**
     * Receives onTaskFinished from showNetworkError when a download-driven request fails in local
     * mode.
     */
    DownloadManager callbackHolder;
    /**
     * Download task of the current requestOrder call; it is null for user-initiated opens, so
     * showNetworkError only notifies when a task started the request.
     */
    public DownloadTask chapterCallback;
    /**
     * Sent as the IsPoint parameter by submitOrder and submitSubscribe.
     */
    public String defaultPayType = "0";
    TextView titleView;
    TextView descView;
    TextView statusView;
    TextView priceView;

    CheckBox agreeCheckBox;
    CustomDialog confirmDialog;
    CustomDialog loadingDialog;
    String categoryId;
    EditText phoneInput;
    private EditText passwordInput;
    AlertDialog inputDialog;
    int requestState;
    int requestCode;
    boolean requestBusy;
    boolean downloadErrorHandled;
    ValueHolder listCallback;
    Bookshelf bookshelf;
    private ProgressDialog progressDialog;
    SubscribeAdapter productItem;
    BookmarkStore loginStore;
    private Button actionButton;
    String resultCode;
    String resultMessage;
    RadioButton comboRadio;
    RadioButton chapterRadio;
    BookshelfActivity bk;
    RadioButton seriesRadio;
    /**
     * Request type codes given to ApiRequest and PayController; sendRequestWithProduct picks a URL
     * and a header mode from them, and types without a case there produce an empty URL.
     */
    private final int typeCaptcha = 1;
    public final int typeLoginPhone = 2;
    private final int typeFive = 5;
    private final int typeSeven = 7;
    private final int typeHomeCode = 711;

    private final int typeEight = 8;
    private final int typeNine = 9;
    private final int typeTen = 10;
    private final int typeCategoryContent = 11;
    private final int typeTwelve = 12;
    private final int typeThirteen = 13;
    private final int typeFourteen = 14;
    private final int typeFifteen = 15;
    private final int typeSixteen = 16;
    private final int typeSeventeen = 17;
    private final int typeEighteen = 18;
    private final int typeNineteen = 19;
    private final int typeTwenty = 20;
    private final int typeTwentyOne = 21;
    private final int typeTwentyTwo = 22;
    private final int typeAuth = 23;
    private final int typeTwentyFour = 24;
    private final int typeOrder = 25;
    private final int typeCategoryNoCache = 26;
    private final int typeSubscriptionList = 27;
    private final int typeComboInfo = 30;
    private final int typeUnorder = 32;
    public final int typeCombo = 33;
    private final int typeWorksRecommended = 28;
    private final int typeAdvertisement = 29;
    private final int typeSubscribeCs = 34;
    private final int typeOrderProduct = 35;
    private final int typeThirtySeven = 37;
    public final int typeOrderQuery = 38;
    public final int typeOrderCancel = 39;
    public final int productCodeFirst = 1557301;
    public final int productCodeSecond = 1557944;
    public final int typeSubscribe = 40;
    public final int typeCancelSubscribe = 41;
    public final int typeBuy = 42;
    public final int typeRecommend = 43;
    public final int typeAdvertise = 44;
    public final int typeWhitelist = 45;
    private final int typeFortySix = 46;
    public final int typeUnsubscribe = 47;
    public final int msgShowMsg = 33;
    private final int typeFortyEight = 48;
    private final int typeFortyNine = 49;
    private final int typeFifty = 50;
    private final int typeFiftyOne = 51;
    private final int typeFiftyTwo = 52;

    /**
     * Activity request codes checked in onActivityResult: 101 resubmits pendingRequest, 102 is the
     * reader return used by launchReader, 103 retries currentRequest and 104 reloads the personal
     * center. codeWhitelist and codeOrderRetry share the value 103.
     */
    public final int codeLogin = 101;
    public final int codeFree = 102;
    public final int codeWhitelist = 103;
    public final int codeRequest = 104;
    int codeOrderRetry = 103;

    DownloadParams orderInfo;
    ValueHolder currentRequest; // 当前请求内容
    /**
     * Steps that select a branch of handleLoginStep and are passed to PurchaseRequestCallback with
     * the response.
     */
    private final int stepLogin = 0;
    private final int stepCaptcha = 1;
    private final int stepResetPassword = 2;
    private final int stepBindLogin = 3;
    boolean isValidInput = false;
    String userId = null;
    private String phoneNumber;
    private String passwordText;
    SubscribeAdapter unusedAdapter;
    public static boolean isBusy = false;
    /**
     * Also posts the login call onto the UI thread in loginForResult; message 2 is sent after the
     * reader returns while a bookmark exists.
     */
    public final Handler uiHandler;
    /**
     * Receives what=3 messages from onLoginFailed and onDataLoadFailed, carrying a string resource
     * in arg1 and the text in obj.
     */
    final Handler loginHandler;

    boolean isOrdering = false;
    /**
     * Sent as contentCode by submitOrder.
     */
    String orderId = null;
    /**
     * Set by requestProductOrder and requestProductUnorder, read by the order URLs of types 31, 35
     * and 32, and copied into the reader intent by launchReader.
     */
    String productId = null;
    /**
     * Resubmitted through submitOrder when request code 101 returns RESULT_OK, so it must be
     * non-null by then.
     */
    ValueHolder pendingRequest = null; // 临时请求
    int pageStart = 1;

    public BookshelfPurchaseHelper(Activity context, DownloadManager callbackHolder) {
        // The handlers are created before context is stored; bk stays null unless the activity is
        // a BookshelfActivity, and loginForResult and launchReader branch on that.
        uiHandler = new BookshelfMessageHandler(this);
        loginHandler = new MessageHandler(this);
        this.context = context;
        if (context instanceof BookshelfActivity) {
            bk = (BookshelfActivity) context;
        }
        this.callbackHolder = callbackHolder;
    }

    /**
     * 打开对应章节：已是当前本地章节时直接播放，否则请求订购信息。
     */
    public void openChapter(String pageNum, String chapterName, String chapterId, String productId, String image, String contentName, boolean localMode, int downState) {
        // resultPending guards against re-entry: a second tap while an open is in flight is
        // ignored until hideLoading, a network failure or the reader result clears the flag.
        if (!BookshelfActivity.resultPending) {
            BookshelfActivity.resultPending = true;
            isLocalMode = localMode;
            String progress;
            // A null page means the reader starts at page "0".
            if (pageNum == null) {
                progress = "0";
            } else {
                progress = pageNum;
            }
            // Reloads info.xml into AppConfig so the currentCatalogueId comparison below uses
            // fresh values.
            ClientUtils.loadConfig(context, "info.xml");
            // The local path is taken only when the chapter is the configured current catalogue
            // and localMode is false. chapterId must be non-null. Example: chapterId "c1" equals
            // currentCatalogueId "c1" with localMode false, so the reader starts with playWay "1"
            // and comicAssetPath as its link.
            if (chapterId.equals(AppConfig.currentCatalogueId) && !localMode) {
                // 本地启动
                DownloadParams params = new DownloadParams();
                params.comicId = AppConfig.contentId;
                params.contentId = AppConfig.contentId;
                params.contentName = AppConfig.contentName;
                params.chapterId = AppConfig.currentCatalogueId;
                params.chapterName = AppConfig.chapterName;
                params.link = AppConfig.comicAssetPath;
                params.image = image;
                params.pageNum = progress;
                params.playWay = String.valueOf(1);
                launchReader(params);
            } else {
                // 网络请求
                AppConfig.isPaused = true;
                // The open goes through requestOrder as a paid chapter: free is false, no link and
                // no download task.
                requestOrder(contentName, chapterId, chapterName, progress, Boolean.valueOf(false), null, productId, null, downState);
            }
        }
    }

    public void launchReader(DownloadParams params) {
        // Every field of params goes into an extra, except productId, which comes from this
        // helper's field. Request code 102 sends the reader's return to the first branch of
        // onActivityResult.
        Intent intent = new Intent();
        intent.setClass(this.context.getApplicationContext(), PlayerMode.getInstance().getPlayerClass());
        intent.putExtra("comicId", params.comicId);
        intent.putExtra("contentId", params.contentId);
        intent.putExtra("contentName", params.contentName);
        intent.putExtra("chapterId", params.chapterId);
        intent.putExtra("chapterName", params.chapterName);
        intent.putExtra("link", params.link);
        intent.putExtra("image", params.image);
        intent.putExtra("pageNum", params.pageNum);
        intent.putExtra("playWay", params.playWay);
        intent.putExtra("productId", this.productId);
        intent.putExtra("downState", params.downState);
        // Chapter info is attached only when the host is a BookshelfActivity with a current
        // chapter.
        if (bk != null && bk.currentChapter != null) {
            intent.putExtra("cateInfo", bk.currentChapter);
        }
        context.startActivityForResult(intent, 102);
    }

    public void openFreeChapter(String contentName, String chapterId, String chapterName, String pageNum, String link, int downState) {
        // The flag is set and cleared around a synchronous call, so it only blocks re-entry during
        // the call itself. The reader is launched directly with the given link and no server
        // request.
        if (!BookshelfActivity.resultPending) {
            BookshelfActivity.resultPending = true;
            requestOrder(contentName, chapterId, chapterName, pageNum == null ? "0" : pageNum, Boolean.valueOf(true), link, null, null, downState);
            BookshelfActivity.resultPending = false;
        }
    }

    /**
     * 请求订单，支持免费章节。
     */
    public void requestOrder(String contentName, String chapterId, String chapterName, String pageNum, Boolean free, String link, String productId, DownloadTask task, int downState) {
        // exitPending is set by onActivityResult while it handles the reader's next-chapter
        // request, and every requestOrder call is dropped until it is cleared.
        if (!BookshelfActivity.exitPending) {
            this.chapterCallback = task;
            String progress = pageNum == null ? "0" : pageNum;
            DownloadParams params = new DownloadParams();
            // The order holder wraps a fresh ValueHolder. A null chapterId becomes "" so the auth
            // URL and the params stay consistent.
            BookItem orderInfo = new BookItem(Objects.requireNonNull(new ValueHolder()));
            orderInfo.objectId = chapterId == null ? "" : chapterId;
            orderInfo.language = "cn";
            orderInfo.comicId = AppConfig.contentId;
            params.comicId = AppConfig.contentId;
            params.contentId = AppConfig.contentId;
            params.contentName = contentName;
            params.chapterId = orderInfo.objectId;
            params.chapterName = chapterName;
            params.image = BookshelfPurchaseHelper.imageUrl;
            params.pageNum = progress;
            // playWay "2" marks a network-authorized playback, against "1" for local assets.
            params.playWay = String.valueOf(2);
            params.productId = productId;
            params.downState = downState;
            orderInfo.setValue(params);
            // Stored so that request code 103 can retry this exact authorization.
            currentRequest = orderInfo;
            // Free chapters skip the server and open the reader with the supplied link.
            if (free) {
                params.link = link;
                launchReader(params);
            } else {
                params.link = null;
                AppConfig.playMode = 2;
                // The network kind chooses the path. With no network the flag is cleared and a
                // toast shown. On a non-carrier network with no whitelist state the user is sent
                // to login, for example on Wi-Fi before any whitelist result. With a download task
                // the auth request runs in local mode without a dialog; otherwise it runs with the
                // loading dialog.
                int networkKind = RequestManager.getNetworkKind(context);
                if (networkKind == HttpRequest.NO_NETWORK) {
                    BookshelfActivity.resultPending = false;
                    Toast.makeText(context, context.getResources().getString(R.string.comic_network_error), 0).show();
                } else if (networkKind != HttpRequest.CARRIER_NETWORK && AppConfig.whitelistState == null) {
                    BookshelfActivity.resultPending = false;
                    loginDefault();
                } else if (task != null) {
                    isLocalMode = true;
                    sendRequest(typeAuth, 0, orderInfo);
                } else {
                    requestWithBase(orderInfo);
                }
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Routes by request code; only 102 (the reader) has follow-up logic beyond a single call.
        Log.w("ceshi", "onActivityResult+++++onActivityResult");
        String pageNum;
        String categoryId;
        boolean isLocalChapter;
        if (requestCode == 102) {
            // RESULT_OK (-1) and RESULT_CANCELED (0) are handled the same way: the reader has
            // closed.
            if (resultCode == -1 || resultCode == 0) {
                isLocalMode = false;
                ClientUtils.loadConfig(context.getApplicationContext(), "info.xml");
                if (context instanceof BookshelfActivity) {
                    BookshelfActivity.resultPending = false;
                    // The follow button text is set whatever the result; message 2 goes to
                    // uiHandler only when loadBookmark found a usable bookmark.
                    boolean hasBookmark = loadBookmark(AppConfig.contentId);
                    ((BookshelfActivity) context).followButton.setText("继续观看");
                    if (hasBookmark) {
                        uiHandler.sendEmptyMessage(2);
                    }
                }

                // The reader may return the next chapter to open through these extras.
                if (data != null) {
                    pageNum = data.getStringExtra("pageNum");
                    categoryId = data.getStringExtra("categoryId");
                    String chapterName = data.getStringExtra("chapterName");

                    isLocalChapter = data.getBooleanExtra("isLocalChapter", false);
                    String pageNum2 = pageNum;
                    if (pageNum == null) {
                        pageNum2 = "0";
                    }
                    // A local chapter is relaunched from the configured asset path with the
                    // returned page.
                    if (isLocalChapter) {
                        BookshelfActivity.resultPending = false;
                        DownloadParams params = new DownloadParams();
                        params.comicId = AppConfig.contentId;
                        params.contentId = AppConfig.contentId;
                        params.contentName = AppConfig.contentName;
                        params.chapterId = AppConfig.currentCatalogueId;
                        params.chapterName = AppConfig.chapterName;
                        params.link = AppConfig.comicAssetPath;
                        params.image = imageUrl;
                        params.pageNum = pageNum2;
                        params.playWay = String.valueOf(1);
                        launchReader(params);
                    } else if (categoryId != null && chapterName != null) {
                        // Both flags stay set while the next chapter is resolved, so outside opens
                        // and requestOrder calls are ignored meanwhile.
                        BookshelfActivity.resultPending = true;
                        BookshelfActivity.exitPending = true;
                        String cachedPath = CacheManager.getChapterPath(AppConfig.contentId, categoryId);
                        int downloadState;
                        BookItem orderInfo;
                        DownloadParams params;
                        // With no cached file path the chapter is authorized through the server.
                        if (cachedPath == null) {
                            orderInfo = new BookItem(Objects.requireNonNull(new ValueHolder()));
                            orderInfo.objectId = categoryId == null ? "" : categoryId;
                            orderInfo.language = "cn";
                            params = new DownloadParams();
                            params.comicId = AppConfig.contentId;
                            params.contentId = AppConfig.contentId;
                            params.contentName = AppConfig.contentName;
                            params.chapterId = orderInfo.objectId;
                            params.chapterName = chapterName;
                            params.link = null;
                            params.image = BookshelfPurchaseHelper.imageUrl;
                            params.pageNum = pageNum2;
                            params.playWay = "2";
                            orderInfo.setValue(params);
                            currentRequest = orderInfo;
                            requestWithBase(orderInfo);
                        } else {
                            DownloadDatabase database = new DownloadDatabase(context);
                            Cursor cursor = database.queryChapter(AppConfig.contentId, categoryId);
                            // With no database row the chapter counts as state 1. The stored value
                            // is decoded and parsed as a boolean: "true" gives 1 and anything else
                            // gives 0.
                            boolean isFree = true;
                            if (cursor.getCount() > 0 && cursor.moveToPosition(0)) {
                                isFree = Boolean.parseBoolean(DataCodec.decode(cursor.getString(cursor.getColumnIndex("DownloadState"))));
                            }
                            if (isFree) {
                                downloadState = 1;
                            } else {
                                downloadState = 0;
                            }
                            File cachedFile = new File(cachedPath);
                            // A cached file is opened directly only when it exists and the state
                            // is 0. Example: DownloadState decodes to "false" and the file exists,
                            // so openFreeChapter plays it from cachedPath; otherwise the server
                            // authorizes it.
                            if (cachedFile != null && cachedFile.exists() && downloadState == 0) {
                                // Both flags are cleared so that openFreeChapter and requestOrder
                                // pass their guards, then set again afterwards.
                                BookshelfActivity.resultPending = false;
                                BookshelfActivity.exitPending = false;
                                openFreeChapter(AppConfig.contentName, categoryId, chapterName, pageNum2, cachedPath, downloadState);
                                BookshelfActivity.resultPending = true;
                                BookshelfActivity.exitPending = true;
                            } else {
                                BookItem orderInfo2 = new BookItem(Objects.requireNonNull(new ValueHolder()));
                                orderInfo2.objectId = categoryId == null ? "" : categoryId;
                                orderInfo2.language = "cn";
                                DownloadParams params2 = new DownloadParams();
                                params2.comicId = AppConfig.contentId;
                                params2.contentId = AppConfig.contentId;
                                params2.contentName = AppConfig.contentName;
                                params2.chapterId = orderInfo2.objectId;
                                params2.chapterName = chapterName;
                                params2.link = null;
                                params2.image = BookshelfPurchaseHelper.imageUrl;
                                params2.pageNum = pageNum2;
                                params2.playWay = "2";
                                orderInfo2.setValue(params2);
                                currentRequest = orderInfo2;
                                requestWithBase(orderInfo2);
                            }
                            // The cursor and database are closed on both branches, after the
                            // chapter has been handed off.
                            cursor.close();
                            database.close();
                        }
                    }
                }
            }
        } else if (requestCode == 101) {
            if (resultCode == -1) {
                // submitOrder reads pendingRequest.getValue(), so a login result here needs a
                // pending request stored earlier.
                submitOrder(this.pendingRequest);
            }
        } else if (requestCode == 103) {
            if (resultCode == -1) {
                // Repeats the last chapter authorization after the user completes the step tied to
                // code 103.
                requestWithBase(currentRequest);
            }
        } else if (requestCode == 104) {
            Log.w("ceshi", "进入个人中心");
            if (resultCode == -1) {
                requestPersonalCenter();
            }
        }
    }

    /**
     * A loading dialog is shown only outside local mode; the request is always an authorization
     * with dataType 0.
     */
    private void requestWithBase(ValueHolder data) {
        if (!isLocalMode) {
            showLoading("正在请求数据...", true, true, false, false);
        }
        sendRequest(typeAuth, 0, data);
    }

    public void requestPersonalCenter() {
        // The personal center is fetched with the combo package info request type.
        requestPersonal(typeComboInfo);
    }

    public void requestPersonal(int type) {
        showLoading("正在请求数据...", true, true, false, false);
        Log.d(" 请求个人中心页", "0");
        // With null data, currentRequest is left alone. The type must be one whose URL case does
        // not read fields of data, such as combo info, subscription list or recommendations.
        sendRequest(type, 0, (ValueHolder) null);
    }

    public void requestProductOrder(SubscribeAdapter view, Button button, String productId) {
        if (!isLocalMode) {
            showLoading("正在请求数据...", true, true, false, false);
        }
        // productId is stored before sending because the type 31 and 32 URL cases read the field,
        // not an argument.
        this.productId = productId;
        // The view and button go into productItem and actionButton for the response callback to
        // update.
        sendRequestWithProduct(31, 0, null, view, button);
    }

    public void requestProductUnorder(SubscribeAdapter view, Button button, String productId) {
        if (!isLocalMode) {
            showLoading("正在请求数据...", true, true, false, false);
        }
        this.productId = productId;
        sendRequestWithProduct(typeUnorder, 0, null, view, button);
    }

    public void showLoading(String message, boolean animationOn, boolean visible, boolean isTouchable, boolean darkMode) {
        // Each call inflates and shows a new non-cancelable dialog and overwrites loadingDialog,
        // so hideLoading dismisses only the most recent one. The listeners get isTouchable to
        // decide how cancel and key events behave.
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        loadingDialog = new CustomDialog(context, R.style.overlay_dialog);
        loadingDialog.setDialogView(dialogView);
        loadingDialog.setCancelable(false);
        loadingDialog.show();
        loadingDialog.setOnCancelListener(new BookshelfCancelListener(this, isTouchable));
        loadingDialog.setOnKeyListener(new BookshelfKeyListener(this, isTouchable));
    }

    public void sendRequest(int type, int dataType, ValueHolder data) {
        // Plain requests carry no adapter or button, which clears productItem and actionButton for
        // the response.
        sendRequestWithProduct(type, dataType, data, null, null);
    }

    public void sendRequestWithProduct(int type, int dataType, ValueHolder data, SubscribeAdapter view, Button button) {
        // Holders marked selected, such as category pages from requestCategory, do not replace
        // currentRequest, so a listing never overwrites the chapter that code 103 retries.
        if (data != null && !data.selected) {
            currentRequest = data;
        }
        this.productItem = view;
        this.actionButton = button;
        // Each case appends its own endpoint and parameters; null values are appended as "" so the
        // query string keeps every key.
        StringBuffer buffer = new StringBuffer();
        String cacheKey;
        switch (type) {
            case typeCategoryContent:
            case typeCategoryNoCache: {
                NoteItem request = (NoteItem) data;
                buffer.append("http://203.0.113.20:9595/portal/services/category/rescontent?");
                buffer.append("categoryId=");
                buffer.append(request.categoryId == null ? "" : request.categoryId);
                buffer.append("&pageSize=");
                buffer.append(request.pageSize == null ? "" : request.pageSize);
                buffer.append("&pageNum=");
                buffer.append(request.pageNum == null ? "" : request.pageNum);
                buffer.append("&ot=121");
                int screenLevel = ClientUtils.getScreenLevel(context.getApplicationContext());
                buffer.append("&matchType=");
                buffer.append(screenLevel);
                // Only type 11 is cached, keyed by categoryId; type 26 builds the same URL with no
                // cache key. Example: categoryId "42", pageSize "20", pageNum "1" gives the query
                // categoryId=42&pageSize=20&pageNum=1&ot=121&matchType plus the screen level.
                cacheKey = type == typeCategoryNoCache ? null : request.categoryId;
                break;
            }
            case typeAuth:
                if (data instanceof BookItem) {
                    // The content id of the wrapped DownloadParams is sent as categoryId and the
                    // chapter id as objectID.
                    BookItem request = (BookItem) data;
                    buffer.append("http://203.0.113.20:9595/portal/services/auth/sub/xml?");
                    buffer.append("&objectID=");
                    buffer.append(request.objectId == null ? "" : request.objectId);
                    buffer.append("&categoryId=");
                    buffer.append(data.getValue().contentId == null ? "" : data.getValue().contentId);
                    buffer.append("&language=cn&objectType=1");
                    int screenLevel = ClientUtils.getScreenLevel(context.getApplicationContext());
                    buffer.append("&matchType=");
                    buffer.append(screenLevel);
                    buffer.append("&ot=121");
                    cacheKey = null;
                    break;
                }
                // not a chapter request: handled like an unknown type
            default:
                cacheKey = null;
                break;
            case typeOrder: {
                // data must be a FolderItem here; submitOrder builds one with contentCode,
                // productID and IsPoint.
                FolderItem tag = (FolderItem) data;
                buffer.append("http://203.0.113.20:9595/portal/services/order/spr?");
                buffer.append("contentCode=");
                buffer.append(tag.contentCode == null ? "" : tag.contentCode);
                buffer.append("&productID=");
                buffer.append(tag.productId == null ? "" : tag.productId);
                buffer.append("&IsPoint=");
                buffer.append(tag.isPoint == null ? "" : tag.isPoint);
                int screenLevel = ClientUtils.getScreenLevel(context.getApplicationContext());
                buffer.append("&matchType=");
                buffer.append(screenLevel);
                buffer.append("&ot=121");
                cacheKey = null;
                break;
            }
            case typeSubscriptionList:
                buffer.append("http://203.0.113.20:9595/portal/services/subscriptionx/listx?actionType=1");
                cacheKey = null;
                break;
            case typeWorksRecommended:
                buffer.append("http://203.0.113.20:9595/portal/services/worksrecommendedx/listx");
                cacheKey = null;
                break;
            case typeAdvertisement:
                buffer.append("http://203.0.113.20:9595/portal/services/advertisementx/listx");
                cacheKey = null;
                break;
            case typeComboInfo:
            case typeCombo:
                buffer.append("http://203.0.113.20:9595/portal/services/combopackagex/infox");
                cacheKey = null;
                break;
            // Types 31 and 35 build the same order URL and 32 the unsubscribe URL, all from the
            // productId field rather than from data.
            case 31:
                buffer.append("http://203.0.113.20:9595/portal/services/order/spr");
                buffer.append("?productID=");
                buffer.append(productId == null ? "" : productId);
                cacheKey = null;
                break;
            case typeUnorder:
                buffer.append("http://203.0.113.20:9595/portal/services/orderx/unspx");
                buffer.append("?productID=");
                buffer.append(productId == null ? "" : productId);
                cacheKey = null;
                break;
            case typeSubscribeCs: {
                // data must be a FolderItem; its productId and isPoint become the query
                // parameters.
                FolderItem tag2 = (FolderItem) data;
                buffer.append("http://203.0.113.20:9595/portal/services/subscribecs/scsx?");
                buffer.append("&productID=");
                buffer.append(tag2.productId == null ? "" : tag2.productId);
                buffer.append("&IsPoint=");
                buffer.append(tag2.isPoint == null ? "" : tag2.isPoint);
                cacheKey = null;
                break;
            }
            case typeOrderProduct:
                buffer.append("http://203.0.113.20:9595/portal/services/order/spr");
                buffer.append("?productID=");
                buffer.append(productId == null ? "" : productId);
                cacheKey = null;
                break;
            case 36: {
                String productCode;
                // Type 36 takes the product code from a NoteItem's categoryId; any other holder
                // sends an empty productID.
                if (data instanceof NoteItem) {
                    productCode = ((NoteItem) data).categoryId;
                } else {
                    productCode = null;
                }
                buffer.append("http://203.0.113.20:9595/portal/services/whitelist/number");
                buffer.append("?productID=");
                buffer.append(productCode == null ? "" : productCode);
                cacheKey = null;
                break;
            }
        }
        // PayController gets this helper, the type and the data, so the response handler can tell
        // which request it answers.
        ApiRequest httpRequest = new ApiRequest(buffer.toString(), null, new PayController(this, type, data), type, dataType, true);
        // requests that carry the user's authentication
        boolean isLoadingCache;
        switch (type) {
            case typeCategoryContent:
            case typeCategoryNoCache:
                isLoadingCache = false;
                break;
            case typeAuth:
            case typeOrder:
                isLoadingCache = true;
                break;
            case typeComboInfo:
            case 31:
            case typeUnorder:
            case typeCombo:
                isLoadingCache = true;
                break;
            default:
                isLoadingCache = false;
                break;
        }
        // The flag chosen by the switch above is the only thing that differs between the header
        // fills of these requests.
        ClientUtils.fillRequestHeaders(context, httpRequest, 0, isLoadingCache);
        // A null cacheKey turns off result caching for every type except 11; the other flags are
        // fixed for all purchase requests.
        RequestManager.getInstance(context).requestWithCache(httpRequest, cacheKey, true, false, true);
    }

    void hideLoading(boolean isNetworkDisabled) {
        // resultPending is cleared only when a dialog was actually showing; without one the flag
        // keeps its value.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
            BookshelfActivity.resultPending = false;
        }
    }

    void showNetworkError(int type) {
        // In local mode the failure goes to the download task as state 4 and then to
        // callbackHolder, with no toast.
        if (isLocalMode) {
            if (chapterCallback != null) {
                chapterCallback.setState(4);
                callbackHolder.onTaskFinished(chapterCallback);
            }
        } else {
            // Types 1 and 2 get the message asking the user to check the phone's network settings;
            // every other type gets the retry-later message.
            String message = type != 2 && type != 1 ? "网络连接异常,请稍后重试"
                    : "网络连接异常,请检查手机的网络设置";
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    public void loginForResult(int requestType) {
        // counter is set to 1 before either login path starts.
        AppConfig.counter = 1;
        // With a BookshelfActivity host, that activity is both the context and the login callback.
        if (bk != null) {
            LoginService.login(bk, bk, false);
        } else {
            // Without a comic page (the download manager calls this on its download thread) the
            // login opens from this helper's activity on the UI thread, and its result goes to a
            // bare BookshelfActivity, as WelcomeActivity's background login does. That callback has
            // no comic page to follow up, so refreshCount is cleared first.
            AppConfig.refreshCount = 0;
            uiHandler.post(new Runnable() {
                public void run() {
                    LoginService.login(context, new BookshelfActivity(), false);
                }
            });
        }
    }

    public void loginDefault() {
        // Delegates with request type 0.
        loginForResult(0);
    }

    void handleLoginStep(int step, int requestType, int type2, String userId, String captchaCode) {
        // userId is kept for the header fill at the end of the method, which runs for every step.
        this.userId = userId;
        StringBuffer buffer = new StringBuffer();
        switch (step) {
            case stepLogin:
                // Login and bind read both inputs and stop early, setting isValidInput false and
                // sending nothing, when the phone is empty or shorter than 11 characters or the
                // password is empty or shorter than 6. For example, a 5-character password is
                // rejected with the 6-digit prompt.
                this.phoneNumber = this.phoneInput.getText().toString();
                this.passwordText = this.passwordInput.getText().toString();
                if (TextUtils.isEmpty(this.phoneNumber)) {
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    isValidInput = false;
                    return;
                }
                if (this.phoneNumber.length() < 11) {
                    Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    isValidInput = false;
                    return;
                }
                if (TextUtils.isEmpty(this.passwordText) || this.passwordText.length() < 6) {
                    Toast.makeText(context, "请输入6位正确的密码！", Toast.LENGTH_SHORT).show();
                    isValidInput = false;
                    return;
                }
                buffer.append("http://203.0.113.20:9595/portal/services/csl/aur?");
                buffer.append("userID=");
                buffer.append(this.phoneNumber);
                buffer.append("&authType=");
                buffer.append("0");
                buffer.append("&password=");
                // The password is encoded with DataCodec before it goes into the query string.
                buffer.append(DataCodec.encode(this.passwordText, null));
                // requestType is overwritten per step: 24 for login, 34 for bind and 0 for reset,
                // while the captcha step keeps the caller's value.
                requestType = 24;
                break;
            case stepCaptcha:
                buffer.append("http://203.0.113.20:9595/portal/services/captchaj/rcaptcha");
                break;
            case stepResetPassword:
                buffer.append("http://203.0.113.20:9595/portal/services/passwordj/rpassword?sendMode=0&captcha="
                        + captchaCode);
                requestType = 0;
                break;
            case stepBindLogin:
                this.phoneNumber = this.phoneInput.getText().toString();
                this.passwordText = this.passwordInput.getText().toString();
                if (TextUtils.isEmpty(this.phoneNumber)) {
                    Toast.makeText(context, "请输入手机号码", Toast.LENGTH_SHORT).show();
                    isValidInput = false;
                    return;
                }
                if (this.phoneNumber.length() < 11) {
                    Toast.makeText(context, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
                    isValidInput = false;
                    return;
                }
                if (TextUtils.isEmpty(this.passwordText) || this.passwordText.length() < 6) {
                    Toast.makeText(context, "请输入6位正确的密码！", Toast.LENGTH_SHORT).show();
                    isValidInput = false;
                    return;
                }
                buffer.append("http://203.0.113.20:9595/portal/services/csl/aur?");
                buffer.append("userID=");
                buffer.append(this.phoneNumber);
                buffer.append("&authType=");
                buffer.append("0");
                buffer.append("&password=");
                buffer.append(DataCodec.encode(this.passwordText, null));
                requestType = 34;
                break;
            default:
                break;
        }
        // PurchaseRequestCallback receives the step, so the response is handled by the flow that
        // sent it.
        ApiRequest request = new ApiRequest(buffer.toString(), null, new PurchaseRequestCallback(this, step), requestType, type2, false);
        boolean isBind = false;
        // Login and bind show the blocking confirm dialog and mark the headers as a bind; other
        // steps show only a toast.
        switch (step) {
            case stepLogin:
            case stepBindLogin:
                isBind = true;
                showConfirmDialog(context);
                break;
            default:
                Toast.makeText(context, "正在请求数据，请稍候...", Toast.LENGTH_SHORT).show();
                break;
        }
        ClientUtils.fillRequestHeadersForUser(context, request, this.userId, isBind);
        RequestManager.getInstance(context).requestWithCache(request, null, true, false, false);
    }

    void showCaptchaDialog(Context context, String phone) {
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View captchaDialogView = layoutInflater.inflate(R.layout.dialog_captcha_confirm, null);
        View layout = layoutInflater.inflate(R.layout.dialog_captcha_confirm, null);
        // The input, title and buttons come from captchaDialogView, which becomes the window
        // content after show; the title tells the user the code was sent to the given phone.
        EditText inputPin = (EditText) captchaDialogView.findViewById(R.id.input_pin);
        ((TextView) captchaDialogView.findViewById(R.id.dialog_title)).setText("验证码已经发送到" + phone + "的手机上,请注意查收,并在下面输入您的验证码。");
        AlertDialog dialog = new AlertDialog.Builder(context).create();
        dialog.setView(layout);
        dialog.setCancelable(true);
        dialog.show();
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        // The window is stretched to full screen so the replaced content fills it.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(captchaDialogView);
        Button confirm = (Button) captchaDialogView.findViewById(R.id.button_ok);
        // Confirm hands the dialog, the input field and the phone to CodeVerifyClickListener;
        // cancel only dismisses.
        confirm.setOnClickListener(new CodeVerifyClickListener(this, dialog, inputPin, context, phone));
        Button cancel = (Button) captchaDialogView.findViewById(R.id.button_cancel);
        cancel.setOnClickListener(new DialogDismissListener(this, dialog));
        KeyboardHelper.showSoftInput(inputPin);
    }

    public void submitLogin(String str) {
        // phoneInput, passwordInput, agreeCheckBox and loginStore must be set before this is
        // called.
        boolean isAgree = this.agreeCheckBox.isChecked();
        String phone = this.phoneInput.getText().toString();
        String password = this.passwordInput.getText().toString();
        String original = password;
        // The password is stored only when the agreement box is ticked; otherwise an empty string
        // is saved.
        if (!isAgree) {
            original = "";
        }
        // The booleans are stored as the strings "true" and "false".
        loginStore.updateUserInfo(phone, original, isAgree + "", false + "", str);
    }

    private void showConfirmDialog(Context context) {
        View view = LayoutInflater.from(this.context).inflate(R.layout.dialog_confirm, null);
        // A new dialog is built only when none is showing, so repeated calls never stack dialogs.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new CustomDialog(this.context, R.style.overlay_dialog);
            confirmDialog.setDialogView(view);
            confirmDialog.setCancelable(false);
            confirmDialog.show();
            // The cancel and key listeners get the caller's context, while the dialog itself is
            // built on the helper's activity.
            confirmDialog.setOnCancelListener(new ChapterCancelListener(this, context));
            confirmDialog.setOnKeyListener(new ChapterKeyListener(this, context));
        }
    }

    final void onLoginFailed() {
        // Clearing whitelistState makes the next requestOrder on a non-carrier network go to login
        // again.
        AppConfig.whitelistState = null;
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = R.string.whitelist_loading;
        msg.obj = "登录失败";
        loginHandler.sendMessage(msg);
    }

    final void onDataLoadFailed() {
        // Same reset as onLoginFailed; only the string resource and message text differ.
        AppConfig.whitelistState = null;
        Message msg = new Message();
        msg.what = 3;
        msg.arg1 = R.string.network_error;
        msg.obj = "数据加载异常,请稍后重试";
        loginHandler.sendMessage(msg);
    }

    void parseResultJson(final JSONObject json) {
        // Walks the object depth first and records string values of resultCode and resultMessage
        // at any level, so later keys overwrite earlier ones. Example: {"data":{"resultCode":"0"}}
        // sets resultCode to "0". Arrays are skipped, and the fields keep old values when a key is
        // absent.
        if (json != null) {
            Iterator keys = json.keys();
            if (keys != null) {
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    try {
                        Object obj = json.get(key);
                        if (obj instanceof String) {
                            if ("resultCode".equals(key)) {
                                resultCode = (String) obj;
                            } else if ("resultMessage".equals(key)) {
                                resultMessage = (String) obj;
                            }
                        } else if (obj instanceof JSONObject) {
                            parseResultJson((JSONObject) obj);
                        }
                    } catch (JSONException e) {
                        // A failing key is logged and skipped, and the walk goes on with the next
                        // key.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    void showToastAndHide(String message) {
        // The loading dialog is dismissed before the toast, which also clears resultPending when a
        // dialog was shown.
        hideLoading(false);
        Toast.makeText(context.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    void submitOrder(ValueHolder data) {
        // The order uses the stored orderId as contentCode, the productId field and
        // defaultPayType; data must be non-null because its value is copied.
        FolderItem folderItem = new FolderItem(Objects.requireNonNull(new ValueHolder()));
        folderItem.productId = productId;
        folderItem.contentCode = orderId;
        folderItem.isPoint = defaultPayType;
        folderItem.value = data.getValue();
        showLoading("正在处理订购请求，请稍候...", false, false, false, false);
        // dataType 1 separates these order submissions from the dataType 0 queries.
        sendRequest(typeOrder, 1, folderItem);
    }

    final void submitSubscribe(String productId) {
        // The subscribe URL reads productId and isPoint from this FolderItem, so the argument
        // reaches the request.
        FolderItem folderItem = new FolderItem(Objects.requireNonNull(new ValueHolder()));
        folderItem.productId = productId;
        folderItem.isPoint = defaultPayType;
        showLoading("正在处理订购请求，请稍候...", false, false, false, false);
        sendRequest(typeSubscribeCs, 1, folderItem);
    }

    final void submitUnsubscribe(String productId) {
        // Type 35 builds its URL from the productId field; the argument here reaches only the
        // FolderItem passed to the callback.
        FolderItem folderItem = new FolderItem(Objects.requireNonNull(new ValueHolder()));
        folderItem.productId = productId;
        showLoading("正在处理订购请求，请稍候...", false, false, false, false);
        sendRequest(typeOrderProduct, 1, folderItem);
    }

    /**
     * 读取对应作品的书签，存在时将按钮设为“继续观看”
     */
    public boolean loadBookmark(String contentId) {
        // context must be a BookshelfActivity because of the casts below. It returns true only
        // when the chapter name, page, link and follow button all exist.
        if (contentId != null) {
            BookmarkStore bookmarkStore = new BookmarkStore(context, 1);
            Cursor cursor = bookmarkStore.queryContent(contentId);
            if (cursor.moveToFirst()) {
                String chapterName = bookmarkStore.getChapterName(cursor);
                String chapterId = bookmarkStore.getChapterId(cursor);
                // Link, image and page are stored encoded and decoded with DataCodec; a missing
                // column throws.
                String link = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("link")));
                String imageUrl = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("image")));
                String progress = DataCodec.decode(cursor.getString(cursor.getColumnIndexOrThrow("pagenum")));
                if (!(chapterName == null || progress == null || link == null || ((BookshelfActivity) context).followButton == null)) {
                    ((BookshelfActivity) context).followButton.setText("继续观看");
                    ((BookshelfActivity) context).followButton.setOnClickListener(new BookDownloadClickListener(this, chapterId, imageUrl, progress, chapterName));
                    ((BookshelfActivity) context).followButton.setVisibility(View.VISIBLE);
                    // Both the early return and the fallthrough close the cursor and the store.
                    cursor.close();
                    bookmarkStore.close();
                    return true;
                }
            }
            cursor.close();
            bookmarkStore.close();
        }
        return false;
    }

    /**
     * 加载章节列表
     */
    public void loadChapterList() {
        // The static list is reused and cleared on every call, so it only holds chapters from the
        // latest query.
        if (chapterList == null) {
            chapterList = new ArrayList();
        } else {
            chapterList.clear();
        }
        // Without a whitelist state no query runs and the list stays empty.
        if (AppConfig.whitelistState != null) {
            PurchaseStore purchaseStore = new PurchaseStore(context);
            Cursor cursor = purchaseStore.queryByContent(AppConfig.contentId, AppConfig.whitelistState);
            if (cursor != null) {
                String chapterId;
                HashMap map;
                while (cursor.moveToNext()) {
                    chapterId = cursor.getString(cursor.getColumnIndex("chapterId"));
                    map = new HashMap();
                    map.put("chapterId", chapterId);
                    chapterList.add(map);
                }
                cursor.close();
            }
            purchaseStore.close();
        }
    }

    final void dismissProgress() {
        // Does nothing when no progress dialog was shown.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    final void showToast(String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void requestCategory(Activity activity, int pageSize) {
        // Reloads AppConfig first so the category id below is the current content id.
        ClientUtils.loadConfig(activity, "info.xml");
        NoteItem params = new NoteItem(Objects.requireNonNull(new ValueHolder()));
        params.categoryId = AppConfig.contentId;
        params.pageNum = "1";
        // The page size becomes a string, for example 20 gives "20"; the page is always "1".
        params.pageSize = "" + pageSize;
        // selected keeps currentRequest unchanged, and type 11 caches the result under the content
        // id.
        params.selected = true;
        sendRequest(typeCategoryContent, 0, params);
    }
}
