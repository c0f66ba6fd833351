/*
 * Shows a list of remote movies in a RecyclerView, with a cover image loaded by Glide and a title
 * on each row. The caller fills the public movies list directly, and the adapter sends no change
 * notifications of its own. onCreateViewHolder inflates item_movies and attaches one click
 * listener per row view. onBindViewHolder writes the row's position into the view tag. On a click,
 * the listener reads that tag and passes the view and the position to the listener registered
 * through setOnItemClickListener.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.santalu.aspectratioimageview.AspectRatioImageView

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.application.MyApp
import zmob.com.magnetman.data.remote.movies.RemoteMovies

class MoviesAdapter (var context: Context) : RecyclerView.Adapter<MoviesAdapter.MoviesViewHolder>() {
    /**
     * Backing data for getItemCount and onBindViewHolder; after replacing or changing it, the
     * caller must notify the adapter.
     */
    var movies: MutableList<RemoteMovies> = mutableListOf()

    private var mOnItemClickListener: OnRecycleItemClickListener? = null

    var options: RequestOptions = RequestOptions()
         .dontAnimate()
        .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)

    fun setOnItemClickListener(listener: OnRecycleItemClickListener) {
        mOnItemClickListener = listener
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MoviesViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.item_movies, parent, false)
            // The listener is created once per inflated view, so it reads the position from the
            // tag at click time instead of capturing it.
            view.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // the item position is stored in the view tag
                    mOnItemClickListener?.onItemClick(v,v.tag as Int)
                }
        })
        return MoviesViewHolder(view)
    }


    override fun onBindViewHolder(holder: MoviesViewHolder, position: Int) {
        val movie = movies[position]
        // Title and cover must be non-null for every movie, or binding throws.
        val movietitle = movie.title!!
        holder.itemView.tag = position
        Glide.with(MyApp.instance.applicationContext).load(movie.cover!!).into(holder.imageView)
        holder.titleTextView.text = movietitle
    }

    override fun getItemCount(): Int {
        return movies.size
    }

    /**
     * Ids equal the adapter position, so an id identifies a slot rather than a particular movie.
     */
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }


    /**
     * rateTextView is looked up but not filled by onBindViewHolder.
     */
    class MoviesViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        var imageView: AspectRatioImageView
        var titleTextView: TextView
        var rateTextView : TextView
        init {

            imageView = view.findViewById(R.id.item_img)
            titleTextView = view.findViewById(R.id.item_title)
            rateTextView = view.findViewById(R.id.item_rate_title)

        }
    }

}
