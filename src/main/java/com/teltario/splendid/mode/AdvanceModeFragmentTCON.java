/*
 * Advanced color editor that replaces the seek bars with a hue and saturation picker panel, an
 * indicator view and a current hue view. It sends colors with SplendidCommand.doCommandHSV under
 * the HSV command index picked in the base onAttach. Color callbacks from the indicator reach
 * colorChanged, which edits mCurrentColor in place and then stores it, shows it and, with preview
 * on, sends it. The saved, edited and last-sent colors are kept in this class's own fields, and
 * onCancel and onDone resend only when the display differs from the color that should remain. The
 * picker never changes v; that component comes from the saved or default color.
 */
package com.teltario.splendid.mode;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.teltario.splendid.AsusSplendidActivity;
import com.teltario.splendid.R;
import com.teltario.splendid.SplendidColor;
import com.teltario.splendid.SplendidCommand;
import com.teltario.splendid.util.Constants;
import com.teltario.splendid.widget.ColorIndicatorView;
import com.teltario.splendid.widget.ColorPickerView;
import com.teltario.splendid.widget.CurrentHueView;
import com.teltario.splendid.widget.HSColorPickerView;
import com.teltario.splendidcommandagent.ISplendidCommandAgentService;

public class AdvanceModeFragmentTCON extends AdvanceModeFragment implements ColorPickerView.OnColorChangedListener {

    private Activity mActivity = null;

    protected HSColorPickerView mHSColorPickerView;
    protected ColorIndicatorView mColorIndicatorView;
    protected CurrentHueView mCurrentHueView;

    /**
     * Edited color; setCurrentColor always stores a clone, so in-place edits by colorChanged never
     * alter mLastColor or the default color.
     */
    protected SplendidColor mCurrentColor;
    protected SplendidColor mLastColor;
    protected SplendidColor mLastChangedColor;

    /**
     * True when the config name contains phone in any case, unlike the parent's two-panel rule; it
     * is passed inverted to the saved-color read and write.
     */
    protected boolean mIsOnPhoneMode;
    /**
     * False while onLoadSettingData positions the views, so any color callback arriving in that
     * window sends no command.
     */
    private boolean mInitProgress;
    
    private ISplendidCommandAgentService mService;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        mIsOnPhoneMode = mConfig.getName().toLowerCase().contains("phone");

        View viewMain = inflater.inflate(R.layout.asus_splendid_tab_advance_tcon,
                container, false);

        // Sizes for the custom views come from dimension resources, in pixels.
        Resources res = getActivity().getResources();

        int panel_height = res
                .getDimensionPixelSize(R.dimen.color_panel_height);
        int panel_width = res.getDimensionPixelSize(R.dimen.color_panel_width);

        mCurrentHueView = new CurrentHueView(getActivity(), panel_height, res
                .getDimensionPixelSize(R.dimen.current_hue_view_width));
        mHSColorPickerView = new HSColorPickerView(getActivity(), panel_height,
                panel_width);
        mColorIndicatorView = new ColorIndicatorView(getActivity(),
                panel_height, panel_width,
                res.getDimensionPixelSize(R.dimen.indicator_size),
                mCurrentHueView);

        FrameLayout colorChoosen = (FrameLayout) viewMain
                .findViewById(R.id.color_choosen);
        colorChoosen.addView(mCurrentHueView, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout colorPanel = (FrameLayout) viewMain
                .findViewById(R.id.color_panel);
        colorPanel.addView(mHSColorPickerView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        FrameLayout colorIndicator = (FrameLayout) viewMain
                .findViewById(R.id.color_indicator);
        colorIndicator.addView(mColorIndicatorView,
                new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT));

        // The views start at the config defaults; onLoadSettingData, run from the base onResume,
        // then moves them to the saved color.
        mCurrentHueView.setallofHSV(mConfig.getHDefault(), mConfig.getSDefault(), mConfig.getIDefault());
        // Color callbacks from the indicator arrive in colorChanged.
        mColorIndicatorView.setOnColorChangedListener(this);
        mColorIndicatorView.setIndicatorLocation(mConfig.getHDefault(), mConfig.getSDefault());

        return viewMain;
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// If this leaves the service null, doCommand fetches it again.
		mService = ((AsusSplendidActivity) mActivity).getCommandAgentService();
	}

    /**
     * Restores the saved color in the views, the provider and, with preview on, the display; does
     * nothing when the current color already equals it.
     */
    private void resetToLastSetting() {
        if (!isEqualLastSetting()) {
            // reset to Last Setting
            setCurrentColor(mLastColor);
            getDataProvider()
                    .setHSV(mCurrentColor.h, mCurrentColor.s, mCurrentColor.v);
            if (isPreview()) {
                doCommand(mCurrentColor);
            }
        }
    }

    private void doCommand(SplendidColor color) {
        // cmdHSVMode indexes both this check and the command name used in the log below.
        if (SplendidCommand.isCommandExists(cmdHSVMode)) {
            try {
                // run command
            	if (mService == null) {
        			mService = ((AsusSplendidActivity) mActivity).getCommandAgentService();
        			if(Constants.DEBUG) Log.d("AdvanceModeFragmentTCON", "check mService:" + mService);
        		}
                // The config default color is passed along with the color to send.
                SplendidCommand.doCommandHSV(mService, color, mIsOnPhoneMode, SplendidColor.getDefault(mConfig), null, cmdHSVMode);
                mLastChangedColor = color;
            } catch (Exception e) {
                Log.w("AdvanceModeFragmentTCON", "run command error!" + e);
            }
        } else {
            Log.d("AdvanceModeFragmentTCON", SplendidCommand.COMMAND_NAME_LIST[cmdHSVMode] + " not exist!");
        }
    }

    /**
     * Copies the components into mCurrentColor instead of keeping the passed object; when called
     * from colorChanged the two are the same object, so the copy changes nothing there.
     */
    private void onColorChanged(SplendidColor color, boolean isUserChanged) {
        if (isUserChanged) {
            // change color to currentColor
            mCurrentColor.h = color.h;
            mCurrentColor.s = color.s;
            mCurrentColor.v = color.v;

            // change UI view and data
            mCurrentHueView.setallofHSV(mCurrentColor.h, mCurrentColor.s, mCurrentColor.v);

            // Unlike the parent, the reset links are updated on every change rather than only when
            // a drag ends.
            setEnableButtonAndText(!isEqualLastSetting(),
                    !isEqualDefaultSetting());
            getDataProvider()
                    .setHSV(mCurrentColor.h, mCurrentColor.s, mCurrentColor.v);

            if (isPreview() && mInitProgress) {
                doCommand(mCurrentColor);
            }
        }
    }

    /**
     * Clones first, since the equality checks below read mCurrentColor and later in-place edits
     * must not reach the source color.
     */
    private void setCurrentColor(SplendidColor color) {
        mCurrentColor = color.clone();
        mCurrentHueView.setallofHSV(color.h, color.s, color.v);
        mColorIndicatorView.setIndicatorLocation(color.h, color.s);
        setEnableButtonAndText(!isEqualLastSetting(), !isEqualDefaultSetting());
    }

    public void onLoadSettingData() {
    	mInitProgress = false;
        mLastColor = SplendidColor.getLastColorForPadOrPhone(getDataProvider(), mConfig, !mIsOnPhoneMode);
        setCurrentColor(mLastColor);
        mLastChangedColor = mLastColor.clone();
        mInitProgress = true;
    }

    /**
     * Puts the saved color back in the provider and resends it only when the last color sent
     * differs from it.
     */
    public void onCancel() {
        // write data to preference)
        getDataProvider()
                .setHSV(mLastColor.h, mLastColor.s, mLastColor.v);

        // check need to reset
        if (!mLastChangedColor.equals(mLastColor)) {
            doCommand(mLastColor);
        }
    }

    /**
     * Saves the edit only when it differs from the saved color, then sends it only when it differs
     * from the last color sent.
     */
    public void onDone() {
        // write data to preference)
        if (!mCurrentColor.equals(mLastColor)) {
            mCurrentColor.writeForPadOrPhone(getDataProvider(), !mIsOnPhoneMode);
        }

        // check need to new
        if (!mCurrentColor.equals(mLastChangedColor)) {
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

    /**
     * Works like the reset to last setting but moves toward the config default; the toast shows
     * either way.
     */
    public void onResetDefaultSetting() {
        if (!isEqualDefaultSetting()) {
            // reset to Default Setting
            setCurrentColor(SplendidColor.getDefault(mConfig));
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
     * The picker supplies only h and s, so v keeps its current value. fromUser is ignored and
     * true is always passed on.
     */
    public void colorChanged(float h, float s, boolean fromUser) {
        // h and s are written into mCurrentColor itself, so onColorChanged receives the same
        // object it copies into.
        mCurrentColor.h = h;
        mCurrentColor.s = s;
        onColorChanged(mCurrentColor, true);
    }
}
