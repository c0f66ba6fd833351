/*
 * Shows storage roots in a spinner and the current directory's entries in a list, and lets the
 * user navigate, create folders and return a result. The field curDir is the shared state. Spinner
 * picks and item taps overwrite it and then ask the presenter for a listing, and the presenter's
 * showDirList or updateCurrent write it back along with the title. In SaveDir mode the done button
 * returns curDir as "download_dir". In Torrent mode, tapping a .torrent file returns its full path
 * as "torrent". The presenter and chooserType must be assigned before the view is created.
 */
package zmob.com.magnetman.ui.picker

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SimpleItemAnimator
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.ImageButton
import android.widget.Spinner

import com.afollestad.materialdialogs.MaterialDialog
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.util.ArrayList

import zmob.com.magnetman.R
import zmob.com.magnetman.adapter.FileManagerSpinnerAdapter
import zmob.com.magnetman.adapter.callback.OnRecycleItemClickListener
import zmob.com.magnetman.data.bean.FileManagerNode
import zmob.com.tacomovies.adapter.FolderAdapter

class DirSelectFragment : Fragment(),DirSelectContract.View {
    /**
     * This is assigned from outside. Every call goes through ?., so without a presenter nothing
     * loads and nothing is created.
     */
    override var presenter:DirSelectContract.Presenter? = null
    /**
     * This holds the selected spinner position and is mirrored into the spinner's tag.
     */
    private var spinnerPos = 0

    private lateinit var storageAdapter: FileManagerSpinnerAdapter
    private lateinit var  folderAdapter:FolderAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        return inflater.inflate(R.layout.fragment_dir_select, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The view callbacks use the lateinit adapters, so those adapters must exist before start
        // lets the presenter call back.
        setupUI()
        presenter?.start()
    }
    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("DirSelectFragment")
    }
    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("DirSelectFragment")
    }
    private fun setupUI() {
        storageAdapter = FileManagerSpinnerAdapter(requireContext())
        // curDir is still "" here unless it was set before the view was created.
        storageAdapter.setTitle(curDir)
        view!!.findViewById<Spinner>(R.id.storgeList).adapter = storageAdapter
        view!!.findViewById<Spinner>(R.id.storgeList).setTag(spinnerPos)
        view!!.findViewById<Spinner>(R.id.storgeList).onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onNothingSelected(adapterView: AdapterView<*>) {

            }

            // Picking a storage root makes it the current directory and reloads the list. A
            // programmatic setSelection that changes the position also lands here.
            override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
                spinnerPos = i
                curDir = storageAdapter.getItem(i)
                this@DirSelectFragment.view!!.findViewById<Spinner>(R.id.storgeList).setTag(spinnerPos)
                storageAdapter.setTitle(curDir)
                reloadData()
            }

        }


        folderAdapter = FolderAdapter(requireContext())
        view!!.findViewById<RecyclerView>(R.id.mMoviesRecycle).layoutManager = LinearLayoutManager(requireContext())
        (view!!.findViewById<RecyclerView>(R.id.mMoviesRecycle).itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        view!!.findViewById<RecyclerView>(R.id.mMoviesRecycle).adapter = folderAdapter
        folderAdapter.setOnItemClickListener(object : OnRecycleItemClickListener{
            override fun onItemClick(view: View?, postion: Int) {
                val item = folderAdapter.getItem(postion)
                var name = item.name
                // The extension is the text after the last dot. For "movie.torrent" that gives
                // "torrent". With no dot, lastIndexOf returns -1, so the whole name is used.
                val extName = name.substring(name.lastIndexOf(".")+1)

                val f = File("$curDir${File.separator}$name")

                // A tap returns a result only if the mode is Torrent, the extension is exactly
                // lowercase "torrent", and the path is a regular file.
                if(chooserType == DirSelectActivity.ChooserType.Torrent && extName == "torrent" && f.isFile){
                    //返回这个文件的路径
                    val ret = Intent()
                    ret.putExtra("torrent", "$curDir${File.separator}$name")
                    activity!!.setResult(Activity.RESULT_OK, ret)
                    activity!!.finish()
                } else {
                    // Going up first checks the parent's permissions. SaveDir mode needs it
                    // writable, and both modes need it readable. A failed check shows a Snackbar
                    // and leaves curDir unchanged.
                    if(name == FileManagerNode.PARENT_DIR){
                        val dir = File(curDir).parentFile
                        if(chooserType == DirSelectActivity.ChooserType.SaveDir && !dir.canWrite()){
                            Snackbar.make(this@DirSelectFragment.view!!.findViewById<RecyclerView>(R.id.mMoviesRecycle),R.string.torrent_storge_permission_write_denied,Snackbar.LENGTH_SHORT).show()
                            return
                        }
                        if(!dir.canRead()){
                            Snackbar.make(this@DirSelectFragment.view!!.findViewById<RecyclerView>(R.id.mMoviesRecycle),R.string.torrent_storge_permission_read_denied,Snackbar.LENGTH_SHORT).show()
                            return
                        }
                        curDir = File(curDir).parent
                    }else{
                        curDir = "$curDir${File.separator}$name"
                        // Canonicalising resolves the joined path. For example,
                        // "/storage/emulated/0" plus "Download" becomes
                        // "/storage/emulated/0/Download", and any "." or ".." is resolved.
                        curDir =  File(curDir).canonicalPath
                    }
                    // The presenter answers through showDirList, which may replace curDir with the
                    // path it reports.
                    reloadData()
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                // Returning true consumes the long press with no action.
                return true
            }

        })



        view!!.findViewById<ImageButton>(R.id.create_dir_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                MaterialDialog.Builder(requireContext())
                        .title(R.string.torrent_input_newfile_title)
                        .inputType(InputType.TYPE_CLASS_TEXT)
                        .positiveText(R.string.create)
                        .input(R.string.torrent_input_newfile_hint, R.string.torrent_input_newfile_perfill, object : MaterialDialog.InputCallback{
                            override fun onInput(dialog: MaterialDialog, input: CharSequence?) {
                                // The typed name is appended to curDir, so createDir receives a
                                // full path and not just the name.
                                val path = "$curDir${File.separator}${input.toString()}"
                                presenter?.createDir(path)
                            }

                        }).show()
            }
        })
        view!!.findViewById<Button>(R.id.left_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                activity!!.finish()
            }

        })

        view!!.findViewById<ImageButton>(R.id.done_btn).setOnClickListener(object :View.OnClickListener{
            override fun onClick(v: View?) {
                val ret = Intent()
                // The result is the directory currently shown, with no further permission check
                // here.
                ret.putExtra("download_dir", curDir)
                activity!!.setResult(Activity.RESULT_OK, ret)
                activity!!.finish()
            }

        })

        // If chooserType was never set, it is null and matches neither branch, so the buttons keep
        // their layout defaults.
        if(chooserType == DirSelectActivity.ChooserType.SaveDir){
            view!!.findViewById<Button>(R.id.left_btn).setText(R.string.torrent_title_dirselect)
            view!!.findViewById<ImageButton>(R.id.create_dir_btn).visibility = View.VISIBLE
            view!!.findViewById<ImageButton>(R.id.done_btn).visibility = View.VISIBLE
        } else if (chooserType == DirSelectActivity.ChooserType.Torrent){
            view!!.findViewById<Button>(R.id.left_btn).setText(R.string.torrent_title_chooser_torrent)
            view!!.findViewById<ImageButton>(R.id.create_dir_btn).visibility = View.GONE
            view!!.findViewById<ImageButton>(R.id.done_btn).visibility = View.GONE
        }

    }
    /**
     * Each navigation path ends here. The presenter lists curDir, filtered to torrent files only
     * in Torrent mode.
     */
    private fun reloadData(){
        if(chooserType == DirSelectActivity.ChooserType.Torrent){
            presenter?.loadDirlist(curDir,TORRENT_FILR_EXTEND)
        } else {
            presenter?.loadDirlist(curDir,null)
        }
    }

    /**
     * The activity sets this before the view is built.
     */
    var chooserType : DirSelectActivity.ChooserType? = null

    /**
     * This is the directory being browsed. The spinner, item taps, showDirList and updateCurrent
     * all write it, and paths and results are built from it.
     */
    var curDir : String = ""

    override fun selectCurrentStorageSpinner(path: String) {
        // index tracks the position; the first storage whose path contains path, or is contained in
        // it, is selected. For example "/storage/emulated/0/Download" matches
        // "/storage/emulated/0". With no match the selection is left alone.
        var index = 0
        for (storage in this@DirSelectFragment.storageAdapter.getItems()){
            if(!path.contains(storage.storagePath) && !storage.storagePath.contains(path)){
                index++
                continue
            }
            view!!.findViewById<Spinner>(R.id.storgeList).setSelection(index)
            break
        }
    }

    override fun showStorgeList(list: ArrayList<FileManagerSpinnerAdapter.StorageSpinnerItem>) {
        // New roots are appended to whatever the adapter already holds.
        storageAdapter.addItems(list)
        storageAdapter.notifyDataSetChanged()
        // Position 1 is selected, not 0. If that changes the selection, onItemSelected fires and
        // loads that root.
        view!!.findViewById<Spinner>(R.id.storgeList).setSelection(1)
    }

    override fun showDirList(list: List<FileManagerNode>, path: String) {
        // The presenter's path wins over what the fragment computed, and the title follows it.
        this.curDir = path
        storageAdapter.setTitle(path)
        folderAdapter.setItems(list)
    }

    override fun showErrorMessage(message: String) {
        Snackbar.make(view!!.findViewById<RecyclerView>(R.id.mMoviesRecycle),R.string.torrent_dialog_createdir_conetent,Snackbar.LENGTH_SHORT).show()
    }

    override fun updateCurrent(dir: String) {
        // This updates the title without reloading the list.
        this.curDir = dir
        storageAdapter.setTitle(this.curDir)
    }
    companion object {
        /**
         * reloadData passes this as the extension filter in Torrent mode.
         */
        var TORRENT_FILR_EXTEND = "torrent"
    }

}
