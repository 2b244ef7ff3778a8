/*
 * Builds and drives the bookmark list panel for one content and chapter. createView inflates the
 * layout and calls loadBookmarks, which reads the stored rows through BookmarkStore. It decodes
 * each row into a map that becomes the tag of that row's view. The click, long-click and dialog
 * listeners share the panel's fields: itemClickBlocked, listView and emptyText. Results leave
 * through the callback as action codes 1, 2 or 3.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.evtevex.AbstractPlayBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

public class BookmarkPanel {
    public AbstractPlayBaseActivity activity;
    public ViewGroup root;
    
    /**
     * The content and chapter now open; openBookmark compares a bookmark's ids against these to
     * choose action 1 or 2.
     */
    public String contentId;
    public String chapterId;
    
    ListView listView;
    TextView emptyText;
    
    /**
     * True from a long press until the delete dialog's OK or cancel button is pressed; item clicks
     * are ignored meanwhile.
     */
    boolean itemClickBlocked;
    
    private final Handler deleteHandler = new DeleteHandler(this);

    public BookmarkCallback callback;
    
     public BookmarkPanel(AbstractPlayBaseActivity activity, String contentId, String chapterId,
            BookmarkCallback callback) {
        this.activity = activity;
        this.contentId = contentId;
        this.chapterId = chapterId;
        this.callback = callback;
    }
     
     /**
      * Must run before loadBookmarks or handleKeyDown paths touch listView and emptyText, since it
      * assigns them.
      */
     public View createView() {
         LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         root = (ViewGroup) inflater.inflate(R.layout.bookmarklistmainlayout, null);
         
         View titleBar = root.findViewById(R.id.linearLayout1);
         titleBar.setBackgroundResource(R.drawable.titlebarbg);
         TextView titleText = (TextView) titleBar.findViewById(R.id.titlebarname);
         titleText.setText("\u4e66\u7b7e");
         titleText.setTextSize(20);
         
         listView = (ListView) root.findViewById(R.id.listView);
         emptyText = (TextView) root.findViewById(R.id.Schedule_info_empty);
         loadBookmarks();
 
         return root;
     }
     
     /**
      * Each row builds a map of decoded fields that is used both as the view tag and for later
      * open and delete. A cursor with rows but no first position leaves the list unchanged.
      */
     public void loadBookmarks() {
         BookmarkStore store = new BookmarkStore(activity, 2);
         Cursor cursor = store.queryContentByTime(contentId);
         
         // With no bookmarks the list is hidden and the empty text is shown; the cursor and store
         // are closed before the early return.
         if(cursor.getCount() == 0) {
             listView.setVisibility(View.GONE);
             emptyText.setVisibility(View.VISIBLE);
             emptyText.setText("\u6682\u65e0\u4e66\u7b7e");
             cursor.close();
             store.close();
             return;
         }
         
         if(cursor.moveToPosition(0)) {
             ArrayList items = new ArrayList();
             do {
                 String contentName = cursor.getString(cursor.getColumnIndexOrThrow("contentname"));
                 // Stored values are encoded, so every text column except the ids is passed
                 // through DataCodec.decode before use.
                 contentName = DataCodec.decode(contentName);
                 String comicid = store.getComicId(cursor);
                 String contentId = store.getContentId(cursor);
                 String chapterid = store.getChapterId(cursor);
                 String chaptername = cursor.getString(cursor.getColumnIndexOrThrow("chaptername"));
                 chaptername = DataCodec.decode(chaptername);
                 String link = cursor.getString(cursor.getColumnIndexOrThrow("link"));
                 link = DataCodec.decode(link);
                 String image = cursor.getString(cursor.getColumnIndexOrThrow("image"));
                 image = DataCodec.decode(image);
                 String pagenum = cursor.getString(cursor.getColumnIndexOrThrow("pagenum"));
                 pagenum = DataCodec.decode(pagenum);
                 HashMap map = new HashMap();
                 map.put("comicid", comicid);
                 map.put("contentid", contentId);
                 map.put("contentname", contentName);
                 map.put("chapterid", chapterid);
                 map.put("chaptername", chaptername);
                 map.put("link", link);
                 map.put("image", image);
                 map.put("pagenum", pagenum);
                 
                 // Stored page numbers start at zero, so a stored "0" is shown as page 1; a
                 // non-numeric value throws NumberFormatException.
                 int page = Integer.parseInt(pagenum) + 1;
                 View view = createItemView(activity, chaptername, page, map);
                 view.setBackgroundResource(R.drawable.bookmarklistbgblue);
                 items.add(view);
             } while(cursor.moveToNext());
             
             // The list is built once from fully inflated views; ConfirmDeleteListener later edits
             // this adapter's item list directly.
             PageListAdapter adapter = new PageListAdapter(activity, items);
             listView.setVisibility(View.VISIBLE);
             listView.setCacheColorHint(Color.TRANSPARENT);
             listView.setAdapter(adapter);
             listView.setOnItemClickListener(new BookmarkClickListener(this));
             listView.setOnItemLongClickListener(new BookmarkLongClickListener(this));
         }
         cursor.close();
         store.close();
     }
     
     /**
      * Sizes the two labels by the digit count of the page number and shows the number in brackets
      * in the chapter name as the chapter label.
      */
     private View createItemView(Context context, String chname, int pnum,
             Object tagObject) {
         View view = LayoutInflater.from(context).inflate(R.layout.bookmarkitem, null);
         TextView chapterTextView = (TextView) view.findViewById(R.id.chapter);
         TextView pageTextView = (TextView) view.findViewById(R.id.page);
  
         float den = context.getResources().getDisplayMetrics().density;
         
         // wider page numbers leave less room for the chapter label
         int chapterMaxWidth;
         int pageMinWidth;
         // For example, page 42 with density 1.5 gives a chapter max width of 346 px and a page
         // min width of 120 px.
         if (pnum <= 9) {
             chapterMaxWidth = (int) (241 * den);
             pageMinWidth = (int) (70 * den);
         } else if (pnum <= 99) {
             chapterMaxWidth = (int) (231 * den);
             pageMinWidth = (int) (80 * den);
         } else if (pnum <= 999) {
             chapterMaxWidth = (int) (218 * den);
             pageMinWidth = (int) (90 * den);
         } else {
             chapterMaxWidth = (int) (208 * den);
             pageMinWidth = (int) (100 * den);
         }
         
         chapterTextView.setMaxWidth(chapterMaxWidth);
         pageTextView.setMinWidth(pageMinWidth);
         
         String pagestr = "\u7b2c " + pnum + " \u9875";
         
         // Takes the text between '[' and ']' and parses it, so "[007]" becomes 7; a name without
         // ']' or without digits in the brackets throws.
         String chapinfo = chname.substring(chname.indexOf('[')+1, chname.indexOf(']'));
         chapinfo = String.valueOf(Integer.parseInt(chapinfo));
         chapinfo = "\u7b2c " + chapinfo + " \u8bdd,";
         
         chapterTextView.setText(chapinfo);
         pageTextView.setText(pagestr);
         view.setTag(tagObject);
         return view;
     }

    /**
     * Deletes only the stored row; the caller updates the list.
     */
    void removeBookmark(Context context, String contentid, String chapterid, String pagenum) {
        BookmarkStore store = new BookmarkStore(context, 2);
        store.deleteRecord(contentid, chapterid, pagenum);
        store.close();
    }
    
    /**
     * Position is passed through to ConfirmDeleteListener so it can remove that entry from the
     * adapter.
     */
    final void showDeleteDialog(Context context, HashMap map, int position) {
        String contentid = (String) map.get("contentid");
        String chapterid = (String) map.get("chapterid");
        String pagenum = (String) map.get("pagenum");
  
        // The dialog is shown first and its content is replaced afterwards by setContentView.
        AlertDialog dialog = new AlertDialog.Builder(context).show();
        // The cast requires the context to be an Activity.
        Activity activity = (Activity) context;
        View layoutView = activity.getLayoutInflater().inflate(R.layout.alert_dialog_layout, null);
        Button okButton = (Button) layoutView.findViewById(R.id.ok_btn);
        okButton.setOnClickListener(new ConfirmDeleteListener(this, dialog, contentid, chapterid,
                pagenum, position));
        Button cancelButton = (Button) layoutView.findViewById(R.id.cancel_btn);
        cancelButton.setOnClickListener(new CancelDeleteListener(this, dialog));
        dialog.setContentView(layoutView);
    }
    
    /**
     * Same content and chapter as the panel sends action 1 with the page and link. Otherwise it
     * sends action 2 with a TextTriple of chapter id, chapter name and page.
     */
    final void openBookmark(HashMap map) {
        String link = (String) map.get("link");
        String pagenum = (String) map.get("pagenum");
        String bcontentid = (String) map.get("contentid");
        String bchapterid = (String) map.get("chapterid");
        
        if (bcontentid.equals(contentId) && bchapterid.equals(chapterId)) {
            callback.onBookmarkAction(1, pagenum, link, null);
        } else {
            TextTriple t = new TextTriple();
            t.code = bchapterid;
            t.name = (String) map.get("chaptername");
            t.detail = pagenum;
            callback.onBookmarkAction(2, pagenum, link, t);
        }
    }
    
    /**
     * Back closes the panel and is consumed; any other key returns false for the caller to handle.
     */
    public boolean handleKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closePanel();
            return true;
        }
        
        return false;
    }
    
    /**
     * Stops the shared request queue and cancels image loads before telling the callback to close,
     * so nothing pending outlives the panel.
     */
    private void closePanel() {
        RequestManager.shutdown();
        ImageLoader.cancelAll();
        callback.onBookmarkAction(3, null, null, null);
    }
}
