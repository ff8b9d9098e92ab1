/*
 * Base for fragments that draw a shared focus border, the overlay, over their items. The overlay
 * comes from the host activity when it implements OverlayProvider; otherwise it stays null, and
 * each overlay call in this class then does nothing. Views are inflated from the subclass layout
 * and bound with ButterKnife in onCreateView, then unbound in onDestroyView. onViewCreated builds
 * one reusable centered toast and applies the idle scroll state, which shows the overlay.
 */
package org.zalvonor.sotv.Fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import unnamed.FocusBorder;

/**
 * 默认使用全局蒙层
 */
public abstract class BaseOverlayFragment extends Fragment {

    protected Toast toast;
    private Unbinder unbinder;
    //蒙层
    protected FocusBorder overlay;

    abstract int getLayoutResId();

    public interface OverlayProvider {
        FocusBorder getOverlay();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Read in onAttach, so the overlay is available before any view callback runs.
        if (getActivity() instanceof OverlayProvider) {
            overlay = ((OverlayProvider) getActivity()).getOverlay();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(getLayoutResId(), container, false);
        unbinder = ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Unbinding clears the bound view fields, so subclasses must not touch them after this
        // point.
        unbinder.unbind();
        super.onDestroyView();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toast = Toast.makeText(getActivity(), "", Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        applyScrollState(RecyclerView.SCROLL_STATE_IDLE);
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            applyScrollState(newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            hideOverlayOnScroll(recyclerView);
        }
    };

    /**
     * Hides the overlay first whenever one is set, then shows it again only for SCROLL_STATE_IDLE;
     * dragging and settling leave it hidden.
     */
    private void applyScrollState(int state) {
        if (overlay != null) {
            overlay.setVisible(false); // 先隐藏
        }
        switch (state) {
            case RecyclerView.SCROLL_STATE_IDLE:
                if (overlay != null) overlay.setVisible(true); // 停止滚动时恢复
                break;
            case RecyclerView.SCROLL_STATE_DRAGGING:
            case RecyclerView.SCROLL_STATE_SETTLING:
                // 保持现状（已隐藏）
                break;
        }
    }

    private void hideOverlayOnScroll(RecyclerView recyclerView) {
        if (overlay != null) {
            overlay.setVisible(false);
        }
    }

    /**
     * 把蒙层的焦点框移到指定控件上，按给定的缩放和圆角显示。
     */
    protected void animateOverlayView(View targetView, float scale, float corner) {
        if (overlay != null) {
            overlay.applyStyle(targetView, FocusBorder.FocusStyleFactory.create(scale, scale, corner));
        }
    }

    /**
     * Precondition: onViewCreated has run, since toast is created there; repeated calls reuse the
     * same toast and replace its text.
     */
    public void showToast(String message) {
        toast.setText(message);
        toast.show();
    }
}
