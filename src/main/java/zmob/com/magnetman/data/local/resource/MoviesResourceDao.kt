/*
 * Room access to moviesresource. getItem returns null when no row has the hash, and add, using the
 * default abort strategy, fails on an existing hash.
 */
package zmob.com.magnetman.data.local.resource

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query

@Dao
interface MoviesResourceDao {

    @Query("SELECT * FROM moviesresource WHERE urlhash= :hash")
    fun getItem(hash:Int):MoviesResource?

    @Insert
    fun add(moviesResource: MoviesResource)

}
