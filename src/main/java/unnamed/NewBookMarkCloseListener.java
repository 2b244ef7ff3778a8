/*
 * Close button handler for the bookmark screen. A click finishes the activity passed to the
 * constructor.
 */
package unnamed;

import android.view.View;
import android.view.View.OnClickListener;

import com.evtevex.NewBookMarkActivity;

public class NewBookMarkCloseListener implements OnClickListener {
	
	final NewBookMarkActivity activity;
	
	public NewBookMarkCloseListener(NewBookMarkActivity act) {
		activity = act;
	}
	
	public void onClick(View v) {
		activity.finish();
	}
}
