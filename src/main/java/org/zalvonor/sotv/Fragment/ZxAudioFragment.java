/*
 * Shows the audio list in one TvRecyclerView, filled from a copy of MainActivity.audioItems, and
 * moves the overlay's focus border to the selected or clicked item. A click on an item cut off at
 * the list edge first scrolls it into view; itemClicked and selectedPosition tell the idle scroll
 * callback to place the border afterwards. A click then starts MediaPlayerActivity with media type
 * 1, unless ChannelManager reports no playback path. On resume or when shown again, restoreFocus
 * moves the border unscaled to the last selected item and hides the overlay until the next focus
 * change.
 */
package org.zalvonor.sotv.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.BindView;

import com.owen.tvrecyclerview.widget.SimpleOnItemListener;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.List;

import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Activity.MediaPlayerActivity;
import org.zalvonor.sotv.Adapter.ZxAudioAdapter;
import org.zalvonor.sotv.Bean.BeanMediaListItem;
import org.zalvonor.sotv.R;

import unnamed.ChannelManager;
import unnamed.DensityUtils;
import unnamed.DialogUtils;
import unnamed.Logger;

public class ZxAudioFragment extends BaseOverlayFragment {

    @BindView(R.id.rvZxAudio)
    TvRecyclerView rvZxAudio;
    private ZxAudioAdapter adapter;
    /**
     * Adapter position of the last selected or clicked item, shared by the item, scroll and
     * restore paths.
     */
    private int selectedPosition = 0;
    /**
     * True only between a click and the next selection, so the idle callback moves the border only
     * after click-started scrolls.
     */
    private boolean itemClicked = false;

    private List<BeanMediaListItem> items = new ArrayList<>();

    /**
     * Assumes the item has at least one title and one URL; the title joins the name and first
     * title with a space, e.g. name "News" and title "Ep1" give "News Ep1".
     */
    private void playItem(int currentPos) {
        if (getActivity() == null) {
            showToast("打开失败！");
            return;
        }
        BeanMediaListItem bean = items.get(currentPos);

        Intent intent = new Intent();
        intent.setClass(getActivity(), MediaPlayerActivity.class);
        intent.putExtra("MediaType", 1);
        intent.putExtra("MediaTitle", bean.getName().concat(" ").concat(bean.getLstTitle().get(0)));
        intent.putExtra("MediaUrl", bean.getLstUrl().get(0));
        startActivity(intent);
    }

    /**
     * Returns false when the position has no laid-out view holder; otherwise true when the top is
     * above 0 or the bottom passes the list height, e.g. y 550 and height 100 in a 600 px list
     * gives 650 > 600.
     */
    private boolean isItemClipped(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder != null &&
                holder.itemView != null &&
                (holder.itemView.getY() < 0 || holder.itemView.getY() + holder.itemView.getHeight() > rv.getHeight());
    }

    private boolean isViewClipped(RecyclerView rv, View itemView) {
        if (itemView == null) return false;
        return itemView.getY() < 0 || itemView.getY() + itemView.getHeight() > rv.getHeight();
    }

    public static ZxAudioFragment newInstance() {
        return new ZxAudioFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zx_audio;
    }

    private void focusItem(RecyclerView rv, int position) {
        if (isItemClipped(rv, position)) {
            overlay.setVisible(false);
        } else {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            if (holder != null && holder.itemView != null) {
                animateOverlayView(holder.itemView, 1.1f, 10);
            }
        }
    }

    private void setupRecyclerView() {
        rvZxAudio.setSpacingWithMargins(15, 15);
        adapter = new ZxAudioAdapter(getContext());
        items.clear();
        items.addAll(MainActivity.audioItems);
        adapter.setItems(items);
        rvZxAudio.setAdapter(adapter);

        rvZxAudio.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.debug("onScrollStateChanged: " + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // Only a click-started scroll repositions the border here; D-pad selection
                        // already placed it in onItemSelected.
                        if (itemClicked) {
                            focusItem(recyclerView, selectedPosition);
                        }
                        break;
                    }
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        if (overlay.isVisible()) {
                            overlay.setVisible(false);
                        }
                        break;
                    }
                    default:
                        break;
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                Logger.debug("onScrolled: ");
                super.onScrolled(recyclerView, dx, dy);
            }
        });

        rvZxAudio.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Logger.debug("onItemSelected: " + position);
                // A D-pad move cancels any pending click, so a later idle does not pull the border
                // back to the clicked item.
                itemClicked = false;
                selectedPosition = position;
                animateOverlayView(itemView, 1.1f, DensityUtils.dpToPx(getContext(), 10));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                itemClicked = true;
                selectedPosition = position;
                // A clipped item is scrolled into view and framed later by the idle callback; a
                // fully visible one is framed now.
                if (isViewClipped(parent, itemView)) {
                    parent.smoothScrollToPosition(position);
                } else {
                    animateOverlayView(itemView, 1.1f, DensityUtils.dpToPx(getContext(), 10));
                }
                // The click is recorded and the border moved before this check, so with no channel
                // path the selection still updates but only the message is shown.
                if (ChannelManager.getInstance().getPathCount() == 0) {
                    DialogUtils.showMessage("暂未获得有效播放通道，不能播放。请稍等片刻或换个时间再使用。", true);
                    return;
                }
                playItem(position);
            }
        });

        rvZxAudio.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Overlay visibility follows the list's focus, which is what reveals the border
                // hidden by restoreFocus.
                overlay.setVisible(hasFocus);
            }
        });
    }

    private void restoreFocus() {
        // Out-of-range positions fall back to 0, e.g. after the list shrank; an empty list then
        // finds no holder and skips the border.
        if (selectedPosition < 0 || selectedPosition >= adapter.getItemCount()) {
            selectedPosition = 0;
        }
        RecyclerView.ViewHolder holder = rvZxAudio.findViewHolderForAdapterPosition(selectedPosition);
        if (holder != null && holder.itemView != null) {
            // Scale 1.0 places the border without enlarging it; the overlay is then hidden until
            // the focus listener shows it.
            animateOverlayView(holder.itemView, 1.0f, 10);
        }
        if (overlay != null) {
            overlay.setVisible(false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.debug("onHiddenChanged: hidden=" + hidden);
        super.onHiddenChanged(hidden);
        if (!hidden) {
            restoreFocus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        restoreFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupRecyclerView();
    }
}
