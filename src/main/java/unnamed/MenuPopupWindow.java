/*
 * Builds a full-width, content-high white popup holding a grid of menu cells, and records itself
 * as the current popup so the menu key can close it. Callers pass the item click listener at
 * construction and fill the grid later through setAdapter.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.evtevex.R;

public class MenuPopupWindow extends PopupWindow {
    /**
     * Set by each constructor call, so it points to the most recently built popup, not necessarily
     * the one showing.
     */
    protected static PopupWindow current;
    private GridView gridView;
    private LinearLayout gridContainer;
    private LinearLayout rootLayout;

    static {
        MenuPopupWindow.current = null;
    }

    public MenuPopupWindow( Context context,  AdapterView.OnItemClickListener listener) {
        super(context);
        MenuPopupWindow.current = this;
        this.rootLayout = ((LinearLayout)LayoutInflater.from(context).inflate(R.layout.popup_menu, null));
        this.gridContainer = ((LinearLayout)this.rootLayout.findViewById(R.id.gv_bookshelf_menu_parent));
        this.gridView = ((GridView)this.rootLayout.findViewById(R.id.gv_bookshelf_menu));
        // A transparent selector and zero spacing leave no highlight or gaps between cells.
        this.gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        this.gridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        this.gridView.setVerticalSpacing(0);
        this.gridView.setHorizontalSpacing(0);
        this.gridView.setOnItemClickListener(listener);
        this.setContentView(this.rootLayout);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Focus lets the popup receive key events; the container must also be focusable in touch
        // mode for its key listener to fire.
        this.setFocusable(true);
        this.gridContainer.setFocusableInTouchMode(true);
        this.gridContainer.setOnKeyListener(new PopupKeyListener(this));
    }

    public void setAdapter( IconTextAdapter adapter) {
        this.gridView.setAdapter(adapter);
    }
}
