/*
 * Fills grid rows from BeanMediaListItem entries using the shared video item layout. convert sets
 * a title made of the name plus the first title, and loads an image from an address built from
 * MainActivity's static channel key and current channel. It also shows or hides a category label,
 * then gives every row the same MetroGridLayoutManager section and spans.
 */
package org.zalvonor.sotv.Adapter;

import android.content.Context;
import android.view.View;

import com.owen.tvrecyclerview.widget.MetroGridLayoutManager;

import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Bean.BeanMediaListItem;
import org.zalvonor.sotv.R;

import unnamed.AppUtils;

public class ZxVideoAdapter extends CommonRecyclerViewAdapter<BeanMediaListItem> {
    public ZxVideoAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_zx_video;
    }

    @Override
    public void convert(CommonViewHolder vh, BeanMediaListItem beanMediaListItem, int pPosition) {
        // getLstTitle().get(0) throws on an empty or null title list. The image address is three
        // toUrlPart results joined in order: channel key, current channel url, then item image
        // url.
        vh.getHelper()
                .setText(R.id.title, beanMediaListItem.getName().concat(" ").concat(beanMediaListItem.getLstTitle().get(0)))
                .setImageUrl(R.id.image, AppUtils.toUrlPart(MainActivity.channelKey) + AppUtils.toUrlPart(MainActivity.currentChannel.getUrl()) + AppUtils.toUrlPart(beanMediaListItem.getImageUrl()));

        // Visibility is set in both cases since a recycled row may still show the last item's
        // category.
        if (beanMediaListItem.isShowCategory()) {
            vh.getHelper().setVisibility(R.id.llCategory, View.VISIBLE).setText(R.id.category, beanMediaListItem.getKeyWord());
        } else {
            vh.getHelper().setVisibility(R.id.llCategory, View.GONE);
        }
        View itemView = vh.itemView;
        // Works only under MetroGridLayoutManager, whose LayoutParams type the cast expects; every
        // row spans 12 rows by 15 columns in section 0.
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        lp.sectionIndex = 0;
        lp.rowSpan = 12;
        lp.colSpan = 15;
        itemView.setLayoutParams(lp);
    }
}
