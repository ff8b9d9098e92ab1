/*
 * Sets ZxAudioFragment's rvZxAudio field from the view with id rvZxAudio when constructed, and
 * clears it again in unbind.
 */
package org.zalvonor.sotv.Fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.owen.tvrecyclerview.widget.TvRecyclerView;

import org.zalvonor.sotv.R;

public class ZxAudioFragment_ViewBinding implements Unbinder {
  private ZxAudioFragment target;

  @UiThread
  public ZxAudioFragment_ViewBinding(ZxAudioFragment target, View source) {
    this.target = target;

    target.rvZxAudio = Utils.findRequiredViewAsType(source, R.id.rvZxAudio, "field 'rvZxAudio'", TvRecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ZxAudioFragment target = this.target;
    // A second unbind call throws, because the target reference is dropped on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvZxAudio = null;
  }
}
