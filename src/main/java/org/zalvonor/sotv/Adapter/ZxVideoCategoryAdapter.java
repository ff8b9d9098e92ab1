package org.zalvonor.sotv.Adapter;

import android.content.Context;

import java.util.List;

import org.zalvonor.sotv.Data.BeanVideoCategory;
import org.zalvonor.sotv.R;

public class ZxVideoCategoryAdapter extends CommonRecyclerViewAdapter<BeanVideoCategory> {
    public ZxVideoCategoryAdapter(Context context, List<BeanVideoCategory> _data) {
        // The category list is kept, not copied, so later changes to it show up in this adapter.
        super(context, _data);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_zx_video_category;
    }

    @Override
    public void convert(CommonViewHolder vh, BeanVideoCategory beanMenu, int pPosition) {
        vh.getHelper()
                .setText2(R.id.title, beanMenu.getName());

    }

}
