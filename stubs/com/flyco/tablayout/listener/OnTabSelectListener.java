// Stand-in for FlycoTabLayout's OnTabSelectListener (com.flyco.tablayout): told when a tab is tapped.
package com.flyco.tablayout.listener;

public interface OnTabSelectListener {
    /** a tab other than the current one was tapped */
    void onTabSelect(int position);

    /** the current tab was tapped again */
    void onTabReselect(int position);
}
