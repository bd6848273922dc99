/*
 * Applies a display color mode when the service is started with an intent carrying one event
 * extra: a reading-mode toggle, a mode-setting change, a power-saver level, a demo enter or leave,
 * a direct screen-mode choice, a deferred command, boot completion, a user switch or a plug event.
 * onStartCommand copies the extras into fields and binds to a command agent service. doTask runs
 * only while the agent proxy is held; otherwise the intent is queued and replayed from
 * onServiceConnected. doTask picks one branch, which builds option strings and sends them through
 * SplendidCommand with mService, records the mode in the asus_splendid_screen_mode_option system
 * setting and updates a status notification. Screen modes are 0 (balance), 1 (reading), 2 (vivid)
 * and 3 (customized), as the notification switch shows, and every path through doTask ends in
 * stopSelf.
 */
package com.teltario.splendid;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.UserHandle;
import android.os.UserManager;
import android.provider.Settings;
import android.util.Log;

import java.util.ArrayList;

import com.teltario.splendid.data.PreferencesDataProvider;
import com.teltario.splendid.util.Config;
import com.teltario.splendid.util.Constants;
import com.teltario.splendid.util.Utils;
import com.teltario.splendidcommandagent.ISplendidCommandAgentService;

public class TaskWatcherService5Level extends Service {
    private static final String TAG = "TaskWatcherService5Level";
    /**
     * Fixed id, so each call to sendScreenModeNotify replaces or cancels the same single
     * notification instead of adding another one.
     */
    private static final int NOTIFICATION_SCREEN_MODE = 1;

    /**
     * These event fields hold the extras of the latest start. The value -1, or false, means the
     * extra was absent, and doTask tests them against -1 to choose its branch.
     */
    private boolean mIsBootComplete = false;
    private int mQuickSettingOnOff = -1;
    private int mModeSettingChangeMode = -1;
    private int mUserSwitched = -1;
    private int mDDSPluged = -1;
    private int mDemoappEnterLeave = -1;
    private int mChangeScreenMode = -1;
    private boolean mDoCommand = false;
    /**
     * True when the product name contains the marker checked in onStartCommand. The reading-mode
     * and restore builders then append a second -m section so that another panel gets the setting
     * too.
     */
    private boolean mSendBothPanelCommand = false;
    /**
     * Fallback screen mode, refreshed on each start and used when the system setting or the saved
     * temp mode has never been written.
     */
    private int mDefaultScreenMode;

    private Config mConfig = null;
    /**
     * Builds the Config once and reuses it for every later call in this service instance.
     */
    private Config getConfig() {
        if(mConfig==null) {
            mConfig = new Config(this);
        }
        return mConfig;
    }
    /**
     * Raw power-saver level; doChangeVividMode shifts and clamps it into a 0..5 level.
     */
    private int mPowerSaverChangeMode=-1;
    /**
     * AIDL proxy to the command agent, passed to every SplendidCommand call. It is null until
     * onServiceConnected and again after a disconnect, and onStartCommand uses that null test to
     * decide between running and queuing.
     */
    private ISplendidCommandAgentService mService;
    /**
     * Starts that arrived while mService was null, kept in arrival order. A queued null intent
     * replays with the event fields left over from the previous start.
     */
    private final ArrayList<Intent> mPendingStarts = new ArrayList<Intent>();
    private ServiceConnection mConnection = new ServiceConnection(){
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected");
            // Stub.asInterface wraps the raw binder in the proxy used for all display commands.
            mService = ISplendidCommandAgentService.Stub.asInterface(service);
            // Binding is asynchronous, so starts that arrive before it finds mService null are
            // queued; each is run again here, in order, so that no event is lost.
            while (mService != null && !mPendingStarts.isEmpty()) {
                // Because mService is now set, the replayed call runs doTask instead of queuing
                // again, so the loop drains the list. Flags and startId are passed as 0 because
                // the original values are not kept.
                onStartCommand(mPendingStarts.remove(0), 0, 0);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "onServiceDisconnected");
            // With the proxy cleared, later starts queue until a reconnect calls
            // onServiceConnected again.
            mService = null;
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Config config=getConfig();
        String product = config.getName();
        // Recomputed on every start from the product name, so the flag always matches the current
        // Config.
        if(product!=null && product.contains("A86_")) {
            mSendBothPanelCommand = true;
        } else {
            mSendBothPanelCommand = false;
        }

        // Read before the extras are parsed so that doQuickSettingOnOff and doChangeVividMode have
        // a fallback.
        mDefaultScreenMode = Utils.getDefaultScreenMode(this);
        Intent explicitIntent = Utils.getExplicitIntent(this, ISplendidCommandAgentService.class.getName());
        if(explicitIntent!=null) {
            // Binds on every start with BIND_AUTO_CREATE. If no explicit intent resolves and the
            // agent was never bound, mService stays null and starts are only queued.
            bindService(explicitIntent, mConnection, Context.BIND_AUTO_CREATE);
        }
        // Every extra is read again, so an extra missing from this start resets its field to -1 or
        // false. A null intent leaves the previous values in place.
        if(intent!=null){
            mIsBootComplete=intent.getBooleanExtra("boot_complete",false);
            mQuickSettingOnOff=intent.getIntExtra("asus.splendid.quicksetting.intent.extra.READER_MODE",-1);
            mModeSettingChangeMode=intent.getIntExtra("asus.splendid.modesetting.intent.extra.CHANGE_MODE",-1);
            mPowerSaverChangeMode=intent.getIntExtra("asus.splendid.powersaver.intent.extra.CHANGE_MODE", -1);
            mUserSwitched=intent.getIntExtra("asus.splendid.intent.extra.USER_SWITCHED", -1);
            mDDSPluged=intent.getIntExtra("asus.splendid.intent.extra.DDS_PLUGED", -1);
            mDemoappEnterLeave=intent.getIntExtra("asus.splendid.demoapp.intent.extra.ENTER_LEAVE", -1);
            mChangeScreenMode=intent.getIntExtra("asus.splendid.quicksetting.intent.extra.SCREEN_MODE", -1);
            mDoCommand=intent.getBooleanExtra("asus.do.command", false);
        }
        // Runs now when the agent is bound; otherwise onServiceConnected replays this intent
        // later.
        if(mService!=null){
            doTask();
        } else {
            mPendingStarts.add(intent);
        }

        // START_NOT_STICKY: a killed service is not restarted just to receive a null intent.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Pairs with the bindService calls made in onStartCommand.
        unbindService(mConnection);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind; the service is driven only by start intents.
        return null;
    }

    /**
     * Handles one start event from the field values and always stops the service afterwards. The
     * boot, user-switch and plug events restore the stored mode. The other events are checked one
     * after another, and the first field that is not -1 wins.
     */
    private void doTask() {
        // Only the foreground user's instance applies display commands; other users stop at once.
        if(UserManager.supportsMultipleUsers()) {
            if(ActivityManager.getCurrentUser()!=UserHandle.myUserId()) {
                if (Constants.DEBUG) Log.d(TAG, "doTask: not current user, ignore!");
                stopSelf();
                return;
            }  else {
                if (Constants.DEBUG) Log.d(TAG, "doTask: current user.");
            }
        }

        // The screen-on state decides whether the boot command is sent now or deferred, and
        // whether a deferred command runs.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Example: a start with quick setting 1 and screen mode 2 runs only
        // doQuickSettingOnOff(1). A start that also has boot_complete true skips this whole chain
        // and restores the stored mode instead.
        if(!mIsBootComplete && mUserSwitched==-1 && mDDSPluged==-1) {
            if(mQuickSettingOnOff!=-1){
                if (Constants.DEBUG) Log.d(TAG, "quick_setting_on_off:" + mQuickSettingOnOff);
                doQuickSettingOnOff(mQuickSettingOnOff);
            } else if(mModeSettingChangeMode!=-1){
                if (Constants.DEBUG) Log.d(TAG, "mode_setting_change_mode:" + mModeSettingChangeMode);
                // The extra's value is only logged: any value other than -1 turns reading mode on.
                // This branch neither updates the screen-mode setting nor posts a notification.
                doReadingMode(this, false);
            } else if(mPowerSaverChangeMode!=-1){
                if (Constants.DEBUG) Log.d(TAG, "power_saver_change_mode:" + mPowerSaverChangeMode);
                doChangeVividMode(this, mPowerSaverChangeMode);
            } else if(mDemoappEnterLeave!=-1){
                // 1 means enter and any other value that is not -1 means leave.
                switchDemoappMode(this, mDemoappEnterLeave==1);
            } else if(mChangeScreenMode!=-1) {
                doChangeScreenMode(mChangeScreenMode, false);
                // The command is sent first, then the notification and the setting follow the
                // requested mode, so later restores read this value.
                sendScreenModeNotify(mChangeScreenMode);

                // Update screen mode setting.
                Settings.System.putInt(getContentResolver(),
                        "asus_splendid_screen_mode_option",
                        mChangeScreenMode);
            } else if(mDoCommand && pm.isScreenOn()) {
                // restore screen mode
                int screen_mode = Settings.System.getInt(getContentResolver(), "asus_splendid_screen_mode_option", -1);
                // -1 means the setting was never written; getLastScreenMode rebuilds the mode from
                // the reading switch, the vivid preference and the saved color.
                if(screen_mode==-1){
                    screen_mode = getLastScreenMode();
                }

                // update screen mode setting.
                Settings.System.putInt(getContentResolver(), "asus_splendid_screen_mode_option", screen_mode);

                // mDoCommand is true here, so the command carries the -b true boot option.
                doChangeScreenMode(screen_mode, mDoCommand);
                sendScreenModeNotify(screen_mode);

                SharedPreferences pref = getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
                // Clears the flag that the boot branch sets when the screen is off. commit()
                // writes it before stopSelf runs.
                pref.edit().putBoolean("asus.splendid.boot.complete.command", false).commit();
            }
        } else { //mIsBootComplete==true || mUserSwitched!=-1 || mDDSPluged!=-1.
            // if screen off, delay send boot-COMMAND
            // else, do COMMAND!
            if(mIsBootComplete && !pm.isScreenOn()) {
                SharedPreferences pref = getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
                // Screen off at boot: no command is sent, and the flag records that the boot
                // command is still owed.
                pref.edit().putBoolean("asus.splendid.boot.complete.command", true).commit();
            } else {
                // restore screen mode
                int screen_mode = Settings.System.getInt(getContentResolver(), "asus_splendid_screen_mode_option", -1);
                // Same fallback as the deferred-command branch. The later call passes
                // mIsBootComplete, so -b true is added only for the boot event and not for a user
                // switch or a plug.
                if(screen_mode==-1){
                    screen_mode = getLastScreenMode();
                }

                // update screen mode setting.
                Settings.System.putInt(getContentResolver(), "asus_splendid_screen_mode_option", screen_mode);

                // do screen mode
                doChangeScreenMode(screen_mode, mIsBootComplete);

                // send notify.
                sendScreenModeNotify(screen_mode);
            }
        }
        // Ends this start. Each queued intent replayed from onServiceConnected also reaches this
        // call.
        stopSelf();
    }

    /**
     * Derives a mode when the setting is missing. Reading switch 1 gives 1. Otherwise the vivid
     * preference, which defaults from Config, gives 2. Otherwise the last saved color is compared
     * with the default: a different color gives 3 and an equal one keeps 0. Example: switch 0,
     * vivid false and saved color equal to the default returns 0.
     */
    private int getLastScreenMode() {
        // restore screen mode
        int screen_mode = 0;

        // get value from setting.
        int reading_mode = Settings.System.getInt(getContentResolver(), "asus_splendid_reading_mode_main_switch", 0);
        SharedPreferences pref = getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
        boolean is_vivid = pref.getBoolean("asus.splendid.last.enable.vivid", getConfig().getIsVividDefault());

        if(reading_mode==1){ // on
            screen_mode = 1;
        } else {
            if(is_vivid){
                screen_mode = 2;
            } else {
                Config config = getConfig();
                PreferencesDataProvider dataProvider =
                        new PreferencesDataProvider(this);
                // A two-panel device whose config name contains "pad", in any case, reads the
                // pad-specific saved color; every other device reads the regular one.
                boolean isTwoPanelAndOnPadMode = config.getIsTwoPanel()
                        && config.getName().toLowerCase().contains("pad");
                SplendidColor color_default = SplendidColor.getDefault(config);
                SplendidColor color;
                if(isTwoPanelAndOnPadMode){
                    color = SplendidColor.getLastColorForPadOrPhone(
                            dataProvider,
                            config,
                            isTwoPanelAndOnPadMode);
                } else {
                    color = SplendidColor.getLastColor(
                            dataProvider,
                            config
                            );
                }

                // Only a color that differs from the Config default counts as customized; an equal
                // color leaves mode 0.
                if(!color.equals(color_default)){
                    screen_mode = 3;
                }
            }
        }
        return screen_mode;
    }

    /**
     * Maps a screen mode to an icon and a summary string, then posts or cancels the single
     * notification. Mode 0 cancels it. A value outside 0..3 matches no case, so it keeps the
     * initial glasses icon and reading summary and is still posted.
     */
    private void sendScreenModeNotify(int screen_mode) {
        Intent notificationIntent = new Intent();
        notificationIntent.setClassName("com.teltario.splendid", "com.teltario.splendid.AsusSplendidActivity");
        // Tapping the notification launches the activity named by setClassName.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);
        boolean show_notification = true;
        String title = getString(R.string.app_name);
        int resId = R.drawable.sytem_notification_glasses;
        int summary_resId = R.string.notification_reading_mode_summary;

        switch(screen_mode) {
            case 0:
                resId = R.drawable.asus_notification_ic_screenmode_blance;
                summary_resId = R.string.notification_balance_mode_title;
                show_notification = false;
                break;
            case 1:
                // On this branch mode 1 uses the blue-light-filter icon and the _L summary string
                // instead of the reading ones.
                if(Utils.isAndroidL(this)) {
                    summary_resId = R.string.notification_reading_mode_title_L;
                    resId = R.drawable.asus_notification_ic_screenmode_bluelightfilter;
                } else {
                    summary_resId = R.string.notification_reading_mode_title;
                    resId = R.drawable.asus_notification_ic_screenmode_reading;
                }
                break;
            case 2:
                resId = R.drawable.asus_notification_ic_screenmode_vivid;
                summary_resId = R.string.notification_vivid_mode_title;
                break;
            case 3:
                resId = R.drawable.asus_notification_ic_screenmode_customized;
                summary_resId = R.string.notification_customized_mode_title;
                break;
        }

        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // We do NOT create notification, if user use original screen mode!
        if(show_notification) {
            Notification notification = new Notification.Builder(this)
                .setSmallIcon(resId)
                .setWhen(System.currentTimeMillis())
                .setContentTitle(title)
                .setContentText(getString(summary_resId))
                .setContentIntent(pendingIntent).build();
            // Posting with the fixed id replaces any earlier screen-mode notification.
            notificationManager.notify(NOTIFICATION_SCREEN_MODE, notification);
        } else {
            // Ensure cancel.
            notificationManager.cancel(NOTIFICATION_SCREEN_MODE);
        }
    }

    /**
     * Modes 0, 2 and 3 rebuild the display from the saved colors and store the mode as the temp
     * value. Mode 1 runs reading mode. Any other value sends nothing and stores nothing.
     */
    private void doChangeScreenMode(int screen_mode_option, boolean isBoot) {
        switch(screen_mode_option) {
            case 0:
            case 2:
            case 3:
                // DO NOT call doReadingMode.
                restoreLastSetting(this, screen_mode_option, isBoot);
                SharedPreferences pref = getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
                // doQuickSettingOnOff reads this temp value when reading mode is turned off, so it
                // is the mode the display returns to.
                pref.edit().putInt("asus.splendid.screen.mode.option.temp", screen_mode_option).commit();
                break;
            case 1:
                doReadingMode(this, isBoot);
                break;
        }
    }

    /**
     * isOn 1 turns reading mode on and remembers the mode in use; any other value restores the
     * remembered mode. Example: setting 3, toggle on gives temp 3 and setting 1; toggle off runs
     * restoreLastSetting with 3 and writes 3 back to the setting.
     */
    private void doQuickSettingOnOff(int isOn){
        SharedPreferences pref = getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
        int target_screen_mode;

        if(isOn==1){
            // READING MODE ON
            doReadingMode(this, false);
            target_screen_mode = 1;

            // Keep an original mode!
            int screen_mode = Settings.System.getInt(getContentResolver(), "asus_splendid_screen_mode_option", mDefaultScreenMode);
            // Skipping when the setting is already 1 keeps reading mode itself from being saved as
            // the mode to return to.
            if(screen_mode!=1) {
                pref.edit().putInt("asus.splendid.screen.mode.option.temp", screen_mode).commit();
            }
        } else {
            // READING MODE OFF
            // restore original screen mode!
            int original_screen_mode = pref.getInt("asus.splendid.screen.mode.option.temp", mDefaultScreenMode);
            restoreLastSetting(this, original_screen_mode, false);
            target_screen_mode = original_screen_mode;
        }

        // Update screen mode setting.
        Settings.System.putInt(getContentResolver(),
                "asus_splendid_screen_mode_option",
                target_screen_mode);

        sendScreenModeNotify(target_screen_mode);
    }

    /**
     * Sends the reading-mode option to the hardware and then sets the reading main switch to 1,
     * whether or not a command succeeded. Devices that need both gamma and HSV get one combined
     * command. Other devices get a color-temperature command and an HSV command, each sent only if
     * its command exists.
     */
    private void doReadingMode(Context context, boolean isBoot) {
        SharedPreferences sharedPreferences = getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
        Config config = getConfig();
        int option = sharedPreferences.getInt("READINGMODE_OPTION", 0);
        // sanity-check!.
        if(option<0 || option>4) {
            option = 0;
        }
        String reading_mode=Constants.READING_MODE_OPTION2LUT[option];
        Log.d(TAG, "Reading-mode option: " + reading_mode);

        // On boot every command string starts with "-b true"; otherwise it starts with an empty
        // string, leaving a leading space before the options.
        String bootCmd = isBoot? "-b true" : "";

        // The combined command goes to command 0 when gamma exists, else to command 1; the same -d
        // and -r value is sent either way.
        if (config.needBothGammaAndHSV()) {
            if(SplendidCommand.isGammaExists()) {
                try {
                    SplendidCommand.run(mService,
                            0,
                            bootCmd + " -d " + reading_mode + " -r " + reading_mode,
                            config.getDDSMode());
                } catch (Exception e) {
                    Log.w(TAG, "run command error!" + e);
                }
            } else if(SplendidCommand.isHSVExists()) {
                try {
                    SplendidCommand.run(mService,
                            1,
                            bootCmd + " -d " + reading_mode + " -r " + reading_mode,
                            config.getDDSMode());
                } catch (Exception e) {
                    Log.w(TAG, "run command error!" + e);
                }
            } else {
                Log.d(TAG, "Both GammaSetting and HSVSetting not exist!");
            }
        } else {
            // ctCmd carries the -d option and hsvCmd the -r or HSV options. When both are 2, the
            // agent receives two separate commands on the same id.
            int ctCmd, hsvCmd;
            if (config.getName().contains("A80")) {
                // A80 uses the same command for color temperature and HSV.
                ctCmd = hsvCmd = 2;
            } else {
                ctCmd = 0;
                hsvCmd = 1;
            }

            if (SplendidCommand.isCommandExists(ctCmd)) {
                try {
                    int dds_mode=config.getDDSMode();
                    if(mSendBothPanelCommand) {
                            // ONLY A86 path!
                            String another_cmd = (dds_mode==1)?" -m 2":" -m 1";
                            another_cmd+= " -d " + reading_mode;
                            SplendidCommand.run(mService, ctCmd, bootCmd + " -d " + reading_mode + another_cmd, dds_mode);
                    } else {
                        SplendidCommand.run(mService, ctCmd, bootCmd + " -d " + reading_mode, dds_mode);
                    }
                } catch(Exception e) {
                    Log.w(TAG, "run command error!" + e);
                }
            } else {
                Log.d(TAG, SplendidCommand.COMMAND_NAME_LIST[ctCmd] + " not exist!");
            }

            if (SplendidCommand.isCommandExists(hsvCmd)) {
                try{
                    int dds_mode=config.getDDSMode();
                    // The Config default color is sent with vivid off and the reading value. The
                    // second call, made only for both panels, differs from the first just in the
                    // boolean, which is the negation of isTwoPanelAndOnPadMode the first time and
                    // the value itself the second time.
                    if(config.getIsIndependentVividHsv()) {
                        boolean isTwoPanelAndOnPadMode = config.getIsTwoPanel()
                                && config.getName().toLowerCase().contains("pad");
                        SplendidColor color = SplendidColor.getDefault(config);
                        SplendidCommand.doCommandHSV(mService,
                                                     color,
                                                     !isTwoPanelAndOnPadMode,
                                                     color,
                                                     bootCmd + " -v false -r " + reading_mode,
                                                     hsvCmd);

                        if(mSendBothPanelCommand) {
                            SplendidCommand.doCommandHSV(mService,
                                                         color,
                                                         isTwoPanelAndOnPadMode,
                                                         color,
                                                         bootCmd + " -v false -r " + reading_mode,
                                                         hsvCmd);
                        }
                    } else {
                        SplendidCommand.run(mService, hsvCmd, bootCmd + " -r " + reading_mode, dds_mode);
                    }
                } catch(Exception e) {
                    Log.w(TAG, "run command error!" + e);
                }
            } else {
                Log.d(TAG, SplendidCommand.COMMAND_NAME_LIST[hsvCmd] + " not exist!");
            }
        }

        // Save.
        Settings.System.putInt(getContentResolver(), "asus_splendid_reading_mode_main_switch", 1);
    }

    /**
     * Acts only on devices that need both gamma and HSV, and only while the screen-mode setting is
     * 2. Level minus 24 is clamped to 0..5; for example, 27 gives 3, 20 gives 0 and 40 gives 5. It
     * is then sent on command 0 with vivid on and the last color temperature.
     */
    private void doChangeVividMode(Context context, int didim_level) {
        Config config = getConfig();
        if (config.needBothGammaAndHSV()) {
            try {
                SharedPreferences sharedPreferences = context.getSharedPreferences("asus.preference.splendid", Context.MODE_PRIVATE);
                int didim = didim_level-24;
                if(didim<0){
                    didim=0;
                } else if(didim>5){
                    didim=5;
                }

                // Only update di dim for vivide mode!
                if (Settings.System.getInt(getContentResolver(),
                        "asus_splendid_screen_mode_option",
                        mDefaultScreenMode) == 2) {
                    // 10 is the default slider value when no color temperature was saved; Utils
                    // converts it into the -d argument.
                    int process = sharedPreferences.getInt("asus.splendid.last.colortemperature", 10);
                    String degree = Utils.convertProcessToColorTemp(process);
                    SplendidCommand.run(mService, 0, "-v true -d " + degree + " -didim " + didim, config.getDDSMode());
                } else {
                    if (Constants.DEBUG) Log.d(TAG, "Only for TF501T, power saver mode change, but vivid mode off, ignore!");
                }
            }  catch (Exception e) {
                Log.w(TAG, "run command error!" + e);
            }
        } else {
            if (Constants.DEBUG) Log.d(TAG, "May not be TF501T, ignore!");
        }
    }

    /**
     * Rebuilds the display from saved data for a mode, then sets the reading main switch to 0, so
     * getLastScreenMode later stops reporting reading mode. The saved slider value and last color
     * come from pad keys in two-panel pad mode and from the regular keys otherwise. Mode 2 sends
     * vivid on, mode 3 the saved color, and 0 or any other value the default color.
     */
    private void restoreLastSetting(Context context, int screen_mode, boolean isBoot) {
        Config config = getConfig();
        PreferencesDataProvider dataProvider =
                new PreferencesDataProvider(context);
        boolean isTwoPanelAndOnPadMode = config.getIsTwoPanel()
                && config.getName().toLowerCase().contains("pad");
        SplendidColor color_default = SplendidColor.getDefault(config);
        SplendidColor color;
        int process;

        if(isTwoPanelAndOnPadMode){
            process = dataProvider.getInt("asus.splendid.last.colortemperature.pad", 10);
            color = SplendidColor.getLastColorForPadOrPhone(
                    dataProvider,
                    config,
                    isTwoPanelAndOnPadMode);
        } else {
            process = dataProvider.getInt("asus.splendid.last.colortemperature", 10);
            color = SplendidColor.getLastColor(
                    dataProvider,
                    config
                    );
        }

        String bootCmd = isBoot? "-b true" : "";

        // One combined command per device. Example: mode 2, not boot, gives " -v true -d X", where
        // X is the converted slider value; it goes to command 0 when gamma exists, else to command
        // 1.
        if (config.needBothGammaAndHSV()) {
            if(SplendidCommand.isGammaExists()) {
                try {
                    String ct_cmd = Utils.convertProcessToColorTemp(process);
                    String hsv_cmd;
                    switch(screen_mode) {
                        case 0:
                            hsv_cmd = Utils.convertColorHSV(color_default);
                            break;
                        case 2:
                            hsv_cmd = "-v true";
                            break;
                        case 3:
                            hsv_cmd = Utils.convertColorHSV(color);
                            break;
                        default:
                            hsv_cmd = Utils.convertColorHSV(color_default);
                            break;
                    }
                    SplendidCommand.run(mService,
                            0,
                            bootCmd + " " + hsv_cmd + " -d " + ct_cmd,
                            config.getDDSMode());
                }  catch (Exception e) {
                    Log.w(TAG, "run command error!" + e);
                }
            } else if(SplendidCommand.isHSVExists()) {
                try {
                    String ct_cmd = Utils.convertProcessToColorTemp(process);
                    String hsv_cmd;
                    switch(screen_mode) {
                        case 0:
                            hsv_cmd = Utils.convertColorHSV(color_default);
                            break;
                        case 2:
                            hsv_cmd = "-v true";
                            break;
                        case 3:
                            hsv_cmd = Utils.convertColorHSV(color);
                            break;
                        default:
                            hsv_cmd = Utils.convertColorHSV(color_default);
                            break;
                    }
                    SplendidCommand.run(mService,
                            1,
                            bootCmd + " " + hsv_cmd + " -d " + ct_cmd,
                            config.getDDSMode());
                }  catch (Exception e) {
                    Log.w(TAG, "run command error!" + e);
                }
            } else {
                Log.d(TAG, "Both GammaSetting and HSVSetting not exist!");
            }
        } else {
            int ctCmd, hsvCmd;
            if (config.getName().contains("A80")) {
                // A80 uses the same command for color temperature and HSV.
                ctCmd = hsvCmd = 2;
            } else {
                ctCmd = 0;
                hsvCmd = 1;
            }

            if (SplendidCommand.isCommandExists(ctCmd)) { // Gamma mode.
                try {
                    int dds_mode=config.getDDSMode();
                    if(mSendBothPanelCommand) {
                            // ONLY A86 path!
                            String cmd = Utils.convertProcessToColorTemp(process);
                            int another_ct;
                            if(dds_mode==1) {
                                 another_ct = dataProvider.getInt("asus.splendid.last.colortemperature.pad", 10);
                            } else {
                                 another_ct = dataProvider.getInt("asus.splendid.last.colortemperature", 10);
                            }
                            String another_cmd = (dds_mode==1)?" -m 2":" -m 1";
                            another_cmd+= " -d " + Utils.convertProcessToColorTemp(another_ct);

                            SplendidCommand.run(mService, ctCmd, bootCmd + " -d " + cmd + another_cmd, config.getDDSMode());
                    } else {
                        String cmd = Utils.convertProcessToColorTemp(process);
                        SplendidCommand.run(mService, ctCmd, bootCmd + " -d " + cmd, config.getDDSMode());
                    }
                }  catch (Exception e) {
                    Log.w(TAG, "run command error!" + e);
                }
            } else {
                Log.d(TAG, SplendidCommand.COMMAND_NAME_LIST[ctCmd] + " not exist!");
            }

            if (SplendidCommand.isCommandExists(hsvCmd)) { // HSV mode.
                try{
                    // Each panel gets a target color and vivid flag for the mode: 2 gives the
                    // default color with vivid on, 3 gives the saved color with vivid off, and
                    // anything else gives the default color with vivid off.
                    if(config.getIsIndependentVividHsv()) {
                        SplendidColor targetColor;
                        String vivid_command;
                        switch(screen_mode) {
                            case 2:
                                targetColor = color_default;
                                vivid_command = "-v true";
                                break;
                            case 3:
                                targetColor = color;
                                vivid_command = "-v false";
                                break;
                            case 0:
                                //  FALLTHROUGH.
                            default:
                                targetColor = color_default;
                                vivid_command = "-v false";
                                break;
                        }
                        SplendidCommand.doCommandHSV(mService,
                                                     targetColor,
                                                     !isTwoPanelAndOnPadMode,
                                                     color_default,
                                                     bootCmd + " " + vivid_command,
                                                     hsvCmd);

                        if(mSendBothPanelCommand) {
                            // A second Config built with the pad-mode flag supplies the other
                            // panel's default color. Its saved color is read through the lookup
                            // that the first panel did not use, and it is sent with the flipped
                            // boolean.
                            Config another_config = new Config(context, isTwoPanelAndOnPadMode);
                            SplendidColor another_color_default = SplendidColor.getDefault(another_config);
                            SplendidColor another_color;
                            if(isTwoPanelAndOnPadMode) {
                                another_color = SplendidColor.getLastColor(
                                    dataProvider,
                                    another_config);
                            } else {
                                another_color = SplendidColor.getLastColorForPadOrPhone(
                                        dataProvider,
                                        another_config,
                                        !isTwoPanelAndOnPadMode);
                            }
                            switch(screen_mode) {
                                case 2:
                                    targetColor = another_color_default;
                                    vivid_command = "-v true";
                                    break;
                                case 3:
                                    targetColor = another_color;
                                    vivid_command = "-v false";
                                    break;
                                case 0:
                                    //  FALLTHROUGH.
                                default:
                                    targetColor = another_color_default;
                                    vivid_command = "-v false";
                                    break;
                            }
                            SplendidCommand.doCommandHSV(mService,
                                                         targetColor,
                                                         isTwoPanelAndOnPadMode,
                                                         another_color_default,
                                                         bootCmd + " " + vivid_command,
                                                         hsvCmd);
                        }
                    } else {
                        // Without independent vivid HSV, a single option string is built per mode
                        // exactly as in the combined path, but without -d.
                        String hsv_cmd;
                        switch(screen_mode) {
                            case 0:
                                hsv_cmd = Utils.convertColorHSV(color_default);
                                break;
                            case 2:
                                hsv_cmd = "-v true";
                                break;
                            case 3:
                                hsv_cmd = Utils.convertColorHSV(color);
                                break;
                            default:
                                hsv_cmd = Utils.convertColorHSV(color_default);
                                break;
                        }
                        SplendidCommand.run(mService, hsvCmd, bootCmd + " " + hsv_cmd, config.getDDSMode());
                    }
                }  catch (Exception e) {
                    Log.w(TAG, "run command error!" + e);
                }
            } else {
                Log.d(TAG, SplendidCommand.COMMAND_NAME_LIST[hsvCmd] + " not exist!");
            }
        }

        // Save.
        Settings.System.putInt(getContentResolver(), "asus_splendid_reading_mode_main_switch", 0);
    }

    /**
     * Entering demo forces mode 2 and leaving forces mode 0. Unlike doChangeScreenMode, this
     * leaves the temp mode used by the reading toggle untouched.
     */
    private void switchDemoappMode(Context context, boolean isEnter) {
        int set_screen_mode;
        if(isEnter){
            set_screen_mode=2;
        } else {
            set_screen_mode=0;
        }

        // Not boot, so no -b option; the setting and notification follow the forced mode.
        restoreLastSetting(context, set_screen_mode, false);

        // Update screen mode setting.
        Settings.System.putInt(getContentResolver(),
                "asus_splendid_screen_mode_option",
                set_screen_mode);

        sendScreenModeNotify(set_screen_mode);
    }

}
