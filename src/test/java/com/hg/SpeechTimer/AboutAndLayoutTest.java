/*
 * Checks the About dialog from the main screen and the preset editor, and how the layout setting
 * chooses between portrait views and the landscape ones, whose ids end in ls. Tests advance the
 * main looper clock with idle so timing cards change. The rotation test keeps ActivityControllers
 * so it can deliver configuration changes to screens that are already running.
 */
package com.hg.SpeechTimer;

import static com.hg.SpeechTimer.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.Menu;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The About dialog and the layout setting. */
@RunWith(RobolectricTestRunner.class)
public class AboutAndLayoutTest {
	/**
	 * Asserts that the menu entry at index item has an icon, and that choosing it opens a dialog
	 * titled About whose message is the version line followed by the aboutText string, with an OK
	 * button.
	 */
	static void assertAbout(Activity a, Menu menu, int item) {
		assertNotNull(menu.getItem(item).getIcon());
		a.onOptionsItemSelected(menu.getItem(item));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("About", shadowOf(d).getTitle());
		assertEquals("Version 1.0\n" + a.getString(R.string.aboutText), shadowOf(d).getMessage());
		assertEquals("OK", d.getButton(DialogInterface.BUTTON_POSITIVE).getText());
	}

	@Test
	public void aboutShowsTheVersionFromBothMenus() throws Exception {
		Activity a = launch();
		click(a, R.id.menuButton);
		Menu menu = shadowOf(a).getOptionsMenu();
		assertNotNull(menu.getItem(0).getIcon());
		assertAbout(a, menu, 1);

		// A long press on the Demo preset opens its editor, whose menu holds About as its single
		// item.
		a.findViewById(R.id.custom1SpeechButton).performLongClick();
		CustomTimeSet c = follow(a, CustomTimeSet.class);
		c.openOptionsMenu();
		menu = shadowOf(c).getOptionsMenu();
		assertEquals(1, menu.size());
		assertAbout(c, menu, 0);
	}

	@Test
	public void landscapeSettingUsesTheLandscapeScreens() throws Exception {
		settings().edit().putString("layout", "landscape").commit();
		Activity a = launch();
		// The portrait Start button is absent because the landscape setting is read as the screen
		// is created.
		assertNull(a.findViewById(R.id.startStopButton));
		click(a, R.id.menuButtonls);
		assertEquals(2, shadowOf(a).getOptionsMenu().size());
		click(a, R.id.custom1SpeechButtonls);
		assertEquals("0:03 0:06 0:09", text(a, R.id.greenLightButtonls) + " " + text(a, R.id.yellowLightButtonls)
				+ " " + text(a, R.id.redLightButtonls));
		click(a, R.id.startStopButtonls);
		FlashTimeCard f = follow(a, FlashTimeCard.class);
		idle(3500);
		// After 3.5 s the card has passed Demo's 3 s green time, so it reads 0:03 and G.
		assertEquals("0:03 G", text(f, R.id.timeViewls) + " " + text(f, R.id.colorViewls));
		click(f, R.id.flashStopButtonls);
		giveBack(a, f);
		assertEquals("0:03", text(a, R.id.speechTimeViewls));
	}

	@Test
	@Config(qualifiers = "land")
	public void autoFollowsTheDisplaysShape() throws Exception {
		Activity a = launch();
		assertNull(a.findViewById(R.id.startStopButton));
		click(a, R.id.startStopButtonls);
		// With the default Auto layout, a landscape display is enough for both the main screen and
		// the card to use the ls views.
		assertNotNull(follow(a, FlashTimeCard.class).findViewById(R.id.timeViewls));
	}

	@Test
	public void rotationRelaunchesTheMainScreenOnlyInAuto() throws Exception {
		ActivityController<SpeechTimerActivity> auto = Robolectric.buildActivity(SpeechTimerActivity.class, launcherIntent()).setup();
		click(auto.get(), R.id.startStopButton);
		ActivityController<FlashTimeCard> card = Robolectric.buildActivity(FlashTimeCard.class,
				shadowOf(auto.get()).getNextStartedActivity()).setup();
		idle(5500);
		RuntimeEnvironment.setQualifiers("+land");
		// Under Auto the main screen answers a rotation by finishing and starting itself again
		// from the launcher intent.
		auto.configurationChange();
		assertTrue(auto.get().isFinishing());
		assertEquals(launcherIntent().getComponent(), shadowOf(auto.get()).getNextStartedActivity().getComponent());
		FlashTimeCard timing = card.get();
		// The card survives its own configuration change as the same instance, so 5.5 s before
		// plus 1 s after gives 6.5 s, shown as 0:06.
		card.configurationChange();
		idle(1000);
		assertSame(timing, card.get()); // the card keeps counting
		assertEquals("0:06", text(timing, R.id.timeView));

		settings().edit().putString("layout", "portrait").commit();
		ActivityController<SpeechTimerActivity> fixed = Robolectric.buildActivity(SpeechTimerActivity.class, launcherIntent()).setup();
		RuntimeEnvironment.setQualifiers("+port");
		// With the layout fixed to portrait, the same rotation neither finishes the screen nor
		// starts another.
		fixed.configurationChange();
		assertFalse(fixed.get().isFinishing());
		assertNull(shadowOf(fixed.get()).getNextStartedActivity());
	}
}
