/*
 * Subscribe button listener that opens a confirmation dialog for one row.
 */
package unnamed;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

class SubscribeClickListener implements View.OnClickListener {
    final SubscribeAdapter adapter;
    final int position;
    final SubscribeViewHolder holder;
    final String productId;
    
    SubscribeClickListener(SubscribeAdapter adapter, int position, SubscribeViewHolder holder,
            String productId) {
        this.adapter = adapter;
        this.position = position;
        this.holder = holder;
        this.productId = productId;
    }

    @Override
    public void onClick(View v) {
        // Recorded first so that a later setSubscription or updateSubscription updates this row.
        adapter.selectedPosition = position;
        // The dialog is shown before its content is set; the cast below requires the adapter's
        // context to be an Activity.
        AlertDialog dialog = new AlertDialog.Builder(adapter.context).show();
        Activity activity = (Activity) adapter.context;
        View dialogView = activity.getLayoutInflater().inflate(R.layout.dialog_layout, null);
        TextView totalPrice = (TextView) dialogView.findViewById(R.id.totalPrice);
        // The prompt is chosen by the button's text, the same test ConfirmSubscribeListener uses
        // to choose the request.
        if (adapter.subscribeText.equals(holder.subscribeButton.getText())) {
            totalPrice.setText("\u60a8\u786e\u5b9a\u8981\u8ba2\u8d2d\u8be5\u5957\u9910?");
        } else {
            totalPrice.setText("\u60a8\u786e\u5b9a\u8981\u9000\u8ba2\u8be5\u5957\u9910?");
        }
        
        Button okButton = (Button) dialogView.findViewById(R.id.dialog_ok_btn);
        // The OK and cancel listeners get this listener to reach the adapter, holder and product
        // id.
        okButton.setOnClickListener(new ConfirmSubscribeListener(this, dialog));
        Button cancelButton = (Button) dialogView.findViewById(R.id.dialog_cancel_btn);
        cancelButton.setOnClickListener(new CancelSubscribeListener(this, dialog));
        dialog.setContentView(dialogView);
    }
}
