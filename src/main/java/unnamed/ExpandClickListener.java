/*
 * Toggles a subscription row's description on each tap, using the tapped view's tag as state:
 * "expand" shows it and "unexpand" hides it. Any other tag value does nothing.
 */
package unnamed;

import android.view.View;

class ExpandClickListener implements View.OnClickListener {
    final SubscribeAdapter adapter;
    final SubscribeViewHolder holder;
    
    ExpandClickListener(SubscribeAdapter adapter, SubscribeViewHolder holder) {
        this.adapter = adapter;
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        String status = (String) v.getTag();
        if("expand".equals(status)){
            holder.descText.setVisibility(View.VISIBLE);
            v.setTag("unexpand");
        } else if ("unexpand".equals(status)){
            holder.descText.setVisibility(View.GONE);
            v.setTag("expand");
        }
    }
}
