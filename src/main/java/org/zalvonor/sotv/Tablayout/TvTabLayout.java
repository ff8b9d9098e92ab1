/*
 * Extends TabLayout for D-pad use by overriding the focus hook and two focus-entry methods of
 * ViewGroup. Focus drives selection: onTabFocusChanged animates the tab's scale and calls
 * selectTab, while addFocusables and onRequestFocusInDescendants steer incoming focus to the
 * selected tab.
 */
package org.zalvonor.sotv.Tablayout;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;

/**
 * 遥控器用的标签栏：焦点在栏内移动时选中获得焦点的标签（监听器先收到取消、再收到选中），
 * 获得焦点的标签按 setScaleValue 的比例放大；焦点从栏外进入时落在当前选中的标签上。
 */
public class TvTabLayout extends TabLayout {
    /**
     * At 1.0, focused tabs are not enlarged until setScaleValue is called.
     */
    private float scaleValue = 1.0f;

    public TvTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    @Override
    void onTabFocusChanged(TabItem tab, boolean hasFocus) {
        // Losing focus always scales the tab back to 1, over the same 150 ms.
        float scale = hasFocus ? scaleValue : 1.0f;
        tab.getView().animate().scaleX(scale).scaleY(scale).setDuration(150).start();
        // Skipped for the selected tab, so focus returning to it does not fire onTabReselected.
        if (hasFocus && tab != getSelectedTab()) {
            selectTab(tab.getPosition());
        }
    }

    @Override
    public void addFocusables(ArrayList<View> views, int direction, int focusableMode) {
        // 焦点从栏外进入时只提供选中的标签，免得进入时切换页面
        TabItem selected = getSelectedTab();
        // While the bar holds focus, all tabs are offered, so left and right move between them.
        if (!hasFocus() && selected != null) {
            selected.getView().addFocusables(views, direction, focusableMode);
            return;
        }
        super.addFocusables(views, direction, focusableMode);
    }

    @Override
    protected boolean onRequestFocusInDescendants(int direction, Rect previouslyFocusedRect) {
        TabItem selected = getSelectedTab();
        if (selected != null && selected.getView().requestFocus(direction)) {
            return true;
        }
        return super.onRequestFocusInDescendants(direction, previouslyFocusedRect);
    }
}
