package zmob.com.magnetman.data.local.website

/**
 * Desc:站点类型
 */
enum class WebsiteType {
    /**
     * Stored by ordinal, so HIT is 0 and FAVORITE is 1. Append new values only at the end.
     */
    HIT, //点击次数
    FAVORITE //收藏
}
