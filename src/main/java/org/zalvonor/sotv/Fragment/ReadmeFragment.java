/*
 * Shows readme.htm through PageFragment with its own layout, and can load the page again on
 * demand.
 */
package org.zalvonor.sotv.Fragment;

import org.zalvonor.sotv.R;

/**
 * 程序简介页：显示 assets 里的 readme.htm
 */
public class ReadmeFragment extends PageFragment {

    public static ReadmeFragment newInstance() {
        return new ReadmeFragment();
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_readme;
    }

    @Override
    String getPageUrl() {
        return "file:///android_asset/readme.htm";
    }

    /**
     * 重新载入简介页（再次选中该页时调用）
     */
    public void reload() {
        // webView is null until onViewCreated has run, so a reload before that does nothing.
        if (webView != null) {
            webView.loadUrl(getPageUrl());
        }
    }
}
