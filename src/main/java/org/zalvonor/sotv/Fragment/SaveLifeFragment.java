package org.zalvonor.sotv.Fragment;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.zalvonor.sotv.R;

/**
 * 三退保平安页：在 WebView 中显示 assets 里的 save_life.htm
 */
public class SaveLifeFragment extends BaseOverlayFragment {

    private static final String SAVE_LIFE_URL = "file:///android_asset/save_life.htm";

    WebView webView;

    public static SaveLifeFragment newInstance() {
        return new SaveLifeFragment();
    }

    @Override
    int getLayoutResId() {
        return R.layout.fragment_st_save_life;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.webView);
        webView.getSettings().setAllowFileAccess(true);
        // 链接在本页内打开，不跳到外部浏览器
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(SAVE_LIFE_URL);
    }
}
