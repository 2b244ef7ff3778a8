/*
 * Builds and shows, as soon as it is constructed, a custom dialog with stay and leave buttons,
 * chapter, continue and reset rows, and a flipper of recommended books; each button and row
 * reports to an ExitListener. Books arrive as a list of string maps and are cut into pages of
 * three indices, each page one flipper child whose covers load through ImageLoader. The handler
 * runs an auto-slide loop, first after 200 ms and then every five seconds, which the arrow areas
 * interrupt and restart. Package helper listeners reach back into the fields listener, dialog,
 * handler, currentPage, pageCount and the indicators.
 */
package unnamed;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevex.R;
import com.evtevex.view.MyViewFlipper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 推荐书弹框
 *
 */
public class ExitRecommendDialog implements View.OnClickListener {

    /**
     * Created in showDialog; the button and row listener classes dismiss it.
     */
    public CustomDialog dialog;

    private View contentView;

    private Activity activity;

    /**
     * 封面flipper
     */
    private MyViewFlipper flipper;

    /**
     * 翻页标志点
     */
    ImageView indicatorOne, indicatorTwo;

    /**
     * 封面所有信息
     */
    private ArrayList books;
    /**
     * Bound to the looper of the thread that constructs the dialog; carries the auto-slide message
     * 1 and the posted cover displays.
     */
    Handler handler = new AutoSlideHandler(this);
    /**
     * Page counter the auto-slide handler advances and wraps; manual arrow slides leave it
     * unchanged.
     */
    int currentPage = 0;
    /**
     * The continue and reset rows check it for null; the stay, leave and chapter handlers call it
     * directly.
     */
    ExitListener listener;
    /**
     * True selects the exit variant with its own title and the reset rows; false hides the tips
     * row and swaps in other title and button texts.
     */
    private boolean exitMode;
    /**
     * Previous and next names and category ids that decide whether each reset row shows; null when
     * the short constructor is used.
     */
    private AdjacentChapters options;
    /**
     * Net slide count: +1 per next, -1 per previous.
     */
    private int slideOffset;

    /**
     * 总页数
     */
    int pageCount;

    /**
     * Short form: no adjacent-chapter options and the non-exit variant.
     */
    public ExitRecommendDialog(Activity activity, ArrayList books, ExitListener listener) {
        this(activity, books, null, false, listener);
    }

    /**
     * 构造函数
     */
    public ExitRecommendDialog(Activity activity, ArrayList bookList, AdjacentChapters options, boolean exitMode, ExitListener listener) {
        // Everything initViews reads is stored first, and pageCount is set before showDialog,
        // because the view building branches on it.
        this.activity = activity;
        this.books = bookList;
        this.listener = listener;
        this.exitMode = exitMode;
        this.options = options;

        if (books == null || books.size() == 0) {
            pageCount = 0;
        } else {
            // Ceiling division by three: 7 books give 7/3 = 2 plus 1 for the remainder, so 3
            // pages; 6 books give exactly 2.
            pageCount = books.size() / 3;
            if (books.size() % 3 == 0) {
                pageCount = pageCount;
            } else {
                pageCount += 1;
            }

        }

        // Constructing the object is enough to put the dialog on screen.
        showDialog();
    }

    /**
     * initViews must run before setDialogView because it creates contentView; after show() the
     * window width comes from the dialog_width dimension in pixels, cast to int, while the height
     * wraps its content.
     */
    private void showDialog() {
        //设置弹出对话框的内容
        initViews();
        //设置弹出框
        dialog = new CustomDialog(activity, R.style.MyDialog1);
        dialog.setDialogView(contentView);
        // Taps outside the dialog do not close it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        //动态设置对话框的宽度
        DisplayMetrics dm = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        float dialogWidth = activity.getResources().getDimension(R.dimen.dialog_width);
        dialog.getWindow().setLayout((int)dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Inflates the dialog layout, chooses texts and row visibility from exitMode and options,
     * wires each clickable view, and fills the flipper according to pageCount.
     */
    private void initViews() {
        contentView = LayoutInflater.from(activity).inflate(
                R.layout.book_shelf_dialog, null);
        TextView tv_title = (TextView) contentView
                .findViewById(R.id.alert_file_title);
        LinearLayout tipsLayout = (LinearLayout) contentView.findViewById(R.id.shelf_exit_tip_layout);

        LinearLayout chapterLayout = (LinearLayout) contentView.findViewById(R.id.shelf_exit_chapter_layout);
        LinearLayout continueLayout = (LinearLayout) contentView.findViewById(R.id.shelf_exit_continue_layout);

        LinearLayout resetExitLayout = (LinearLayout) contentView.findViewById(R.id.shelf_exit_reset_exit_layout);

        LinearLayout resetStayLayout = (LinearLayout) contentView.findViewById(R.id.shelf_exit_reset_stay_layout);

        if (exitMode) {
            tv_title.setText("退出播放？");
            // Without options the reset rows keep their layout's default visibility; with options,
            // each row shows only when both its name and its category id are non-null.
            if (options != null) {
                if (options.prevName != null && options.prevCategoryId != null) {
                    resetExitLayout.setVisibility(View.VISIBLE);
                } else {
                    resetExitLayout.setVisibility(View.GONE);
                }

                if (options.nextName != null && options.nextCategoryId != null) {
                    resetStayLayout.setVisibility(View.VISIBLE);
                } else {
                    resetStayLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // The non-exit variant hides the tips row and never reads options.
            tv_title.setText("主人=^ω^=走了要记得回来哦！");
            tipsLayout.setVisibility(View.GONE);
        }

        Button btn_exit_stay = (Button) contentView
                .findViewById(R.id.btn_exit_stay);
        if (!exitMode) {
            // The non-exit variant replaces both button texts; exit mode keeps the texts from the
            // layout.
            btn_exit_stay.setText("再留一会");
        }
        btn_exit_stay.setOnClickListener(new StayClickListener(this));
        // 获取离开按钮
        Button btn_exit_leave = (Button) contentView
                .findViewById(R.id.btn_exit_leave);
        if (!exitMode) {
            btn_exit_leave.setText("挥泪离开");
        }
        btn_exit_leave.setOnClickListener(new LeaveClickListener(this));

        chapterLayout.setOnClickListener(new ChapterClickListener(this));
        continueLayout.setOnClickListener(new ContinueClickListener(this));
        resetExitLayout.setOnClickListener(new ResetExitClickListener(this));
        resetStayLayout.setOnClickListener(new ResetStayClickListener(this));

        //获取显示推荐书封面的容器
        final TextView slide_switcher_descn = (TextView) contentView
                .findViewById(R.id.slide_switcher_descn);

        final LinearLayout ll_poiter = (LinearLayout) contentView
                .findViewById(R.id.shelf_exit_content_slide_pointer);
        ll_poiter.setFocusable(true);

        flipper = (MyViewFlipper) contentView.findViewById(R.id.slideFlipper);
        flipper.setFocusable(true);
        flipper.setClickable(true);
        flipper.setFlipListener(this);

        RelativeLayout mLeft = (RelativeLayout) contentView.findViewById(R.id.relativelayout_left);
        mLeft.setClickable(true);
        RelativeLayout mRight = (RelativeLayout) contentView.findViewById(R.id.relativelayout_right);
        mRight.setClickable(true);

        // The auto-slide handler restyles these two indicators on every tick.
        indicatorOne = (ImageView) contentView.findViewById(R.id.indicator1);
        indicatorTwo = (ImageView) contentView.findViewById(R.id.indicator2);

        // No books: one placeholder page of three empty slots is built, yet pageCount becomes 3 so
        // the auto-slide counter cycles three values, and arrows and auto-slide are enabled as for
        // several pages.
        if (pageCount == 0) {
            ll_poiter.setVisibility(View.VISIBLE);
            mLeft.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.VISIBLE);

            pageCount = 3;
            addFirstPage(pageCount);
            mLeft.setOnClickListener(this);
            mRight.setOnClickListener(this);
            // The first auto-slide fires 200 ms after the views are built; after that the handler
            // reschedules itself every 5000 ms.
            handler.sendEmptyMessageDelayed(1, 200);

        } else if (pageCount == 1) {
            ll_poiter.setVisibility(View.VISIBLE);
            mLeft.setVisibility(View.GONE);
            mRight.setVisibility(View.GONE);
            addPages();

        } else {
            ll_poiter.setVisibility(View.VISIBLE);
            mLeft.setVisibility(View.VISIBLE);
            mRight.setVisibility(View.VISIBLE);
            addPages();
            mLeft.setOnClickListener(this);
            mRight.setOnClickListener(this);
            handler.sendEmptyMessageDelayed(1, 200);

        }

    }

    /**
     * Builds one page from indices 0..temp-1 in ascending order: for temp 3 the list grows [2],
     * [1,2], [0,1,2], and the counter stops the loop after temp entries.
     */
    private void addFirstPage(int temp) {

        ArrayList arrayList = new ArrayList();

        int temp1 = 0;
        for (int n = temp - 1; n >= 0; n--) {
            arrayList.add(0, n);
            temp1++;
            if (temp1 == temp) {
                break;
            }
        }

        View v = createPageView(arrayList);
        flipper.addView(v);
        flipper.setDisplayedChild(0);
    }

    /**
     * 添加页面
     */
    private void addPages() {

        // Each page but the last takes three consecutive indices; the last takes the final three
        // books, or all books when there is only one page. For 7 books: [0,1,2], [3,4,5], then
        // [4,5,6], so the last page repeats books 4 and 5.
        for (int i = 0; i < pageCount; i++) {
            ArrayList arrayList = new ArrayList();
            if (i == pageCount - 1) {
                if (i != 0) {
                    int temp = 0;
                    for (int n = books.size() - 1; n >= 0; n--) {
                        arrayList.add(0, n);
                        temp++;
                        if (temp == 3) {
                            break;
                        }
                    }
                } else {
                    for (int n = 0; n < books.size(); n++) {
                        arrayList.add(n);
                    }
                }

            } else {
                // Page i covers indices 3i..3i+2; page 1, for example, is [3,4,5].
                arrayList.add(i * 3);
                arrayList.add(i * 3 + 1);
                arrayList.add(i * 3 + 2);
            }
            View v = createPageView(arrayList);
            View v1 = createPageView(arrayList);
            flipper.addView(v);
        }

        // Starts on the first page whatever the count.
        flipper.setDisplayedChild(0);
    }

    /**
     * 创建页面
     */
    private View createPageView(ArrayList temp) {
        // Inflates one page and fills one, two or three slots from the given indices, hiding the
        // unused slots. Each filled slot gets a shortened name, a cover load keyed by its book
        // index, and its book map as the tag that onClick reads.
        int size = temp.size();
        View convertView = LayoutInflater.from(activity).inflate(R.layout.book_shelf_dialog_child, null);

        RelativeLayout mLinear1 = (RelativeLayout) convertView.findViewById(R.id.linear1);
        RelativeLayout mLinear2 = (RelativeLayout) convertView.findViewById(R.id.linear2);
        RelativeLayout mLinear3 = (RelativeLayout) convertView.findViewById(R.id.linear3);
        RelativeLayout mRelative1 = (RelativeLayout) convertView.findViewById(R.id.relative1);
        RelativeLayout mRelative2 = (RelativeLayout) convertView.findViewById(R.id.relative2);
        RelativeLayout mRelative3 = (RelativeLayout) convertView.findViewById(R.id.relative3);
        ImageView mImage1 = (ImageView) convertView.findViewById(R.id.shelf_exit_item1_image);
        ImageView mImage2 = (ImageView) convertView.findViewById(R.id.shelf_exit_item2_image);
        ImageView mImage3 = (ImageView) convertView.findViewById(R.id.shelf_exit_item3_image);
        TextView mTextName1 = (TextView) convertView.findViewById(R.id.shelf_exit_item1_text);
        TextView mTextName2 = (TextView) convertView.findViewById(R.id.shelf_exit_item2_text);
        TextView mTextName3 = (TextView) convertView.findViewById(R.id.shelf_exit_item3_text);
        View mProgressBar1 = convertView.findViewById(R.id.shelf_exit_item1_progress);
        View mProgressBar2 = convertView.findViewById(R.id.shelf_exit_item2_progress);
        View mProgressBar3 = convertView.findViewById(R.id.shelf_exit_item3_progress);

        if (size == 1) {
            mLinear1.setVisibility(View.VISIBLE);
            mLinear2.setVisibility(View.GONE);
            mLinear3.setVisibility(View.GONE);

            int ONT = (Integer) temp.get(0);
            if (books != null) {
                // Book entries are cast to string maps; bookCoverUrl and bookName are read here
                // and bookPath later in onClick. A missing bookName makes text.length() throw.
                HashMap<String, String> item = (HashMap<String, String>) books.get(ONT);
                String iamgeViewUrl = (String) item
                        .get("bookCoverUrl");
                String text = (String) item.get("bookName");

                // Names longer than four characters keep the first four plus "...", so "ABCDEFG"
                // shows as "ABCD..."; names of four or fewer characters show unchanged.
                if (text.length() > 4) {
                    String endString = text.substring(0, 4);
                    String mText = endString + "...";//4个字符
                    mTextName1.setText(mText);
                } else {
                    mTextName1.setText(text);
                }

                loadCover(mImage1, mProgressBar1, iamgeViewUrl, ONT);

                mRelative1.setTag(item);
            }

            // The listener is attached even when books is null and no tag was set.
            mRelative1.setOnClickListener(this);


        } else if (size == 2) {
            mLinear1.setVisibility(View.VISIBLE);
            mLinear2.setVisibility(View.VISIBLE);
            mLinear3.setVisibility(View.GONE);
            int ONT = (Integer) temp.get(0);
            if (books != null) {
                HashMap<String, String> item =
                        (HashMap<String, String>) books.get(ONT);
                String iamgeViewUrl = (String) item
                        .get("bookCoverUrl");
                String text = (String) item.get("bookName");
                if (text.length() > 4) {
                    String endString = text.substring(0, 4);
                    String mText = endString + "...";
                    mTextName1.setText(mText);
                } else {
                    mTextName1.setText(text);
                }
                loadCover(mImage1, mProgressBar1, iamgeViewUrl, ONT);

                int ONT1 = (Integer) temp.get(1);
                HashMap<String, String> item1 = (HashMap<String, String>) books
                        .get(ONT1);
                String iamgeViewUrl1 = (String) item1
                        .get("bookCoverUrl");
                String text1 = (String) item1.get("bookName");
                if (text1.length() > 4) {
                    String endString1 = text1.substring(0, 4);
                    String mText1 = endString1 + "...";
                    mTextName2.setText(mText1);
                } else {
                    mTextName2.setText(text1);
                }
                loadCover(mImage2, mProgressBar2, iamgeViewUrl1, ONT1);

                mRelative1.setTag(item);
                mRelative2.setTag(item1);
            }
            mRelative1.setOnClickListener(this);
            mRelative2.setOnClickListener(this);

        } else {
            // Any other list size fills all three slots from list positions 0..2.
            mLinear1.setVisibility(View.VISIBLE);
            mLinear2.setVisibility(View.VISIBLE);
            mLinear3.setVisibility(View.VISIBLE);
            int ONT = (Integer) temp.get(0);
            // With no books (the placeholder page) no map is read and the three name views are
            // hidden, leaving bare slots.
            if (books != null && books.size() > 0) {
                HashMap<String, String> item =
                        (HashMap<String, String>) books.get(ONT);
                String iamgeViewUrl = (String) item
                        .get("bookCoverUrl");
                String text = (String) item.get("bookName");
                if (text.length() > 4) {
                    String endString = text.substring(0, 4);
                    String mText = endString + "...";
                    mTextName1.setText(mText);
                } else {
                    mTextName1.setText(text);
                }
                loadCover(mImage1, mProgressBar1, iamgeViewUrl, ONT);

                int ONT1 = (Integer) temp.get(1);
                HashMap<String, String> item1 = (HashMap<String, String>) books
                        .get(ONT1);

                String iamgeViewUrl1 = (String) item1
                        .get("bookCoverUrl");
                String text1 = (String) item1.get("bookName");
                if (text1.length() > 4) {
                    String endString1 = text1.substring(0, 4);
                    String mText1 = endString1 + "...";
                    mTextName2.setText(mText1);
                } else {
                    mTextName2.setText(text1);
                }
                loadCover(mImage2, mProgressBar2, iamgeViewUrl1, ONT1);

                int ONT2 = (Integer) temp.get(2);
                HashMap<String, String> item2 = (HashMap<String, String>) books
                        .get(ONT2);

                String iamgeViewUrl2 = (String) item2
                        .get("bookCoverUrl");
                String text2 = (String) item2.get("bookName");
                if (text2.length() > 4) {
                    String endString2 = text2.substring(0, 4);
                    String mText2 = endString2 + "...";
                    mTextName3.setText(mText2);
                } else {
                    mTextName3.setText(text2);
                }
                loadCover(mImage3, mProgressBar3, iamgeViewUrl2, ONT2);

                mRelative1.setTag(item);
                mRelative2.setTag(item1);
                mRelative3.setTag(item2);
            } else {
                mTextName1.setVisibility(View.GONE);
                mTextName2.setVisibility(View.GONE);
                mTextName3.setVisibility(View.GONE);
            }

            mRelative1.setOnClickListener(this);
            mRelative2.setOnClickListener(this);
            mRelative3.setOnClickListener(this);
        }

        return convertView;
    }

    /**
     * 取封面
     */
    private void loadCover(ImageView mImage, final View mProgressBar, String coverUrl, int ONT) {
        // The image view's tag first carries the book index in a ThumbnailTag; CoverLoadCallback
        // later replaces it with the loaded drawable.
        ThumbnailTag tag = new ThumbnailTag();
        tag.pageIndex = ONT;
        mImage.setTag(tag);

        // The callback gets this slot's progress view so it can hide it once the cover arrives.
        ImageLoader.getInstance().display(activity, mImage, coverUrl, new CoverLoadCallback(this, mProgressBar), false, ONT, R.drawable.book_shelf_absxd);
    }

    /**
     * 图片切换
     */
    private void slideToPrevious() {

        // Previous uses the right-in and right-out animations and next uses the left ones, set
        // again before every slide.
        flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.right_out));
        flipper.showPrevious();
        slideOffset--;
    }

    /**
     * 图片切换
     */
    final void slideToNext() {
        flipper.setInAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_in));
        flipper.setOutAnimation(AnimationUtils.loadAnimation(activity, R.anim.left_out));
        flipper.showNext();
        slideOffset++;
    }

    public void onPreviousClick() {
        // Removing the queued message before re-sending keeps a single auto-slide loop; each
        // handled message reschedules itself, so a second queued message would start a second
        // loop.
        handler.removeMessages(1);
        slideToPrevious();
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    public void onNextClick() {
        handler.removeMessages(1);
        slideToNext();
        handler.sendEmptyMessageDelayed(1, 5000);
    }

    @Override
    public void onClick(View v) {
        // Only views wired in initViews and createPageView arrive here; other ids fall through and
        // do nothing.
        switch (v.getId()) {
            case R.id.relativelayout_left:
                onPreviousClick();
                break;
            case R.id.relativelayout_right:
                onNextClick();
                break;
            case R.id.relative1:
            case R.id.relative2:
            case R.id.relative3:
                // Relies on the book map set in createPageView. A slot without one, or whose book
                // has no path, shows the network toast.
                HashMap<String, String> item = (HashMap<String, String>) v.getTag();
                if (item != null && item.get("bookPath") != null) {
                    String bookPath = item.get("bookPath");
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_VIEW);
                    // The book path is opened as a URI with ACTION_VIEW. When no app handles it,
                    // a toast says so.
                    intent.setData(Uri.parse(bookPath));
                    try {
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "没有可以打开该作品的应用", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(activity, "当前网络异常，请检查网络...", Toast.LENGTH_SHORT).show();
                }
        }
    }
}
