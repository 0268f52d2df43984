/*
 * Checks the timing card, which counts up from 0:00 on white and turns green, yellow, red and,
 * when asked, magenta as each time passes. Cards are started from the main screen or directly with
 * the Demo times in milliseconds. idle advances the main looper clock so the card's updates run,
 * and giveBack returns the stopped card's time to the main screen.
 */
package com.hg.SpeechTimer;

import static com.hg.SpeechTimer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Vibrator;
import android.view.KeyEvent;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVibrator;

/** Timing a speech on the flash card. */
@RunWith(RobolectricTestRunner.class)
public class FlashTimeCardTest {
	/** The card with the Demo times, 3, 6, 9 and 12 s. */
	static Activity card(boolean showDisqualified) throws Exception {
		return start(cardIntent(showDisqualified));
	}

	static Intent cardIntent(boolean showDisqualified) {
		return new Intent(RuntimeEnvironment.getApplication(), FlashTimeCard.class).putExtra("GreenTime", 3000L)
				.putExtra("YellowTime", 6000L).putExtra("RedTime", 9000L).putExtra("MagentaTime", 12000L)
				.putExtra("ShowDisqualified", showDisqualified);
	}

	@Test
	public void timesASpeechStartedFromTheMainScreen() throws Exception {
		Activity a = launch();
		click(a, R.id.custom1SpeechButton);
		click(a, R.id.startStopButton);
		FlashTimeCard f = follow(a, FlashTimeCard.class);
		assertEquals("0:00", text(f, R.id.timeView));
		assertEquals(Color.WHITE, colour(f, R.id.timeLayout));
		// At 3.5 s the 3 s green time has passed, and each later 3000 ms step moves the card on by
		// one colour.
		idle(3500);
		assertEquals("0:03 G", text(f, R.id.timeView) + " " + text(f, R.id.colorView));
		assertEquals(Color.GREEN, colour(f, R.id.timeLayout));
		idle(3000);
		assertEquals("0:06 Y", text(f, R.id.timeView) + " " + text(f, R.id.colorView));
		assertEquals(Color.YELLOW, colour(f, R.id.timeLayout));
		idle(3000);
		assertEquals("R", text(f, R.id.colorView));
		assertEquals(Color.RED, colour(f, R.id.colorView));
		// At 12.5 s the card stays red because magenta is off by default, and it keeps running
		// because stopDisqualified is off as well.
		idle(3000); // no magenta card asked for
		assertEquals("0:12 R", text(f, R.id.timeView) + " " + text(f, R.id.colorView));
		assertFalse(f.isFinishing());
		click(f, R.id.flashStopButton);
		giveBack(a, f);
		assertEquals("0:12", text(a, R.id.speechTimeView));
		// A fresh launch still reads 0:12, so the last speech time outlives the screen.
		assertEquals("0:12", text(launch(), R.id.speechTimeView));
	}

	@Test
	public void keepsCountingWhileTheScreenIsOff() throws Exception {
		ActivityController<FlashTimeCard> c = Robolectric.buildActivity(FlashTimeCard.class, cardIntent(false)).setup();
		idle(1500);
		// Pausing and stopping must not halt the count: 1500 + 3000 + 300 ms is 4.8 s, which reads
		// 0:04 and green.
		c.pause().stop(); // the screen turns off
		idle(3000);
		c.restart().start().resume();
		idle(300);
		assertEquals("0:04 G", text(c.get(), R.id.timeView) + " " + text(c.get(), R.id.colorView));
	}

	@Test
	public void volumeKeysStartAndStopTheCard() throws Exception {
		Activity a = launch();
		// Volume up on the main screen starts the card and volume down on the card stops it, so
		// 2.5 s comes back as 0:02.
		a.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		FlashTimeCard f = follow(a, FlashTimeCard.class);
		idle(2500);
		f.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertTrue(f.isFinishing());
		giveBack(a, f);
		assertEquals("0:02", text(a, R.id.speechTimeView));
	}

	@Test
	public void magentaOnlyWhenShownAndStopDisqualifiedEndsTheCard() throws Exception {
		Activity shown = card(true);
		idle(12500);
		assertEquals("M", text(shown, R.id.colorView));
		assertEquals(Color.MAGENTA, colour(shown, R.id.timeLayout));
		assertFalse(shown.isFinishing());

		// With magenta hidden and stopDisqualified on, passing the 12 s magenta time ends the card
		// by itself, still red, with a speech time above 12000 ms.
		settings().edit().putBoolean("stopDisqualified", true).commit();
		Activity hidden = card(false);
		idle(12500);
		assertEquals("R", text(hidden, R.id.colorView));
		assertTrue(hidden.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(hidden).getResultCode());
		assertTrue(shadowOf(hidden).getResultIntent().getLongExtra("SpeechTime", 0) > 12000);
	}

	@Test
	public void eachChangeVibratesAndSoundsOnceAsSet() throws Exception {
		// A vibrateLen of 6 gives a 600 ms vibration, and showTime off leaves the time view empty.
		settings().edit().putBoolean("vibrate", true).putInt("vibrateLen", 6).putBoolean("sound", true)
				.putBoolean("showTime", false).commit();
		// Gives every shadow media player a 150 ms length so it can prepare and play, and counts
		// each player created as one sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(150, 0));
		AtomicInteger stones = new AtomicInteger();
		ShadowMediaPlayer.setCreateListener((player, shadow) -> stones.incrementAndGet());
		Activity f = card(false);
		ShadowVibrator vibrator = shadowOf(f.getSystemService(Vibrator.class));
		idle(3300);
		assertTrue(vibrator.isVibrating());
		assertEquals(600, vibrator.getMilliseconds());
		assertEquals("", text(f, R.id.timeView));
		idle(1500);
		// At 4.8 s the 600 ms vibration that began after 3 s is over, and no new one has started.
		assertFalse(vibrator.isVibrating()); // green does not fire again
		idle(1500);
		assertTrue(vibrator.isVibrating());
		// Players are counted by waiting in real time, up to 50 × 100 ms, then 300 ms more, so
		// that a fourth creation would be seen.
		for (int i = 0; i < 50 && stones.get() < 3; i++)
			Thread.sleep(100);
		Thread.sleep(300);
		assertEquals(3, stones.get()); // once for green, twice for yellow
	}
}
