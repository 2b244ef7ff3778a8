/*
 * Turns Message.what codes into UI work for the screen held by BookshelfPurchaseHelper. That work
 * covers the loading indicator, toasts, image refreshes, screen launches, follow-up requests and
 * the purchase dialog. Branches read and write state on host (requestType, the dialog's radios and
 * text views, pageNum, downloadErrorHandled) and static flags on AppConfig and BookshelfActivity,
 * so the listener classes here see the same values. Code 11 builds the dialog and hands its views
 * to the click listeners, which switch requestType before ConfirmPurchaseClickListener acts on it.
 * Some codes queue more messages: 5 posts 1, and 37 posts 34, 35 and 25. Unknown codes are
 * ignored.
 */
package unnamed;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevex.BookshelfActivity;
import com.evtevex.MyOrderActivity;
import com.evtevex.R;
import com.evtevex.UserCenterActivity;

import java.io.ByteArrayInputStream;

/**
 * Several branches (5, 18, 22, 26) cast host.context to BookshelfActivity without checking, so
 * those codes must only be sent while that activity is the host.
 */
class BookshelfMessageHandler extends Handler {

    /**
     * Shared helper that owns the context, handlers, dialog views and purchase state used by every
     * branch and listener.
     */
    final BookshelfPurchaseHelper host;

    BookshelfMessageHandler(BookshelfPurchaseHelper host) {
        this.host = host;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 5:
                host.hideLoading(false);
                if (msg.obj instanceof ComicInfo) {
                    ComicInfo loadedInfo = (ComicInfo) msg.obj;
                    ((BookshelfActivity) host.context).loadChapterInfo(loadedInfo);
                    if (host.bookshelf != null) {
                        host.bookshelf.refresh();
                    }
                }
                // Posted even when obj is not a ComicInfo, so every code 5 is followed by message
                // 1 about 100 ms later.
                host.uiHandler.sendEmptyMessageDelayed(1, 100);
                break;

            case 7: {
                ImageView imgNeedRefresh = (ImageView) msg.obj;
                Object tags = imgNeedRefresh.getTag();
                // The Drawable to show travels in the view's tag; any other tag leaves the image
                // unchanged. Code 711 does the same but sets the background instead of the image.
                if (tags != null && (tags instanceof Drawable)) {
                    Drawable d = (Drawable) tags;
                    imgNeedRefresh.setImageDrawable(d);
                }
                break;
            }

            case 711: {
                ImageView img = (ImageView) msg.obj;
                Object tag = img.getTag();
                if (tag != null && (tag instanceof Drawable)) {
                    Drawable d = (Drawable) tag;
                    img.setBackgroundDrawable(d);
                }
                break;
            }

            case 8:
                host.hideLoading(false);
                break;

            case 9:
                // Shows the wait text while data is requested; codes 5, 8, 15, 38 and 47 hide the
                // indicator again.
                host.showLoading("正在请求数据,稍候...", true, true, true, false);
                break;

            case 10:
                // obj must be a DownloadParams, or the cast throws ClassCastException.
                DownloadParams chapterParams = (DownloadParams) msg.obj;

                host.launchReader(chapterParams);
                break;

            case 11:
                SubscribeInfo options = (SubscribeInfo) msg.obj;

                // The dialog is created empty and only gets the inflated purchase layout after it
                // is shown.
                AlertDialog dlg = new AlertDialog.Builder(host.context).create();

                // The Back key clears the two pending flags and pauses the chapter callback,
                // matching the cancel button.
                dlg.setOnKeyListener(new DialogKeyListener(BookshelfMessageHandler.this));

                // When the activity is finishing, nothing is shown or wired and the options are
                // dropped, because a dialog needs a live activity window.
                if (!host.context.isFinishing()) {
                    dlg.show();
                    Window window = dlg.getWindow();
                    // Width is 280 density-independent units scaled by ScreenMetrics.density, e.g.
                    // 280 × 1.5 = 420 px at density 1.5; height wraps the content.
                    window.setLayout((int) (280 * ScreenMetrics.density), LayoutParams.WRAP_CONTENT);
                    View contentView = LayoutInflater.from(host.context).inflate(R.layout.purchase_dialog, null);

                    // chapterRadio holds the single-chapter option (requestType 1), seriesRadio
                    // the whole-series option (requestType 2) and comboRadio the combo
                    // (requestType 3), matching the click listeners below.
                    host.chapterRadio = (RadioButton) contentView.findViewById(R.id.buy_single_radio);
                    host.seriesRadio = (RadioButton) contentView.findViewById(R.id.buy_series_radio);
                    host.comboRadio = (RadioButton) contentView.findViewById(R.id.buy_combo_radio);

                    // radio titles
                    TextView chapterTitle = (TextView) contentView.findViewById(R.id.buy_single_title);
                    TextView seriesTitle = (TextView) contentView.findViewById(R.id.buy_series_title);
                    TextView comboTitle = (TextView) contentView.findViewById(R.id.buy_combo_title);

                    // The host field names do not follow the ids: titleView holds the
                    // single-chapter note, priceView the series note, statusView the combo
                    // description and descView the combo notice. They are kept on host so the
                    // radio listeners can show or hide them.
                    host.titleView = (TextView) contentView.findViewById(R.id.buy_single_desc);
                    host.priceView = (TextView) contentView.findViewById(R.id.buy_series_desc);
                    host.statusView = (TextView) contentView.findViewById(R.id.buy_combo_desc);
                    host.descView = (TextView) contentView.findViewById(R.id.buy_combo_notice);

                    // With null options, every view keeps the layout's default visibility and
                    // requestType keeps its previous value.
                    if (options != null) {
                        // single comic info
                        if (options.comic != null) {
                            // Only the single-chapter part sets a default requestType. When comic
                            // is null, requestType stays at its earlier value, so confirming
                            // without touching a radio submits that value.
                            host.requestType = 1;
                            host.chapterRadio.setVisibility(View.VISIBLE);
                            String price1 = options.comic.getPrice();
                            // Prices arrive as strings in hundredths: "150" parses to 1.5 and is
                            // shown as 1.5元. A null price throws NullPointerException and a
                            // non-numeric one NumberFormatException, before the dialog gets any
                            // content.
                            float oriPriceOneChapter = Float.parseFloat(price1) / 100;
                            chapterTitle.setText("单话购买：" + oriPriceOneChapter + "元");
                            chapterTitle.setVisibility(View.VISIBLE);

                            contentView.findViewById(R.id.buy_single_box).setVisibility(View.VISIBLE);

                            // Without a points message the note is hidden, and
                            // SingleBuyClickListener keeps it hidden on later clicks.
                            if (options.comic.getGamePointMsg() != null) {
                                host.titleView.setText(options.comic.getGamePointMsg());
                            } else {
                                host.titleView.setVisibility(View.GONE);
                            }
                        }

                        // whole series info
                        if (options.series != null) {
                            host.seriesRadio.setVisibility(View.VISIBLE);
                            String price2 = options.series.getPrice();
                            float oriPriceOneChapter = Float.parseFloat(price2) / 100;
                            seriesTitle.setText("整部购买：" + oriPriceOneChapter + "元");
                            seriesTitle.setVisibility(View.VISIBLE);

                            contentView.findViewById(R.id.buy_series_box).setVisibility(View.VISIBLE);

                            // Same rule for the series note, which WholeBuyClickListener follows
                            // on later clicks.
                            if (options.series.getGamePointMsg() != null) {
                                host.priceView.setText(options.series.getGamePointMsg());
                            } else {
                                host.priceView.setVisibility(View.GONE);
                            }
                        }

                        // monthly package info
                        if (options.combo != null) {
                            host.comboRadio.setVisibility(View.VISIBLE);
                            String price3 = options.combo.getPrice();
                            // Uses the same hundredths scaling, labelled per month after the combo
                            // name: "2000" shows 20.0元/月.
                            float subscribePrice = Float.parseFloat(price3) / 100;
                            comboTitle.setText(options.combo.getName() + "：" + subscribePrice + "元/月");
                            comboTitle.setVisibility(View.VISIBLE);

                            contentView.findViewById(R.id.buy_combo_box).setVisibility(View.VISIBLE);

                            // Each combo text is hidden independently here;
                            // MonthlyBuyClickListener later shows exactly one of statusView and
                            // descView.
                            if (options.combo.getComboPackageDes() != null) {
                                host.statusView.setText(options.combo.getComboPackageDes());
                            } else {
                                host.statusView.setVisibility(View.GONE);
                            }

                            if (options.combo.getDefaultDescription() != null) {
                                host.descView.setText(options.combo.getDefaultDescription());
                            } else {
                                host.descView.setVisibility(View.GONE);
                            }
                        }

                    }

                    // Each listener keeps options and this handler and toggles the radios and
                    // notes on host, so those fields must be assigned above before any click
                    // arrives.
                    host.chapterRadio.setOnClickListener(new SingleBuyClickListener(
                            BookshelfMessageHandler.this, options));
                    host.seriesRadio.setOnClickListener(new WholeBuyClickListener(
                            BookshelfMessageHandler.this, options));
                    host.comboRadio.setOnClickListener(new MonthlyBuyClickListener(
                            BookshelfMessageHandler.this, options));

                    Button confirmButton = (Button) contentView.findViewById(R.id.buy_confirm);
                    // Confirm and cancel receive the dialog so they can close it; confirm submits
                    // according to host.requestType as set by the radios.
                    confirmButton.setOnClickListener(new ConfirmPurchaseClickListener(
                            BookshelfMessageHandler.this, dlg, options));

                    Button cancelButton = (Button) contentView.findViewById(R.id.buy_cancel);
                    cancelButton.setOnClickListener(new CancelPurchaseClickListener(
                            BookshelfMessageHandler.this, dlg));

                    TextView payTypeReset = (TextView) contentView.findViewById(R.id.buy_paytype);
                    // The pay-type link closes the dialog and sets requestType back to 1 before
                    // requesting code 33.
                    payTypeReset.setOnClickListener(new PayTypeResetClickListener(
                            BookshelfMessageHandler.this, dlg));

                    dlg.setContentView(contentView);
                }

                break;

            case 12:
            case 19:
                Toast.makeText(host.context.getApplicationContext(), "网络连接异常,请稍后重试", Toast.LENGTH_SHORT)
                        .show();
                break;

            case 13: {
                DownloadParams endParams = (DownloadParams) msg.obj;
                // The purchase is recorded with the current whitelist state, and the store is
                // closed before the chapter list is reloaded.
                PurchaseStore purchaseStore = new PurchaseStore(host.context);
                purchaseStore.recordPurchase(endParams.chapterId, endParams.contentId,
                        AppConfig.whitelistState);
                purchaseStore.close();
                host.loadChapterList();
                // In local mode, the chapter id is set on the callback before it is persisted and
                // started. Otherwise the reader opens and arg1 is read as a string resource id for
                // the toast, so senders must put a valid id there.
                if (BookshelfPurchaseHelper.isLocalMode) {
                    host.chapterCallback.chapterId = endParams.chapterId;
                    host.callbackHolder.persistTask(host.chapterCallback, "");
                    host.chapterCallback.startTask(true);
                } else {
                    host.launchReader(endParams);
                    String purchaseText = host.context.getResources().getString(msg.arg1);
                    Toast.makeText(host.context.getApplicationContext(), purchaseText,
                            Toast.LENGTH_SHORT).show();
                }
                break;
            }

            case 14: {
                String purchaseText = host.context.getResources().getString(R.string.order_failed);
                Toast.makeText(host.context.getApplicationContext(), purchaseText, Toast.LENGTH_SHORT)
                        .show();
                break;
            }

            case 15:

                host.hideLoading(false);

                break;

            // Resets selectedIndex to startIndex. If obj is null or has no chapters, the start
            // steps back one, clamped at zero (startIndex 3 becomes 2, and 0 stays 0); the spinner
            // is then resynced and the network error for code 0 is shown.
            case 17:
                // Hosts other than BookshelfActivity ignore code 17 entirely.
                if (host.context instanceof BookshelfActivity) {

                    ((BookshelfActivity) host.context).selectedIndex = ((BookshelfActivity) host.context).startIndex;

                    ComicInfo comicInfo = (ComicInfo) msg.obj;
                    if (comicInfo == null || comicInfo.chapters.size() == 0) {
                        int tmpIndex = ((BookshelfActivity) host.context).startIndex - 1;
                        tmpIndex = tmpIndex < 0 ? 0 : tmpIndex;
                        ((BookshelfActivity) host.context).selectedIndex = tmpIndex;
                        ((BookshelfActivity) host.context).startIndex = tmpIndex;
                        ((BookshelfActivity) host.context).chapterSpinnerFirst.setSelection(tmpIndex);
                        host.showNetworkError(0);

                    } else {

                        ((BookshelfActivity) host.context).showChapterGrid(comicInfo, false);
                    }
                }

                break;

            // Restores the spinner to the last selected index, then reports msg.arg1 as the
            // network error code.
            case 18:
            case 22:
                ((BookshelfActivity) host.context).chapterSpinnerFirst.setSelection(((BookshelfActivity) host.context).selectedIndex);
                int cancelState = msg.arg1;
                host.showNetworkError(cancelState);
                break;

            // These codes only report msg.arg1 as the network error code.
            case 20:
            case 21:
            case 23:
            case 43:
                int state = msg.arg1;
                host.showNetworkError(state);
                break;

            case 24:
                // Paging restarts at page 1. resultPending is cleared before loginDefault runs,
                // and exitPending only after it returns.
                host.pageNum = 1;
                BookshelfActivity.resultPending = false;
                host.loginDefault();
                BookshelfActivity.exitPending = false;
                break;

            case 25:
                // Runs only until a login succeeds: UserInfoCallback sets isLoggedIn on success,
                // after which later code 25 messages do nothing. loadConfig runs before
                // AppConfig.contentId is read.
                if (!AppConfig.isLoggedIn) {
                    ClientUtils.loadConfig(host.context.getApplicationContext(), "info.xml");
                    StringBuffer strBuffer = new StringBuffer();
                    strBuffer.append("http://203.0.113.20:9595/cmccspm/services/category/rescontent?");
                    strBuffer.append("categoryId=").append(AppConfig.contentId);
                    strBuffer.append("&pageSize=");
                    // pageSize is 100 for the bookshelf host; other hosts append no number after
                    // the parameter name.
                    if (host.context instanceof BookshelfActivity) {
                        strBuffer.append(100);
                    }
                    strBuffer.append("&pageNum=1");
                    // matchType comes from the screen level, so the query differs between devices
                    // with different displays.
                    int matchType = ClientUtils.getScreenLevel(host.context
                            .getApplicationContext());
                    strBuffer.append("&matchType=").append(matchType);
                    strBuffer.append("&ot=121");
                    // The reply goes to UserInfoCallback, which acts only on success.
                    ApiRequest request = new ApiRequest(strBuffer.toString(), null,
                            new UserInfoCallback(BookshelfMessageHandler.this),
                            11, 2, true);
                    // The content id is both the categoryId parameter and the request tag.
                    request.tag = AppConfig.contentId;
                    // Headers are filled before the request is passed to RequestManager together
                    // with a null input stream.
                    ClientUtils.fillRequestHeaders(host.context.getApplicationContext(), request, 1,
                            false);
                    RequestManager.getInstance(
                            host.context.getApplicationContext()).requestNetwork(request,
                            (ByteArrayInputStream) null);
                }
                break;

            case 26:

                // Other obj types are ignored; the host is cast to BookshelfActivity without a
                // check.
                if (msg.obj instanceof ChapterGroup) {
                    ChapterGroup chapterGroup = (ChapterGroup) msg.obj;
                    ((BookshelfActivity) host.context).onSubscribeResult(chapterGroup);
                }

                break;
            case 27:
                // obj must be a CharSequence, or the cast fails.
                Toast.makeText(host.context.getApplicationContext(), (CharSequence) msg.obj,
                        Toast.LENGTH_SHORT).show();
                break;
            case 28:
                if (host.context instanceof BookshelfActivity) {

                    // The flag is set before the list is handed over, whatever the activity then
                    // does with it.
                    if (msg.obj instanceof SearchResult) {
                        AppConfig.isOffline = true;
                        SearchResult result = (SearchResult) msg.obj;
                        ((BookshelfActivity) host.context).onListResult(result);
                    }
                }
                break;
            case 29:
                if (host.context instanceof BookshelfActivity) {

                    if (msg.obj instanceof AdvertisementResponse) {
                        // The flag is set before the banner is handed over.
                        AppConfig.isVip = true;
                        final AdvertisementResponse response = (AdvertisementResponse) msg.obj;
                        ((BookshelfActivity) host.context).onBannerResult(response);
                    }
                }

                break;

            case 30:
                host.showToast("已添加到下载队列中。。。");
                host.dismissProgress();
                break;
            case 32:
                // A true downloadErrorHandled suppresses this toast once. It is reset to false on
                // every pass so the next error shows again.
                if (!host.downloadErrorHandled) {
                    host.showToast("添加下载任务出错了");
                }
                host.downloadErrorHandled = false;
                host.dismissProgress();
                break;
            case 33:
                if (msg.obj != null && msg.obj instanceof String) {
                    String text = (String) msg.obj;
                    host.showToast(text);
                }
                break;
            case 34:
                // Guarded by flags set in cases 28 and 29: once a list result has set isOffline,
                // request 28 is no longer sent, and once a banner result has set isVip, request 29
                // is no longer sent.
                if (!AppConfig.isOffline) {
                    host.sendRequest(28, 0, host.listCallback);
                }
                break;
            case 35:
                if (!AppConfig.isVip) {
                    host.sendRequest(29, 0, host.listCallback);
                }
                break;
            case 37:
                // The reload runs only when both the bookshelf and its loader exist. The three
                // follow-ups are queued regardless and are handled in the order 34, 35, 25 after
                // this message returns.
                if (host.bookshelf != null && host.bookshelf.loader != null) {

                    host.bookshelf.loader.reload(null);
                }

                host.uiHandler.sendEmptyMessage(34);
                host.uiHandler.sendEmptyMessage(35);
                host.uiHandler.sendEmptyMessage(25);
                break;
            case 38:
                host.hideLoading(false);
                // From the bookshelf the data opens UserCenterActivity, and from
                // UserCenterActivity it opens MyOrderActivity. Both use request code 104 and the
                // extra key UserCenterInfo. Other hosts only hide the loading indicator.
                if (host.context instanceof BookshelfActivity) {
                    if (msg.obj instanceof BookData) {
                        BookData bd = (BookData) msg.obj;

                        Intent tintent = new Intent(host.context,
                                UserCenterActivity.class);
                        tintent.putExtra("UserCenterInfo",
                                bd);
                        host.context.startActivityForResult(tintent,
                                104);

                    }
                } else if (host.context instanceof UserCenterActivity) {
                    if (msg.obj instanceof BookData) {
                        BookData bd = (BookData) msg.obj;
                        Intent tintent = new Intent(host.context, MyOrderActivity.class);
                        tintent.putExtra("UserCenterInfo", bd);
                        host.context.startActivityForResult(tintent,
                                104);
                    }
                }
                break;

            // Saves the state "true" with the remaining count only when obj is a ResourceEntry.
            // Case 40 saves the flag "false" without a count.
            case 39:
                if (msg.obj instanceof ResourceEntry) {
                    String resourceId = ((ResourceEntry) msg.obj).author;
                    host.productItem.updateSubscription("true",
                            resourceId);

                    host.showToastAndHide(host.context.getResources().getString(R.string.package_ok));

                }

                break;

            case 40:

                host.productItem.setSubscription("false");
                host.showToastAndHide(host.context.getResources().getString(R.string.unsub_ok));
                break;

            case 44:
                host.showToastAndHide(host.context.getResources().getString(R.string.package_failed));

                break;

            case 45:
                host.showToastAndHide(host.context.getResources().getString(R.string.unsub_failed));
                break;

            case 47:
                host.hideLoading(false);
                if (msg.obj instanceof BookData) {
                    BookData myBook = (BookData) msg.obj;
                    // For these two name values a no-orders toast is shown instead. Otherwise
                    // MyOrderActivity starts without a request code, unlike code 38.
                    if (myBook != null && (("000003".equals(myBook.name))
                            || ("500006".equals(myBook.name)))) {
                        Toast.makeText(host.context.getApplicationContext(),
                                host.context.getResources().getString(R.string.no_orders), Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        Intent tintent = new Intent(host.context, MyOrderActivity.class);
                        tintent.putExtra("UserCenterInfo", myBook);
                        host.context.startActivity(tintent);
                    }
                }
                break;

            case 48:

                host.showToastAndHide(host.context.getResources().getString(R.string.series_ok));
                // Codes 48, 49 and 51 reload the category with 100 after their toast; 50 and 52
                // only toast.
                host.requestCategory(host.context, 100);

                break;

            case 49:

                host.showToastAndHide(host.context.getResources().getString(R.string.series_failed));
                host.requestCategory(host.context, 100);
                break;

            case 50:

                host.showToastAndHide(host.context.getResources().getString(R.string.series_already));

                break;

            case 51:

                host.showToastAndHide(host.context.getResources().getString(R.string.package_ok));

                host.requestCategory(host.context, 100);

                break;

            case 52:

                host.showToastAndHide(host.context.getResources().getString(R.string.package_failed));
                break;

            case 1557301:

                host.showToastAndHide(host.context.getResources().getString(R.string.package_err1));
                break;

            case 1557944:
                host.showToastAndHide(host.context.getResources().getString(R.string.package_err2));
                break;

            default:
                break;
        }
    }
}
