package org.zalvonor.sotv.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.owen.tvrecyclerview.TwoWayLayoutManager;
import com.owen.tvrecyclerview.widget.TvRecyclerView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.zalvonor.sotv.Activity.MainActivity;
import org.zalvonor.sotv.Activity.XtrZb1PlayerActivity;
import org.zalvonor.sotv.Adapter.MenuAdapter;
import org.zalvonor.sotv.Data.ChannelGroup;
import org.zalvonor.sotv.Data.ChannelRepository;
import org.zalvonor.sotv.R;

import unnamed.AppUtils;
import unnamed.ChannelManager;
import unnamed.DateFormats;
import unnamed.DialogUtils;
import unnamed.Logger;
import unnamed.Preferences;
import unnamed.StringUtils;

public class XtrZbFragment extends BaseOverlayFragment {
    @BindView(R.id.listXtrChannel)
    TvRecyclerView rvXtrChannel;
    @BindView(R.id.btnQx1)
    Button btnQx1;
    @BindView(R.id.btnBz1)
    Button btnBz1;
    @BindView(R.id.btnJs1)
    Button btnJs1;
    @BindView(R.id.tvGuide)
    TextView tvGuide;
    @BindView(R.id.svGuide)
    ScrollView svGuide;
    @BindView(R.id.llBtnResolutionGroup)
    LinearLayout llBtnResolutionGroup;

    /**
     * Built in setupChannelList, so every method that calls adapter.getItemCount or getItem needs
     * onViewCreated to have run first.
     */
    private MenuAdapter adapter;
    /**
     * Read by position: channels.get(i), channelIds.get(i) and adapter.getItem(i) all stand for
     * the same row, and channelAliases maps a channelIds entry to the key used to find its guide
     * text.
     */
    List<ChannelGroup> channels = new ArrayList<>();
    List<String> channelIds = new ArrayList<>();
    HashMap<String, String> channelAliases = new HashMap<>();

    /**
     * -1 means nothing is selected yet; restoreFocus resets any out-of-range value to 0.
     */
    private int selectedIndex = -1;
    /**
     * Lowest and highest resolution levels (0 to 2) whose flag is set for the selected channel,
     * set by updateResolutionRange and used as the limits for moveFocusRight and moveFocusLeft.
     */
    private int firstResolutionIndex = 0;
    private int lastResolutionIndex = 0;

    // 返回分辨率序号对应的源位置，找不到时返回源列表长度
    private int indexOfResolution(ChannelGroup channel, int index) {
        // Matches the level against each source's own index, so sources may be stored in any
        // order; e.g. sources with indexes [2, 1] and level 1 give position 1.
        for (int i = 0; i < channel.getItems().size(); i++) {
            ChannelGroup.ChannelSource item = channel.getItems().get(i);
            if (item.getIndex() == index)
                return i;
        }
        return channel.getItems().size();
    }

    private void updateResolutionButtons(int index) {
        // 如果已经选中频道
        if ((selectedIndex < 0) || (selectedIndex >= adapter.getItemCount()))
            return;

        // 根据频道索引去修改各个按钮显示状态
        ChannelGroup channel = adapter.getItem(index);
        // Element 0, 1 and 2 drive btnQx1, btnBz1 and btnJs1; with no flags the buttons keep their
        // last visibility.
        boolean[] hasResolution = channel.getResolutionFlags();
        if (hasResolution == null)
            return;
        btnQx1.setVisibility(hasResolution[0] ? View.VISIBLE : View.GONE);
        btnBz1.setVisibility(hasResolution[1] ? View.VISIBLE : View.GONE);
        btnJs1.setVisibility(hasResolution[2] ? View.VISIBLE : View.GONE);
    }

    boolean userScrolling = false;
    /**
     * Runs when the list goes idle after a scroll: the selected row gets the enlarged overlay
     * again only if it is still on screen and the scroll began with a drag; otherwise the overlay
     * is hidden.
     */
    private void updateSelectedItemScale(RecyclerView recyclerView, int selected) {
        int first = ((TwoWayLayoutManager) recyclerView.getLayoutManager()).getFirstVisiblePosition();
        int last = ((TwoWayLayoutManager) recyclerView.getLayoutManager()).getLastVisiblePosition();
        Logger.debug(String.format(Locale.getDefault(), "onScrolled: [% 2d, % 2d]", first, last));
        if (selected >= first && selected <= last) {
            if (userScrolling) { // 当用户手动滚动后才需要放大
                RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(selected);
                if ((viewHolder != null) && (viewHolder.itemView != null))
                    animateOverlayView(viewHolder.itemView,1.1f, 0);
            }
        } else {
            overlay.setVisible(false);
        }
        // Each drag enlarges at most once; the flag is cleared even when the row was off screen.
        userScrolling = false;
    }

    public static XtrZbFragment newInstance() {
        return new XtrZbFragment();
    }

    @OnClick(R.id.btnQx1)
    void btnQx1() {
        onResolutionSelected(0);
    }

    @OnClick(R.id.btnBz1)
    void btnBz1() {
        onResolutionSelected(1);
    }

    @OnClick(R.id.btnJs1)
    void btnJs1() {
        onResolutionSelected(2);
    }

    /**
     * Saves the chosen level for the current channel, moves focus onto its button, then plays the
     * channel unless ChannelManager reports zero paths.
     */
    private void onResolutionSelected(int index) {
        // 点击操作
        Log.d("XtrZbFragment", "run dispatchOnButtonClick");
        if (selectedIndex < 0 || selectedIndex >= adapter.getItemCount()) {
            showToast("请先选择频道！");
            return;
        }

        // The key holds the list position, not the channel id, so reordering the list pairs stored
        // levels with other channels.
        Preferences.putInt("TvResolution" + selectedIndex, index);
        // The other two buttons are made non-focusable first so that requestFocus cannot land on
        // them.
        unfocusResolutionButtons(index);
        focusResolutionButton(index);

        // 播放按钮点击事件
        if (ChannelManager.getInstance().getPathCount() == 0) {
            DialogUtils.showMessage("没有获取到有效的通道，不能播放。请换个时间再使用。", true);
        } else {
            playChannel(index);
        }
    }

    /**
     * Goes position → channel id → alias, then scans MainActivity.channelMap for a key equal to
     * the alias once both are run through AppUtils.normalize; the first match wins and "" means no
     * guide.
     */
    private String getGuideText(int position) {
        String channelId = channelIds.get(position);
        String alias = channelAliases.get(channelId);
        for (String key : MainActivity.channelMap.keySet()) {
            if (AppUtils.normalize(key).equals(AppUtils.normalize(alias)))
                return MainActivity.channelMap.get(key);
        }

        return "";
    }

    /**
     * Finds which line the current hour falls before by sorting it in among the guide lines, then
     * scrolls so that line sits in the middle of svGuide; empty text leaves the scroll where it
     * is.
     */
    private void scrollGuideToCurrentLine(String guide) {
        if (StringUtils.isEmpty(guide))
            return;

        String curHour = DateFormats.formatNow(DateFormats.HOUR_FORMAT);
        // 截取xx时行所在位置
        String[] lines = guide.split("\n");
        List<String> hours = new ArrayList<>(Arrays.asList(lines));
        hours.add(curHour);
        Collections.sort(hours);
        // Because curHour was just added to the list, indexOf finds it; with a line height of 40
        // and svGuide 300 high, index 4 gives (4 + 0.5) × 40 − 150 = 30.
        int index = hours.indexOf(curHour);
        if (index == -1)
            return;
        double scrollY = (index + 0.5) * tvGuide.getLineHeight(); // 以0.5倍行高居中显示xx时行
        svGuide.smoothScrollTo(0, (int) scrollY - (svGuide.getHeight() / 2)); // 再减去一半高让xx时行居中显示
    }

    /**
     * Opens the player with the channel name and the checksum of the source matching the level,
     * which indexOfResolution maps from level to list position.
     */
    private void playChannel(int resolutionIndex) {
        if (getActivity() == null) {
            showToast("打开失败！");
            return;
        }

        Intent intent = new Intent();
        ChannelGroup channel = channels.get(selectedIndex);
        intent.setClass(getActivity(), XtrZb1PlayerActivity.class);
        intent.putExtra("VideoTitle", channel.getName());
        // 将分辨率等级转换为实际的数组索引值
        int index = indexOfResolution(channel, resolutionIndex);
        // If no source carries the level, indexOfResolution returns the list size and this get
        // receives an index one past the end.
        intent.putExtra("VideoUrl", channel.getItems().get(index).getChecksum());

        startActivity(intent);
    }

    /**
     * Makes the button for level 0, 1 or 2 focusable again and gives it focus; any other value
     * changes nothing.
     */
    private void focusResolutionButton(int resolution) {
        Button btn = null;
        switch (resolution) {
            case 0:
                btnQx1.setFocusable(true);
                btnQx1.setFocusableInTouchMode(true);
                btnQx1.requestFocus();
                btn = btnQx1;
                break;
            case 1:
                btnBz1.setFocusable(true);
                btnBz1.setFocusableInTouchMode(true);
                btnBz1.requestFocus();
                btn = btnBz1;
                break;
            case 2:
                btnJs1.setFocusable(true);
                btnJs1.setFocusableInTouchMode(true);
                btnJs1.requestFocus();
                btn = btnJs1;
                break;
        }

        // requestFocusFromTouch also leaves touch mode, so the focus shows even after a touch.
        if (btn != null)
            btn.requestFocusFromTouch();
    }

    /**
     * Clears focusability on the two buttons that are not the given level, which keeps D-pad
     * navigation from stepping onto them; an unknown level leaves all three as they are.
     */
    private void unfocusResolutionButtons(int focused) {
        switch (focused) {
            case 0:
                btnBz1.setFocusable(false);
                btnBz1.setFocusableInTouchMode(false);
                btnJs1.setFocusable(false);
                btnJs1.setFocusableInTouchMode(false);
                break;
            case 1:
                btnQx1.setFocusable(false);
                btnQx1.setFocusableInTouchMode(false);
                btnJs1.setFocusable(false);
                btnJs1.setFocusableInTouchMode(false);
                break;
            case 2:
                btnQx1.setFocusable(false);
                btnQx1.setFocusableInTouchMode(false);
                btnBz1.setFocusable(false);
                btnBz1.setFocusableInTouchMode(false);
                break;
        }
    }

    @Override
    public void onDestroyView() {
        // The guide listener calls getResources and svGuide, so it is detached before the view
        // goes away.
        tvGuide.setOnFocusChangeListener(null);
        super.onDestroyView();
        channels.clear();
        channelIds.clear();
        channelAliases.clear();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        Logger.debug("onHiddenChanged: hidden=" + hidden);
        super.onHiddenChanged(hidden);
        // Coming back into view re-reads the saved channel and level, then resets the row scale
        // and hides the overlay.
        if (!hidden) {
            restoreChannelState();
            restoreFocus();
        }
    }

    @Override
    public void onPause() {
        Logger.debug("onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        Logger.debug("onResume");
        super.onResume();
        restoreFocus();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: the adapter must exist before loadChannelData fills the lists, and
        // restoreChannelState needs channelIds filled to find the saved channel.
        setupChannelList();
        loadChannelData();
        restoreChannelState();
    }

    @Override
    public int getLayoutResId() {
        return R.layout.fragment_xtr_zb;
    }

    /**
     * True when any of the three buttons holds focus, hidden ones included.
     */
    public boolean hasResolutionButtonFocus() {
        return btnQx1.hasFocus() || btnBz1.hasFocus() || btnJs1.hasFocus();
    }

    public boolean isResolutionFocused() {
        return hasResolutionButtonFocus();
    }

    public boolean isGuideFocused() {
        return tvGuide.hasFocus();
    }

    /**
     * From outside the fragment, focus enters at the channel list; from a resolution button it
     * goes down to the guide, which is scrolled to the current hour.
     */
    public void moveFocusDown() {
        // 从分辨率按钮移动到Guide:TextView
        if (!rvXtrChannel.hasFocus() && !isResolutionFocused() && !tvGuide.hasFocus())
            rvXtrChannel.requestFocus();
        else if (hasResolutionButtonFocus()) {
            tvGuide.requestFocus();
            scrollGuideToCurrentLine(tvGuide.getText().toString());
        }
    }

    /**
     * With no button focused, focus goes to the lowest available level; otherwise it steps one
     * level right and stops at lastResolutionIndex, e.g. focused 2 with last 2 gives 3 > 2 and
     * nothing moves.
     */
    public void moveFocusRight() {
        int focused = getFocusedResolutionIndex();
        int index = focused;
        if (focused == -1)
            index = firstResolutionIndex;
        else {
            ++focused;
            if (focused > lastResolutionIndex)
                return;
            index = focused;
        }

        unfocusResolutionButtons(index);
        focusResolutionButton(index);
    }

    /**
     * Left from the guide, or from the lowest available button, returns focus to the channel list;
     * otherwise it steps one level left.
     */
    public void moveFocusLeft() {
        // Guide:TextView移动到TvRecyclerView
        if (tvGuide.hasFocus()) {
            rvXtrChannel.requestFocus();
            return;
        }

        int resolution = getFocusedResolutionIndex();
        if (resolution == firstResolutionIndex) {
            rvXtrChannel.requestFocus();
            return;
        }

        unfocusResolutionButtons(resolution - 1);
        focusResolutionButton(resolution - 1);
    }

    /**
     * Lets focus leave the fragment only from the first channel row or from a resolution button,
     * clearing focus from all four views; the return value tells the caller whether it happened.
     */
    public boolean releaseFocus() {
        boolean released = (rvXtrChannel.hasFocus() && (selectedIndex == 0))
                || hasResolutionButtonFocus();
        if (released) {
            rvXtrChannel.clearFocus();
            btnQx1.clearFocus();
            btnBz1.clearFocus();
            btnJs1.clearFocus();
        }
        return released;
    }

    public boolean isChannelListFocused() {
        return rvXtrChannel.hasFocus();
    }

    /**
     * True while the list holds focus on any row but the first.
     */
    public boolean canMoveUpInChannels() {
        return rvXtrChannel.hasFocus() && (selectedIndex > 0);
    }

    // 设置频道列表及事件
    private void setupChannelList() {
        // The same list object goes to the adapter that loadChannelData later fills, so setItems
        // is called while it is still empty.
        rvXtrChannel.setSpacingWithMargins(1, 0);
        adapter = new MenuAdapter(getContext(), false);
        adapter.setItems(channels);
        rvXtrChannel.setAdapter(adapter);

        // 添加RecyclerView滚动监听
        rvXtrChannel.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // userScrolling is set only by a drag and is consumed on the next idle.
                Logger.debug("onScrollStateChanged: " + newState);
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:
                        updateSelectedItemScale(recyclerView, selectedIndex);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:
                        userScrolling = true;
                        // Any drag or fling hides the overlay at once; it is shown again on idle
                        // by updateSelectedItemScale.
                        if (overlay.isVisible())
                            overlay.setVisible(false);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:
                        if (overlay.isVisible())
                            overlay.setVisible(false);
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

        // 添加RecyclerView选择监听
        rvXtrChannel.setOnItemListener(new com.owen.tvrecyclerview.widget.SimpleOnItemListener() {
            @Override
            public void onItemSelected(TvRecyclerView tvRecyclerView, View view, int position) {
                Logger.debug("rvXtrChannel.onItemSelected::" + position + ", itemView=" + view.toString());
                // Moving the selection refreshes the level range, the button visibility, the
                // overlay and the guide, but neither saves the channel nor moves focus to a
                // button.
                selectedIndex = position;
                updateResolutionRange();
                updateResolutionButtons(position);
                animateOverlayView(view, 1.1f, 10f);
                updateGuide();
            }

            @Override
            public void onItemClick(TvRecyclerView tvRecyclerView, View view, int position) {
                // 点击操作
                selectedIndex = position;
                updateResolutionRange();
                updateResolutionButtons(position);
                // A click also marks the row as activated and moves focus to the channel's stored
                // level.
                tvRecyclerView.setItemActivated(position);
                animateOverlayView(view, 1.1f, 10f);

                updateGuide();

                // ItemClick的时候也要取一下当前频道的分辨率
                int defaultResolution = 2;
                // With no stored level, the row at position 7 defaults to level 1 and every other
                // row to level 2.
                if (position == 7)
                    defaultResolution = 1;
                int resolution = Preferences.getInt("TvResolution" + selectedIndex, defaultResolution);

                unfocusResolutionButtons(resolution);
                focusResolutionButton(resolution);

                // Saved by id rather than position so restoreChannelState can find the channel
                // again after the list changes.
                Preferences.putString("TvChannel", channelIds.get(selectedIndex));
            }
        });
        rvXtrChannel.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                Logger.debug("rvXtrChannel.setOnFocusChangeListener()-hasFocus: " + hasFocus);
                // Keeps a drag that happened while focus was elsewhere from enlarging the row
                // later.
                if (!hasFocus) // 失去焦点时，userScrolling标记为无效
                    userScrolling = false;
                overlay.setVisible(hasFocus);
            }
        });
        // Guide：TextView滚动到底部后，拦截向下键
        tvGuide.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Consumes D-pad down once the guide is scrolled to the bottom, i.e. content
                // height minus view height equals scrollY, so focus stays on the guide.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN) &&
                        (svGuide.getChildAt(0).getHeight()
                                - svGuide.getHeight()
                        == svGuide.getScrollY())) {
                    Logger.debug("---tvGuide--到底部了");
                    return true;
                }
                return false;
            }
        });
        svGuide.setVerticalScrollBarEnabled(false);
        svGuide.setScrollbarFadingEnabled(false);
        // Guide：TextView获得焦点时，设置焦点背景给svGuide
        tvGuide.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                Logger.debug("---tvGuide--hasFocus=" + hasFocus);
                svGuide.setBackground(hasFocus ? getResources().getDrawable(R.drawable.shape_st_tcgcd_default) : null);
                svGuide.setVerticalScrollBarEnabled(hasFocus);
                svGuide.setScrollbarFadingEnabled(hasFocus);
                // 获得焦点时让滚动条长时间保持显示
                svGuide.setScrollBarFadeDuration(hasFocus ? 50000 : 0);
                // Scrolling by one pixel makes the scroll bar appear at once, and the 50000 ms
                // fade keeps it visible while focused.
                if (hasFocus)
                    svGuide.scrollTo(0, 1);
            }
        });
    }

    /**
     * Each list is cleared before refilling, so calling this again replaces rather than appends.
     */
    private void loadChannelData() {
        channels.clear();
        channelIds.clear();
        channelAliases.clear();

        channels.addAll(ChannelRepository.getChannelGroups());
        channelIds.addAll(ChannelRepository.getChannelNames());
        channelAliases.putAll(ChannelRepository.getChannelHashes());
    }

    /**
     * Puts back the saved channel and its level after creation or when shown again: selection,
     * button range and visibility, scroll position, activated row and button focus.
     */
    private void restoreChannelState() {
        Log.d("XtrZbFragment", "run initChannelState");
        String tvChannel = Preferences.getString("TvChannel");
        // With no saved channel, or one no longer in the list, the selection and buttons are left
        // untouched.
        if (StringUtils.isEmpty(tvChannel) || !channelIds.contains(tvChannel))
            return;

        selectedIndex = channelIds.indexOf(tvChannel);

        // 更新分辨率按钮
        updateResolutionRange();
        updateResolutionButtons(selectedIndex);

        // Scrolls the row into view so it is on screen when the list next takes focus.
        rvXtrChannel.scrollToPosition(selectedIndex);
        rvXtrChannel.setItemActivated(selectedIndex);

        int defaultResolution = 2;
        if (selectedIndex == 7)
            defaultResolution = 1;
        int resolution = Preferences.getInt("TvResolution" + selectedIndex, defaultResolution);

        unfocusResolutionButtons(resolution);
        focusResolutionButton(resolution);
    }

    /**
     * Clamps selectedIndex to 0 when out of range, puts the selected row back to normal scale and
     * hides the overlay; overlay is checked for null here, unlike elsewhere.
     */
    private void restoreFocus() {
        if ((selectedIndex < 0) || (selectedIndex >= adapter.getItemCount()))
            selectedIndex = 0;
        RecyclerView.ViewHolder viewHolder = rvXtrChannel.findViewHolderForAdapterPosition(selectedIndex);
        if ((viewHolder != null) && (viewHolder.itemView != null))
            animateOverlayView(viewHolder.itemView, 1.0f, 0);

        if (overlay != null)
            overlay.setVisible(false);
    }

    /**
     * Scans the flags from each end; e.g. {false, true, true} gives first 1 and last 2, while an
     * all-false or null array keeps both values from the previous channel.
     */
    private void updateResolutionRange() {
        ChannelGroup channel = adapter.getItem(selectedIndex);
        boolean[] hasResolution = channel.getResolutionFlags();
        if (hasResolution == null)
            return;

        for (int i = 0; i < hasResolution.length; i++) {
            if (hasResolution[i]) {
                firstResolutionIndex = i;
                break;
            }
        }
        for (int i = hasResolution.length - 1; i >= 0; i--) {
            if (hasResolution[i]) {
                lastResolutionIndex = i;
                break;
            }
        }
    }

    /**
     * Returns the level of the visible button that has focus, checked in order 0, 1, 2, or -1 when
     * none has.
     */
    private int getFocusedResolutionIndex() {
        int resolution = -1;
        if (btnQx1.getVisibility() == View.VISIBLE && btnQx1.hasFocus())
            resolution = 0;
        else if (btnBz1.getVisibility() == View.VISIBLE && btnBz1.hasFocus())
            resolution = 1;
        else if (btnJs1.getVisibility() == View.VISIBLE && btnJs1.hasFocus())
            resolution = 2;
        return resolution;
    }

    /**
     * Runs on the UI thread since callers may not be on it; a null channelMap leaves the guide
     * text unchanged.
     */
    public void updateGuide() {
        if (getActivity() == null)
            return;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (MainActivity.channelMap == null)
                    return;

                // Only the first eight rows get guide text; for any other row tvGuide keeps what
                // it last showed.
                if ((selectedIndex >= 0) && (selectedIndex < 8)) {
                    final String guideText = getGuideText(selectedIndex);
                    if (StringUtils.isEmpty(guideText))
                        tvGuide.setText(getString(R.string.xtr_guide_no_data));
                    else {
                        // The scroll waits 200 ms so the new text is laid out before line height
                        // and view height are read.
                        tvGuide.setText(guideText);
                        // 由于要计算文本行高，需要把文本设置以后才方便
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollGuideToCurrentLine(guideText);
                            }
                        }, 200);
                    }
                }
            }
        });
    }
}
