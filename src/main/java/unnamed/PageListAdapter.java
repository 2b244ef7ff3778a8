/*
 * List adapter over an untyped item list whose rows depend on layoutMode. An item that is a View
 * serves as its own row. In mode 9, HashMap items become page rows with a thumbnail, title,
 * chapter and 1-based page number. Other items hand back convertView. Thumbnails are requested
 * from ImageLoader with this adapter as the callback, and results that arrive asynchronously are
 * posted to an ImageUpdateHandler so the view changes on that handler's thread.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class PageListAdapter extends BaseAdapter implements ImageLoadListener {
   public Context context;
   public ArrayList items;
   /**
    * Selects how rows are built: mode 6 splits rows into two view types, mode 9 builds page rows,
    * and modes 19 and 20 skip the row background.
    */
   public int layoutMode;
   /**
    * Screen density that turns the dp widths in getPageView into pixels.
    */
   private float density = 1.0F;
   private final ColorStateList textColors;
   private ImageUpdateHandler uiHandler;

   public PageListAdapter(Context context, ArrayList items) {
      this(context, items, 1);
   }

   public PageListAdapter(Context context, ArrayList items, int layoutMode) {
      this.context = context;
      this.items = items;
      this.layoutMode = layoutMode;
      this.density = context.getResources().getDisplayMetrics().density;
      this.textColors = context.getResources().getColorStateList(2130837839);
   }

   @Override
   public int getCount() {
      return this.items.size();
   }

   @Override
   public Object getItem(int position) {
      return this.items.get(position);
   }

   @Override
   public long getItemId(int position) {
      return (long)position;
   }

   @Override
   public int getItemViewType(int position) {
      // Only mode 6 has two types: positions 0, 1 and 2 are type 1 and the rest are type 0. This
      // must agree with getViewTypeCount.
      return this.layoutMode == 6 && position < 3 ? 1 : 0;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
      // Created lazily on the first call so it binds to the thread that builds rows. loadThumbnail
      // runs only from getView, so the handler exists before any asynchronous result arrives.
      if(this.uiHandler == null) {
         this.uiHandler = new ImageUpdateHandler(this);
      }

      View row = this.getRowView(position, convertView);
      // Modes 19 and 20 keep whatever background the row already has.
      if(this.layoutMode != 20 && this.layoutMode != 19) {
         row.setBackgroundResource(2130837733);
      }

      return row;
   }

   @Override
   public int getViewTypeCount() {
      return this.layoutMode == 6 ? 2 : 1;
   }

   @Override
   public void onImageLoaded(Drawable drawable, ImageView view, String url, boolean async, int position) {
      // Asynchronous results come from another thread, so the view and drawable go to uiHandler as
      // what 1, in the array layout that ImageUpdateHandler reads. Synchronous results are set
      // directly.
      if(async) {
         Message message = new Message();
         message.what = 1;
         message.obj = new Object[]{view, drawable};
         this.uiHandler.sendMessage(message);
      } else {
         view.setImageDrawable(drawable);
      }
   }

   private View getPageView(HashMap map, View convertView, int position) {
      // Expects string values under contentname, chaptername, pagenum and image. pagenum must
      // parse as an integer, or Integer.parseInt throws.
      String contentName = (String)map.get("contentname");
      String chapterName = (String)map.get("chaptername");
      String pageNum = (String)map.get("pagenum");
      View row;
      if(convertView == null) {
         row = ((LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(2130903047, null);
      } else {
         row = convertView;
      }

      String image = (String)map.get("image");
      ImageView thumbView = (ImageView)row.findViewById(2131296298);
      // Clearing the tag means loadThumbnail finds no earlier load, so a recycled row starts a
      // fresh request whenever the image url is not null.
      thumbView.setTag(null);
      // Local png files are not loaded. The bundled prev.png asset is decoded instead, and nothing
      // is set if that asset reads as null or empty.
      if(image != null && image.startsWith("file://") && image.endsWith(".png")) {
         byte[] bytes = AssetLoader.loadBytes(this.context, "prev.png");
         if(bytes != null && bytes.length != 0) {
            thumbView.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
         }
      } else {
         this.loadThumbnail(this.context, thumbView, image, position, 2130837519);
      }

      TextView titleView = (TextView)row.findViewById(2131296299);
      titleView.setTextColor(this.textColors);
      titleView.setText(contentName);
      TextView chapterView = (TextView)row.findViewById(2131296300);
      TextView pageView = (TextView)row.findViewById(2131296301);
      // pagenum is zero-based, so a stored 0 shows as page 1.
      int page = 1 + Integer.parseInt(pageNum);
      String pageText = "第 " + page + " 页";
      int defaultMaxWidth = (int)(190.0F * this.density);
      int defaultMinWidth = (int)(100.0F * this.density);
      // Wider page numbers take width from the chapter title.
      int maxWidth;
      int minWidth;
      // Every band keeps max plus min at 283 dp. At density 2, page 12 falls in the second band,
      // so the chapter title is capped at 406 px and the page label is at least 160 px wide.
      if(page <= 9) {
         maxWidth = (int)(213.0F * this.density);
         minWidth = (int)(70.0F * this.density);
      } else if(page <= 99) {
         maxWidth = (int)(203.0F * this.density);
         minWidth = (int)(80.0F * this.density);
      } else if(page <= 999) {
         maxWidth = (int)(193.0F * this.density);
         minWidth = (int)(90.0F * this.density);
      } else {
         maxWidth = (int)(183.0F * this.density);
         minWidth = (int)(100.0F * this.density);
      }

      chapterView.setMaxWidth(maxWidth);
      pageView.setMinWidth(minWidth);
      chapterView.setText(chapterName);
      pageView.setText(pageText);
      // The row keeps its source map as its tag, replacing the map of any earlier use of a
      // recycled row.
      row.setTag(map);
      return row;
   }

   private View getRowView(int position, View convertView) {
      Object item = this.items.get(position);
      View row;
      // A View stored in the list is returned as the row, and convertView is ignored.
      if(item instanceof View) {
         row = (View)item;
      } else if(item instanceof NodeInfo) {
         NodeInfo info = (NodeInfo)item;
         switch(this.layoutMode) {
         case 3:
            if(info.type == 43) {
            }
            break;
         default:
            break;
         }

         // NodeInfo items return convertView unchanged, which is null when the list has no row to
         // recycle.
         row = convertView;
      } else {
         if(item instanceof HashMap) {
            // Only mode 9 maps build a page row. Maps in every other mode hand back convertView.
            if(this.layoutMode == 9) {
               return this.getPageView((HashMap)item, convertView, position);
            }

            if(this.layoutMode == 19) {
               return convertView;
            }

            if(this.layoutMode == 20) {
            }
         }

         row = convertView;
      }

      return row;
   }

   private void loadThumbnail(Context context, ImageView view, String url, int pageIndex, int placeholderRes) {
      // A load is skipped only when the view's tag already names this page and holds a thumbnail.
      // Otherwise a fresh tag for this page is set before ImageLoader is asked. A null url shows
      // the placeholder resource instead.
      ThumbnailTag tag = (ThumbnailTag)view.getTag();
      if(tag == null || tag.pageIndex != pageIndex || tag.thumbnail == null) {
         if(url != null) {
            ThumbnailTag newTag = new ThumbnailTag();
            newTag.pageIndex = pageIndex;
            view.setTag(newTag);
            ImageLoader.getInstance().display(context, view, url, this, false, pageIndex, placeholderRes);
         } else {
            view.setImageResource(placeholderRes);
            return;
         }
      }

   }
}
