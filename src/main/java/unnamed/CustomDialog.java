/*
 * Dialog that, once given a view through setDialogView, is laid out 280 density-independent pixels
 * wide and as tall as its content, centred on screen, and closes on a touch outside it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class CustomDialog extends Dialog {
   private Context context = null;
   private Window window = null;

   public CustomDialog(Context context) {
      super(context);
      this.context = context;
   }

   public CustomDialog(Context context, int theme) {
      super(context, theme);
      this.context = context;
      // Only the themed constructor installs CustomDialogKeyListener; the one-argument form keeps
      // the default key handling.
      this.setOnKeyListener(new CustomDialogKeyListener(this));
   }

   private float getDensity(Context context) {
      return context.getResources().getDisplayMetrics().density;
   }

   /**
    * setDialogView calls this right after setting the content. The width is worked out again from
    * the current density on each call.
    */
   public void applyLayout(int x, int y) {
      this.window = this.getWindow();
      WindowManager.LayoutParams attributes = this.window.getAttributes();
      // At density 1.5 this is 420px.
      attributes.width = (int)(280.0F * this.getDensity(this.context));
      attributes.height = WindowManager.LayoutParams.WRAP_CONTENT;
      attributes.gravity = Gravity.CENTER;
      this.window.setAttributes(attributes);
   }

   public void setDialogView(View view) {
      this.setContentView(view);
      this.applyLayout(0, 0);
      // Cancel on outside touch is enabled only through setDialogView.
      this.setCanceledOnTouchOutside(true);
   }
}
