/*
 * Shows ChannelGroup names in a RecyclerView. The flag given at construction picks one of two
 * layouts for all rows, and convert writes each group's name into the title view.
 */
package org.zalvonor.sotv.Adapter;

import android.content.Context;

import org.zalvonor.sotv.Data.ChannelGroup;
import org.zalvonor.sotv.R;

public class MenuAdapter  extends CommonRecyclerViewAdapter<ChannelGroup> {
    private boolean isList;
    public MenuAdapter(Context context, boolean _isList) {
        super(context);
        isList = _isList;
    }

    @Override
    public void convert(CommonViewHolder vh, ChannelGroup group, int pPosition) {
        vh.getHelper().setText(R.id.title, group.getName());
    }

    @Override
    public int getLayoutId(int viewType) {
        return isList ? R.layout.item_list_menu : R.layout.item_xtr_web;
    }
}
