/*
 * Room entity whose only column is an integer hash used as the primary key of the moviesresource
 * table.
 */
package zmob.com.magnetman.data.local.resource

import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity(tableName = "moviesresource")
class MoviesResource(@PrimaryKey val urlhash: Int) {

    override fun toString(): String {
        return "MoviesResource(urlhash=$urlhash)"
    }
}
