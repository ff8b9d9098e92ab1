/*
 * Butter Knife binding for XtrZbFragment: the constructor looks up each view by id in source,
 * assigns it to the matching fragment field, and sends clicks on the three resolution buttons to
 * btnQx1, btnBz1 and btnJs1 through debouncing listeners. The required-view lookups fail at bind
 * time if an id is missing or has another type. unbind nulls every field and detaches the click
 * listeners; it may be called only once.
 */
package org.zalvonor.sotv.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.zalvonor.sotv.R;

public class XtrZbFragment_ViewBinding implements Unbinder {
    private XtrZbFragment target;

    /**
     * Kept so unbind can remove the click listeners after the fragment's fields have been nulled.
     */
    private View qx1ClickView, bz1ClickView, js1ClickView;

    @UiThread
    public XtrZbFragment_ViewBinding(final XtrZbFragment target, View source) {
        this.target = target;

        target.rvXtrChannel = Utils.findRequiredViewAsType(source, R.id.listXtrChannel, "field 'rvXtrChannel'", TvRecyclerView.class);
        View view;
        view = Utils.findRequiredView(source, R.id.btnQx1, "field 'btnQx1' and method 'btnQx1'");
        target.btnQx1 = Utils.castView(view, R.id.btnQx1, "field 'btnQx1'", Button.class);
        qx1ClickView = view;
        // DebouncingOnClickListener drops a click that comes before the previous one has finished
        // posting, so quick double presses start playback only once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.btnQx1();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnBz1, "field 'btnBz1' and method 'btnBz1'");
        target.btnBz1 = Utils.castView(view, R.id.btnBz1, "field 'btnBz1'", Button.class);
        bz1ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.btnBz1();
            }
        });
        view = Utils.findRequiredView(source, R.id.btnJs1, "field 'btnJs1' and method 'btnJs1'");
        target.btnJs1 = Utils.castView(view, R.id.btnJs1, "field 'btnJs1'", Button.class);
        js1ClickView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.btnJs1();
            }
        });
        target.tvGuide = Utils.findRequiredViewAsType(source, R.id.tvGuide, "field 'tvGuide'", TextView.class);
        target.svGuide = Utils.findRequiredViewAsType(source, R.id.svGuide, "field 'svGuide'", ScrollView.class);
        target.llBtnResolutionGroup = Utils.findRequiredViewAsType(source, R.id.llBtnResolutionGroup, "field 'llBtnResolutionGroup'", LinearLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        XtrZbFragment target = this.target;
        // A second call finds target already null and throws instead of clearing twice.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.rvXtrChannel = null;
        target.btnQx1 = null;
        target.btnBz1 = null;
        target.btnJs1 = null;
        target.tvGuide = null;
        target.svGuide = null;
        target.llBtnResolutionGroup = null;

        qx1ClickView.setOnClickListener(null);
        qx1ClickView = null;
        bz1ClickView.setOnClickListener(null);
        bz1ClickView = null;
        js1ClickView.setOnClickListener(null);
        js1ClickView = null;
    }
}
