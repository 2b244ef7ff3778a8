/*
 * GridView meant to be nested inside a scroll container: it is not focusable, and it measures with
 * a very large AT_MOST height so it takes its full content height instead of scrolling itself.
 */
package com.evtevex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 选集GridView，在Scroll中实现嵌套布局
 *
 */
public class CatalogueGridView extends GridView {

    public CatalogueGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setFocusable(false);
    }

    @Override
    public void onMeasure(int widthSpec, int heightSpec) {
        // Shifting by 2 keeps the size within MeasureSpec's size bits, which cannot hold the full
        // Integer.MAX_VALUE.
        heightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
