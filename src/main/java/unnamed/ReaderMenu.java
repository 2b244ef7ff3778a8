/*
 * Builds and drives the overlay of a reader activity. The top panel holds back, share, bookmark
 * and menu buttons, and the bottom panel holds a page label and a seek bar. A bubble popup follows
 * the seek bar thumb while dragging, and there is also a three-item list menu and a reading-mode
 * dialog. showControls and hideControls slide both panels in and out and set the activity's
 * panelVisible flag and playing state. showPageMenu and hidePageMenu toggle panelLocked. All views
 * come from the activity's contentView, and the small listener classes call back into this menu
 * and, through its activity field, into the activity.
 */
package unnamed;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;

import com.evtevex.AbstractPlayBaseActivity;
import com.evtevex.P2fPlayerActivity;

import java.util.ArrayList;

public class ReaderMenu {
   /**
    * Bubble that shows the page number while the seek bar is dragged. It is built once in
    * initPreviewPopup.
    */
   public PopupWindow pagePopup;
   /**
    * Set while the reading-mode dialog exists. dismissModeDialog clears it.
    */
   private CustomDialog modeDialog;
   private RelativeLayout menuRow;
   /**
    * Refreshed from the activity each time showControls runs.
    */
   private int pageCount;
   private TextView pageLabel;
   private SeekBar pageSeekBar;
   private RelativeLayout shareRow;
   private RelativeLayout bookmarkRow;
   private TextView previewText;
   /**
    * Labels and icons are parallel arrays. showPageMenu pairs entry i of each to make its three
    * menu items.
    */
   private String[] menuLabels = new String[]{"载入书签", "显示页码", "自动播放"};
   ListPopup pageMenu;
   public RelativeLayout seekPanel;
   private int[] menuIcons = new int[]{R.drawable.menu_bookmarks, R.drawable.menu_pagenum, R.drawable.menu_autoplay};
   /**
    * Current reading mode, from 0 to 3. The mode dialog rows set it, and it decides which icon is
    * marked as selected.
    */
   int readMode = 0;
   public RelativeLayout topPanel;
   /**
    * Index passed to the last showPageMenu call.
    */
   int selectedIndex;
   AbstractPlayBaseActivity activity;

   /**
    * The activity's contentView must already hold the reader layout, because initViews looks up
    * its views there during construction.
    */
   public ReaderMenu(AbstractPlayBaseActivity activity) {
      this.activity = activity;
      this.initViews();
   }

   private void animateSlide(View view, float fromX, float toX, float fromY, float toY, boolean show) {
      // A slide-in needs the view visible first, or the animation would not be seen. On hide, the
      // view stays visible here, and SlideAnimationListener receives the flag and the view for
      // when the animation ends.
      if(show) {
         view.setVisibility(View.VISIBLE);
      }

      TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
      // One 300 ms run with no repeat.
      animation.setDuration(300L);
      animation.setRepeatCount(0);
      animation.setRepeatMode(0);
      animation.setAnimationListener(new SlideAnimationListener(this, show, view));
      view.startAnimation(animation);
   }

   private void initPreviewPopup() {
      TextView textView = new TextView(this.activity);
      TableLayout.LayoutParams params = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.MATCH_PARENT);
      textView.setLayoutParams(params);
      textView.setTextColor(Color.WHITE);
      textView.setTextSize(15.0F);
      textView.setGravity(Gravity.CENTER);
      this.previewText = textView;
      float popupWidth = this.activity.getResources().getDimension(R.dimen.page_bubble_width);
      float popupHeight = this.activity.getResources().getDimension(R.dimen.page_bubble_height);
      // The popup is not focusable. Its size comes from the same dimens that showPreview and
      // updatePreview use to position it.
      this.pagePopup = new PopupWindow(this.previewText, (int)popupWidth, (int)popupHeight, false);
      Drawable background = this.activity.getResources().getDrawable(R.drawable.page_bubble_bg);
      this.pagePopup.setBackgroundDrawable(background);
   }

   private void initViews() {
      RelativeLayout top = (RelativeLayout)this.activity.contentView.findViewById(R.id.reader_top);
      this.topPanel = top;
      RelativeLayout bottom = (RelativeLayout)this.activity.contentView.findViewById(R.id.reader_bottom);
      this.seekPanel = bottom;
      // Each button's listener holds this menu and reaches the activity through its activity
      // field.
      top.findViewById(R.id.reader_back).setOnClickListener(new BackClickListener(this));
      ((TextView)top.findViewById(R.id.reader_title)).setText(this.activity.chapterName);
      RelativeLayout share = (RelativeLayout)top.findViewById(R.id.reader_share);
      this.shareRow = share;
      share.setOnClickListener(new ShareClickListener(this));
      RelativeLayout bookmark = (RelativeLayout)top.findViewById(R.id.reader_bookmark);
      this.bookmarkRow = bookmark;
      bookmark.setOnClickListener(new SaveBookmarkClickListener(this));
      RelativeLayout menuButton = (RelativeLayout)top.findViewById(R.id.reader_menu);
      this.menuRow = menuButton;
      menuButton.setOnClickListener(new PageMenuClickListener(this));
      this.pageLabel = (TextView)bottom.findViewById(R.id.reader_page);
      // With 10 pages, the bar spans 0 to 9.
      int count = this.activity.getPageCount();
      int progress = this.activity.getPagePosition();
      SeekBar seekBar = (SeekBar)bottom.findViewById(R.id.reader_seek);
      this.pageSeekBar = seekBar;
      seekBar.setMax(-1 + count);
      this.pageSeekBar.setProgress(progress);
      this.pageSeekBar.setOnSeekBarChangeListener(new PageSeekBarListener(this));
      this.initPreviewPopup();
   }

   final void dismissModeDialog() {
      // The dialog reference is dropped after dismissal, so the next showModeDialog builds a new
      // one.
      if(this.modeDialog != null && this.modeDialog.isShowing()) {
         this.modeDialog.dismiss();
         this.modeDialog = null;
      }

      // The panels are hidden even when no dialog was showing.
      this.hideControls();
   }

   public void hideControls() {
      this.activity.panelVisible = false;
      this.activity.setPlaying(false);
      // Each panel slides by its own height plus one pixel, the top panel up and the bottom panel
      // down, so no edge stays on screen. A 120 px top panel moves to -121.
      int topHeight = 1 + this.topPanel.getHeight();
      int bottomHeight = 1 + this.seekPanel.getHeight();
      this.animateSlide(this.topPanel, 0.0F, 0.0F, 0.0F, (float)(-topHeight), false);
      this.animateSlide(this.seekPanel, 0.0F, 0.0F, 0.0F, (float)bottomHeight, false);
   }

   final void hidePreview() {
      if(this.pagePopup != null && this.pagePopup.isShowing()) {
         this.pagePopup.dismiss();
      }

   }

   public void hidePageMenu() {
      // The lock is cleared before dismissal, whether or not the menu was showing.
      this.activity.panelLocked = false;
      if(this.pageMenu != null && this.pageMenu.isShowing()) {
         this.pageMenu.dismiss();
      }

   }

   public void showControls() {
      DisplayMetrics metrics = this.activity.getResources().getDisplayMetrics();
      // Density times the dimension, rounded to nearest by adding 0.5 before truncation: 2.0 times
      // 50 gives 100.5, stored as 100.
      int slideDistance = (int)(0.5F + metrics.density * this.activity.getResources().getDimension(R.dimen.reader_slide_offset));
      this.activity.panelVisible = true;
      this.pageCount = this.activity.getPageCount();
      int progress = this.activity.getPagePosition();
      // P2f players show position/total, such as 4/12 for progress 3, and show it only while
      // autoPlay is set. Other players show only the page total.
      if(this.activity instanceof P2fPlayerActivity) {
         this.pageLabel.setText(1 + progress + "/" + this.pageCount);
         if(this.activity.autoPlay) {
            this.pageLabel.setVisibility(View.VISIBLE);
         } else {
            this.pageLabel.setVisibility(View.GONE);
         }
      } else {
         this.pageLabel.setText("共" + this.pageCount + "页");
      }

      // A one-page book sets both max and progress to 1 instead of a 0..0 range, so the thumb sits
      // at the end. Longer books use 0..count-1 with the current position.
      if(this.pageCount == 1) {
         this.pageSeekBar.setMax(1);
         this.pageSeekBar.setProgress(1);
      } else {
         this.pageSeekBar.setMax(-1 + this.pageCount);
         this.pageSeekBar.setProgress(progress);
      }

      float offset = (float)slideDistance;
      // Both panels start offset pixels from their resting place, the top above and the bottom
      // below, and slide back to 0.
      this.animateSlide(this.topPanel, 0.0F, 0.0F, -offset, 0.0F, true);
      this.animateSlide(this.seekPanel, 0.0F, 0.0F, offset, 0.0F, true);
      this.activity.setPlaying(true);
   }

   public void showPageMenu(int index) {
      // hidePageMenu clears this lock.
      this.activity.panelLocked = true;
      this.selectedIndex = index;
      this.activity.closeWithResult();
      // The menu is built only once. Item 1's label follows autoPlay as it was at that first
      // build, and later calls reuse the menu unchanged.
      if(this.pageMenu == null) {
         ArrayList menuItems = new ArrayList();

         for(int i = 0; i < 3; ++i) {
            PopupItem item = new PopupItem();
            item.text = (this.menuLabels[i]);
            item.iconRes = this.menuIcons[i];
            menuItems.add(item);
         }

         this.pageMenu = new ListPopup(this.activity, menuItems, new MenuItemClickListener(this));
         if(this.activity.autoPlay) {
            this.pageMenu.setItemText(1, "隐藏页码");
         } else {
            this.pageMenu.setItemText(1, "显示页码");
         }

         this.pageMenu.getContentView().setOnKeyListener(new ReaderMenuKeyListener(this));
         this.pageMenu.setOnDismissListener(new MenuDismissListener(this));
      }

      // Shown as a drop-down anchored under the top panel.
      this.pageMenu.showAsDropDown(this.topPanel);
   }

   // Shows the page bubble above the seek bar thumb, kept inside the screen width.
   public void showPreview() {
      int screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
      int top = this.seekPanel.getTop();
      // When the bottom panel's top is 0, no bubble is shown.
      if(top != 0) {
         int barWidth = this.pageSeekBar.getWidth();
         int barLeft = this.pageSeekBar.getLeft();
         int page = 1 + this.pageSeekBar.getProgress();
         int total = 1 + this.pageSeekBar.getMax();
         float popupWidth = this.activity.getResources().getDimension(R.dimen.page_bubble_width);
         float popupHeight = this.activity.getResources().getDimension(R.dimen.page_bubble_height);
         // The bubble is centred on the point page/total along the bar. With width 600, left 20,
         // page 5 of 10 and a bubble 80 wide: 600*5/10 + 20 - 40 = 280.
         float x = (float)barWidth * (1.0F * (float)page) / (float)total + (float)barLeft - popupWidth / 2.0F;
         float clampedX;
         // Only the right edge is clamped, so a negative x near the left end is kept.
         if(x + popupWidth > (float)screenWidth) {
            clampedX = (float)screenWidth - popupWidth;
         } else {
            clampedX = x;
         }

         // The bubble's bottom meets the top of the bottom panel.
         float y = (float)top - popupHeight;
         // x and y are offsets from the top-left corner.
         this.pagePopup.showAtLocation(this.activity.contentView, Gravity.TOP | Gravity.LEFT, (int)clampedX, (int)y);
         this.previewText.setText(String.valueOf(page));
      }

   }

   final void showModeDialog() {
      this.activity.setPlaying(true);
      View view = LayoutInflater.from(this.activity).inflate(R.layout.autoplay_dialog, null);
      CustomDialog dialog = new CustomDialog(this.activity, R.style.mode_dialog);
      this.modeDialog = dialog;
      // setDialogView applies the centred 280 dp layout and the outside-touch cancel before show.
      this.modeDialog.setDialogView(view);
      this.modeDialog.show();
      RelativeLayout row0 = (RelativeLayout)view.findViewById(R.id.mode_row0);
      ImageView icon0 = (ImageView)view.findViewById(R.id.mode_icon0);
      RelativeLayout row1 = (RelativeLayout)view.findViewById(R.id.mode_row1);
      ImageView icon1 = (ImageView)view.findViewById(R.id.mode_icon1);
      RelativeLayout row2 = (RelativeLayout)view.findViewById(R.id.mode_row2);
      ImageView icon2 = (ImageView)view.findViewById(R.id.mode_icon2);
      RelativeLayout row3 = (RelativeLayout)view.findViewById(R.id.mode_row3);
      ImageView icon3 = (ImageView)view.findViewById(R.id.mode_icon3);
      // The icons start marked for the current readMode. row0 gets ModeClickListener and rows 1 to
      // 3 set modes 1 to 3. Each listener holds all four icons so it can mark them again.
      this.updateModeIcons(icon0, icon1, icon2, icon3, this.readMode);
      row0.setOnClickListener(new ModeClickListener(this, icon0, icon1, icon2, icon3));
      row1.setOnClickListener(new ReadModeOneListener(this, icon0, icon1, icon2, icon3));
      row2.setOnClickListener(new ReadModeTwoListener(this, icon0, icon1, icon2, icon3));
      row3.setOnClickListener(new ReadModeThreeListener(this, icon0, icon1, icon2, icon3));
   }

   final void updateModeIcons(ImageView icon0, ImageView icon1, ImageView icon2, ImageView icon3, int mode) {
      // For modes 0 to 3, exactly one of the four icons shows mode_on. Any other value leaves
      // every icon as it was.
      if(mode == 0) {
         icon0.setImageResource(R.drawable.mode_on);
         icon1.setImageResource(R.drawable.mode_off);
         icon2.setImageResource(R.drawable.mode_off);
         icon3.setImageResource(R.drawable.mode_off);
      } else if(mode == 1) {
         icon0.setImageResource(R.drawable.mode_off);
         icon1.setImageResource(R.drawable.mode_on);
         icon2.setImageResource(R.drawable.mode_off);
         icon3.setImageResource(R.drawable.mode_off);
      } else if(mode == 2) {
         icon0.setImageResource(R.drawable.mode_off);
         icon1.setImageResource(R.drawable.mode_off);
         icon2.setImageResource(R.drawable.mode_on);
         icon3.setImageResource(R.drawable.mode_off);
      } else if(mode == 3) {
         icon0.setImageResource(R.drawable.mode_off);
         icon1.setImageResource(R.drawable.mode_off);
         icon2.setImageResource(R.drawable.mode_off);
         icon3.setImageResource(R.drawable.mode_on);
      }

   }

   /**
    * Uses the same position and clamp as showPreview, but moves and resizes the existing bubble
    * with update instead of showing it.
    */
   public void updatePreview() {
      int screenWidth = this.activity.getResources().getDisplayMetrics().widthPixels;
      int top = this.seekPanel.getTop();
      if(top != 0) {
         int barWidth = this.pageSeekBar.getWidth();
         int barLeft = this.pageSeekBar.getLeft();
         int page = 1 + this.pageSeekBar.getProgress();
         int total = 1 + this.pageSeekBar.getMax();
         float popupWidth = this.activity.getResources().getDimension(R.dimen.page_bubble_width);
         float popupHeight = this.activity.getResources().getDimension(R.dimen.page_bubble_height);
         float x = (float)barWidth * (1.0F * (float)page) / (float)total + (float)barLeft - popupWidth / 2.0F;
         float clampedX;
         if(x + popupWidth > (float)screenWidth) {
            clampedX = (float)screenWidth - popupWidth;
         } else {
            clampedX = x;
         }

         float y = (float)top - popupHeight;
         this.pagePopup.update((int)clampedX, (int)y, (int)popupWidth, (int)popupHeight);
         this.previewText.setText(String.valueOf(page));
      }

   }
}
