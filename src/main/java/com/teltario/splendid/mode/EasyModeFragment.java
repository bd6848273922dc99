/*
 * Shows an easy display-tuning screen with a color temperature slider and a Vivid switch, and
 * sends each choice to the display through the command agent service. onLoadSettingData fills the
 * controls from saved values, using ".pad" keys when the two-panel config's name contains "pad".
 * For each setting the fragment tracks three values: the current one, the saved one and the one
 * last sent to the display. Slider and switch callbacks send preview commands when isPreview() is
 * true, and onDone saves and sends whatever is still pending, while onCancel puts the saved values
 * back on the display. setEnableButtonAndText gets two flags, which say whether the current values
 * differ from the saved ones and from the defaults.
 */
package com.teltario.splendid.mode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.teltario.splendid.AsusSplendidActivity;
import com.teltario.splendid.R;
import com.teltario.splendid.SplendidCommand;
import com.teltario.splendid.util.Constants;
import com.teltario.splendid.util.Utils;
import com.teltario.splendidcommandagent.ISplendidCommandAgentService;

public class EasyModeFragment extends BaseModeFragment
    implements CompoundButton.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {

    private Activity mActivity = null;
    private ViewGroup mContainer = null;

    private SeekBar mColorTemperatureSeekBar;
    private Switch mBtnVivid;
    private TextView mTemperatureDegree;
    /**
     * Current slider position, 0 to 20, which is shown to the user as -10 to +10.
     */
    private int mProgress;
    /**
     * Saved value read in onLoadSettingData, used for reset-to-last and for cancel.
     */
    private int mProgress_last;
    /**
     * Value last sent by doCommand(int); onDone and onCancel compare against it to skip commands
     * the display already has.
     */
    private int mProgress_last_changed;
    private int mProgress_default;
    /**
     * Kept false while onLoadSettingData moves the slider, so onProgressChanged sends no preview
     * command during loading.
     */
    private boolean mInitProgress;
    private boolean mEnableVivid;
    private boolean mLastEnableVivid;
    /**
     * Vivid state last sent by doCommand(boolean), the switch counterpart of
     * mProgress_last_changed.
     */
    private boolean mLastEnableVividChanged;
    private boolean isTwoPanelAndOnPadMode;
    private ISplendidCommandAgentService mService;

    public EasyModeFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Matching "pad" after lower-casing ignores case, so "Pad" or "PAD" in the config name
        // also selects the pad keys.
        isTwoPanelAndOnPadMode = mConfig.getIsTwoPanel() && mConfig.getName().toLowerCase().contains("pad");

        View viewMain = inflater.inflate(R.layout.asus_splendid_tab_easy, container, false);

        // The midpoint of the 0 to 20 range, which convertProcessToText shows as "0 ".
        mProgress_default = 10;

        mColorTemperatureSeekBar = (SeekBar) viewMain.findViewById(R.id.seekBar_color_temperture);
        // A max of 20 gives 21 positions; subtracting 10 maps them to -10 through +10.
        mColorTemperatureSeekBar.setMax(20);
        mColorTemperatureSeekBar.setOnSeekBarChangeListener(this);

        mBtnVivid = (Switch) viewMain.findViewById(R.id.switch_Vivid);
        mBtnVivid.setOnCheckedChangeListener(this);

        mTemperatureDegree = (TextView) viewMain.findViewById(R.id.temperature_degree);

        mContainer = (ViewGroup) viewMain.findViewById(R.id.easy_view);
        // if the advanceUiMode == 0, hide the Vivid row
        if (mConfig.getAdvanceUiMode() == 0) {
            viewMain.findViewById(R.id.vivid_row).setVisibility(View.GONE);
        }

        return viewMain;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetched again on each resume; the doCommand methods also fetch it lazily if it is still
        // null.
        mService = ((AsusSplendidActivity) mActivity).getCommandAgentService();
    }

    /**
     * Restores the saved values, sending preview commands only for a value that actually changed,
     * and always writes both values to the data provider; the first button flag is false because
     * the values now equal the saved ones.
     */
    private void resetToLastSetting() {
        if (mProgress != mProgress_last) {
            mProgress = mProgress_last;
            mColorTemperatureSeekBar.setProgress(mProgress);
            if (isPreview()) {
                doCommand(mProgress);
            }
        }
        getDataProvider().setProgress(mProgress);

        if (mEnableVivid != mLastEnableVivid) {
            mEnableVivid = mLastEnableVivid;
            // If the state changes, setChecked calls onCheckedChanged, which also toggles the
            // Advance button.
            mBtnVivid.setChecked(mEnableVivid);
            if (isPreview()) {
                doCommand(mEnableVivid);
            }
        }
        getDataProvider().setVivid(mEnableVivid);

        setEnableButtonAndText(false, !isEqualDefaultSetting());

    }

    private static final String TAG = "EasyModeFragment";

    //color temperature: -10 - +10
    private String convertProcessToText(int process) {
        // For example 13 gives "+3", 10 gives "0 ", 5 gives "-5 " and 0 gives "-10".
        int value = process - 10;
        return (value > 0) ? "+"+String.valueOf(value) : ((value == 0) ? "0 " : ((value == -10) ? String.valueOf(value) : String.valueOf(value)+" "));
    }

    /**
     * Sends the color temperature; when the config needs gamma and HSV together, it also adds
     * either the Vivid flag or the data provider's current HSV, chosen by the provider's Vivid
     * state. If the command is missing, nothing is sent or recorded.
     */
    private void doCommand(int progress) {
        if (SplendidCommand.isCommandExists(cmdCTMode)) {
            try {
                if (mService == null) {
                    mService = ((AsusSplendidActivity) mActivity).getCommandAgentService();
                    if (Constants.DEBUG) Log.d(TAG, "check mService:" + mService);
                }

                String degree = Utils.convertProcessToColorTemp(progress);
                if (mConfig.needBothGammaAndHSV()) {
                    boolean vivid = getDataProvider().getVivid();
                    if (vivid) {
                        SplendidCommand.run(mService,  cmdCTMode, "-v true" + " -d " + degree, mConfig.getDDSMode());
                    } else {
                        double[] hsv = getDataProvider().getHSV();
                        String hsv_string = Utils.convertColorHSV(hsv[0], hsv[1], hsv[2]);
                        SplendidCommand.run(mService, cmdCTMode, hsv_string
                                + " -d " + degree, mConfig.getDDSMode());
                    }
                } else {
                    SplendidCommand.run(mService,  cmdCTMode, "-d " + degree, mConfig.getDDSMode());
                }
                // Reached only when run did not throw, so a failed send leaves the old value and
                // onDone or onCancel will try again.
                mProgress_last_changed = progress;
            } catch (Exception e) {
                Log.w(TAG, "run command error!" + e);
            }
        } else {
            Log.d(TAG, SplendidCommand.COMMAND_NAME_LIST[cmdCTMode] + " not exist!");
        }
    }

    /**
     * Sends the Vivid state in one of three forms: the flag alone for independent Vivid/HSV, the
     * flag or HSV together with the degree when gamma and HSV are needed, or otherwise the flag or
     * HSV alone.
     */
    private void doCommand(boolean vivid) {
        if (SplendidCommand.isCommandExists(cmdHSVMode)) {
            try {
                if (mService == null) {
                    mService = ((AsusSplendidActivity) mActivity).getCommandAgentService();
                    if (Constants.DEBUG) Log.d(TAG, "check mService:" + mService);
                }

                if (mConfig.getIsIndependentVividHsv()) {
                    if (vivid) {
                        SplendidCommand.run(mService, cmdHSVMode, "-v true", mConfig.getDDSMode());
                    } else {
                        SplendidCommand.run(mService, cmdHSVMode, "-v false", mConfig.getDDSMode());
                    }
                } else {
                    if (mConfig.needBothGammaAndHSV()) {
                        // The degree comes from the data provider, not from mProgress, so the
                        // provider's progress must be current before this call.
                        int ct = getDataProvider().getProgress();
                        String degree = Utils.convertProcessToColorTemp(ct);
                        if (vivid) {
                            SplendidCommand.run(mService,  cmdHSVMode, "-v true -d " + degree, mConfig.getDDSMode());
                        } else {
                            // When Vivid is off, the stored HSV values are sent in its place.
                            double[] hsv = getDataProvider().getHSV();
                            String hsv_string = Utils.convertColorHSV(hsv[0], hsv[1], hsv[2]);
                            SplendidCommand.run(mService, cmdHSVMode, hsv_string
                                    + " -d " + degree, mConfig.getDDSMode());
                        }
                    } else {
                        if (vivid) {
                            SplendidCommand.run(mService, cmdHSVMode, "-v true", mConfig.getDDSMode());
                        } else {
                            double[] hsv = getDataProvider().getHSV();
                            String hsv_string = Utils.convertColorHSV(hsv[0], hsv[1], hsv[2]);
                            SplendidCommand.run(mService, cmdHSVMode, hsv_string, mConfig.getDDSMode());
                        }
                    }
                }
                mLastEnableVividChanged = vivid;
            } catch (Exception e) {
                Log.w(TAG, "run command error!" + e);
            }
        } else {
            Log.d(TAG, SplendidCommand.COMMAND_NAME_LIST[cmdHSVMode] + " not exist!");
        }
    }

    @Override
    public void onLoadSettingData() {
        // Cleared first so the setProgress call below only updates the label and sends no command.
        mInitProgress = false;

        if (isTwoPanelAndOnPadMode) {
            mProgress_last = getDataProvider().getInt("asus.splendid.last.colortemperature.pad", mProgress_default);
            mLastEnableVivid = getDataProvider().getBoolean("asus.splendid.last.enable.vivid.pad", mConfig.getIsVividDefault());
        } else {
            mProgress_last = getDataProvider().getInt("asus.splendid.last.colortemperature", mProgress_default);
            mLastEnableVivid = getDataProvider().getBoolean("asus.splendid.last.enable.vivid", mConfig.getIsVividDefault());
        }
        // All three trackers start equal, so nothing counts as changed or unsent until the user
        // acts.
        mProgress = mProgress_last;
        mProgress_last_changed = mProgress_last;
        mEnableVivid = mLastEnableVivid;
        mLastEnableVividChanged = mLastEnableVivid;
        mColorTemperatureSeekBar.setProgress(mProgress);
        mTemperatureDegree.setText(convertProcessToText(mProgress));
        mBtnVivid.setChecked(mEnableVivid);
        getDataProvider().setProgress(mProgress);
        getDataProvider().setVivid(mEnableVivid);
        // Enables reset-to-last only if the loaded values differ from the saved ones, which right
        // after loading is false, and reset-to-default when they differ from the defaults.
        setEnableButtonAndText(
                !isEqualLastSetting(),
                !isEqualDefaultSetting());

        // Set last, so only later slider changes send preview commands.
        mInitProgress = true;
    }

    /**
     * Puts the saved values back into the provider and resends them only if the display last got
     * something else; for example, saved 10 and a preview at 14 leaves mProgress_last_changed at
     * 14, so doCommand(10) runs.
     */
    public void onCancel() {
        getDataProvider().setProgress(mProgress_last);
        getDataProvider().setVivid(mLastEnableVivid);

        if (mProgress_last_changed != mProgress_last) {
            doCommand(mProgress_last);
        }
        if (mLastEnableVividChanged != mLastEnableVivid) {
            doCommand(mLastEnableVivid);
        }
    }

    /**
     * Writes only the keys whose values changed, then sends any value the display has not received
     * yet, for example when preview was off.
     */
    public void onDone() {
        if (isTwoPanelAndOnPadMode) {
            if (mEnableVivid != mLastEnableVivid) {
                getDataProvider().putBoolean("asus.splendid.last.enable.vivid.pad", mEnableVivid);
            }
            if (mProgress != mProgress_last) {
                getDataProvider().putInt("asus.splendid.last.colortemperature.pad", mProgress);
            }
        } else {
            if (mEnableVivid != mLastEnableVivid) {
                getDataProvider().putBoolean("asus.splendid.last.enable.vivid", mEnableVivid);
            }
            if (mProgress != mProgress_last) {
                getDataProvider().putInt("asus.splendid.last.colortemperature", mProgress);
            }
        }

        // Vivid is sent before the color temperature, so when both change the temperature command
        // reads the updated Vivid state from the provider.
        if (mEnableVivid != mLastEnableVividChanged) {
            doCommand(mEnableVivid);
        }
        if (mProgress != mProgress_last_changed) {
            doCommand(mProgress);
        }
    }

    public boolean isEqualLastSetting() {
        return (mProgress == mProgress_last && mEnableVivid == mLastEnableVivid);
    }

    public boolean isEqualDefaultSetting() {
        // The Vivid default comes from the config, while the temperature default is the fixed
        // midpoint.
        return (mProgress == mProgress_default && mEnableVivid == mConfig.getIsVividDefault());
    }

    @Override
    public void onResetLastSetting() {
        resetToLastSetting();
        Toast.makeText(getActivity(), getResources().getString(R.string.splendid_settings_toast_reset_to_last_setting), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onResetDefaultSetting() {
        // Works like resetToLastSetting but with the defaults; the second flag is false because
        // the values now equal the defaults.
        if (mProgress != mProgress_default) {
            mProgress = mProgress_default;
            mColorTemperatureSeekBar.setProgress(mProgress);
            if (isPreview()) {
                doCommand(mProgress);
            }
        }
        getDataProvider().setProgress(mProgress);

        if (mEnableVivid != mConfig.getIsVividDefault()) {
            mEnableVivid = mConfig.getIsVividDefault();
            mBtnVivid.setChecked(mEnableVivid);
            if (isPreview()) {
                doCommand(mEnableVivid);
            }
        }
        getDataProvider().setVivid(mEnableVivid);

        setEnableButtonAndText(
                !isEqualLastSetting(), false);
        Toast.makeText(getActivity(), getResources().getString(R.string.splendid_settings_toast_reset_to_default), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // The label follows every change, including setProgress calls made in code, while preview
        // commands wait until loading has finished.
        mTemperatureDegree.setText(convertProcessToText(progress));

        if (isPreview() && mInitProgress) {
            doCommand(progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The value is committed only when the touch ends, so the button states and the provider
        // reflect where the slider was released.
        mProgress = seekBar.getProgress();
        getDataProvider().setProgress(mProgress);
        setEnableButtonAndText(
                !isEqualLastSetting(),
                !isEqualDefaultSetting());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.switch_Vivid:
                // The provider is updated before doCommand, which reads the Vivid state for the
                // HSV-related command variants.
                mEnableVivid = isChecked;
                getDataProvider().setVivid(mEnableVivid);
                if (isPreview()) {
                    doCommand(mEnableVivid);
                }
                mBtnVivid.setChecked(mEnableVivid);
                ((AsusSplendidActivity) mActivity).setButtonAdvanceEnable(!mEnableVivid);
                setEnableButtonAndText(
                        !isEqualLastSetting(),
                        !isEqualDefaultSetting());
                break;

            default:
                break;
        }
    }
}
