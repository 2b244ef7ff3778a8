/*
 * Plain holder pairing a content layout with an action button.
 */
package unnamed;

import android.widget.Button;
import android.widget.LinearLayout;

public class PageItemHolder {
	public LinearLayout contentLayout;
	public Button actionButton;
}
