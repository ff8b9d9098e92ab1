/*
 * Shows a category list beside a video list, both from copies of MainActivity data, and moves the
 * overlay's focus border between them. Each category's count is used as the index of its first
 * video, so choosing a category scrolls the video list to that index, finishing off-screen targets
 * in two steps through pendingScroll and the video list's idle callback. Clicked items that are
 * cut off are scrolled first and framed when their list goes idle; a clicked video starts
 * MediaPlayerActivity with media type 0 if ChannelManager has a path. The host can ask for the
 * current category's first video through requestFirstVideoSelection, which waits for the video
 * list to stop scrolling.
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
import org.zalvonor.sotv.Adapter.ZxVideoAdapter;
import org.zalvonor.sotv.Adapter.ZxVideoCategoryAdapter;
import org.zalvonor.sotv.Bean.BeanMediaListItem;
import org.zalvonor.sotv.Data.NamedCount;
import org.zalvonor.sotv.R;

import unnamed.ChannelManager;
import unnamed.DensityUtils;
import unnamed.DialogUtils;
import unnamed.Logger;

public class ZxVideoFragment extends BaseOverlayFragment {
    private static final String TAG = "ZxVideoFragment";

    @BindView(R.id.list)
    TvRecyclerView rvZxVideo;
    @BindView(R.id.list_menu)
    TvRecyclerView rvZxVideoCategory;
    private ZxVideoAdapter videoAdapter;
    private ZxVideoCategoryAdapter categoryAdapter;

    /**
     * Set when scrollToVideo had to smooth-scroll toward an off-screen position; the video list's
     * idle callback then aligns pendingScrollPosition.
     */
    private boolean pendingScroll;
    private int pendingScrollPosition;
    
    private int selectedCategory = 0;
    private int selectedVideo = 0;
    /**
     * The clicked flags mark click-started scrolls, after which the idle callback moves the border
     * to selectedCategory or selectedVideo; a selection clears them.
     */
    private boolean categoryClicked = false;
    private boolean videoClicked = false;
    
    List<NamedCount> categories = new ArrayList<>();
    List<BeanMediaListItem> videos = new ArrayList<>();

    private void playItem(int currentPos) {
        if (getActivity() == null) {
            showToast("打开失败！");
            return;
        }
        BeanMediaListItem bean = videos.get(currentPos);

        Intent intent = new Intent();
        intent.setClass(getActivity(), MediaPlayerActivity.class);
        intent.putExtra("MediaType", 0);
        // Title is the item name alone; the URL is the first in the list, so the list must not be
        // empty.
        intent.putExtra("MediaTitle", bean.getName());
        intent.putExtra("MediaUrl", bean.getLstUrl().get(0));
        startActivity(intent);
    }

    /**
     * False when no holder is laid out for the position; true when the item's top is above 0 or
     * its bottom passes the list height.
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

    public static ZxVideoFragment newInstance() {
        return new ZxVideoFragment();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_zx_video;
    }

    /**
     * Only the category list marks its item activated; in the video list the overlay alone
     * frames it.
     */
    private void focusItem(RecyclerView rv, int position) {
        if (isItemClipped(rv, position)) {
            overlay.setVisible(false);
        } else {
            RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
            if (rv == rvZxVideoCategory) rvZxVideoCategory.setItemActivated(position);
            if (holder != null && holder.itemView != null) {
                animateOverlayView(holder.itemView, 1.1f, 10);
            }
        }
    }

    /**
     * Uses the adapter positions of the first and last attached children as the visible range,
     * e.g. visible 20..31 and target 25 is in range and uses child 5, while target 40 is
     * smooth-scrolled toward and recorded for the idle callback.
     */
    private void scrollToVideo(RecyclerView rv, int position) {
        int firstVisible = rv.getChildLayoutPosition(rv.getChildAt(0));
        int lastVisible = rv.getChildLayoutPosition(rv.getChildAt(rv.getChildCount() - 1));
        if (position < firstVisible || position > lastVisible) {
            rv.smoothScrollToPosition(position);
            // The scroll is finished in the idle callback of the video list
            pendingScrollPosition = position;
            pendingScroll = true;
        } else {
            int rowPosition = position - firstVisible;
            if (rowPosition >= 0 && rowPosition < rv.getChildCount()) {
                // getTop is the row's offset from the list top, so scrolling by it brings that row
                // to the top edge; a negative top scrolls up.
                rv.smoothScrollBy(0, rv.getChildAt(rowPosition).getTop());
            }
        }
    }

    private void setupRecyclerViews() {
        /* Categories */
        categories.clear();
        // Category counts are used as indexes into videos, so each count must be below the size of
        // videos when it is used.
        categories.addAll(MainActivity.mediaSections);
        rvZxVideoCategory.setSpacingWithMargins(14, 0);
        categoryAdapter = new ZxVideoCategoryAdapter(getContext(), categories);
        rvZxVideoCategory.setAdapter(categoryAdapter);

        /* Videos */
        videos.clear();
        // playItem indexes this copied list, not MainActivity.videoItems.
        videos.addAll(MainActivity.videoItems);
        videoAdapter = new ZxVideoAdapter(getContext());
        videoAdapter.setItems(videos);
        rvZxVideo.setSpacingWithMargins(15, 15);
        rvZxVideo.setAdapter(videoAdapter);

        rvZxVideoCategory.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.debug("onScrollStateChanged: " + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // After a click on a clipped category, the idle state frames and activates
                        // it through focusItem.
                        if (categoryClicked) {
                            focusItem(recyclerView, selectedCategory);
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

        rvZxVideo.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                Logger.debug("onScrollStateChanged: " + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE: {
                        // pendingScroll is cleared before scrollToVideo runs again, which sets it
                        // once more if the target is still outside the visible range.
                        if (pendingScroll) {
                            pendingScroll = false;
                            rvZxVideo.scrollToPosition(pendingScrollPosition);
                            scrollToVideo(recyclerView, pendingScrollPosition);
                        }
                        // A deferred first-video request is served here. Otherwise the overlay goes
                        // to the clicked video, if any.
                        if (pendingFirstVideo) {
                            Logger.debug("onScrollStateChanged-->selectFirstVideoByCategory");
                            selectFirstVideoByCategory();
                        } else if (videoClicked) {
                            focusItem(recyclerView, selectedVideo);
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

        rvZxVideoCategory.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Logger.debug("rvZxVideoCategory.onItemSelected::" + position);
                categoryClicked = false;
                // Re-selecting the same category leaves the video list where it is; a new one
                // scrolls it to the category's first video, e.g. a count of 12 targets video
                // position 12.
                if (selectedCategory != position) {
                    selectedCategory = position;
                    int firstVideo = categories.get(position).getCount();
                    scrollToVideo(rvZxVideo, firstVideo);
                }
                animateOverlayView(itemView, 1.1f, 10);
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                categoryClicked = true;
                // A clipped category is scrolled into view and activated later by the idle
                // callback; a visible one is activated and framed now.
                if (isViewClipped(parent, itemView)) {
                    parent.smoothScrollToPosition(position);
                } else {
                    parent.setItemActivated(position);
                    animateOverlayView(itemView, 1.1f, DensityUtils.dpToPx(getContext(), 10));
                }

                // Clicking syncs the video list the same way selection does.
                if (selectedCategory != position) {
                    selectedCategory = position;
                    int firstVideo = categories.get(position).getCount();
                    scrollToVideo(rvZxVideo, firstVideo);
                }
            }
        });

        rvZxVideo.setOnItemListener(new SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView parent, View itemView, int position) {
                Logger.debug("rvZxVideo.onItemSelected::" + position);
                // A D-pad move in the video list cancels the pending click framing.
                videoClicked = false;
                selectedVideo = position;
                animateOverlayView(itemView, 1.1f, DensityUtils.dpToPx(getContext(), 10));
            }

            @Override
            public void onItemClick(TvRecyclerView parent, View itemView, int position) {
                Logger.debug("rvZxVideo.onItemClick::" + position);
                videoClicked = true;
                selectedVideo = position;
                if (isViewClipped(parent, itemView)) {
                    parent.smoothScrollToPosition(position);
                } else {
                    animateOverlayView(itemView, 1.1f, DensityUtils.dpToPx(getContext(), 10));
                }
                // Selection and border are updated before this check, so with no path only the
                // message appears.
                if (ChannelManager.getInstance().getPathCount() == 0) {
                    DialogUtils.showMessage("暂未获得有效播放通道，不能播放。请稍等片刻或换个时间再使用。", true);
                    return;
                }
                playItem(position);
            }
        });

        rvZxVideo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("rvZxVideo.setOnFocusChangeListener()-hasFocus: " + hasFocus);
                if (rvZxVideoCategory.hasFocus() && !hasFocus) {
                    // 焦点移到了分类列表，蒙层保持不变
                    return;
                }
                // Otherwise visibility follows this list's focus, which also reveals the border
                // hidden by restoreFocus.
                if (overlay!=null) {
                    overlay.setVisible(hasFocus);
                }
            }
        });

        rvZxVideoCategory.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("rvZxVideoCategory.setOnFocusChangeListener()-hasFocus: " + hasFocus);
                // Same rule as the video list's listener: losing focus while the video list holds
                // it leaves the overlay's visibility unchanged.
                if (rvZxVideo.hasFocus() && !hasFocus) {
                    return;
                }
                if (overlay!=null) {
                    overlay.setVisible(hasFocus);
                }
            }
        });
    }

    private void restoreFocus() {
        RecyclerView.ViewHolder holder;
        // Only the list that holds focus gets its border restored, with its index clamped to 0
        // when out of range; with neither focused only the hide below runs.
        if (rvZxVideoCategory.hasFocus()) {
            if (selectedCategory < 0 || selectedCategory >= categoryAdapter.getItemCount()) {
                selectedCategory = 0;
            }
            holder = rvZxVideoCategory.findViewHolderForAdapterPosition(selectedCategory);
            if (holder != null && holder.itemView != null) {
                animateOverlayView(holder.itemView, 1.0f, 10);
            }
        } else if (rvZxVideo.hasFocus()) {
            if (selectedVideo < 0 || selectedVideo >= videoAdapter.getItemCount()) {
                selectedVideo = 0;
            }
            holder = rvZxVideo.findViewHolderForAdapterPosition(selectedVideo);
            if (holder != null && holder.itemView != null) {
                animateOverlayView(holder.itemView, 1.0f, 10);
            }
        }
        // Hidden in every case; a later focus change makes it visible again.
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
        setupRecyclerViews();
    }

    public void requestDefaultFocus() {
        // Leaves focus alone when either list already has it, so a current position is not moved
        // back to the categories.
        if (rvZxVideoCategory.hasFocus() || rvZxVideo.hasFocus()) return;
        rvZxVideoCategory.requestFocus();
    }

    public boolean isCategoryFocused() {
        return rvZxVideoCategory.hasFocus();
    }

    public boolean isVideoFocused() {
        return rvZxVideo.hasFocus();
    }

    /**
     * Set by requestFirstVideoSelection and cleared only once selectFirstVideoByCategory finds a
     * laid-out holder, so an attempt with no holder is retried on the next idle of the video list.
     */
    private volatile boolean pendingFirstVideo = false;

    public void requestFirstVideoSelection() {
        pendingFirstVideo = true;
        // While the video list is moving, its idle callback serves the request instead.
        if (rvZxVideo.getScrollState() != RecyclerView.SCROLL_STATE_IDLE) return;
        selectFirstVideoByCategory();
    }

    public void selectFirstVideoByCategory() {
        videoClicked = false;
        // The first video of the current category, e.g. a count of 8 selects video position 8.
        selectedVideo = categories.get(selectedCategory).getCount();
        RecyclerView.ViewHolder holder = rvZxVideo.findViewHolderForAdapterPosition(selectedVideo);
        if (holder == null) return;
        View itemView = holder.itemView;
        if (itemView == null) return;
        Logger.debug("selectFirstVideoByCategory() position=" + selectedVideo);
        // Moves the list's own selection to the item before the border is drawn on its view.
        rvZxVideo.setSelection(selectedVideo);
        animateOverlayView(itemView, 1.1f, DensityUtils.dpToPx(getContext(), 10));
        pendingFirstVideo = false;
    }
}
