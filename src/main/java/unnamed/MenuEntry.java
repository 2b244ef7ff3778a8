/*
 * Holds one menu entry's order, id and title, plus the menu item created for it once
 * AddMenuItemTask runs.
 */
package unnamed;

import android.view.MenuItem;

public class MenuEntry {
    private int order;
    private int id;
    private MenuItem menuItem;
    private String title;
    public int getOrder() {
        return this.order;
    }

    public String getTitle() {
        return this.title;
    }

    public int getId() {
        return this.id;
    }

    public void setMenuItem( MenuItem menuItem) {
        this.menuItem = menuItem;
    }
}
