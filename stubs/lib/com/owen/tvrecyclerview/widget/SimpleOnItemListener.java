/*
 * Stand-in for TvRecyclerView's com.owen.tvrecyclerview.widget.SimpleOnItemListener (the library is
 * not served): what a TvRecyclerView reports about its items; override the calls you need.
 */
package com.owen.tvrecyclerview.widget;

import android.view.View;

public class SimpleOnItemListener {

    /** An item view gained focus. */
    public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
    }

    /** An item view was clicked, or the centre/enter key was pressed on it. */
    public void onItemClick(TvRecyclerView parent, View itemView, int position) {
    }
}
