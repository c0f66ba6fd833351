/*
 * Hosts the browser's three screens (home, web page, tab list) as child fragments in one container
 * and shows one at a time. On first view creation it builds each screen with its own presenter,
 * all wired to the main presenter held in the presenter field, so that field has to be assigned
 * before the view is created. Screen changes go through switchFragment, which hides the current
 * screen and shows the requested one. Each show also posts an event telling the main activity
 * whether to hide its bottom navigation.
 */
package zmob.com.magnetman.ui.broswer.main

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import org.greenrobot.eventbus.EventBus
import zmob.com.magnetman.R
import zmob.com.magnetman.ui.broswer.home.home.WebHomeFragment
import zmob.com.magnetman.ui.broswer.home.home.WebHomePresenter
import zmob.com.magnetman.ui.broswer.tab.WebTabFragment
import zmob.com.magnetman.ui.broswer.tab.WebTabPresenter
import zmob.com.magnetman.ui.broswer.webpage.WebPageFragment
import zmob.com.magnetman.ui.broswer.webpage.WebPagePresenter
import zmob.com.magnetman.ui.download.downloadPresenter.MainDownloadContract
import zmob.com.magnetman.ui.main.MainActivity

class WebMainFragment : Fragment(), WebMainContract.View, MainDownloadContract.View {

    /**
     * Set by the WebMainPresenter constructor and read in setupUI, which gives it to each child
     * presenter; a child presenter built while it is still unset gets null.
     */
    override var presenter: WebMainContract.Presenter? = null

    override var downloadPresenter: MainDownloadContract.Presenter? = null


    private var webHomeFragment: WebHomeFragment? = null
    private var webHomePresenter: WebHomePresenter? = null
    private var webPageFragment: WebPageFragment? = null
    private var webPagePresenter: WebPagePresenter? = null
    private var webTabFragment: WebTabFragment? = null
    private var webTabPresenter: WebTabPresenter? = null

    /**
     * The screen currently shown, or null before the first switch; switchFragment compares against
     * it to skip repeat switches and hides it before showing another.
     */
    private var lastFragment: Fragment? = null

    private var containerView: FrameLayout? = null
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_web_base, container, false)
        containerView = view as FrameLayout
        return containerView
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The screens are built once: a rebuilt view gets them back, with their presenters, from
        // the child manager.
        if (webHomeFragment == null) setupUI()
        showHomeFragment()
    }

    /**
     * Each child presenter receives the context, the main presenter and its own screen; the tab
     * presenter also gets the activity.
     */
    private fun setupUI() {
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()

        webHomeFragment = WebHomeFragment()
        webHomePresenter = WebHomePresenter(requireContext(), presenter, webHomeFragment)
        webPageFragment = WebPageFragment()
        webPagePresenter = WebPagePresenter(requireContext(), presenter, webPageFragment)
        webTabFragment = WebTabFragment()
        webTabPresenter = WebTabPresenter(requireContext(), requireActivity(), presenter, webTabFragment)

        transaction.add(R.id.web_main_content, webHomeFragment!!)
        transaction.add(R.id.web_main_content, webPageFragment!!)
        transaction.add(R.id.web_main_content, webTabFragment!!)
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    override fun showHomeFragment() {
        switchFragment(webHomeFragment!!)
        EventBus.getDefault().post(MainActivity.HideBottomNavigationMessageEvent(false))
    }

    override fun showWebPageFragment() {
        switchFragment(webPageFragment!!)
        EventBus.getDefault().post(MainActivity.HideBottomNavigationMessageEvent(false))
    }

    override fun showWebTabFragment() {
        switchFragment(webTabFragment!!)
        // Only the tab list asks for the bottom navigation to be hidden; the home and page screens
        // post false to bring it back.
        EventBus.getDefault().post(MainActivity.HideBottomNavigationMessageEvent(true))
    }

    /**
     * Example: with home shown, switching to the tab list hides home, adds the tab screen if it is
     * not yet attached, shows it and records it as current. commitAllowingStateLoss lets the
     * switch go through even after the activity has saved its state, instead of throwing.
     */
    private fun switchFragment(fragment: Fragment) {
        if (lastFragment == fragment) return
        val fm = childFragmentManager
        val transaction = fm.beginTransaction()
        lastFragment?.let { transaction.hide(it) }
        if (!fragment.isAdded) {
            transaction.add(R.id.web_main_content, fragment)
        }
        transaction.show(fragment).commitAllowingStateLoss()
        lastFragment = fragment
    }

    /**
     * Returns true only while home is current. On the page screen the press is passed to that
     * screen, and on the tab list it goes back to the page screen; both of these return false, as
     * does a null current screen.
     */
    override fun onBackPress(): Boolean {
        when (lastFragment) {
            webHomeFragment -> {
                return true
            }
            webPageFragment -> {
                webPageFragment!!.onBackPressed()
            }
            webTabFragment -> {
                showWebPageFragment()
            }
        }
        return false
    }

    override fun loadUrl(url: String) {
    }
}
