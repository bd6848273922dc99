package com.teltario.splendid;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.Switch;

import com.teltario.splendid.mode.ReadingModeAppFragment;

/**
 * The reading-mode screen that a settings host opens: the main switch in the action bar, the app
 * list below it.
 */
public class ReadingModeActivity extends Activity {
    private ReadingModeEnabler mReadingModeEnabler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mReadingModeEnabler = new ReadingModeEnabler(this);

        // ReadingModeAppFragment finds the enabler as the tag of this switch.
        Switch switchWidget = (Switch) getLayoutInflater().inflate(R.layout.reading_mode_switch, null);
        switchWidget.setTag(mReadingModeEnabler);
        mReadingModeEnabler.setSwitch(switchWidget);
        getActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_CUSTOM);
        getActionBar().setCustomView(switchWidget, new ActionBar.LayoutParams(ActionBar.LayoutParams.WRAP_CONTENT,
                ActionBar.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL | Gravity.END));

        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new ReadingModeAppFragment()).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mReadingModeEnabler.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mReadingModeEnabler.pause();
    }
}
