/*
 * Stand-in for TvRecyclerView's com.owen.tvrecyclerview.widget.TvRecyclerView (the library is not
 * served): a RecyclerView for D-pad use. Its item views are focusable and clickable; it reports an
 * item gaining focus as onItemSelected and a click (or centre/enter on the focused item) as
 * onItemClick, keeps one item activated, and gives focus back to the current item when the list is
 * focused again.
 */
package com.owen.tvrecyclerview.widget;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

public class TvRecyclerView extends RecyclerView {
    private SimpleOnItemListener itemListener;
    private int activatedPosition = NO_POSITION;
    /** The item that had focus last (or was selected or activated); focus returns to it. */
    private int currentPosition = NO_POSITION;

    private final OnClickListener itemClickListener = new OnClickListener() {
        @Override
        public void onClick(View itemView) {
            int position = getChildAdapterPosition(itemView);
            if (itemListener != null && position != NO_POSITION) {
                itemListener.onItemClick(TvRecyclerView.this, itemView, position);
            }
        }
    };

    public TvRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Gaps between items: verticalSpace below each item, horizontalSpace right of it (px). */
    public void setSpacingWithMargins(final int verticalSpace, final int horizontalSpace) {
        addItemDecoration(new ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, State state) {
                outRect.set(0, 0, horizontalSpace, verticalSpace);
            }
        });
    }

    public void setOnItemListener(SimpleOnItemListener listener) {
        itemListener = listener;
    }

    /** Marks the item at position activated and every other item not activated. */
    public void setItemActivated(int position) {
        activatedPosition = position;
        currentPosition = position;
        for (int i = 0; i < getChildCount(); i++) {
            applyActivated(getChildAt(i));
        }
    }

    /** Moves focus to the item at position, scrolling it into view first when it is not laid out. */
    public void setSelection(final int position) {
        currentPosition = position;
        ViewHolder holder = findViewHolderForAdapterPosition(position);
        if (holder != null) {
            holder.itemView.requestFocus();
            return;
        }
        scrollToPosition(position);
        post(new Runnable() {
            @Override
            public void run() {
                ViewHolder laidOut = findViewHolderForAdapterPosition(position);
                if (laidOut != null) {
                    laidOut.itemView.requestFocus();
                }
            }
        });
    }

    @Override
    public void onChildAttachedToWindow(View child) {
        super.onChildAttachedToWindow(child);
        child.setFocusable(true);
        child.setFocusableInTouchMode(true);
        child.setOnClickListener(itemClickListener);
        applyActivated(child);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Rebound views may now show another position.
        for (int i = 0; i < getChildCount(); i++) {
            applyActivated(getChildAt(i));
        }
    }

    @Override
    public void requestChildFocus(View child, View focused) {
        // A layout pass re-attaching the focused item is no new selection.
        boolean reattached = getFocusedChild() == child;
        super.requestChildFocus(child, focused);
        int position = getChildAdapterPosition(child);
        if (position == NO_POSITION) {
            return;
        }
        currentPosition = position;
        if (itemListener != null && !reattached) {
            itemListener.onItemSelected(this, child, position);
        }
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        View current = currentItemView();
        if (current != null && current.requestFocus()) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // Moving into the list from outside lands on its current item.
        View current = hasFocus() ? null : currentItemView();
        if (current != null && current.getVisibility() == VISIBLE && current.isFocusable()) {
            views.add(current);
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }

    private View currentItemView() {
        if (currentPosition == NO_POSITION || getLayoutManager() == null) {
            return null;
        }
        return getLayoutManager().findViewByPosition(currentPosition);
    }

    private void applyActivated(View child) {
        int position = getChildAdapterPosition(child);
        child.setActivated(position != NO_POSITION && position == activatedPosition);
    }
}
