/*
 * Shared base for the color mode screens. onAttach reads the config from the host activity and
 * picks the command indices. onActivityCreated wires the two reset links to confirm dialogs, and
 * each onResume restores the preview checkbox and calls onLoadSettingData. Subclasses supply the
 * loading step and both reset actions, which the dialogs run only on confirm. setDataProvider must
 * be called before resume, because subclass loading reads the provider.
 */
package com.teltario.splendid.mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.teltario.splendid.AsusSplendidActivity;
import com.teltario.splendid.R;
import com.teltario.splendid.data.IDataProvider;
import com.teltario.splendid.util.Config;

public abstract class BaseModeFragment extends Fragment {

	protected Config mConfig;
	
	private IDataProvider mDataProvider = null;

	protected TextView mTextResetLastSetting = null;
	protected TextView mTextResetDefaultSetting = null;

	protected CheckBox mChbPreview = null;

	/**
	 * Command indices for color temperature and HSV; both stay -1 until onAttach sets them.
	 */
	protected int cmdCTMode = -1; 
	protected int cmdHSVMode = -1;

	public abstract void onLoadSettingData();

	public abstract void onResetLastSetting();

	public abstract void onResetDefaultSetting();

	private String mChbSpName;

	protected IDataProvider getDataProvider() {
		return mDataProvider;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Requires the host to be the activity type cast here; any other host throws
		// ClassCastException.
		mConfig = ((AsusSplendidActivity) activity).getConfig();
        if (mConfig.getName().contains("A80")){  // A80 uses its own command ids
            // Configs matching the name check above use index 2 for both commands.
            cmdHSVMode = 2;
            cmdCTMode = 2;
        } else {
            // Every other config uses index 0 for color temperature and 1 for HSV.
            cmdCTMode = 0;
            cmdHSVMode = 1;
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The layout must contain both reset links; setEnableButtonAndText uses them, so it works
		// only after this point.
		mTextResetLastSetting = (TextView) getView().findViewById(
				R.id.text_last_setting);
		mTextResetDefaultSetting = (TextView) getView().findViewById(
				R.id.text_reset_to_default);

		// One listener serves both links, which it tells apart by view id.
		ClickListenerInternal listenerInternal = new ClickListenerInternal();
		mTextResetLastSetting.setOnClickListener(listenerInternal);
		mTextResetDefaultSetting.setOnClickListener(listenerInternal);
	}

	@Override
	public void onResume() {
		super.onResume();
		// EasyModeFragment uses its own preview key, and every other subclass shares the advance
		// key.
		mChbSpName = (this instanceof EasyModeFragment) ? "asus.splendid.last.preview.easy"
				: "asus.splendid.last.preview.advance";

		if (mChbPreview != null) {
			// Preview defaults to on when nothing is stored.
			mChbPreview.setChecked(mDataProvider.getBoolean(mChbSpName, true));
		}
		// Runs on every resume, so subclasses reload their saved state each time the screen
		// returns.
		onLoadSettingData();
	}

	public boolean isPreview() {
		// With no checkbox, preview counts as on.
		return (mChbPreview == null) ? true : mChbPreview.isChecked();
	}

	public void setDataProvider(IDataProvider provider) {
		mDataProvider = provider;
	}

	public void setEnableButtonAndText(boolean last_enable,
			boolean reset_enable) {
		mTextResetLastSetting.setEnabled(last_enable);
		mTextResetDefaultSetting.setEnabled(reset_enable);
	}

	/**
	 * Each link opens a confirm dialog; only the positive button runs the reset, and the negative
	 * button just closes the dialog.
	 */
	private class ClickListenerInternal implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.text_last_setting) {
				Dialog alertDialog = new AlertDialog.Builder(getActivity(),
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage(
								getResources()
										.getString(
												R.string.splendid_settings_alert_reset_to_last_setting))
						.setNegativeButton(
								getResources().getString(
								R.string.splendid_settings_alert_button_cancel),
								null)
						.setPositiveButton(
								getResources().getString(
								R.string.splendid_settings_alert_button_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										onResetLastSetting();
									}
								}).create();
				alertDialog.show();
				
			} else if (v.getId() == R.id.text_reset_to_default) {
				Dialog alertDialog = new AlertDialog.Builder(getActivity(),
						AlertDialog.THEME_DEVICE_DEFAULT_LIGHT)
						.setMessage(
								getResources()
										.getString(
												R.string.splendid_settings_alert_reset_to_default))
						.setNegativeButton(
								getResources().getString(
								R.string.splendid_settings_alert_button_cancel),
								null)
						.setPositiveButton(
								getResources().getString(
								R.string.splendid_settings_alert_button_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										onResetDefaultSetting();
									}
								}).create();
				alertDialog.show();
			}
		}
	}
}
