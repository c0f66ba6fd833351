// Stand-in for Banner's ImageLoader (com.youth.banner.loader, banner 1.4): makes each page's ImageView and loads
// an image (path, url, resource ...) into it.
package com.youth.banner.loader;

import android.content.Context;
import android.widget.ImageView;

public abstract class ImageLoader {

    public abstract void displayImage(Context context, Object path, ImageView imageView);

    public ImageView createImageView(Context context) {
        return new ImageView(context);
    }
}
