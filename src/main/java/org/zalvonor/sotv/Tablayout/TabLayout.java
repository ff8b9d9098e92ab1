/*
 * Builds each tab as a TextView owned by its TabItem, keeps the tabs in a list whose order gives
 * their positions, and tracks one selected tab. Clicks and direct calls all go through the private
 * selectTab, which changes the views' selected state and then tells a copy of the listener list.
 * Focus changes go to the onTabFocusChanged hook, which subclasses override. newTab only makes a
 * tab; addTab puts it in the list and the row and may select it.
 */
package org.zalvonor.sotv.Tablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 横向标签栏：一行可获得焦点的文字标题（深色主题下白字，选中为蓝字，获得焦点时蓝底白字），
 * 选中的变化通知给各监听器（先取消旧的，再选中新的）。
 */
public class TabLayout extends LinearLayout {
    private static final int COLOR_TEXT = Color.WHITE;
    private static final int COLOR_HIGHLIGHT = 0xFF1E88E5; // 蓝色

    /**
     * The order here gives the tab positions: getPosition is the index in this list, and the row's
     * child views are added in the same order.
     */
    private final List<TabItem> tabs = new ArrayList<>();
    private final List<TabSelectListener> listeners = new ArrayList<>();
    /**
     * Null until the first tab is selected, and null again after clearTabs.
     */
    private TabItem selectedTab;

    public TabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * Callbacks come in the order unselected (old tab), then selected (new tab); picking the
     * selected tab again gives only onTabReselected.
     */
    public interface TabSelectListener {
        void onTabSelected(TabItem tabItem);

        void onTabUnselected(TabItem tabItem);

        void onTabReselected(TabItem tabItem);
    }

    /**
     * 一个标签，显示为一个 TextView；位置即它在标签栏中的序号。
     */
    public class TabItem {
        private final TextView view;

        TabItem(TextView view) {
            this.view = view;
        }

        public TabItem setTitle(CharSequence title) {
            view.setText(title);
            return this;
        }

        public int getPosition() {
            // Returns -1 for a tab that was never added or was dropped by clearTabs; indexOf finds
            // the first match.
            return tabs.indexOf(this);
        }

        TextView getView() {
            return view;
        }
    }

    public TabItem newTab() {
        // The tab is not in the bar until addTab is called with it.
        TextView view = new TextView(getContext());
        view.setFocusable(true);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        int horizontalPadding = dpToPx(20), verticalPadding = dpToPx(8);
        view.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        // The first matching state wins, so a focused tab shows white text on the blue background
        // even when it is selected; a selected tab without focus shows blue text on a transparent
        // background.
        view.setTextColor(new ColorStateList(
                new int[][]{{android.R.attr.state_focused}, {android.R.attr.state_selected}, {}},
                new int[]{COLOR_TEXT, COLOR_HIGHLIGHT, COLOR_TEXT}));
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_focused}, new ColorDrawable(COLOR_HIGHLIGHT));
        background.addState(new int[0], new ColorDrawable(Color.TRANSPARENT));
        view.setBackground(background);
        final TabItem tab = new TabItem(view);
        // The position is looked up at click time, so it stays right after tabs are cleared and
        // added again.
        view.setOnClickListener(v -> selectTab(tab.getPosition()));
        view.setOnFocusChangeListener((v, hasFocus) -> onTabFocusChanged(tab, hasFocus));
        return tab;
    }

    /**
     * 第一个加入的标签同时被选中。
     */
    public void addTab(TabItem tab) {
        // tabs.isEmpty() is read before the add, so the first tab into an empty bar (including
        // after clearTabs) gets selected.
        addTab(tab, tabs.isEmpty());
    }

    public void addTab(TabItem tab, boolean selected) {
        tabs.add(tab);
        addView(tab.getView(), new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Selection happens after the tab is in the list, so getPosition already answers inside
        // the listeners.
        if (selected) {
            selectTab(tab);
        }
    }

    public void addTabSelectListener(TabSelectListener listener) {
        listeners.add(listener);
    }

    public void removeTabSelectListener(TabSelectListener listener) {
        listeners.remove(listener);
    }

    public void selectTab(int position) {
        // An out-of-range position throws IndexOutOfBoundsException from the list.
        selectTab(tabs.get(position));
    }

    public int getTabCount() {
        return tabs.size();
    }

    public void clearTabs() {
        // Listeners are kept and no onTabUnselected is sent; with selectedTab null, the next
        // addTab(tab) selects its tab.
        removeAllViews();
        tabs.clear();
        selectedTab = null;
    }

    TabItem getSelectedTab() {
        return selectedTab;
    }

    /**
     * 标签获得或失去焦点时调用，这里不做事。
     */
    void onTabFocusChanged(TabItem tab, boolean hasFocus) {
    }

    private void selectTab(TabItem tab) {
        // Iterates over a copy so that a listener may add or remove listeners during a callback.
        List<TabSelectListener> targets = new ArrayList<>(listeners);
        if (tab == selectedTab) {
            for (TabSelectListener l : targets) {
                l.onTabReselected(tab);
            }
            return;
        }
        TabItem old = selectedTab;
        // During onTabUnselected, getSelectedTab still returns the old tab; it changes just before
        // onTabSelected is sent.
        if (old != null) {
            old.getView().setSelected(false);
            for (TabSelectListener l : targets) {
                l.onTabUnselected(old);
            }
        }
        selectedTab = tab;
        tab.getView().setSelected(true);
        for (TabSelectListener l : targets) {
            l.onTabSelected(tab);
        }
    }

    private int dpToPx(float dp) {
        // Rounds to the nearest pixel: at density 1.5, 20 dp gives 30 px and 8 dp gives 12 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }
}
