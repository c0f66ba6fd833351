package zmob.com.magnetman;

import android.content.Context;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Umeng analytics 6.1.4 builds its database folders by hand as "/data/data/&lt;package&gt;/databases/", a host path
 * under Robolectric: these shadows (robolectric.properties) point both at the test's own databases folder.
 */
public final class UmengShadows {

    @Implements(className = "com.umeng.analytics.pro.v", isInAndroidSdk = false)
    public static class Store {
        @Implementation
        public static String a(Context context) {
            return context.getDatabasePath("ua.db").getParent() + "/";
        }
    }

    @Implements(className = "com.umeng.analytics.pro.d", isInAndroidSdk = false)
    public static class Cache {
        @Implementation
        public static String a(Context context) {
            return context.getDatabasePath("cc").getPath() + "/";
        }
    }
}
