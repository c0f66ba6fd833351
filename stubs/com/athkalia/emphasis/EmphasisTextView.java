// Stand-in for the emphasis library's EmphasisTextView (com.athkalia:emphasis): a TextView that colours every
// occurrence of a given text in its current text.
package com.athkalia.emphasis;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmphasisTextView extends TextView {
    private String textToHighlight;
    private int textHighlightColor;
    private boolean caseInsensitive;
    private HighlightMode highlightMode = HighlightMode.TEXT;

    public EmphasisTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTextToHighlight(String textToHighlight) {
        this.textToHighlight = textToHighlight;
    }

    /** @return the colour resource id given to {@link #setTextHighlightColor(int)} */
    public int getTextHighlightColor() {
        return textHighlightColor;
    }

    /** @param colorRes a colour resource id (e.g. R.color.red) */
    public void setTextHighlightColor(int colorRes) {
        this.textHighlightColor = colorRes;
    }

    public boolean isCaseInsensitive() {
        return caseInsensitive;
    }

    public void setCaseInsensitive(boolean caseInsensitive) {
        this.caseInsensitive = caseInsensitive;
    }

    public HighlightMode getHighlightMode() {
        return highlightMode;
    }

    public void setHighlightMode(HighlightMode highlightMode) {
        this.highlightMode = highlightMode;
    }

    /** Colours every occurrence of the text to highlight in the current text (earlier highlights are dropped). */
    public void highlight() {
        String text = getText().toString();
        SpannableString spannable = new SpannableString(text);
        if (textToHighlight != null && !textToHighlight.isEmpty() && textHighlightColor != 0) {
            int color = ContextCompat.getColor(getContext(), textHighlightColor);
            int length = textToHighlight.length();
            for (int i = 0; i + length <= text.length(); i++) {
                if (text.regionMatches(caseInsensitive, i, textToHighlight, 0, length)) {
                    spannable.setSpan(new ForegroundColorSpan(color), i, i + length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    i += length - 1;
                }
            }
        }
        setText(spannable);
    }
}
