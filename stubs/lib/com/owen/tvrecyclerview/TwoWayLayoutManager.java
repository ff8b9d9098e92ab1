/*
 * Stand-in for TvRecyclerView's com.owen.tvrecyclerview.TwoWayLayoutManager (the library is not
 * served): a plain GridLayoutManager that layouts pick with app:layoutManager (spanCount 1, the
 * default, makes a vertical list) and that reports the visible range.
 */
package com.owen.tvrecyclerview;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.util.AttributeSet;

public class TwoWayLayoutManager extends GridLayoutManager {

    /** Used by RecyclerView when the layout names this class in app:layoutManager. */
    public TwoWayLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public int getFirstVisiblePosition() {
        return findFirstVisibleItemPosition();
    }

    public int getLastVisiblePosition() {
        return findLastVisibleItemPosition();
    }
}
