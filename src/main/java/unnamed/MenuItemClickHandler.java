/*
 * Forwards a menu item click to the listener held by the builder.
 */
package unnamed;

import android.view.MenuItem;

class MenuItemClickHandler implements MenuItem.OnMenuItemClickListener {
    private MenuEntry entry;
    final MenuBuilder builder;

    public MenuItemClickHandler( MenuBuilder builder,  MenuEntry entry) {
        super();
        this.builder = builder;
        this.entry = entry;
    }

    @Override
    public boolean onMenuItemClick( MenuItem item) {
        // Returning false when no listener is set leaves the click to the menu's default handling.
        if(this.builder.listener != null) {
            this.builder.listener.onMenuAction(this.entry, this.builder);
            return true;
        }

        return false;
    }
}
