/*
 * Checks the custom preset editor, which is reached by a long press on a custom preset or started
 * directly with a ButtonNumber extra. Each card time is changed by going through TimeSet and
 * returning its result, and the label is changed through a text dialog. The tests then read the
 * default preferences to see which edits are stored, and when.
 */
package com.hg.SpeechTimer;

import static com.hg.SpeechTimer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** Editing a custom preset. */
@RunWith(RobolectricTestRunner.class)
public class CustomTimeSetTest {
	static String times(Activity c) {
		return text(c, R.id.ctsGreenLightButton) + " " + text(c, R.id.ctsYellowLightButton) + " "
				+ text(c, R.id.ctsRedLightButton) + " " + text(c, R.id.ctsMagentaLightButton);
	}

	static Activity editor(int button) throws Exception {
		return start(new Intent(RuntimeEnvironment.getApplication(), CustomTimeSet.class).putExtra("ButtonNumber", button));
	}

	/** Opens the label dialog and types into it. */
	static AlertDialog label(Activity c, String typed) {
		click(c, R.id.ctsLabelButtonValue);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(typed);
		return d;
	}

	/** Sets a card through TimeSet, as a tap on it does. */
	static void setTime(Activity c, int card, String min, String sec) throws Exception {
		// The tap starts TimeSet for a result, and giveBack delivers the chosen time to the editor
		// as a real return would.
		click(c, card);
		TimeSet t = follow(c, TimeSet.class);
		TimeSetTest.type(t, min, sec);
		click(t, R.id.timeSetButton);
		giveBack(c, t);
	}

	@Test
	public void editsCustomTwoFromALongPressOnTheMainScreen() throws Exception {
		Activity a = launch();
		a.findViewById(R.id.custom2SpeechButton).performLongClick();
		CustomTimeSet c = follow(a, CustomTimeSet.class);
		assertEquals("Custom button 2", text(c, R.id.ctsTitleView));
		assertEquals("Custom 2", text(c, R.id.ctsLabelButtonValue));
		assertEquals("3:00 3:30 4:00 4:30", times(c));
		label(c, "Keynote").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs whatever is left queued on the main looper before the label is read.
		idle(0);
		assertEquals("Keynote", text(c, R.id.ctsLabelButtonValue));
		setTime(c, R.id.ctsGreenLightButton, "3", "20");
		assertEquals("3:20 3:30 4:00 4:30", times(c));
		// The new green time is saved as m:ss text as soon as TimeSet returns, before OK is
		// pressed.
		assertEquals("3:20", settings().getString("custom2Green", null));
		click(c, R.id.ctsOkButton);
		assertTrue(c.isFinishing());
		giveBack(a, c);
		// The editor's result makes the main screen finish and restart from the launcher intent,
		// so the new label and times appear on a fresh screen.
		assertTrue(a.isFinishing());
		Intent relaunch = shadowOf(a).getNextStartedActivity();
		assertEquals(launcherIntent().getComponent(), relaunch.getComponent());
		Activity b = start(relaunch);
		assertEquals("Keynote", text(b, R.id.custom2SpeechButton));
		click(b, R.id.custom2SpeechButton);
		assertEquals("3:20 3:30 4:00", MainScreenTest.cards(b));
	}

	@Test
	public void savesOnlyChangesAndCancelDropsANewLabel() throws Exception {
		Activity c = editor(3);
		label(c, "Other").cancel();
		assertEquals("Custom 3", text(c, R.id.ctsLabelButtonValue));
		label(c, "Panel").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		// Custom 3's yellow is already 2:00, so setting it again writes no key.
		setTime(c, R.id.ctsYellowLightButton, "2", "00"); // unchanged
		assertFalse(settings().contains("custom3Yellow"));
		click(c, R.id.ctsCancelButton);
		assertTrue(c.isFinishing());
		assertFalse(settings().contains("custom3ButtonLable"));
	}

	@Test
	public void okReadsInconsistentUnlessStrictlyAscending() throws Exception {
		Activity c = editor(4);
		setTime(c, R.id.ctsRedLightButton, "5", "00");
		// Custom 4 starts at 4:00 5:00 6:00 6:30, so a red of 5:00 equals yellow, and equal times
		// fail the strict ascending check.
		assertEquals("Times not ascending", text(c, R.id.ctsOkButton));
		setTime(c, R.id.ctsRedLightButton, "6", "45"); // above magenta, whose card is hidden
		assertEquals("OK", text(c, R.id.ctsOkButton));
		// Volume up acts as OK: the editor finishes and keeps the saved red time.
		c.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertTrue(c.isFinishing());
		assertEquals("6:45", settings().getString("custom4Red", null));

		settings().edit().putBoolean("showDisqualified", true).commit();
		c = editor(4);
		// Now the magenta card counts: red 6:45 lies above magenta 6:30, so the times fail even
		// though yellow 5:30 sits below red.
		setTime(c, R.id.ctsYellowLightButton, "5", "30");
		assertEquals("Times not ascending", text(c, R.id.ctsOkButton));
	}
}
