/*
 * Shows NamedCount names in a RecyclerView. It takes its list at construction through the base
 * constructor, and convert writes only the name into the title view.
 */
package org.zalvonor.sotv.Adapter;

import android.content.Context;

import java.util.List;

import org.zalvonor.sotv.Data.NamedCount;
import org.zalvonor.sotv.R;

public class ZxVideoCategoryAdapter extends CommonRecyclerViewAdapter<NamedCount> {
    public ZxVideoCategoryAdapter(Context context, List<NamedCount> _data) {
        super(context, _data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_zx_video_category;
    }

    @Override
    public void convert(CommonViewHolder vh, NamedCount category, int pPosition) {
        vh.getHelper()
                .setText(R.id.title, category.getName());

    }

}
