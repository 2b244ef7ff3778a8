/*
 * Static helper called with any view; it takes the input service from the view's context and the
 * window token from the view itself.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.view.View;

/**
 * Closes the soft keyboard of the clicked view's window before its screen is left.
 */
public class ViewHelper {

   public static void handleClick(View view) {
      InputMethodManager imm = (InputMethodManager) view.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
      // If no input method service is available, nothing happens.
      if (imm != null) {
         imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
      }
   }
}
