/*
 * Confirm button of the purchase dialog. It closes the dialog and submits the choice stored in
 * host.requestType, using product data from the matching part of option. Without the identified
 * network kind and with a null whitelist state, it falls back to loginDefault instead.
 */
package unnamed;

import android.app.AlertDialog;
import android.view.View;

import com.evtevex.BookshelfActivity;

    class ConfirmPurchaseClickListener implements View.OnClickListener {

        private final BookshelfMessageHandler handler;

        private final AlertDialog dialog;

        private final SubscribeInfo option;

        ConfirmPurchaseClickListener(BookshelfMessageHandler handler, AlertDialog dialog,
                                     SubscribeInfo option) {
            this.handler = handler;
            this.dialog = dialog;
            this.option = option;

        }

        @Override
        public void onClick(View v) {
            dialog.cancel();

            int kind = RequestManager.getNetworkKind(handler.host.context);
            ValueHolder holder = (ValueHolder) option.getPayload();
            handler.host.pendingRequest = holder;

            // requestType 1 submits an order with the stored pending request, 2 a subscribe and 3
            // submitUnsubscribe with the combo product id; any other value submits nothing. The
            // matching part of option (comic, series or combo) must be non-null.
            if (kind == HttpRequest.IDENTIFIED_NETWORK_KIND || AppConfig.whitelistState != null) {
                if (1 == handler.host.requestType) {
                    handler.host.productId = option.comic.getProductId();
                    handler.host.orderId = option.comic.getContentCode();
                    handler.host.defaultPayType = option.comic.getIsPoint();
                    handler.host.submitOrder(handler.host.pendingRequest);
                } else if (2 == handler.host.requestType) {
                    handler.host.productId = option.series.getProductId();
                    handler.host.defaultPayType = option.series.getIsPoint();
                    handler.host.submitSubscribe(handler.host.productId);
                } else if (3 == handler.host.requestType) {
                    handler.host.productId = option.combo.getProductId();
                    handler.host.submitUnsubscribe(handler.host.productId);
                }
            } else {
                BookshelfActivity.resultPending = false;
                handler.host.loginDefault();
            }
            // Both flags end up false on every path, including the login fallback.
            BookshelfActivity.exitPending = false;
            BookshelfActivity.resultPending = false;
        }
    }
