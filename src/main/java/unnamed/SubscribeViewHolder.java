/*
 * Holds one subscription row's views, stored as the row's tag so recycled rows skip lookups; its
 * button text records the row's state.
 */
package unnamed;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class SubscribeViewHolder {
    final SubscribeAdapter adapter;
    RelativeLayout expandLayout;
    TextView titleText;
    TextView infoText;
    TextView descText;
    public Button subscribeButton;
    
    public SubscribeViewHolder(SubscribeAdapter adapter) {
        this.adapter = adapter;
    }
}
