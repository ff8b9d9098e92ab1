/*
 * Sets ZxVideoFragment's two list fields, rvZxVideo from id list and rvZxVideoCategory from id
 * list_menu, and nulls both in unbind.
 */
package org.zalvonor.sotv.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.zalvonor.sotv.R;

public class ZxVideoFragment_ViewBinding implements Unbinder {
  private ZxVideoFragment target;

  @UiThread
  public ZxVideoFragment_ViewBinding(ZxVideoFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when a view is missing or of another type, so both ids must
    // exist in the inflated layout.
    target.rvZxVideo = Utils.findRequiredViewAsType(source, R.id.list, "field 'rvZxVideo'", TvRecyclerView.class);
    target.rvZxVideoCategory = Utils.findRequiredViewAsType(source, R.id.list_menu, "field 'rvZxVideoCategory'", TvRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZxVideoFragment target = this.target;
    // Unbinding twice throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvZxVideo = null;
    target.rvZxVideoCategory = null;
  }
}
