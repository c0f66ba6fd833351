/*
 * Keeps a tab's title and selected and unselected icon resource ids and returns them through
 * CustomTabEntity's getters for FlycoTabLayout.
 */
package zmob.com.magnetman.adapter

import com.flyco.tablayout.listener.CustomTabEntity

class TabEntityAdapter(var title: String, var selectedIcon: Int,var unSelectedIcon: Int) : CustomTabEntity {
    override fun getTabTitle(): String {
        return title
    }

    override fun getTabSelectedIcon(): Int {
        return selectedIcon
    }

    override fun getTabUnselectedIcon(): Int {
        return unSelectedIcon
    }
}
