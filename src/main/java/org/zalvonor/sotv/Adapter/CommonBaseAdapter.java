/*
 * Base for list adapters that keeps the Context given at construction for subclasses to use.
 */
package org.zalvonor.sotv.Adapter;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class CommonBaseAdapter<T> extends BaseAdapter {
    protected Context context;
    public CommonBaseAdapter(Context context) {
        this.context = context;
    }
}
