/*
 * Keeps a Switch and a list of registered view groups in step with a global integer system
 * setting, where 1 means on and anything else, including absent, means off. resume() reads the
 * setting, then attaches this object as the switch listener and registers a ContentObserver on the
 * setting, and pause() undoes both, so the two are meant to be called in pairs. A user toggle
 * writes the setting and starts a service in this package with the new state. The observer's
 * callback then re-reads the setting and enables or dims every registered group recursively.
 */
package com.teltario.splendid;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.preference.PreferenceActivity;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class ReadingModeEnabler implements CompoundButton.OnCheckedChangeListener {
    private final Context mContext;
    private Switch mSwitch;
    /**
     * Last known on/off state, re-read from the setting in setSwitch, addControlView and
     * updateSwitch, and taken directly from the switch on a toggle.
     */
    private boolean mEnable;
    /**
     * Groups added through addControlView; the contains check keeps a group from being added
     * twice.
     */
    private List<ViewGroup> viewList;
    private ReadingModeMainSwitchObserver mReadingModeMainSwitchObserver;

    private class ReadingModeMainSwitchObserver extends ContentObserver {
        public ReadingModeMainSwitchObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            Log.d("ReadingModeEnabler", "ReadingModeMainSwitchObserver onChange");
            updateSwitch();
        }
    }

    public ReadingModeEnabler(Context context) {
        mContext = context;
        // The no-argument Handler binds to the calling thread's Looper, so the constructor must
        // run on a looper thread and onChange is delivered there.
        mReadingModeMainSwitchObserver = new ReadingModeMainSwitchObserver(new Handler());
        viewList = new ArrayList<ViewGroup>();
    }
    public void resume() {
        updateSwitch();
        if (mSwitch != null) {
            // The listener is attached only after updateSwitch has set the checked state, so that
            // refresh does not run onCheckedChanged and write the setting back or start the
            // service.
            mSwitch.setOnCheckedChangeListener(this);
        }
        mContext.getContentResolver().registerContentObserver(
                Settings.System.getUriFor("asus_splendid_reading_mode_main_switch"),
                false, mReadingModeMainSwitchObserver);
    }
    public void pause() {
        if (mSwitch != null) {
            mSwitch.setOnCheckedChangeListener(null);
        }
        mContext.getContentResolver().unregisterContentObserver(mReadingModeMainSwitchObserver);
    }
    public void setSwitch(Switch switchWidget) {
        // Only the first switch is kept and later calls are ignored; no listener is attached here,
        // so toggles are handled only after resume().
        if(mSwitch == null){
        mSwitch = switchWidget;
        mEnable = Settings.System.getInt(mContext.getContentResolver(), "asus_splendid_reading_mode_main_switch", 0) == 1;
        mSwitch.setChecked(mEnable);
        }
    }
    public void  addControlView(ViewGroup view)
    {
        // A newly added group immediately gets the current state; a repeated add changes nothing.
        if(!viewList.contains(view)){
            mEnable = Settings.System.getInt(mContext.getContentResolver(), "asus_splendid_reading_mode_main_switch", 0) == 1;
            viewList.add(view);
            enableViewGroup(mEnable, view);
        }
    }
    public boolean isEnable() {
        return mEnable;
    }

    private void updateSwitch() {
        mEnable = Settings.System.getInt(mContext.getContentResolver(), "asus_splendid_reading_mode_main_switch", 0) == 1;
         if (mSwitch != null) {
             mSwitch.setChecked( mEnable);
         }
         enableViewGroupList(mEnable);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        mEnable = isChecked;
        mSwitch.setChecked(mEnable);
        // The view groups are not updated directly here; while resumed, this write fires the
        // registered observer, whose updateSwitch pass applies the new state to them.
        Settings.System.putInt(mContext.getContentResolver(), "asus_splendid_reading_mode_main_switch",  (mEnable)?1:0);
        Intent service_intent = new Intent();
        service_intent.setClassName("com.teltario.splendid", "com.teltario.splendid.TaskWatcherService5Level");
        // The extra carries 1 for on and 0 for off.
        service_intent.putExtra("asus.splendid.quicksetting.intent.extra.READER_MODE", (!mEnable)?0:1);
        mContext.startService(service_intent);
    }

    private void enableViewGroup(boolean enable, ViewGroup vg){
        if (null!=vg) {
            int i=0;
            boolean isMultiPane = false;
            // Multi-pane layout can only be detected when the context is a PreferenceActivity;
            // otherwise single-pane handling is used.
            if(mContext instanceof PreferenceActivity){
                isMultiPane = ((PreferenceActivity)mContext).onIsMultiPane();
            }
            for (i = 0 ; i<vg.getChildCount() ; i++)
            {
                View child = vg.getChildAt(i);
                switch(child.getId()){
                    case R.id.summary_id:
                        // In multi-pane mode the summary stays enabled and is dimmed through
                        // alpha, 0.8 when on and 0.4 when off.
                        if (isMultiPane){
                            if (enable){
                                child.setAlpha(0.8f);
                            }else{
                                child.setAlpha(0.4f);
                            }
                        }else{
                            child.setEnabled(enable);
                        }
                        break;
                    case R.id.checkbox:
                    case R.id.application_name:
                        // These views must carry a Boolean tag, or the cast or unboxing throws.
                        // The view ends up enabled only when both the tag and enable are true; for
                        // example, a tag of true with enable false gives disabled.
                        boolean tagEnabled = (Boolean)child.getTag();
                        if (!enable) {tagEnabled=enable;}
                        child.setEnabled(tagEnabled);
                        break;
                    default:
                    	child.setEnabled(enable);
                        break;
                }
                // Nested groups are handled after their own id, so a matching id on a group is
                // applied before its children are visited.
                if (child instanceof ViewGroup) {
                    enableViewGroup(enable,(ViewGroup)child);
                }
            }
        }
    }

    private void enableViewGroupList(boolean enable){
        if (!viewList.isEmpty()) {
            for(int j=0 ; j<viewList.size() ; j++){
                enableViewGroup(enable,viewList.get(j));
            }
        }
    }
}
