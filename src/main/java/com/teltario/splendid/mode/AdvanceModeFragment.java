/*
 * Lets the user set display hue and saturation with seek bars and sends each chosen color to the
 * command agent service. Bar positions are converted to and from a SplendidColor using each
 * channel's configured step and minimum. Every position change becomes the new current color and
 * is stored in the data provider; when preview is on, it is also sent. Three colors are tracked:
 * the saved one from onLoadSettingData, the edited one, and the last one sent. This lets onCancel
 * and onDone resend only when the display differs from what should remain. onLoadSettingData, run
 * from the base onResume, must come before the other color methods, because the colors start out
 * null.
 */
package com.teltario.splendid.mode;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.Toast;

import com.teltario.splendid.AsusSplendidActivity;
import com.teltario.splendid.R;
import com.teltario.splendid.SplendidColor;
import com.teltario.splendid.SplendidCommand;
import com.teltario.splendid.util.Constants;
import com.teltario.splendid.util.Utils;
import com.teltario.splendidcommandagent.ISplendidCommandAgentService;

public class AdvanceModeFragment extends BaseModeFragment implements
        SeekBar.OnSeekBarChangeListener {

    private Activity mActivity = null;
    private ViewGroup mContainer = null;
    private SeekBar mHueSeekBar;
    private SeekBar mSaturationSeekBar;
    private SeekBar mBrightnessSeekBar;

    protected SplendidColor mCurrentColor;
    protected SplendidColor mLastColor;
    /**
     * Color most recently sent by doCommand; it stays unchanged when doCommand skips for a missing
     * command or vivid mode, or when the call throws.
     */
    protected SplendidColor mLastChangedColor;

    private int h_progress_max; // constant value from config
    private int s_progress_max; // constant value from config
    private int i_progress_max; // constant value from config

    private int mHueProgress = 0;
    private int mSaturationProgress = 0;
    private int mBrightnessProgress = 0;

    /**
     * True unless the config is two-panel and its name contains pad in any case; it is passed
     * inverted whenever the saved color is read or written.
     */
    protected boolean mIsOnPhoneMode;
    
    private ISplendidCommandAgentService mService;
    /**
     * False while onLoadSettingData moves the bars, so the progress callbacks this triggers update
     * the color without sending a command.
     */
    private boolean mInitProgress;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mIsOnPhoneMode = !(mConfig.getIsTwoPanel() && mConfig.getName()
                .toLowerCase().contains("pad"));

        View viewMain = inflater.inflate(R.layout.asus_splendid_tab_advance,
                container, false);

        // set max value of progress
        h_progress_max = (int) ((mConfig.getHMax() - mConfig.getHMin()) / mConfig
                .getHStep());
        // Each bar max is the number of config steps from min to max, truncated by the int cast:
        // min 0, max 100, step 3 gives 33.
        s_progress_max = (int) ((mConfig.getSMax() - mConfig.getSMin()) / mConfig
                .getSStep());
        i_progress_max = (int) ((mConfig.getIMax() - mConfig.getIMin()) / mConfig
                .getIStep());

        mHueSeekBar = (SeekBar) viewMain.findViewById(R.id.seekBar_hue);
        mHueSeekBar.setMax(h_progress_max);
        mHueSeekBar.setOnSeekBarChangeListener(this);

        mSaturationSeekBar = (SeekBar) viewMain
                .findViewById(R.id.seekBar_saturation);
        mSaturationSeekBar.setMax(s_progress_max);
        mSaturationSeekBar.setOnSeekBarChangeListener(this);

        // The brightness bar is hidden below but still gets a max and a listener, since
        // setProgress moves it and its stored position supplies the v component of every color
        // built in onProgressChanged.
        mBrightnessSeekBar = (SeekBar) viewMain
                .findViewById(R.id.seekBar_brightness);
        mBrightnessSeekBar.setMax(i_progress_max);
        mBrightnessSeekBar.setOnSeekBarChangeListener(this);

        // hide brightness seek bar
        mBrightnessSeekBar.setVisibility(View.GONE);

        mContainer = (ViewGroup) viewMain.findViewById(R.id.advance_view);
        return viewMain;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		mService = ((AsusSplendidActivity) mActivity).getCommandAgentService();
	}

    private void resetToLastSetting() {
        if (!mCurrentColor.equals(mLastColor)) {
            Log.v("AdvanceModeFragment", "resetToLastSetting");
            // Moving the bars fires onProgressChanged, which replaces mCurrentColor with a
            // bar-derived color and may already send it, so the clone on the next line comes after
            // and leaves mCurrentColor exactly equal to mLastColor.
            setProgress(mLastColor.getHSV());
            mCurrentColor = mLastColor.clone();
            setEnableButtonAndText(false, !isEqualDefaultSetting());
            getDataProvider()
                    .setHSV(mCurrentColor.h, mCurrentColor.s, mCurrentColor.v);

            if (isPreview()) {
                doCommand(mCurrentColor);
            }
        }
    }

    private void doCommand(SplendidColor color) {
        if (SplendidCommand.isHSVExists() && !getDataProvider().getVivid()) {
            try {
                // run command
            	
            	if (mService == null) {
        			mService = ((AsusSplendidActivity) mActivity).getCommandAgentService();
        			if(Constants.DEBUG) Log.d("AdvanceModeFragment", "check mService:" + mService);
        		}
            	
                String cmdString = Utils.convertColorHSV(color);
                // An empty command string sends nothing, yet the color is still recorded below as
                // the last one sent.
                if (cmdString.length() > 0){
                	// Some configs need the color temperature sent along with HSV, so the stored
                	// temperature progress is converted and appended after " -d ".
                	if (mConfig.needBothGammaAndHSV()){
                        int ct = getDataProvider().getProgress();
                        String degree = Utils.convertProcessToColorTemp(ct);
                        SplendidCommand.run(mService, 1,
                                cmdString + " -d " + degree, mConfig.getDDSMode());
                	}else{
    	                SplendidCommand.run(mService, 1,
                                cmdString, mConfig.getDDSMode());
                	}
                }
                // Reached only when run did not throw, so a failed send leaves the old value and
                // lets onCancel or onDone resend.
                mLastChangedColor = color;
            } catch (Exception e) {
                Log.w("AdvanceModeFragment", "run command error!" + e);
            }
        } else {
            Log.d("AdvanceModeFragment", "HSVSetting not exist!");
        }
    }

    /**
     * Calls with isUserChanged false are ignored. No command is sent until onLoadSettingData has
     * finished.
     */
    private void onColorChanged(SplendidColor color, boolean isUserChanged) {
        if (isUserChanged) {
            // update data to preference
            mCurrentColor = color;
            getDataProvider()
                    .setHSV(color.h, color.s, color.v);

            if (isPreview() && mInitProgress) {
                doCommand(mCurrentColor);
            }
        }
    }

    public void onLoadSettingData() {
    	mInitProgress = false;
        mLastColor = SplendidColor.getLastColorForPadOrPhone(getDataProvider(), mConfig, !mIsOnPhoneMode);
        mCurrentColor = mLastColor.clone();
        mLastChangedColor = mLastColor.clone();
        // setProgress fires onProgressChanged for each bar that moves; those callbacks can replace
        // mCurrentColor with a bar-derived color and store it, but with mInitProgress still false
        // they send nothing.
        setProgress(mCurrentColor.getHSV());
        getDataProvider()
        .setHSV(mCurrentColor.h, mCurrentColor.s, mCurrentColor.v);
        setEnableButtonAndText(!isEqualLastSetting(),
                !isEqualDefaultSetting());
        mInitProgress = true;
    }

    /**
     * Puts the saved color back in the provider and resends it only when the last color sent
     * differs from it, as after previewing an edit.
     */
    public void onCancel() {
        // write data to preference)
        getDataProvider()
                .setHSV(mLastColor.h, mLastColor.s, mLastColor.v);

        // check need to reset
        if(!mLastChangedColor.equals(mLastColor)) {
        	doCommand(mLastColor);
        }
    }

    /**
     * Saves the edit to the pad or phone slot only when it differs from the saved color, then
     * sends it only when it differs from the last color sent, as when preview was off while
     * editing.
     */
    public void onDone() {
        if(!mCurrentColor.equals(mLastColor)) {
            mCurrentColor.writeForPadOrPhone(getDataProvider(), !mIsOnPhoneMode);
        }
        
        // check need to new
        if(!mCurrentColor.equals(mLastChangedColor)) {
        	doCommand(mCurrentColor);
        }
    }

    public boolean isEqualLastSetting() {
        return (mCurrentColor.equals(mLastColor));
    }

    public boolean isEqualDefaultSetting() {
        return (mCurrentColor.equals(SplendidColor.getDefault(mConfig)));
    }

    public void onResetLastSetting() {
        resetToLastSetting();
        // show Toast info
        Toast.makeText(
                getActivity(),
                getResources().getString(
                        R.string.splendid_settings_toast_reset_to_last_setting),
                Toast.LENGTH_SHORT).show();
    }

    public void onResetDefaultSetting() {
        if (!mCurrentColor.equals(SplendidColor.getDefault(mConfig))) {
            // The bars move before the default clone is stored, because their callbacks overwrite
            // mCurrentColor with a bar-derived color.
            setProgress(SplendidColor.getDefault(mConfig).getHSV());
            mCurrentColor = SplendidColor.getDefault(mConfig).clone();
            setEnableButtonAndText(!isEqualLastSetting(),
                    false);
            getDataProvider()
                    .setHSV(mCurrentColor.h, mCurrentColor.s, mCurrentColor.v);

            if (isPreview()) {
                doCommand(mCurrentColor);
            }
        }
        // show Toast info
        Toast.makeText(
                getActivity(),
                getResources().getString(
                        R.string.splendid_settings_toast_reset_to_default),
                Toast.LENGTH_SHORT).show();
    }

    /**
     * Called for user drags and for setProgress calls alike; fromUser is ignored, so every change
     * counts as user input, while nothing happens at all when the provider reports vivid.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if(!getDataProvider().getVivid()) {
	        switch (seekBar.getId()) {
	        case R.id.seekBar_hue:
	            // Only the moved bar's position is refreshed; the other two channels come from
	            // their stored fields.
	            mHueProgress = seekBar.getProgress();
	            break;
	        case R.id.seekBar_saturation:
	            mSaturationProgress = seekBar.getProgress();
	            break;
	        case R.id.seekBar_brightness:
	            mBrightnessProgress = seekBar.getProgress();
	            break;
	        default:
	            break;
	        }
	
	        double h = Utils.hsvProgressToValue(mHueProgress, mConfig.getHStep(),
	                mConfig.getHMin());
	        double s = Utils.hsvProgressToValue(mSaturationProgress,
	                mConfig.getSStep(), mConfig.getSMin());
	        double v = Utils.hsvProgressToValue(mBrightnessProgress,
	                mConfig.getIStep(), mConfig.getIMin());
	        onColorChanged(new SplendidColor(h, s, v), true);
       	}
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        setEnableButtonAndText(!isEqualLastSetting(),
                !isEqualDefaultSetting());
    }

    /**
     * All three stored positions are set before any bar moves, so each onProgressChanged fired by
     * a bar reads the new values of the other two channels, not stale ones.
     */
    private void setProgress(double[] hsv) {
        mHueProgress = Utils.hsvValueToProgress(hsv[0], mConfig.getHStep(),
                mConfig.getHMin());
        mSaturationProgress = Utils.hsvValueToProgress(hsv[1],
                mConfig.getSStep(), mConfig.getSMin());
        mBrightnessProgress = Utils.hsvValueToProgress(hsv[2],
                mConfig.getIStep(), mConfig.getIMin());

        mHueSeekBar.setProgress(mHueProgress);
        mSaturationSeekBar.setProgress(mSaturationProgress);
        mBrightnessSeekBar.setProgress(mBrightnessProgress);
    }

    /**
     * Enables or disables every child of the controls container and both reset links; hue and
     * saturation bars keep full opacity, while the other children dim to 0.3 when disabled.
     */
    public void setAllEnabled(boolean enabled) {
        if (mContainer != null) {
            for (int i = 0; i < mContainer.getChildCount(); i++) {
                mContainer.getChildAt(i).setEnabled(enabled);

                switch (mContainer.getChildAt(i).getId()) {
                case R.id.seekBar_hue:
                case R.id.seekBar_saturation:
                    mContainer.getChildAt(i).setAlpha(1f);
                    break;
                default:
                    if (enabled) {
                        mContainer.getChildAt(i).setAlpha(1f);
                    } else {
                        mContainer.getChildAt(i).setAlpha(0.3f);
                    }
                    break;
                }
            }
        }

        if (enabled) {
            setEnableButtonAndText(!isEqualLastSetting(), !isEqualDefaultSetting());
        } else {
            // Both links are off while the controls are disabled, whatever the color.
            setEnableButtonAndText(false, false);
        }
    }
}
