/*
 * Receives an item click from an adapter view together with the tab it belongs to.
 */
package com.teltario.splendid.mode;

import android.view.View;
import android.widget.AdapterView;

interface AppClickListener {
    public abstract void onItemClick(ReadingModeAppFragment.TabInfo tabInfo, AdapterView<?> parent, View v,
            int position, long id);
}
