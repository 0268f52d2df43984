/*
 * Shows a preference row with a bold title, a seek bar running from 0 to 40, and a small label
 * that reads the value as tenths of a second. While the bar is dragged, values snap to even steps
 * and go through the change listener, which can reject them. The last accepted value is kept in
 * oldValue and is written to shared preferences when the drag ends. The bar opens at oldValue,
 * which onSetInitialValue fills from storage or from the validated default.
 */
package com.hg.SpeechTimer;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

public class VibrateSeekBarPreference extends Preference implements OnSeekBarChangeListener
{
	// final constants: Preference's constructor calls onGetDefaultValue before the fields of this
	// class are set, and validateValue must not clamp the default to 0 then.
	public final int maximum = 40;
	public final int interval = 2;
	/**
	 * Fallback used both when the XML gives no default and when nothing has been persisted yet.
	 */
	public int defValue = 6;
	/**
	 * Last accepted value, kept as a float but cast to int wherever it is used; a rejected move
	 * puts the bar back here.
	 */
	public float oldValue = 6f;
	private TextView monitorBox;

	public VibrateSeekBarPreference(Context context)
	{
		super(context);
	}

	public VibrateSeekBarPreference(Context context, AttributeSet attrs)
	{
		super (context, attrs);
	}

	public VibrateSeekBarPreference(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
	}

	@Override
	protected View onCreateView(ViewGroup parent)
	{
		super.onCreateView(parent);
		LinearLayout layout = new LinearLayout(getContext());
		LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT );

		titleParams.gravity = Gravity.LEFT;
		titleParams.weight = 1;

		// The widths 150 and 35 are raw pixels, while the title takes the remaining space through
		// its weight of 1.
		LinearLayout.LayoutParams seekBarParams = new LinearLayout.LayoutParams(150,
				LinearLayout.LayoutParams.WRAP_CONTENT );
		seekBarParams.gravity = Gravity.RIGHT;

		LinearLayout.LayoutParams monitorBoxParams= new LinearLayout.LayoutParams(35,
				LinearLayout.LayoutParams.WRAP_CONTENT );
		monitorBoxParams.gravity = Gravity.CENTER;

		layout.setPadding(15, 5, 10, 5);
		layout.setOrientation(LinearLayout.HORIZONTAL);

		TextView title = new TextView(getContext());
		title.setText(getTitle());
		title.setTextSize(18);
		title.setTypeface(Typeface.SANS_SERIF, Typeface.BOLD);
		title.setGravity(Gravity.LEFT);

		title.setLayoutParams(titleParams);

		SeekBar seekBar = new SeekBar(getContext());
		seekBar.setMax(maximum);
		seekBar.setProgress((int) oldValue);
		seekBar.setLayoutParams(seekBarParams);
		seekBar.setOnSeekBarChangeListener(this);

		monitorBox = new TextView(getContext());
		monitorBox.setTextSize(10);
		monitorBox.setTypeface(Typeface.MONOSPACE, Typeface.ITALIC);
		monitorBox.setLayoutParams(monitorBoxParams);
		monitorBox.setPadding(2, 5, 0, 0);
		// Filled from the bar's progress, so the label shows the restored value before any drag.
		monitorBox.setText(tenths(seekBar.getProgress()));

		layout.addView(title);
		layout.addView(seekBar);
		layout.addView(monitorBox);
		layout.setId(android.R.id.widget_frame);

		return layout;
	}

	public void onStartTrackingTouch(SeekBar seekBar) {}

	public void onStopTrackingTouch(SeekBar seekBar)
	{
		// The progress is already snapped here because onProgressChanged reset the bar;
		// notifyChanged then has the framework refresh the row.
		updatePreference(seekBar.getProgress());
		notifyChanged();
	}

	public void onProgressChanged(SeekBar seekBar, int progress,	boolean fromUser)
	{
		// snap to the nearest multiple of interval
		int selectedValue = Math.round(progress / ((float)interval)) * interval;
		if (!callChangeListener(selectedValue))
		{
			seekBar.setProgress((int) oldValue);
			return;
		}
		// If this changes the progress, the method may be entered again with the snapped value,
		// and that value snaps to itself.
		seekBar.setProgress(selectedValue);
		oldValue = selectedValue;
		monitorBox.setText(tenths(selectedValue));
	}

	private String tenths(int progress)
	{
		// Progress counts tenths, so 14 gives "1.4" and 6 gives "0.6"; for values from 0 upward
		// the remainder is 0 to 9, so one digit is enough.
		int wholeSeconds = progress / 10;
		int tenthsOfSecond = progress % 10;
		return String.format("%d.%01d", wholeSeconds, tenthsOfSecond);
	}

	@Override
	protected Object onGetDefaultValue(TypedArray a, int index)
	{
		// The XML default is clamped and snapped before use, so an out-of-range attribute cannot
		// become the starting value.
		return validateValue(a.getInt(index, defValue));
	}

	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue)
	{
		// When restoring, the stored int is used; otherwise the default is persisted at once so
		// that later reads find it.
		int temp = restoreValue ? getPersistedInt(defValue) : (Integer) defaultValue;
		if (!restoreValue) persistInt(temp);
		oldValue = temp;
	}

	private int validateValue(int value)
	{
		int result;
		// Clamps to 0..40, then rounds odd values to an even one: 41 becomes 40, -3 becomes 0, and
		// 7 gives round(3.5)=4, doubled to 8.
		if (value > maximum) result = maximum;
		else if (value < 0) result = 0;
		else if (value % interval != 0) result = Math.round(value / ((float)interval)) * interval;
		else result = value;
		return result;
	}

	private void updatePreference(int newValue)
	{
		SharedPreferences.Editor editor = getEditor();
		editor.putInt(getKey(), newValue);
		// commit writes synchronously, under this preference's key.
		editor.commit();
	}
}
