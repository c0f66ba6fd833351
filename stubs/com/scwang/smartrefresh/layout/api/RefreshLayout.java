// Stand-in for SmartRefreshLayout's RefreshLayout (com.scwang.smartrefresh.layout.api): the layout as its
// listeners receive it.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    /** Ends a refresh now. */
    void finishRefresh();

    /** Ends a refresh after the given milliseconds. */
    void finishRefresh(int delayed);

    /** Ends a load-more. */
    void finishLoadMore();
}
