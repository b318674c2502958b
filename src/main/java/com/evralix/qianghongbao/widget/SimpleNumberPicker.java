/*
 * Shows an integer between two buttons and steps it by a fixed amount on each click, within a
 * minimum and maximum. The TextView text is the only store of the value. onClick and getNumber
 * parse it back, and setSNPRules replaces the rules and resets the text to the default.
 */
package com.evralix.qianghongbao.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evralix.qianghongbao.R;
import com.evralix.qianghongbao.util.L;

public class SimpleNumberPicker extends LinearLayout implements
		View.OnClickListener {

	private static final String TAG = "[YYSC-SNP]";

	private int mMinimum = 1;
	private int mStep = 1;
	private int mDefault = 1;
	private int mMaximum = Integer.MAX_VALUE;
	private TextView tvValue;
	private TextView btnDecrease;
	private TextView btnIncrease;

	public SimpleNumberPicker(Context context) {
		this(context, null);
	}

	public SimpleNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater.from(context).inflate(
				R.layout.layout_widget_simple_number_picker, this, true);

		btnDecrease = (TextView) findViewById(R.id.snp_btn_decrease);
		btnIncrease = (TextView) findViewById(R.id.snp_btn_increase);
		tvValue = (TextView) findViewById(R.id.snp_number_value);

		btnDecrease.setOnClickListener(this);
		btnIncrease.setOnClickListener(this);

		// Before setSNPRules is called, this shows 1.
		tvValue.setText(Integer.toString(mDefault));
	}

	@Override
	public void onClick(View v) {
		// NOTE: integer.parse could crash. but if logic is ok, the exception will not happen.

		if (v.getId() == R.id.snp_btn_decrease) {
			final int oldValue = Integer.parseInt(tvValue.getText().toString());
			int newNumber = oldValue - mStep;
			// A step that would cross the bound is dropped rather than clamped. With min 1, step 2
			// and value 2, pressing decrease leaves 2.
			if (newNumber >= mMinimum) {
				tvValue.setText(Integer.toString(newNumber));
			}
		} else if (v.getId() == R.id.snp_btn_increase) {
			final int oldValue = Integer.parseInt(tvValue.getText().toString());
			int newNumber = oldValue + mStep;
			if (newNumber <= mMaximum && newNumber <= Integer.MAX_VALUE) {
				tvValue.setText(Integer.toString(newNumber));
			}
		}
	}

	public void setSNPRules(int defaultNumber, int min, int max, int step) {
		mDefault = defaultNumber;
		mMinimum = min;
		mMaximum = max;
		mStep = step;
		// The default is shown as given and is not checked against min or max.
		tvValue.setText(Integer.toString(defaultNumber));
	}

	public int getNumber() {
		int number = 0;
		try {
			// Returns 0, after logging, if the text does not parse.
			number = Integer.valueOf(tvValue.getText().toString());
		} catch (NumberFormatException e) {
			L.e(TAG, "Invalid number exception:" + e.getMessage());
		}
		return number;
	}
}
