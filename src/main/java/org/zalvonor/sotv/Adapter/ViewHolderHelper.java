/*
 * Inflates one item layout and caches lookups of its child views so binding code can set text,
 * visibility and images through chained calls. obtain reuses the helper tagged on a recycled view
 * when its layout id matches, otherwise it inflates a new one. create is obtain with no view to
 * reuse. findView searches the inflated view, or else the dialog, and stores the result in a
 * SparseArray keyed by view id.
 */
package org.zalvonor.sotv.Adapter;

import android.app.Dialog;
import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import org.zalvonor.sotv.R;

public class ViewHolderHelper {
    private Context context;
    private View convertView;
    private int layoutId;
    private final SparseArray<View> views;
    private int position;
    private Dialog dialog;

    private ViewHolderHelper(Context context, ViewGroup parent, int layoutId, int pos) {
        this.context = context;
        position = pos;
        views = new SparseArray<>();
        this.layoutId = layoutId;
        // A layout id of zero or less skips inflation and leaves convertView null, so findView
        // falls through to the dialog field.
        if (layoutId > 0) {
            convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
            // The tag lets obtain find this helper again from a recycled view.
            convertView.setTag(R.id.tag_view_hold, this);
        }
    }

    public static ViewHolderHelper obtain(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        ViewHolderHelper holder = convertView != null ? (ViewHolderHelper) convertView.getTag(R.id.tag_view_hold) : null;
        // A different layout id means the recycled view has the wrong children, so a fresh helper
        // is inflated instead.
        if (holder == null || holder.getLayoutId() != layoutId) {
            holder = new ViewHolderHelper(context, parent, layoutId, position);
        }
        //Update position
        return holder.setPosition(position);
    }

    public static ViewHolderHelper create(Context context, ViewGroup parent, int layoutId) {
        return obtain(context, null, parent, layoutId, 0);
    }

    public View getConvertView() {
        return convertView;
    }

    public ViewHolderHelper setPosition(int position) {
        this.position = position;
        return this;
    }

    public ViewHolderHelper setVisibility(int viewId, int visibility) {
        findView(viewId).setVisibility(visibility);
        return this;
    }

    public ViewHolderHelper setText(int idText, String msg) {
        ((TextView) findView(idText)).setText(msg);
        return this;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public <T extends View> T findView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            if (convertView != null) {
                view = convertView.findViewById(viewId);
            } else if (dialog != null) {
                view = dialog.findViewById(viewId);
            }
            // A lookup that finds nothing stores null, which SparseArray.get returns just like a
            // missing key, so the next call searches again.
            views.put(viewId, view);
        }
        // Unchecked cast: the caller's expected type decides, and a mismatch fails with
        // ClassCastException where the result is assigned.
        return (T) view;
    }

    /**
     * Glide loads the image into the view and shows the same drawable while loading and on
     * failure.
     */
    public ViewHolderHelper setImageUrl(int imageId, String url) {
        ImageView view = findView(imageId);

        Glide
                .with(context)
                .load(url)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.loctuses)
                        .error(R.drawable.loctuses)
                )
                .into(view);
        return this;
    }
}
