/*
 * Close button handler for the order screen. A click finishes the activity it was built with.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.MyOrderActivity;

public class MyOrderCloseListener implements OnClickListener {
	
	final MyOrderActivity activity;
	
	public MyOrderCloseListener(MyOrderActivity host) {
		activity = host;
	}
	
	public void onClick(View v) {
		activity.finish();
	}

}
