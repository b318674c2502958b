/*
 * Dialog that shows a participant's comma-separated lucky codes, three per line, in a window sized
 * to 90% of the screen width and 50% of its height.
 */
package com.evralix.qianghongbao.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.evralix.qianghongbao.R;

public class YyscLuckyNumberDialog extends Dialog {

	private static final String TAG = "[LM-YyscLN]";
	
	private String luckyNumber;
	
	private Button btnCloseDialog;
	
	public YyscLuckyNumberDialog(Context context, final int theme) {
		super(context, theme);
	}
	
	/**
	 * Keeps the comma-separated codes; they are split and laid out only when onCreate runs.
	 */
	public YyscLuckyNumberDialog(Context context, String numbers) {
		super(context, R.style.style_dialog_general);
		this.luckyNumber = numbers;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layout_yysc_dialog_lucky_numbers);
		
		btnCloseDialog = (Button) findViewById(R.id.btn_yysc_dialog_close);
		btnCloseDialog.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				dismiss();
			}
		});
		
		TextView tvLuckyNumbers = 
			(TextView) findViewById(R.id.tv_yysc_lucky_number_content);
		// Example: "a,b,c,d" becomes "a  b  c  \nd  ", with two spaces after every code and a line
		// break after each third one.
		String[] numbers = luckyNumber.split(",");
		StringBuffer sb = new StringBuffer();
		for(int i = 0; i < numbers.length; i++) {
			sb.append(numbers[i] + "  ");
			if((i+1) % 3 == 0) {
				sb.append('\n');
			}
		}
		tvLuckyNumbers.setText(sb.toString());
		
		// Copies the window's current attributes first so only size and gravity change; the size
		// is taken from the screen's pixel metrics.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		lp.copyFrom(getWindow().getAttributes());
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		lp.width = (int) (metric.widthPixels * 0.9);
		lp.height = (int) (metric.heightPixels * 0.5);
		lp.gravity = Gravity.CENTER;
		
		getWindow().setAttributes(lp);
	}
}
