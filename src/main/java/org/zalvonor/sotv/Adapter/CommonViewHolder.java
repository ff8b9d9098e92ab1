/*
 * Wraps a ViewHolderHelper in a RecyclerView holder, using the helper's inflated view as the
 * itemView. Instances come only from create, because the constructor is private, and getHelper
 * exposes the helper for binding.
 */
package org.zalvonor.sotv.Adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class CommonViewHolder extends RecyclerView.ViewHolder {
    private ViewHolderHelper helper;
    private CommonViewHolder(ViewHolderHelper helper) {
        super(helper.getConvertView());
        this.helper = helper;
    }

    public static CommonViewHolder create(Context context, ViewGroup parent, int layoutId) {
        return new CommonViewHolder(ViewHolderHelper.create(context, parent, layoutId));
    }

    public ViewHolderHelper getHelper() {
        return helper;
    }
}
