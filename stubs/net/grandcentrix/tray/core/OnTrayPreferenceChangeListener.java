/* Stand-in for net.grandcentrix.tray's listener of changed preferences (not served by any registry). */
package net.grandcentrix.tray.core;

import java.util.Collection;

public interface OnTrayPreferenceChangeListener {
    void onTrayPreferenceChanged(Collection<TrayItem> items);
}
