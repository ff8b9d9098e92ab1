/*
 * Binds BeanMediaListItem entries to a grid item layout. Each row shows the name joined with the
 * first title, an image whose address is built from static MainActivity state, and an optional
 * category label. Every row gets the same section and span values for MetroGridLayoutManager.
 */
package org.zalvonor.sotv.Adapter;

import android.content.Context;
import android.view.View;

import com.owen.tvrecyclerview.widget.MetroGridLayoutManager;

import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Bean.BeanMediaListItem;
import org.zalvonor.sotv.R;

import unnamed.AppUtils;

public class ZxAudioAdapter extends CommonRecyclerViewAdapter<BeanMediaListItem> {
    public ZxAudioAdapter(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_zx_video;
    }

    @Override
    public void convert(CommonViewHolder vh, BeanMediaListItem beanMediaListItem, int pPosition) {
        // The title reads getLstTitle().get(0), so each item needs at least one title; for
        // example, name "Show" and first title "Ep1" give "Show Ep1". The image address joins the
        // channel key, the current channel's url and the item's image url, each passed through
        // toUrlPart.
        vh.getHelper()
                .setText(R.id.title, beanMediaListItem.getName().concat(" ").concat(beanMediaListItem.getLstTitle().get(0)))
                .setImageUrl(R.id.image, AppUtils.toUrlPart(MainActivity.channelKey) + AppUtils.toUrlPart(MainActivity.currentChannel.getUrl()) + AppUtils.toUrlPart(beanMediaListItem.getImageUrl()));
        // Both branches set visibility because rows are recycled; otherwise a previous item's
        // visible category would remain.
        if (beanMediaListItem.isShowCategory()) {
            vh.getHelper().setVisibility(R.id.llCategory, View.VISIBLE).setText(R.id.category, beanMediaListItem.getKeyWord());
        } else {
            vh.getHelper().setVisibility(R.id.llCategory, View.GONE);
        }
        View itemView = vh.itemView;
        // The cast requires the RecyclerView to use MetroGridLayoutManager; the params are set
        // back so the fixed 12 by 15 span takes effect.
        MetroGridLayoutManager.LayoutParams lp = (MetroGridLayoutManager.LayoutParams) itemView.getLayoutParams();
        lp.sectionIndex = 0;
        lp.rowSpan = 12;
        lp.colSpan = 15;
        itemView.setLayoutParams(lp);
    }
}
