package unnamed;

import com.bumptech.glide.request.RequestOptions;

/**
 * Glide request options with a default drawable shown while loading and on failure.
 */
public class ImageLoadOptions extends RequestOptions {

    public ImageLoadOptions setDefaultDrawable(int resId) {
        placeholder(resId);
        error(resId);
        return this;
    }
}
