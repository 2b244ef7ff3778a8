/*
 * Holds one popup row's text and icon views, reused through the row's view tag.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

final class ItemViewHolder
{
  ImageView imageView;
  final ListPopup popup;
  TextView textView;

ItemViewHolder(ListPopup popup)
{
	  this.popup = popup;
}

}
