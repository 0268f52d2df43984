/*
 * Shows a full-screen timing card that counts up from launch and changes its background color as
 * elapsed time passes the thresholds given in the launching intent. onCreate reads colors and
 * options from the default shared preferences, picks a portrait or landscape layout, and starts
 * mUpdateTimeTask on a Handler. The task reschedules itself about every 200 ms, redraws the time,
 * and applies each color band with its sound and vibration once. The stop button, either volume
 * key, or passing the disqualify threshold with the stop option on, leads to stopSpeech.
 * stopSpeech cancels the task, saves the elapsed time and returns it to the caller as the
 * "SpeechTime" extra.
 */
package com.hg.SpeechTimer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class FlashTimeCard extends Activity {
	/**
	 * Indexes into cardColors; the order matches the array initializer below.
	 */
	protected static final int WHITE_COLOR = 0;
	protected static final int GREEN_COLOR = 1;
	protected static final int YELLOW_COLOR = 2;
	protected static final int RED_COLOR = 3;
	protected static final int MAGENTA_COLOR = 4;

	protected static final long  defVibrateTime = 400L;
	protected static final int   defVibrateTimeTenths = 4;

	/**
	 * Default colors; onCreate replaces each one with the matching preference value.
	 */
	private int[] cardColors = {Color.WHITE, Color.GREEN , Color.YELLOW,
				    Color.RED , Color.MAGENTA};
	/**
	 * Thresholds in milliseconds of elapsed time, read from the intent extras; each stays 0 when
	 * no extras are passed.
	 */
	private long greenTime = 0L;
	private long yellowTime = 0L;
	private long redTime = 0L;
	private long magentaTime = 0L;
	private boolean showDisqualified = false;

	private Button stopButton;
	private TextView timeView;
	private TextView colorView;
	private LinearLayout timeLayout;

	/**
	 * Static, so the start instant and the last elapsed time are held at class level rather than
	 * per instance.
	 */
	private static long startTime;
	private static long speechTime;
	public static final long second = 1000;
	public static final long minute = 60 * 1000;

	/**
	 * Once-only flags for the color bands; the tick checks them so that a band's colors, letter
	 * and sound are applied a single time.
	 */
	private Boolean stopDisqualified = false;
	private Boolean greenSet = false;
	private Boolean yellowSet = false;
	private Boolean redSet = false;
	private Boolean magentaSet = false;

	private Handler mHandler = new Handler();
	private Boolean keepScreenOn = true;
	private Boolean showTime = true;
        private Boolean sound = false;
	private Boolean vibrate = false;
        private String  layout = "portrait";
	private long    vibrateTime = defVibrateTime;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		cardColors[WHITE_COLOR] = settings.getInt("whiteColor",Color.WHITE);
		cardColors[GREEN_COLOR] = settings.getInt("greenColor",Color.GREEN);
		cardColors[YELLOW_COLOR] = settings.getInt("yellowColor",Color.YELLOW);
		cardColors[RED_COLOR] = settings.getInt("redColor",Color.RED);
		cardColors[MAGENTA_COLOR] = settings.getInt("magentaColor",Color.MAGENTA);
		keepScreenOn = settings.getBoolean("keepScreenOn",true);
                layout = settings.getString("layout","auto");
		stopDisqualified = settings.getBoolean("stopDisqualified", false); 
		showTime = settings.getBoolean("showTime", true); 
		sound = settings.getBoolean("sound", false); 
		vibrate = settings.getBoolean("vibrate", false); 
		// vibrateLen is in tenths of a second: the default 4 gives 4 * 1000 / 10 = 400 ms, equal
		// to defVibrateTime.
		vibrateTime = settings.getInt("vibrateLen", defVibrateTimeTenths) * second / 10;

		// Must come before setContentView in setPortraitViews or setLandscapeViews, because window
		// features have to be requested before content is set.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		if (keepScreenOn)
			flags |= WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

		getWindow().setFlags(flags, flags);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			greenTime = bundle.getLong("GreenTime",0);
			yellowTime = bundle.getLong("YellowTime",0);
			redTime = bundle.getLong("RedTime",0);
			magentaTime = bundle.getLong("MagentaTime",0);
			showDisqualified = bundle.getBoolean("ShowDisqualified", false);
		}
                // The preference default "auto" replaces the field's initial value. Any value
                // other than portrait or landscape lets the sensor rotate the screen and picks the
                // layout from the current display shape.
                if ( layout.contentEquals("portrait") ) {
                        this.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        setPortraitViews();
                }
                else if ( layout.contentEquals("landscape") ) {
                        this.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                        setLandscapeViews();
                }
                else {
                        this.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                        if (Utilities.getScrOrientation(this) == 
                                        Configuration.ORIENTATION_PORTRAIT)
                            setPortraitViews();
                        else
                            setLandscapeViews();
                }


		// The layout setters above must run first, since they are what look up the button and the
		// three background views.
		stopButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				stopSpeech();
			}
		});

		timeLayout.setBackgroundColor(cardColors[WHITE_COLOR]);
		timeView.setBackgroundColor(cardColors[WHITE_COLOR]);
		colorView.setBackgroundColor(cardColors[WHITE_COLOR]);

		// Elapsed time is measured against uptimeMillis, the same clock Handler.postAtTime uses
		// for scheduling.
		startTime = SystemClock.uptimeMillis();
		updateTimeDisplay(0);

		// Removing first leaves a single pending tick; the first one runs after 100 ms.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}

        private void setPortraitViews() {
		setContentView(R.layout.flashcard);

		stopButton = (Button) findViewById(R.id.flashStopButton);
		timeLayout = (LinearLayout) findViewById(R.id.timeLayout);
		timeView = (TextView) findViewById(R.id.timeView);
		colorView = (TextView) findViewById(R.id.colorView);
        }

        private void setLandscapeViews() {
		setContentView(R.layout.flashcardls);

		stopButton = (Button) findViewById(R.id.flashStopButtonls);
		timeLayout = (LinearLayout) findViewById(R.id.timeLayoutls);
		timeView = (TextView) findViewById(R.id.timeViewls);
		colorView = (TextView) findViewById(R.id.colorViewls);
       }

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        }

	@Override
	public void onStop() {
		// Ticks stop when the card is no longer visible; onRestart starts them again.
		mHandler.removeCallbacks(mUpdateTimeTask);
		super.onStop();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		// Resumes ticking at once. Because startTime is unchanged, time spent stopped still counts
		// as elapsed, and any band passed meanwhile is applied on this tick.
		mHandler.post(mUpdateTimeTask);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Both volume keys stop the timer and return true, consuming the press so the system
		// volume does not change.
		switch(keyCode) {

		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			stopSpeech();
			return true;
		}

		return super.onKeyDown(keyCode, msg); 	
	}

	/**
	 * On each tick: measure elapsed time, redraw it, apply the highest band exceeded, then either
	 * stop or schedule the next tick.
	 */
	private Runnable mUpdateTimeTask = new Runnable() {
	public void run() {
		long elapsed = SystemClock.uptimeMillis() - startTime;
		// startTime + elapsed is just the current uptime, so the next tick comes 200 ms from now.
		long nextTick = startTime + elapsed + 200;

		updateTimeDisplay(elapsed);
		// Bands are tested from the highest down, so a skipped lower band is never shown. With
		// green 60000, yellow 90000 and red 120000, an elapsed 95000 fails the red test and sets
		// yellow, playing two sounds. Magenta is only considered when the intent asked for it.
		if (showDisqualified && elapsed > magentaTime) {
			if (!magentaSet) {
				magentaSet = true;
				timeLayout.setBackgroundColor(cardColors[MAGENTA_COLOR]);
				timeView.setBackgroundColor(cardColors[MAGENTA_COLOR]);
				colorView.setBackgroundColor(cardColors[MAGENTA_COLOR]);
				colorView.setText(R.string.magentaLetter);
				playSound(4);
			}
		} else if (elapsed > redTime) {
			if (!redSet) {
				redSet = true;
				timeLayout.setBackgroundColor(cardColors[RED_COLOR]);
				timeView.setBackgroundColor(cardColors[RED_COLOR]);
				colorView.setBackgroundColor(cardColors[RED_COLOR]);
				colorView.setText(R.string.redLetter);
				playSound(3);
			}
		} else if (elapsed > yellowTime) {
			if (!yellowSet) {
				yellowSet = true;
				timeLayout.setBackgroundColor(cardColors[YELLOW_COLOR]);
				timeView.setBackgroundColor(cardColors[YELLOW_COLOR]);
				colorView.setBackgroundColor(cardColors[YELLOW_COLOR]);
				colorView.setText(R.string.yellowLetter);
				playSound(2);
			}
		} else if (elapsed > greenTime) {
			if (!greenSet) {
				greenSet = true;
				timeLayout.setBackgroundColor(cardColors[GREEN_COLOR]);
				timeView.setBackgroundColor(cardColors[GREEN_COLOR]);
				colorView.setBackgroundColor(cardColors[GREEN_COLOR]);
				colorView.setText(R.string.greenLetter);
				playSound(1);
			}
		}
		// Stopping here depends on the stopDisqualified preference and compares against
		// magentaTime even when the magenta color is not shown.
		if (stopDisqualified && elapsed > magentaTime) {
			stopSpeech();
		} else {
			mHandler.postAtTime(this, nextTick);
		}
	}
	};

	/**
	 * Formats elapsed milliseconds as minutes and zero-padded seconds: 125000 gives 2 minutes and
	 * 125 % 60 = 5 seconds, shown as "2:05". speechTime is updated even when the time is hidden,
	 * so stopSpeech always has the latest value.
	 */
	private void updateTimeDisplay(long elapsedTime)
	{
		int secs = (int) (elapsedTime / second);
		secs = secs % 60;
		int min = (int) (elapsedTime / minute);

		speechTime = elapsedTime;

		if (showTime) {
			timeView.setText(String.format("%d:%02d",min, secs));
		}
	}

	private void stopSpeech() {
		mHandler.removeCallbacks(mUpdateTimeTask);

		// Saved under the activity's own preferences from getPreferences, separate from the
		// default preferences read in onCreate.
		SharedPreferences.Editor editor = getPreferences(0).edit();
		editor.putLong("com.hg.SpeechTimer.lastSpeechTime", speechTime);
		editor.commit();

		Bundle bundle = new Bundle();
		bundle.putLong("SpeechTime", speechTime);

		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Plays the stone sound count times, 200 ms apart, on a new thread so the tick is not held up.
	 * Each player releases itself on completion, and an exception skips only that beep. Vibration
	 * happens once, whatever the count.
	 */
	private void playSound(final int count) {
		if (sound) {
			Thread thread = new Thread() {
				public void run() {
					for (int i = 0; i < count; i++) {
						try {
						    MediaPlayer mp = MediaPlayer.create(FlashTimeCard.this, R.raw.stone);
						    mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							    public void onCompletion(MediaPlayer player) {
								    player.release();
							    }
						    });
						    mp.start();
						    sleep(200);
						} catch (Exception e)  { }
					}

				}
			};

			thread.start();
		}

		if (vibrate) {
			Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			v.vibrate(vibrateTime);
		}

	}

}
