/*
 * Turns the popup's item list into ListView rows. It inflates list_popup_item through the popup's
 * inflater and reuses rows through ItemViewHolder tags. It holds the same list that ListPopup
 * edits, so changes appear when rows are drawn again.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evtevex.R;

import java.util.List;

final class ListPopupAdapter extends BaseAdapter
{
  private List items = null;
  final ListPopup popup;

  public ListPopupAdapter(ListPopup popup, List items)
  {
	  this.popup = popup;
	  this.items = items;
  }

  public List getItems()
  {
    return this.items;
  }

@Override
  public int getCount()
  {
    // A null list shows as empty.
    if (this.items != null)
      return this.items.size();
    return 0;
  }

  @Override
  public PopupItem getItem(int position)
  {
    PopupItem item = null;
    if (this.items != null)
      item = (PopupItem)this.items.get(position);
    return item;
  }

  @Override
  public long getItemId(int position)
  {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent)
  {
    ItemViewHolder holder;
    View view;
    if (convertView == null)
    {
      holder = new ItemViewHolder(this.popup);
      view = this.popup.inflater.inflate(R.layout.list_popup_item, null);
      holder.textView = ((TextView)view.findViewById(R.id.popup_text));
      holder.imageView = ((ImageView)view.findViewById(R.id.popup_icon));
      view.setTag(holder);
    }
    else
    {
      holder = (ItemViewHolder)convertView.getTag();
      view = convertView;
    }
    PopupItem item = getItem(position);
    if (item != null)
    {
      int iconRes = item.iconRes;
      holder.textView.setText(item.text);
      // Resource 0 clears the image, so an item without an icon does not show the icon of a
      // recycled row.
      if (iconRes > 0)
        holder.imageView.setImageResource(iconRes);
      else
        holder.imageView.setImageResource(0);
    }
    return view;
  }
}
