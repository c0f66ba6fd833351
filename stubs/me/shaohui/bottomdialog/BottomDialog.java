/*
 * Stand-in for me.shaohui.bottomdialog's BottomDialog (not served by any registry): a
 * BaseBottomDialog whose close-on-outside-touch is set from outside (Kotlin: cancelOutside = ...).
 */
package me.shaohui.bottomdialog;

import android.view.View;

public abstract class BottomDialog extends BaseBottomDialog {

    private boolean cancelOutside = super.getCancelOutside();

    /** Nothing to bind here; subclasses bind their own views after calling this. */
    @Override
    public void bindView(View v) {
    }

    public void setCancelOutside(boolean cancelOutside) {
        this.cancelOutside = cancelOutside;
    }

    @Override
    public boolean getCancelOutside() {
        return cancelOutside;
    }
}
