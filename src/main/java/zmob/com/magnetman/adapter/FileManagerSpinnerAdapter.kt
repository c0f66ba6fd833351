/*
 * Feeds a Spinner from a list of storage rows. The closed view shows one caller-set title, and
 * each drop-down row shows a storage name with its free space formatted by
 * StorgeUtils.convertFileSize. Callers fill the list with addItems, change the closed text with
 * setTitle, and read a chosen row's path through getItem.
 */
package zmob.com.magnetman.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import zmob.com.magnetman.other.Utils.StorgeUtils

/**
 * The storages of the directory picker: the closed spinner shows the current folder, each row a
 * storage with its free space, and a row's item is that storage's root path.
 */
class FileManagerSpinnerAdapter(private val context: Context) : BaseAdapter() {

    /**
     * Rows are kept in the order they were added, and getCount, getItem and getDropDownView all
     * index into this list.
     */
    private val items = ArrayList<StorageSpinnerItem>()
    private var title = ""

    class StorageSpinnerItem(val name: String, val storagePath: String, val freeSpace: Long)

    fun setTitle(path: String) {
        title = path
        notifyDataSetChanged()
    }

    /**
     * Returns the backing list itself under a read-only type, so callers also see rows added
     * later.
     */
    fun getItems(): List<StorageSpinnerItem> = items

    /**
     * Appends without notifying observers, so the spinner shows the new rows only after the next
     * notifyDataSetChanged, which setTitle calls.
     */
    fun addItems(list: ArrayList<StorageSpinnerItem>) {
        items.addAll(list)
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): String = items[position].storagePath

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as TextView? ?: LayoutInflater.from(context)
                .inflate(android.R.layout.simple_spinner_item, parent, false) as TextView
        // position is ignored here, so the closed spinner always shows the title rather than the
        // selected storage.
        view.text = title
        return view
    }

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView as TextView? ?: LayoutInflater.from(context)
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false) as TextView
        val item = items[position]
        view.text = "${item.name} (${StorgeUtils.convertFileSize(item.freeSpace)})"
        return view
    }
}
