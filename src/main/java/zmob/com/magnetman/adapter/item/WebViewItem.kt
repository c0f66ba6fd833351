/*
 * Holds a web entry's title plus an optional image and url, all mutable.
 */
package zmob.com.magnetman.adapter.item

class WebViewItem (
         var title: String,
         var image: String?,
          var url: String?)
