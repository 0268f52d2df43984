/*
 * Checks the main screen as the launcher opens it: its default card times, the preset buttons that
 * set the cards, and what it restores from two preference stores. It also checks the test that
 * turns Start into a warning, and the confirmation sound. Preferences are set with commit before
 * launch, because the screen reads them as it opens, and the card texts are compared as joined by
 * cards.
 */
package com.hg.SpeechTimer;

import static com.hg.SpeechTimer.Screens.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The main screen opens and loads presets. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	/**
	 * Joins the green, yellow and red card texts, adding magenta only when the layout holds that
	 * view.
	 */
	static String cards(Activity a) {
		String s = text(a, R.id.greenLightButton) + " " + text(a, R.id.yellowLightButton) + " "
				+ text(a, R.id.redLightButton);
		return a.findViewById(R.id.magentaLightButton) == null ? s : s + " " + text(a, R.id.magentaLightButton);
	}

	/** The texts a person sees, top to bottom. */
	static void show(View v, StringBuilder out) {
		if (v instanceof TextView)
			out.append(" [").append(((TextView) v).getText()).append(']');
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				show(((ViewGroup) v).getChildAt(i), out);
	}

	@Test
	public void opensFromTheLauncher() throws Exception {
		Activity a = launch();
		assertTrue(a instanceof SpeechTimerActivity);
		assertEquals("0:00", text(a, R.id.speechTimeView));
		assertEquals("5:00 6:00 7:00", cards(a));
		// Magenta is off by default, so its label is not in the layout.
		assertNull(a.findViewById(R.id.magentaLightText));
		assertEquals("Demo", text(a, R.id.custom1SpeechButton));
		assertEquals("Custom 4", text(a, R.id.custom4SpeechButton));
		assertEquals(0xFF00FF00, colour(a, R.id.greenLightButton));
		assertEquals(0xFFFF0000, colour(a, R.id.redLightText));
		StringBuilder screen = new StringBuilder();
		show(a.findViewById(android.R.id.content), screen);
		System.out.println("Main screen:" + screen);
	}

	@Test
	public void restoresTimesLabelsAndTheDisqualificationCard() throws Exception {
		settings().edit().putBoolean("showDisqualified", true).putString("custom1ButtonLable", "Club").commit();
		// The last times live in a separate store named SpeechTimerActivity, in milliseconds:
		// 65000 reads 1:05 and 90000 reads 1:30.
		RuntimeEnvironment.getApplication().getSharedPreferences("SpeechTimerActivity", Context.MODE_PRIVATE).edit()
				.putLong("com.hg.SpeechTimer.lastGreenTime", 90000).putLong("com.hg.SpeechTimer.lastSpeechTime", 65000)
				.commit();
		Activity a = launch();
		assertEquals("1:05", text(a, R.id.speechTimeView));
		// Only green was restored; yellow, red and magenta keep the regular speech times.
		assertEquals("1:30 6:00 7:00 7:30", cards(a));
		assertEquals("Club", text(a, R.id.custom1SpeechButton));
	}

	@Test
	public void eachPresetSetsTheFourCards() throws Exception {
		// The table topics magenta text is filtered down to 3:05 before it is read.
		settings().edit().putBoolean("showDisqualified", true).putString("tableTopicsMagenta", "3 min: 5s").commit();
		Activity a = launch();
		int[] buttons = { R.id.tableTopicsButton, R.id.evaluationsButton, R.id.iceBreakerButton,
				R.id.regularSpeechButton, R.id.a8minSpeechButton, R.id.a10minSpeechButton, R.id.a12minSpeechButton,
				R.id.a15minSpeechButton, R.id.a20minSpeechButton, R.id.custom1SpeechButton,
				R.id.custom2SpeechButton, R.id.custom3SpeechButton, R.id.custom4SpeechButton, R.id.a30minSpeechButton };
		String[] want = { "1:00 1:30 2:00 3:05", "2:00 2:30 3:00 3:30", "4:00 5:00 6:00 6:30", "5:00 6:00 7:00 7:30",
				"6:00 7:00 8:00 8:30", "8:00 9:00 10:00 10:30", "10:00 11:00 12:00 12:30", "13:00 14:00 15:00 15:30",
				"18:00 19:00 20:00 20:30", "0:03 0:06 0:09 0:12", "3:00 3:30 4:00 4:30", "1:00 2:00 3:00 3:30",
				"4:00 5:00 6:00 6:30", "28:00 29:00 30:00 30:30" };
		// Each preset sets all four cards and leaves the button reading Start, since every preset
		// here is ascending.
		for (int i = 0; i < buttons.length; i++) {
			click(a, buttons[i]);
			assertEquals(want[i], cards(a));
			assertEquals("Start", text(a, R.id.startStopButton));
		}
		// The last preset chosen, 30 minutes, is what a new launch shows.
		assertEquals("28:00 29:00 30:00 30:30", cards(launch()));
	}

	@Test
	public void startReadsInconsistentUnlessStrictlyAscending() throws Exception {
		// Custom 2's green and yellow are both 3:00, which is not strictly ascending.
		settings().edit().putString("custom2Green", "3:00").putString("custom2Yellow", "3:00")
				.putString("custom3Magenta", "2:00").commit();
		Activity a = launch();
		click(a, R.id.custom2SpeechButton);
		assertEquals("Times not ascending", text(a, R.id.startStopButton));
		click(a, R.id.custom3SpeechButton); // magenta below red counts only when its card shows
		assertEquals("Start", text(a, R.id.startStopButton));
		settings().edit().putBoolean("showDisqualified", true).commit();
		a = launch();
		click(a, R.id.custom3SpeechButton);
		// With magenta shown, custom 3's magenta of 2:00 lies below its red of 3:00, so its times
		// fail.
		assertEquals("Times not ascending", text(a, R.id.startStopButton));
		click(a, R.id.tableTopicsButton);
		assertEquals("Start", text(a, R.id.startStopButton));
	}

	@Test
	public void customTimesAreFilteredAndReadAsBase60() throws Exception {
		settings().edit().putBoolean("showDisqualified", true).putString("custom4Green", "2 min: 15s")
				.putString("custom4Yellow", ":30").putString("custom4Red", "1:02:03").putString("custom4Magenta", "soon")
				.commit();
		Activity a = launch();
		click(a, R.id.custom4SpeechButton);
		// Anything other than digits and colons is dropped and the parts are read in base 60:
		// 1:02:03 is 3723 s, shown as 62:03, an empty part counts as zero, and text with no digits
		// reads 0:00.
		assertEquals("2:15 0:30 62:03 0:00", cards(a));
	}

	@Test
	public void voiceConfirmationPlaysStone() throws Exception {
		settings().edit().putBoolean("voiceConfirmation", true).commit();
		// A 150 ms length lets the shadow player prepare and start; the list is synchronized
		// because players are recorded from the create listener.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		List<ShadowMediaPlayer> players = Collections.synchronizedList(new ArrayList<>());
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		Activity a = launch();
		click(a, R.id.iceBreakerButton);
		assertEquals("4:00 5:00 6:00", cards(a));
		// Waits in real time, up to 5 s, until the first player has started.
		for (int i = 0; i < 50 && (players.isEmpty() || players.get(0).getState() != ShadowMediaPlayer.State.STARTED); i++)
			Thread.sleep(100);
		assertEquals(R.raw.stone, players.get(0).getSourceResId());
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
	}
}
