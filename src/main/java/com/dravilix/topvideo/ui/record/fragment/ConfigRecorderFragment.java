/*
 * Shows the recorder settings screen from an XML preference resource and stores it in the shared
 * preferences file named recorder_setting. Two debug switches gate groups of list preferences. The
 * recorder switch enables the recorder type, video bit rate, video frame rate and camera focus
 * mode lists. The transcode switch enables the transcode bit rate, frame rate and video size
 * lists. initPreferences sets each group's enabled state from its switch when the view is created,
 * and onPreferenceChange keeps that state in step when a switch is toggled.
 */
package com.dravilix.topvideo.ui.record.fragment;

import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dravilix.base.utils.Log;
import com.dravilix.base.widget.SwitchCompatPreference;
import com.dravilix.topvideo.R;

public class ConfigRecorderFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener {
	public static final String TAG = "ConfigRecorderFragment";

	private SwitchCompatPreference debugSwitch;
	private ListPreference recorderTypePref;
	private ListPreference videoBitRatePref;
	private ListPreference videoFrameRatePref;
	private ListPreference cameraFocusModePref;
	private SwitchCompatPreference transcodeDebugSwitch;
	private ListPreference transcodeBitRatePref;
	private ListPreference transcodeFrameRatePref;
	private ListPreference transcodeVideoSizePref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The file name has to be set before addPreferencesFromResource so the inflated
		// preferences read and write recorder_setting instead of the default shared preferences.
		getPreferenceManager().setSharedPreferencesName("recorder_setting");
		addPreferencesFromResource(R.xml.yf_preference_recorder);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d(TAG, "onCreateView");
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		Log.d(TAG, "onViewCreated");
		// The lookups run once the view exists; every key is cast and used without a null check,
		// so each key must be present in the XML resource.
		initPreferences();
	}

	private void initPreferences() {
		debugSwitch = (SwitchCompatPreference) findPreference("recorder_debug");
		debugSwitch.setOnPreferenceChangeListener(this);

		recorderTypePref = (ListPreference) findPreference("recorder_type");
		recorderTypePref.setEnabled(debugSwitch.isChecked());
		recorderTypePref.setOnPreferenceChangeListener(this);
		videoBitRatePref = (ListPreference) findPreference("video_bit_rate");
		videoBitRatePref.setEnabled(debugSwitch.isChecked());
		videoBitRatePref.setOnPreferenceChangeListener(this);
		// The focus mode and frame rate lists get no change listener, so their changes are only
		// stored and never logged.
		cameraFocusModePref = (ListPreference) findPreference("camera_focus_mode");
		cameraFocusModePref.setEnabled(debugSwitch.isChecked());
		videoFrameRatePref = (ListPreference) findPreference("video_frame_rate");
		videoFrameRatePref.setEnabled(debugSwitch.isChecked());

		transcodeDebugSwitch = (SwitchCompatPreference) findPreference("transcode_debug");
		transcodeDebugSwitch.setOnPreferenceChangeListener(this);
		transcodeBitRatePref = (ListPreference) findPreference("transcode_bit_rate");
		transcodeBitRatePref.setEnabled(transcodeDebugSwitch.isChecked());
		transcodeFrameRatePref = (ListPreference) findPreference("transcode_frame_rate");
		transcodeFrameRatePref.setEnabled(transcodeDebugSwitch.isChecked());
		transcodeVideoSizePref = (ListPreference) findPreference("transcode_video_size");
		transcodeVideoSizePref.setEnabled(transcodeDebugSwitch.isChecked());
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		Log.d(TAG, "onPreferenceChange " + debugSwitch.isChecked());
		if (preference == debugSwitch) {
			// newValue carries the switch's new state, because Android calls onPreferenceChange
			// before the preference itself is updated; isChecked in the log above still shows the
			// old state.
			recorderTypePref.setEnabled((Boolean) newValue);
			videoBitRatePref.setEnabled((Boolean) newValue);
			videoFrameRatePref.setEnabled((Boolean) newValue);
			cameraFocusModePref.setEnabled((Boolean) newValue);
		}
		if (preference == transcodeDebugSwitch) {
			transcodeBitRatePref.setEnabled((Boolean) newValue);
			transcodeFrameRatePref.setEnabled((Boolean) newValue);
			transcodeVideoSizePref.setEnabled((Boolean) newValue);
		}
		if (preference == recorderTypePref) {
			Log.d(TAG, "recorderType = " + newValue);
		}
		if (preference == videoBitRatePref) {
			Log.d(TAG, "videoBitRate = " + newValue);
		}
		// Returning true lets every change be saved to the preference file.
		return true;
	}
}
