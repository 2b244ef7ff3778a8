/*
 * Feeds a grid of icon-and-label cells, inflating a fresh popup_menu_item row for each position
 * from parallel arrays of drawable ids and strings.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevex.R;

public class IconTextAdapter extends BaseAdapter {
    private int[] icons;
    private String[] labels;
    private Context context;

    public IconTextAdapter(Context context, int[] icons, String[] labels) {
        super();
        this.context = context;
        this.icons = icons;
        this.labels = labels;
    }

    @Override
    public int getCount() {
        // The count follows icons, so labels must be at least as long or createItemView throws for
        // the last positions.
        return this.icons.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns a newly inflated row view, not the underlying data.
        return this.createItemView(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private LinearLayout createItemView( int position) {
        LinearLayout layout = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.popup_menu_item, null);
        ((ImageView)layout.findViewById(R.id.iv_page)).setBackgroundResource(this.icons[position]);
        ((TextView)layout.findViewById(R.id.tv_page)).setText(this.labels[position]);
        return layout;
    }

    @Override
    public View getView( int position,  View convertView,  ViewGroup parent) {
        // convertView is not reused, so every call inflates a new row.
        return this.createItemView(position);
    }
}
