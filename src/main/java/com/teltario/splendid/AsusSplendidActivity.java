/*
 * Runs the display-colour settings screen. It binds to the command agent service, whose proxy the
 * tabs fetch through getCommandAgentService, and it puts an easy fragment and an advance fragment
 * into one container, both sharing one preferences data provider. Which advance fragment class is
 * used depends on Config's independent vivid HSV flag. The tab buttons swap which fragment is
 * shown. Cancel and OK call onCancel or onDone on the easy fragment and then on the advance
 * fragment before the activity finishes. mService is null until the connection arrives, so
 * anything that fetches it must cope with null.
 */
package com.teltario.splendid;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;

import com.teltario.splendid.data.PreferencesDataProvider;
import com.teltario.splendid.mode.AdvanceModeFragment;
import com.teltario.splendid.mode.AdvanceModeFragmentTCON;
import com.teltario.splendid.mode.EasyModeFragment;
import com.teltario.splendid.util.Config;
import com.teltario.splendid.util.Utils;
import com.teltario.splendidcommandagent.ISplendidCommandAgentService;

/**
 * The Easy and Advance tabs over one data provider, with Cancel and OK. Both tabs stay added, so
 * each keeps its edits while the other is shown.
 */
public class AsusSplendidActivity extends Activity implements View.OnClickListener {
    private Config mConfig;
    /**
     * Set only by the connection callbacks: null before onServiceConnected, and null again after a
     * disconnect.
     */
    private ISplendidCommandAgentService mService;
    /**
     * Records whether bindService succeeded, so onDestroy unbinds only a connection that was
     * bound; unbinding one that never bound throws IllegalArgumentException.
     */
    private boolean mBound = false;
    private EasyModeFragment mEasyModeFragment;
    private AdvanceModeFragment mAdvanceModeFragment;

    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mService = ISplendidCommandAgentService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            mService = null;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The tabs are made anew with their data provider; they load the stored settings on resume.
        super.onCreate(null);
        mConfig = new Config(this);
        setContentView(R.layout.asus_splendid_activity);

        // When this returns null nothing is bound, mBound stays false and mService stays null for
        // the activity's whole life.
        Intent explicitIntent = Utils.getExplicitIntent(this, ISplendidCommandAgentService.class.getName());
        if (explicitIntent != null) {
            mBound = bindService(explicitIntent, mConnection, Context.BIND_AUTO_CREATE);
        }

        // One provider for both tabs, so both read and write the same stored values.
        PreferencesDataProvider dataProvider = new PreferencesDataProvider(this);
        mEasyModeFragment = new EasyModeFragment();
        mEasyModeFragment.setDataProvider(dataProvider);
        // The advance tab's class is chosen once here from the config; setButtonAdvanceEnable and
        // the button handlers work with either through the AdvanceModeFragment type.
        mAdvanceModeFragment = mConfig.getIsIndependentVividHsv() ? new AdvanceModeFragmentTCON() : new AdvanceModeFragment();
        mAdvanceModeFragment.setDataProvider(dataProvider);
        // The easy tab resumes last, so a stored vivid on disables the advance tab after it loads.
        getFragmentManager().beginTransaction()
                .add(R.id.container, mAdvanceModeFragment)
                .add(R.id.container, mEasyModeFragment)
                .hide(mAdvanceModeFragment)
                .commit();

        findViewById(R.id.button_easy).setOnClickListener(this);
        findViewById(R.id.button_advance).setOnClickListener(this);
        findViewById(R.id.button_cancel).setOnClickListener(this);
        findViewById(R.id.button_ok).setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mBound) {
            unbindService(mConnection);
        }
    }

    public Config getConfig() {
        return mConfig;
    }

    public ISplendidCommandAgentService getCommandAgentService() {
        return mService;
    }

    /**
     * Greys the tab button and every control of the advance fragment together, so the advance
     * settings can be reached through neither path.
     */
    public void setButtonAdvanceEnable(boolean enable) {
        findViewById(R.id.button_advance).setEnabled(enable);
        mAdvanceModeFragment.setAllEnabled(enable);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_easy:
                getFragmentManager().beginTransaction().show(mEasyModeFragment).hide(mAdvanceModeFragment).commit();
                break;
            case R.id.button_advance:
                getFragmentManager().beginTransaction().show(mAdvanceModeFragment).hide(mEasyModeFragment).commit();
                break;
            case R.id.button_cancel:
                // Both fragments get the call, the hidden one as well, because each may hold
                // unsaved edits.
                mEasyModeFragment.onCancel();
                mAdvanceModeFragment.onCancel();
                finish();
                break;
            case R.id.button_ok:
                mEasyModeFragment.onDone();
                mAdvanceModeFragment.onDone();
                finish();
                break;
        }
    }
}
