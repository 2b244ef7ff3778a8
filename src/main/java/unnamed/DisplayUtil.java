/*
 * Converts dp to pixels with the given context's density: px = dp × densityDpi / 160, rounded by
 * adding 0.5. For example, 10 dp at 480 dpi gives 30 px.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

import com.evtevex.MyApplication;

public class DisplayUtil {
	private static Context appContext = MyApplication.getInstance();

	/**
	 * 
	 * 从dp的单位 转成为px.
	 */
	public static int dpToPx(float dpValue, Context appContext) {
		Resources resources = appContext.getResources();
		DisplayMetrics dm = resources.getDisplayMetrics();
		float scal = dm.densityDpi / 160.0F;
		return (int) (0.5F + dpValue * scal);
	}
}
