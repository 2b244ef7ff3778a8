/*
 * Single-chapter radio click in the purchase dialog. It checks only that radio and sets
 * requestType 1, which ConfirmPurchaseClickListener turns into an order submission.
 */
package unnamed;

import android.view.View;

    class SingleBuyClickListener implements View.OnClickListener {

        private final BookshelfMessageHandler handler;

        private final SubscribeInfo option;

        SingleBuyClickListener(BookshelfMessageHandler outer, SubscribeInfo option) {
            handler = outer;
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            handler.host.chapterRadio.setChecked(true);
            handler.host.seriesRadio.setChecked(false);
            handler.host.comboRadio.setChecked(false);
            handler.host.requestType = 1;
            // The chapter note shows only when a points message exists, following the setup in
            // message 11. The series and package notes are hidden, while descView is shown.
            if (option.comic.getGamePointMsg() != null) {
                handler.host.titleView.setVisibility(View.VISIBLE);
            } else {
                handler.host.titleView.setVisibility(View.GONE);
            }
            handler.host.priceView.setVisibility(View.GONE);
            handler.host.statusView.setVisibility(View.GONE);
            handler.host.descView.setVisibility(View.VISIBLE);
        }
    }
