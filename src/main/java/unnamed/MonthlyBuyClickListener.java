/*
 * Combo radio click in the purchase dialog. It checks only the combo radio, sets requestType 3 for
 * ConfirmPurchaseClickListener and hides the single-chapter and series notes.
 */
package unnamed;

import android.view.View;

    class MonthlyBuyClickListener implements View.OnClickListener {

        private final BookshelfMessageHandler handler;

        private final SubscribeInfo option;

        MonthlyBuyClickListener(BookshelfMessageHandler handler, SubscribeInfo option) {
            this.handler = handler;
            this.option = option;
        }

        @Override
        public void onClick(View v) {
            handler.host.chapterRadio.setChecked(false);
            handler.host.seriesRadio.setChecked(false);
            handler.host.comboRadio.setChecked(true);
            handler.host.requestType = 3;
            handler.host.titleView.setVisibility(View.GONE);
            handler.host.priceView.setVisibility(View.GONE);
            // Exactly one combo text shows: the package description when it exists, otherwise the
            // default notice view.
            if (option.combo.getComboPackageDes() != null) {
                handler.host.statusView.setVisibility(View.VISIBLE);
                handler.host.descView.setVisibility(View.GONE);
            } else {
                handler.host.statusView.setVisibility(View.GONE);
                handler.host.descView.setVisibility(View.VISIBLE);
            }
        }
    }
