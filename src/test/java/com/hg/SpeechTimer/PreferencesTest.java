/*
 * Checks the settings screen, opened from the first entry of the main menu. It covers the summary
 * shown for each stored value, how summaries follow edits, the nested screen for one custom
 * preset, and the vibration length bar. After the edits, leaving the screen makes the main screen
 * finish and return through its launcher intent with the new layout and times.
 */
package com.hg.SpeechTimer;

import static com.hg.SpeechTimer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceScreen;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The settings screen. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	static String summary(Preferences p, String key) {
		return String.valueOf(p.findPreference(key).getSummary());
	}

	@Test
	public void opensFromTheMenuAndTheMainScreenAppliesItsSettings() throws Exception {
		Activity a = launch();
		click(a, R.id.menuButton);
		Menu menu = shadowOf(a).getOptionsMenu();
		assertEquals("Preferences", menu.getItem(0).getTitle());
		a.onOptionsItemSelected(menu.getItem(0));
		Preferences p = follow(a, Preferences.class);
		assertEquals("Auto", summary(p, "layout"));
		assertEquals("The screen stays on while timing", summary(p, "keepScreenOn"));
		assertEquals("The card shows the elapsed time", summary(p, "showTime"));
		assertEquals("No sound", summary(p, "sound"));
		assertEquals("No vibration", summary(p, "vibrate"));
		assertEquals("No confirmation sound", summary(p, "voiceConfirmation"));
		assertEquals("No No", summary(p, "showDisqualified") + " " + summary(p, "stopDisqualified"));
		// With nothing stored, the table topics magenta summary shows its default of 2:15.
		assertEquals("2:15", summary(p, "tableTopicsMagenta"));
		assertEquals("Demo 3 6 9 12", summary(p, "custom1ButtonLable") + " " + summary(p, "custom1Green") + " "
				+ summary(p, "custom1Yellow") + " " + summary(p, "custom1Red") + " " + summary(p, "custom1Magenta"));
		assertEquals("Custom 4 6:30", summary(p, "custom4ButtonLable") + " " + summary(p, "custom4Magenta"));

		ListView list = p.getListView();
		ListAdapter items = list.getAdapter();
		PreferenceScreen custom2 = (PreferenceScreen) p.findPreference("custom2ButtonScreen");
		// Finds the adapter position that holds the custom 2 screen and clicks that row, which
		// opens the screen as a dialog listing five entries.
		for (int i = 0; i < items.getCount(); i++)
			if (items.getItem(i) == custom2)
				list.performItemClick(null, i, i);
		Dialog shown = custom2.getDialog();
		assertTrue(shown.isShowing());
		assertEquals(5, ((ListView) shown.findViewById(android.R.id.list)).getAdapter().getCount());
		shown.dismiss();

		((CheckBoxPreference) p.findPreference("sound")).setChecked(true);
		assertEquals("A sound plays at each card", summary(p, "sound"));
		((CheckBoxPreference) p.findPreference("showDisqualified")).setChecked(true);
		assertEquals("Yes", summary(p, "showDisqualified"));
		((EditTextPreference) p.findPreference("tableTopicsMagenta")).setText("2:30");
		assertEquals("2:30", summary(p, "tableTopicsMagenta"));
		((ListPreference) p.findPreference("layout")).setValue("landscape");
		assertEquals("Landscape", summary(p, "layout"));

		p.onBackPressed();
		// Back returns to the main screen, which finishes and is relaunched; the new one uses the
		// landscape views and shows the magenta card.
		giveBack(a, p);
		assertTrue(a.isFinishing());
		Activity b = start(shadowOf(a).getNextStartedActivity());
		assertNotNull(b.findViewById(R.id.magentaLightButtonLs));
		click(b, R.id.tableTopicsButtonls);
		// The main screen reads the 2:30 just entered as the table topics magenta time.
		assertEquals("2:30", text(b, R.id.magentaLightButtonLs));
	}

	@Test
	public void vibrationBarSnapsToStepsAndStoresWhenTheDragEnds() throws Exception {
		Preferences p = (Preferences) start(new Intent(RuntimeEnvironment.getApplication(), Preferences.class));
		VibrateSeekBarPreference vibrateLen = (VibrateSeekBarPreference) p.findPreference("vibrateLen");
		// The row's children at 1 and 2 are the bar and the seconds text, and the stored
		// vibrateLen of 4 reads 0.4.
		ViewGroup row = (ViewGroup) vibrateLen.getView(null, p.getListView());
		SeekBar bar = (SeekBar) row.getChildAt(1);
		TextView seconds = (TextView) row.getChildAt(2);
		assertEquals("0.4", seconds.getText().toString());
		bar.setProgress(7);
		// Progress 7 snaps to 8 and the text follows as 0.8, but the stored value stays 4 while
		// the drag goes on.
		assertEquals(8, bar.getProgress());
		assertEquals("0.8", seconds.getText().toString());
		assertEquals(4, settings().getInt("vibrateLen", -1));
		bar.setProgress(55);
		assertEquals("4.0", seconds.getText().toString());
		vibrateLen.onStopTrackingTouch(bar);
		// Only the end of the drag stores the value: progress 55 showed 4.0 and 40 is saved, in
		// the same tenths of a second that make 6 vibrate for 600 ms.
		assertEquals(40, settings().getInt("vibrateLen", -1));
	}
}
