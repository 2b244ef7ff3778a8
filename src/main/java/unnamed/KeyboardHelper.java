/*
 * Opens the soft keyboard on a field, asking for focus first so the input method has a view to
 * serve.
 */
package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * Focuses a text field and opens the soft keyboard for it.
 */
public class KeyboardHelper {

   public static void showSoftInput(EditText editText) {
      editText.requestFocus();
      InputMethodManager imm = (InputMethodManager) editText.getContext()
            .getSystemService(Context.INPUT_METHOD_SERVICE);
      // If the service lookup returns null, the field keeps its focus but no keyboard opens.
      if (imm != null) {
         imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
      }
   }
}
