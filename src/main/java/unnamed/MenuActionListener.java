/*
 * Called when a built menu item is clicked, with its entry and builder.
 */
package unnamed;

public interface MenuActionListener {
    void onMenuAction( MenuEntry entry,  MenuBuilder builder);
}
