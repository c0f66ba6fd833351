/*
 * Runs a search screen that switches between a search-record fragment and a search-result fragment
 * inside R.id.container. onCreate builds each fragment with its presenter and wires two callbacks:
 * a word chosen on the record side is stored as the result fragment's keyword before the results
 * are shown, and the result side can go back to records. After the first add, switching only hides
 * one fragment and shows the other, so both keep their state. Messages appear as short snackbars,
 * green for normal and red for errors.
 */
package zmob.com.magnetman.ui.search.main

import android.os.Bundle
import android.support.design.widget.Snackbar
import android.widget.FrameLayout

import com.githang.statusbar.StatusBarCompat
import com.umeng.analytics.MobclickAgent

import zmob.com.magnetman.R
import zmob.com.magnetman.ui.download.downloadPresenter.BaseDownloadActivity
import zmob.com.magnetman.ui.search.record.SearchRecordFragment
import zmob.com.magnetman.ui.search.record.SearchRecordPresenter
import zmob.com.magnetman.ui.search.result.SearchResultFragment
import zmob.com.magnetman.ui.search.result.SearchResultPresenter

class SearchActivity : BaseDownloadActivity(){

    var searchRecordFragment: SearchRecordFragment? = null
    var searchRecordPresenter: SearchRecordPresenter? = null

    var searchResultFragment: SearchResultFragment? = null
    var searchResultPresenter: SearchResultPresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_base)
        StatusBarCompat.setStatusBarColor(this, resources.getColor(R.color.white), true)
        // This call must come before switchToRecord, because the switch methods dereference both
        // fragments with !! and would throw while they are still null.
        setupUI()
        startService()
        switchToRecord()
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }
    
    private fun setupUI(){

        searchRecordFragment = SearchRecordFragment()
        searchRecordPresenter = SearchRecordPresenter(this, searchRecordFragment!!)
        
        searchResultFragment = SearchResultFragment()
        searchResultPresenter = SearchResultPresenter(this, searchResultFragment!!)
        
        // The keyword is assigned before switchToResult, so the result fragment already holds the
        // new word when it is added or shown.
        searchRecordPresenter!!.goSearchLisenter = {
            searchResultFragment!!.keyword = it
           switchToResult()
        }

        searchResultPresenter!!.goRecordLisenter = {
            switchToRecord()
        }

        setupDownloadPresenter()

        // This runs after setupDownloadPresenter, so the result presenter gets whatever value that
        // call left in downloadPresenter.
        searchResultPresenter!!.mainDownloadPresenter = downloadPresenter
    }
    
    private fun switchToRecord(){
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(searchResultFragment!!)
        // The first switch replaces copies restored after a recreation, which have no presenters.
        if(!searchResultFragment!!.isAdded){
            transaction.replace(R.id.container, searchRecordFragment!!)
        }
        transaction.show(searchRecordFragment!!).commitAllowingStateLoss()
    }

    private fun switchToResult(){
        val transaction = supportFragmentManager.beginTransaction()
        transaction.hide(searchRecordFragment!!)
        // The result fragment is added only on the first switch; later switches reuse the same
        // instance through hide and show.
        if(!searchResultFragment!!.isAdded){
            transaction.add(R.id.container, searchResultFragment!!)
        }
        transaction.show(searchResultFragment!!).commitAllowingStateLoss()
    }

    /**
     * Only the message is displayed; the title parameter is not used.
     */
    override fun showMessage(title: String, message: String) {
        val snackbar = Snackbar.make(findViewById<FrameLayout>(R.id.container), message, Snackbar.LENGTH_SHORT)
        val sbView = snackbar.view
        sbView.setBackgroundResource(R.color.ufo_green)
        snackbar.show()
    }

    override fun showErrorMessage(title: String, message: String) {
        val snackbar = Snackbar.make(findViewById<FrameLayout>(R.id.container), message, Snackbar.LENGTH_SHORT)
        val sbView = snackbar.view
        sbView.setBackgroundResource(R.color.red)
        snackbar.show()
    }
}
