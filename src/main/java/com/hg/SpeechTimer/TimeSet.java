/*
 * Lets the user view and edit a time in minutes and seconds, starting from the "SpeechTime" and
 * "TimeColor" extras, and returns the result as "SpeechTime" in milliseconds. The plus and minus
 * buttons change the mMinutes and mSeconds counters and write them into the two text fields: short
 * presses by one, long presses by ten. The Set button reads the fields, not the counters, so typed
 * text is what gets returned. Screen orientation follows the same layout preference as the timing
 * card.
 */
package com.hg.SpeechTimer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class TimeSet extends Activity {
	private Button setTimeButton;
	private Button plusMinButton;
	private Button plusSecButton;
	private Button minusMinButton;
	private Button minusSecButton;
	private EditText editMinButton;
	private EditText editSecButton;

	private LinearLayout timeLayout;

	/**
	 * Milliseconds; stays 0 when no extras are given.
	 */
	private long speechTime = 0;
	/**
	 * Counters driven by the plus and minus buttons. Typed text is not read back into them, so the
	 * next button press starts from the counter's value.
	 */
	private long mMinutes = 0;
	private long mSeconds = 0;
	private int timeColor = Color.WHITE;

	public static final long second = 1000;
	public static final long minute = 60 * 1000;

        private String  layout = "portrait";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	        layout = settings.getString("layout","auto");

                if ( layout.contentEquals("portrait") )
                        this.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                else if ( layout.contentEquals("landscape") )
                        this.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                else
                        this.setRequestedOrientation(
                                ActivityInfo.SCREEN_ORIENTATION_SENSOR);


		setContentView(R.layout.timeset);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			speechTime = bundle.getLong("SpeechTime",0);
			timeColor = bundle.getInt("TimeColor",Color.WHITE);
		}

		// Split into whole minutes and the remaining seconds: 125000 ms gives 2 minutes and 125 %
		// 60 = 5 seconds.
		mMinutes = speechTime / minute;
		mSeconds = speechTime / second;
		mSeconds = mSeconds % 60;

		setTimeButton = (Button) findViewById(R.id.timeSetButton);
		setTimeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				long min = 0;
				long sec = 0;
				// Text that does not parse, including an empty field, counts as 0.
				try { min = Long.parseLong(editMinButton.getText().toString()); } catch (Exception e) {}
				try { sec = Long.parseLong(editSecButton.getText().toString()); } catch (Exception e) {}
				// For example, 2 minutes and 5 seconds give 2 * 60000 + 5 * 1000 = 125000 ms.
				// Typed seconds above 59 are not clamped and simply add on.
				speechTime = (min * minute) + (sec * second); 

				Bundle bundle = new Bundle();
				bundle.putLong("SpeechTime", speechTime);

				Intent intent = new Intent();
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				finish();
			}
		});

		plusMinButton = (Button) findViewById(R.id.plusMinButton);
		plusMinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Minutes have no upper limit and never carry into or out of seconds.
				mMinutes = mMinutes + 1; 
				// editMinButton is assigned further down in onCreate. That works because clicks
				// only arrive after onCreate returns.
				editMinButton.setText(
					String.format("%d",mMinutes) 
				);
			}
		});
		plusMinButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
			mMinutes = mMinutes + 10; 
			editMinButton.setText(
				String.format("%d",mMinutes)
			);
			return true;
			} 
		});

		plusSecButton = (Button) findViewById(R.id.plusSecButton);
		plusSecButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Seconds wrap within 0 to 59 without changing minutes: 59 goes to 0.
				if (mSeconds < 59)
					mSeconds = mSeconds + 1;
				else {
					mSeconds = 0;
				}
				editSecButton.setText(
					String.format("%02d",mSeconds)		
				);
			} 
		});
		plusSecButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// A long press adds ten and wraps: 55 becomes 55 - 50 = 5.
				if (mSeconds < 50)
					mSeconds = mSeconds + 10;
				else {
					mSeconds = mSeconds - 50;
				}
				editSecButton.setText(
					String.format("%02d",mSeconds)		
				);
			return true;
			} 
		});

		editMinButton = (EditText) findViewById(R.id.editMinButton);
		editSecButton = (EditText) findViewById(R.id.editSecButton);

		minusMinButton = (Button) findViewById(R.id.minusMinButton);
		minusMinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (mMinutes > 0) {
					mMinutes = mMinutes - 1; 
				} 
				editMinButton.setText(
					String.format("%d",mMinutes) 
				);
			} 
		});
		minusMinButton.setOnLongClickListener( new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
			// A long press never goes below zero: 7 becomes 0.
			if (mMinutes > 10) {
				mMinutes = mMinutes - 10; 
			} else {
				mMinutes = 0;
			}
			editMinButton.setText(
				String.format("%d",mMinutes)
			);
			return true;
			} 
		});

		minusSecButton = (Button) findViewById(R.id.minusSecButton);
		minusSecButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Wraps downward: 0 becomes 59.
				if (mSeconds > 0) {
					mSeconds = mSeconds - 1;
				} else {
					mSeconds = 59;
				}
				editSecButton.setText(
					String.format("%02d",mSeconds)		
				);
			} 
		});
		minusSecButton.setOnLongClickListener(new View.OnLongClickListener() {
			public boolean onLongClick(View v) {
				// Below ten it wraps instead: 5 becomes 5 + 50 = 55, mirroring the long-press add.
				if (mSeconds > 9) {
					mSeconds = mSeconds - 10;
				} else {
					mSeconds = mSeconds + 50;
				}
				editSecButton.setText(
					String.format("%02d",mSeconds)		
				);
			return true;
			} 
		});

		timeLayout = (LinearLayout) findViewById(R.id.timeLayout);

		timeLayout.setBackgroundColor(timeColor);
		editMinButton.setText(calcMin(speechTime));
		editSecButton.setText(calcSec(speechTime));
	}

	/**
	 * Uses the same minutes and zero-padded seconds split as the counters, to fill the fields
	 * initially.
	 */
	private String calcMin(long time)
	{
		int min = (int) (time / minute);
		return String.format("%d",min);
	}

	private String calcSec(long time)
	{
		int secs = (int) (time / second);
		secs = secs % 60;
		return String.format("%02d",secs);
	}

}
