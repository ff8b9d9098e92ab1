/*
 * Lists BeanEpisode entries in a RecyclerView with one fixed row layout for every view type, and
 * convert puts each episode's title into the title view.
 */
package org.zalvonor.sotv.Adapter;

import android.content.Context;

import org.zalvonor.sotv.Data.BeanEpisode;
import org.zalvonor.sotv.R;

public class WebPlayerMenuAdapter extends CommonRecyclerViewAdapter<BeanEpisode> {
    public WebPlayerMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public void convert(CommonViewHolder vh, BeanEpisode beanEpisode, int pPosition) {
        vh.getHelper().setText(R.id.title, beanEpisode.getTitle());
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_web_player_menu;
    }
}
