/*
 * OK button of the subscribe confirmation dialog that sends an order or unorder request for the
 * listener's product.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

class ConfirmSubscribeListener implements View.OnClickListener {
    final SubscribeClickListener parent;
    final AlertDialog dialog;
    
    ConfirmSubscribeListener(SubscribeClickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        // The button's current text decides the request: subscribe text orders and anything else
        // unorders. The same test in SubscribeClickListener chose the prompt, so the request
        // matches what was asked; the dialog closes either way.
        if (parent.adapter.subscribeText.equals(parent.holder.subscribeButton.getText())) {
            parent.adapter.listener.requestProductOrder(parent.adapter,
                    parent.holder.subscribeButton, parent.productId);
        } else {
            parent.adapter.listener.requestProductUnorder(parent.adapter,
                    parent.holder.subscribeButton, parent.productId);
        }
        
        dialog.cancel();
    }
}
