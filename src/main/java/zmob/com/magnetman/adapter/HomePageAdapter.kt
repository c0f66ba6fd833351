/*
 * Feeds a RecyclerView home list of RemoteMovies in two layouts. Collapsed, it shows a
 * recommendation header and up to eight compact movie rows. Expanded, it shows every movie, and
 * every tenth row is drawn as a larger detail card. The isShowingAll flag drives both
 * getItemViewType and getItemCount, and the header's "more" click sets it and calls
 * notifyDataSetChanged so both are recomputed. onCreateViewHolder inflates one layout per view
 * type and wires the item click once per view, while the setup methods run on every bind and store
 * the adapter position in the item view's tag, which that click listener reads back.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.bumptech.glide.Glide
import com.santalu.aspectratioimageview.AspectRatioImageView
import com.youth.banner.Banner
import com.youth.banner.Transformer
import com.youth.banner.listener.OnBannerListener
import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.adapter.callback.OnSingleClickListener
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.remote.movies.RemoteMovies
import zmob.com.magnetman.other.view.widget.TextView.CustomFontTypeWriterTextView

class HomePageAdapter(var context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Starts false, so the list opens collapsed. Only the section and section-more clicks change
     * it, always to true, and nothing here sets it back to false.
     */
    var isShowingAll = false

    /**
     * View-type ids that getItemViewType returns and onCreateViewHolder and onBindViewHolder match
     * against.
     */
    companion object {
        val BANNER_VIEW_TYPE = 0x01
        val MOVIES_VIEW_TYPE = 0x02
        val MOVIES_DETAIL_TYPE = 0x03
        val AD_VIEW_TYPE = 0x04
        var SECTION_VIEW_TYPE = 0x05
        var SECTION_MORE_TYPE = 0x06
    }

    /**
     * Each listener is optional, and the safe calls drop clicks that arrive while no listener is
     * registered.
     */
    private var mOnItemClickListener: OnRecycleItemClickListener? = null
    private var mOnBannerItemClickListener: OnRecycleItemClickListener? = null
    private var mOnSingleClickListener: OnSingleClickListener? = null

    /**
     * Indexed directly by adapter position, so row n shows movielists[n]. getItemCount reads its
     * size, so after replacing or editing it the adapter must be notified.
     */
    var movielists: MutableList<RemoteMovies> = ArrayList()
    /**
     * Banner data: the Banner widget receives imgs and titles, while onPageSelected looks up the
     * same page index in bannerMovielists. That list therefore needs an entry for every image.
     */
    var bannerMovielists: List<RemoteMovies>? = ArrayList()
    var imgs: List<String?>? = ArrayList()
    var titles: List<String?>? = ArrayList()


    fun setOnItemClickListener(listener: OnRecycleItemClickListener) {
        this.mOnItemClickListener = listener
    }

    fun setOnBannerItemClickListener(listener: OnRecycleItemClickListener) {
        this.mOnBannerItemClickListener = listener
    }

    fun setOnSingleClickListener(listener: OnSingleClickListener) {
        this.mOnSingleClickListener = listener
    }


    /**
     * Picks one layout per view type. Movie and detail rows get their click listener here, once
     * per created view, and it reports v.tag. The bind step rewrites that tag to the current
     * position, so a recycled view reports the row it now shows.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val mHolder: RecyclerView.ViewHolder
        if (viewType == BANNER_VIEW_TYPE) {
            val view = View.inflate(context, R.layout.item_home_view_banner, null)
            mHolder = HomePageAdapter.BannerViewHolder(view)

        } else if (viewType == MOVIES_VIEW_TYPE) {
            val view = View.inflate(context, R.layout.item_home_view_movies, null)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mOnItemClickListener?.onItemClick(v, v.tag as Int)
                }
            })

            mHolder = HomePageAdapter.MoviesViewHolder(view)
        } else if (viewType == MOVIES_DETAIL_TYPE) {
            val view = View.inflate(context, R.layout.item_home_view_movies_detail, null)
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    mOnItemClickListener?.onItemClick(v, v.tag as Int)
                }
            })

            mHolder = HomePageAdapter.MoviesDetailViewHolder(view)
        } else if (viewType == AD_VIEW_TYPE) {
            val view = View.inflate(context, R.layout.item_home_view_ad, null)
            mHolder = HomePageAdapter.ADViewHolder(view)
        } else if (viewType == SECTION_VIEW_TYPE) {
            val view = View.inflate(context, R.layout.item_home_view_setion, null)
            mHolder = HomePageAdapter.SectionViewHolder(view)
        } else if (viewType == SECTION_MORE_TYPE) {
            val view = View.inflate(context, R.layout.item_home_view_setion_more, null)
            mHolder = HomePageAdapter.SectionMoreHolder(view)
        } else {
            // Unknown types fall back to the compact movie layout, but unlike the MOVIES_VIEW_TYPE
            // branch this view gets no click listener.
            val view = View.inflate(context, R.layout.item_home_view_movies, null)
            mHolder = HomePageAdapter.MoviesViewHolder(view)
        }
        return mHolder
    }

    /**
     * Expanded, positions 9, 19, 29 and so on become detail cards, because (position + 1) % 10 ==
     * 0 there. With 25 movies that means rows 9 and 19, and the rest are compact. Collapsed,
     * position 0 is the section header and every other position is a compact row.
     */
    override fun getItemViewType(position: Int): Int {
        if (isShowingAll) {
            if (position != 0 && (position + 1) % 10 == 0) {
                return MOVIES_DETAIL_TYPE
            } else {
                return MOVIES_VIEW_TYPE
            }
        } else {
            if (position == 0) {
                return SECTION_VIEW_TYPE
            } else
                return MOVIES_VIEW_TYPE
        }

    }

    override fun getItemCount(): Int {
        // Collapsed, the count is at most 9: the header plus positions 1 to 8. Those bind
        // movielists[1] to movielists[8], so a shorter movielists shows fewer rows. Expanded,
        // position 0 is a movie too.
        return if (isShowingAll) movielists.size else Math.min(9, movielists.size)
    }

    /**
     * Dispatches on the holder's class rather than on the view type, so each holder built in
     * onCreateViewHolder reaches its matching setup method.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is HomePageAdapter.BannerViewHolder) {
            setupBannerHolder(holder, position)
        } else if (holder is HomePageAdapter.MoviesViewHolder) {
            setupMoviesHolder(holder, position)
        } else if (holder is HomePageAdapter.MoviesDetailViewHolder) {
            setupMoviesDetailHolder(holder, position)
        } else if (holder is HomePageAdapter.ADViewHolder) {
            setupADHolder(holder, position)
        } else if (holder is HomePageAdapter.SectionViewHolder) {
            setupSectionHolder(holder, position)
        } else if (holder is HomePageAdapter.SectionMoreHolder) {
            setupSectionMoreHolder(holder, position)

        } else {
            holder as HomePageAdapter.MoviesViewHolder
        }
    }

    private fun setupBannerHolder(holder: BannerViewHolder, position: Int) {


        // Reconfigures the Banner widget on every bind. Titles come from titles and images from
        // imgs, and start() runs only after the images and both listeners are in place.
        holder.banner.setBannerStyle(1)
        holder.banner.setImageLoader(GlideImageLoader())

        holder.banner.setBannerAnimation(Transformer.DepthPage)
        holder.banner.setBannerTitles(titles)
        holder.banner.isAutoPlay(true)
        holder.banner.setDelayTime(5500)
        holder.banner.setIndicatorGravity(6)


        holder.banner.setImages(imgs)

        // The banner click passes the page index, not an adapter position, to the banner listener.
        holder.banner.setOnBannerListener(object : OnBannerListener {
            override fun OnBannerClick(position: Int) {
                mOnBannerItemClickListener?.onItemClick(holder.banner, position)
            }
        })

        // Local to this bind and captured by the listener below. Each rebind restarts it at -1,
        // and since page indexes are never negative, the first page selection after a bind is
        // always handled.
        var lastIndex :Int = -1
        holder.banner.setOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            // Selecting the same page again returns early, so the title, comment and cover are not
            // printed or loaded a second time.
            override fun onPageSelected(element: Int) {
                if (element == lastIndex) {
                    return
                }
                lastIndex = element
                // The page index doubles as an index into bannerMovielists, and the title is
                // formatted through the home_item_title_prefix string resource.
                val title = context.resources.getString(R.string.home_item_title_prefix, bannerMovielists!!.get(element).title)
                holder.titleTextView.printText(title, 300L)
                holder.commentView.printText(bannerMovielists!!.get(element).bestcomment, 1000L)
                Glide.with(MyApp.instance.applicationContext).load(bannerMovielists!!.get(element).cover).into(holder.coverView)
            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            override fun onPageScrollStateChanged(state: Int) {

            }
        })



        holder.banner.start()
    }

    /**
     * Binds a compact row. The tag written here is what the click listener from onCreateViewHolder
     * passes to mOnItemClickListener.
     */
    private fun setupMoviesHolder(holder: MoviesViewHolder, position: Int) {
        val itemModel = movielists[position]
        holder.itemView.tag = position
        holder.titleTextView.text = itemModel.title!!
        Glide.with(MyApp.instance.applicationContext).load(itemModel.cover!!).into(holder.imageView)

        // Both branches set visibility because holders are recycled. INVISIBLE, unlike GONE, keeps
        // the rating view's space in the layout.
        if (!itemModel.rating.isNullOrEmpty()) {
            holder.rateTextView.visibility = View.VISIBLE
            holder.rateTextView.text = itemModel.rating

        } else {
            holder.rateTextView.visibility = View.INVISIBLE
        }

    }

    private fun setupMoviesDetailHolder(holder: MoviesDetailViewHolder, position: Int) {
        val itemModel = movielists[position]
        holder.itemView.tag = position

        // The thumbnail uses the first entry of imgs and falls back to cover when imgs is null or
        // empty. coverView always gets cover, so without imgs both image views load the same
        // picture.
        var thumbUrl = itemModel.cover
        val imgs = itemModel.imgs
        if (null != imgs && imgs.size > 0) {
            thumbUrl = imgs[0].url
        }

        Glide.with(MyApp.instance.applicationContext).load(thumbUrl).into(holder.imageView)
        Glide.with(MyApp.instance.applicationContext).load(itemModel.cover).into(holder.coverView)
        holder.titleTextView.text = context.resources.getString(R.string.home_item_title_prefix, itemModel.title!!)
        // The title, comment and rating are each formatted through their own prefix string
        // resource rather than shown raw.
        holder.commentView.text = context.resources.getString(R.string.home_comment_prefix, itemModel.bestcomment)
        if (!itemModel.rating.isNullOrEmpty()) {
            holder.rateTextView.visibility = View.VISIBLE
            holder.rateTextView.text = context.resources.getString(R.string.home_item_rate_prefix, itemModel.rating)
        } else {
            holder.rateTextView.visibility = View.INVISIBLE
        }

    }

    /**
     * Binds the header, whose more link expands the list in place.
     */
    private fun setupSectionHolder(holder: SectionViewHolder, position: Int) {
        holder.titleView.text = context.resources.getString(R.string.home_recommand)
        holder.moreView.text = context.resources.getString(R.string.home_more_movies)
        holder.moreView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The flag is set before notifyDataSetChanged so the refresh reads the expanded
                // count and types. For example, 20 movies go from 9 rows to 20, with row 9
                // becoming a detail card. The host listener is told only after the refresh is
                // requested.
                isShowingAll = true
                notifyDataSetChanged()
                mOnSingleClickListener?.onClick()
            }
        })

        // Visibility is set in both branches because this view can be recycled.
        if (isShowingAll) {
            holder.moreView.visibility = View.GONE
        } else holder.moreView.visibility = View.VISIBLE
    }

    /**
     * Runs the same expand sequence as the header's more link, attached here to this holder's
     * title.
     */
    private fun setupSectionMoreHolder(holder: SectionMoreHolder, position: Int) {
        holder.titleView.text = context.resources.getString(R.string.home_more_movies)
        holder.titleView.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                isShowingAll = true
                notifyDataSetChanged()
                mOnSingleClickListener?.onClick()
            }
        })
    }

    private fun setupADHolder(holder: ADViewHolder, position: Int) {
    }

    /**
     * Ids equal positions, so an id identifies a slot rather than a movie and changes whenever
     * rows shift.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    /**
     * Child views are looked up once when the holder is created, and every later bind reuses them.
     */
    class BannerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var banner = view.findViewById<Banner>(R.id.banner)
        var titleTextView = view.findViewById<CustomFontTypeWriterTextView>(R.id.item_title_b)
        var commentView = view.findViewById<CustomFontTypeWriterTextView>(R.id.item_comment_b)
        var coverView = view.findViewById<AspectRatioImageView>(R.id.item_img_cover_b)
    }

    class MoviesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView = view.findViewById<AspectRatioImageView>(R.id.item_img)
        var titleTextView = view.findViewById<TextView>(R.id.item_title)
        var rateTextView = view.findViewById<TextView>(R.id.item_rate_title)
    }


    /**
     * The detail card has separate image views: imageView shows the thumbnail and coverView shows
     * the cover.
     */
    class MoviesDetailViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView = view.findViewById<AspectRatioImageView>(R.id.item_img_d)
        var titleTextView = view.findViewById<TextView>(R.id.item_title_d)
        var rateTextView = view.findViewById<TextView>(R.id.item_rate_title_d)
        var commentView = view.findViewById<TextView>(R.id.item_comment_d)
        var coverView = view.findViewById<AspectRatioImageView>(R.id.item_img_cover_d)
    }

    class ADViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }

    /**
     * moreView is the link that expands the list. titleView shows the fixed recommendation
     * heading.
     */
    class SectionViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        var titleView = view.findViewById<TextView>(R.id.titleView)
        var moreView = view.findViewById<TextView>(R.id.titleView_section_more)

    }

    class SectionMoreHolder(view: View) : RecyclerView.ViewHolder(view) {
        var titleView = view.findViewById<TextView>(R.id.titleView_more)
    }
}
