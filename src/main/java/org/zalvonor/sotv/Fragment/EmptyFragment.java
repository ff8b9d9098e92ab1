/*
 * Supplies a blank fragment whose view is an empty FrameLayout, so it needs no layout resource.
 */
package org.zalvonor.sotv.Fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 空白页：数据尚未加载时代替音视频页显示
 */
public class EmptyFragment extends Fragment {

    public static EmptyFragment newInstance() {
        return new EmptyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Built in code from the inflater's context and not attached to container; the framework
        // adds the returned view itself.
        return new FrameLayout(inflater.getContext());
    }
}
