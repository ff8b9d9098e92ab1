/*
 * Loads the subclass's getPageUrl into a WebView once the fragment's view exists.
 */
package org.zalvonor.sotv.Fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import org.zalvonor.sotv.R;

/**
 * 在 WebView 中显示 assets 里一页的页签（三退保平安、程序简介）
 */
public abstract class PageFragment extends BaseOverlayFragment {

    WebView webView;

    abstract String getPageUrl();

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The created view must hold a WebView with id webView; if findViewById returns null,
        // loadUrl throws.
        webView = view.findViewById(R.id.webView);
        webView.loadUrl(getPageUrl());
    }
}
