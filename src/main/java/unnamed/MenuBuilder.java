package unnamed;

import android.view.Menu;

import java.util.Enumeration;
import java.util.Vector;

public abstract class MenuBuilder {
    protected Vector entries = new Vector();
    int nextId;
    protected MenuActionListener listener;

    /**
     * Adds entries in insertion order; subclasses fill entries. Each addition is posted to the
     * host's handler.
     */
    public void buildMenu(VibrationHelper helper) {
        Enumeration e = this.entries.elements();
        while(e.hasMoreElements()) {
            MenuEntry entry = (MenuEntry) e.nextElement();
            this.addEntry(entry, helper);
        }
    }

    private void addEntry( MenuEntry entry,  VibrationHelper helper) {
        Menu menu = helper.getHost().getMenu();
        // If the host has no menu, the entry is skipped.
        if(menu != null) {
            helper.getHost().getHandler().post(new AddMenuItemTask(this, menu, entry));
        }
    }
}
