/*
 * Settings screen that loads its preferences from a resource and keeps each one's summary text
 * showing its current value. onCreate fills in summaries for the top screen and for four nested
 * custom-button screens. While the activity is resumed, it listens for shared-preference changes
 * and refreshes the summary of the key that changed. initSummary walks into categories and hands
 * each leaf to updatePrefSummary, which picks the text by preference type or by key.
 */
package com.hg.SpeechTimer;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class Preferences extends PreferenceActivity 
	implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		addPreferencesFromResource(R.layout.preferences);
		// With readAgain false, the resource defaults are applied once rather than on every
		// launch, so values already chosen are kept.
		PreferenceManager.setDefaultValues(this, R.layout.preferences, false);

		PreferenceScreen s = getPreferenceScreen();
		for (int i = 0; i < s.getPreferenceCount(); i++)
			initSummary(s.getPreference(i));
		// Nested screens are looked up by key and walked separately with the same summary logic.
		s = (PreferenceScreen) getPreferenceScreen().findPreference("custom1ButtonScreen");
		for (int i = 0; i < s.getPreferenceCount(); i++)
			initSummary(s.getPreference(i));
		s = (PreferenceScreen) getPreferenceScreen().findPreference("custom2ButtonScreen");
		for (int i = 0; i < s.getPreferenceCount(); i++)
			initSummary(s.getPreference(i));
		s = (PreferenceScreen) getPreferenceScreen().findPreference("custom3ButtonScreen");
		for (int i = 0; i < s.getPreferenceCount(); i++)
			initSummary(s.getPreference(i));
		s = (PreferenceScreen) getPreferenceScreen().findPreference("custom4ButtonScreen");
		for (int i = 0; i < s.getPreferenceCount(); i++)
			initSummary(s.getPreference(i));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and removed in onPause, so summaries only refresh while this
		// screen is in front.
		getPreferenceScreen().getSharedPreferences()
			.registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
			.unregisterOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(SharedPreferences sharedPrefs,String key) {
		updatePrefSummary(findPreference(key));
	}

	/**
	 * Categories hold no value of their own, so the recursion reaches their children; any other
	 * preference gets its summary set directly.
	 */
	private void initSummary(Preference p) {
		if (p instanceof PreferenceCategory) {
			PreferenceCategory pCat = (PreferenceCategory) p;
			for (int i = 0; i < pCat.getPreferenceCount(); i++) {
				initSummary(pCat.getPreference(i));
			}
		} else {
			updatePrefSummary(p);
		}
	}

	/**
	 * A list preference shows the chosen entry's label and a text preference shows its raw text.
	 * Each checkbox key below maps checked and unchecked to a pair of string resources. The checks
	 * are separate ifs, so a preference matching both a type and a key ends up with the later
	 * summary.
	 */
	private void updatePrefSummary(Preference p) {
		if (p instanceof ListPreference) {
			ListPreference listPref = (ListPreference) p;
			p.setSummary(listPref.getEntry());
		}
		if (p instanceof EditTextPreference) {
			EditTextPreference editTextPref = (EditTextPreference) p;
			p.setSummary(editTextPref.getText());
		}

                // The casts rely on these keys belonging to checkbox preferences in the resource.
                if (p.getKey().equals("keepScreenOn")) {
                        CheckBoxPreference cbPref = (CheckBoxPreference)p;
                        p.setSummary( cbPref.isChecked() ? R.string.screenOn
                                                         : R.string.screenOff);
                }

                if (p.getKey().equals("showTime")) {
                        CheckBoxPreference cbPref = (CheckBoxPreference)p;
                        p.setSummary( cbPref.isChecked() ? R.string.timeOn
                                                         : R.string.timeOff);
                }

                if (p.getKey().equals("sound")) {
                        CheckBoxPreference cbPref = (CheckBoxPreference)p;
                        p.setSummary( cbPref.isChecked() ? R.string.soundOn
                                                         : R.string.soundOff);
                }

                if (p.getKey().equals("vibrate")) {
                        CheckBoxPreference cbPref = (CheckBoxPreference)p;
                        p.setSummary( cbPref.isChecked() ? R.string.vibrateOn
                                                         : R.string.vibrateOff);
                }

                if (p.getKey().equals("voiceConfirmation")) {
                        CheckBoxPreference cbPref = (CheckBoxPreference)p;
                        p.setSummary( cbPref.isChecked() ? 
					R.string.voiceConfirmationOn : 
					R.string.voiceConfirmationOff
			);
                }

                if (p.getKey().equals("showDisqualified")) {
                        CheckBoxPreference cbPref = (CheckBoxPreference)p;
                        p.setSummary( cbPref.isChecked() ?
					R.string.showDisqualifiedYes :
					R.string.showDisqualifiedNo
			);
                }

                if (p.getKey().equals("stopDisqualified")) {
                        CheckBoxPreference cbPref = (CheckBoxPreference)p;
                        p.setSummary( cbPref.isChecked() ?
					R.string.stopDisqualifiedYes :
					R.string.stopDisqualifiedNo
			);
                }

	}
}
