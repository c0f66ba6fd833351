/*
 * Banner image loader that draws each path into the view through Glide and then dims it to alpha
 * 0.2; a null context or view throws on the non-null assertions.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.widget.ImageView

import com.bumptech.glide.Glide
import com.youth.banner.loader.ImageLoader

class GlideImageLoader : ImageLoader() {

    override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
        //Glide 加载图片简单用法
        Glide.with(context!!).load(path).into(imageView!!)
        imageView.setAlpha(0.2f)
    }

    override fun createImageView(context: Context?): ImageView {
        return super.createImageView(context)
    }
}
