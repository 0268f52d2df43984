/*
 * Edits one of four saved speech-timing presets, each made of a label and four times for the
 * green, yellow, red and magenta cards. onCreate reads every preset from the default shared
 * preferences, turning each stored text such as "3:30" into milliseconds. It then copies the
 * preset picked by the "ButtonNumber" intent extra into the working fields greenTime..magentaTime
 * and buttonValue, and onto the screen. Tapping a card starts TimeSet for a result with that
 * card's time and color, and onActivityResult passes the returned time through updateTimeDisplay
 * and then checkTimes. saveTimes writes the working fields back under the chosen preset's keys,
 * either when a returned time differs or when OK or a volume key is pressed.
 */
package com.hg.SpeechTimer;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class CustomTimeSet extends Activity {

    /**
     * Milliseconds: every time held, passed to TimeSet or read back from it in this class is a
     * count of milliseconds.
     */
    public static final long second = 1000;
    public static final long minute = 60 * second;

    // Colors for cards and the like
	protected static final int TRANSPARENT_COLOR = 0x00000000;
	/**
	 * Its value 0 makes it index 0 of cardColors, the white slot, when onCreate reads "whiteColor"
	 * into the array.
	 */
	protected static final int WHITE_COLOR = 0x00000000;
	protected static final int BLACK_COLOR = 0xFF000000;
	protected static final int LIGHT_GREY_COLOR = 0xFFCCCCCC;
	// indexes into cardColors
	protected static final int RED_COLOR = 3;
	/**
	 * These four values are also the keys that getCustomTime and updateTimeDisplay switch on, and
	 * they follow the array order green, yellow, red, magenta at indexes 1 to 4.
	 */
	protected static final int GREEN_COLOR = 1;
	protected static final int YELLOW_COLOR = 2;
	protected static final int MAGENTA_COLOR = 4;
	protected static final int BACKGROUND_COLOR = 0xFFFFFFFF;
	protected static final long BUTTON_FLASH_DELAY = 300;

    // activity request codes
    static final int GET_TIME_G = 1;
    /**
     * Each GET_TIME_ code ties a TimeSet launch in getCustomTime to the branch in onActivityResult
     * that stores the returned time into the matching card.
     */
    static final int GET_TIME_Y = 2;
    static final int GET_TIME_R = 3;
    static final int GET_TIME_M = 4;
    static final int GET_PREFERENCES = 5;

    // dialog IDs
    static final int TIME_DIALOG_ID_T = 0;
    static final int TIME_DIALOG_ID_G = 1;
    static final int TIME_DIALOG_ID_Y = 2;
    static final int TIME_DIALOG_ID_R = 3;
    static final int TIME_DIALOG_ID_M = 4;

    // Views
    private TextView titleView;
    private Button okButton;
    private Button cancelButton;
    private TextView labelButtonName;
    private Button labelButtonValue;
    private Button greenLightButton;
    private TextView greenLightText;
    private Button yellowLightButton;
    private TextView yellowLightText;
    private Button redLightButton;
    private TextView redLightText;
    private Button magentaLightButton;
    private TextView magentaLightText;

    // card colors: white, green, yellow, red, magenta
    private int[] cardColors = { 0xFFFFFFFF, 0xFF00FF00, 0xFFFFFF00, 0xFFFF0000, 0xFFFF00FF };

    // Persistent Data
    private String custom1ButtonLable;
    private String custom1SpeechGreentxt;
    private String custom1SpeechYellowtxt;
    private String custom1SpeechRedtxt;
    private String custom1SpeechMagentatxt;
    /**
     * These initial values are overwritten in onCreate by the parsed preference text, so they
     * never reach the screen.
     */
    private long custom1SpeechGreen = 1 * minute;
    private long custom1SpeechYellow = 2 * minute;
    private long custom1SpeechRed = 3 * minute;
    private long custom1SpeechMagenta = 3 * minute + 30 * second;

    private String custom2ButtonLable;
    private String custom2SpeechGreentxt;
    private String custom2SpeechYellowtxt;
    private String custom2SpeechRedtxt;
    private String custom2SpeechMagentatxt;
    private long custom2SpeechGreen = 4 * minute;
    private long custom2SpeechYellow = 5 * minute;
    private long custom2SpeechRed = 6 * minute;
    private long custom2SpeechMagenta = 6 * minute + 30 * second;

    private String custom3ButtonLable;
    private String custom3SpeechGreentxt;
    private String custom3SpeechYellowtxt;
    private String custom3SpeechRedtxt;
    private String custom3SpeechMagentatxt;
    private long custom3SpeechGreen = 1 * minute;
    private long custom3SpeechYellow = 2 * minute;
    private long custom3SpeechRed = 3 * minute;
    private long custom3SpeechMagenta = 3 * minute + 30 * second;

    private String custom4ButtonLable;
    private String custom4SpeechGreentxt;
    private String custom4SpeechYellowtxt;
    private String custom4SpeechRedtxt;
    private String custom4SpeechMagentatxt;
    private long custom4SpeechGreen = 4 * minute;
    private long custom4SpeechYellow = 5 * minute;
    private long custom4SpeechRed = 6 * minute;
    private long custom4SpeechMagenta = 6 * minute + 30 * second;

    // Miscellaneous variables
    private int buttonNumber = 1;
    /**
     * buttonValue is the editable label saved with the preset; buttonName is the fixed slot title
     * shown as the message of the label dialog.
     */
    private String buttonValue = "";
    private String buttonName = "";

    /**
     * Working copies of the chosen preset's times, in milliseconds; edits land here and saveTimes
     * persists them.
     */
    private long greenTime = 0;
    private long yellowTime = 0;
    private long redTime = 0;
    private long magentaTime = 0;

    /**
     * When false, checkTimes skips the red-before-magenta rule and updateTimeDisplay does not
     * relabel the magenta button.
     */
    private boolean showDisqualified = false;

    // Menu item ID
    private static final int MENU_ABOUT = 0;


    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // get the saved preferences
        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Each card color can be overridden by a stored ARGB int; the defaults repeat the array
        // initializer.
        cardColors[WHITE_COLOR] = customPrefs.getInt("whiteColor",   0xFFFFFFFF);
        cardColors[GREEN_COLOR] = customPrefs.getInt("greenColor",   0xFF00FF00);
        cardColors[YELLOW_COLOR] = customPrefs.getInt("yellowColor",  0xFFFFFF00);
        cardColors[RED_COLOR] = customPrefs.getInt("redColor",     0xFFFF0000);
        cardColors[MAGENTA_COLOR] = customPrefs.getInt("magentaColor", 0xFFFF00FF);
        showDisqualified = customPrefs.getBoolean("showDisqualified", false);

        custom1ButtonLable = customPrefs.getString("custom1ButtonLable", getString(R.string.demo));
        // Stored text is filtered, then parsed. The default "3" has no colon, so timeToLong reads
        // it as 3 seconds (3000 ms), while "3:00" gives 180000 ms.
        custom1SpeechGreentxt = filterTime(customPrefs.getString("custom1Green",   "3"));
        custom1SpeechGreen    = timeToLong(custom1SpeechGreentxt);
        custom1SpeechYellowtxt = filterTime(customPrefs.getString("custom1Yellow",  "6"));
        custom1SpeechYellow   = timeToLong(custom1SpeechYellowtxt);
        custom1SpeechRedtxt = filterTime(customPrefs.getString("custom1Red",     "9"));
        custom1SpeechRed      = timeToLong(custom1SpeechRedtxt);
        custom1SpeechMagentatxt = filterTime(customPrefs.getString("custom1Magenta", "12"));
        custom1SpeechMagenta  = timeToLong(custom1SpeechMagentatxt);

        custom2ButtonLable = customPrefs.getString("custom2ButtonLable", getString(R.string.custom2Speech));
        custom2SpeechGreentxt = filterTime(customPrefs.getString("custom2Green",   "3:00"));
        custom2SpeechGreen    = timeToLong(custom2SpeechGreentxt);
        custom2SpeechYellowtxt = filterTime(customPrefs.getString("custom2Yellow",  "3:30"));
        custom2SpeechYellow   = timeToLong(custom2SpeechYellowtxt);
        custom2SpeechRedtxt = filterTime(customPrefs.getString("custom2Red",     "4:00"));
        custom2SpeechRed      = timeToLong(custom2SpeechRedtxt);
        custom2SpeechMagentatxt = filterTime(customPrefs.getString("custom2Magenta", "4:30"));
        custom2SpeechMagenta  = timeToLong(custom2SpeechMagentatxt);

        custom3ButtonLable = customPrefs.getString("custom3ButtonLable", getString(R.string.custom3Speech));
        custom3SpeechGreentxt = filterTime(customPrefs.getString("custom3Green",   "1:00"));
        custom3SpeechGreen    = timeToLong(custom3SpeechGreentxt);
        custom3SpeechYellowtxt = filterTime(customPrefs.getString("custom3Yellow",  "2:00"));
        custom3SpeechYellow   = timeToLong(custom3SpeechYellowtxt);
        custom3SpeechRedtxt = filterTime(customPrefs.getString("custom3Red",     "3:00"));
        custom3SpeechRed      = timeToLong(custom3SpeechRedtxt);
        custom3SpeechMagentatxt = filterTime(customPrefs.getString("custom3Magenta", "3:30"));
        custom3SpeechMagenta  = timeToLong(custom3SpeechMagentatxt);

        custom4ButtonLable = customPrefs.getString("custom4ButtonLable", getString(R.string.custom4Speech));
        custom4SpeechGreentxt = filterTime(customPrefs.getString("custom4Green",   "4:00"));
        custom4SpeechGreen    = timeToLong(custom4SpeechGreentxt);
        custom4SpeechYellowtxt = filterTime(customPrefs.getString("custom4Yellow",  "5:00"));
        custom4SpeechYellow   = timeToLong(custom4SpeechYellowtxt);
        custom4SpeechRedtxt = filterTime(customPrefs.getString("custom4Red",     "6:00"));
        custom4SpeechRed      = timeToLong(custom4SpeechRedtxt);
        custom4SpeechMagentatxt = filterTime(customPrefs.getString("custom4Magenta", "6:30"));
        custom4SpeechMagenta  = timeToLong(custom4SpeechMagentatxt);

        // Must run before the listener calls below, because it assigns the view fields they use;
        // those fields are null until it runs.
        setOrientationViews();

        // get the button number passed in the intent
        Bundle extras = getIntent().getExtras();
        // Without any extras the field keeps its initial 1.
        if (extras != null) buttonNumber = extras.getInt("ButtonNumber", 0);
        
        okButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				okClick();
			}
        });

        cancelButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				cancelClick();
			}
        });

        labelButtonValue.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				labelButtonValueClick();
			}
        });

        greenLightButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(GREEN_COLOR);
			}
        });

        greenLightText.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(GREEN_COLOR);
			}
        });

        yellowLightButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(YELLOW_COLOR);
			}
        });

        yellowLightText.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(YELLOW_COLOR);
			}
        });

        redLightButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(RED_COLOR);
			}
        });

        redLightText.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(RED_COLOR);
			}
        });

        magentaLightButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(MAGENTA_COLOR);
			}
        });

        magentaLightText.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View v) {
				getCustomTime(MAGENTA_COLOR);
			}
        });

        // Button and text of each card get the same color, so the pair shows as one colored block.
        greenLightButton.setBackgroundColor(cardColors[GREEN_COLOR]);
        greenLightText.setBackgroundColor(cardColors[GREEN_COLOR]);
        yellowLightButton.setBackgroundColor(cardColors[YELLOW_COLOR]);
        yellowLightText.setBackgroundColor(cardColors[YELLOW_COLOR]);
        redLightButton.setBackgroundColor(cardColors[RED_COLOR]);
        redLightText.setBackgroundColor(cardColors[RED_COLOR]);
        magentaLightButton.setBackgroundColor(cardColors[MAGENTA_COLOR]);
        magentaLightText.setBackgroundColor(cardColors[MAGENTA_COLOR]);

        // Each case copies one preset into the working fields and sets the title, label and m:ss
        // texts that timeToDisplay builds from the loaded times.
        switch (buttonNumber) {
        case 1:
            titleView.setText(R.string.custom1ButtonLabel);
            buttonName = getString(R.string.custom1ButtonLabel);
            buttonValue = custom1ButtonLable;
            labelButtonName.setText(R.string.custom1ButtonLabel);
            labelButtonValue.setText(buttonValue);

    		greenLightButton.setText(timeToDisplay(custom1SpeechGreen));
            yellowLightButton.setText(timeToDisplay(custom1SpeechYellow));
			redLightButton.setText(timeToDisplay(custom1SpeechRed));
			magentaLightButton.setText(timeToDisplay(custom1SpeechMagenta));
            // Starting from the loaded values means a save with no edits writes the same times
            // back.
            greenTime = custom1SpeechGreen;
            yellowTime = custom1SpeechYellow;
            redTime = custom1SpeechRed;
            magentaTime = custom1SpeechMagenta;
            break;
        case 2:
            titleView.setText(R.string.custom2ButtonLabel);
            buttonName = getString(R.string.custom2ButtonLabel);
            buttonValue = custom2ButtonLable;
            labelButtonName.setText(R.string.custom2ButtonLabel);
            labelButtonValue.setText(buttonValue);
    		greenLightButton.setText(timeToDisplay(custom2SpeechGreen));
            yellowLightButton.setText(timeToDisplay(custom2SpeechYellow));
			redLightButton.setText(timeToDisplay(custom2SpeechRed));
			magentaLightButton.setText(timeToDisplay(custom2SpeechMagenta));
            greenTime = custom2SpeechGreen;
            yellowTime = custom2SpeechYellow;
            redTime = custom2SpeechRed;
            magentaTime = custom2SpeechMagenta;
            break;
        case 3:
            titleView.setText(R.string.custom3ButtonLabel);
            buttonName = getString(R.string.custom3ButtonLabel);
            buttonValue = custom3ButtonLable;
            labelButtonName.setText(R.string.custom3ButtonLabel);
            labelButtonValue.setText(buttonValue);
    		greenLightButton.setText(timeToDisplay(custom3SpeechGreen));
            yellowLightButton.setText(timeToDisplay(custom3SpeechYellow));
			redLightButton.setText(timeToDisplay(custom3SpeechRed));
			magentaLightButton.setText(timeToDisplay(custom3SpeechMagenta));
            greenTime = custom3SpeechGreen;
            yellowTime = custom3SpeechYellow;
            redTime = custom3SpeechRed;
            magentaTime = custom3SpeechMagenta;
            break;
        case 4:
            titleView.setText(R.string.custom4ButtonLabel);
            buttonName = getString(R.string.custom4ButtonLabel);
            buttonValue = custom4ButtonLable;
            labelButtonName.setText(R.string.custom4ButtonLabel);
            labelButtonValue.setText(buttonValue);
    		greenLightButton.setText(timeToDisplay(custom4SpeechGreen));
            yellowLightButton.setText(timeToDisplay(custom4SpeechYellow));
			redLightButton.setText(timeToDisplay(custom4SpeechRed));
			magentaLightButton.setText(timeToDisplay(custom4SpeechMagenta));
            greenTime = custom4SpeechGreen;
            yellowTime = custom4SpeechYellow;
            redTime = custom4SpeechRed;
            magentaTime = custom4SpeechMagenta;
            break;
        }
        
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	// Only delegates. The layout is not rebuilt here; setOrientationViews runs only from
    	// onCreate.
    	super.onConfigurationChanged(newConfig);
    }
    
    
    private void setOrientationViews() {
    	// Inflating replaces the whole view tree, so every view reference below has to be fetched
    	// again after this call.
    	setContentView(R.layout.customtimeset);

        // get references to the views
    	titleView = (TextView) findViewById(R.id.ctsTitleView);
        okButton = (Button) findViewById(R.id.ctsOkButton);
        cancelButton = (Button) findViewById(R.id.ctsCancelButton);
        labelButtonName = (TextView) findViewById(R.id.ctsLabelButtonName);
        labelButtonValue = (Button) findViewById(R.id.ctsLabelButtonValue);
        greenLightButton = (Button) findViewById(R.id.ctsGreenLightButton);
        greenLightText = (TextView) findViewById(R.id.ctsGreenLightText);
        yellowLightButton = (Button) findViewById(R.id.ctsYellowLightButton);
        yellowLightText = (TextView) findViewById(R.id.ctsYellowLightText);
        redLightButton = (Button) findViewById(R.id.ctsRedLightButton);
        redLightText = (TextView) findViewById(R.id.ctsRedLightText);
        magentaLightButton = (Button) findViewById(R.id.ctsMagentaLightButton);
        magentaLightText = (TextView) findViewById(R.id.ctsMagentaLightText);
    }


    //Save times modified in this activity
    private void saveTimes() {
        SharedPreferences customPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor customPrefsEditor = customPrefs.edit();

        // Only the chosen slot's keys are written; the other presets keep their stored values.
        // Times are stored as m:ss text, which timeToLong reads back as minutes and seconds on the
        // next load: 210000 ms is saved as "3:30" and parses back to 210000.
        switch (buttonNumber) {
        case 1:
            customPrefsEditor.putString("custom1ButtonLable", buttonValue);
            customPrefsEditor.putString("custom1Green",   timeToDisplay(greenTime));
            customPrefsEditor.putString("custom1Yellow",  timeToDisplay(yellowTime));
            customPrefsEditor.putString("custom1Red",     timeToDisplay(redTime));
            customPrefsEditor.putString("custom1Magenta", timeToDisplay(magentaTime));
            break;
        case 2:
            customPrefsEditor.putString("custom2ButtonLable", buttonValue);
            customPrefsEditor.putString("custom2Green",   timeToDisplay(greenTime));
            customPrefsEditor.putString("custom2Yellow",  timeToDisplay(yellowTime));
            customPrefsEditor.putString("custom2Red",     timeToDisplay(redTime));
            customPrefsEditor.putString("custom2Magenta", timeToDisplay(magentaTime));
            break;
        case 3:
            customPrefsEditor.putString("custom3ButtonLable", buttonValue);
            customPrefsEditor.putString("custom3Green",   timeToDisplay(greenTime));
            customPrefsEditor.putString("custom3Yellow",  timeToDisplay(yellowTime));
            customPrefsEditor.putString("custom3Red",     timeToDisplay(redTime));
            customPrefsEditor.putString("custom3Magenta", timeToDisplay(magentaTime));
            break;
        case 4:
            customPrefsEditor.putString("custom4ButtonLable", buttonValue);
            customPrefsEditor.putString("custom4Green",   timeToDisplay(greenTime));
            customPrefsEditor.putString("custom4Yellow",  timeToDisplay(yellowTime));
            customPrefsEditor.putString("custom4Red",     timeToDisplay(redTime));
            customPrefsEditor.putString("custom4Magenta", timeToDisplay(magentaTime));
            break;
        }

        // commit writes synchronously, so the values are stored before okClick's finish runs.
        customPrefsEditor.commit();
    }


    // Catch the volume keys -- treat them like OK
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true consumes the key, so the volume itself is not changed; all other keys get
    	// the default handling.
    	switch(keyCode) {
    	case KeyEvent.KEYCODE_VOLUME_UP:
    	case KeyEvent.KEYCODE_VOLUME_DOWN:
    		okClick();
    		return true;
    	}
    	return super.onKeyDown(keyCode, event);
    }

    
    // OK button
    private void okClick() {
    	// Saving comes first so the preset is stored before the activity closes.
    	saveTimes();
    	finish();
    }
    
    // cancel button
    private void cancelClick() {
    	// Only closes. Times returned from TimeSet may already have been saved by
    	// updateTimeDisplay, so cancel does not undo them; it drops only a label edit that has not
    	// been saved yet.
    	finish();
    }

    
    // Edit the button label
    private void labelButtonValueClick() {
    	// The field starts with the current label. Only the positive button applies the typed
    	// text; dismissing the dialog keeps the old label.
    	final EditText input = new EditText(this);
    	input.setText(buttonValue);
    	new AlertDialog.Builder(this)
    		.setTitle(R.string.setButtonLabel)
    		.setMessage(buttonName)
    		.setView(input)
    		.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
    			public void onClick(DialogInterface dialog, int whichButton) {
    				String newValue = input.getText().toString();
    				updateButton(newValue);
    			}
    		}).show();
    }
    
    // Update the button label
    private void updateButton(String newValue) {
    	// Changes only memory and screen; the label reaches the preferences on the next saveTimes.
    	buttonValue = newValue;
        labelButtonValue.setText(buttonValue);
    }
    
    
    // edit a custom time -- bring up the TimeSet activity
    private void getCustomTime(int colorTime) {
        // TimeSet gets the card's current time and color, and the request code tells
        // onActivityResult which card the result belongs to.
        Intent timeSetIntent = new Intent().setClass(this, TimeSet.class);

        // A value other than the four color indexes starts nothing.
        switch (colorTime) {
        case GREEN_COLOR:
            timeSetIntent.putExtra("SpeechTime", greenTime);
            timeSetIntent.putExtra("TimeColor", cardColors[GREEN_COLOR]);
            startActivityForResult(timeSetIntent, GET_TIME_G);
            break;
        case YELLOW_COLOR:
            timeSetIntent.putExtra("SpeechTime", yellowTime);
            timeSetIntent.putExtra("TimeColor", cardColors[YELLOW_COLOR]);
            startActivityForResult(timeSetIntent, GET_TIME_Y);
            break;
        case RED_COLOR:
            timeSetIntent.putExtra("SpeechTime", redTime);
            timeSetIntent.putExtra("TimeColor", cardColors[RED_COLOR]);
            startActivityForResult(timeSetIntent, GET_TIME_R);
            break;
        case MAGENTA_COLOR:
            timeSetIntent.putExtra("SpeechTime", magentaTime);
            timeSetIntent.putExtra("TimeColor", cardColors[MAGENTA_COLOR]);
            startActivityForResult(timeSetIntent, GET_TIME_M);
            break;
    	}
    }


    // Called when the TimeSet activity returns with a new time
    private void updateTimeDisplay(int color, long newTime) {
    	// Starts true, so an unchanged time or an unknown color skips the save at the end; any
    	// change saves all four times and the label together.
    	boolean sameTime = true;
    	switch (color) {
    	case GREEN_COLOR:
    		// The comparison has to come before the assignment, which would otherwise erase the
    		// difference.
    		if (greenTime != newTime) sameTime = false;
    		greenTime = newTime;
            greenLightButton.setText(timeToDisplay(newTime));
    		break;
    	case YELLOW_COLOR:
    		if (yellowTime != newTime) sameTime = false;
    		yellowTime = newTime;
            yellowLightButton.setText(timeToDisplay(newTime));
    		break;
    	case RED_COLOR:
    		if (redTime != newTime) sameTime = false;
    		redTime = newTime;
            redLightButton.setText(timeToDisplay(newTime));
    		break;
    	case MAGENTA_COLOR:
    		if (magentaTime != newTime) sameTime = false;
    		magentaTime = newTime;
    		// The magenta time is always stored, but its button text is refreshed only when
    		// showDisqualified is set.
    		if (showDisqualified) magentaLightButton.setText(timeToDisplay(newTime));
    		break;
    	}
    	// if anything actually changed, then save all of the times
    	if (!sameTime) saveTimes();
    }


    //Convert the Long time value into a displayable string ("m:ss")
    private String timeToDisplay(long inTime) {
    	// The cast happens before the modulo. For 210000 ms: 210 % 60 = 30 seconds and 3 minutes,
    	// giving "3:30". Minutes are not folded into hours, so 3723000 ms shows as "62:03".
    	int seconds = (int)(inTime/second) % 60;
    	int minutes = (int)(inTime/minute);
    	return String.format("%d:%02d", minutes, seconds);
    }


    // filter to only use numeric characters and ":" -- used to insure string can
    // be converted to a number
    private String filterTime(String inString) {
    	// Keeps only digits and colons, so "2m:05s" becomes "2:05" and then parses as 125 seconds.
    	return inString.replaceAll("[^0-9:]", "");
    }


    //Convert the String time ("h:m:s") value into a long.
    private long timeToLong(String inTime) {
    	// Each field multiplies the running total by 60 before adding. For "1:02:03": 1, then 62,
    	// then 3723 seconds, so 3723000 ms. For "3:30": 210 seconds. A single field such as "9"
    	// counts as seconds.
    	long ret = 0;
    	String fields[] = inTime.split(":");
    	for (String field: fields) {
    		long value = 0;
    		try {
    			// An empty or unparsable field counts as 0, so ":30" gives 30 seconds and "5:"
    			// gives 300 seconds.
    			value = Long.parseLong(field.trim());
    		} catch (Exception e) {}
    		ret *= 60;
    		ret += value;
    	}
    	// Converts the total seconds to milliseconds.
    	return ret * second;
    }

    
    // called from various places to update the OK button dependent on the
    // colors times.  The colors times need to be monotonically increasing.
    private void checkTimes() {
    	// Each time must be strictly later than the one before, so equal times such as green 2:00
    	// and yellow 2:00 count as inconsistent. Only the OK button's text changes; okClick still
    	// saves when tapped.
    	if (greenTime >= yellowTime ||
    		yellowTime >= redTime ||
    		(showDisqualified &&
    		redTime >= magentaTime)) {
            okButton.setText(R.string.inconsistentTime);
    	} else {
            okButton.setText(R.string.ok);
    	}
    }

    
    // this is the callback for results from other activities -- in this
    // case, we are only expecting results from the TimeSet activity.
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	// Any result other than RESULT_OK, such as backing out of TimeSet, leaves the time
    	// unchanged, and data is read only on RESULT_OK. A result without the "SpeechTime" extra
    	// sets the time to 0.
    	switch (requestCode) {
    	case GET_TIME_G:
    		if (resultCode == RESULT_OK) {
    			updateTimeDisplay(GREEN_COLOR, data.getExtras().getLong("SpeechTime", 0));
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
    	}
    }

    
    ///////////////////////////////
    // code for menu and about dialog
    //
    // Build the menu with a single "about" item.
    @Override
    public boolean onPrepareOptionsMenu (Menu menu) {
    	// Runs each time the menu is prepared, so clearing first keeps exactly one About item.
    	menu.clear();
		menu.add(0, MENU_ABOUT, 0, getString(R.string.about)).setIcon(R.drawable.ic_menu_help);
		return (super.onPrepareOptionsMenu(menu));
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch (item.getItemId()) {
    	case MENU_ABOUT:
    		doAbout();
    		break;
    	}
    	// Returns false even after the About item has been handled.
    	return false;
	}

    
    private void doAbout() {
        // This placeholder stays if the package lookup throws NameNotFoundException.
        String versionText = " ****\n";
        // get the version number from the package manager
        try {
        	// The package name is taken from this activity's own component.
        	ComponentName comp = new ComponentName(this, this.getClass());
        	PackageInfo pinfo = getPackageManager().getPackageInfo(comp.getPackageName(), 0);
        	versionText = " " + pinfo.versionName + "\n";
        } catch (PackageManager.NameNotFoundException e) {
        }

        // display the dialog
        new AlertDialog.Builder(this)
    	.setTitle(R.string.about)
    	.setMessage(getString(R.string.version) + versionText + getString(R.string.aboutText))
    	.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            // Empty listener: OK only dismisses the dialog.
            public void onClick(DialogInterface dialog, int whichButton) {
            }
        }).show();
    }

}
