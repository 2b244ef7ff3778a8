/*
 * Shows a list of PopupItem entries in a fixed-width drop-down that closes when an item is chosen
 * or the user touches outside it. The constructor inflates the layout, binds a ListPopupAdapter
 * over the caller's list and wraps the caller's listener in a PopupItemClickListener. updateItem
 * edits that shared list in place, and the list shows the new values on its next getView.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evtevex.R;

import java.util.List;

public class ListPopup extends PopupWindow
{
  /**
   * Width in dp, converted to pixels once in the constructor.
   */
  private final float defaultWidth = 130.0F;
  private float dipWidth = this.defaultWidth;
  LayoutInflater inflater = null;
  private ListPopupAdapter adapter = null;
  private ListView listView = null;
  private int pixelWidth;
  private Resources resources;

  /**
   * This constructor leaves inflater, adapter and resources null, so showAsDropDown and row
   * inflation need the three-argument constructor.
   */
  public ListPopup(Context context)
  {
    super(context);
  }

  public ListPopup(Context context, List items, AdapterView.OnItemClickListener listener)
  {
    super(context);
    this.resources = context.getResources();
    this.inflater = LayoutInflater.from(context);
    this.adapter = new ListPopupAdapter(this, items);
    View view = this.inflater.inflate(R.layout.list_popup, null);
    this.listView = ((ListView)view.findViewById(R.id.popup_list));
    this.listView.setAdapter(this.adapter);
    this.listView.setOnItemClickListener(new PopupItemClickListener(this,listener));
    this.pixelWidth = DisplayUtil.dpToPx(this.dipWidth, context);
    setWidth(this.pixelWidth);
    setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    // Focusable and outside-touchable together let a touch outside the popup dismiss it.
    setFocusable(true);
    setOutsideTouchable(true);
    setContentView(view);
  }

  public void setItemText(int position, String text)
  {
    updateItem(position, text, -1);
  }

  // Aligns the popup with the right edge of the screen.
  @Override
  public void showAsDropDown(View anchor)
  {
    // The x offset is measured from the anchor's left edge. For example, a 1080 px screen and 130
    // dp at density 2 (260 px) give 820.
    showAsDropDown(anchor, this.resources.getDisplayMetrics().widthPixels - this.pixelWidth, 0);
    update();
  }

  /**
   * A missing adapter or an out-of-range position is ignored. An iconRes of -1 keeps the current
   * icon, which is how setItemText changes only the text.
   */
  public void updateItem(int position, String text, int iconRes)
  {
    if (this.adapter != null)
    {
      List items = this.adapter.getItems();
      if ((items != null) && (position >= 0) && (position < items.size()))
      {
        PopupItem item = (PopupItem)items.get(position);
        item.text = text;
        if (iconRes != -1)
          item.iconRes = iconRes;
      }
    }
  }
}
