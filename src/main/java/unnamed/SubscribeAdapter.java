/*
 * List adapter for subscription product rows, each a HashMap of text fields keyed by cp names.
 * getView binds a row's texts and its subscribed state to a cached SubscribeViewHolder and
 * attaches expand and subscribe listeners. SubscribeClickListener records the tapped row in
 * selectedPosition. After an order or unorder result, setSubscription or updateSubscription
 * rewrites that row's map and refreshes the list.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

public class SubscribeAdapter extends BaseAdapter {
	
	Context context;
	ArrayList items;
	/**
	 * Receives the order and unorder requests sent by ConfirmSubscribeListener.
	 */
	BookshelfPurchaseHelper listener;
	
	private LayoutInflater inflater;
	
	/**
	 * Row whose button was tapped last; updateSubscription changes only this row and starts at 0.
	 */
	int selectedPosition;
	
	/**
	 * Button labels; the listeners compare the button's current text with subscribeText to decide
	 * between ordering and unordering.
	 */
	public final String subscribeText = "\u8ba2\u8d2d";
	public final String unsubscribeText = "\u9000\u8ba2";

	public SubscribeAdapter(Context context, ArrayList items,
			BookshelfPurchaseHelper listener) {
		this.context = context;
		this.items = items;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		SubscribeViewHolder holder;
		
		// New rows inflate the layout and cache their views in a holder stored as the row's tag;
		// recycled rows reuse that holder.
		if(convertView == null) {
			holder = new SubscribeViewHolder(this);
			convertView = inflater.inflate(R.layout.subscribe_cp_item_layout, null);
			holder.expandLayout = (RelativeLayout) convertView.findViewById(R.id.subscribe_item_expand);
			holder.expandLayout.setTag("expand");
			holder.titleText = (TextView) convertView.findViewById(R.id.cp_name);
			holder.infoText = (TextView) convertView.findViewById(R.id.cp_rent_lable);
			holder.descText = (TextView) convertView.findViewById(R.id.subscribe_item_description);
			holder.subscribeButton = (Button) convertView.findViewById(R.id.btn_subscribe);
			convertView.setTag(holder);
		} else {
			holder = (SubscribeViewHolder) convertView.getTag();
		}
		
		HashMap map = (HashMap) items.get(position);
		final String cpName = (String) map.get("cpName");
		String cpDes = (String) map.get("cpDes");
		String cpCount = (String) map.get("cpCount");
		String cpRentCost = (String) map.get("cpRentFee");
		String remainCount = (String) map.get("cpResidaul");
		String productID = (String) map.get("cpProductID");
		String description = null;
		String info = null;
		String buttonText = null;
		// the fee is given in fen; only the integer part is used and shown in yuan
		description = cpName+":\u8d44\u8d39"
				+Integer.parseInt(cpRentCost.indexOf(".") != -1 ? cpRentCost.substring(0, cpRentCost.indexOf(".")) : cpRentCost) / 100
				+"\u5143/\u6708,\u53ef\u89c2\u770b"+cpCount
				+"\u8bdd\u6536\u8d39\u7684\u52a8\u753b/\u6f2b\u753b\u4f5c\u54c1,\u8ba2\u8d2d\u7acb\u5373\u751f\u6548,\u9000\u8ba2\u6b21\u6708\u751f\u6548."  ;

		// Only the exact string "true" counts as subscribed and shows the unsubscribe label with
		// the remaining count. Null or any other value shows the subscribe label.
		if("true".equals((String) map.get("subscribeProduct"))) {
			buttonText = unsubscribeText;
			holder.subscribeButton.setBackgroundResource(R.drawable.freeseat_joinbutton);
			info = "\u53ef\u770b"+cpCount+"\u8bdd,\u5269\u4f59"+remainCount+"\u8bdd";
		} else {
			buttonText = subscribeText;
			holder.subscribeButton.setBackgroundResource(R.drawable.freeseat_outbutton);
			info = "\u6bcf\u6708\u514d\u8d39\u89c2\u770b"+cpCount+"\u8bdd";
		}
		
		holder.titleText.setText(cpName);
		holder.infoText.setText(info);
		holder.descText.setText(description);
		holder.subscribeButton.setText(buttonText);
		
		// Listeners are rebuilt on every bind so they hold this row's current position, holder and
		// product id.
		holder.expandLayout.setOnClickListener(new ExpandClickListener(this, holder));
		holder.subscribeButton.setOnClickListener(new SubscribeClickListener(this, position, holder,
		        productID));
		
		return convertView;
	}
	
	/**
	 * Changes only the subscribed flag and keeps the remaining count.
	 */
	public void setSubscription(String value) {
	    updateSubscription(value, null);
	}
	
	/**
	 * An out-of-range or null list is ignored. A non-null count replaces the remaining count, and
	 * notifyDataSetChanged rebinds the rows so the button shows the new state.
	 */
	public void updateSubscription(final String value, final String count) {
	    if (items == null) {
            return;
        }
	    if (selectedPosition < 0 || selectedPosition >= items.size()) {
            return;
        }
	    
	    HashMap map = (HashMap) items.get(selectedPosition);
	    map.put("subscribeProduct", value);
        if (count != null) {
            map.put("cpResidaul", count);
        }
        
        notifyDataSetChanged();
	}

}
