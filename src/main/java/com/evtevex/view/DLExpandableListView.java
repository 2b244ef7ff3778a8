package com.evtevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

/**
 * Thin subclass of ExpandableListView: every override here passes its arguments straight to the
 * base class and returns its result unchanged, so behaviour matches the base class.
 */
public class DLExpandableListView extends ExpandableListView {

    public DLExpandableListView(Context context) {
        this(context, null);
    }

    public DLExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean expandGroup(int groupPos) {
        // Passes on the base class result, which reports whether the group's expanded state
        // changed.
        boolean ret = super.expandGroup(groupPos);
        return ret;
    }

    @Override
    public boolean collapseGroup(int groupPos) {
        boolean ret = super.collapseGroup(groupPos);
        return ret;
    }

    public void setOnGroupCollapseListener(
            OnGroupCollapseListener onGroupCollapseListener) {
        super.setOnGroupCollapseListener(onGroupCollapseListener);
    }

    @Override
    public void setOnGroupExpandListener(
            OnGroupExpandListener onGroupExpandListener) {
        super.setOnGroupExpandListener(onGroupExpandListener);
    }

    @Override
    public void setOnGroupClickListener(OnGroupClickListener onGroupClickListener) {
        super.setOnGroupClickListener(onGroupClickListener);
    }

    public void setOnChildClickListener(OnChildClickListener onChildClickListener) {
        super.setOnChildClickListener(onChildClickListener);
    }

    public void setSelectedGroup(int groupPosition) {
        super.setSelectedGroup(groupPosition);
    }

    public boolean setSelectedChild(int groupPosition, int childPosition,
                                    boolean shouldExpandGroup) {
        return super.setSelectedChild(groupPosition, childPosition, shouldExpandGroup);
    }

    public boolean isGroupExpanded(int groupPosition) {
        return super.isGroupExpanded(groupPosition);

    }

}
