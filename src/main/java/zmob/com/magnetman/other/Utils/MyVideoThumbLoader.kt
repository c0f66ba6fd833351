package zmob.com.magnetman.other.Utils

import android.content.Context

/**
 * Video thumbnail loader. Its one user, RecordAdapter, only constructs it: the record covers are
 * loaded by Glide from the saved screenshot, so it has no members yet.
 */
class MyVideoThumbLoader(context: Context)
