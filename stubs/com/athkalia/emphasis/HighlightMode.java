// Stand-in for the emphasis library's HighlightMode (com.athkalia:emphasis): how EmphasisTextView marks a match.
package com.athkalia.emphasis;

public enum HighlightMode {
    /** the matched characters are drawn in the highlight colour */
    TEXT
}
