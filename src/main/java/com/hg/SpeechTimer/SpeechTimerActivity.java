/*
 * Lets the user set the thresholds at which a speech timer shows its green, yellow, red and
 * optional magenta cards, then hands them to FlashTimeCard. Thresholds come from fixed presets,
 * from four custom presets and a table topics magenta time read from default preferences, or from
 * TimeSet for a single card. All threshold and elapsed-time state sits in five fields that only
 * updateTimeDisplay writes; it refreshes the labels and calls saveTimes on any change, and
 * restoreTimes reloads them at startup. onCreate must bind views through setOrientationViews
 * before listeners or displays are touched. When preferences, custom presets or, in auto layout,
 * the orientation change, the activity finishes and relaunches itself so onCreate rereads
 * everything.
 */
package com.hg.SpeechTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TableRow;
import android.widget.TextView;

public class SpeechTimerActivity extends Activity {
	
	/**
	 * Durations are in milliseconds, so every time field and intent extra below is a millisecond
	 * count.
	 */
	public static final long minute = 60000;
	public static final long second = 1000;
	//basic standard time presets
	public static final long tableTopicsGreen = 1 * minute;
	/**
	 * Table topics: green 60000, yellow 90000, red 120000 ms, shown as 1:00, 1:30 and 2:00; its
	 * magenta time comes from preferences instead.
	 */
	public static final long tableTopicsYellow = tableTopicsGreen + 30 * second;
	public static final long tableTopicsRed = tableTopicsGreen + 1 * minute;
	/**
	 * Evaluations use the same +30 s yellow and +1 min red steps, adding magenta at green + 1:30:
	 * 120000 + 90000 = 210000 ms, shown as 3:30.
	 */
	public static final long evaluationsGreen = 2 * minute;
	public static final long evaluationsYellow = evaluationsGreen + 30 * second;
	public static final long evaluationsRed = evaluationsGreen + 1 * minute;
	public static final long evaluationsMagenta = evaluationsGreen + 1 * minute + 30 * second;
	/**
	 * The longer presets share one pattern: yellow = green + 1 min, red = green + 2 min, magenta =
	 * green + 2:30. For example, ice breaker gives 4:00, 5:00, 6:00 and 6:30.
	 */
	public static final long iceBreakerGreen = 4 * minute;
	public static final long iceBreakerYellow = iceBreakerGreen + 1 * minute;
	public static final long iceBreakerRed = iceBreakerGreen + 2 * minute;
	public static final long iceBreakerMagenta = iceBreakerGreen + 2 * minute + 30 * second;
	public static final long regularSpeechGreen = 5 * minute;
	public static final long regularSpeechYellow = regularSpeechGreen + 1 * minute;
	public static final long regularSpeechRed = regularSpeechGreen + 2 * minute;
	public static final long regularSpeechMagenta = regularSpeechGreen + 2 * minute + 30 * second;
	/**
	 * For this preset green is 6 minutes, so red lands on 8:00 (480000 ms) and magenta on 8:30
	 * (510000 ms).
	 */
	public static final long a8minSpeechGreen = 6 * minute;
	public static final long a8minSpeechYellow = a8minSpeechGreen + 1 * minute;
	public static final long a8minSpeechRed = a8minSpeechGreen + 2 * minute;
	public static final long a8minSpeechMagenta = a8minSpeechGreen + 2 * minute + 30 * second;
	public static final long a10minSpeechGreen = 8 * minute;
	public static final long a10minSpeechYellow = a10minSpeechGreen + 1 * minute;
	public static final long a10minSpeechRed = a10minSpeechGreen + 2 * minute;
	public static final long a10minSpeechMagenta = a10minSpeechGreen + 2 * minute + 30 * second;
	public static final long a12minSpeechGreen = 10 * minute;
	public static final long a12minSpeechYellow = a12minSpeechGreen + 1 * minute;
	public static final long a12minSpeechRed = a12minSpeechGreen + 2 * minute;
	public static final long a12minSpeechMagenta = a12minSpeechGreen + 2 * minute + 30 * second;
	public static final long a15minSpeechGreen = 13 * minute;
	public static final long a15minSpeechYellow = a15minSpeechGreen + 1 * minute;
	public static final long a15minSpeechRed = a15minSpeechGreen + 2 * minute;
	public static final long a15minSpeechMagenta = a15minSpeechGreen + 2 * minute + 30 * second;
	public static final long a20minSpeechGreen = 18 * minute;
	public static final long a20minSpeechYellow = a20minSpeechGreen + 1 * minute;
	public static final long a20minSpeechRed = a20minSpeechGreen + 2 * minute;
	public static final long a20minSpeechMagenta = a20minSpeechGreen + 2 * minute + 30 * second;
	public static final long a30minSpeechGreen = 28 * minute;
	public static final long a30minSpeechYellow = a30minSpeechGreen + 1 * minute;
	public static final long a30minSpeechRed = a30minSpeechGreen + 2 * minute;
	public static final long a30minSpeechMagenta = a30minSpeechGreen + 2 * minute + 30 * second;

	/**
	 * The values 0 to 4 here are slot numbers in cardColors and selectors for updateTimeDisplay
	 * and getCustomTime, not ARGB colors; only BACKGROUND_COLOR, BLACK_COLOR and LIGHT_GREY_COLOR
	 * are ARGB values.
	 */
	protected static final int TRANSPARENT_COLOR = 0x00000000;
	protected static final int WHITE_COLOR = 0x00000000;
	protected static final int GREEN_COLOR = 0x00000001;
	protected static final int YELLOW_COLOR = 0x00000002;
	protected static final int RED_COLOR = 0x00000003;
	protected static final int MAGENTA_COLOR = 0x00000004;
	protected static final int BACKGROUND_COLOR = 0xFFFFFFFF;
	protected static final int BLACK_COLOR = 0xFF000000;
	protected static final int LIGHT_GREY_COLOR = 0xFFCCCCCC;

	/**
	 * GREEN_COLOR through MAGENTA_COLOR share the values 1 to 4 with these IDs and with GET_TIME_G
	 * through GET_TIME_M. TIME_DIALOG_ID_T is 0 and selects the elapsed speechTime in
	 * updateTimeDisplay.
	 */
	static final int TIME_DIALOG_ID_G = 1;
	static final int TIME_DIALOG_ID_Y = 2;
	static final int TIME_DIALOG_ID_R = 3;
	static final int TIME_DIALOG_ID_M = 4;
	static final int TIME_DIALOG_ID_T = 0;

	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide what
	 * to update or whether to relaunch.
	 */
	static final int FLASH_CARD = 0;
	static final int GET_TIME_G = 1;
	static final int GET_TIME_Y = 2;
	static final int GET_TIME_R = 3;
	static final int GET_TIME_M = 4;
	static final int GET_PREFERENCES = 5;
	static final int GET_CUSTOM_TIME = 6;

	/**
	 * Preset numbers 1 to 14 passed to checkVoiceConfirmation by each preset button's click
	 * handler.
	 */
	public static final int tableTopics = 1;
	public static final int evaluations = 2;
	public static final int iceBreaker = 3;
	public static final int regularSpeech = 4;
	public static final int a8minSpeech = 5;
	public static final int a10minSpeech = 6;
	public static final int a12minSpeech = 7;
	public static final int a15minSpeech = 8;
	public static final int a20minSpeech = 9;
	public static final int a30minSpeech = 10;
	public static final int custom1Speech = 11;
	public static final int custom2Speech = 12;
	public static final int custom3Speech = 13;
	public static final int custom4Speech = 14;
	
	/**
	 * Item IDs added in onPrepareOptionsMenu and matched in onOptionsItemSelected.
	 */
	private static final int MENU_ABOUT = 0;
	private static final int MENU_PREFS = 1;

	/**
	 * Table topics magenta is the one built-in threshold taken from preferences; the default text
	 * "2:15" converts to 135000 ms, the same as the initial value on the next line.
	 */
	private String tableTopicsMagentatxt, tableTopicsMagentaDefTxt = "2:15";
	private long tableTopicsMagenta = 2 * minute + 15 * second;
	/**
	 * Custom preset thresholds as text, after filterTime has stripped them, before timeToLong
	 * converts them to the long fields below.
	 */
	private String custom1SpeechGreentxt, custom1SpeechYellowtxt,
			custom1SpeechRedtxt, custom1SpeechMagentatxt;
	private String custom2SpeechGreentxt, custom2SpeechYellowtxt,
			custom2SpeechRedtxt, custom2SpeechMagentatxt;
	private String custom3SpeechGreentxt, custom3SpeechYellowtxt,
			custom3SpeechRedtxt, custom3SpeechMagentatxt;
	private String custom4SpeechGreentxt, custom4SpeechYellowtxt,
			custom4SpeechRedtxt, custom4SpeechMagentatxt;
	/**
	 * ARGB card colors indexed by WHITE_COLOR through MAGENTA_COLOR. onCreate overwrites each slot
	 * from preferences and uses these entries as the fallbacks, except white, which falls back to
	 * BACKGROUND_COLOR.
	 */
	private int[] cardColors = { 0xFFFFFFFF, 0xFF00FF00, 0xFFFFFF00,
			0xFFFF0000, 0xFFFF00FF };
	/**
	 * Initial values only; onCreate replaces all sixteen custom thresholds from preferences before
	 * any button can read them.
	 */
	private long custom1SpeechGreen = 1 * minute, custom1SpeechYellow = 2 * minute,
			custom1SpeechRed = 3 * minute, custom1SpeechMagenta = 3 * minute
					+ 30 * second;
	private long custom2SpeechGreen = 4 * minute, custom2SpeechYellow = 5 * minute,
			custom2SpeechRed = 6 * minute, custom2SpeechMagenta = 6 * minute
					+ 30 * second;
	private long custom3SpeechGreen = 1 * minute, custom3SpeechYellow = 2 * minute,
			custom3SpeechRed = 3 * minute, custom3SpeechMagenta = 3 * minute
					+ 30 * second;
	private long custom4SpeechGreen = 4 * minute, custom4SpeechYellow = 5 * minute,
			custom4SpeechRed = 6 * minute, custom4SpeechMagenta = 6 * minute
					+ 30 * second;
	/**
	 * "portrait" and "landscape" fix the orientation; any other value, including the "auto"
	 * default read in onCreate, follows the sensor.
	 */
	private String layout = "portrait";
	private String custom1ButtonLable, custom2ButtonLable, custom3ButtonLable,
			custom4ButtonLable;
	/**
	 * speechTime is the last elapsed time returned by FlashTimeCard. The four others are the
	 * active thresholds sent to it; they start at the regular speech preset until restoreTimes
	 * loads saved values.
	 */
	private long speechTime = 0;
	private long greenTime = regularSpeechGreen, yellowTime = regularSpeechYellow,
			redTime = regularSpeechRed, magentaTime = regularSpeechMagenta;
	/**
	 * When false, the magenta card is removed from the rows, left out of checkTimes and its label
	 * is not refreshed; FlashTimeCard receives the flag.
	 */
	private boolean showDisqualified = false;
	private boolean playVoiceConfirmation = false;

	/** Time of the button blinks */
	protected static final long BUTTON_FLASH_DELAY = 300;

	/**
	 * View fields are bound by setPortraitViews or setLandscapeViews and are null until
	 * setOrientationViews has run.
	 */
	private TextView speechTimeView;
	private Button startButton, menuButton;
	private Button greenLightButton, yellowLightButton, redLightButton,
			magentaLightButton;
	private Button tableTopicsButton, evaluationsButton, iceBreakerButton,
			regularSpeechButton;
	private Button a8minSpeechButton, a10minSpeechButton, a12minSpeechButton,
			a15minSpeechButton, a20minSpeechButton, a30minSpeechButton;
	private Button custom1SpeechButton, custom2SpeechButton,
			custom3SpeechButton, custom4SpeechButton;
	private TextView redLightText, greenLightText, yellowLightText,
			magentaLightText;
	private TableRow tableRowText, tableRowButton;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Reads the app-wide default preferences here; the last-used times live in a separate
		// activity-private store handled by saveTimes and restoreTimes.
		super.onCreate(savedInstanceState);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// Each color slot falls back to its current array entry, so the defaults are the initial
		// values of cardColors.
		cardColors[WHITE_COLOR] = prefs.getInt("whiteColor", BACKGROUND_COLOR);
		cardColors[GREEN_COLOR] = prefs.getInt("greenColor",
				cardColors[GREEN_COLOR]);
		cardColors[YELLOW_COLOR] = prefs.getInt("yellowColor",
				cardColors[YELLOW_COLOR]);
		cardColors[RED_COLOR] = prefs.getInt("redColor", cardColors[RED_COLOR]);
		cardColors[MAGENTA_COLOR] = prefs.getInt("magentaColor",
				cardColors[MAGENTA_COLOR]);
		layout = prefs.getString("layout", "auto");
		showDisqualified = prefs.getBoolean("showDisqualified", false);
		playVoiceConfirmation = prefs.getBoolean("voiceConfirmation", false);

		// Each time preference goes through filterTime and then timeToLong; the default "2:15"
		// becomes 135 s = 135000 ms.
		tableTopicsMagentatxt = filterTime(prefs.getString(
				"tableTopicsMagenta", tableTopicsMagentaDefTxt));
		tableTopicsMagenta = timeToLong(tableTopicsMagentatxt);

		custom1ButtonLable = prefs.getString("custom1ButtonLable",
				getString(R.string.demo));
		// These defaults have no colon, so timeToLong reads them as seconds: "3" gives 3000 ms and
		// "12" gives 12000 ms.
		custom1SpeechGreentxt = filterTime(prefs.getString("custom1Green", "3"));
		custom1SpeechGreen = timeToLong(custom1SpeechGreentxt);
		custom1SpeechYellowtxt = filterTime(prefs
				.getString("custom1Yellow", "6"));
		custom1SpeechYellow = timeToLong(custom1SpeechYellowtxt);
		custom1SpeechRedtxt = filterTime(prefs.getString("custom1Red", "9"));
		custom1SpeechRed = timeToLong(custom1SpeechRedtxt);
		custom1SpeechMagentatxt = filterTime(prefs.getString("custom1Magenta",
				"12"));
		custom1SpeechMagenta = timeToLong(custom1SpeechMagentatxt);

		custom2ButtonLable = prefs.getString("custom2ButtonLable",
				getString(R.string.custom2Speech));
		// With a colon the text is minutes:seconds, so "3:00" gives 180000 ms and "3:30" gives
		// 210000 ms.
		custom2SpeechGreentxt = filterTime(prefs
				.getString("custom2Green", "3:00"));
		custom2SpeechGreen = timeToLong(custom2SpeechGreentxt);
		custom2SpeechYellowtxt = filterTime(prefs.getString("custom2Yellow",
				"3:30"));
		custom2SpeechYellow = timeToLong(custom2SpeechYellowtxt);
		custom2SpeechRedtxt = filterTime(prefs.getString("custom2Red", "4:00"));
		custom2SpeechRed = timeToLong(custom2SpeechRedtxt);
		custom2SpeechMagentatxt = filterTime(prefs.getString("custom2Magenta",
				"4:30"));
		custom2SpeechMagenta = timeToLong(custom2SpeechMagentatxt);

		custom3ButtonLable = prefs.getString("custom3ButtonLable",
				getString(R.string.custom3Speech));
		custom3SpeechGreentxt = filterTime(prefs
				.getString("custom3Green", "1:00"));
		custom3SpeechGreen = timeToLong(custom3SpeechGreentxt);
		custom3SpeechYellowtxt = filterTime(prefs.getString("custom3Yellow",
				"2:00"));
		custom3SpeechYellow = timeToLong(custom3SpeechYellowtxt);
		custom3SpeechRedtxt = filterTime(prefs.getString("custom3Red", "3:00"));
		custom3SpeechRed = timeToLong(custom3SpeechRedtxt);
		custom3SpeechMagentatxt = filterTime(prefs.getString("custom3Magenta",
				"3:30"));
		custom3SpeechMagenta = timeToLong(custom3SpeechMagentatxt);

		custom4ButtonLable = prefs.getString("custom4ButtonLable",
				getString(R.string.custom4Speech));
		custom4SpeechGreentxt = filterTime(prefs
				.getString("custom4Green", "4:00"));
		custom4SpeechGreen = timeToLong(custom4SpeechGreentxt);
		custom4SpeechYellowtxt = filterTime(prefs.getString("custom4Yellow",
				"5:00"));
		custom4SpeechYellow = timeToLong(custom4SpeechYellowtxt);
		custom4SpeechRedtxt = filterTime(prefs.getString("custom4Red", "6:00"));
		custom4SpeechRed = timeToLong(custom4SpeechRedtxt);
		custom4SpeechMagentatxt = filterTime(prefs.getString("custom4Magenta",
				"6:30"));
		custom4SpeechMagenta = timeToLong(custom4SpeechMagentatxt);

		// Must come before any listener or display call, because it calls setContentView and binds
		// every view field used below.
		setOrientationViews();

		// Volume keys reach the same speechStart path through onKeyDown.
		startButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				speechStart();
			}
		});

		menuButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				menuClick();
			}
		});

		// Each card button and its label open TimeSet for that card; a RESULT_OK reply is applied
		// in onActivityResult under the matching GET_TIME code.
		greenLightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(GREEN_COLOR);
			}
		});

		greenLightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(GREEN_COLOR);
			}
		});

		yellowLightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(YELLOW_COLOR);
			}
		});

		yellowLightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(YELLOW_COLOR);
			}
		});

		redLightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(RED_COLOR);
			}
		});

		redLightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(RED_COLOR);
			}
		});

		magentaLightButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(MAGENTA_COLOR);
			}
		});

		magentaLightText.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(MAGENTA_COLOR);
			}
		});

		// Each preset handler sets the thresholds through updateTimeDisplay, which stores the
		// fields and saves any change. checkTimes comes last because it reads those fields to
		// relabel the start button.
		tableTopicsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, tableTopicsGreen);
				updateTimeDisplay(YELLOW_COLOR, tableTopicsYellow);
				updateTimeDisplay(RED_COLOR, tableTopicsRed);
				// Unlike the other preset values, tableTopicsMagenta is an instance field loaded
				// from preferences in onCreate.
				updateTimeDisplay(MAGENTA_COLOR, tableTopicsMagenta);
				checkVoiceConfirmation(tableTopics);
				checkTimes();
			}
		});

		evaluationsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, evaluationsGreen);
				updateTimeDisplay(YELLOW_COLOR, evaluationsYellow);
				updateTimeDisplay(RED_COLOR, evaluationsRed);
				updateTimeDisplay(MAGENTA_COLOR, evaluationsMagenta);
				checkVoiceConfirmation(evaluations);
				checkTimes();
			}
		});

		iceBreakerButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, iceBreakerGreen);
				updateTimeDisplay(YELLOW_COLOR, iceBreakerYellow);
				updateTimeDisplay(RED_COLOR, iceBreakerRed);
				updateTimeDisplay(MAGENTA_COLOR, iceBreakerMagenta);
				checkVoiceConfirmation(iceBreaker);
				checkTimes();
			}
		});

		regularSpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, regularSpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, regularSpeechYellow);
				updateTimeDisplay(RED_COLOR, regularSpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, regularSpeechMagenta);
				checkVoiceConfirmation(regularSpeech);
				checkTimes();
			}
		});

		a8minSpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, a8minSpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, a8minSpeechYellow);
				updateTimeDisplay(RED_COLOR, a8minSpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, a8minSpeechMagenta);
				checkVoiceConfirmation(a8minSpeech);
				checkTimes();
			}
		});

		a10minSpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, a10minSpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, a10minSpeechYellow);
				updateTimeDisplay(RED_COLOR, a10minSpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, a10minSpeechMagenta);
				checkVoiceConfirmation(a10minSpeech);
				checkTimes();
			}
		});

		a12minSpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, a12minSpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, a12minSpeechYellow);
				updateTimeDisplay(RED_COLOR, a12minSpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, a12minSpeechMagenta);
				checkVoiceConfirmation(a12minSpeech);
				checkTimes();
			}
		});

		a15minSpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, a15minSpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, a15minSpeechYellow);
				updateTimeDisplay(RED_COLOR, a15minSpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, a15minSpeechMagenta);
				checkVoiceConfirmation(a15minSpeech);
				checkTimes();
			}
		});

		a20minSpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, a20minSpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, a20minSpeechYellow);
				updateTimeDisplay(RED_COLOR, a20minSpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, a20minSpeechMagenta);
				checkVoiceConfirmation(a20minSpeech);
				checkTimes();
			}
		});

		a30minSpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, a30minSpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, a30minSpeechYellow);
				updateTimeDisplay(RED_COLOR, a30minSpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, a30minSpeechMagenta);
				checkVoiceConfirmation(a30minSpeech);
				checkTimes();
			}
		});

		// The custom presets use the values loaded in onCreate. They change only through the
		// long-click editor, whose GET_CUSTOM_TIME result relaunches the activity so onCreate
		// reads them again.
		custom1SpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, custom1SpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, custom1SpeechYellow);
				updateTimeDisplay(RED_COLOR, custom1SpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, custom1SpeechMagenta);
				checkVoiceConfirmation(custom1Speech);
				checkTimes();
			}
		});

		// A long press opens CustomTimeSet with the button number (1 to 4). Returning true
		// consumes the press, so the normal click handler does not also fire.
		custom1SpeechButton
				.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						customLongClick(1);
						return true;
					}
				});

		custom2SpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, custom2SpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, custom2SpeechYellow);
				updateTimeDisplay(RED_COLOR, custom2SpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, custom2SpeechMagenta);
				checkVoiceConfirmation(custom2Speech);
				checkTimes();
			}
		});

		custom2SpeechButton
				.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						customLongClick(2);
						return true;
					}
				});

		custom3SpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, custom3SpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, custom3SpeechYellow);
				updateTimeDisplay(RED_COLOR, custom3SpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, custom3SpeechMagenta);
				checkVoiceConfirmation(custom3Speech);
				checkTimes();
			}
		});

		custom3SpeechButton
				.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						customLongClick(3);
						return true;
					}
				});

		custom4SpeechButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				updateTimeDisplay(GREEN_COLOR, custom4SpeechGreen);
				updateTimeDisplay(YELLOW_COLOR, custom4SpeechYellow);
				updateTimeDisplay(RED_COLOR, custom4SpeechRed);
				updateTimeDisplay(MAGENTA_COLOR, custom4SpeechMagenta);
				checkVoiceConfirmation(custom4Speech);
				checkTimes();
			}
		});

		custom4SpeechButton
				.setOnLongClickListener(new View.OnLongClickListener() {
					public boolean onLongClick(View v) {
						customLongClick(4);
						return true;
					}
				});

		// Has to run after the views are bound, because updateTimeDisplay writes their labels. It
		// assigns the fields before displaying them, so every display call sees an unchanged value
		// and nothing is written back.
		restoreTimes();

		// set green, yellow, red and magenta cards' colors from settings
		greenLightButton.setBackgroundColor(cardColors[GREEN_COLOR]);
		greenLightText.setBackgroundColor(cardColors[GREEN_COLOR]);
		yellowLightButton.setBackgroundColor(cardColors[YELLOW_COLOR]);
		yellowLightText.setBackgroundColor(cardColors[YELLOW_COLOR]);
		redLightButton.setBackgroundColor(cardColors[RED_COLOR]);
		redLightText.setBackgroundColor(cardColors[RED_COLOR]);
		magentaLightButton.setBackgroundColor(cardColors[MAGENTA_COLOR]);
		magentaLightText.setBackgroundColor(cardColors[MAGENTA_COLOR]);
		// set the disqualification card in the speech time setting screen
		// according to the preferences
		// if the card is not supposed to show remove it from view
		if (!showDisqualified) {
			// The magenta views are removed from their rows, but the fields still reference them
			// and keep their listeners.
			tableRowText.removeView(magentaLightText);
			tableRowButton.removeView(magentaLightButton);
		}

		// The custom button labels come from preferences, and the defaults are string resources.
		custom1SpeechButton.setText(custom1ButtonLable);
		custom2SpeechButton.setText(custom2ButtonLable);
		custom3SpeechButton.setText(custom3ButtonLable);
		custom4SpeechButton.setText(custom4ButtonLable);
	}

	/**
	 * called when the screen orientation changed
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Android calls this only for configuration changes the activity handles itself. In auto
		// layout the activity relaunches so onCreate can choose portrait or landscape views for
		// the new orientation; fixed layouts ignore the change.
		super.onConfigurationChanged(newConfig);
		if (layout.contentEquals("auto")) {
			finish();
			Intent i = getBaseContext().getPackageManager()
					.getLaunchIntentForPackage(getBaseContext().getPackageName());
			// CLEAR_TOP removes any activities above the relaunched one in the task, so the new
			// instance replaces the finished one.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}
	}

	/**
	 * sets the requested screen orientation and adjust view layout accordingly.
	 */
	private void setOrientationViews() {
		// Set the requested screen orientation
		if (layout.contentEquals("portrait")) {
			// A fixed layout locks the orientation and loads the matching views.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			setPortraitViews();
		} else if (layout.contentEquals("landscape")) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			setLandscapeViews();
		} else {
			// In auto mode the sensor drives rotation. The views are picked from the orientation
			// at this moment: portrait gets the portrait layout and any other result gets
			// landscape.
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			if (Utilities.getScrOrientation(this) == Configuration.ORIENTATION_PORTRAIT) {
				setPortraitViews();
			} else {
				setLandscapeViews();
			}
		}
	}

	/**
	 * sets up the view for portrait layout
	 */
	private void setPortraitViews() {
		// setContentView replaces the entire content view, so every view field must be rebound
		// here. setLandscapeViews binds the same fields to the "ls"/"Ls" IDs, and a new view has
		// to be added to both methods.
		setContentView(R.layout.main);

		tableRowText = (TableRow) findViewById(R.id.tableRowText);
		tableRowButton = (TableRow) findViewById(R.id.tableRowButton);

		speechTimeView = (TextView) findViewById(R.id.speechTimeView);
		startButton = (Button) findViewById(R.id.startStopButton);
		menuButton = (Button) findViewById(R.id.menuButton);
		greenLightButton = (Button) findViewById(R.id.greenLightButton);
		greenLightText = (TextView) findViewById(R.id.greenLightText);
		yellowLightButton = (Button) findViewById(R.id.yellowLightButton);
		yellowLightText = (TextView) findViewById(R.id.yellowLightText);
		redLightButton = (Button) findViewById(R.id.redLightButton);
		redLightText = (TextView) findViewById(R.id.redLightText);
		magentaLightButton = (Button) findViewById(R.id.magentaLightButton);
		magentaLightText = (TextView) findViewById(R.id.magentaLightText);

		tableTopicsButton = (Button) findViewById(R.id.tableTopicsButton);
		evaluationsButton = (Button) findViewById(R.id.evaluationsButton);
		iceBreakerButton = (Button) findViewById(R.id.iceBreakerButton);
		regularSpeechButton = (Button) findViewById(R.id.regularSpeechButton);
		a8minSpeechButton = (Button) findViewById(R.id.a8minSpeechButton);
		a10minSpeechButton = (Button) findViewById(R.id.a10minSpeechButton);
		a12minSpeechButton = (Button) findViewById(R.id.a12minSpeechButton);
		a15minSpeechButton = (Button) findViewById(R.id.a15minSpeechButton);
		a20minSpeechButton = (Button) findViewById(R.id.a20minSpeechButton);
		a30minSpeechButton = (Button) findViewById(R.id.a30minSpeechButton);
		custom1SpeechButton = (Button) findViewById(R.id.custom1SpeechButton);
		custom2SpeechButton = (Button) findViewById(R.id.custom2SpeechButton);
		custom3SpeechButton = (Button) findViewById(R.id.custom3SpeechButton);
		custom4SpeechButton = (Button) findViewById(R.id.custom4SpeechButton);
	}

	/**
	 * sets up the view for landscape layout
	 */
	private void setLandscapeViews() {
		setContentView(R.layout.mainls);

		tableRowText = (TableRow) findViewById(R.id.tableRowTextLs);
		tableRowButton = (TableRow) findViewById(R.id.tableRowButtonLs);

		speechTimeView = (TextView) findViewById(R.id.speechTimeViewls);
		startButton = (Button) findViewById(R.id.startStopButtonls);
		menuButton = (Button) findViewById(R.id.menuButtonls);
		greenLightButton = (Button) findViewById(R.id.greenLightButtonls);
		greenLightText = (TextView) findViewById(R.id.greenLightTextls);
		yellowLightButton = (Button) findViewById(R.id.yellowLightButtonls);
		yellowLightText = (TextView) findViewById(R.id.yellowLightTextls);
		redLightButton = (Button) findViewById(R.id.redLightButtonls);
		redLightText = (TextView) findViewById(R.id.redLightTextls);
		magentaLightButton = (Button) findViewById(R.id.magentaLightButtonLs);
		magentaLightText = (TextView) findViewById(R.id.magentaLightTextLs);

		tableTopicsButton = (Button) findViewById(R.id.tableTopicsButtonls);
		evaluationsButton = (Button) findViewById(R.id.evaluationsButtonls);
		iceBreakerButton = (Button) findViewById(R.id.iceBreakerButtonls);
		regularSpeechButton = (Button) findViewById(R.id.regularSpeechButtonls);
		a8minSpeechButton = (Button) findViewById(R.id.a8minSpeechButtonls);
		a10minSpeechButton = (Button) findViewById(R.id.a10minSpeechButtonls);
		a12minSpeechButton = (Button) findViewById(R.id.a12minSpeechButtonls);
		a15minSpeechButton = (Button) findViewById(R.id.a15minSpeechButtonls);
		a20minSpeechButton = (Button) findViewById(R.id.a20minSpeechButtonls);
		a30minSpeechButton = (Button) findViewById(R.id.a30minSpeechButtonls);
		custom1SpeechButton = (Button) findViewById(R.id.custom1SpeechButtonls);
		custom2SpeechButton = (Button) findViewById(R.id.custom2SpeechButtonls);
		custom3SpeechButton = (Button) findViewById(R.id.custom3SpeechButtonls);
		custom4SpeechButton = (Button) findViewById(R.id.custom4SpeechButtonls);
	}

	/**
	 * Writes all five times on every call to the activity-private preferences. commit writes
	 * synchronously on the calling thread.
	 */
	private void saveTimes() {
		// save "manually" entered times to SharedPreferences
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		SharedPreferences.Editor prefEditor = prefs.edit();
		prefEditor.putLong("com.hg.SpeechTimer.lastSpeechTime", speechTime);
		prefEditor.putLong("com.hg.SpeechTimer.lastGreenTime", greenTime);
		prefEditor.putLong("com.hg.SpeechTimer.lastYellowTime", yellowTime);
		prefEditor.putLong("com.hg.SpeechTimer.lastRedTime", redTime);
		prefEditor.putLong("com.hg.SpeechTimer.lastMagentaTime", magentaTime);
		prefEditor.commit();
	}

	/**
	 * With nothing saved yet, the thresholds default to the regular speech preset (5:00, 6:00,
	 * 7:00, 7:30) and the elapsed time to 0:00.
	 */
	private void restoreTimes() {
		// read "manually" entered times from SharedPreferences
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		speechTime = prefs.getLong("com.hg.SpeechTimer.lastSpeechTime", 0);
		greenTime = prefs.getLong("com.hg.SpeechTimer.lastGreenTime",
				regularSpeechGreen);
		yellowTime = prefs.getLong("com.hg.SpeechTimer.lastYellowTime",
				regularSpeechYellow);
		redTime = prefs.getLong("com.hg.SpeechTimer.lastRedTime",
				regularSpeechRed);
		magentaTime = prefs.getLong("com.hg.SpeechTimer.lastMagentaTime",
				regularSpeechMagenta);
		updateTimeDisplay(TIME_DIALOG_ID_T, speechTime);
		updateTimeDisplay(GREEN_COLOR, greenTime);
		updateTimeDisplay(YELLOW_COLOR, yellowTime);
		updateTimeDisplay(RED_COLOR, redTime);
		updateTimeDisplay(MAGENTA_COLOR, magentaTime);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both volume keys start the timer. Returning true consumes them, so they do not change
		// the volume on this screen; all other keys go to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			speechStart();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	private void speechStart() {
		// Passes the four thresholds in milliseconds plus the magenta flag; the elapsed time comes
		// back under FLASH_CARD in onActivityResult.
		Intent i = new Intent(this, FlashTimeCard.class);
		i.putExtra("GreenTime", greenTime);
		i.putExtra("YellowTime", yellowTime);
		i.putExtra("RedTime", redTime);
		i.putExtra("MagentaTime", magentaTime);
		i.putExtra("ShowDisqualified", showDisqualified);
		startActivityForResult(i, FLASH_CARD);
	}

	private void menuClick() {
		openOptionsMenu();
	}

	/**
	 * The button number (1 to 4) tells CustomTimeSet which custom preset to edit.
	 */
	private void customLongClick(int buttonNumber) {
		Intent i = new Intent(this, CustomTimeSet.class);
		i.putExtra("ButtonNumber", buttonNumber);
		startActivityForResult(i, GET_CUSTOM_TIME);
	}

	/**
	 * Sends TimeSet the card's current threshold and its ARGB color, using the GET_TIME code that
	 * matches the color. Any other lightColor value starts nothing.
	 */
	private void getCustomTime(int lightColor) {
		Intent i = new Intent(this, TimeSet.class);
		switch (lightColor) {
		case GREEN_COLOR:
			i.putExtra("SpeechTime", greenTime);
			i.putExtra("TimeColor", cardColors[GREEN_COLOR]);
			startActivityForResult(i, GET_TIME_G);
			break;
		case YELLOW_COLOR:
			i.putExtra("SpeechTime", yellowTime);
			i.putExtra("TimeColor", cardColors[YELLOW_COLOR]);
			startActivityForResult(i, GET_TIME_Y);
			break;
		case RED_COLOR:
			i.putExtra("SpeechTime", redTime);
			i.putExtra("TimeColor", cardColors[RED_COLOR]);
			startActivityForResult(i, GET_TIME_R);
			break;
		case MAGENTA_COLOR:
			i.putExtra("SpeechTime", magentaTime);
			i.putExtra("TimeColor", cardColors[MAGENTA_COLOR]);
			startActivityForResult(i, GET_TIME_M);
			break;
		}
	}

	private void updateTimeDisplay(int lightColor, long time) {
		// changed makes saveTimes run only when the stored value actually differs, so redisplaying
		// the same values causes no preference write.
		boolean changed = false;
		// For time = 135000 ms, s = 135 % 60 = 15 and m = 2, shown as "2:15". Minutes are never
		// wrapped into hours, so 75 minutes shows as "75:00".
		int s = (int) ((time / second) % 60);
		int m = (int) (time / minute);
		// lightColor 0 selects the elapsed speechTime shown in the main time view; values 1 to 4
		// select the cards.
		switch (lightColor) {
		case GREEN_COLOR:
			if (greenTime != time) {
				changed = true;
			}
			greenTime = time;
			greenLightButton.setText(String.format("%d:%02d", m, s));
			break;
		case YELLOW_COLOR:
			if (yellowTime != time) {
				changed = true;
			}
			yellowTime = time;
			yellowLightButton.setText(String.format("%d:%02d", m, s));
			break;
		case RED_COLOR:
			if (redTime != time) {
				changed = true;
			}
			redTime = time;
			redLightButton.setText(String.format("%d:%02d", m, s));
			break;
		case MAGENTA_COLOR:
			if (magentaTime != time) {
				changed = true;
			}
			magentaTime = time;
			// The magenta threshold is stored even while the card is hidden; only its label is
			// skipped.
			if (showDisqualified) {
				magentaLightButton.setText(String.format("%d:%02d", m, s));
			}
			break;
		case TIME_DIALOG_ID_T:
			if (speechTime != time) {
				changed = true;
			}
			speechTime = time;
			speechTimeView.setText(String.format("%d:%02d", m, s));
			break;
		}
		// saveTimes writes all five fields, not just the one that changed.
		if (changed) {
			saveTimes();
		}
	}

	private String filterTime(String t) {
		// Keeps only digits and colons; for example, " 2:15 min" becomes "2:15".
		return t.replaceAll("[^0-9:]", "");
	}

	private long timeToLong(String t) {
		// Each colon group multiplies the running total by 60 before adding, so "1:02:03" gives
		// 3723 s. split drops trailing empty groups, so "5:" gives 5 s. A leading empty group
		// counts as 0, so ":30" gives 30 s.
		String[] groups = t.split(":");
		long seconds = 0;
		for (String group : groups) {
			long value = 0;
			// An empty or unparsable group counts as 0, and so does a number too large for a long,
			// because parseLong throws and the catch leaves value at 0. An empty string therefore
			// yields 0 ms.
			try {
				value = Long.parseLong(group.trim());
			} catch (Exception e) {
			}
			seconds = 60 * seconds + value;
		}
		// Converts the seconds total to milliseconds: 135 s becomes 135000.
		return seconds * second;
	}

	/*
	 * checks if the listed times are in ascending order and labels the 'start' button accordingly
	 */
	private void checkTimes() {
		// The order must be strictly ascending, so two equal thresholds count as inconsistent. For
		// example, 5:00, 6:00, 7:00, 7:30 passes. Magenta is compared only when the
		// disqualification card is shown.
		if (greenTime < yellowTime && yellowTime < redTime && (!showDisqualified || redTime < magentaTime)) {
			startButton.setText(R.string.start);
		} else {
			startButton.setText(R.string.inconsistentTime);
		}
	}
	
	private void checkVoiceConfirmation(int preset) {
		// The flag is read once in onCreate, and when it is on, every preset choice plays the same
		// R.raw.stone sound.
		if (playVoiceConfirmation) {
			playSound(R.raw.stone);
		}
	}
	
    private void playSound(final int resId) {
        // The sound is created and started on a new background thread rather than the UI thread.
        // Any exception while creating or starting the player is caught and ignored, leaving the
        // preset choice silent.
        new Thread() {
            @Override
            public void run() {
                try {
                    MediaPlayer mp = MediaPlayer.create(SpeechTimerActivity.this,
                        resId);
                    // Each player releases itself when playback completes, because the thread
                    // keeps no reference to it.
                    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        public void onCompletion(MediaPlayer player) {
                            player.release();
                        }
                    });
                    mp.start();
                    try {
                        // The thread waits 200 ms after starting playback before it ends.
                        sleep(200);
                    } catch (InterruptedException e) {
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

	/**
	 * Processes the return values from sub-activities. After the preferences or a
	 * custom time have been edited the activity is restarted.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Threshold and elapsed-time results are applied only on RESULT_OK and are read from the
		// "SpeechTime" extra, which defaults to 0.
		switch (requestCode) {
		case FLASH_CARD:
			if (resultCode == RESULT_OK) {
				// flashCard set speechTime
				updateTimeDisplay(TIME_DIALOG_ID_T, data.getExtras().getLong("SpeechTime", 0));
			}
			break;
		case GET_TIME_G:
			if (resultCode == RESULT_OK) {
				updateTimeDisplay(GREEN_COLOR, data.getExtras().getLong("SpeechTime", 0));
				// Each edited threshold is checked against the others so the start button shows
				// whether the order is still consistent.
				checkTimes();
			}
			break;
		case GET_TIME_Y:
			if (resultCode == RESULT_OK) {
				updateTimeDisplay(YELLOW_COLOR, data.getExtras().getLong("SpeechTime", 0));
				checkTimes();
			}
			break;
		case GET_TIME_R:
			if (resultCode == RESULT_OK) {
				updateTimeDisplay(RED_COLOR, data.getExtras().getLong("SpeechTime", 0));
				checkTimes();
			}
			break;
		case GET_TIME_M:
			if (resultCode == RESULT_OK) {
				updateTimeDisplay(MAGENTA_COLOR, data.getExtras().getLong("SpeechTime", 0));
				checkTimes();
			}
			break;
		// Both the preferences screen and the custom preset editor trigger a relaunch whatever
		// their result code, because onCreate is the only place these settings are read.
		case GET_PREFERENCES:
		case GET_CUSTOM_TIME:
			// in case:
			// the layout (orientation) or some custom predefined times have changed
			// restart this activity
			finish();
			// The same relaunch sequence as in onConfigurationChanged: finish, then start the
			// package's launch intent with NEW_TASK and CLEAR_TOP.
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
					getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			break;
		}
	}

	/**
	 * Called before each menu display, it rebuilds the same two items, Preferences and About.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear(); // we redraw menu every time, but otherwise we copy
						// entries and screw up :(
		menu.add(Menu.NONE, MENU_PREFS, Menu.NONE, getString(R.string.preferences)).setIcon(
				R.drawable.ic_menu_preferences);
		menu.add(Menu.NONE, MENU_ABOUT, Menu.NONE, getString(R.string.about)).setIcon(
				R.drawable.ic_menu_help);
		// Returns the default result, which lets the menu show.
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns false in every case, including after handling an item.
		switch (item.getItemId()) {
		case MENU_PREFS:
			doPrefs();
			break;
		case MENU_ABOUT:
			doAbout();
			break;
		}
		return false;
	}

	private void doPrefs() {
		// The result arrives as GET_PREFERENCES, and onActivityResult relaunches the activity so
		// new colors, layout, labels and times take effect.
		Intent i = new Intent(getBaseContext(), Preferences.class);
		startActivityForResult(i, GET_PREFERENCES);

	}

	private void doAbout() {
		// This fallback text is shown if the package lookup below fails.
		String vName = " ****\n";
		try {
			// The ComponentName is used only to get this activity's package name for the
			// PackageInfo lookup.
			ComponentName comp = new ComponentName(this, this.getClass());
			PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			vName = " " + pinfo.versionName + "\n";
		} catch (PackageManager.NameNotFoundException e) {
		}

		// The OK listener does nothing, and AlertDialog dismisses itself when the button is
		// pressed.
		new AlertDialog.Builder(this).setTitle(R.string.about)
				.setMessage(getString(R.string.version) + vName + getString(R.string.aboutText))
				.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	}
}
