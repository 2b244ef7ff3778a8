/*
 * Series radio click in the purchase dialog. It checks only the series radio and sets requestType
 * 2, which ConfirmPurchaseClickListener turns into a subscribe with the series product id.
 */
package unnamed;

import android.view.View;

    class WholeBuyClickListener implements View.OnClickListener {

        private final BookshelfMessageHandler handler;

        private final SubscribeInfo option;

        WholeBuyClickListener(BookshelfMessageHandler outer, SubscribeInfo option) {
            this.handler = outer;
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            handler.host.chapterRadio.setChecked(false);
            handler.host.seriesRadio.setChecked(true);
            handler.host.comboRadio.setChecked(false);
            handler.host.requestType = 2;
            handler.host.titleView.setVisibility(View.GONE);
            // The series note shows only when a points message exists; the single-chapter and
            // package notes are hidden, while descView is shown.
            if (option.series.getGamePointMsg() != null) {
                handler.host.priceView.setVisibility(View.VISIBLE);
            } else {
                handler.host.priceView.setVisibility(View.GONE);
            }
            handler.host.statusView.setVisibility(View.GONE);
            handler.host.descView.setVisibility(View.VISIBLE);

        }
    }
