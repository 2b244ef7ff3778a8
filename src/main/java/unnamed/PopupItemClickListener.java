/*
 * Dismisses the popup on any item click, then passes the click on unchanged to the caller's
 * listener, if one was given.
 */
package unnamed;

import android.view.View;
import android.widget.AdapterView;

class PopupItemClickListener
  implements AdapterView.OnItemClickListener
{
	 final ListPopup popup;
	 final AdapterView.OnItemClickListener listener;

PopupItemClickListener(ListPopup popup, AdapterView.OnItemClickListener listener)
{
	  this.popup = popup;
	  this.listener = listener;
}

	@Override
	  public void onItemClick(AdapterView<?> parent , View view , int position , long id)
	  {
	    // Dismissing first means the popup is already closing when the caller's listener runs.
	    this.popup.dismiss();
	    if (this.listener != null)
	      this.listener.onItemClick(parent, view, position, id);
	  }
}
