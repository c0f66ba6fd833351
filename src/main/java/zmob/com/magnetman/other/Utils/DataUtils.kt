/*
 * Converts string and integer lists to and from comma-joined strings, and items that contain
 * commas don't survive a round trip.
 */
package zmob.com.magnetman.other.Utils

import java.util.ArrayList

class DataUtils {
    companion object {
        fun stringToList(strs: String): List<String>? {
            return strs.split(",")
        }

        fun listToString(list : List<String>): String? {
            return list.joinToString(",")
        }

        fun convertIntArrayToString(indexs: ArrayList<Int>): String {
            return indexs.joinToString(",")
        }

        fun convertStringToIntArray(str: String): List<Int> {
            var list = str.split(",")
            var intList = mutableListOf<Int>()
            list.forEach { it ->
                try {
                    // Pieces that fail to parse are dropped: "1, 2,x,3" gives [1, 3], since " 2"
                    // has a leading space.
                    intList.add(Integer.parseInt(it))
                } catch (e: Exception) {
                }
            }
            return intList
        }
    }
}
