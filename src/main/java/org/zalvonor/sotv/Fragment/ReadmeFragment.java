package org.zalvonor.sotv.Fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.zalvonor.sotv.R;

/**
 * 程序简介页：在 WebView 中显示 assets 里的 readme.htm
 */
public class ReadmeFragment extends BaseOverlayFragment {

    private static final String README_URL = "file:///android_asset/readme.htm";

    WebView webView;

    public static ReadmeFragment newInstance() {
        return new ReadmeFragment();
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_readme;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setAllowFileAccess(true);
        // 链接在本页内打开，不跳到外部浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(README_URL);
    }

    /**
     * 重新载入简介页（再次选中该页时调用）
     */
    public void reload() {
        if (webView != null) {
            webView.loadUrl(README_URL);
        }
    }
}
