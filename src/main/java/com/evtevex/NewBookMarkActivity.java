/*
 * Shows the saved bookmarks as one list per content, each row a chapter-and-page card, and lets
 * the user delete a bookmark or open its chapter. On every resume loadBookmarks reads all type-2
 * rows from BookmarkStore and copies each into a map. It buffers runs of rows with the same
 * content id in pendingItems, and addChapterGroup flushes each run into a new ListView appended to
 * contentLayout inside the scroll view; with no rows an empty message shows instead. Each row view
 * carries its map as its tag, which the dialog and context-menu code read back. Deletion acts on
 * the listView field, so showOptionsDialog and the delete menu item point it at the tapped group
 * first.
 */
package com.evtevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Vector;

import unnamed.AppConfig;
import unnamed.BookMarkCancelListener;
import unnamed.BookMarkConfirmListener;
import unnamed.BookMarkItemClickListener;
import unnamed.BookMarkItemLongClickListener;
import unnamed.BookshelfPurchaseHelper;
import unnamed.BookmarkStore;
import unnamed.CacheManager;
import unnamed.ClientUtils;
import unnamed.DataCodec;
import unnamed.DownloadDatabase;
import unnamed.NewBookMarkCloseListener;
import unnamed.PageListAdapter;

public class NewBookMarkActivity extends Activity {
	
	private View headerView;
	private ListView listView;
	public LayoutInflater layoutInflater;
	private View placeholderView;
	private TextView emptyTextView;
	private ScrollView scrollView;
	private LinearLayout contentLayout;
	private BookshelfPurchaseHelper bookmarkHelper;
	/**
	 * Rows of the group being built: loadBookmarks adds each item map, and addChapterGroup turns
	 * them into one list and replaces the vector with an empty one.
	 */
	private Vector pendingItems;

	/**
	 * Static forwarders that let code outside the class reach the private helper and the private
	 * delete and options methods; each just passes its arguments on to the instance.
	 */
	public static BookshelfPurchaseHelper getHelper(NewBookMarkActivity self) {
		return self.bookmarkHelper;
	}

	public static void deleteBookmarkFor(NewBookMarkActivity self, Context context, String contentId, String chapterId, String pageNum, int type, int position) {
		self.deleteBookmark(context, contentId, chapterId, pageNum, type, position);
	}

	public static void showOptionsFor(NewBookMarkActivity self, HashMap item, int position) {
		self.showOptionsDialog(item, position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered with the application here and removed in onDestroy, so the two calls stay
		// paired.
		MyApplication.getInstance().addActivity(this);
		// Created before any bookmark can be opened; onActivityResult forwards results to this
		// same instance.
		this.bookmarkHelper = new BookshelfPurchaseHelper(this, null);
		Context context = this;
		this.initViews(context);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MyApplication.getInstance().removeActivity(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Context context = this;
		LayoutInflater layoutInflater = this.layoutInflater;
		// Bookmarks are rebuilt on every resume, so changes made on other screens show when the
		// user returns; onCreate has already run initViews, which set the views this uses.
		this.loadBookmarks(context, layoutInflater);
	}

	private void initViews(Context context) {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService("layout_inflater");
		this.layoutInflater = layoutInflater;
		this.setContentView(R.layout.new_bookmark);
		TextView tvTitle = (TextView) findViewById(R.id.TextView2);
		tvTitle.setTextSize(20.0F);
		tvTitle.setText("\u4e66\u7b7e");
		View btnClose = findViewById(R.id.button3);
		btnClose.setVisibility(View.VISIBLE);
		btnClose.setBackgroundResource(R.drawable.game_silver_back_selector);
		btnClose.setOnClickListener(new NewBookMarkCloseListener(this));
		this.placeholderView = findViewById(R.id.nbm_placeholder);
		this.emptyTextView = (TextView) findViewById(R.id.nbm_empty);
		this.scrollView = (ScrollView) findViewById(R.id.nbm_scroll);
		this.contentLayout = (LinearLayout) findViewById(R.id.nbm_content);
		// The placeholder stays hidden; loadBookmarks then chooses between the scroll view and the
		// empty message.
		this.placeholderView.setVisibility(View.GONE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		this.bookmarkHelper.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void startManagingCursor(Cursor c) {
		// On API 11 and above the cursor is not handed to the activity; loadBookmarks closes it
		// itself after reading, on every API level.
		int sdkVersion = Build.VERSION.SDK_INT;
		if (sdkVersion < 11) {
			super.startManagingCursor(c);
		}
	}

	private void loadBookmarks(Context context, LayoutInflater layoutInflater) {
		// Type 2 selects the bookmark set, and deleteBookmark removes rows only for that same
		// type.
		BookmarkStore store = new BookmarkStore(context, 2);
		Cursor cursor = store.queryAllByContentSign();
		int count = cursor.getCount();
		// An empty result shows the resource message and hides the scroll view; contentLayout
		// keeps any lists it held, but they stay hidden.
		if (count == 0) {
			Resources resources = context.getResources();
			String emptyMsg = resources.getString(R.string.bookmark_empty);
			this.emptyTextView.setText(emptyMsg);
			this.placeholderView.setVisibility(View.GONE);
			this.scrollView.setVisibility(View.GONE);
			this.emptyTextView.setVisibility(View.VISIBLE);
		} else {
			// Lists from an earlier load are removed first, since each resume appends new ones.
			this.contentLayout.removeAllViews();
			this.pendingItems = new Vector();
			if (cursor != null) {
				startManagingCursor(cursor);
				if (cursor.moveToPosition(0)) {
					String lastContentId = null;
					// Rows are grouped by runs of equal content id: a new id flushes the pending
					// group before the row is buffered. For ids A, A, B the first row flushes
					// nothing because the vector is still empty, the third flushes [A, A], and the
					// call after the loop flushes [B], giving two lists. Only adjacent rows are
					// grouped, so the cursor's order decides the grouping.
					while (true) {
						String contentId = store.getContentId(cursor);
						String contentName = store.getContentName(cursor);
						HashMap item = buildItemMap(store, contentName, contentId, cursor);
						if (contentId.equals(lastContentId)) {
							this.pendingItems.add(item);
						} else {
							View nullView = null;
							this.addChapterGroup(context, nullView);
							this.pendingItems.add(item);
							lastContentId = contentId;
						}
						if (!cursor.moveToNext()) break;
					}
					// The last run has no following id to trigger a flush, so it is flushed here.
					View nullView = null;
					this.addChapterGroup(context, nullView);
					this.scrollView.scrollTo(0, 0);
					this.placeholderView.setVisibility(View.GONE);
					this.scrollView.setVisibility(View.VISIBLE);
					this.emptyTextView.setVisibility(View.GONE);
				}
			}
		}
		// Cursor and store are closed on both branches, after every row has been copied into a
		// map.
		cursor.close();
		store.close();
	}

	/**
	 * Copies one row into a map with lowercase keys; the map becomes the row view's tag and is
	 * what the menu and dialog code read back. Link, image and page number are stored encoded and
	 * decoded here with DataCodec, and getColumnIndexOrThrow makes a missing column fail at once.
	 */
	private HashMap buildItemMap(BookmarkStore store, String contentName, String contentId, Cursor cursor) {
		String comicId = store.getComicId(cursor);
		String chapterId = store.getChapterId(cursor);
		String chapterName = store.getChapterName(cursor);
		String encodedLink = cursor.getString(cursor.getColumnIndexOrThrow("link"));
		String link = DataCodec.decode(encodedLink);
		String encodedImage = cursor.getString(cursor.getColumnIndexOrThrow("image"));
		String image = DataCodec.decode(encodedImage);
		String encodedPageNum = cursor.getString(cursor.getColumnIndexOrThrow("pagenum"));
		String pageNum = DataCodec.decode(encodedPageNum);
		HashMap item = new HashMap();
		item.put("comicid", comicId);
		item.put("contentid", contentId);
		item.put("contentname", contentName);
		item.put("chapterid", chapterId);
		item.put("chaptername", chapterName);
		item.put("link", link);
		item.put("image", image);
		item.put("pagenum", pageNum);
		return item;
	}

	/**
	 * Turns the buffered items into one ListView appended to contentLayout, then resets the
	 * buffer. With nothing buffered it does nothing, which makes the flush on a group's first row
	 * harmless. The stored page number is shown plus one, so a stored "4" reads as page 5; a
	 * non-numeric value makes Integer.parseInt throw.
	 */
	private void addChapterGroup(Context context, View sectionHeader) {
		int count = this.pendingItems.size();
		if (count > 0) {
			ArrayList items = new ArrayList();
			for (int i = 0; i < count; ++i) {
				HashMap item = (HashMap) this.pendingItems.elementAt(i);
				String chapterName = (String) item.get("chaptername");
				String pageNumStr = (String) item.get("pagenum");
				int pageNum = Integer.parseInt(pageNumStr);
				int displayPage = pageNum + 1;
				View itemView = this.createItemView(context, chapterName, displayPage, item);
				items.add(itemView);
			}
			// ClientUtils.setListViewHeightToContent runs once the adapter holds all rows;
			// deleteBookmark runs it again after removing a row.
			ListView listView = this.createListView(context, items, 2, sectionHeader);
			ClientUtils.setListViewHeightToContent(listView);
			this.contentLayout.addView(listView);
			this.pendingItems = new Vector();
		}
	}

	/**
	 * Inflates one row card, sizes its two text views by the number of digits in the page number,
	 * and stores the item map as the view's tag.
	 */
	private View createItemView(Context context, String chapterName, int displayPage, Object tag) {
		LayoutInflater inflater = LayoutInflater.from(context);
		View card = inflater.inflate(R.layout.bookmarkitem, null);
		TextView titleView = (TextView) card.findViewById(R.id.chapter);
		TextView pageView = (TextView) card.findViewById(R.id.page);
		Resources res = this.getResources();
		DisplayMetrics metrics = res.getDisplayMetrics();
		float density = metrics.density;
		float baseTitleWidth = 220.0F;
		int titleWidth = (int) (baseTitleWidth * density);
		float basePageWidth = 100.0F;
		int pageWidth = (int) (basePageWidth * density);

		int titleWidthDp;
		int pageWidthDp;
		// Each extra digit takes 10 dp from the title's maximum width and gives it to the page
		// label's minimum width, keeping their sum at 313 dp. For page 42 the title gets 233 dp
		// and the page 80 dp; at density 1.5 that is 349 and 120 pixels, since the int cast
		// truncates.
		if (displayPage <= 9) {
			titleWidthDp = 243;
			pageWidthDp = 70;
		} else if (displayPage <= 99) {
			titleWidthDp = 233;
			pageWidthDp = 80;
		} else if (displayPage <= 999) {
			titleWidthDp = 223;
			pageWidthDp = 90;
		} else {
			titleWidthDp = 213;
			pageWidthDp = 100;
		}

		titleWidth = (int) (titleWidthDp * density);
		pageWidth = (int) (pageWidthDp * density);
		titleView.setMaxWidth(titleWidth);
		pageView.setMinWidth(pageWidth);

		String pageLabel = "\u7b2c " + displayPage + " \u9875";

		// 91 and 93 are the char codes of '[' and ']'; the text between the first of each is
		// parsed as the chapter number, so "[007]x" gives 7. If ']' is missing, substring gets -1
		// and throws, and a non-numeric part makes parseInt throw.
		int openBracket = chapterName.indexOf(91);
		int closeBracket = chapterName.indexOf(93);
		String chapterIndex = chapterName.substring(openBracket + 1, closeBracket);
		int chapterNumber = Integer.parseInt(chapterIndex);
		String chapterLabel = "\u7b2c " + chapterNumber + " \u8bdd,";

		titleView.setText(chapterLabel);
		pageView.setText(pageLabel);
		// The tag is the same map object held in pendingItems; showOptionsDialog finds the tapped
		// group by comparing tags with == against it.
		card.setTag(tag);
		return card;
	}

	/**
	 * this.listView is overwritten for each group, so after a load it holds the last list built.
	 * deleteBookmark works on whatever list this field holds: showOptionsDialog and the context
	 * menu point it at the tapped group first.
	 */
	private ListView createListView(Context context, ArrayList items, int defaultHeight, View header) {
		PageListAdapter adapter = new PageListAdapter(context, items, 1);
		ListView listView = new ListView(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, -2);
		listView.setLayoutParams(params);
		Resources res = context.getResources();
		Drawable divider = res.getDrawable(R.drawable.list_divider);
		listView.setDivider(divider);
		listView.setSelector(17170445);
		listView.setScrollingCacheEnabled(false);
		listView.setFooterDividersEnabled(false);
		listView.setCacheColorHint(0);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new BookMarkItemClickListener(this));
		listView.setOnItemLongClickListener(new BookMarkItemLongClickListener(this));
		this.listView = listView;
		return listView;
	}

	/**
	 * Shows a confirm dialog for deleting one bookmark. First it points this.listView at the group
	 * whose row at position carries exactly this map, because deleteBookmark acts on that field.
	 */
	private void showOptionsDialog(HashMap item, int position) {
		String comicId = (String) item.get("comicid");
		String contentId = (String) item.get("contentid");
		String contentName = (String) item.get("contentname");
		String chapterId = (String) item.get("chapterid");
		String chapterName = (String) item.get("chaptername");
		String image = (String) item.get("image");
		String pageNum = (String) item.get("pagenum");
		// The tapped group is the one whose row at position carries this item; deleteBookmark
		// works on it.
		for (int i = 0; i < this.contentLayout.getChildCount(); i++) {
			// The position bound keeps shorter groups from being indexed past their end; if no
			// group matches, listView keeps its previous value.
			ListView group = (ListView) this.contentLayout.getChildAt(i);
			if (position < group.getAdapter().getCount() && ((View) group.getAdapter().getItem(position)).getTag() == item) {
				this.listView = group;
			}
		}
		// The dialog is shown first, then its content is replaced with the custom layout; both
		// button listeners receive this dialog instance.
		AlertDialog dialog = new AlertDialog.Builder(this).show();
		LayoutInflater inflater = this.getLayoutInflater();
		View layout = inflater.inflate(R.layout.alert_dialog_layout, null);
		Button confirmBtn = (Button) layout.findViewById(R.id.ok_btn);
		BookMarkConfirmListener confirmListener = new BookMarkConfirmListener(this, dialog, contentId, chapterId, pageNum, position);
		confirmBtn.setOnClickListener(confirmListener);
		Button cancelBtn = (Button) layout.findViewById(R.id.cancel_btn);
		cancelBtn.setOnClickListener(new BookMarkCancelListener(this, dialog));
		dialog.setContentView(layout);
	}

	/**
	 * Removes one bookmark from the store and updates the list in this.listView, so that field
	 * must already point at the group holding position. Only type 2 changes anything; for other
	 * types the store is opened and nothing is deleted.
	 */
	private void deleteBookmark(Context context, String contentId, String chapterId, String pageNum, int type, int position) {
		BookmarkStore store = new BookmarkStore(context, type);
		if (type == 2) {
			store.deleteRecord(contentId, chapterId, pageNum);
			store.close();
			PageListAdapter adapter = (PageListAdapter) this.listView.getAdapter();
			int count = adapter.getCount();
			// The last row of a group takes the whole list out of contentLayout, and when no list
			// is left the empty message replaces the scroll view. A one-row group is removed
			// outright, while deleting position 1 in a three-row group leaves two rows and resizes
			// the list.
			if (count == 1) {
				LinearLayout parent = this.contentLayout;
				View header = this.headerView;
				parent.removeView(header);
				LinearLayout parent2 = this.contentLayout;
				ListView list = this.listView;
				parent2.removeView(list);
				int childCount = this.contentLayout.getChildCount();
				if (childCount == 0) {
					this.scrollView.setVisibility(View.GONE);
					Resources resources = context.getResources();
					String emptyMsg = resources.getString(R.string.bookmark_empty);
					this.emptyTextView.setVisibility(View.VISIBLE);
					this.emptyTextView.setText(emptyMsg);
				}
			} else {
				// position must be the row's index within this group's adapter, which is what both
				// the menu's adapter position and the dialog's position give.
				adapter.items.remove(position);
				adapter.notifyDataSetChanged();
				ListView list = this.listView;
				ClientUtils.setListViewHeightToContent(list);
			}
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		ContextMenuInfo menuInfo = item.getMenuInfo();
		AdapterContextMenuInfo adapterMenuInfo = (AdapterContextMenuInfo) menuInfo;
		View targetView = adapterMenuInfo.targetView;
		Object tag = targetView.getTag();
		HashMap map = (HashMap) tag;
		Object comicIdObj = map.get("comicid");
		String comicId = (String) comicIdObj;
		String contentId = (String) map.get("contentid");
		String contentName = (String) map.get("contentname");
		String chapterId = (String) map.get("chapterid");
		String chapterName = (String) map.get("chaptername");
		String image = (String) map.get("image");
		String pageNum = (String) map.get("pagenum");
		int adapterPosition = adapterMenuInfo.position;
		int itemId = item.getItemId();
		switch(itemId) {
		case 5: {
			Context context = this;
			String cid = contentId;
			String chid = chapterId;
			String pn = pageNum;
			int type = 2;
			int pos = adapterPosition;
			// The row's parent is its ListView, so the delete works on the group that was actually
			// long-pressed.
			this.listView = (ListView) targetView.getParent();
			this.deleteBookmark(context, cid, chid, pn, type, pos);
			break;
		}
		case 6: 
		case 3: {
			Intent intent = new Intent(this, BookshelfActivity.class);
			intent.setFlags(131072);
			// A comic id of "-1" sends the content id with isLocal set; any other comic id is sent
			// itself under the contentId extra.
			boolean containsLocal = "-1".equals(comicId);
			if (containsLocal) {
				intent.putExtra("isLocal", true);
				intent.putExtra("contentId", contentId);
			} else {
				intent.putExtra("contentId", comicId);
			}
			intent.putExtra("contentName", contentName);
			this.startActivity(intent);
			break;
		}
		case 2: {
			Context context = this;
			String cid = contentId;
			String chid = chapterId;
			String pn = pageNum;
			// With type 1, deleteBookmark opens the store and deletes nothing.
			int type = 1;
			int pos = adapterPosition;
			this.deleteBookmark(context, cid, chid, pn, type, pos);
			break;
		}
		case 1:
		case 4: {
			// Looks up the chapter's download row under AppConfig.contentId, the global current
			// content, not the bookmark's own content id. With no row the flag becomes 1; a row
			// whose decoded DownloadState is "true" in any letter case also gives 1; any other
			// value gives 0.
			DownloadDatabase database = new DownloadDatabase(this);
			String tradingName = AppConfig.contentId;
			String diagnosisId = chapterId;
			Cursor cursor = database.queryChapter(tradingName, diagnosisId);
			int count = cursor.getCount();
			boolean result;
			if (count > 0) {
				boolean moveResult = cursor.moveToPosition(0);
				if (moveResult) {
					String state = DataCodec.decode(cursor.getString(cursor.getColumnIndex("DownloadState")));
					result = Boolean.parseBoolean(state);
				} else {
					result = true;
				}
			} else {
				result = true;
			}
			int downloaded = 0;
			if (result) {
				downloaded = 1;
			}
			diagnosisId = chapterId;
			// The cached file is opened directly only when the flag is 0: a stored false with an
			// existing file goes to openFreeChapter, while a missing row (flag 1) goes to
			// openChapter even when the file exists. The adapter position is passed as a string in
			// openChapter's maxSeq slot.
			String cachedPath = CacheManager.getChapterPath(tradingName, diagnosisId);
			if (cachedPath != null) {
				File file = new File(cachedPath);
				if (file != null) {
					boolean exists = file.exists();
					if (exists && downloaded == 0) {
						this.bookmarkHelper.openFreeChapter(contentName, chapterId, chapterName, pageNum, cachedPath, downloaded);
					} else {
						String maxSeq = "" + adapterPosition;
						String prefix = image;
						String noTitleNotServer = contentName;
						boolean hasTitleNotFromServer = false;
						int isVip = downloaded;
						this.bookmarkHelper.openChapter(pageNum, chapterName, chapterId, maxSeq, prefix, noTitleNotServer, hasTitleNotFromServer, isVip);
					}
				}
			} else {
				String maxSeq = "" + adapterPosition;
				String prefix = image;
				String noTitleNotServer = contentName;
				boolean hasTitleNotFromServer = false;
				int isVip = downloaded;
				this.bookmarkHelper.openChapter(pageNum, chapterName, chapterId, maxSeq, prefix, noTitleNotServer, hasTitleNotFromServer, isVip);
			}
			// Closed on every path of this case once the flag and path are known.
			cursor.close();
			database.close();
			break;
		}}
		return true;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Key code 4 finishes the screen; every other key keeps the default behavior.
		if (keyCode == 4) {
			this.finish();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

}
