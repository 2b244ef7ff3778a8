/*
 * Adds one menu entry to an Android menu when run on the host's handler, giving it the builder's
 * next item id and routing its clicks through MenuItemClickHandler.
 */
package unnamed;

import android.view.Menu;
import android.view.MenuItem;

class AddMenuItemTask implements Runnable {
    final Menu menu;
    final MenuEntry entry;
    final MenuBuilder builder;

    AddMenuItemTask( MenuBuilder builder,  Menu menu,  MenuEntry entry) {
        super();
        this.builder = builder;
        this.menu = menu;
        this.entry = entry;
    }

    @Override
    public void run() {
        int itemId = this.builder.nextId++;
        // The entry's id is passed as the item's sort order, not as its item id.
        MenuItem item = this.menu.add(0, itemId, this.entry.getId(), this.entry.getTitle());
        item.setOnMenuItemClickListener(new MenuItemClickHandler(this.builder, this.entry));
        this.entry.setMenuItem(item);
        if(this.entry.getOrder() == 1) {
        }

    }
}
