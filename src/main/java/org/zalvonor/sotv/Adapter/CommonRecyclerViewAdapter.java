/*
 * Generic RecyclerView adapter base: subclasses supply a layout id per view type and a convert
 * method that fills one row. onCreateViewHolder goes through inflateViewHolder to
 * CommonViewHolder.create, and onBindViewHolder passes the holder to bindViewHolder. That method
 * looks up the item for the position and hands both to convert.
 */
package org.zalvonor.sotv.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonRecyclerViewAdapter<T> extends RecyclerView.Adapter {
    private List<T> items = new ArrayList<>();

    protected Context context;
    private LayoutInflater inflater;
    public CommonRecyclerViewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public CommonRecyclerViewAdapter(Context context, List<T> items) {
        this(context);
        this.setItems(items);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows rather than throwing.
        return items != null ? items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        // Each row's id is simply its position.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because every holder in this class comes from inflateViewHolder, unless a
        // subclass overrides it.
        bindViewHolder((CommonViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent, viewType);
    }

    public T getItem(int position) {
        // A position at or past the end yields null, which convert then receives as its item.
        return items != null && position < items.size() ? items.get(position) : null;
    }

    public CommonViewHolder inflateViewHolder(ViewGroup pParent, int viewType) {
        return CommonViewHolder.create(context, pParent, getLayoutId(viewType));
    }

    /**
     * Keeps the given list reference and sends no change notification, so callers refresh the
     * RecyclerView themselves.
     */
    public void setItems(List<T> items) {
        this.items = items;
    }

    public abstract void convert(CommonViewHolder vh, T t, int position);
    public void bindViewHolder(CommonViewHolder holder, int position) {
        convert(holder, getItem(position), position);
    }
    public abstract int getLayoutId(int viewType);
}
