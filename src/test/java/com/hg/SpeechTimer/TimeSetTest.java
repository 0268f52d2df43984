/*
 * Checks the screen that sets one card's time, which opens from a card or its label with that
 * card's time and colour. Minutes and seconds are edited with plus and minus buttons or by typing.
 * The set button returns the time in milliseconds as SpeechTime with RESULT_OK, while Back returns
 * RESULT_CANCELED and leaves the card unchanged.
 */
package com.hg.SpeechTimer;

import static com.hg.SpeechTimer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Setting one card's time. */
@RunWith(RobolectricTestRunner.class)
public class TimeSetTest {
	static String fields(Activity t) {
		return text(t, R.id.editMinButton) + " " + text(t, R.id.editSecButton);
	}

	static void type(Activity t, String min, String sec) {
		((EditText) t.findViewById(R.id.editMinButton)).setText(min);
		((EditText) t.findViewById(R.id.editSecButton)).setText(sec);
	}

	static long result(Activity t) {
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		return shadowOf(t).getResultIntent().getLongExtra("SpeechTime", -1);
	}

	@Test
	public void setsTheGreenCardFromTheMainScreen() throws Exception {
		Activity a = launch();
		click(a, R.id.greenLightButton);
		TimeSet t = follow(a, TimeSet.class);
		assertEquals("5 00", fields(t));
		assertEquals(0xFF00FF00, colour(t, R.id.timeLayout));
		click(t, R.id.minusMinButton);
		for (int i = 0; i < 3; i++)
			t.findViewById(R.id.plusSecButton).performLongClick();
		assertEquals("4 30", fields(t));
		click(t, R.id.timeSetButton);
		assertEquals(270000, result(t));
		giveBack(a, t);
		assertEquals("4:30", text(a, R.id.greenLightButton));
		// The new green time is also kept in milliseconds in the SpeechTimerActivity store.
		assertEquals(270000, RuntimeEnvironment.getApplication().getSharedPreferences("SpeechTimerActivity",
				Context.MODE_PRIVATE).getLong("com.hg.SpeechTimer.lastGreenTime", 0));
		assertEquals("Start", text(a, R.id.startStopButton));

		click(a, R.id.greenLightText);
		t = follow(a, TimeSet.class);
		type(t, "6", "30");
		click(t, R.id.timeSetButton);
		giveBack(a, t);
		// The label opens the same editor, and a green of 6:30 above yellow 6:00 turns Start into
		// the warning.
		assertEquals("6:30 6:00", text(a, R.id.greenLightButton) + " " + text(a, R.id.yellowLightButton));
		assertEquals("Times not ascending", text(a, R.id.startStopButton));
	}

	@Test
	public void secondsWrapAndMinutesStopAtZero() throws Exception {
		Activity t = start(new Intent(RuntimeEnvironment.getApplication(), TimeSet.class).putExtra("SpeechTime", 55000L));
		assertEquals("0 55", fields(t));
		t.findViewById(R.id.plusSecButton).performLongClick();
		// Long presses step seconds by 10 and wrap within a minute: 55 + 10 reads 05, and 05 − 10
		// reads 55 again.
		assertEquals("05", text(t, R.id.editSecButton));
		t.findViewById(R.id.minusSecButton).performLongClick();
		assertEquals("55", text(t, R.id.editSecButton));
		for (int i = 0; i < 5; i++)
			click(t, R.id.plusSecButton);
		// Single clicks step by 1, so five from 55 wrap to 00 and one step back gives 59.
		assertEquals("00", text(t, R.id.editSecButton));
		click(t, R.id.minusSecButton);
		assertEquals("59", text(t, R.id.editSecButton));

		click(t, R.id.minusMinButton);
		assertEquals("0", text(t, R.id.editMinButton));
		t.findViewById(R.id.plusMinButton).performLongClick();
		click(t, R.id.plusMinButton);
		assertEquals("11", text(t, R.id.editMinButton));
		t.findViewById(R.id.minusMinButton).performLongClick();
		// Minutes never go below zero: long presses move them by 10, so 0 goes to 10 and a click
		// makes 11, then 11 drops to 1, and 1 only to 0.
		assertEquals("1", text(t, R.id.editMinButton));
		t.findViewById(R.id.minusMinButton).performLongClick();
		assertEquals("0", text(t, R.id.editMinButton));
	}

	@Test
	public void anEmptyFieldCountsAsZero() throws Exception {
		Activity t = start(new Intent(RuntimeEnvironment.getApplication(), TimeSet.class).putExtra("SpeechTime", 125000L));
		type(t, "", "45");
		click(t, R.id.timeSetButton);
		// The initial 125000 ms shows as 2 05; an emptied minutes field counts as 0, so 45 s
		// returns 45000.
		assertEquals(45000, result(t));
	}

	@Test
	public void backWithoutSetLeavesTheCard() throws Exception {
		Activity a = launch();
		click(a, R.id.redLightButton);
		TimeSet t = follow(a, TimeSet.class);
		click(t, R.id.plusMinButton);
		t.onBackPressed();
		giveBack(a, t);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(t).getResultCode());
		assertEquals("7:00", text(a, R.id.redLightButton));
	}
}
