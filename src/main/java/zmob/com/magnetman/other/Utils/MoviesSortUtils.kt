/*
 * Reorders and filters lists of RemoteMovies by their rating strings, and both companion functions
 * return null for a null list. sortByRate treats the list as rows of count movies and keeps the
 * first row unchanged. In each later row it moves a movie to the row's start whenever that movie's
 * rating beats the best seen so far in the row. makeBannerByRate picks up to count well-rated
 * movies that have enough images, and any non-empty rating must parse as a number through toFloat.
 */
package zmob.com.magnetman.other.Utils

import android.util.Log
import zmob.com.magnetman.data.remote.movies.RemoteMovies

class MoviesSortUtils {
    companion object {

        fun sortByRate(movies: List<RemoteMovies>?, count: Int): List<RemoteMovies>? {
            if (movies == null) {
                return null
            }

            val showMovies = ArrayList<RemoteMovies>()

            // Integer division runs before floor, so a partial trailing row is dropped: 7 movies
            // with count 3 give 2 rows, and the movie at position 6 is never returned.
            val total_col = Math.floor((movies.size / count).toDouble())

            Log.i("TAG", "有几多列:" + total_col.toInt())
            // 列表的第一行全部默认添加
            for (nu in 0..count - 1) {
                showMovies.add(movies.get(nu))
            }

            // Each row appends exactly count movies, so showMovies.size equals index at the start
            // of every row, which is why the insert below lands at the row's start; for ratings 5,
            // 7, 6 the row comes out as 7, 5, 6.
            for (col in 1..(total_col.toInt() - 1)) {
                // 从第一列/行开始
                val index = col * count
                Log.i("TAG", "开始：" + index)

                // 先把第一个添加当默认最好值
                var bestRate = 0f
                if (!movies.get(index).rating.isNullOrEmpty()) {
                    bestRate = movies.get(index).rating!!.toFloat()
                }

                // 放入列表中
                showMovies.add(movies.get(index))
                Log.i("TAG", "----------：" + movies.get(index).title + "/" + movies.get(index).rating)

                // 记录本行第一部的得分
                if (!movies.get(index).rating.isNullOrEmpty()) {
                    val rate = movies.get(index).rating!!.toFloat()
                    bestRate = rate
                }

                // 向右计算
                for (right in 1..(count - 1)) {

                    // Unrated movies keep their place and never change bestRate.
                    if (movies.get(index + right).rating.isNullOrEmpty()) {
                        showMovies.add(movies.get(index + right))
                    } else {
                        val rate = movies.get(index + right).rating!!.toFloat()
                        // Only a strictly higher rating moves a movie to showMovies position index,
                        // the row's start. Ties stay in order.
                        if (rate > bestRate) {

                            // 把这部电影插到本行起始位置
                            showMovies.add(index, movies.get(index + right))

                            bestRate = rate
                            Log.i("TAG", "上升最好得分：" + movies.get(index + right).title + "/" + movies.get(
                                    index + right).rating)
                        } else {
                            showMovies.add(movies.get(index + right))
                        }
                    }
                }
                Log.i("TAG", "最好得分：" + bestRate)
            }

            return showMovies
        }


        fun makeBannerByRate(movies: List<RemoteMovies>?, count: Int, rate: Float): List<RemoteMovies>? {
            if (movies == null) {
                return null
            }

            val showMovies = ArrayList<RemoteMovies>()

            for (m in movies) {
                if (m.rating.isNullOrEmpty())
                    continue
                // The rating must be strictly above rate and imgs must hold at least three
                // entries, and the loop stops once count movies are collected.
                if (m.rating!!.toFloat() > rate && m.imgs != null && m.imgs!!.size > 2) {
                    showMovies.add(m)
                    if (showMovies.size >= count)
                        break
                }
            }

            return showMovies
        }


    }
}
